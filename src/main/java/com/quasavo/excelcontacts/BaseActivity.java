/*
 * Gives subclasses an action-bar Up arrow. Tapping it finishes the activity, which returns to
 * whatever screen sits below it on the back stack.
 */
package com.quasavo.excelcontacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Parent of the schedule screens: the action bar's home button goes back.
 */
public class BaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Themes without an action bar make this return null, so the arrow is skipped.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
