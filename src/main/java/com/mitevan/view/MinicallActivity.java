/*
 * Records a voice message of up to 30 seconds for one phone number and lets the user play it back
 * and pick a send date and time. It then either uploads the message or, when the balance is below
 * the rate, stores it locally. onCreate reads the rate, number and name from the Intent, loads
 * fonts, binds views in init, fills the participant header in setContact and resets the screen in
 * start. Every button goes through onClick, which uses currentState and stopImg to pick one block
 * of startRecord. startRecord, setProgress, resetCounters and onCompletion share the two
 * CountDownTimer fields, recordedSec and the output file; GetVoiceMessageRate fetches a missing
 * rate in the background and writes it back into the activity.
 */
package com.mitevan.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.DateTimePicker.date.DatePickerDialog;
import com.mitevan.utilities.DateTimePicker.time.RadialPickerLayout;
import com.mitevan.utilities.DateTimePicker.time.TimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class MinicallActivity extends MainActivities implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, MediaPlayer.OnCompletionListener {

    TextView sendat, remaining, sec, cost_txt, needhelp_text, needhelp_text2, cost, minicall_header;
    ImageView date_img, close, play, needhelp_img, reset_img, nextButton;
    ProgressBar progressBar;
    Typeface segoeuisl, segoeui, rmedium, segoeuib, arabicFont;
    RelativeLayout rec_layout, set_time_layout, remaining_layout;
    boolean isArabic = false;
    /*Used in the current State variable*/
    boolean stopImg = false, playImg = false;
    /**
     * Incremented once per tick of the recording timer, so it holds the recorded length in whole
     * seconds. It sets the playback timer length, the "NN-NN" labels and the uploaded duration,
     * and only resetRec puts it back to 0.
     */
    int recordedSec = 0;
    /**
     * Pads numbers to two digits, so 7 becomes "07".
     */
    DecimalFormat formatter = new DecimalFormat("00");
    /**
     * countDownTimer drives the seconds labels and progressDownTimer drives the progress bar;
     * resetCounters cancels both.
     */
    CountDownTimer countDownTimer, progressDownTimer;
    /**
     * Values for currentState: 1 means the next play tap starts recording, 2 means it starts
     * playback, and 3 means playback is running and the next tap stops it. The value 0 only lasts
     * until start() runs.
     */
    int recordingState = 1, playImgtate = 2, pausedImgState = 3, currentState = 0;
    /**
     * Today's date when the activity is created; onDateSet uses it as the lower bound, and the
     * date picker opens on it.
     */
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Chosen send date, defaulting to today, so tapping Next without picking a date schedules for
     * today.
     */
    int selectedYear = Calendar.getInstance().get(Calendar.YEAR), selectedMonth = Calendar.getInstance().get(Calendar.MONTH), selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Send time, defaulting to the creation time; onTimeSet overwrites it, and the time picker
     * opens on it.
     */
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), minute = Calendar.getInstance().get(Calendar.MINUTE);
    /**
     * Replaced with a new instance after a reset, because the old one has been released.
     */
    ExtAudioRecorder extAudioRecorder = ExtAudioRecorder.getInstanse(false);
    String phoneNumber, name, rate;
    /**
     * One player is reused for every playback; it is reset before each new data source.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set by getFilename to the current recording; deleted on reset and on close.
     */
    File file = null;

    @Override
    public int getLayoutRes() {
        // The content view is set in onCreate.
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_call);
        rate = getIntent().getStringExtra("rate");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        name = getIntent().getStringExtra("participantName");
        // Only with audio permission is an output file chosen here; otherwise file stays null
        // until startRecord calls getFilename.
        if (CheckPermissions.checkMyPermission(Manifest.permission.RECORD_AUDIO))
            getFilename(phoneNumber);
        mediaPlayer.setOnCompletionListener(this);
        segoeuisl = Typeface.createFromAsset(getAssets(), "fonts/segoeuisl.ttf");
        segoeui = Typeface.createFromAsset(getAssets(), "fonts/segoeui.ttf");
        rmedium = Typeface.createFromAsset(getAssets(), "fonts/rmedium.ttf");
        segoeuib = Typeface.createFromAsset(getAssets(), "fonts/segoeuib.ttf");
        rmedium = Typeface.createFromAsset(getAssets(), "fonts/segoeuib.ttf");
        arabicFont = Typeface.createFromAsset(getAssets(), "fonts/gess.otf");
        // isArabic must be set before init and setContact, since both choose fonts by it and init
        // also mirrors the progress bar.
        if (AndroidUtilities.isArabic()) {
            isArabic = true;
        } else
            isArabic = false;
        // init binds the views that setContact and start then use, so it must run first.
        init();
        setContact();
        start();
    }

    /**
     * Builds the folder path from three GSMVoiceMessageController strings and creates it if
     * needed. The file is named with a random number from 0 to 99999, an underscore, the number
     * and ".wav", for example "4821_123456.wav". It also stores the result in the file field, and
     * the returned path becomes the recorder's output.
     */
    private String getFilename(String recordedForJid) {

        File folder = new File(GSMVoiceMessageController.sdCardDirectory + GSMVoiceMessageController.BLABLA_PATH + GSMVoiceMessageController.GSM_VOICE_MESSAGES_PATH);

        // Create the voice messages folder if it doesn't exist.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        file = new File(folder, (GSMVoiceMessageController.random.nextInt(100000) + "_" + recordedForJid + ".wav"));
        return file.getAbsolutePath();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("tracer", "onPause");
        // Only the player is stopped when the activity is paused.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Puts the screen in its idle state, with only the record button, the maximum duration text
     * and the help shown. It sets currentState so the next play tap records, and the send time
     * reads "now". resetRec also calls it.
     */
    private void start() {

        rec_layout.setVisibility(View.GONE);
        set_time_layout.setVisibility(View.GONE);
        reset_img.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        remaining.setVisibility(View.VISIBLE);
        remaining.setText(getText(R.string.max_dur));
        sec.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        needhelp_text.setVisibility(View.VISIBLE);
        needhelp_img.setVisibility(View.VISIBLE);
        if (isArabic)
            needhelp_text2.setVisibility(View.VISIBLE);
        else
            needhelp_text2.setVisibility(View.GONE);
        play.setImageResource(R.drawable.record);
        currentState = recordingState;
        sendat.setText(getString(R.string.now));
    }

    /**
     * Each flag runs its own block, in the order start, stop, reset, display, and onClick sets
     * exactly one of the first four. pause only matters in the stop block, where true stops the
     * player and false stops and releases the recorder.
     */
    private void startRecord(
            boolean startRec,
            boolean stopRec,
            boolean resetRec,
            boolean desplayMsg,
            boolean pause) {
        if (startRec) {
            rec_layout.setVisibility(View.VISIBLE);
            set_time_layout.setVisibility(View.GONE);
            reset_img.setVisibility(View.VISIBLE);
            reset_img.setImageResource(R.drawable.stop_minicall);
            progressBar.setVisibility(View.VISIBLE);
            remaining.setVisibility(View.VISIBLE);
            remaining.setText(getText(R.string.remaining_time));
            sec.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            needhelp_text.setVisibility(View.GONE);
            needhelp_img.setVisibility(View.GONE);
            needhelp_text2.setVisibility(View.GONE);
            play.setImageResource(R.drawable.record);
            // Switches the reset button to its stop role until the stop block clears this flag.
            stopImg = true;
            // Each recording gets a new randomly named file, which is also kept in the file field.
            extAudioRecorder.setOutputFile(getFilename(phoneNumber));
            extAudioRecorder.prepare();
            extAudioRecorder.start();
            // 30000 ms in 300 ms steps gives 100 ticks of one percent each, filling the bar in 30
            // seconds; setProgress's onFinish then stops the recorder.
            setProgress(30000,
                    300, true);
            // A one-second timer updates the remaining-seconds label and counts recordedSec up
            // once per tick.
            countDownTimer = new CountDownTimer(30000, 1000) {

                // Shown counting down 30, 29, 28 and so on, padded to two digits.
                int remainingSec = 30;

                public void onTick(long millisUntilFinished) {
                    recordedSec++;
                    sec.setText(getString(R.string.sec, formatter.format(remainingSec--)));
                }

                public void onFinish() {
                    sec.setText(getString(R.string.sec, String.valueOf(0)));

                }
            }.start();
        }
        // Used both to stop a recording (pause false) and to stop playback (pause true).
        if (stopRec) {
            // The timers are cancelled first so that no late tick overwrites the labels set below.
            resetCounters();
            if (pause) {
                mediaPlayer.stop();
            } else {
                extAudioRecorder.stop();
                extAudioRecorder.release();
            }

            rec_layout.setVisibility(View.GONE);
            set_time_layout.setVisibility(View.VISIBLE);
            reset_img.setVisibility(View.VISIBLE);
            if (!isArabic) {
                reset_img.setImageResource(R.drawable.reset_minicall_img);
            } else
                reset_img.setImageResource(R.drawable.reset_minicall_img_ar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            sec.setVisibility(View.GONE);
            remaining.setVisibility(View.VISIBLE);
            // For example, 12 seconds recorded shows "00-12".
            remaining.setText("00-" + formatter.format(recordedSec));
            // The label's container is re-laid out centred horizontally for the playback view.
            RelativeLayout.LayoutParams remainingSeclayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            remainingSeclayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            remaining_layout.setLayoutParams(remainingSeclayout);
            nextButton.setVisibility(View.VISIBLE);
            needhelp_text.setVisibility(View.GONE);
            needhelp_img.setVisibility(View.GONE);
            needhelp_text2.setVisibility(View.GONE);
            if (!isArabic)
                play.setImageResource(R.drawable.play_minicall);
            else
                play.setImageResource(R.drawable.play_minicall_ar);
            stopImg = false;
            // The next play tap plays back the recording.
            currentState = playImgtate;
        }
        // Discards the take: the recorder is released and replaced, the player is stopped, the
        // file is deleted, the counter is zeroed and the screen returns to start().
        if (resetRec) {
            // Discard the recorded voice message
            extAudioRecorder.stop();
            extAudioRecorder.release();
            // The new recorder is obtained the same way as in the field initializer.
            extAudioRecorder = ExtAudioRecorder.getInstanse(false);
            mediaPlayer.stop();
            recordedSec = 0;
            file.delete();
            resetCounters();
            start();
        }
        // Plays the recorded file and animates the bar and the elapsed label along with it.
        if (desplayMsg) {
            try {
                // reset() lets the single player take a new data source after an earlier stop or
                // playback.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // A load failure is only printed; the UI below still switches to the playing
                // state.
                e.printStackTrace();
            }
            // With recordedSec 12, the total is 12000 ms and the interval 120 ms, which again
            // gives 100 ticks, so the bar fills with the clip. isRecord is false, so the recorder
            // is left alone.
            setProgress(recordedSec * 1000, recordedSec * 10, false);
            play.setImageResource(R.drawable.pause_minicall);
            sec.setVisibility(View.GONE);
            // State 3 makes the next play tap, or onCompletion, stop playback.
            currentState = pausedImgState;
            countDownTimer = new CountDownTimer(recordedSec * 1000, 1 * 1000) {

                // Elapsed seconds start at 1, so with 12 recorded the label shows "01-12", "02-12"
                // and so on, and onFinish shows "12-12".
                long remainingSec = 1;

                public void onTick(long millisUntilFinished) {
                    remaining.setText(formatter.format(remainingSec++) + "-" + formatter.format(recordedSec));
                }

                public void onFinish() {
                    remaining.setText(
                            formatter.format(recordedSec) + "-" + formatter.format(recordedSec));

                }
            }.start();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView4:
                // Play taps do nothing without audio permission.
                if (CheckPermissions.checkMyPermission(Manifest.permission.RECORD_AUDIO)) {
                    // Chooses by state: record when idle, play when a recording exists, stop when
                    // playing.
                    if (!stopImg && currentState == recordingState) {
                        startRecord(true, false, false, false, true);
                    } else if (currentState == playImgtate) {
                        startRecord(false, false, false, true, false);
                    } else if (currentState == pausedImgState) {
                        startRecord(false, true, false, false, true);
                    }
                }
                break;
            case R.id.reset_img:
                // While recording, the reset button stops the take; otherwise it discards it.
                if (stopImg) {
                    startRecord(false, true, false, false, false);
                } else {
                    startRecord(false, false, true, false, false);

                }
                break;
            case R.id.date_img:
                // The picker always opens on today's date, not on a date picked earlier.
                DatePickerDialog dpd = DatePickerDialog.newInstance(MinicallActivity.this,
                        currentYear, currentMonth, currentDay);
                dpd.show(getSupportFragmentManager(), "");
                break;
            case R.id.needhelp_img:
                Intent helpMinicall = new Intent(MinicallActivity.this, MiniCallHelp.class);
                startActivity(helpMinicall);
                break;

            case R.id.close:
                // Closing stops playback and recording, deletes the recorded file and ends the
                // activity.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                if (extAudioRecorder != null)
                    extAudioRecorder.stop();
                if (file != null && file.exists())
                    file.delete();

                finish();
                break;

            case R.id.nextButton:
                if (mediaPlayer.isPlaying())
                    startRecord(false, true, false, false, true);
                // java.util.Date counts years from 1900, hence the subtraction; the month is
                // 0-based as in Calendar. Seconds and milliseconds stay at the current time.
                Date scheduledDate =new Date();
                scheduledDate.setYear(selectedYear-1900);
                scheduledDate.setMonth(selectedMonth);
                scheduledDate.setDate(selectedDay);
                scheduledDate.setHours(hour);
                scheduledDate.setMinutes(minute);
                // Without a rate, a fetch is started and this tap ends; the user taps Next again
                // once the cost is shown.
                if (rate == null || rate.equals("")) {
                    // get rate from server
                    new GetVoiceMessageRate(this).execute();
                    break;
                }
                // Both strings are parsed with Double.valueOf, which throws NumberFormatException
                // on text that is not a number.
                if(Double.valueOf(UserProfile.loggedInAccount.balance)<Double.valueOf(rate)){
                    new AlertOkDialog.Builder().context(this).
                            messageText(getString(R.string.insufficient_balance_voice_record)).
                            alertType(1).build().show();
                    // The message is still saved locally with status 4 and the current file path,
                    // but it is not uploaded.
                    GSMVoiceMessage gsmVoiceMessage=new GSMVoiceMessage();
                    gsmVoiceMessage.localLocation=file.getAbsolutePath();
                    gsmVoiceMessage.status=4;
                    gsmVoiceMessage.date=new Date();
                    gsmVoiceMessage.scheduledTime=scheduledDate;
                    gsmVoiceMessage.participantNumber=phoneNumber;
                    gsmVoiceMessage.duration=String.valueOf(recordedSec);
                    gsmVoiceMessage.cost=rate;
                    // insert returns the row id, which is stored back on the object.
                    gsmVoiceMessage.id=gsmVoiceMessage.insert();
                    // Each registered listener is notified with a null response.
                    for (int i=0;i< GSMVoiceMessageController.getInstance().gsmVoiceMessageListeners.size();i++){
                        GSMVoiceMessageController.getInstance().gsmVoiceMessageListeners.get(i).onReceiveGSMVoiceMessageResponse(null);
                    }
                }
                else {
                    // Uploads with the file path, the scheduled time, the number, the duration in
                    // seconds, the name and the rate.
                    GSMVoiceMessageController.getInstance().uploadGSMVoiceMessage(file.getAbsolutePath(), scheduledDate, phoneNumber, String.valueOf(recordedSec), null, name,rate);
                    // The success dialog appears right away, without waiting for the upload to
                    // finish.
                    MinicallSendSuccessfuly MinicallSendSuccessfuly = new MinicallSendSuccessfuly(MinicallActivity.this, false);
                    MinicallSendSuccessfuly.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Binds all views, registers this activity as click listener for six controls, picks fonts by
     * language and shows or fetches the cost.
     */
    private void init() {
        sendat = (TextView) findViewById(R.id.sendat);
        remaining = (TextView) findViewById(R.id.remaining);
        sec = (TextView) findViewById(R.id.sec);
        cost_txt = (TextView) findViewById(R.id.cost_txt);
        needhelp_text = (TextView) findViewById(R.id.needhelp_text);
        needhelp_text2 = (TextView) findViewById(R.id.needhelp_text2);
        cost = (TextView) findViewById(R.id.cost);
        minicall_header = (TextView) findViewById(R.id.minicall_header);
        date_img = (ImageView) findViewById(R.id.date_img);
        close = (ImageView) findViewById(R.id.close);
        play = (ImageView) findViewById(R.id.imageView4);
        needhelp_img = (ImageView) findViewById(R.id.needhelp_img);
        reset_img = (ImageView) findViewById(R.id.reset_img);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        nextButton = (ImageView) findViewById(R.id.nextButton);
        rec_layout = (RelativeLayout) findViewById(R.id.rec_layout);
        set_time_layout = (RelativeLayout) findViewById(R.id.set_time_layout);
        remaining_layout = (RelativeLayout) findViewById(R.id.remaining_layout);
        date_img.setOnClickListener(this);
        play.setOnClickListener(this);
        close.setOnClickListener(this);
        needhelp_img.setOnClickListener(this);
        reset_img.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        if (!isArabic) {
            sendat.setTypeface(segoeuisl);
            remaining.setTypeface(segoeui);
            sec.setTypeface(segoeuisl);
            cost_txt.setTypeface(segoeui);
            needhelp_text.setTypeface(segoeuib);
            needhelp_text2.setTypeface(segoeui);
            minicall_header.setTypeface(segoeui);
            cost.setTypeface(segoeuisl);
        } else {
            // Rotated 180 degrees so the bar fills from right to left in Arabic.
            progressBar.setRotation(180f);
            sendat.setTypeface(arabicFont);
            remaining.setTypeface(arabicFont);
            sec.setTypeface(arabicFont);
            cost_txt.setTypeface(arabicFont);
            minicall_header.setTypeface(arabicFont);
            needhelp_text.setTypeface(arabicFont);
            needhelp_text2.setTypeface(arabicFont);
            cost.setTypeface(arabicFont);
        }
        // The cost is shown with the dollar string prefix; when it is missing, GetVoiceMessageRate
        // fills it in later.
        if (rate != null && !rate.equals("")) {
            cost.setText(getString(R.string.dollar) + rate);
        } else {
            // get rate from server
            new GetVoiceMessageRate(this).execute();
        }
    }

    /**
     * Adds one to the bar on each tick, which is about total/interval times. onFinish forces 100
     * so the bar ends full even if a tick was skipped. When isRecord is true, onFinish also stops
     * and releases the recorder, which ends the take at the time limit.
     */
    private void setProgress(int total, int interval, final boolean isRecord) {
        progressDownTimer = new CountDownTimer(total, interval) {

            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progressBar.getProgress() + 1);
            }

            public void onFinish() {
                progressBar.setProgress(100);
                if (isRecord) {
                    extAudioRecorder.stop();
                    extAudioRecorder.release();
                }
            }
        }.start();
    }

    /**
     * Cancels whichever timers have been created, empties the bar and shows "00-" with the
     * recorded seconds.
     */
    private void resetCounters() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (progressDownTimer != null)
            progressDownTimer.cancel();
        progressBar.setProgress(0);
        remaining.setText("00-" + formatter.format(recordedSec));
    }

    /**
     * Fills the header with the "+"-prefixed number, a name and a picture. The three cases are the
     * logged-in user's own number, a name equal to the number, and any other participant.
     */
    private void setContact() {

        // Get the contactImage view containing the contactImage of participant.
        Drawable contactImage = BlaBlaHome.getImageManager().getDrawable(R.drawable.picture_unknown);
        ImageView contactImageView = (ImageView) findViewById(R.id.contact_picture);
        TextView participantNumber = (TextView) findViewById(R.id.participantNumber);
        participantNumber.setText("+"+phoneNumber);
        TextView participantName = (TextView) findViewById(R.id.participantname);

        // If the participant is the loggedInAccount
        if (phoneNumber != null && phoneNumber.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
            participantName.setText(UserProfile.loggedInAccount.userName);
            contactImage = ImageLoader.textDrawable(UserProfile.loggedInAccount.userName, UserProfile.loggedInAccount.userNumber.substring(2), AndroidUtilities.dp(55), AndroidUtilities.dp(55), true, false, false);
            // A stored profile picture with a local copy is loaded over the text placeholder.
            if (UserProfile.loggedInAccount.file != null && UserProfile.loggedInAccount.file.secondLocalLocation != null) {
                ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation,
                        UserProfile.loggedInAccount.file, contactImageView, contactImage, true,0,this);
            } else
                contactImageView.setImageDrawable(contactImage);
        } else if (name.equals(phoneNumber) || name.equals("+" + phoneNumber)) {
            participantName.setText(name);
            contactImage = ImageLoader.textDrawable(phoneNumber
                    , phoneNumber, AndroidUtilities.dp(55)
                    , AndroidUtilities.dp(55), true, false, false);
            contactImageView.setImageDrawable(contactImage);
        } else {
            // Look up the contact of the participant.
            participantName.setText(name);
            // Local contact lookup; when it returns null, the name and number passed in are used
            // for the drawable.
            Contact contact = ContactsController.getInstance().getContactFromLocalArray(phoneNumber);
            // Set Contact
            contactImage = ImageLoader.textDrawable(contact != null ? contact.getName() : name.trim(), contact != null ? contact.jid : phoneNumber.trim(), AndroidUtilities.dp(55), AndroidUtilities.dp(55), true, false, false);
            contactImageView.setImageDrawable(contactImage);
            if (contact != null && contact.file != null && contact.file.secondLocalLocation != null)
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImageView, contactImage, true,0,this);
        }


        // If Arabic set Arabic font
        if (!isArabic) {
            participantNumber.setTypeface(segoeuisl);
            participantName.setTypeface(segoeui);
        } else {
            participantNumber.setTypeface(arabicFont);
            participantName.setTypeface(arabicFont);
        }
    }

    /**
     * Called when a date is picked
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month,
                          int day) {
        // A date before today resets the selection to today, shows "now" and skips the time
        // picker. For example, day 9 picked when today is day 10 of the same month is reset.
        if (year < currentYear || (year == currentYear && month < currentMonth)
                || (year == currentYear && month == currentMonth && day < currentDay)) {
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
            sendat.setText(getString(R.string.now));
        } else {
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
            // Today or a later date moves on to the time picker, which opens on the stored hour
            // and minute.
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    this, hour, minute, false);
            tpd.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Stores the time and shows the full send moment with the month plus one. Numbers are not
        // padded, so hour 9 and minute 5 show as "9:5".
        this.hour = hourOfDay;
        this.minute = minute;
        int modifiedMonth = selectedMonth + 1; // As month starts with 0
        sendat.setText(selectedDay + "/" + modifiedMonth + "/" + selectedYear + "  " + hour + ":" + minute + " ");
    }

    /**
     * Called when MediaPlayer Complete
     */
    @Override
    public void onCompletion(MediaPlayer mp) {


        // Wait one second before switching back to the stopped state.
        new CountDownTimer(1 * 1000, 1 * 1000) {

            public void onTick(long millisUntilFinished) {
                // Nothing
            }

            // After a one-second delay, playback is switched to stopped only if it is still in
            // state 3; if the user already tapped stop, the state is 2 and nothing happens.
            public void onFinish() {
                Log.d("tracer", "onCompletion");
                if (currentState == pausedImgState) {
                    startRecord(false, true, false, false, true);
                }
            }
        }.start();

    }

    /**
     * Left empty, so no upload progress is shown on this screen.
     */
    @Override
    public void onUploadProgressUpdatedMiniCall(int progress, int voiceMessageID) {

    }

    /**
     * Fetches the rate off the main thread, then updates the activity's fields and views in
     * onPostExecute on the main thread, through the reference passed in.
     */
    private static class GetVoiceMessageRate extends AsyncTask<Void, Void, String> {

        MinicallActivity minicallActivity;

        public GetVoiceMessageRate(MinicallActivity activity){
            minicallActivity = activity;
        }
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // With no connection it returns null, so onPostExecute changes nothing and the rate
            // stays empty.
            if (!ConnectionDetector.isConnectingToInternet()) {
                return null;
            }
            return WebserviceController.getInstance().getGSMVoiceMessageRate(minicallActivity.phoneNumber);
        }


        @Override
        protected void onPostExecute(String rate) {
            if (rate != null) {
                // "Unknown" clears the cost text and leaves rate unset, so Next fetches it again.
                if (rate.equals("Unknown")) {
                    minicallActivity.cost.setText("");
                }
                // set the rate view
                else {
                    // Storing the rate lets the Next button compare it with the balance.
                    minicallActivity.rate = rate;
                    minicallActivity.cost.setText(minicallActivity.getString(R.string.dollar) + rate);
                }
            }
        }
    }
}
