/*
 * The user's login comes from system properties instead of a Box server.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxUser;

/** Box SDK stand-in (see models.BoxSession): the signed-in user. */
public class BoxApiUser {
    private final BoxSession mSession;

    public BoxApiUser(BoxSession session) {
        mSession = session;
    }

    public UserRequest getCurrentUserInfoRequest() {
        return new UserRequest();
    }

    public class UserRequest {
        public BoxUser send() throws BoxException {
            mSession.checkAuth();
            return new BoxUser(System.getProperty("excelcontacts.cloud.account",
                    System.getProperty("user.name") + "@localhost"));
        }
    }
}
