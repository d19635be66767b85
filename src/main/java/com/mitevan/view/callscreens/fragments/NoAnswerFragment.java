/*
 * Shows the end-of-call screen with the caller's picture and name and a status text chosen from
 * the view model's numeric call status. It finishes the activity after a five-second progress
 * animation unless the user leaves earlier. One button opens BlaBlaHome with extras that depend on
 * the view model's isBlaBla flag; the cancel button just finishes. Both file-location observers go
 * through the permissions dispatcher to checkStoragePermission, which loads whichever local
 * location the file has. onCreate must run before onCreateView to fetch the shared view model.
 */
package com.mitevan.view.callscreens.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.File;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.callscreens.InCallHostActivity;
import com.mitevan.view.callscreens.InCallViewModel;
import com.mitevan.view.common.base.BaseController;

public class NoAnswerFragment extends BaseController {

    private RoundedImageView profilePic;
    private TextView userName,callStatus,whyYouCalledHint;
    private ProgressBar closeProgress;

    private InCallViewModel viewModel;



    public static NoAnswerFragment newInstance() {

        return new NoAnswerFragment();
    }

    public NoAnswerFragment() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        viewModel = ((InCallHostActivity) getParentActivity()).viewModel;
    }

    @Override
    protected int getLayout() {
        return R.layout.no_answer_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View v = super.onCreateView(inflater, parent);
        profilePic = v.findViewById(R.id.opponent_image);
        userName = v.findViewById(R.id.opponent_name);
        TextView cancelBtn = v.findViewById(R.id.close_window_btn);
        callStatus = v.findViewById(R.id.call_status);
        closeProgress = v.findViewById(R.id.close_progress);
        whyYouCalledHint = v.findViewById(R.id.send_why_you_called);




        // Text placeholder from the current name and number values; the observers set up in
        // setViewModelCallbacks may replace it later.
        Drawable textDrawable = ImageLoader.textDrawable(viewModel.callerName.getValue(), viewModel.callerNumber.getValue(), AndroidUtilities.dp(50), AndroidUtilities.dp(50), false, false, false);
        profilePic.setImageDrawable(textDrawable);



        TextView sendMessageNow = v.findViewById(R.id.send_message_now);
        sendMessageNow.setOnClickListener((b) -> {
            Intent intent = new Intent(getContext(), BlaBlaHome.class);
            // A null isBlaBla counts as false, so until the flag is known the click takes the
            // makeMiniCall branch. The true branch passes sendMessage=false and the caller number
            // as participant.
            if(viewModel.isBlaBla.getValue() != null && viewModel.isBlaBla.getValue()){
                intent.putExtra("sendMessage",false);
                intent.putExtra("participant", viewModel.callerNumber.getValue());
            }else {
                intent.putExtra("makeMiniCall", viewModel.callerNumber.getValue());
            }
            startActivity(intent);
            // Finishing right after startActivity removes this call screen, so back from
            // BlaBlaHome does not return to it.
            getActivity().finish();

        });


        cancelBtn.setOnClickListener((b) ->
                getActivity().finish());
        setCallStatus();
        setViewModelCallbacks();
        closeWithTime();
        return v;

    }

    /**
     * Only the five listed codes set a text: 13, for example, shows no_answer. Any other value
     * leaves the text that the layout gave the view.
     */
    public void setCallStatus(){
        switch (viewModel.callStatus){
            case 10:
                callStatus.setText(R.string.declined);
                break;
            case 13:
                callStatus.setText(R.string.no_answer);
                break;
            case 12:
                callStatus.setText(R.string.failed);
             break;
            case 9:
                callStatus.setText(R.string.busy);
                break;
            case 14:
                callStatus.setText(R.string.user_not_available);
                break;
        }
    }


    // closes the screen once the progress bar has filled up
    public void closeWithTime(){
       // Drives the bar's progress property from 0 to 100 over 5000 ms, which is 20 points per
       // second.
       ObjectAnimator closeTimeAnim = ObjectAnimator.ofInt(closeProgress,"progress",0,100);
        closeTimeAnim.setDuration(5000);
        closeTimeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The null check covers a fragment that is already detached when the timer ends,
                // for example after a button has finished the activity.
                if(getActivity() != null)
                    getActivity().finish();
            }
        });
        closeTimeAnim.start();

    }


    private void setViewModelCallbacks() {
        getFirstFileLocation();
        getSecFileLocation();
        checkIsBlaBla();
        getCallerName();
    }

    /**
     * The hint embeds the caller name as it is when isBlaBla emits; a later name change updates
     * userName only, not this hint.
     */
    private void checkIsBlaBla() {

        viewModel.isBlaBla.observe(this,(b)->{
            if(b != null && b){

                whyYouCalledHint.setText(getString(R.string.send_message_why_you_called,viewModel.callerName.getValue()));
            }else {
                whyYouCalledHint.setText(getString(R.string.send_minicall_why_you_called,viewModel.callerName.getValue()));
            }

        });
    }


    private void getFirstFileLocation() {
        viewModel.callerFirstFileLocation.observe(this, (file) ->
                NoAnswerFragmentPermissionsDispatcher.
                        checkStoragePermissionWithPermissionCheck(this,file));
    }
    private void getCallerName(){
        viewModel.callerName.observe(this, (s) ->
                userName.setText(s));
    }

    private void getSecFileLocation() {
        // Both file observers use the same loader, which reads secondLocalLocation when the file
        // has no first location.
        viewModel.callerSecFileLocation.observe(this, (file) ->
                NoAnswerFragmentPermissionsDispatcher.
                        checkStoragePermissionWithPermissionCheck(this,file));
    }

    /**
     * Loads the profile picture (permission has already been checked) with default_bg as
     * placeholder, from the first location or else the second; file must be non-null.
     */
    public void checkStoragePermission(File file){

        // A null or empty first location falls back to the second location, loaded without the SD
        // card prefix and with true rather than false as the fifth argument. For example, first ""
        // and second "x.jpg" loads "x.jpg".
        if (file.firstLocalLocation == null || file.firstLocalLocation.isEmpty()) {
            ImageLoader.loadImage(file.secondLocalLocation, file, profilePic, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), true, 0, getApplicationContext());
            return;
        }
        StringBuilder firstImagePath = new StringBuilder();
        firstImagePath.append(FilesController.sdCardDirectory).append(file.firstLocalLocation);
        ImageLoader.loadImage(firstImagePath.toString(), file, profilePic, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), false, 0, getApplicationContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher finishes a profile image load that waited for this result.
        NoAnswerFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Unlike the incoming call screen, back finishes the whole host activity here.
     */
    @Override
    public void onBackPressed() {
        getActivity().finish();
    }
}
