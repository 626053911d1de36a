/*
 * Test helpers that host the app under Robolectric. prepare registers ContactsProvider under the
 * "com.android.contacts" authority, forces English and creates a fresh export folder; it is meant
 * to run before launch. launch builds the host activity, accepts any permission rationale, grants
 * the permissions and puts the tab indicators into the tab widget. startCurrentTab builds the
 * current tab's activity from its spec intent and keeps its controller in lastTab. idle and
 * waitFor drive the main looper, and texts and screenshot read or draw view trees.
 */
package com.quasavo.excelcontacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The host's part that Robolectric leaves to the caller: the contacts provider stand-in, the
 * permission answer, and starting the current tab's activity.
 */
public class AppHost {
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    public static void registerContacts() {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /** The contacts stand-in, English headers, and a fresh default export folder, returned. */
    public static File prepare(Context context) {
        registerContacts();
        AppSharedPrefs.setLanguage(context, "en");
        File exportFolder = new File(context.getFilesDir(), "exports");
        exportFolder.mkdirs();
        AppSharedPrefs.setDefaultExportFolder(context, exportFolder.getPath());
        return exportFolder;
    }

    /** Starts the launcher as the system would, and answers the permission request as a user allowing it. */
    public static ExcelContactsActivity launch(Intent intent) {
        ActivityController<ExcelContactsActivity> controller = Robolectric.buildActivity(ExcelContactsActivity.class, intent).setup();
        ExcelContactsActivity activity = controller.get();
        // A rationale dialog may not appear; only one that is showing is accepted, and the looper
        // is idled so its click takes effect.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        if (rationale != null && rationale.isShowing()) {
            rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted in the shadow before the result is delivered, so checks made
        // inside the callback also pass.
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        for (int n = 0; n < granted.length; n++)
            granted[n] = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(124, PERMISSIONS, granted);
        // Robolectric's TabHost keeps the tab specs but puts no indicator into the tab bar.
        for (String tag : new String[] {"export", "import", "tab_setting"}) {
            View indicator = shadowOf(shadowOf(activity.mTabHost).getSpecByTag(tag)).getIndicatorAsView();
            // A view can have only one parent, so each indicator is detached from any other parent
            // before being added to the real tab widget.
            if (indicator != null && indicator.getParent() != activity.getTabWidget()) {
                if (indicator.getParent() != null)
                    ((ViewGroup) indicator.getParent()).removeView(indicator);
                activity.getTabWidget().addView(indicator);
            }
        }
        // Aligns the widget's selection with the host's current tab after the indicators are
        // added.
        activity.getTabWidget().setCurrentTab(activity.mTabHost.getCurrentTab());
        return activity;
    }

    public static Intent currentTabIntent(ExcelContactsActivity activity) {
        TabHost tabHost = activity.mTabHost;
        return shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
    }

    static ActivityController<? extends Activity> lastTab;

    /** Starts the activity of the host's current tab, as TabHost would. */
    public static Activity startCurrentTab(ExcelContactsActivity activity) {
        Intent intent = currentTabIntent(activity);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The controller is kept so that tests can pause and resume the tab, for example after
            // an outside sign-in.
            lastTab = Robolectric.buildActivity(cls, intent).setup();
            return lastTab.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the UI thread would while tasks run. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows a 60 second deadline. Each pass idles the main looper before checking, so results
        // posted by background tasks are handled; the 10 ms sleep lets those threads progress.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    public static void texts(View view, StringBuilder out) {
        // Skips an invisible view and its whole subtree. Texts are gathered depth-first, one line
        // per non-empty TextView.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++)
                texts(((ViewGroup) view).getChildAt(n), out);
    }

    /** Draws the host with the tab's activity in its content area into a PNG. */
    public static void screenshot(Activity host, Activity tab, File file) throws Exception {
        // The host is laid out and drawn at a fixed 720x1280. The tab's decor is then laid out at
        // the tabcontent area's size and drawn translated to that area's window position and
        // clipped to it.
        int width = 720, height = 1280;
        View decor = host.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        View content = host.findViewById(android.R.id.tabcontent);
        int[] at = new int[2];
        content.getLocationInWindow(at);
        View tabDecor = tab.getWindow().getDecorView();
        tabDecor.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
        tabDecor.layout(0, 0, content.getWidth(), content.getHeight());
        canvas.save();
        canvas.translate(at[0], at[1]);
        canvas.clipRect(0, 0, content.getWidth(), content.getHeight());
        tabDecor.draw(canvas);
        canvas.restore();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
