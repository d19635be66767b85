/*
 * Collects a rating from 1 to 5 through five face images plus an optional comment, and posts it in
 * the background with SendFeedback. onClick drives everything. A face sets rate and its label,
 * highlights only that face and enables Send. Send posts the rating. Close either records the time
 * and dismisses (when the switch is on), or posts a rating of -1. SendFeedback shows a blocking
 * progress dialog, checks connectivity, calls addUserfeedback, and closes the dialog or reports
 * being offline depending on the result.
 */
package com.mitevan.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.ConnectionDetector;

import java.util.Date;

public class FeedbackDialog extends   Dialog implements View.OnClickListener{

    Activity activity;
    AppCompatImageView angry, sad, meh, happy, awsome;
    Button close, send;
    EditText description;
    TextView emojiName;
    /**
     * 0 means no face has been chosen yet. The faces give 1 to 5 from angry to awsome, and Close
     * sends -1 when asking later is off.
     */
    int rate;
    /**
     * Created in SendFeedback.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    SwitchCompat askLater;


    public FeedbackDialog(Context c) {
        super(c);
        // The constructor needs an Activity context; any other Context fails this cast with a
        // ClassCastException.
        this.activity=(Activity)c;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws once content has been
        // added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_dialog);
        // Back and outside taps do nothing, so only the Close and Send paths can end the dialog.
        this.setCancelable(false);
        init();

    }

    public void init() {
        angry = (AppCompatImageView) findViewById(R.id.angry);
        angry.setOnClickListener(this);
        sad = (AppCompatImageView) findViewById(R.id.sad);
        sad.setOnClickListener(this);
        meh = (AppCompatImageView) findViewById(R.id.meh);
        meh.setOnClickListener(this);
        happy = (AppCompatImageView) findViewById(R.id.happy);
        happy.setOnClickListener(this);
        awsome = (AppCompatImageView) findViewById(R.id.awsome);
        awsome.setOnClickListener(this);
        emojiName = (TextView) findViewById(R.id.emojiName);
        description = (EditText) findViewById(R.id.description);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this);
        // Send stays disabled until a face is picked, which sets rate above zero.
        send.setEnabled(false);
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(this);
        askLater = (SwitchCompat) findViewById(R.id.toggle);
        // On by default, so pressing Close without touching the switch only records the time and
        // dismisses.
        askLater.setChecked(true);
    }

    @Override
    public void show() {
        super.show();

        android.view.WindowManager.LayoutParams layoutParams =
                new android.view.WindowManager.LayoutParams();
        android.view.Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.angry:
                // Each face branch sets rate and the label, shows its own highlighted image and
                // the "_off" image for the other four, so exactly one face looks selected.
                rate = 1;
                emojiName.setText(activity.getString(R.string.angry));
                angry.setImageResource(R.drawable.angry);
                sad.setImageResource(R.drawable.nervous_off);
                meh.setImageResource(R.drawable.meh_off);
                happy.setImageResource(R.drawable.happy_off);
                awsome.setImageResource(R.drawable.love_off);
                send.setEnabled(true);
                break;
            case R.id.sad:
                rate = 2;
                emojiName.setText(activity.getString(R.string.sad));
                angry.setImageResource(R.drawable.angry_off);
                sad.setImageResource(R.drawable.nervous);
                meh.setImageResource(R.drawable.meh_off);
                happy.setImageResource(R.drawable.happy_off);
                awsome.setImageResource(R.drawable.love_off);
                send.setEnabled(true);
                break;
            case R.id.meh:
                rate = 3;
                emojiName.setText(activity.getString(R.string.meh));
                angry.setImageResource(R.drawable.angry_off);
                sad.setImageResource(R.drawable.nervous_off);
                meh.setImageResource(R.drawable.meh);
                happy.setImageResource(R.drawable.happy_off);
                awsome.setImageResource(R.drawable.love_off);
                send.setEnabled(true);
                break;
            case R.id.happy:
                rate = 4;
                emojiName.setText(activity.getString(R.string.happy));
                angry.setImageResource(R.drawable.angry_off);
                sad.setImageResource(R.drawable.nervous_off);
                meh.setImageResource(R.drawable.meh_off);
                happy.setImageResource(R.drawable.happy);
                awsome.setImageResource(R.drawable.love_off);
                send.setEnabled(true);
                break;
            case R.id.awsome:
                rate = 5;
                emojiName.setText(activity.getString(R.string.awsome));
                angry.setImageResource(R.drawable.angry_off);
                sad.setImageResource(R.drawable.nervous_off);
                meh.setImageResource(R.drawable.meh_off);
                happy.setImageResource(R.drawable.happy_off);
                awsome.setImageResource(R.drawable.love);
                send.setEnabled(true);
                break;
            case R.id.send:
                // Shows a prompt instead of sending while no face has been picked.
                if (rate == 0) {
                    AlertOkDialog alertOkDialog=new AlertOkDialog.Builder().context(activity).messageText("Please select an option first!").alertType(1).build();
                    alertOkDialog.show();
                } else
                    new SendFeedback(this, rate, description.getText().toString()).execute();
                break;
            case R.id.close:
                if (askLater.isChecked()) {
                    // Records the current time with a false flag and closes without contacting the
                    // server.
                    BlaBlaPreferences.getInstance().setFeedbackTime(new Date().getTime(), false);
                    dismiss();
                } else {
                    // Sends a rating of -1 with any typed comment and records the time with a true
                    // flag. The dialog is not dismissed here; SendFeedback closes it unless the
                    // device is offline.
                    new SendFeedback(this, -1, description.getText().toString()).execute();
                    BlaBlaPreferences.getInstance().setFeedbackTime(new Date().getTime(), true);
                }
                break;
        }
    }

    /**
     * Static, so it holds only the explicit dialog reference, which it uses for the activity, the
     * progress dialog and dismissal.
     */
    private static class SendFeedback extends AsyncTask<Void, Void, Integer> {

