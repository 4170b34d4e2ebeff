/*
 * Collects a name, a national ID number and a date from three text fields and, after the user
 * confirms them in a dialog, sends them as one comma-separated SMS to the number 1600. The
 * floating action button and the register button both call the same validation method, which flags
 * each empty field and opens the confirmation dialog only when none is empty. On confirmation the
 * message goes out through the default SmsManager, the fields are cleared, and a success dialog
 * and a snackbar appear. An interstitial ad is requested during creation and is shown, if it has
 * loaded, when the back key is pressed.
 */
package me.fenvavia.simregistration;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate and read only by displayInterstitial when the back key is pressed.
     */
    InterstitialAd interstitial;

    EditText nameEditText, nIdEditText, dateEditText;
    Button registerButton;

    /**
     * Hold the values last read by processRegistration. The dialog's OK listener builds the SMS
     * from these fields rather than from the text views, which it clears after sending.
     */
    String name = null, nIdNumber = null, date = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nameEditText = findViewById(R.id.nameEditText);
        nIdEditText = findViewById(R.id.nationalIdNumberEditText);
        dateEditText = findViewById(R.id.dateEditText);

        registerButton = findViewById(R.id.registerButton);

        // The ad unit id comes from a string resource. loadAd returns before the ad arrives, so
        // isLoaded can still be false at the first back press.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id_interstitial));

        // Requests from the emulator and from the device id stored in resources are marked as test
        // devices.
        AdRequest intAdRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.device_id))
                .build();
        interstitial.loadAd(intAdRequest);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processRegistration(view);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processRegistration(view);
            }
        });

    }

    /**
     * Sends a single text with no sent or delivery intents, so the caller gets no delivery status.
     * Any exception propagates to the catch in the dialog's OK listener.
     */
    private void sendSMS(String phoneNumber, String message) {
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, null, null);
    }

    /**
     * The view is the clicked button; it anchors every snackbar, including the one shown after a
     * successful send.
     */
    private void processRegistration(final View view){
        name = nameEditText.getText().toString();
        nIdNumber = nIdEditText.getText().toString();
        date = dateEditText.getText().toString();

        // A field of only spaces counts as missing.
        if (name.trim().equals("")) {
            nameEditText.setHintTextColor(getResources().getColor(android.R.color.holo_red_dark));
            Snackbar.make(view, "Name can not be empty!"
                    , Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        if (nIdNumber.trim().equals("")) {
            nIdEditText.setHintTextColor(getResources().getColor(android.R.color.holo_red_dark));
            Snackbar.make(view, "NID number can not be empty!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        if (date.trim().equals("")) {
            dateEditText.setHintTextColor(getResources().getColor(android.R.color.holo_red_dark));
            Snackbar.make(view, "Date can not be empty!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        // The confirmation dialog opens only when all three fields are filled. Each missing field
        // gets its own red hint and snackbar above.
        if (!name.trim().equals("") && !nIdNumber.trim().equals("") && !date.trim().equals("")){

            // With name "A", NID "123" and date "d", the message ends with "\nName:\tA\nNID
            // Number:\t123\nDate Of Birth:\td".
            final MaterialDialog materialDialog = new MaterialDialog(this);
            materialDialog.setTitle(R.string.dialogTitle);
            materialDialog.setMessage(
                    getResources().getString(R.string.dialogMessage)
                            + "\nName:\t" + name + "\nNID Number:\t" + nIdNumber + "\nDate Of Birth:\t" + date
            );

            materialDialog.setPositiveButton(R.string.dialogOk, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The body is NID, date and name joined in that order by commas, so these
                        // inputs produce "123,d,A".
                        sendSMS("1600", nIdNumber + "," + date + "," + name);
                        // The fields are cleared only if sendSMS returns without throwing. After
                        // an exception the inputs stay for another try, and the dialog is
                        // dismissed either way.
                        nameEditText.setText("");
                        nIdEditText.setText("");
                        dateEditText.setText("");
                        // MainActivity.this is needed because "this" here is the click listener,
                        // not a Context.
                        showConfirmDialog(MainActivity.this);
                        Snackbar snackbar = Snackbar.make(view, R.string.confirmationMessage, Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                        snackbar.show();
                    }catch (Exception e){
                        Log.wtf("ERRORSENDINGMESSAGE", e.toString());
                    }
                    materialDialog.dismiss();
                }
            });
            materialDialog.setNegativeButton(R.string.dialogNotOk, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                }
            });
            materialDialog.show();
        }
    }

    /**
     * Opened after a send; its only button dismisses it.
     */
    private void showConfirmDialog(Context context){
        final MaterialDialog materialDialog = new MaterialDialog(context);
        materialDialog.setTitle(R.string.dialogSuccessTitle);
        materialDialog.setMessage(R.string.dialogSuccessMessage);
        materialDialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * Does nothing if the ad has not finished loading, so no ad appears on that exit.
     */
    private void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called right after the ad show is requested, and the key event is still passed
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            displayInterstitial();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
