package com.dratalio.android.assistantwinemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dalvik.system.CloseGuard;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts from a fresh WinemakerDB, as the app does on its first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void freshDatabase() throws Exception {
        Field instance = WinemakerDB.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // the app leaves its cursors to the collector: no warning for each of them
        CloseGuard.setEnabled(false);
    }

    /** Types into the number field of a NumberErrorEdit. */
    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id).findViewById(R.id.value_en)).setText(value);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static double number(Activity activity, int id) {
        return Double.parseDouble(text(activity, id));
    }

    static NumberErrorEdit edit(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The error label of a NumberErrorEdit, or null while it is hidden. */
    static String shownError(NumberErrorEdit edit) {
        TextView error = edit.findViewById(R.id.error_tv);
        return error.isShown() ? error.getText().toString() : null;
    }

    /** The text of the share chooser that the activity started last. */
    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Taps a preference of the settings list, then an entry of its dialog. */
    static void choose(Activity settings, int preference, int entry) {
        shadowOf(getMainLooper()).idle();
        ListView list = settings.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(preference), preference, preference);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        // the dialog closes itself through a post on its window; Robolectric leaves that to us
        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
    }
}
