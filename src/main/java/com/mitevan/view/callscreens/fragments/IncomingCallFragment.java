/*
 * Shows an incoming call: the caller's name, number and picture come from the host activity's
 * shared view model, and a vertical drag on the call button answers or rejects. The picture starts
 * as a generated text drawable and is replaced when the view model publishes file locations. The
 * first location goes through the permissions dispatcher, which calls back loadProfileImage once
 * storage access is held or granted. Touch handling owns the button's translation and the saved
 * start position y, and answering or rejecting ends by detaching the touch listener and resetting
 * the button. onCreate must run before onCreateView because it sets the view model and vibrator.
 */
package com.mitevan.view.callscreens.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.File;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.callscreens.InCallHostActivity;
import com.mitevan.view.callscreens.InCallViewModel;
import com.mitevan.view.common.base.BaseController;

public class IncomingCallFragment extends BaseController implements View.OnTouchListener {

    private RoundedImageView profilePic;
    private TextView userName, userNumber, swipUpLable, swipDownLable;
    /**
     * Fetched from the application context in onCreate; every use checks it for null first.
     */
    private Vibrator vibrator;

    private ImageView callAction;
    /**
     * Raw screen Y of the finger at ACTION_DOWN; each move event measures the drag from this
     * value.
     */
    private float y;

    private InCallViewModel viewModel;


    public static IncomingCallFragment newInstance() {

        return new IncomingCallFragment();
    }

    public IncomingCallFragment() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        viewModel = ((InCallHostActivity) getParentActivity()).viewModel;

        vibrator = (Vibrator) BlaBlaApplication.blablaApplication.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected int getLayout() {
        return R.layout.incoming_call_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View v = super.onCreateView(inflater, parent);
        profilePic = v.findViewById(R.id.opponent_image);
        userName = v.findViewById(R.id.opponent_name);
        userNumber = v.findViewById(R.id.user_number);
        callAction = v.findViewById(R.id.call_action);
        swipUpLable = v.findViewById(R.id.swipe_up);
        swipDownLable = v.findViewById(R.id.swipe_down);

        // Placeholder built from the name and number values current at this moment; the observers
        // registered below update the text and the picture when the view model emits. Both sides
        // are 50dp.
        Drawable textDrawable = ImageLoader.textDrawable(viewModel.callerName.getValue(), viewModel.callerNumber.getValue(), AndroidUtilities.dp(50), AndroidUtilities.dp(50), false, false, false);
        profilePic.setImageDrawable(textDrawable);

        // The listener sits on the root view rather than on callAction, so the drag is computed
        // from the events the root view receives.
        v.setOnTouchListener(this);
        setViewModelCallbacks();


        // The button animation restarts each time the view is created.
        callAction.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.incoming_call_anim));
        return v;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher finishes a profile image load that waited for this result.
        IncomingCallFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled while a call is ringing
    }


    /**
     * Every observer uses this controller as its lifecycle owner, so the callbacks stop when it is
     * no longer active.
     */
    private void setViewModelCallbacks() {
        getCallerName();
        getCallerNumber();
        getFirstFileLocation();
        getSecFileLocation();
    }

    private void getCallerName() {
        viewModel.callerName.observe(this, (s) ->
                userName.setText(s)
        );

    }


    private void getCallerNumber() {
        viewModel.callerNumber.observe(this, (s) ->
                userNumber.setText(s)
        );
    }

    /**
     * Reached through the dispatcher once storage permission is held. It prefixes the first local
     * location with the SD card directory, so a location of "a/b.jpg" becomes sdCardDirectory
     * followed by "a/b.jpg", and keeps the drawable now shown as the placeholder.
     */
    public void loadProfileImage(File file) {

        StringBuilder firstImagePath = new StringBuilder();
        firstImagePath.append(FilesController.sdCardDirectory).append(file.firstLocalLocation);

        ImageLoader.loadImage(firstImagePath.toString(), file, profilePic, profilePic.getDrawable(), false, 0, getApplicationContext());


    }


    /**
     * Every new file value runs the permission check again. If permission is missing, the load is
     * stored as pending and happens only after onRequestPermissionsResult reports a grant.
     */
    private void getFirstFileLocation() {
        viewModel.callerFirstFileLocation.observe(this, (file) ->
                IncomingCallFragmentPermissionsDispatcher.
                        loadProfileImageWithPermissionCheck(this, file));
    }

    /**
     * The placeholder is rebuilt from the name now on screen. A null file changes nothing, and a
     * non-null file without a second location falls back to the text placeholder, because the else
     * belongs to the inner if.
     */
    private void getSecFileLocation() {
        viewModel.callerSecFileLocation.observe(this, (file) -> {

            Drawable textDrawable = ImageLoader.textDrawable(userName.getText().toString(),
                    viewModel.callerNumber.getValue(), AndroidUtilities.dp(50),
                    AndroidUtilities.dp(50),
                    false, false, false);
            if (file != null)
                if (file.secondLocalLocation != null)
                    ImageLoader.loadImage(file.secondLocalLocation, getContact().file,
                            profilePic, textDrawable, true, 0, getApplicationContext());
                else
                    profilePic.setImageDrawable(textDrawable);

        });

    }


    // dragging the call button up to the upper label answers, down to the lower label rejects
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is half the finger's travel, so the button moves slower than the
                // finger; dragging up 200 px gives dy = -100 and a translation of -100 px.
                float dy = (event.getRawY() - y) / 2;
                callAction.setTranslationY(dy);
                // Answering is tested first and returns at once, so a single move event can never
                // both answer and reject.
                if (callAction.getY() <= swipUpLable.getY()) {
                    answerCall();
                    return true;
                }
                // The 80dp added to the button's top makes rejection fire before that top itself
                // reaches the lower label.
                if (callAction.getY() + AndroidUtilities.dp(80) >= swipDownLable.getY()) {
                    rejectCall();
                }
                return true;

            // On release the button springs back to its resting place over 100 ms.
            case MotionEvent.ACTION_UP:
                callAction.animate().translationY(0).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                break;


        }


        // Only ACTION_DOWN and ACTION_MOVE report the event as consumed; ACTION_UP and any other
        // action end up here.
        return false;
    }

    /**
     * Detaching the touch listener stops later touch events from calling endCall or answerCall
     * again; vibrate(100) gives a 100 ms buzz.
     */
    private void rejectCall() {

        viewModel.endCall();
        if (getView() != null)
            getView().setOnTouchListener(null);

        if (vibrator != null)
            vibrator.vibrate(100);

        callAction.animate().translationY(0).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();

    }


    /**
     * Same sequence as rejectCall, but it asks the view model to answer.
     */
    private void answerCall() {

        viewModel.answerCall();
        if (getView() != null)
            getView().setOnTouchListener(null);

        if (vibrator != null)
            vibrator.vibrate(100);

        callAction.animate().translationY(0).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }


}
