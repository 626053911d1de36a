package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;

/** Dropbox SDK stand-in (see DbxClientV2): the account of the token. */
public class DbxUserUsersRequests {
    private final DbxClientV2 mClient;

    public DbxUserUsersRequests(DbxClientV2 client) {
        mClient = client;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        mClient.checkToken();
        // The account's email is made up locally here, not fetched from Dropbox.
        return new FullAccount(System.getProperty("excelcontacts.cloud.account",
                System.getProperty("user.name") + "@localhost"));
    }
}
