/*
 * Shows a bottom sheet where the user picks who may reach or see them for one privacy category,
 * saves the choice through PrivacyController and reports it to the hosting fragment. The caller
 * sets privacyType before the dialog is shown. setupDialog then builds the sheet and shows the
 * "nobody" row only for last-seen. onStart binds the parent fragment as the SettingsPrivacyState
 * listener, and each tap in onClick applies and reports the option for the current category, then
 * closes the sheet.
 */
package com.mitevan.view.Settings;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.PrivacyController;
import com.mitevan.model.UserProfile;

public class PrivacySettingsBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The three option rows and the cancel row, looked up from the inflated layout in setupDialog
     * and all routed to onClick.
     */
    TextView everyoneTxtview, friendsOnly, nobodyTxtview, cancel;
    /**
     * Category being edited; setupDialog reads it to decide whether "nobody" is visible, and
     * onClick reads it on every tap, so it must be assigned before the dialog is shown.
     */
    public PrivacyType privacyType;
    View contentView;
    SettingsPrivacyState listener;

    @Override
    public void onStart() {
        super.onStart();
        // The sheet must be shown as a child of a fragment that implements SettingsPrivacyState;
        // shown from an activity's fragment manager, getParentFragment is null, so this throws and
        // the sheet never reaches a state where onClick could use a null listener.
        if (getParentFragment() instanceof SettingsPrivacyState) {
            listener = (SettingsPrivacyState) getParentFragment();
        } else {
            throw new ClassCastException("Not VibrateState listener.");
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The layout is inflated and set as content here rather than in onCreateView, so the views
        // exist only once the dialog has been set up.
        contentView = View.inflate(getContext(), R.layout.settings_seen_dialog, null);
        dialog.setContentView(contentView);

        // The cast relies on the content's parent sitting in a CoordinatorLayout, as the material
        // bottom sheet dialog's container does, so its behavior can be fetched and given the
        // dismiss callback.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        friendsOnly = (TextView) contentView.findViewById(R.id.friends_only);
        everyoneTxtview = (TextView) contentView.findViewById(R.id.everyone);
        nobodyTxtview = (TextView) contentView.findViewById(R.id.nobody);
        cancel = (TextView) contentView.findViewById(R.id.cancel);

        friendsOnly.setOnClickListener(this);
        everyoneTxtview.setOnClickListener(this);
        nobodyTxtview.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // The "nobody" option is only offered for last-seen privacy
        if (privacyType != null && privacyType == PrivacyType.LASTSEEN) {
            nobodyTxtview.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.nobodyIcon).setVisibility(View.VISIBLE);

        } else {
            nobodyTxtview.setVisibility(View.GONE);
            contentView.findViewById(R.id.nobodyIcon).setVisibility(View.GONE);

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dismisses the fragment as soon as the sheet is dragged to hidden or collapsed, so a swipe
     * down closes the dialog instead of leaving a collapsed sheet on screen.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                PrivacySettingsBottomSheet.this.dismiss();
            } else {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    PrivacySettingsBottomSheet.this.dismiss();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Maps the tapped row and the current category to a PrivacyController call and a listener
     * notice; for example, with privacyType CALL a tap on friends_only calls
     * changeCallPrivacy(FRIENDS), passes the settings_friends string and CALL to the listener,
     * then closes the sheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.everyone:
                // With no category set, nothing is saved or reported and the tap only closes the
                // sheet.
                if (privacyType != null) {
                    if (privacyType == PrivacyType.LASTSEEN) {
                        PrivacyController.getInstance().changeLastSeenPrivacy(UserProfile.PrivacyFlags.ALL);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_everyone), PrivacyType.LASTSEEN);
                    } else if (privacyType == PrivacyType.CALL) {
                        PrivacyController.getInstance().changeCallPrivacy(UserProfile.PrivacyFlags.ALL);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_everyone), PrivacyType.CALL);
                    } else if (privacyType == PrivacyType.TEXT) {
                        PrivacyController.getInstance().changeChatPrivacy(UserProfile.PrivacyFlags.ALL);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_everyone), PrivacyType.TEXT);
                    } else {
                        // The final else catches INFO, the only enum value left after LASTSEEN,
                        // CALL and TEXT.
                        PrivacyController.getInstance().changeInfoPrivacy(UserProfile.PrivacyFlags.ALL);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_everyone), PrivacyType.INFO);
                    }
                }
                break;
            case R.id.friends_only:
                if (privacyType != null) {
                    if (privacyType == PrivacyType.LASTSEEN) {
                        PrivacyController.getInstance().changeLastSeenPrivacy(UserProfile.PrivacyFlags.FRIENDS);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_friends), PrivacyType.LASTSEEN);
                    } else if (privacyType == PrivacyType.CALL) {
                        PrivacyController.getInstance().changeCallPrivacy(UserProfile.PrivacyFlags.FRIENDS);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_friends), PrivacyType.CALL);
                    } else if (privacyType == PrivacyType.TEXT) {
                        PrivacyController.getInstance().changeChatPrivacy(UserProfile.PrivacyFlags.FRIENDS);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_friends), PrivacyType.TEXT);
                    } else {
                        PrivacyController.getInstance().changeInfoPrivacy(UserProfile.PrivacyFlags.FRIENDS);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_friends), PrivacyType.INFO);
                    }
                }
                break;
            case R.id.nobody:
                if (privacyType != null) {
                    if (privacyType == PrivacyType.LASTSEEN) {
                        PrivacyController.getInstance().changeLastSeenPrivacy(UserProfile.PrivacyFlags.NONE);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_nobody), PrivacyType.LASTSEEN);
                    } else if (privacyType == PrivacyType.CALL) {
                        PrivacyController.getInstance().changeCallPrivacy(UserProfile.PrivacyFlags.NONE);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_nobody), PrivacyType.CALL);
                    } else if (privacyType == PrivacyType.TEXT) {
                        PrivacyController.getInstance().changeChatPrivacy(UserProfile.PrivacyFlags.NONE);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_nobody), PrivacyType.TEXT);
                    } else {
                        PrivacyController.getInstance().changeInfoPrivacy(UserProfile.PrivacyFlags.NONE);
                        listener.onPrivacyStateIsChanged(getString(R.string.settings_nobody), PrivacyType.INFO);
                    }
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
        // Every tap, whichever row, ends by closing the sheet.
        dismiss();
    }

    /**
     * Implemented by the parent fragment; receives the localized label of the chosen option and
     * the category it was applied to.
     */
    interface SettingsPrivacyState {
        void onPrivacyStateIsChanged(String state, PrivacyType privacyType);
    }

    /**
     * The categories onClick dispatches on; only LASTSEEN makes the "nobody" row visible.
     */
    public enum PrivacyType {
        LASTSEEN, CALL, INFO, TEXT
    }
}
