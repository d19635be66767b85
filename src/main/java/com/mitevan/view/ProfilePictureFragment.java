/*
 * Lets the user set a profile picture from the camera or a gallery picker, crops it to a square of
 * at most 1024x1024, uploads it, and then moves on. onCreate derives two files from the user
 * number, a temp file for camera output and a final file for the crop output, and registers for
 * the upload notification that onDestroy unregisters. onActivityResult routes the camera and
 * gallery results to start the crop, and the crop result to onCropResult. Both Skip and a
 * successful crop pop this fragment, then open the referral screen or the recent chats depending
 * on referralTaken.
 */
package com.mitevan.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mitevan.R;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.UserController;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AlbumView.PhotoAlbumPickerActivity;
import com.mitevan.utilities.ConnectionDetector;
import com.soundcloud.android.crop.Crop;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.NotificationCenter;

import java.io.File;

public class ProfilePictureFragment extends BaseFragment implements
		NotificationCenter.NotificationCenterDelegate {
	RelativeLayout takePhoto;
	RelativeLayout uploadFromGallery;
	String UserNumber;
	private static int RESULT_LOAD_IMG = 1;
	File groupPictureFile;
	File groupPictureFileTemp;
	/**
	 * Static, so it is shared across instances. It records whether the camera was the last chosen
	 * source, so a cancelled crop deletes the temp file only in that case.
	 */
	static boolean fromCameraFirst;
	RelativeLayout skip;
	BlaBlaHome blablahome = new BlaBlaHome();
	ProfilePictureFragment profilePictureFragment;
	private ProgressDialog dialog;
	/**
	 * Request codes that onActivityResult uses to tell the gallery result from the camera result.
	 */
	static final int RESULT_FROM_GALLERY_FIRST = 49;
	static final int PICK_Camera_IMAGE_FIRST = 50;

	public static ProfilePictureFragment newInstance() {

		ProfilePictureFragment profilePictureFragmentFragment = new ProfilePictureFragment();
		return profilePictureFragmentFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_picture_fragment, null, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Strips the first two characters of the number to build the file names. If this
			// throws, the exception is logged, and the files and the observer stay unset.
			UserNumber = UserProfile.loggedInAccount.userNumber.substring(2);
			groupPictureFile = FilesController.getInstance().createFile(
					UserNumber + ".jpg");
			groupPictureFileTemp = FilesController.getInstance().createFile(
					"temp" + UserNumber + ".jpg");
			NotificationCenter.getInstance().addObserver(this,
					NotificationCenter.didUploadUserPhoto);
		} catch (Exception exc) {
			Log.exception(exc);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.getInstance().removeObserver(this,
				NotificationCenter.didUploadUserPhoto);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		takePhoto = (RelativeLayout) view
				.findViewById(R.id.relative_take_photo);
		uploadFromGallery = (RelativeLayout) view
				.findViewById(R.id.relative_select_from_gallery);
		skip = (RelativeLayout) view
				.findViewById(R.id.relative_first_time_skip);

		takePhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the permission check fails, the click does nothing further here.
				if (CheckPermissions.checkMyPermission(getActivity(),
						takePhoto, 2)) {
					if (FilesController.getInstance().isSDCARDMounted()) {
						fromCameraFirst = true;
						Intent takePictureIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// Support New Android
							// Storages---------------------
							Uri photoURI = FileProvider.getUriForFile(
									getActivity(),
									getActivity()
											.getApplicationContext()
											.getPackageName() + ".provider",
									groupPictureFileTemp);
							takePictureIntent.putExtra(
									MediaStore.EXTRA_OUTPUT, photoURI);

						} else {
							// Support older devices
							takePictureIntent.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(groupPictureFileTemp));

						}

						startActivityForResult(takePictureIntent,
								PICK_Camera_IMAGE_FIRST);
					} else
						new AlertOkDialog.Builder().context(getActivity())
								.messageText(getString(R.string.enter_sdcard))
								.alertType(0).build()
								.show();
				}
			}
		});
		uploadFromGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CheckPermissions.checkMyPermission(getActivity(),
						uploadFromGallery, 6)) {

					try {
						fromCameraFirst = false;
						Intent i = new Intent(getActivity(),
								PhotoAlbumPickerActivity.class);
						// Asks the picker for a single still photo, whose path comes back as the
						// "single_path" extra.
						i.putExtra("singlePhoto", true);
						i.putExtra("pickVideo", false);
						startActivityForResult(i, RESULT_FROM_GALLERY_FIRST);

					} catch (ActivityNotFoundException activityNotFoundException) {
						Log.exception(activityNotFoundException);
					}

				}
			}
		});

		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes this screen before the next one is added, so the user cannot go back to
				// it.
				hostActivityInterface.popBackStack(false);
				if (!UserProfile.loggedInAccount.referralTaken)
					hostActivityInterface.addFragment(
							AddReferralFragment.newInstance(2), true, false);
				else {
					hostActivityInterface
							.addFragment(
									RecentChatFragment.newInstance(), true,
									true);
				}
			}
		});
	}

	public void onGalleryResult(Intent data) {

		String path = data.getStringExtra("single_path");
		// The crop reads the picked file and writes to the final file, leaving the gallery
		// original untouched. A missing "single_path" gives a null path, and new File throws.
		Crop.of(Uri.fromFile(new File(path)), Uri.fromFile(groupPictureFile))
				.asSquare().withMaxSize(1024, 1024).start(getActivity(), this);

	}

	public void onPickedResult() {

		// The camera wrote into the temp file, and the crop writes its output to the final file.
		Crop.of(Uri.fromFile(groupPictureFileTemp),
				Uri.fromFile(groupPictureFile)).asSquare()
				.withMaxSize(1024, 1024).start(getActivity(), this);
	}

	/**
	 * Camera or gallery results other than RESULT_OK fall through with no action. Any result code
	 * under the crop request code is handled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_FROM_GALLERY_FIRST
				&& resultCode == Activity.RESULT_OK) {
			onGalleryResult(data);
		} else if (requestCode == PICK_Camera_IMAGE_FIRST
				&& resultCode == Activity.RESULT_OK) {
			onPickedResult();
		} else if (requestCode == 6709) {
			// result of the crop screen
			if (resultCode == Activity.RESULT_OK) {
				onCropResult(true);
			} else {
				onCropResult(false);
			}
		}
	}

	public void onCropResult(boolean status) {
		if (status) {
			if (ConnectionDetector.checkNetworkAvailability()) {
				// The dialog is non-cancelable and is shown and dismissed within this same call.
				dialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.loading_please_wait), true, false);
				// Deletes the previously stored picture file, then the camera temp file, leaving
				// only the cropped image on disk.
				if (UserProfile.loggedInAccount.file != null) {
					UserProfile.loggedInAccount.file.delete();
				}
				if (groupPictureFileTemp.exists()) {
					groupPictureFileTemp.delete();
				}
				// Success is reported back through the didUploadUserPhoto notification that
				// didReceivedNotification handles.
				UserController.getInstance().UploadUserImage(
						groupPictureFile.getPath());
				hostActivityInterface.popBackStack(false);
				dialog.dismiss();

				if (!UserProfile.loggedInAccount.referralTaken)
					hostActivityInterface.addFragment(
							AddReferralFragment.newInstance(2), true, false);
				else {
					hostActivityInterface
							.addFragment(
									RecentChatFragment.newInstance(), true,
									true);
				}

			} else {

				new AlertOkDialog.Builder().context(getActivity())
						.messageText(getString(R.string.no_internet_connection))
						.alertType(4).build().show();
			}

		} else {
			// On a cancelled crop, only the camera temp file is removed, and the gallery file is
			// never touched.
			if (fromCameraFirst) {
				if (groupPictureFileTemp.exists()) {
					groupPictureFileTemp.delete();
				}
			}

		}

	}

	@Override
	public String getTagText() {
		return "ProfilePictureFragment";
	}

	public void onEmojiLoaded() {

	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public void didReceivedNotification(int id, Object... args) {
		if (id == NotificationCenter.didUploadUserPhoto) {
			// args[0] must be a Boolean. Only true shows the success alert, and false shows
			// nothing.
			if (((Boolean) args[0]).booleanValue()) {

				new AlertOkDialog.Builder().context(getActivity())
						.messageText("Photo is successfully uploaded")
						.alertType(3).build().show();
			}
		}
	}
}
