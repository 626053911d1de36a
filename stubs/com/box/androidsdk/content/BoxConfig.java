package com.box.androidsdk.content;

/** Box SDK stand-in (see models.BoxSession): the app's settings, unused by the local drive. */
public class BoxConfig {
    public static boolean IS_LOG_ENABLED;
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String REDIRECT_URL;
}
