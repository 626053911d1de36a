package com.google.api.client.json.gson;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): unused by the local drive. */
public class GsonFactory {
}
