/*
 * Bottom sheet fragment that places a call to phoneNumber once the microphone permission is held.
 * setupDialog makes hiding or collapsing the sheet dismiss it, then asks
 * CallBottomSheetDialogPermissionsDispatcher to run requestMic, either at once or after the
 * permission result. requestMic resolves the number to a Contact on a worker thread, creating,
 * storing and caching one when none is found locally. makeCall then hands the number to
 * CallController on the handler's thread while another worker logs the paid-call event.
 * phoneNumber must be set before the sheet is shown.
 */
package com.mitevan.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.mitevan.R;
import com.mitevan.controller.BundlesController;
import com.mitevan.controller.CallController;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.PaidCallEventLogger;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CallBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Read by the worker thread in getContact and by makeCall; it also becomes the jid of any
     * Contact created here.
     */
    public String phoneNumber;
    private Handler handler;
    private FragmentActivity activity;
    /**
     * Treats both hidden and collapsed as closed, so dragging the sheet down dismisses the
     * fragment instead of leaving a collapsed sheet on screen.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built with no looper argument binds to the thread running onCreate, so work
        // posted through it later runs on that thread.
        handler = new Handler();
        // Kept so makeCall and call can still start activities after dismiss has detached the
        // fragment.
        activity = getActivity();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.calls_bottom_sheet_dailog, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        CallBottomSheetDialogPermissionsDispatcher.requestMicWithPermissionCheck(this);
    }

    public void requestMic() {
        getContact();
        // The dismiss is queued at once and does not wait for the worker thread; the call still
        // goes ahead because makeCall uses the stored activity and handler.
        handler.post(() -> {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dismiss();
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        });
    }

    /**
     * Starts ACTION_CALL only when CALL_PHONE is granted and otherwise does nothing; the string is
     * parsed as a URI as is, so it needs its scheme, e.g. tel:.
     */
    public void call(String phoneNumber) {
        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
            activity.startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CallBottomSheetDialogPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public int getTheme() {
        return R.style.BaseBottomSheetDialog;
    }

    private void getContact() {
        new Thread(() -> {
            try {
                Contact contact =
                        ContactsController.getInstance().getContactFromLocalArray(phoneNumber);
                // Only numbers missing from the local array trigger the accountExist webservice
                // call and a new stored Contact, type 4 when an account exists and 5 otherwise.
                if (contact == null) {
                    // call webservice to check if account exists
                    boolean accountExist =
                            WebserviceController.getInstance().accountExist(phoneNumber);
                    contact = new Contact();
                    contact.jid = phoneNumber;
                    contact.name = ContactsController.getInstance().getContactName(phoneNumber);
                    contact.isPrivate = BlaBlaPreferences.getInstance().getPrivateChatStatus();
                    if (accountExist) {
                        contact.type = 4;
                    } else
                        contact.type = 5;
                    contact.insert();
                    // Cached under its jid so later lookups for this number find it locally.
                    ContactsController.getInstance().blablaContacts.put(contact.jid, contact);
                }
                // Reached for both found and newly created contacts; an exception above skips the
                // call and is only logged.
                makeCall();
            } catch (Exception e) {
                Log.exception(e);
            }
        }).start();
    }

    private void makeCall() {
        // The call starts on the handler's thread while the bundle query and event logging run on
        // their own thread, so the call never waits for logging.
        handler.post(() -> {
            new Thread(() -> {
                String remainingCalls = BundlesController.Companion.getInstance().
                        getRemainingCallsOfActiveBundles();
                PaidCallEventLogger.getInstance().logPaidCallEvent(remainingCalls, phoneNumber);
            }).start();
            CallController.getInstance().makeCall(phoneNumber, false, activity);
        });
    }

    @Override
    public void onClick(View view) {

    }
}
