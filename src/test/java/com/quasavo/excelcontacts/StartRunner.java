/*
 * Launches the app under Robolectric with native graphics, as the main intent or, when the
 * excelcontacts.open property names a file, as a VIEW intent for that file. It starts the selected
 * tab, prints the texts of the host and tab windows, and saves a screenshot of both.
 */
package com.quasavo.excelcontacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a device would: `mvn -q test -Dtest=StartRunner`, optionally with
 * -Dexcelcontacts.open=<file> to open a .xls/.csv/.vcf/.zip into it. Prints the screen's texts and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    @Test
    public void start() throws Exception {
        AppHost.registerContacts();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String open = System.getProperty("excelcontacts.open");
        // An unset or empty property keeps the plain ACTION_MAIN launch.
        if (open != null && open.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            // The generic octet-stream type is given for every file, whatever its extension.
            intent.setDataAndType(Uri.fromFile(new File(open)), "application/octet-stream");
        }
        ExcelContactsActivity host = AppHost.launch(intent);
        // The tab activity is started separately, so its window is read apart from the host's.
        Activity tab = AppHost.startCurrentTab(host);
        StringBuilder texts = new StringBuilder();
        AppHost.texts(host.getWindow().getDecorView(), texts);
        AppHost.texts(tab.getWindow().getDecorView(), texts);
        System.out.println("---- screen (" + tab.getClass().getSimpleName() + ") ----");
        System.out.print(texts);
        AppHost.screenshot(host, tab, new File("target/start.png"));
        System.out.println("---- wrote target/start.png ----");
    }
}
