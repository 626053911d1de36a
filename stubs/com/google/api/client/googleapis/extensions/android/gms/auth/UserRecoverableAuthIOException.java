package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): no account is chosen. */
public class UserRecoverableAuthIOException extends IOException {
    private final Intent mIntent;

    public UserRecoverableAuthIOException(Intent intent) {
        super("account not authorised");
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
