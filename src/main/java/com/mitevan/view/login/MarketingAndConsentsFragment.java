/*
 * Shows the last login step, five consent checkboxes where the two offer boxes drive the three
 * channel boxes. Finish sends each box as "true" or "false" to
 * WebserviceController.updateMarketingAndConsentsInfo, and skip sends "default" for all five; both
 * then open BlaBlaHome with a firstLogin extra and finish the host activity. On creation it shows
 * the host's back arrow and progress bar at 100.
 */
package com.mitevan.view.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitevan.R;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaHome;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.Objects;

public class MarketingAndConsentsFragment extends BaseFragment {

    /**
     * The two offer boxes gate the three channel boxes, which are enabled and checked only while
     * an offer box is checked.
     */
    private MaterialCheckBox mailCommunication,
            messageCommunication,
            notificationCommunication,
            connectOffers,
            otherOffers;

    private TextView finishButton;

    public static MarketingAndConsentsFragment newInstance() {

        return new MarketingAndConsentsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, layout params on the XML root are not applied.
        return inflater.inflate(R.layout.marketing_and_consents, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The casts assume the host is LoginHostActivity.
        if (getActivity() != null) {
            ((LoginHostActivity) getActivity()).hideBack(false);
            ((LoginHostActivity) getActivity()).hideNavigationProgress(false);
            ((LoginHostActivity) getActivity()).setCurrentScreenProgress(100);
        }

        connectOffers = view.findViewById(R.id.offers_connect);
        otherOffers = view.findViewById(R.id.offers_others);
        mailCommunication = view.findViewById(R.id.mail_communication);
        messageCommunication = view.findViewById(R.id.message_communication);
        notificationCommunication = view.findViewById(R.id.notification_communication);

        TextView skipButton = view.findViewById(R.id.skip_button);

        skipButton.setOnClickListener(v -> {

            // Arguments go in the order connect offers, other offers, mail, message, notification,
            // the same order setMarketingAndConsents uses.
            WebserviceController.getInstance().updateMarketingAndConsentsInfo(
                    getEntityStatus(UserProfile.PromotionStatus.DEFAULT),
                    getEntityStatus(UserProfile.PromotionStatus.DEFAULT),
                    getEntityStatus(UserProfile.PromotionStatus.DEFAULT),
                    getEntityStatus(UserProfile.PromotionStatus.DEFAULT),
                    getEntityStatus(UserProfile.PromotionStatus.DEFAULT));

            setSuccessLogin();
        });

        finishButton = view.findViewById(R.id.finish_button);
        finishButton.setOnClickListener(v -> setMarketingAndConsents());

        initArabicFont(view);
        checkChangeList();
    }

    private void checkChangeList() {
        // The channel boxes are synced once before any listener exists, so this first sync
        // triggers no callbacks.
        checkIfOffersAreChecked();

        // Toggling either offer box re-syncs all three channels, so checking one after the user
        // unchecked mail checks mail again.
        otherOffers.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFinishButtonEnabled();
            checkIfOffersAreChecked();
        });

