package com.dropbox.core.android;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

import java.util.UUID;

/**
 * Dropbox SDK stand-in for the sign-in, which can't be had here: starting it issues a new token
 * at once, as a user who signs in would get; getOAuth2Token hands it over once.
 */
public class Auth {
    private static String sToken;

    public static void startOAuth2Authentication(Context context, String appKey) {
        sToken = UUID.randomUUID().toString();
        DbxClientV2.issueToken(sToken);
    }

    public static String getOAuth2Token() {
        String token = sToken;
        sToken = null;
        return token;
    }
}
