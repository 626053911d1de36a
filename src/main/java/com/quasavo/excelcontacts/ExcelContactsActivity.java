package com.quasavo.excelcontacts;

import android.os.Bundle;

/**
 * The launcher: the full app's concrete MainActivity.
 */
public class ExcelContactsActivity extends MainActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stored language applies from this start on.
        String language = AppSharedPrefs.getLanguage(this);
        if (language != null && language.length() > 0) {
            CommonUtil.forcedLanguage = language;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPermissionRequestCallBack() {
    }
}