        connectOffers.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFinishButtonEnabled();
            checkIfOffersAreChecked();
        });

        // When the last channel is unchecked, both offers are unchecked too. For example, with
        // both offers, mail checked and the other channels unchecked, unchecking mail runs nested
        // listener calls that end with every box unchecked, the channels disabled and finish
        // disabled.
        mailCommunication.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFinishButtonEnabled();
            ifAllCommunicationWaysDisabled();
        });

        messageCommunication.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFinishButtonEnabled();
            ifAllCommunicationWaysDisabled();
        });

        notificationCommunication.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setFinishButtonEnabled();
            ifAllCommunicationWaysDisabled();
        });

    }

    /**
     * Finish is enabled whenever any of the five boxes is checked, and the background follows that
     * state.
     */
    private void setFinishButtonEnabled() {
        if (otherOffers.isChecked() || connectOffers.isChecked() || mailCommunication.isChecked() ||
                messageCommunication.isChecked() || notificationCommunication.isChecked()) {
            finishButton.setBackgroundResource(R.drawable.curved_bg_create_account);
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
            finishButton.setBackgroundResource(R.drawable.curved_bg_create_account_disabled);
        }
    }

    /**
     * The three channels are set as a group, so any single channel choice made before is lost.
     */
    private void checkIfOffersAreChecked() {
        if (!connectOffers.isChecked() && !otherOffers.isChecked()) {
            mailCommunication.setChecked(false);
            messageCommunication.setChecked(false);
            notificationCommunication.setChecked(false);

            mailCommunication.setEnabled(false);
            messageCommunication.setEnabled(false);
            notificationCommunication.setEnabled(false);
        } else {
            mailCommunication.setChecked(true);
            messageCommunication.setChecked(true);
            notificationCommunication.setChecked(true);

            mailCommunication.setEnabled(true);
            messageCommunication.setEnabled(true);
            notificationCommunication.setEnabled(true);
        }
    }

    private void ifAllCommunicationWaysDisabled() {
        if (!mailCommunication.isChecked() && !messageCommunication.isChecked() && !notificationCommunication.isChecked()) {
            connectOffers.setChecked(false);
            otherOffers.setChecked(false);
        }
    }

    private void setMarketingAndConsents() {
        // Every box is read before the call, so the values sent are one consistent snapshot.
        boolean connectOffers = this.connectOffers.isChecked(),
                otherOffers = this.otherOffers.isChecked(),
                mailAllowed = mailCommunication.isChecked(),
                messageAllowed = messageCommunication.isChecked(),
                notificationAllowed = notificationCommunication.isChecked();

        WebserviceController.getInstance().updateMarketingAndConsentsInfo(
                getEntityStatus(getPromotionStatus(connectOffers)),
                getEntityStatus(getPromotionStatus(otherOffers)),
                getEntityStatus(getPromotionStatus(mailAllowed)),
                getEntityStatus(getPromotionStatus(messageAllowed)),
                getEntityStatus(getPromotionStatus(notificationAllowed)));

        setSuccessLogin();
    }

    private void setSuccessLogin() {
        Intent intent = new Intent(getActivity(), BlaBlaHome.class);
        intent.putExtra("firstLogin", true);
        startActivity(intent);
        // Throws NullPointerException if the fragment is no longer attached.
        Objects.requireNonNull(getActivity()).finish();
    }

    private void initArabicFont(View view) {
        // The gess.otf typeface is applied only when AndroidUtilities.isArabic() returns false.
        if (!AndroidUtilities.isArabic()) {
            Typeface fontArabic = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/gess.otf");

            TextView title = view.findViewById(R.id.smu_title);
            TextView subTitle = view.findViewById(R.id.offers_des);

            title.setTypeface(fontArabic);
            subTitle.setTypeface(fontArabic);

            connectOffers.setTypeface(fontArabic);
            otherOffers.setTypeface(fontArabic);
            mailCommunication.setTypeface(fontArabic);
            messageCommunication.setTypeface(fontArabic);
            notificationCommunication.setTypeface(fontArabic);
        }
    }

    /**
     * YES gives "true", NO gives "false" and any other status, including DEFAULT, gives "default".
     */
    private String getEntityStatus(UserProfile.PromotionStatus PromotionStatus) {
        switch (PromotionStatus) {
            case YES:
                return "true";
            case NO:
                return "false";
            default:
                return "default";
        }
    }

    private UserProfile.PromotionStatus getPromotionStatus(boolean value) {
        if (value) {
            return UserProfile.PromotionStatus.YES;
        } else {
            return UserProfile.PromotionStatus.NO;
        }
    }

    @Override
    public String getTagText() {
        return "MarketingAndConsentsFragment";
    }

    /**
     * LoginHostActivity.onBackPressed does not call this; if this fragment is the selected one,
     * back falls through to super.onBackPressed.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
