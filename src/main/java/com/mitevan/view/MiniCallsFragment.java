/*
 * Drives a screen for recording a voice message of at most thirty seconds, playing it back,
 * choosing when it should be sent and moving on to a dialer screen with the recipient number. One
 * method, startRecord, switches between the idle, recording, recorded and playing layouts, starts
 * or stops the recorder and the MediaPlayer, and runs the countdown timers that feed the seconds
 * label and the progress bar; play picks its flags from stopImg and currentState. Recording,
 * schedule and recipient are gathered into the static miniCallData, which editing a stored message
 * also fills and which onActivityResumed reads back to rebuild the screen. Back either discards
 * the file, saves it through GSMVoiceMessageController or just closes, depending on whether a
 * recipient is set and whether the message is new.
 */
package com.mitevan.view;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitevan.R;
import com.mitevan.controller.ExtAudioRecorder;
import com.mitevan.controller.GSMVoiceMessageController;
import com.mitevan.data.room.model.GSMVoiceMessage;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.DateTimePicker.date.DatePickerDialog;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.dialerscreen.DialerFragment;
import com.bluelinelabs.conductor.Controller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * RuntimePermissions pairs with the NeedsPermission methods below: the PermissionsDispatcher
 * helper calls record and play only once RECORD_AUDIO is granted, and it needs
 * onRequestPermissionsResult forwarded to it.
 */
@RuntimePermissions
public class MiniCallsFragment extends BaseController implements View.OnClickListener, DatePickerDialog.OnDateSetListener, MediaPlayer.OnCompletionListener {
    /**
     * Static, so one value is shared by every instance and outlives this controller until
     * onDestroy sets it to null; null means no recording has been handed on yet, and back handling
     * and the next button branch on it.
     */
    @Nullable
    public static MiniCallData miniCallData;
    /**
     * Id of the stored message being edited, or -1 for a new message; onCreate reads it from the
     * arguments bundle.
     */
    private int messageId = -1;
    private String number;
    private TextView send;
    private TextView remaining;
    private ImageView miniCallBg, miniCallBg1, miniCallBg2, miniCallBg3, miniCallBg4;
    private ImageView play;
    private ImageView reset_img;
    private ImageView bg2;
    private ProgressBar progressBar;
    private RelativeLayout rec_layout;
    private RelativeLayout set_time_layout;
    private RelativeLayout remaining_layout;
    private TextView sec;
    private FloatingActionButton nextButton;
    private boolean isArabic = false;
    /**
     * True only while the recorder is running; play uses it to turn the next tap into a stop.
     */
    private boolean stopImg = false;
    private boolean stopped = true; //is the recorder/player stopped
    /**
     * Seconds recorded, counted up by the recording timer's ticks, zeroed by reset and restored
     * from stored data; playback timing is derived from it.
     */
    private int recordedSec = 0;
    private CountDownTimer countDownTimer;
    private CountDownTimer progressDownTimer;
    /**
     * Pads to two digits, so 5 becomes "05" in the seconds and remaining labels.
     */
    private final DecimalFormat formatter = new DecimalFormat("00");
    /**
     * The three states play switches on: recordingState means idle and ready to record,
     * playImgState means a finished recording waiting to be played, pausedImgState means playback
     * in progress.
     */
    private final int recordingState = 1;
    private final int playImgState = 2;
    private final int pausedImgState = 3;
    private int currentState = 0;
    /**
     * Today's date, taken once at construction; the date picker opens on it and onDateSet rejects
     * picks before it.
     */
    private final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    private final int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    private final int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Chosen schedule, defaulting to the current moment; the month is zero-based as in Calendar.
     */
    private int selectedYear = Calendar.getInstance().get(Calendar.YEAR);
    private int selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    private int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private int minute = Calendar.getInstance().get(Calendar.MINUTE);
    /**
     * Replaced by a new instance on reset because the old one has been released.
     */
    private ExtAudioRecorder extAudioRecorder = ExtAudioRecorder.getInstance(false);
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The current recording's file; getFilename assigns a new one, and loading a stored message or
     * resuming from miniCallData points it at an existing file.
     */
    private File file = null;

