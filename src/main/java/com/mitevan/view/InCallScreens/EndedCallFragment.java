/*
 * Shows a summary screen after a call ends and closes its host activity on its own five seconds
 * later. newInstance packs the call type, a status text and a numeric status into the arguments.
 * onCreate reads these back and takes the contact from Call.getLastCall(). onViewCreated then
 * binds the views, fills in picture, name, number, duration and cost, and uses the numeric status
 * to pick which action buttons show. onClick handles close, recall, mini call, voice message and
 * five rating stars: each button either cancels the timer and leaves the activity, or sends a
 * rating through sendRateAndFinish, which closes the host one second later.
 */
package com.mitevan.view.InCallScreens;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.CallController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.Call;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.callscreens.InCallHostActivity;

/**
 * Must be hosted by InCallHostActivity, because onViewCreated and sendRateAndFinish cast
 * hostActivityInterface to it and would throw ClassCastException otherwise.
 */
public class EndedCallFragment extends BaseFragment implements View.OnClickListener {

    /**
     * onCreate overwrites this with the last call's contact before any view code reads it.
     */
    Contact contact = new Contact();
    String statusString;
    /**
     * True picks the voice message button over mini call for statuses 8 to 13, and sends "1" as
     * the call type with a rating; false sends "2".
     */
    boolean isBlaBlaCall;
    /**
     * onViewCreated switches on this and acts only for 7, 8, 9, 10, 12 and 13.
     */
    int callStatus;

    //************** Layout **************//
    TextView callState, contactName, duration, number, points;
    RoundedImageView contactImage;
    ImageView ImageBG, close, rate1, rate2, rate3, rate4, rate5,recall;
    LinearLayout rate, minicall, voiceMessage;
    TextView rateHint;

    /**
     * Created at the end of onViewCreated, so it exists before any click can arrive; the leaving
     * buttons cancel it.
     */
    CountDownTimer countDownTimer;

