/*
 * Shows the logged-in account's profile as a Conductor controller: a large background picture, a
 * round cropped picture on top, and a bottom sheet underneath that hosts the profile details.
 * onCreateView sizes these areas as shares of the screen height. onAttach fills in the name,
 * builds a placeholder drawable, and loads the pictures through
 * ProfileFragmentPermissionsDispatcher once storage permission is held. Tapping the cropped
 * picture opens PhotoViewerActivity with the identifier and contact flag it reads. Dragging the
 * sheet shrinks the cropped picture, lifts the background and fades in the header title.
 */
package com.mitevan.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseController;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import permissions.dispatcher.NeedsPermission;

public class ProfileFragment extends BaseController {

  private Drawable placeHolder;
  private RoundedImageView croppedProfilePicture;
  private ImageView largeProfilePicture;
  private float imageBGY = 0;
  public TextView headerTitle;

  public ProfileFragment() {
  }

  public static ProfileFragment newInstance() {
    return new ProfileFragment();
  }

  @Override
  protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
    //noinspection ConstantConditions
    View view = super.onCreateView(inflater, container);
    croppedProfilePicture = view.findViewById(R.id.cropped_profile_pic);
    RelativeLayout topLayout = view.findViewById(R.id.profileLayout);
    largeProfilePicture = view.findViewById(R.id.profile_picture);
    checkUserProfile();
    // Baseline y of the background picture; onSlide moves the picture up from this value.
    imageBGY = largeProfilePicture.getY();
    ImageView back = view.findViewById(R.id.back);

    // Both file names use the account number minus its first two characters, the same identifier
    // later passed as Jid.
    FilesController.getInstance().createFile(UserProfile.loggedInAccount.userNumber.substring(2) + ".jpg");
    FilesController.getInstance().createFile("temp" + UserProfile.loggedInAccount.userNumber.substring(2) + ".jpg");
    back.setOnClickListener(v -> onBackPressed());
    ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
    // Integer shares of the screen height, multiplied before dividing so they do not truncate to
    // zero: on a 2000 px screen the top area is 1280 px tall and the cropped picture is a 680 px
    // square.
    layoutParams.height = (AndroidUtilities.displaySize.y * 64) / 100;

    ViewGroup.LayoutParams layoutParams1 = croppedProfilePicture.getLayoutParams();
    layoutParams1.height = (AndroidUtilities.displaySize.y * 34) / 100;
    layoutParams1.width = (AndroidUtilities.displaySize.y * 34) / 100;

