/*
 * Shows the referral screen: the user's own code is displayed from the logged-in account's number,
 * a share chooser sends that code to other apps, and a typed referral number can be submitted.
 * Typing switches the action label between skip and claim, and onClick reads that label to decide
 * whether to leave or to validate with checkReferal and then run the addReferral task. The task
 * normalizes the number and calls the webservice on a background thread. On success it updates the
 * stored balance; for every result it shows an alert and leaves through onBackPressed. The
 * FROM_LOGIN origin passed to newInstance makes leaving also open the recent chats screen.
 */
package com.mitevan.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.data.api.CoroutineWebservice;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.data.api.model.AddReferralResponse;
import com.mitevan.utilities.ConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public class AddReferralFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    RelativeLayout state;
    TextView stateText;
    RelativeLayout inviteFriends;
    TextView promoCode;
    EditText enter;
    TextView invite;
    /**
     * Origin read from the arguments in onCreate and compared with FROM_LOGIN in onBackPressed.
     */
    int fromResult;
    /**
     * Created by the task's onPreExecute and dismissed in its onPostExecute; package-visible so
     * the static task class can reach it.
     */
    ProgressDialog loadingDialog;
    public static final int FROM_HOME = 1;
    public static final int FROM_LOGIN = 2;


    public AddReferralFragment() {
        // Required empty public constructor
    }


    /**
     * The origin goes into the arguments bundle under "from" rather than a constructor parameter,
     * so it survives the framework recreating the fragment through the empty constructor.
     */
    public static AddReferralFragment newInstance(int from) {
        AddReferralFragment myFragment = new AddReferralFragment();

        Bundle args = new Bundle();
        args.putInt("from", from);
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: arguments were set, as newInstance does; the value is expected to be
        // FROM_HOME or FROM_LOGIN.
        fromResult = getArguments().getInt("from");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_credit, null, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        state = (RelativeLayout) view.findViewById(R.id.state);
        state.setOnClickListener(this);
        stateText = (TextView) view.findViewById(R.id.text);
        inviteFriends = (RelativeLayout) view.findViewById(R.id.inviteFriends);
        inviteFriends.setOnClickListener(this);
        promoCode = (TextView) view.findViewById(R.id.promoCode);
        // The shown code is the logged-in number with its first two characters dropped and a "+"
        // in front; the same substring(2) value goes into the share text and is compared against
        // in checkReferal.
        promoCode.setText("+" + UserProfile.loggedInAccount.userNumber.substring(2));
        promoCode.setRotation(14);
        invite = (TextView) view.findViewById(R.id.invite);
        invite.setOnClickListener(this);
        invite.setRotation(16);
        enter = (EditText) view.findViewById(R.id.enter);
        enter.addTextChangedListener(this);

        // Forces the input, action button and second hint visible and editable, whatever the
        // layout's defaults are.
        enter.setEnabled(true);
        enter.setVisibility(View.VISIBLE);
        state.setVisibility(View.VISIBLE);
        view.findViewById(R.id.hint2).setVisibility(View.VISIBLE);
    }

    public void onEmojiLoaded() {
    }

    @Override
    public boolean onBackPressed() {
        // Always pops this fragment first, then adds the recent chats screen only when opened from
        // login. Returning true marks the back press as handled.
        hostActivityInterface.popBackStack(false);

        if (fromResult == FROM_LOGIN) {
            hostActivityInterface.addFragment(RecentChatFragment.newInstance(), false, false);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite:
            case R.id.inviteFriends:
                final List<Intent> targetShareIntents = new ArrayList<>();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Every activity that accepts a plain-text SEND gets its own package-targeted
                // intent carrying the share text, except packages whose lowercased name contains
                // the fixed substring, which are skipped.
                List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    if (packageName.toLowerCase().contains("blabla")) {
                        continue;
                    }
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2)));
                    intent.setPackage(packageName);
                    targetShareIntents.add(intent);
                }
                // The first targeted intent becomes the chooser's main intent and the rest go in
                // as initial intents. If no app is left after filtering, the plain share intent is
                // offered.
                if (targetShareIntents.isEmpty())
                    targetShareIntents.add(shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2))));
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share Via");
                // The array is typed as Parcelable[] because EXTRA_INITIAL_INTENTS is read back as
                // a Parcelable array.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                getActivity().startActivity(chooserIntent);
                break;
            case R.id.state:
                // The label, set by afterTextChanged, acts as the state: it reads skip while the
                // field is empty, so an empty field leaves the screen instead of submitting.
                if (stateText.getText().toString().equals(getString(R.string.skip))) {
                    onBackPressed();
                } else {
                    // A false result from checkReferal means nothing is sent; short input gets no
                    // message at all.
                    if (checkReferal())
                        new addReferral(enter.getText().toString(), this).execute();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit and only emptiness matters, so whitespace alone switches the label
        // to claim, while checkReferal trims before its length test.
        if (s.toString().isEmpty()) {
            stateText.setText(getString(R.string.skip));
        } else {
            stateText.setText(getString(R.string.claim_rewards));
        }
    }


    /**
     * Returns true only when the trimmed input is longer than five characters and, after one
     * leading "+" is dropped, differs from the user's number with its first two and with its first
     * three characters removed. Matching either shows the wrong-code alert and returns false.
     * Example: with a userNumber of "00123456", input "+123456" becomes "123456", equals
     * substring(2) and is rejected.
     */
    boolean checkReferal() {
        String myReferal = enter.getText().toString();
        if (myReferal.trim().length() > 5) {
            if (myReferal.startsWith("+"))
                myReferal = myReferal.substring(1);

            if (!myReferal.equals(UserProfile.loggedInAccount.userNumber.substring(2)) && !myReferal.equals(UserProfile.loggedInAccount.userNumber.substring(3))) {
                return true;
            } else {
                new AlertOkDialog.Builder().context(getActivity())
                        .messageText(getActivity().getString(R.string.referals_wrong_code))
                        .alertType(1)
                        .build().show();
                return false;

            }
        } else {
            return false;
        }
    }

    /**
     * Sends the referral in the background and reports the outcome.
     */
    public static class addReferral extends AsyncTask<Void, Void, AddReferralResponse> {

        /**
         * Normalized number sent to the webservice, set once in the constructor.
         */
        String referralNumber;
        /**
         * Fragment whose dialog, input field and back handling the task drives when it finishes.
         */
        AddReferralFragment activity;

        /**
         * Prefixes are tested in order, so "00" wins over "0": "0044123" becomes "44123", "+44123"
         * becomes "44123", "0123" becomes the userCountryCode value followed by "123", and
         * anything else is kept as typed.
         */
        addReferral(String referralnumber, AddReferralFragment activity) {
            if (referralnumber.startsWith("00")) {
                this.referralNumber = referralnumber.substring(2);

            } else if (referralnumber.startsWith("+")) {
                this.referralNumber = referralnumber.substring(1);

            } else if (referralnumber.startsWith("0")) {
                this.referralNumber = BlaBlaService.userCountryCode + referralnumber.substring(1);

            } else {
                this.referralNumber = referralnumber;
            }

            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last two arguments make the dialog indeterminate and not cancelable, so it stays
            // up until onPostExecute closes it.
            activity.loadingDialog = ProgressDialog.show(activity.getActivity(), "", activity.getString(R.string.loading_please_wait), true, false);
        }

        @Override
        protected AddReferralResponse doInBackground(Void... params) {
            AddReferralResponse webservicesResponse;
            try {
                // An id of "-2" is the shared marker used both for no network and for any thrown
                // exception; onPostExecute turns it into the no-internet alert.
                if (!ConnectionDetector.checkNetworkAvailability()) {
                    webservicesResponse = new AddReferralResponse();
                    webservicesResponse.id = "-2";
                } else {
                    // runBlocking bridges to the suspending webservice call, blocking this worker
                    // thread, not the UI thread, until the response arrives.
                    webservicesResponse = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, continuation) -> CoroutineWebservice.Companion.getInstance().addReferralAccount(referralNumber, continuation));
                    // Only a "0" id counts as success; the new balance is copied into the
                    // in-memory profile and persisted before the UI sees the result.
                    if (webservicesResponse.id.equals("0")) {
                        UserProfile.loggedInAccount.balance = webservicesResponse.balance;
                        UserProfile.loggedInAccount.updateUserProfile();
                    }
                }
            } catch (Exception e) {
                webservicesResponse = new AddReferralResponse();
                webservicesResponse.id = "-2";
            }
            return webservicesResponse;
        }

        @Override
        protected void onPostExecute(AddReferralResponse result) {
            // The dialog is closed before the attachment check, so it does not stay on screen if
            // the fragment was detached during the request.
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            // Stops here when the fragment is detached, since the alerts need a live activity and
            // getString needs a context.
            if (!activity.isAdded() || activity.getActivity() == null) {
                return;
            }
            // A "-2" result shows only the no-connection alert.
            if (result.id.equals("-2")) {
                new AlertOkDialog.Builder()
                    .context(activity.getActivity())
                    .messageText(activity.getString(R.string.no_internet_connection))
                    .alertType(4)
                    .build().show();
            } else if (result.id.equals("0")) {
                new AlertOkDialog.Builder()
                    .context(activity.getActivity())
                    .messageText(activity.getString(R.string.succeeded))
                    .alertType(3)
                    .build().show();

                // The referral is marked taken in memory, and the field is cleared and disabled so
                // the same code cannot be resent from this view.
                UserProfile.loggedInAccount.referralTaken = true;
                activity.enter.setText("");
                activity.enter.setEnabled(false);
            } else {
                new AlertOkDialog.Builder()
                    .context(activity.getActivity())
                    .messageText(result.message)
                    .alertType(1)
                    .build().show();
            }
            // Every result that reaches here leaves the screen, whether success, failure or no
            // connection; with FROM_LOGIN this also opens recent chats.
            activity.onBackPressed();
        }

    }


    @Override
    public String getTagText() {
        // Fixed tag text for this fragment; its spelling differs from the class name.
        return "AddReferalFragment";
    }
}