        int rate;
        FeedbackDialog dialog;
        String comment;
        /**
         * The timestamp is taken when the task is built, at the click, not when the request runs.
         */
        Date date=new Date();
        SendFeedback(FeedbackDialog dialog, int rate, String comment) {
            this.rate = rate;
            this.comment = comment;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate progress dialog that cannot be cancelled, so the user waits until
            // onPostExecute.
            dialog.progressDialog = ProgressDialog.show(dialog.activity, "", dialog.activity.getString(R.string.loading_please_wait), true, false);
        }

        @Override
        protected Integer doInBackground(Void... argList) {
            // -2 marks being offline, and the server is not contacted in that case.
            if(!ConnectionDetector.isConnectingToInternet())
                return -2;
            else
                return WebserviceController.getInstance().addUserfeedback(rate, date, comment);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismisses the progress dialog only while the activity is still alive.
            if (dialog.progressDialog != null && dialog.progressDialog.isShowing() && dialog.activity != null && !dialog.activity.isFinishing()) {
                dialog.progressDialog.dismiss();
            }
            // A result of -2 shows a no-internet alert and leaves the feedback dialog open for
            // another try. A result of 0 also records the time with a true flag and then
            // dismisses. Any other result dismisses without recording. Example: Close with the
            // switch off while offline has already recorded the time at the click, then shows the
            // alert and leaves the dialog open.
            if(result==-2){
                AlertOkDialog alertOkDialog=new AlertOkDialog.Builder().context(dialog.activity).messageText(dialog.activity.getString(R.string.no_internet_connection)).alertType(1).build();
                alertOkDialog.show();
            }else if(result==0) {
                BlaBlaPreferences.getInstance().setFeedbackTime(new Date().getTime(), true);
                dialog.dismiss();
            }else{
                dialog.dismiss();
            }
        }
    }
}
