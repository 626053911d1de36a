package com.dropbox.core.v2.users;

/** Dropbox SDK stand-in (see DbxClientV2): the signed-in account. */
public class FullAccount {
    private final String mEmail;

    public FullAccount(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
