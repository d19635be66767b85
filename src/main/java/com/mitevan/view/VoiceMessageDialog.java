/*
 * Dialog fragment that records a voice message of up to 30 seconds to a WAV file for one phone
 * number, plays it back, lets the user pick a send date and time, and then sends it.
 * onCreateDialog builds the AlertDialog only when storage and audio permissions are both held, and
 * wires the record, cancel, date and send controls. The record button steps through three states
 * kept in startRecording, stopRecording and clicked: record, stop, then a play/stop toggle. The
 * send handler uses the rate fetched by GetVoiceMessageRate and the user's balance to either
 * upload the file or store it locally and notify listeners. phoneNumber, name and the static
 * context are read in onCreateDialog without null checks, so they must be set before the dialog is
 * built.
 */
package com.mitevan.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.ExtAudioRecorder;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.DateTimePicker.date.DatePickerDialog;
import com.mitevan.utilities.DateTimePicker.time.RadialPickerLayout;
import com.mitevan.utilities.DateTimePicker.time.TimePickerDialog;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class VoiceMessageDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, MediaPlayer.OnCompletionListener {

    TextView date;
    LinearLayout DateTimeLayout;
    /**
     * Today's date, taken when the fragment is constructed; the date picker opens here and rejects
     * any earlier day.
     */
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * The schedule defaults to today and the current time, so sending without using the pickers
     * schedules for now.
     */
    int selectedYear = Calendar.getInstance().get(Calendar.YEAR);
    int selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
    int selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    int minute = Calendar.getInstance().get(Calendar.MINUTE);
    /**
     * startRecording is true before any recording, stopRecording while the recorder runs, and
     * clicked while playback runs; once both recording flags are false, taps toggle playback.
     */
    boolean clicked = false, startRecording = true, stopRecording = false;
    ProgressWheel progressBar;
    String phoneNumber, name, rate;
    TextView rateTextView;
    ImageButton record;
    ImageView imageView, cancelButton;
    TextView phoneNumberView, nameView;
    /**
     * Replaced with a fresh instance by the inline cancel button after it releases this one.
     */
    ExtAudioRecorder extAudioRecorder =  ExtAudioRecorder.getInstanse(false);
    /**
     * Static, so the value set for one dialog is shared by every instance and by
     * GetVoiceMessageRate.
     */
    static Context context;
    /**
     * Counts timer ticks during recording and is sent as the message duration in text form.
     */
    int duration = 0;
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * A single shared slot, so the record, inline cancel and onPause paths all cancel the same
     * running timer.
     */
    final CountDownTimer[] countDownTimer = new CountDownTimer[1];
    Button confirmButton;
    /**
     * The recording target, kept so onPause can delete it.
     */
    File tempFile = null;
    /**
     * Set by the send button so onPause keeps the file for the upload or the stored message.
     */
    boolean sendPressed = false;

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        try {
            if (CheckPermissions.checkMyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   &&
                   CheckPermissions.checkMyPermission(Manifest.permission.RECORD_AUDIO)
                    ) {

                // The window animation runs only when both permissions are held.
                if (getDialog() != null)
                    getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        }
        catch (Exception e)
        {
            // A failure here only logs; the dialog still shows, just without the animation.
            Log.exception(e);
        }
    }



    @Override
    public void onAttach(Activity activity) {
        android.util.Log.d("VoiceMessageDialog" , "onAttach");
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        android.util.Log.d("VoiceMessageDialog" , "onDetach");
        super.onDetach();
    }

    @Override
    public void onResume() {
        android.util.Log.d("VoiceMessageDialog" , "onResume");
        super.onResume();
    }


    /**
     * Leaving the foreground ends the dialog outright, rather than letting it survive a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.d("VoiceMessageDialog" , "onPause");

        dismiss();
        if(mediaPlayer.isPlaying())
            mediaPlayer.stop();

        // A recording in progress is stopped too, with its timer.
        if (stopRecording) {
            if (countDownTimer[0] != null)
                countDownTimer[0].cancel();
            stopRecording = false;
            extAudioRecorder.stop();
            extAudioRecorder.release();
        }

        // The file is removed only when the user never pressed send, since both send paths still
        // refer to its path afterwards.
        if(tempFile != null && !sendPressed)
        {
            tempFile.delete();
        }
    }

    @Override
    public void onStop() {
        android.util.Log.d("VoiceMessageDialog" , "onStop");
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Reset for each newly built dialog, so an earlier send does not protect the new file
            // from cleanup.
            sendPressed = false;
            if (CheckPermissions.checkMyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    &&
                CheckPermissions.checkMyPermission(Manifest.permission.RECORD_AUDIO)
                    ) {
                android.util.Log.d("VoiceMessageDialog", "onCreateDialog");
                setCancelable(false);

                // The voice-message directory is the storage root joined with the controller's
                // path constants and is created on first use.
                File rootDirectory = new File(GSMVoiceMessageController.sdCardDirectory + GSMVoiceMessageController.BLABLA_PATH + GSMVoiceMessageController.GSM_VOICE_MESSAGES_PATH);

                if (!rootDirectory.exists())
                    rootDirectory.mkdirs();

                // The name is a random number below 100000 plus the peer number, such as
                // 4217_<number>.wav, so recordings to the same number rarely collide.
                File file = new File(rootDirectory, GSMVoiceMessageController.random.nextInt(100000) + "_" + phoneNumber + ".wav");
                tempFile = file;

                mediaPlayer.setOnCompletionListener(this);

                // Inflated without a parent, because the AlertDialog hosts the view through
                // setView.
                View myView = LayoutInflater.from(context).inflate(R.layout.voice_message_popup, null);

                AlertDialog.Builder voiceMessageAlert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                voiceMessageAlert.setView(myView);

                // The real send handler is attached in onShow so the dialog stays open until it is used
                voiceMessageAlert.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                // Cancel stops any playback and recording before closing; the recorder is not
                // released here.
                voiceMessageAlert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        if (extAudioRecorder != null)
                            extAudioRecorder.stop();

                        dialog.cancel();
                    }
                });

                final AlertDialog voiceDialog = voiceMessageAlert.create();
                voiceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Send stays disabled until a recording is finished by the stop tap or by
                        // the timer running out.
                        voiceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                        confirmButton = voiceDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Without a rate nothing can be priced, so the rate is fetched
                                // again and the dialog stays open.
                                if (rate == null || rate.equals("")) {
                                    // A new task is started on each press while the rate is
                                    // missing, and the message is not sent on that press.
                                    new GetVoiceMessageRate(VoiceMessageDialog.this).execute();
                                    return;
                                }
                                sendPressed = true;

                                // Playback is stopped and the play icon restored before the file
                                // is handed off.
                                if (mediaPlayer.isPlaying()) {
                                    record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_play_big_button));
                                    mediaPlayer.stop();
                                }

                                Date scheduledDate = new Date();
                                // Avoid day-of-month overflow while changing year and month
                                scheduledDate.setDate(1);
                                // Date counts years from 1900, so the picked year is converted;
                                // month and day come from the picker as they are, with months
                                // counted from zero.
                                scheduledDate.setYear(selectedYear - 1900);
                                scheduledDate.setMonth(selectedMonth);
                                scheduledDate.setDate(selectedDay);
                                scheduledDate.setHours(hour);
                                scheduledDate.setMinutes(minute);

                                // Balance and rate are both strings parsed as doubles; a balance
                                // below the rate blocks the upload.
                                if(Double.valueOf(UserProfile.loggedInAccount.balance) < Double.valueOf(rate))
                                {
                                    AlertOkDialog.Builder builder = new AlertOkDialog.Builder();
                                    AlertOkDialog alertOkDialog = builder.context(context).messageText(getString(R.string.insufficient_balance_voice_record)).alertType(1).build();
                                    alertOkDialog.show();


                                    // With too little balance the message is still kept locally
                                    // with status 4, the file path and the chosen schedule, and
                                    // its new row id is stored back.
                                    GSMVoiceMessage gsmVoiceMessage = new GSMVoiceMessage();
                                    gsmVoiceMessage.localLocation = file.getAbsolutePath();
                                    gsmVoiceMessage.status = 4;
                                    gsmVoiceMessage.date = new Date();
                                    gsmVoiceMessage.scheduledTime = scheduledDate;
                                    gsmVoiceMessage.participantNumber = phoneNumber;
                                    gsmVoiceMessage.duration = String.valueOf(duration);
                                    gsmVoiceMessage.cost = rate;
                                    gsmVoiceMessage.id = gsmVoiceMessage.insert();

                                    // Listeners are notified with a null response so they can
                                    // refresh and show the stored message.
                                    for (int i = 0; i < GSMVoiceMessageController.getInstance().gsmVoiceMessageListeners.size(); i++) {
                                        GSMVoiceMessageController.getInstance().gsmVoiceMessageListeners.get(i).onReceiveGSMVoiceMessageResponse(null);
                                    }

                                }
                                else
                                    GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(file.getAbsolutePath(), scheduledDate, phoneNumber, String.valueOf(duration),null, name, rate);

                                // Both branches close the dialog; sendPressed is already true, so
                                // the file survives cleanup.
                                dialog.cancel();
                            }
                        });
                    }
                });


                imageView = (ImageView) myView.findViewById(R.id.contact_picture);
                cancelButton = (ImageView) myView.findViewById(R.id.cancelButton);
                phoneNumberView = (TextView) myView.findViewById(R.id.participantNumber);
                phoneNumberView.setText("+" + phoneNumber);
                nameView = (TextView) myView.findViewById(R.id.participantName);
                final Drawable placeHolderSingle = BlaBlaHome.getImageManager().getDrawable(R.drawable.picture_unknown);

                // The first two characters of the user's stored number are dropped before
                // comparing, so the user's own number shows their own name and picture.
                if (phoneNumber.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
                    nameView.setText(UserProfile.loggedInAccount.userName);
                    ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, imageView, placeHolderSingle, true, 0, getActivity());
                } else if (name.equals(phoneNumber) || name.equals("+" + phoneNumber)) {
                    nameView.setText("");
                    imageView.setImageDrawable(placeHolderSingle);
                } else {
                    nameView.setText(name);

                    // A picture is loaded only when the contact and its stored image path are
                    // found; otherwise the layout's default image stays.
                    Contact contact = ContactsController.getInstance().getContactFromLocalArray(phoneNumber);
                    if (contact != null && contact.file != null && contact.file.secondLocalLocation != null) {
                        ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, imageView, placeHolderSingle, true, 0, getActivity());
                    }
                }

                rateTextView = (TextView) myView.findViewById(R.id.rate);

                // Without a rate, the rate label is filled later by the background task.
                if (rate == null || rate.equals("")) {
                    new GetVoiceMessageRate(this).execute();
                } else {
                    rateTextView.setText(context.getString(R.string.dollar) + rate);
                }

                record = (ImageButton) myView.findViewById(R.id.record);

                DateTimeLayout = (LinearLayout) myView.findViewById(R.id.date_time_layout);

                date = (TextView) myView.findViewById(R.id.date);

                progressBar = (ProgressWheel) myView.findViewById(R.id.progressBar);
                progressBar.clearProgress();

                // One button serves for record, stop and play, chosen by the state flags in that
                // order.
                record.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (startRecording) {
                            startRecording = false;
                            stopRecording = true;

                            // Recording writes to the file path fixed when the dialog was built,
                            // so re-recording after the inline cancel reuses it.
                            extAudioRecorder.setOutputFile(file.getAbsolutePath());
                            extAudioRecorder.prepare();
                            extAudioRecorder.start();
                            record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_stop_big_button));
                            cancelButton.setVisibility(View.VISIBLE);

                            // Thirty seconds with a one-second interval; each tick shows the
                            // remaining whole seconds on the wheel and adds one to duration.
                            countDownTimer[0] = new CountDownTimer(30000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    progressBar.incrementProgress(String.valueOf(millisUntilFinished / 1000));
                                    duration++;
                                }

                                @Override
                                public void onFinish() {
                                    progressBar.incrementProgress("0");
                                    progressBar.setProgress(360);
                                    // The final tick also counts toward duration, then the
                                    // recorder is stopped and released as in the manual stop path.
                                    duration++;

                                    stopRecording = false;
                                    extAudioRecorder.stop();
                                    extAudioRecorder.release();
                                    record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_play_big_button));
                                    voiceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                }
                            }.start();

                        } else if (stopRecording) {

                            // The timer is always set here, because stopRecording only becomes
                            // true in the start branch that creates it.
                            countDownTimer[0].cancel();

                            stopRecording = false;
                            extAudioRecorder.stop();
                            extAudioRecorder.release();
                            record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_play_big_button));
                            voiceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        } else {

                            // clicked flips on every tap in this state, so taps alternate between
                            // playing and stopping.
                            clicked = !clicked;
                            if (clicked) {
                                record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_stop_big_button));

                                try {
                                    // reset is needed because stop leaves the player in a state
                                    // where the data source cannot be set again.
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(file.getAbsolutePath());
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                } catch (IOException e) {
                                    // If the file cannot be read, the stop icon stays while
                                    // clicked is true.
                                    e.printStackTrace();
                                }
                            } else {
                                record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_play_big_button));
                                mediaPlayer.stop();
                            }
                        }
                    }
                });

                DateTimeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker always opens on today, not on the previously chosen date.
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(VoiceMessageDialog.this, currentYear, currentMonth, currentDay);
                        datePickerDialog.show(getFragmentManager(), "");
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns the dialog to its first state: send disabled, recorder replaced,
                        // flags, timer, duration and wheel reset, and the recording deleted.
                        voiceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                        extAudioRecorder.stop();
                        extAudioRecorder.release();
                        // The released recorder cannot record again, so a fresh instance is taken
                        // for the next attempt.
                        extAudioRecorder =  ExtAudioRecorder.getInstanse(false);
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        clicked = false;
                        startRecording = true;
                        stopRecording = false;

                        if (countDownTimer[0] != null)
                            countDownTimer[0].cancel();

                        duration = 0;
                        progressBar.clearProgress();
                        record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_record_big_button));
                        cancelButton.setVisibility(View.GONE);

                        // Deleting the file means playback cannot use the old take; the next
                        // recording writes to the same path.
                        file.delete();
                    }
                });

                return voiceDialog;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(getDialog() != null && getDialog().isShowing())
                getDialog().dismiss();
        }

        return null;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // A date before today falls back to today and shows Now without asking for a time; for
        // example, picking yesterday keeps the previous hour and minute.
        if (year < currentYear || (year == currentYear && month < currentMonth) || (year == currentYear && month == currentMonth && day < currentDay)) {

            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;

            date.setText("Now");

        } else {

            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;


            // The time picker opens on the last chosen hour and minute, and onTimeSet finishes the
            // schedule.
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, hour, minute, false);
            timePickerDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
        // The month is shown counted from one and the minute is not padded, so a time of 9:05 on
        // the third day of the first month reads as 3/1/year  9:5.
        date.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear + "  " + hour + ":" + minute + " ");
    }

    /**
     * Static nested task that reaches the dialog only through the reference passed to its
     * constructor.
     */
    private static class GetVoiceMessageRate extends AsyncTask<Void, Void, String> {

        VoiceMessageDialog voiceMessageDialog;

        public GetVoiceMessageRate(VoiceMessageDialog voiceMessageDialog){
            this.voiceMessageDialog = voiceMessageDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Without a connection no request is made, and the null result leaves the rate
            // unchanged.
            if (!ConnectionDetector.isConnectingToInternet())
                return null;

            return WebserviceController.getInstance().getGSMVoiceMessageRate(voiceMessageDialog.phoneNumber);
        }

        @Override
        protected void onPostExecute(String rate) {

            if(rate == null)
                return;

            // Unknown clears the label but leaves rate unset, so the next send press fetches it
            // again.
            if (rate.equals("Unknown"))
                voiceMessageDialog.rateTextView.setText("");
            else {
                voiceMessageDialog.rate = rate;
                // The rate is stored and shown with the dollar string from the shared static
                // context.
                voiceMessageDialog.rateTextView.setText(context.getString(R.string.dollar) + rate);
            }
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        android.util.Log.d("VoiceMessageDialog" , "onCompletion");
        // Flipping clicked back means the next tap on the button starts playback again.
        clicked = !clicked;
        // The play icon is restored only while the inline cancel button is visible.
        if(cancelButton.getVisibility() != View.GONE)
            record.setImageDrawable(BlaBlaHome.getImageManager().getDrawable(R.drawable.voice_message_play_big_button));

        // Stopping leaves the player to be reset by the next playback tap before it reads the file
        // again.
        mediaPlayer.stop();
    }
}
