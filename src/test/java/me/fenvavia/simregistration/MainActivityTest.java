/*
 * Robolectric tests that launch MainActivity through the app's launcher intent, fill its three
 * form fields and click the register button or floating button, then check the resulting dialogs,
 * the SMS captured by the shadow SmsManager, the snackbar and the field state. Before each test,
 * openFromLauncher builds a fresh activity and clears the recorded SMS, which the tests share
 * through the activity and sms fields. FailingSmsManager replaces the SMS shadow for one test so
 * that sending throws.
 */
package me.fenvavia.simregistration;

import static me.drakeet.materialdialog.R.id.btn_n;
import static me.drakeet.materialdialog.R.id.btn_p;
import static me.drakeet.materialdialog.R.id.message;
import static me.drakeet.materialdialog.R.id.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowSmsManager sms;

    @Before
    public void openFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails unless the manifest's launcher activity resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views and listeners exist before any test clicks them.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        sms = shadowOf(SmsManager.getDefault());
        // Clearing the recorded message means the later assertNull checks see only messages sent
        // within the current test.
        sms.clearLastSentTextMessageParams();
    }

    /**
     * Sets the activity's fields directly rather than typing, so no key events are involved.
     */
    private void fill(String name, String nId, String date) {
        activity.nameEditText.setText(name);
        activity.nIdEditText.setText(nId);
        activity.dateEditText.setText(date);
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private String snackbarText() {
        // The snackbar is posted to the main looper, so idling first lets it be attached before
        // the lookup; with no snackbar present, text gets null and throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void opensRegistrationScreen() {
        activity.getSupportActionBar().setTitle("bar");
        assertEquals("bar", ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int id : new int[] {R.id.nameEditText, R.id.nationalIdNumberEditText, R.id.dateEditText,
                R.id.registerButton, R.id.fab}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // True only if the activity called loadAd during setup, since the ad's loaded flag is set
        // only there.
        assertTrue(activity.interstitial.isLoaded());
    }

    @Test
    public void registerSendsSmsClearsFieldsAndConfirms() {
        fill("Ann", "123", "01-01-1990");
        activity.registerButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is the dialogMessage string followed by one line per field, each a label, a
        // tab and the value.
        assertEquals(activity.getString(R.string.dialogMessage) + "\nName:\tAnn\nNID Number:\t123\nDate Of Birth:\t01-01-1990",
                text(dialog.findViewById(message)));
        dialog.findViewById(btn_p).performClick();
        // The body orders the fields as ID, date and then name, comma-separated, so Ann, 123 and
        // 01-01-1990 become 123,01-01-1990,Ann.
        assertEquals("1600", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("123,01-01-1990,Ann", sms.getLastSentTextMessageParams().getText());
        // The concatenation is empty only if all three fields were cleared.
        assertEquals("", text(activity.nameEditText) + text(activity.nIdEditText) + text(activity.dateEditText));
        assertFalse(dialog.isShowing());
        // After the confirm click, the latest dialog is the success dialog rather than the
        // confirmation dialog.
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialogSuccessTitle),
                text(success.findViewById(title)));
        assertEquals(activity.getString(R.string.confirmationMessage), snackbarText());
        success.findViewById(btn_p).performClick();
        assertFalse(success.isShowing());
    }

    @Implements(SmsManager.class)
    public static class FailingSmsManager extends ShadowSmsManager {
        @Implementation
        protected void sendTextMessage(String to, String from, String text, PendingIntent sent, PendingIntent delivered) {
            throw new SecurityException();
        }
    }

    @Test
    @Config(shadows = FailingSmsManager.class)
    public void failedSendShowsNoConfirmation() {
        fill("Ann", "123", "01-01-1990");
        activity.registerButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(btn_p).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test reaches this check only if the activity catches the exception, and it passes
        // only if no confirmation snackbar was shown.
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void emptyNameWarnsAndSendsNothing() {
        fill("", "123", "01-01-1990");
        activity.registerButton.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("Name can not be empty!", snackbarText());
        int red = activity.getResources().getColor(android.R.color.holo_red_dark);
        // Only the empty field's hint turns red; the date field's hint keeps its own color.
        assertEquals(red, activity.nameEditText.getCurrentHintTextColor());
        assertNotEquals(red, activity.dateEditText.getCurrentHintTextColor());
    }

    @Test
    public void floatingButtonOpensDialogAndCancelKeepsFields() {
        fill("Ann", "123", "01-01-1990");
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the dialog without sending, and the fields keep their
        // text.
        dialog.findViewById(btn_n).performClick();
        assertFalse(dialog.isShowing());
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("Ann", text(activity.nameEditText));
    }

    @Test
    public void backFinishes() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
