/*
 * Shows a post-call summary for one call and lets the user rate it from one to five. newInstance
 * packs the call details into arguments, onCreate reads them back and looks up the matching local
 * contact, and onViewCreated binds the views through initViews and fills in avatar, number,
 * duration and cost. The fragment closes in one of three ways: a five-second timer, the close
 * button, or one second after a rating is sent to the web service. Each path ends in
 * onBackPressed.
 */
package com.mitevan.view;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.NotificationHandler;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.Contact;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;

public class RateCallFragment extends BaseFragment implements View.OnClickListener{

	boolean isIncoming;
	int callType;

	String callId;
	String callDuration;
	String mobileNumber;
	String cost;
	/**
	 * Starts as an empty Contact, but onCreate replaces it with the lookup result, which the view
	 * code treats as possibly null.
	 */
	Contact contact = new Contact();

	RoundedImageView contactImage;
	TextView contactName;
	TextView duration;
	TextView number;
	ImageView close;

	TextView callState;
	ImageView ImageBG;
	TextView points;
	
	TextView rateHint;
	LinearLayout rate;
	ImageView rate1;
	ImageView rate2;
	ImageView rate3;
	ImageView rate4;
	ImageView rate5;
	/**
	 * Started in onViewCreated; the close and rating taps cancel it.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Runs the delayed close after a rating; its queue is cleared before each new post and on
	 * close.
	 */
	Handler handler;

	String statusString;
	public static String tag = "RateCallFragment";

