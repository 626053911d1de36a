/*
 * Auth info here keeps only an access token, unlike the Box SDK's, which also holds a refresh
 * token.
 */
package com.box.androidsdk.content.auth;

/** Box SDK stand-in (see models.BoxSession): the session's token and its listener. */
public class BoxAuthentication {
    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        private final String mAccessToken;

        public BoxAuthenticationInfo(String accessToken) {
            mAccessToken = accessToken;
        }

        public String accessToken() {
            return mAccessToken;
        }
    }
}
