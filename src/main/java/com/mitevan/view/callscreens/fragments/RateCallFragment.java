/*
 * Shows the after-call rating screen: the caller's name, a duration or status text and a profile
 * picture come from the host activity's InCallViewModel, and five star images let the user pick a
 * rating from 1 to 5. onCreateView fetches the shared view model before initView, which binds
 * views, registers LiveData observers and draws a text placeholder avatar. Picture file locations
 * go through RateCallFragmentPermissionsDispatcher, so checkStoragePermission loads an image only
 * once storage permissions are held or granted. Choosing a rating sends it to the view model and,
 * after a short delay, closes the screen by posting to closeScreen.
 */
package com.mitevan.view.callscreens.fragments;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class RateCallFragment extends BaseController implements  View.OnClickListener {

    public static RateCallFragment newInstance() {
        return new RateCallFragment();
    }

    /**
     * Taken from the host activity in onCreateView, so it is null before the view exists, and the
     * host must be an InCallHostActivity or the cast there throws ClassCastException.
     */
    private InCallViewModel viewModel;

    private RoundedImageView profilePic;
    private TextView userName;
    private TextView callDuration;
    private ImageView rate1, rate2, rate3, rate4, rate5;
    /**
     * Created in initView without a Looper argument, so the delayed rating callbacks run on the
     * thread that built the view.
     */
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View fragmentView = super.onCreateView(inflater, container);
        // The view model must be assigned before initView, because both the observers and the
        // placeholder read it.
        viewModel = ((InCallHostActivity)getParentActivity()).viewModel;
        initView(fragmentView);

        return fragmentView;
    }

    private void initView(View view) {
        profilePic = view.findViewById(R.id.profile_pic);
        userName = view.findViewById(R.id.user_name);
        callDuration = view.findViewById(R.id.call_duration);
        TextView done = view.findViewById(R.id.done);
        done.setOnClickListener(this);
        rate1 = view.findViewById(R.id.rate1);
        rate1.setOnClickListener(this);
        rate2 = view.findViewById(R.id.rate2);
        rate2.setOnClickListener(this);
        rate3 = view.findViewById(R.id.rate3);
        rate3.setOnClickListener(this);
        rate4 = view.findViewById(R.id.rate4);
        rate4.setOnClickListener(this);
        rate5 = view.findViewById(R.id.rate5);
        rate5.setOnClickListener(this);

        handler = new Handler();

        // The observers registered here later overwrite the name, the duration and the placeholder
        // picture set below.
        setViewModelCallbacks();

        String name = "";
        String number = "";

        // Name and number start as empty strings, so with no view model the placeholder is drawn
        // from empty text; getValue can still return null when nothing has been posted yet.
        if (viewModel != null) {
            if (viewModel.callerName == null) {
                name = "";
            } else {
                name = viewModel.callerName.getValue();
            }
            if (viewModel.callerNumber != null) {
                number = viewModel.callerNumber.getValue();
            }
        }

        // This 50 dp square text drawable stays in place until an observed file location starts a
        // real image load.
        Drawable drawable = ImageLoader.textDrawable(name,
                number,
                AndroidUtilities.dp(50),
                AndroidUtilities.dp(50), false, false, false);
        profilePic.setImageDrawable(drawable);
    }

    /**
     * Each helper subscribes to one LiveData with this fragment as the lifecycle owner.
     */
    private void setViewModelCallbacks() {
        getCallerName();
        getFirstFileLocation();
        getSecFileLocation();
        getCallDuration();
    }

    private void getCallerName() {
        if (viewModel != null) {
            try {
                viewModel.callerName.observe(this, name -> userName.setText(name));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void getCallDuration() {
        if (viewModel != null) {
            viewModel.durationAndStatus.observe(this, duration -> {
                callDuration.setText(duration);
            });
        }
    }

    private void getFirstFileLocation() {
        if (viewModel != null && viewModel.callerFirstFileLocation != null) {

            // Each emitted file goes to the dispatcher, which either loads at once or stores the
            // file and requests storage permissions.
            viewModel.callerFirstFileLocation.observe(this,
                    file -> RateCallFragmentPermissionsDispatcher.checkStoragePermissionWithPermissionCheck(RateCallFragment.this, file));
        }
    }

    public void getSecFileLocation() {
        if (viewModel != null) {
            // Uses the same dispatcher path as the first location, and both loads target
            // profilePic.
            viewModel.callerSecFileLocation.observe(this,
                    file -> RateCallFragmentPermissionsDispatcher.checkStoragePermissionWithPermissionCheck(RateCallFragment.this, file));
        }
    }

    /**
     * Reached only through the dispatcher, once storage permissions are held or have just been
     * granted. A non-empty firstLocalLocation is treated as relative and prefixed with
     * FilesController.sdCardDirectory. Otherwise secondLocalLocation is passed as it is, with the
     * boolean flag set to true.
     */
    public void checkStoragePermission(File file) {
        if (file.firstLocalLocation != null && !file.firstLocalLocation.isEmpty()) {
            String filePath = FilesController.sdCardDirectory + file.firstLocalLocation;
            ImageLoader.loadImage(filePath, file, profilePic, profilePic.getDrawable(), false, 0, getApplicationContext());
        } else {
            ImageLoader.loadImage(file.secondLocalLocation, file, profilePic, profilePic.getDrawable(), true, 0, getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {
        // Each star tap turns that star and every star below it yellow and the rest white, then
        // submits the matching number; for example, rate3 lights rate1 to rate3 and sends 3.
        switch (v.getId()) {
            case R.id.done:
                // Done closes the screen without sending any rating.
                onBackPressed();
                break;
            case R.id.rate1:
                rate1.setImageResource(R.drawable.call_rate_yellow);
                rate2.setImageResource(R.drawable.call_rate_white);
                rate3.setImageResource(R.drawable.call_rate_white);
                rate4.setImageResource(R.drawable.call_rate_white);
                rate5.setImageResource(R.drawable.call_rate_white);
                sendRateAndFinish(1);
                break;
            case R.id.rate2:
                rate1.setImageResource(R.drawable.call_rate_yellow);
                rate2.setImageResource(R.drawable.call_rate_yellow);
                rate3.setImageResource(R.drawable.call_rate_white);
                rate4.setImageResource(R.drawable.call_rate_white);
                rate5.setImageResource(R.drawable.call_rate_white);
                sendRateAndFinish(2);
                break;
            case R.id.rate3:
                rate1.setImageResource(R.drawable.call_rate_yellow);
                rate2.setImageResource(R.drawable.call_rate_yellow);
                rate3.setImageResource(R.drawable.call_rate_yellow);
                rate4.setImageResource(R.drawable.call_rate_white);
                rate5.setImageResource(R.drawable.call_rate_white);
                sendRateAndFinish(3);
                break;
            case R.id.rate4:
                rate1.setImageResource(R.drawable.call_rate_yellow);
                rate2.setImageResource(R.drawable.call_rate_yellow);
                rate3.setImageResource(R.drawable.call_rate_yellow);
                rate4.setImageResource(R.drawable.call_rate_yellow);
                rate5.setImageResource(R.drawable.call_rate_white);
                sendRateAndFinish(4);
                break;
            case R.id.rate5:
                rate1.setImageResource(R.drawable.call_rate_yellow);
                rate2.setImageResource(R.drawable.call_rate_yellow);
                rate3.setImageResource(R.drawable.call_rate_yellow);
                rate4.setImageResource(R.drawable.call_rate_yellow);
                rate5.setImageResource(R.drawable.call_rate_yellow);
                sendRateAndFinish(5);
                break;
        }
    }

    /**
     * The rating goes to the view model at once, while closing waits 300 ms on the handler, so the
     * highlighted stars are still on screen during that delay.
     */
    private void sendRateAndFinish(int rateValue) {
        viewModel.rateCall(rateValue);
        handler.postDelayed(this::onBackPressed, 300);
        // A rating of exactly 5 sets the static BlaBlaHome.showRate flag before the screen closes.
        handler.postDelayed(() -> {
            if (rateValue == 5) {
                BlaBlaHome.showRate = true;
            }
            onBackPressed();
        }, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher finishes a profile image load that waited for this result.
        RateCallFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Closing is signalled by posting true to the view model's closeScreen LiveData rather
        // than by finishing anything here; postValue may be called from any thread, including the
        // handler callback.
        viewModel.closeScreen.postValue(true);
    }
    @Override
    protected int getLayout() {
        return R.layout.rate_call_fragment;
    }
}