	/**
	 * Each parameter is stored under a string key that onCreate reads back, so the keys must match
	 * in both places. isBlaBlaCall is stored as "callType", the int the rest of the class compares
	 * against 1 and 2.
	 */
	public static RateCallFragment newInstance(int isBlaBlaCall, boolean isIncoming, String callId, String mobileNumber,
			String duration, String cost) {

		RateCallFragment fragment = new RateCallFragment();
		Bundle args = new Bundle();
		args.putBoolean("isIncoming", isIncoming);
		args.putInt("callType", isBlaBlaCall);
		args.putString("callId", callId);
		args.putString("mobileNumber", mobileNumber);
		args.putString("duration", duration);
		args.putString("cost", cost);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to true if the argument is absent.
		isIncoming = getArguments().getBoolean("isIncoming", true);
		callType = getArguments().getInt("callType");
		callId = getArguments().getString("callId");
		mobileNumber = getArguments().getString("mobileNumber");
		callDuration = getArguments().getString("duration");
		cost = getArguments().getString("cost");
		// A null result sends onViewCreated down the number-only branches.
		contact = ContactsController.getInstance().getContactFromLocalArray(mobileNumber);
		handler = new Handler();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.rate_call_fragment_new, container, false);
	}

	/**
	 * onViewCreated calls this first, before any view field is used. This fragment listens for
	 * clicks on the close view and the five star views, and onClick tells them apart by id.
	 */
	public void initViews(View v) {
		ImageBG = (ImageView) v.findViewById(R.id.ImageBG);
		contactImage = (RoundedImageView) v.findViewById(R.id.contactImage);
		contactName = (TextView) v.findViewById(R.id.contactName);
		close = (ImageView) v.findViewById(R.id.close);
		close.setOnClickListener(this);

		rateHint = (TextView) v.findViewById(R.id.rateHint);
		rate = (LinearLayout)v.findViewById(R.id.rate);
		rate1 = (ImageView) v.findViewById(R.id.rate1);
		rate1.setOnClickListener(this);
		rate2 = (ImageView) v.findViewById(R.id.rate2);
		rate2.setOnClickListener(this);
		rate3 = (ImageView) v.findViewById(R.id.rate3);
		rate3.setOnClickListener(this);
		rate4 = (ImageView) v.findViewById(R.id.rate4);
		rate4.setOnClickListener(this);
		rate5 = (ImageView) v.findViewById(R.id.rate5);
		rate5.setOnClickListener(this);

		duration = (TextView) v.findViewById(R.id.duration);
		number = (TextView) v.findViewById(R.id.number);
		points = (TextView) v.findViewById(R.id.cost);
		callState = (TextView) v.findViewById(R.id.callState);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initViews(view);
		Drawable placeHolder;
		if (contact != null) {
			// A 270dp square text placeholder is built from the name and jid and stays shown when
			// no stored image path is set.
			placeHolder = ImageLoader.textDrawable(contact.getName(), contact.jid, AndroidUtilities.dp(270), AndroidUtilities.dp(270), false, false,
					false);
			// The first local location is resolved under FilesController.sdCardDirectory. The
			// second is passed as is, with the boolean flag set to true.
			if ((contact != null) && (contact.file != null) && (contact.file.firstLocalLocation != null) && (!contact.file.firstLocalLocation.equals("")))
				ImageLoader.loadImage(FilesController.sdCardDirectory + contact.file.firstLocalLocation, contact.file, contactImage, placeHolder, false, 0,
						getActivity());
			else if ((contact != null) && (contact.file != null) && (contact.file.secondLocalLocation != null) && (!contact.file.secondLocalLocation.equals("")))
				ImageLoader.loadImage(contact.file.secondLocalLocation, contact.file, contactImage, placeHolder, true, 0, getActivity());
			else
				contactImage.setImageDrawable(placeHolder);
		} else {
			placeHolder = ImageLoader.textDrawable(mobileNumber, mobileNumber, AndroidUtilities.dp(270), AndroidUtilities.dp(270), false, false, false);
			contactImage.setImageDrawable(placeHolder);
		}

		// Only outgoing calls whose callType is neither 1 nor 2 show a duration and a dollar cost.
		// For example, cost "0.12" reads "$0.12", and a null or empty cost leaves the view blank.
		// All other calls blank the duration view and show the duration in the cost view instead.
		if (callType != 1 && callType != 2 && !isIncoming) {
			duration.setVisibility(View.VISIBLE);
			duration.setText(callDuration);
			points.setVisibility(View.VISIBLE);
			if (cost != null && !cost.isEmpty()) {
				points.setText("$" + cost);
			} else {
				points.setText("");
			}
		} else {
			duration.setVisibility(View.VISIBLE);
			duration.setText("");
			points.setVisibility(View.VISIBLE);
			points.setText(callDuration);
		}

		// A contact whose name equals its jid is shown like an unknown number, with the raw mobile
		// number in both views. When isArabic() is true the plus sign goes after the digits, so
		// "123" shows as "123+" rather than "+123".
		if (contact != null && !contact.getName().equals(contact.jid)) {
			if (AndroidUtilities.isArabic())
				number.setText(contact.jid + "+");
			else
				number.setText("+" + contact.jid);
			contactName.setText(contact.getName());
		} else {
			if (AndroidUtilities.isArabic()) {
				number.setText(mobileNumber + "+");
				contactName.setText(mobileNumber + "+");
			} else {
				number.setText("+" + mobileNumber);
				contactName.setText("+" + mobileNumber);
			}
		}

		ImageBG.setImageResource(R.drawable.ic_call_statu_off);
		
		rateHint.setVisibility(View.VISIBLE); 
		rate.setVisibility(View.VISIBLE); 

		// close automatically if the user does not rate the call
		countDownTimer = new CountDownTimer(5000, 1000) {
           	public void onTick(long millisUntilFinished) {
           	}
	     public void onFinish() {
	    	 // The timer is not cancelled when the view is destroyed. This
	    	 // check stops popBackStack from running after the activity has gone.
	    	 if (getActivity() == null || getActivity().isFinishing())
					return;
	    	 onBackPressed();
		     }
        }.start();  

	}

	@Override
	public String getTagText() {
		return tag;
	}

	@Override
	public void onEmojiLoaded() {

	}

	@Override
	public boolean onBackPressed() {
		// Returns true so the back press counts as handled.
		hostActivityInterface.popBackStack(false);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// Both the timer and any pending delayed close are cancelled, so the back stack is
			// popped only once.
			countDownTimer.cancel(); 
			handler.removeCallbacksAndMessages(null);
			onBackPressed();
			break;
		// Tapping star n fills stars 1 through n, empties the rest and sends n. For example, rate3
		// fills stars 1 to 3 and clears 4 and 5. Every tap sends a rating.
		case R.id.rate1:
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

		default:
			break;
		}

	}

	/**
	 * The rating is sent with the call id, NotificationHandler.callStartingTime as text, the
	 * rating digit, "1" for incoming or "2" for outgoing, and "1" when callType is 1 or "2" for
	 * any other type.
	 */
	public void sendRateAndFinish(int callRate) {
		rateHint.setText(getString(R.string.thank_you));
		WebserviceController.getInstance().rateCall(callId, "" + NotificationHandler.callStartingTime, "" + callRate, isIncoming ? "1" : "2",
				callType == 1 ? "1" : "2");
		// The fragment closes one second later so the thank-you text can be read. The five-second
		// timer is cancelled so only this close remains.
		countDownTimer.cancel();
		// A second star tap within the second restarts the one-second wait rather than queuing a
		// second close.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			public void run() {
				onBackPressed();
			}
		}, 1000);
	}

}