    public MiniCallsFragment(final Bundle args) {
        super(args);
    }

    /**
     * Packs the message id, -1 for a new message, and the recipient number into the arguments that
     * onCreate unpacks.
     */
    public static MiniCallsFragment newInstance(int id, String number) {
        Bundle bundle = new Bundle();
        bundle.putInt("messageId", id);
        bundle.putString("number", number);
        return new MiniCallsFragment(bundle);
    }

    @Override
    public void onBackPressed() {
        // When recording or playback is active, the stop block runs first so the recorded-state
        // layout is in place before the checks below.
        if (!stopped)
            startRecord(false, true, false, false, false);
        // No recipient yet: if a recording exists, shown by the visible reset icon, confirm before
        // cleanExit deletes it; otherwise close directly.
        if ((miniCallData == null || miniCallData.participantNumber == null ||
                miniCallData.participantNumber.isEmpty())) {
            if (reset_img.getVisibility() == View.VISIBLE) {
                final AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                builder.alertType(0);
                if (getActivity() != null) {
                    builder.context(getActivity());
                    builder.negative(getActivity().getString(R.string.dialog_no));
                    builder.positive(getActivity().getString(R.string.dialog_yes));
                    builder.titleText(getActivity().getString(R.string.cancel));
                    builder.messageText(getActivity().getString(R.string.minicall_cancel));
                }
                builder.positiveListener(this::cleanExit)
                        .negativeListener(() -> {
                        })
                        .build().show();
            } else
                super.onBackPressed();
        } else if (messageId == -1) {
            // A recipient is set and the message is new, so offer to keep it through savingExit or
            // drop it through cleanExit.
            final AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
            builder.alertType(0);
            if (getActivity() != null) {
                builder.context(getActivity());
                builder.negative(getActivity().getString(R.string.discard));
                builder.positive(getActivity().getString(R.string.save));
                builder.titleText(getActivity().getString(R.string.minicall_dialog));
                builder.messageText(getActivity().getString(R.string.minicall_dialog_hint));
            }
            builder.positiveListener(this::savingExit)
                    .negativeListener(this::cleanExit)
                    .build().show();
        } else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both timers so no later tick writes to the views of a destroyed controller, then
        // stops playback and recording and clears the shared data.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (progressDownTimer != null)
            progressDownTimer.cancel();
        miniCallData = null;
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (extAudioRecorder != null)
            extAudioRecorder.stop();
        messageId = -1;
        file = null;
        miniCallData = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Absent keys would give 0 for the id and null for the number; newInstance always writes
        // both.
        messageId = getArgs().getInt("messageId");
        number = getArgs().getString("number", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // init must run before start, because start and the edit branch write to the views it
        // looks up.
        View view = super.onCreateView(inflater, container);
        init(view);
        // RETAIN_DETACH makes Conductor keep this view when the controller is detached instead of
        // releasing it.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH);
        // Asks for RECORD_AUDIO if needed; once granted, record picks a first file name.
        MiniCallsFragmentPermissionsDispatcher.recordWithPermissionCheck(this);
        mediaPlayer.setOnCompletionListener(this);
        if (AndroidUtilities.isArabic())
            isArabic = true;
        // start() runs before the edit branch and sets the idle state, which the edit branch then
        // overrides for an existing message.
        start();
        // Editing a stored message: load its audio into the player, take its schedule unless it
        // has passed, and rebuild miniCallData so back and next treat it as an existing message.
        if (messageId != -1) {
            try {
                GSMVoiceMessage gsmVoiceMessage = GSMVoiceMessage.getGSMVoiceMessageById(messageId);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(gsmVoiceMessage.localLocation);
                mediaPlayer.prepare();
                // A schedule already in the past is replaced by the current moment, the same rule
                // onActivityResumed applies.
                if ((gsmVoiceMessage.scheduledTime.compareTo(new Date()) < 0)) {
                    selectedYear = Calendar.getInstance().get(Calendar.YEAR);
                    selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
                    selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    minute = Calendar.getInstance().get(Calendar.MINUTE);
                } else {
                    // java.util.Date counts years from 1900, so the offset is added back; the
                    // month stays zero-based.
                    selectedYear = gsmVoiceMessage.scheduledTime.getYear() + 1900;
                    selectedMonth = gsmVoiceMessage.scheduledTime.getMonth();
                    selectedDay = gsmVoiceMessage.scheduledTime.getDate();
                    hour = gsmVoiceMessage.scheduledTime.getHours();
                    minute = gsmVoiceMessage.scheduledTime.getMinutes();
                }
                // Duration is stored as text and must parse as whole seconds, otherwise
                // NumberFormatException escapes, since the catch below handles only IOException.
                recordedSec = Integer.parseInt(gsmVoiceMessage.duration);
                file = new File(gsmVoiceMessage.localLocation);
                miniCallData = new MiniCallData(recordedSec, selectedYear, selectedMonth, selectedDay, hour, minute, file, gsmVoiceMessage.cost);
                miniCallData.participantNumber = gsmVoiceMessage.participantNumber;
                miniCallData.id = messageId;
                // The month shown here is one-based, so March appears as 3.
                send.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear + "  " + hour + ":" + minute + " ");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Switches to the recorded-state layout with playback enabled, as after a fresh
            // recording.
            startRecord(false, true, false, false, false);
        }
        return view;
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void record() {
        // Only the side effect is used: getFilename sets file, and the user number loses its first
        // two characters for the name.
        getFilename(UserProfile.loggedInAccount.userNumber.substring(2));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher run the NeedsPermission method that waited for
        // the grant.
        MiniCallsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private String getFilename(String userName) {
        // Builds the messages directory from the controller's path parts and creates any missing
        // levels.
        final File file = new File(GSMVoiceMessageController.sdCardDirectory + GSMVoiceMessageController.BLABLA_PATH + GSMVoiceMessageController.GSM_VOICE_MESSAGES_PATH);
        if (!file.exists())
            file.mkdirs();
        // The name is a random number below 100000, an underscore, the user part and .wav; each
        // call replaces file, so each new recording gets its own path.
        this.file = new File(file, GSMVoiceMessageController.random.nextInt(100000) + "_" + userName + ".wav");
        return this.file.getAbsolutePath();
    }

    @Override
    protected void onActivityPaused(@NonNull Activity activity) {
        super.onActivityPaused(activity);
        // Playback stops when the activity pauses; onActivityResumed prepares the player again
        // from miniCallData.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    protected void onActivityResumed(@NonNull Activity activity) {
        super.onActivityResumed(activity);
        // Only when shared data exists: reloads its file into the player, copies its schedule into
        // the fields and shows the recorded-state layout.
        if (miniCallData != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(miniCallData.file.getAbsolutePath());
                mediaPlayer.prepare();
                Date scheduleDate = new Date();
                // Reassembles the schedule with Date's deprecated setters, the year offset by
                // 1900; seconds keep whatever new Date() held.
                scheduleDate.setYear(miniCallData.selectedYear - 1900);
                scheduleDate.setMonth(miniCallData.selectedMonth);
                scheduleDate.setDate(miniCallData.selectedDay);
                scheduleDate.setHours(miniCallData.hour);
                scheduleDate.setMinutes(miniCallData.minute);
                // A passed schedule is moved to now in both the fields and the shared data, so a
                // later save does not carry the old time.
                if ((scheduleDate.compareTo(new Date()) < 0)) {
                    selectedYear = Calendar.getInstance().get(Calendar.YEAR);
                    selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
                    selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    minute = Calendar.getInstance().get(Calendar.MINUTE);
                    miniCallData.selectedYear = Calendar.getInstance().get(Calendar.YEAR);
                    miniCallData.selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
                    miniCallData.selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    miniCallData.hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    miniCallData.minute = Calendar.getInstance().get(Calendar.MINUTE);
                } else {
                    selectedYear = miniCallData.selectedYear;
                    selectedMonth = miniCallData.selectedMonth;
                    selectedDay = miniCallData.selectedDay;
                    hour = miniCallData.hour;
                    minute = miniCallData.minute;
                }
                recordedSec = miniCallData.recordedSec;
                file = miniCallData.file;
                send.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear + "  " + hour + ":" + minute + " ");
            } catch (IOException e) {
                e.printStackTrace();
            }
            startRecord(false, true, false, false, false);
        }
    }

    /**
     * Idle layout: only the record button and the maximum-duration hint, next hidden, send time
     * reading now; recordingState makes the next tap in play start recording.
     */
    private void start() {
        rec_layout.setVisibility(View.GONE);
        set_time_layout.setVisibility(View.GONE);
        reset_img.setVisibility(View.INVISIBLE);
        bg2.setVisibility(View.INVISIBLE);
        miniCallBg.setVisibility(View.VISIBLE);
        miniCallBg1.setVisibility(View.GONE);
        miniCallBg2.setVisibility(View.GONE);
        miniCallBg3.setVisibility(View.GONE);
        miniCallBg4.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        remaining.setVisibility(View.VISIBLE);
        remaining.setText(getString(R.string.max_dur));
        sec.setVisibility(View.GONE);
        nextButton.hide();
        play.setImageResource(R.drawable.minicalls_android_slices_record_icon);
        currentState = recordingState;
        if (getActivity() != null)
            send.setText(getActivity().getString(R.string.now));
    }

    /**
     * Each flag runs its own block, in the order record, stop, reset, play; callers set one of the
     * first four, and isStopPlaying only changes the stop block from stopping the recorder to
     * stopping the player.
     */
    private void startRecord(boolean isRecording, boolean isStopRecording, boolean reset, boolean isPlaying, boolean isStopPlaying) {
        if (isRecording) {
            rec_layout.setVisibility(View.VISIBLE);
            set_time_layout.setVisibility(View.GONE);
            reset_img.setVisibility(View.INVISIBLE);
            bg2.setVisibility(View.INVISIBLE);
            miniCallBg.setVisibility(View.GONE);
            miniCallBg1.setVisibility(View.GONE);
            miniCallBg2.setVisibility(View.VISIBLE);
            miniCallBg3.setVisibility(View.VISIBLE);
            miniCallBg4.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            remaining.setVisibility(View.VISIBLE);
            remaining.setText(getString(R.string.remaining_time));
            sec.setVisibility(View.VISIBLE);
            nextButton.hide();
            play.setImageResource(R.drawable.stop_minicall);
            stopImg = true;
            stopped = false;
            // Every new recording asks getFilename for a fresh path before prepare and start.
            extAudioRecorder.setOutputFile(getFilename(UserProfile.loggedInAccount.userNumber.substring(2)));
            extAudioRecorder.prepare();
            extAudioRecorder.start();
            // The progress timer ticks every 300 ms for 30 s, about 100 ticks of one step each,
            // and its onFinish sets 100 and stops the recorder.
            setProgress(30 * 1000, 300, true);
            // One-second ticks over thirty seconds: each adds a second to recordedSec and shows
            // the next value of remainingSec, 30, 29 and so on.
            countDownTimer = new CountDownTimer(DateUtils.SECOND_IN_MILLIS * 30, DateUtils.SECOND_IN_MILLIS) {
                int remainingSec = 30;

                @Override
                public void onTick(long millisUntilFinished) {
                    recordedSec++;
                    if (getActivity() != null) {
                        sec.setText(getActivity().getString(R.string.sec, formatter.format(remainingSec--)));
                    }
                }

                @Override
                public void onFinish() {
                    if (getActivity() != null) {
                        sec.setText(getActivity().getString(R.string.sec, String.valueOf(0)));
                    }
                    // At the thirty-second limit the recording ends exactly as if stop had been
                    // tapped.
                    startRecord(false, true, false, false, false);
                }
            }.start();
        }
        if (isStopRecording) {
            stopped = true;
            // Cancels both timers before changing the layout, so no late tick overwrites the
            // labels or progress set here.
            resetCounters();
            if (isStopPlaying)
                mediaPlayer.stop();
            else {
                extAudioRecorder.stop();
                extAudioRecorder.release();
            }
            rec_layout.setVisibility(View.GONE);
            set_time_layout.setVisibility(View.VISIBLE);
            reset_img.setVisibility(View.VISIBLE);
            miniCallBg.setVisibility(View.GONE);
            miniCallBg1.setVisibility(View.VISIBLE);
            miniCallBg2.setVisibility(View.GONE);
            miniCallBg3.setVisibility(View.GONE);
            miniCallBg4.setVisibility(View.GONE);
            bg2.setVisibility(View.VISIBLE);
            if (!isArabic)
                reset_img.setImageResource(R.drawable.reset_minicall_img);
            else
                reset_img.setImageResource(R.drawable.reset_minicall_img_ar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            sec.setVisibility(View.GONE);
            remaining.setVisibility(View.VISIBLE);
            if (isArabic) {
                // Shows elapsed and total with a zero start, so 12 recorded seconds reads 00-12;
                // Arabic uses two Arabic-Indic zero digits instead of 00.
                remaining.setText("\u0660\u0660-" + formatter.format(recordedSec));
            } else
                remaining.setText("00-" + formatter.format(recordedSec));
            // Re-centres the remaining label horizontally, replacing any layout params it had.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            remaining_layout.setLayoutParams(layoutParams);
            nextButton.show();
            if (!isArabic)
                play.setImageResource(R.drawable.play_minicall);
            else
                play.setImageResource(R.drawable.play_minicall_ar);
            stopImg = false;
            // playImgState makes the next tap in play start playback.
            currentState = playImgState;
        }
        if (reset) {
            stopped = true;
            extAudioRecorder.stop();
            extAudioRecorder.release();
            // A released recorder is not reused; a fresh instance is fetched for the next attempt.
            extAudioRecorder = ExtAudioRecorder.getInstance(false);
            mediaPlayer.stop();
            recordedSec = 0;
            // Reset throws away a recording made on this screen, keeping a stored message's file,
            // so a new attempt starts from zero seconds and a new file name.
            if (messageId == -1 || miniCallData == null || file != miniCallData.file)
                file.delete();
            resetCounters();
            // Back to the idle layout, so play records again.
            start();
        }
        if (isPlaying) {
            try {
                mediaPlayer.reset();
                // Plays the current file; on IOException the error is only printed and the timers
                // below still run.
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Progress length matches the recording with a tick every recordedSec*10 ms, so 12
            // seconds give 12000 ms in 120 ms steps, about 100 one-step ticks.
            setProgress(recordedSec * 1000, recordedSec * 10, false);
            play.setImageResource(R.drawable.pause_minicall);
            sec.setVisibility(View.GONE);
            // pausedImgState makes the next tap in play stop the player.
            currentState = pausedImgState;
            stopped = false;
            // Counts elapsed seconds upward from 1, showing 01-12, 02-12 and so on for a 12-second
            // recording, and ends on 12-12.
            countDownTimer = new CountDownTimer(recordedSec * 1000, 1000) {
                long remainingSec = 1;

                @Override
                public void onTick(long millisUntilFinished) {
                    remaining.setText(formatter.format(remainingSec++) + "-" + formatter.format(recordedSec));
                }

                @Override
                public void onFinish() {
                    remaining.setText(formatter.format(recordedSec) + "-" + formatter.format(recordedSec));
                }
            }.start();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view wired up in init.
        switch (v.getId()) {
            case R.id.set_time_layout:
                // The picker opens on today's date, not on the current selection; onDateSet
                // receives the result.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, currentYear, currentMonth, currentDay);
                datePickerDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.play_image_view:
                // Goes through the permission check; play then chooses record, stop, play or
                // stop-playing from the current state.
                MiniCallsFragmentPermissionsDispatcher.playWithPermissionCheck(this);
                break;
            case R.id.reset_img:
                final AlertPositiveNegativeDialog.Builder builder = new AlertPositiveNegativeDialog.Builder();
                builder.alertType(0);
                if (getActivity() != null) {
                    builder.context(getActivity());
                    builder.negative(getActivity().getString(R.string.dialog_no));
                    builder.positive(getActivity().getString(R.string.dialog_yes));
                    builder.titleText(getActivity().getString(R.string.reset));
                    builder.messageText(getActivity().getString(R.string.minicall_reset));
                }
                // Reset runs only after the user confirms; the negative button does nothing.
                builder.positiveListener(this::reset)
                        .negativeListener(() -> {
                        })
                        .build().show();
                break;
            case R.id.nextButton:
                // Existing shared data is kept while it holds the current file; a new recording gets
                // fresh data with an empty cost.
                if (miniCallData == null || miniCallData.file != file) {
                    miniCallData = new MiniCallData(recordedSec, selectedYear, selectedMonth, selectedDay, hour, minute, file, "");
                    miniCallData.id = messageId;
                }
                // The recipient from the arguments is written every time, also onto data loaded
                // from a stored message.
                miniCallData.participantNumber = number;
                // Moves on to the dialer screen with a vertical transition, passing the number.
                startScreen(DialerFragment.newInstance(false, number), AnimationType.Vertical);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
        }
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void play() {
        // State table: idle and not recording starts recording; recording stops the recorder;
        // recorded starts playback; playing stops the player and returns to the recorded layout.
        if (!stopImg && currentState == recordingState)
            startRecord(true, false, false, false, true);
        else if (stopImg)
            startRecord(false, true, false, false, false);
        else if (currentState == playImgState)//playing
            startRecord(false, false, false, true, false);
        else if (currentState == pausedImgState)
            startRecord(false, true, false, false, true);
    }

    private void init(View view) {
        send = view.findViewById(R.id.sendat);
        remaining = view.findViewById(R.id.remaining);
        ImageView back_button = view.findViewById(R.id.back_button);
        miniCallBg = view.findViewById(R.id.minicallbg);
        miniCallBg1 = view.findViewById(R.id.minicallbg1);
        miniCallBg2 = view.findViewById(R.id.minicallbg2);
        miniCallBg3 = view.findViewById(R.id.minicallbg3);
        miniCallBg4 = view.findViewById(R.id.minicallbg4);
        play = view.findViewById(R.id.play_image_view);
        reset_img = view.findViewById(R.id.reset_img);
        bg2 = view.findViewById(R.id.bg2);
        progressBar = view.findViewById(R.id.progressBar);
        nextButton = view.findViewById(R.id.nextButton);
        rec_layout = view.findViewById(R.id.rec_layout);
        set_time_layout = view.findViewById(R.id.set_time_layout);
        remaining_layout = view.findViewById(R.id.remaining_layout);
        sec = view.findViewById(R.id.sec);
        set_time_layout.setOnClickListener(this);
        play.setOnClickListener(this);
        back_button.setOnClickListener(this);
        reset_img.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        if (isArabic) {
            progressBar.setRotation(180);
        }
    }

    /**
     * Advances progressBar by one per tick of millisOut over millisIn; the record flag makes
     * onFinish also stop and release the recorder at the time limit.
     */
    private void setProgress(int millisIn, int millisOut, boolean record) {
        progressDownTimer = new CountDownTimer(millisIn, millisOut) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Steps are relative to the current progress, so it must be set back to 0 first,
                // as resetCounters does.
                progressBar.setProgress(progressBar.getProgress() + 1);
            }

            @Override
            public void onFinish() {
                progressBar.setProgress(100);
                if (record) {
                    extAudioRecorder.stop();
                    extAudioRecorder.release();
                }
            }
        }.start();
    }

    private void resetCounters() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (progressDownTimer != null)
            progressDownTimer.cancel();
        progressBar.setProgress(0);
        // Passes recordedSec padded to two digits, so 7 becomes 07, into the resetCounter string.
        remaining.setText(getString(R.string.resetCounter, formatter.format(recordedSec)));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Accepts any day from today on, comparing year, then month, then day: a later year passes
        // outright, while the same year and month with an earlier day fails the last clause and
        // falls back to now.
        if (year >= currentYear && (year != currentYear || monthOfYear >= currentMonth) &&
                (year != currentYear || monthOfYear != currentMonth || dayOfMonth >= currentDay)) {
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;
            // Only the date changes here; hour and minute keep their earlier values, and the
            // shared data is updated too when it exists.
            send.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear + "  " + hour + ":" + minute + " ");
            if (miniCallData != null) {
                miniCallData.selectedYear = year;
                miniCallData.selectedMonth = monthOfYear;
                miniCallData.selectedDay = dayOfMonth;
            }
        } else {
            // A past pick resets the date fields to today and shows now; miniCallData's date is
            // left as it was.
            selectedYear = currentYear;
            selectedMonth = currentMonth;
            selectedDay = currentDay;
            if (getActivity() != null) {
                send.setText(getActivity().getString(R.string.now));
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Waits one more second before reacting, then leaves playback only if the state is still
        // pausedImgState, so a stop tapped within that second is not repeated.
        new CountDownTimer(DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.d("tester", "onCompletion");
                if (currentState == pausedImgState)
                    startRecord(false, true, false, false, true);
            }
        }.start();
    }

    void savingExit() {
        // Does nothing without shared data, so the screen stays open; otherwise rebuilds the
        // schedule as onActivityResumed does and hands it with the data to the controller.
        if (miniCallData != null) {
            Date scheduleDate = new Date();
            scheduleDate.setYear(miniCallData.selectedYear - 1900);
            scheduleDate.setMonth(miniCallData.selectedMonth);
            scheduleDate.setDate(miniCallData.selectedDay);
            scheduleDate.setHours(miniCallData.hour);
            scheduleDate.setMinutes(miniCallData.minute);
            GSMVoiceMessageController.getInstance().SaveGSMFileForExit(scheduleDate,miniCallData);
            // The file now belongs to the saved message, so the reference is dropped before
            // closing.
            file = null;
            super.onBackPressed();
        }
    }

    void cleanExit() {
        // While recording, both timers are cancelled before the recorder is stopped.
        if (stopImg)
            resetCounters();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (extAudioRecorder != null)
            extAudioRecorder.stop();
        // Deletes the recorded file if it exists before closing, so a discarded message is removed
        // from storage.
        if (file.exists()) {
            file.delete();
        }
        super.onBackPressed();
    }

    void reset() {
        // Only the reset flag is set: recorder and player stop, a file recorded here is deleted
        // and the screen returns to idle.
        startRecord(false, false, true, false, false);
    }

    @Override
    public int getLayout() {
        return R.layout.minicall_fragment;
    }

    /**
     * Carries one recording and its schedule between screens through the static miniCallData; file
     * and duration are fixed, while the schedule, recipient, id and cost may change after
     * creation.
     */
    public static class MiniCallData {
        public final int recordedSec;
        public final File file;
        public String participantNumber = "";
        public int selectedYear;
        public int selectedMonth;
        public int selectedDay;
        public int hour;
        public int minute;
        /**
         * -1 marks a message not yet stored; the edit path sets it to the stored id.
         */
        public int id = -1;
        /**
         * Empty for a new recording; copied from the stored message when editing.
         */
        public String cost;

        MiniCallData(int recordedSec, int selectedYear, int selectedMonth,
                     int selectedDay, int hour, int minute, File file, String cost) {
            this.recordedSec = recordedSec;
            this.selectedYear = selectedYear;
            this.selectedMonth = selectedMonth;
            this.selectedDay = selectedDay;
            this.hour = hour;
            this.minute = minute;
            this.cost = cost;
            this.file = file;
        }
    }
}
