package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.requests.BoxResponse;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the Box SDK, whose server and sign-in can't be had here. The drive is a real
 * folder on this machine: box/ under the system property excelcontacts.cloud.root (default
 * <tmp>/excelcontacts-cloud). Signing in completes at once with a new token kept in the app's
 * preferences until logout; the user's login is the property excelcontacts.cloud.account.
 */
public class BoxSession {
    private static final String PREFS = "box_session";
    private final SharedPreferences mPrefs;
    private BoxAuthentication.AuthListener mListener;

    public BoxSession(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static File driveRoot() {
        File root = new File(System.getProperty("excelcontacts.cloud.root",
                System.getProperty("java.io.tmpdir") + "/excelcontacts-cloud"), "box");
        root.mkdirs();
        return root;
    }

    public static File fileOfId(String id) {
        return "0".equals(id) ? driveRoot() : new File(driveRoot(), id);
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        mListener = listener;
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        String token = mPrefs.getString("token", null);
        return token == null ? null : new BoxAuthentication.BoxAuthenticationInfo(token);
    }

    public void authenticate(Context context, BoxFutureTask.OnCompletedListener<BoxSession> listener) {
        mPrefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        if (mListener != null) {
            mListener.onAuthCreated(getAuthInfo());
        }
        listener.onCompleted(new BoxResponse<BoxSession>(this));
    }

    public void logout() {
        BoxAuthentication.BoxAuthenticationInfo info = getAuthInfo();
        mPrefs.edit().remove("token").commit();
        if (mListener != null) {
            mListener.onLoggedOut(info, null);
        }
    }

    /** Every call needs a signed-in session. */
    public void checkAuth() throws BoxException {
        if (getAuthInfo() == null) {
            throw new BoxException("invalid token", BoxException.ErrorType.INVALID_GRANT_INVALID_TOKEN);
        }
    }
}
