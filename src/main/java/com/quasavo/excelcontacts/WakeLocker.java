/*
 * Shares one partial wake lock process-wide through a static field. acquire does nothing while the
 * lock is held, and release frees it and clears the field so that the next acquire creates a new
 * one. Both methods are synchronized.
 */
package com.quasavo.excelcontacts;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock for the whole process, held while a scheduled backup runs.
 */
public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExcelContacts:Backup");
        wakeLock.acquire();
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