    return view;
  }

  /**
   * Runs from onCreateView before its userNumber reads; the lookup is made only when no account is
   * loaded.
   */
  private void checkUserProfile() {
    if (UserProfile.loggedInAccount == null) {
      UserProfile.getLastLoggedInAccountWithFile(null, false);
    }
  }

  @Override
  protected void onAttach(@NonNull View view) {
    super.onAttach(view);
    headerTitle = view.findViewById(R.id.headerTitle);
    // The title starts fully transparent; onSlide raises its alpha with the sheet offset and makes
    // the text opaque black.
    headerTitle.setAlpha(0);
    headerTitle.setTextColor(Color.argb(0, 255, 255, 255));


    TextView profileName = view.findViewById(R.id.name);
    profileName.setText(UserProfile.loggedInAccount.userName);
    ImageView edit = view.findViewById(R.id.edit);

    // Without an activity no placeholder is built here, and placeHolder keeps whatever value it
    // already had for the loads below.
    if (getActivity() != null) {
      placeHolder = ImageLoader.textDrawableSpecificColor(UserProfile.loggedInAccount.userName, UserProfile.loggedInAccount.userNumber.substring(2),
          AndroidUtilities.displaySize.x, AndroidUtilities.dp(300), getActivity().getResources().getColor(R.color.textDrawableProfileColor));
    }
    // With a file, the dispatcher calls checkStoragePermission at once if storage is granted, or
    // after the user grants it; without a file, the default images are shown directly.
    if (UserProfile.loggedInAccount.file != null) {
      ProfileFragmentPermissionsDispatcher.checkStoragePermissionWithPermissionCheck(ProfileFragment.this);
    } else {
      largeProfilePicture.setImageResource(R.drawable.default_bg);
      croppedProfilePicture.setImageDrawable(placeHolder);
    }
    croppedProfilePicture.setOnClickListener(v -> {

      // Opens the viewer only for a stored remote picture: a non-zero file id, and a
      // remoteLocation that is neither null nor the strings null or defaultImage.
      if (UserProfile.loggedInAccount.file != null && UserProfile.loggedInAccount.file.id != 0 && UserProfile.loggedInAccount.file.remoteLocation != null &&
          !UserProfile.loggedInAccount.file.remoteLocation.equals("null") && !UserProfile.loggedInAccount.file.remoteLocation.equals("defaultImage")) {
        Intent intent = new Intent(getActivity(), com.mitevan.view.PhotoViewerActivity.class);
        intent.putExtra("Jid", UserProfile.loggedInAccount.userNumber.substring(2));
        intent.putExtra("isContact", true);
        startActivity(intent);
      }
    });

    edit.setOnClickListener(v -> startScreen(EditPersonalInfo.newInstance(), AnimationType.Vertical));

    initBottomSheetBehavior(view);
  }

  @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,})
  public void checkStoragePermission() {
    largeProfilePicture.setImageResource(R.drawable.ic_profile_default_background_pp);

    // Prefers the first local path under the storage directory; when it is empty, both views load
    // the second local path with the flag set to true.
    if (UserProfile.loggedInAccount.file.firstLocalLocation != null && !UserProfile.loggedInAccount.file.firstLocalLocation.equals("")) {
      ImageLoader.loadImage(FilesController.sdCardDirectory + UserProfile.loggedInAccount.file.firstLocalLocation, UserProfile.loggedInAccount.file, largeProfilePicture,
          BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), false, 7, ProfileFragment.this.getApplicationContext());
      ImageLoader.loadImage(FilesController.sdCardDirectory + UserProfile.loggedInAccount.file.firstLocalLocation, UserProfile.loggedInAccount.file, croppedProfilePicture,
          placeHolder, false, 0, this.getApplicationContext());
    } else {
      ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, croppedProfilePicture, placeHolder, true, 0, this.getApplicationContext());
      ImageLoader.loadImage(UserProfile.loggedInAccount.file.secondLocalLocation, UserProfile.loggedInAccount.file, largeProfilePicture,
          BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), true, 7, this.getApplicationContext());
    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarding the result is what lets a grant reach checkStoragePermission; without it the
    // pictures stay unloaded after the permission dialog.
    ProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(ProfileFragment.this, requestCode, grantResults);
  }

  private void initBottomSheetBehavior(View view) {
    ProfilePagerBottomSheet profilePagerBottomSheet = new ProfilePagerBottomSheet();
    profilePagerBottomSheet.setParentFragment(this);
    FrameLayout container = view.findViewById(R.id.pagerBottomSheet);
    if (getActivity() != null) {
      Router childRouter = Conductor.attachRouter(getActivity(), container, null);
      // Each attach sets up a fresh sheet in place of the last one, which read the profile before.
      childRouter.setRoot(RouterTransaction.with(profilePagerBottomSheet));
    }
    // Conductor keeps this controller's view while it is detached rather than releasing it.
    setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH);
    // Passes the FrameLayout, so the overload below sets up the sheet behaviour on the same
    // container the child router uses.
    initBottomSheetBehavior(container);
  }

  private void initBottomSheetBehavior(FrameLayout container) {
    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(container);
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    // The peek height is the 36 percent of the screen left below the 64 percent top area, for
    // example 720 px on a 2000 px screen.
    bottomSheetBehavior.setPeekHeight(AndroidUtilities.displaySize.y - (AndroidUtilities.displaySize.y * 64) / 100);
    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // slideOffset runs from 0 when collapsed to 1 when expanded, and the picture shrinks three
        // times as fast: at 0.2 the scale is 0.4, and from one third onward it is clamped to 0.
        float startFromScaling = 1 - 3 * slideOffset;
        if (startFromScaling < 0) {
          croppedProfilePicture.setScaleX(0);
          croppedProfilePicture.setScaleY(0);
        } else {
          croppedProfilePicture.setScaleX(startFromScaling);
          croppedProfilePicture.setScaleY(startFromScaling);
        }
        largeProfilePicture.setY(imageBGY - (AndroidUtilities.dp(170) * slideOffset));
        headerTitle.setAlpha(slideOffset);
        headerTitle.setTextColor(Color.argb(255, 0, 0, 0));
      }

    });
  }

  @Override
  protected int getLayout() {
    return R.layout.profile_fragment;
  }
}
