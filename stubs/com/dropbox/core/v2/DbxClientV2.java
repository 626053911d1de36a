package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the Dropbox SDK's client, whose server can't be reached here. The app folder is a
 * real folder on this machine: the system property excelcontacts.cloud.root (default
 * <tmp>/excelcontacts-cloud) holds dropbox/; tokens that Auth issued are kept beside it, and
 * any other token is refused. The account name is the property excelcontacts.cloud.account.
 */
public class DbxClientV2 {
    private final String mToken;

    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        mToken = accessToken;
    }

    public static File cloudRoot() {
        return new File(System.getProperty("excelcontacts.cloud.root",
                System.getProperty("java.io.tmpdir") + "/excelcontacts-cloud"));
    }

    public static File driveRoot() {
        File root = new File(cloudRoot(), "dropbox");
        root.mkdirs();
        return root;
    }

    private static File tokenFile() {
        cloudRoot().mkdirs();
        return new File(cloudRoot(), "dropbox-tokens");
    }

    public static void issueToken(String token) {
        try (FileWriter writer = new FileWriter(tokenFile(), true)) {
            writer.write(token + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void checkToken() throws DbxException {
        try {
            if (tokenFile().exists() && Files.readAllLines(tokenFile().toPath()).contains(mToken)) {
                return;
            }
        } catch (IOException e) {
            throw new DbxException(e.getMessage());
        }
        throw new InvalidAccessTokenException("invalid access token");
    }

    public DbxUserUsersRequests users() {
        return new DbxUserUsersRequests(this);
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(this);
    }
}
