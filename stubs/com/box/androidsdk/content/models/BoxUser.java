package com.box.androidsdk.content.models;

/** Box SDK stand-in (see BoxSession): the signed-in user. */
public class BoxUser {
    private final String mLogin;

    public BoxUser(String login) {
        mLogin = login;
    }

    public String getLogin() {
        return mLogin;
    }
}