    /**
     * The bundle keys here must match the ones onCreate reads. A missing callType is read back as
     * true.
     */
    public static EndedCallFragment newInstance(boolean isBlaBlaCall, String status, int callStatus) {
        EndedCallFragment endedcallFragment = new EndedCallFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("callType", isBlaBlaCall);
        bundle.putString("statusString", status);
        bundle.putInt("callStatus", callStatus);
        endedcallFragment.setArguments(bundle);
        return endedcallFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance or these reads throw.
        isBlaBlaCall = getArguments().getBoolean("callType", true);
        statusString = getArguments().getString("statusString");
        callStatus = getArguments().getInt("callStatus");
        // The contact of the call that just ended, as the call log keeps it. It may be null, which
        // onViewCreated handles.
        contact = Call.getLastCall().getContact();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.endedcall_fragment_new, container, false);
        return view;
    }

    /**
     * Binds every view and registers this fragment as the click listener for close, recall, mini
     * call, voice message and the five stars. onViewCreated calls it first because all later code
     * uses these fields.
     */
    public void initViews(View view) {
        ImageBG = (ImageView) view.findViewById(R.id.ImageBG);
        contactImage = (RoundedImageView) view.findViewById(R.id.contactImage);
        contactName = (TextView) view.findViewById(R.id.contactName);
        callState = (TextView) view.findViewById(R.id.callState);
        close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(this);
        recall = (ImageView) view.findViewById(R.id.recall);
        recall.setOnClickListener(this);
        minicall = (LinearLayout) view.findViewById(R.id.miniCall);
        minicall.setOnClickListener(this);
        voiceMessage = (LinearLayout) view.findViewById(R.id.voiceMesage);
        voiceMessage.setOnClickListener(this);

        rateHint = (TextView) view.findViewById(R.id.rateHint);
        rate = (LinearLayout) view.findViewById(R.id.rate);
        rate1 = (ImageView) view.findViewById(R.id.rate1);
        rate1.setOnClickListener(this);
        rate2 = (ImageView) view.findViewById(R.id.rate2);
        rate2.setOnClickListener(this);
        rate3 = (ImageView) view.findViewById(R.id.rate3);
        rate3.setOnClickListener(this);
        rate4 = (ImageView) view.findViewById(R.id.rate4);
        rate4.setOnClickListener(this);
        rate5 = (ImageView) view.findViewById(R.id.rate5);
        rate5.setOnClickListener(this);

        duration = (TextView) view.findViewById(R.id.duration);
        number = (TextView) view.findViewById(R.id.number);
        points = (TextView) view.findViewById(R.id.cost);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        initViews(view);

        if (contact != null) {
            // A 250dp text drawable built from name and jid. It is shown as the picture when no
            // local file exists, and is passed to loadImage otherwise.
            Drawable drawable = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(250), AndroidUtilities.dp(250), false, false, false);
            // The first local location is preferred and is prefixed with
            // FilesController.sdCardDirectory. The second is passed as it stands, with true
            // instead of false as the fifth argument.
            if (contact.file != null && contact.file.firstLocalLocation != null && !contact.file.firstLocalLocation.equals(""))
                ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, contactImage, drawable, false, 0, getActivity());
            else if (contact.file != null && contact.file.secondLocalLocation != null && !contact.file.secondLocalLocation.equals(""))
                ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImage, drawable, true, 0, getActivity());
            else
                contactImage.setImageDrawable(drawable);

            // When the name holds the jid (Arabic locale only) or the jid holds the name, the name
            // becomes "+" plus the jid; name "123" with jid "123" becomes "+123".
            if ((AndroidUtilities.isArabic() && contact.name.contains(contact.jid)) || contact.jid.contains(contact.name)) {
                contact.name = contact.name.replace("+", "");
                contact.name = "+" + contact.jid;
            }
        } else {
            // With no contact, the last call's participant string serves as both text and key for
            // a 270dp placeholder.
            Drawable drawable = ImageLoader.textDrawable(Call.getLastCall().contact, Call.getLastCall().contact, AndroidUtilities.dp(270), AndroidUtilities.dp(270), false, false, false);
            contactImage.setImageDrawable(drawable);
        }
        // The condition reduces to isBlaBlaCall or direction 2. Those calls blank the duration
        // view and show durationAndStatus in points; other calls show it in duration and put the
        // cost in points.
        if (isBlaBlaCall || (!isBlaBlaCall && (Call.getLastCall().direction == 2))) {
            duration.setVisibility(View.VISIBLE);
            duration.setText("");
            points.setVisibility(View.VISIBLE);
            points.setText(((InCallHostActivity)hostActivityInterface).viewModel.durationAndStatus.getValue());
        } else {
            duration.setVisibility(View.VISIBLE);
            duration.setText(((InCallHostActivity)hostActivityInterface).viewModel.durationAndStatus.getValue());
            points.setVisibility(View.VISIBLE);
            // A null or empty cost leaves points blank; otherwise a cost of "0.40" shows as
            // "$0.40".
            if (Call.getLastCall().cost == null || Call.getLastCall().cost.isEmpty())
                points.setText("");
            else
                points.setText("$"+Call.getLastCall().cost);
        }
        // Falls back to the call's participant number when there is no contact, or when the name
        // equals the jid. The "+" goes after the number for Arabic so it reads correctly in a
        // right-to-left layout. The contact == null test must stay first, because getName() would
        // throw on a null contact.
        if (contact == null || contact.getName().equals(contact.jid)) {
            if (AndroidUtilities.isArabic()) {
                number.setText(Call.getLastCall().contact + "+");
                contactName.setText((Call.getLastCall().contact) + "+");
            } else {
                number.setText("+" + (Call.getLastCall().contact));
                contactName.setText("+" + (Call.getLastCall().contact));
            }
        } else {
            if (AndroidUtilities.isArabic()) {
                number.setText("+" + contact.jid);
            } else {
                number.setText("+" + contact.jid);
            }
            contactName.setText(contact.getName());

        }
        // statusString comes straight from the arguments and is shown unchanged.
        callState.setText(statusString);

        // Statuses not listed, 11 among them, leave the rating, recall and action buttons as the
        // layout defines them.
        switch (callStatus) {
            case 7:
                // Status 7 closes the host at once. The timer below is still started, and its
                // onFinish skips finishing when the activity is gone or already finishing.
                getActivity().finish();
                break;
            case 8:
                // Status 8 hides rating and recall. It then shows the voice message button for
                // BlaBla calls and the mini call button for others.
                ImageBG.setImageResource(R.drawable.ic_call_statu_off);
                rateHint.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);
                recall.setVisibility(View.GONE);

                if (isBlaBlaCall) {
                    minicall.setVisibility(View.GONE);
                    voiceMessage.setVisibility(View.VISIBLE);
                } else {
                    minicall.setVisibility(View.VISIBLE);
                    voiceMessage.setVisibility(View.GONE);
                }

                break;

            case 9:
            case 10:
            case 12:
            case 13:
                // Same as status 8, except that recall stays visible.
                ImageBG.setImageResource(R.drawable.ic_call_statu_off);
                rateHint.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);
                recall.setVisibility(View.VISIBLE);
                if (isBlaBlaCall) {
                    minicall.setVisibility(View.GONE);
                    voiceMessage.setVisibility(View.VISIBLE);
                } else {
                    minicall.setVisibility(View.VISIBLE);
                    voiceMessage.setVisibility(View.GONE);
                }

                break;
        }

        // Runs 5000 ms with 1000 ms ticks that do nothing, so the screen closes five seconds after
        // it is shown unless something closes it first.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // This check covers a detached fragment and an activity already closing through a
                // button, a rating or status 7.
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
            }
        }.start();

    }

    @Override
    public String getTagText() {
        return "EndedCallFragment";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every press and closes nothing itself.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.close:
                // Each leaving button cancels the timer first, so it cannot fire after the
                // activity has gone.
                countDownTimer.cancel();
                getActivity().finish();
                break;
            case R.id.recall:
                countDownTimer.cancel();
                getActivity().finish();
                // finish() only requests closing, so getActivity() still returns the host here.
                // The new call uses the last call's participant and the same call type.
                CallController.getInstance().makeCall(Call.getLastCall().contact, isBlaBlaCall, getActivity());
                break;
            case R.id.miniCall:
                countDownTimer.cancel();
                getActivity().finish();
                Intent intent = new Intent(getActivity(), BlaBlaHome.class);
                // BlaBlaHome receives the participant string under the makeMiniCall key.
                intent.putExtra("makeMiniCall", Call.getLastCall().contact);
                startActivity(intent);
                break;
            case R.id.voiceMesage:
                countDownTimer.cancel();
                getActivity().finish();
                Intent intent1 = new Intent(getActivity(), BlaBlaHome.class);
                intent1.putExtra("sendMessage", true);
                // This falls back to the call's participant number when contact is null, as it can
                // be when the host has none. The voice message button is only shown for statuses 8
                // through 13.
                intent1.putExtra("participant", contact != null ? contact.jid : Call.getLastCall().contact);
                startActivity(intent1);
                break;
            case R.id.rate1:
                // Each star fills itself and every lower star and empties the higher ones. For
                // example, rate3 fills stars 1 to 3, empties 4 and 5, and passes 3 on.
                rate1.setImageResource(R.drawable.call_rate_filled);
                rate2.setImageResource(R.drawable.call_rate_empty);
                rate3.setImageResource(R.drawable.call_rate_empty);
                rate4.setImageResource(R.drawable.call_rate_empty);
                rate5.setImageResource(R.drawable.call_rate_empty);
                sendRateAndFinish(1);
                break;
            case R.id.rate2:
                rate1.setImageResource(R.drawable.call_rate_filled);
                rate2.setImageResource(R.drawable.call_rate_filled);
                rate3.setImageResource(R.drawable.call_rate_empty);
                rate4.setImageResource(R.drawable.call_rate_empty);
                rate5.setImageResource(R.drawable.call_rate_empty);
                sendRateAndFinish(2);
                break;
            case R.id.rate3:
                rate1.setImageResource(R.drawable.call_rate_filled);
                rate2.setImageResource(R.drawable.call_rate_filled);
                rate3.setImageResource(R.drawable.call_rate_filled);
                rate4.setImageResource(R.drawable.call_rate_empty);
                rate5.setImageResource(R.drawable.call_rate_empty);
                sendRateAndFinish(3);
                break;
            case R.id.rate4:
                rate1.setImageResource(R.drawable.call_rate_filled);
                rate2.setImageResource(R.drawable.call_rate_filled);
                rate3.setImageResource(R.drawable.call_rate_filled);
                rate4.setImageResource(R.drawable.call_rate_filled);
                rate5.setImageResource(R.drawable.call_rate_empty);
                sendRateAndFinish(4);
                break;
            case R.id.rate5:
                rate1.setImageResource(R.drawable.call_rate_filled);
                rate2.setImageResource(R.drawable.call_rate_filled);
                rate3.setImageResource(R.drawable.call_rate_filled);
                rate4.setImageResource(R.drawable.call_rate_filled);
                rate5.setImageResource(R.drawable.call_rate_filled);
                sendRateAndFinish(5);
                break;
        }
    }

    /**
     * Shows the thank-you text, sends the rating and closes the host one second later. The
     * auto-close timer is not cancelled here, so whichever ends first closes the activity.
     */
    public void sendRateAndFinish(int rate) {
        rateHint.setText(getString(R.string.thank_you));
        // All arguments are strings: callId, NotificationHandler.callStartingTime, the rating, "1"
        // for direction 2 else "2", and "1" for BlaBla calls else "2". A rating of 4 on a BlaBla
        // call with direction 2 sends "4", "1", "1".
        WebserviceController.getInstance().rateCall(Call.getLastCall().callId, NotificationHandler.callStartingTime + "", rate + "", (Call.getLastCall().direction == 2) ? "1" : "2", isBlaBlaCall ? "1" : "2");
        // Posting with a 1000 ms delay, rather than finishing inline, leaves the thank-you text
        // and filled stars on screen for one second before the host closes.
        BlaBlaApplication.applicationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InCallHostActivity) hostActivityInterface).finish();

            }
        }, 1000);
    }
}
