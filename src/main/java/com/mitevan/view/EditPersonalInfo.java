/*
 * Controller screen for editing the logged-in account's name, email and status message, and for
 * changing or removing its photo. initView fills the fields from UserProfile.loggedInAccount and
 * wires the Done button, which validates the name and then the email and saves the status locally.
 * When the name or email changed, it also sends them with updateAccountInfo on a worker thread
 * behind a progress dialog. The outcome comes back through NotificationCenter observers added in
 * onCreateView and removed in onDestroyView, and didReceivedNotification then closes the screen or
 * shows an alert. Photo options pass through EditPersonalInfoPermissionsDispatcher before opening
 * ImagePicker.
 */
package com.mitevan.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.common.base.BaseController;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditPersonalInfo extends BaseController implements NotificationCenter.NotificationCenterDelegate {

    /**
     * A Handler built at construction binds to the constructing thread's looper; notifications are
     * posted through it so dialog and navigation work runs there.
     */
    private final Handler mHandler = new Handler();
    boolean photoChanged = false;
    private EditText userName;
    private EditText email;
    private EditText statusMessage;
    /**
     * Progress dialog for a pending account update; any notification dismisses it.
     */
    private ProgressDialog dialog;
    private BottomSheetDialog changeWallpaperBottomSheetDialog;

    public static EditPersonalInfo newInstance() {
        return new EditPersonalInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        // Registered per view and removed in onDestroyView, so a destroyed view gets no callbacks.
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.didUpdatedAccountInfo);
        NotificationCenter.getInstance().addObserver(this,
                NotificationCenter.didUploadUserPhoto);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView(View view) {
        super.onDestroyView(view);
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.didUploadUserPhoto);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUpdatedAccountInfo);
    }

    @Override
    public int getLayout() {
        return R.layout.edit_profile_fragment;
    }

    public void initView(View view) {
        final ImageView back = view.findViewById(R.id.back);
        ImageView done = view.findViewById(R.id.done);
        TextView photo = view.findViewById(R.id.photo);

        email = view.findViewById(R.id.email);
        email.setText(UserProfile.loggedInAccount.email);

        userName = view.findViewById(R.id.name);
        userName.setText(UserProfile.loggedInAccount.userName);

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips any newline, typed or pasted, and puts the cursor at the end; the setText
                // call fires this watcher again, but the second pass finds no newline and stops.
                if (userName.getText().toString().contains("\n")) {
                    userName.setText(userName.getText().toString().replace("\n", ""));
                    userName.setSelection(userName.getText().toString().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same newline stripping as the name field.
                if (email.getText().toString().contains("\n")) {
                    email.setText(email.getText().toString().replace("\n", ""));
                    email.setSelection(email.getText().toString().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        statusMessage = view.findViewById(R.id.status);
        statusMessage.setText(UserProfile.loggedInAccount.statusMessage);

        back.setOnClickListener(v -> onBackPressed());

        done.setOnClickListener(v -> {
            try {
                // Flags any of the listed symbols in the trimmed name; "Ann Lee#" matches on "#".
                Matcher matcher = Pattern.compile("[£$%&*()}{@#~?><,|=_+¬-]").matcher(userName.getText().toString().trim());

                // A name is accepted only if it is non-empty after trimming, contains a space and
                // has none of those symbols; "Ann" is rejected for lacking a space.
                if (userName.getText() == null || userName.getText().toString().trim().isEmpty() ||
                        !userName.getText().toString().contains(" ") || matcher.find()) {

                    AlertOkDialog alertOkDialog = new AlertOkDialog.Builder()
                            .context(getActivity())
                            .messageText(getString(R.string.empty_name))
                            .alertType(0).build();

                    alertOkDialog.show();

                } else if ((!email.getText().toString().equals("") && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches())) {

                    // Reached only for a non-empty email that fails Patterns.EMAIL_ADDRESS; an
                    // empty email skips this check.
                    AlertOkDialog alertOkDialog = new AlertOkDialog.Builder()
                            .context(getActivity())
                            .messageText(getString(R.string.invalid_email))
                            .alertType(1).build();
                    alertOkDialog.show();

                } else {
                    // Tracks only name and email differences against the stored account; the
                    // status is compared on its own below.
                    boolean change = false;
                    if (!UserProfile.loggedInAccount.userName.equals(userName.getText().toString()))
                        change = true;
                    if (!UserProfile.loggedInAccount.email.equals(email.getText().toString()))
                        change = true;
                    // An empty status is replaced by the default text before comparing, so
                    // clearing a status that already equals the default counts as no change.
                    if (statusMessage.getText().toString().equals(""))
                        statusMessage.setText(R.string.default_chat_message);
                    if (statusMessage.getText().toString().equals(UserProfile.loggedInAccount.statusMessage) && !change) {
                        Toast
                                .makeText(getActivity(), getString(R.string.no_profile_info_changed), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Only the status is written to the local profile here; name and email go
                        // to the server through updateAccountInfo.
                        UserProfile.loggedInAccount.statusMessage = statusMessage.getText().toString();
                        UserProfile.loggedInAccount.updateUserProfile();
                        // City and address are sent unchanged from the stored account; the
                        // EditText values are read when the thread runs.
                        Thread thread = new Thread(() -> WebserviceController.getInstance().updateAccountInfo(
                                userName.getText().toString(),
                                UserProfile.loggedInAccount.city,
                                UserProfile.loggedInAccount.address,
                                email.getText().toString()));

                        // The update is sent only when the name or email changed. A change to the
                        // status alone is saved on the device and closes the screen without
                        // sending anything. The progress dialog cannot be cancelled and stays
                        // until didUpdatedAccountInfo arrives.
                        if (change) {
                            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_please_wait), true, false);
                            thread.start();
                        } else
                            onBackPressed();
                    }
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        });
        // Builds the photo sheet once per view; the photo button only shows it.
        changePhotoDialog();
        photo.setOnClickListener(view1 -> changeWallpaperBottomSheetDialog.show());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void checkCameraPermission() {
        // Opens ImagePicker for a cropped camera capture; the sheet reaches it through the
        // permissions dispatcher.
        ImagePicker.Companion.with(getParentActivity()).crop().cameraOnly().start();
    }

    void checkStoragePermission() {
        // Same as checkCameraPermission but picks from the gallery.
        ImagePicker.Companion.with(getParentActivity()).crop().galleryOnly().start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results and their request code to
        // EditPersonalInfoPermissionsDispatcher.
        EditPersonalInfoPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void changePhotoDialog() {
        // requireNonNull throws if the controller is not attached to an activity.
        changeWallpaperBottomSheetDialog = new BottomSheetDialog(Objects.requireNonNull(getActivity()));

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.group_details_change_wallpaper_dialog, null);
        changeWallpaperBottomSheetDialog.setContentView(dialogView);

        LinearLayout linearFromCamera = dialogView.findViewById(R.id.linearFromCamera);
        linearFromCamera.setOnClickListener(v -> {
            changeWallpaperBottomSheetDialog.dismiss();
            EditPersonalInfoPermissionsDispatcher.checkCameraPermissionWithCheck(this);
        });

        LinearLayout linearFromGallery = dialogView.findViewById(R.id.linearFromGallery);
        linearFromGallery.setOnClickListener(v -> {
            changeWallpaperBottomSheetDialog.dismiss();
            EditPersonalInfoPermissionsDispatcher.checkStoragePermissionWithCheck(this);
        });

        LinearLayout linearDefault = dialogView.findViewById(R.id.linearDefault);
        linearDefault.setOnClickListener(v -> {
            changeWallpaperBottomSheetDialog.dismiss();
            // With no current photo the default option does nothing; otherwise the file is
            // deleted, its id zeroed, the reference cleared and the profile saved.
            if (UserProfile.loggedInAccount.file != null) {
                FilesController.getInstance().deleteFile(UserProfile.loggedInAccount.file);
                UserProfile.loggedInAccount.file.id = 0;
                UserProfile.loggedInAccount.file = null;
                UserProfile.loggedInAccount.updateUserProfile();
            }
        });

        LinearLayout linearCancel = dialogView.findViewById(R.id.linearCancel);
        linearCancel.setOnClickListener(v -> changeWallpaperBottomSheetDialog.dismiss());
    }

    @Override
    public void didReceivedNotification(int id, final Object... args) {
        mHandler.post(() -> {
            // Either notification dismisses the progress dialog, including a photo upload result.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (id == NotificationCenter.didUploadUserPhoto) {

                // The first argument carries the upload outcome as a boolean.
                photoChanged = (boolean) args[0];
            } else if (id == NotificationCenter.didUpdatedAccountInfo) {
                // On success the screen closes; on failure an alert is shown and the edited fields
                // stay so Done can be pressed again.
                if ((boolean) args[0]) {
                    onBackPressed();
                } else {
                    AlertOkDialog alertOkDialog = new AlertOkDialog.Builder()
                            .context(getActivity())
                            .titleText(getString(R.string.failed))
                            .messageText(getString(R.string.profile_info_changed_failure))
                            .alertType(1).build();
                    alertOkDialog.show();
                }
            }
        });
    }
}
