package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;

import java.io.IOException;
import java.util.List;

/**
 * Google Drive client stand-in for the Android account credential (see
 * com.google.api.services.drive.Drive). The chooser intent is answered by whoever starts it, as a
 * user would, with AccountManager.KEY_ACCOUNT_NAME; requests carry the chosen name.
 */
public class GoogleAccountCredential {
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    private String mAccountName;

    public static GoogleAccountCredential usingOAuth2(Context context, List<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        mAccountName = accountName;
        return this;
    }

    public Intent newChooseAccountIntent() {
        return new Intent(ACTION_CHOOSE_ACCOUNT);
    }

    public void initialize(HttpRequest request) throws IOException {
        request.setAccountName(mAccountName);
    }
}
