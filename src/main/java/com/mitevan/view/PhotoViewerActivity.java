/*
 * Shows one profile picture full screen through PhotoViewAttacher, for the account or contact
 * whose identifier arrives in the Jid extra. onCreate resolves that identifier to a File. If the
 * file's first local path is set and storage can be written, it shows that stored copy. Otherwise
 * it shows the second local path and a progress bar, and for contacts it starts a download. The
 * result comes back through NotificationCenter: user and contact photo events are matched to this
 * identifier, and on the main thread the image is reloaded and the progress bar hidden.
 */
package com.mitevan.view;

import android.Manifest.permission;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mitevan.R;
import com.mitevan.controller.CheckPermissions;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.UserController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.data.room.model.File;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.PhotoViewerControls.PhotoViewAttacher;

public class PhotoViewerActivity extends BlaBlaActivity implements NotificationCenter.NotificationCenterDelegate {
  private PhotoViewAttacher mAttacher;
  private ProgressBar myPar;
  private ImageView mImageView;
  String Jid;
  private Contact contact;
  private boolean isCurrentLoggedInUser = false;
  /**
   * Created in onCreate on the main thread, so the notification handlers post their image loads
   * onto it.
   */
  private Handler mHandler;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Every observer added here is removed in onDestroy, so the two lists must be kept in step.
    NotificationCenter.getInstance().addObserver(this,
        NotificationCenter.didDownloadUserPhoto);
    NotificationCenter.getInstance().addObserver(this,
        NotificationCenter.didDownloadContactPhoto);
    NotificationCenter.getInstance().addObserver(this,
        NotificationCenter.didDownloadGroupPhoto);
    mHandler = new Handler();

    myPar = findViewById(R.id.progressBar1);
    mImageView = findViewById(R.id.iv_photo);
    mAttacher = new PhotoViewAttacher(mImageView);
    mAttacher.setOnPhotoTapListener(new PhotoTapListener());
    Jid = getIntent().getStringExtra("Jid");
    // getFile must run before loadOrDownloadImage, because it sets contact and
    // isCurrentLoggedInUser, which decide which download is started.
    File file = getFile(Jid);
    loadOrDownloadImage(file);
  }

  @Override
  protected void onStart() {
    super.onStart();
    UserController.getInstance().cancelCloseAppTask();
  }
  @Override
  protected void onPause() {
    super.onPause();
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    NotificationCenter.getInstance().removeObserver(this,
        NotificationCenter.didDownloadUserPhoto);
    NotificationCenter.getInstance().removeObserver(this,
        NotificationCenter.didDownloadContactPhoto);
    NotificationCenter.getInstance().removeObserver(this,
        NotificationCenter.didDownloadGroupPhoto);
    if (myPar != null) {
      myPar.setVisibility(View.GONE);
    }
    mImageView.setImageBitmap(null);
    mAttacher.cleanup();
  }

  private void loadOrDownloadImage(File file) {
    // The fast path needs a non-empty first local path and the write-storage permission; with
    // either missing, a non-null file is loaded from its second local path instead.
    if (file != null && file.firstLocalLocation != null && !file.firstLocalLocation.equals("")
        && CheckPermissions.checkMyPermission(permission.WRITE_EXTERNAL_STORAGE)) {
      ImageLoader.loadImageFitCenter(FilesController.sdCardDirectory + file.firstLocalLocation, file, mImageView, null, false, 0, PhotoViewerActivity.this);
      myPar.setVisibility(View.GONE);
    } else {

      boolean hasStorage = CheckPermissions.checkMyPermission(permission.WRITE_EXTERNAL_STORAGE);
      if (hasStorage) {
        myPar.setVisibility(View.VISIBLE);
      }

      if (file != null) {
        ImageLoader.loadImageFitCenter(file.secondLocalLocation, file, mImageView, null, true, 0, PhotoViewerActivity.this);
      }
      // A download starts only for contact views and only with storage permission. With isContact
      // false, getFile returned null, so nothing is loaded and only the progress bar may show.
      if (getIntent().getBooleanExtra("isContact", false)) {
        if (hasStorage) {
          if (isCurrentLoggedInUser) {
            UserController.getInstance().downloadUserImage(false);
          } else {
            ContactsController.getInstance().downloadContactImage(contact, false);
          }
        }
      }
    }
  }

  private File getFile(String jid) {
    File file;
    if (getIntent().getBooleanExtra("isContact", false)) {
      // The logged-in number minus its first two characters is compared with the Jid; a match
      // takes the account's own file instead of a contact's.
      if (jid.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
        isCurrentLoggedInUser = true;
        file = UserProfile.loggedInAccount.file;
      } else {
        contact = ContactsController.getInstance().getContactFromLocalArray(jid);
        file = contact.file;
      }

    } else {
      file = null;
    }
    return file;
  }

  @Override
  public void didReceivedNotification(int id, Object... args) {
    if (id == NotificationCenter.didDownloadUserPhoto) {
      if (Jid.equals(UserProfile.loggedInAccount.userNumber.substring(2))) {
        mHandler.post(() -> loadUserImage());
      }
    } else if (id == NotificationCenter.didDownloadContactPhoto) {
      // args[0] is checked before the cast, and events for other contacts are ignored so they do
      // not replace this photo.
      if (args.length > 0 && args[0] != null) {
        Contact receivedContact = (Contact) args[0];
        if (receivedContact.jid.equals(Jid)) {
          mHandler.post(() ->loadContactImage(args));
        }
      }
    }
  }

  private void loadUserImage() {
    // The posted load may run after finishing has begun, so it is skipped in that case.
    if (!isFinishing()) {
      ImageLoader.loadImageFitCenter(FilesController.sdCardDirectory + UserProfile.loggedInAccount.file.firstLocalLocation, UserProfile.loggedInAccount.file, mImageView, null, false, 0,
          PhotoViewerActivity.this);
      if (myPar != null) {
        myPar.setVisibility(View.GONE);
      }
    }
  }

  private void loadContactImage(Object[] args) {
    if (!isFinishing()) {
      Contact updatedContact = (Contact) args[0];
      if (!updatedContact.jid.equals(contact.jid)) return;
      ImageLoader.loadImageFitCenter(FilesController.sdCardDirectory + updatedContact.file.firstLocalLocation, updatedContact.file, mImageView, null, false, 0,
          PhotoViewerActivity.this);
      if (myPar != null) {
        myPar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public int getLayoutRes() {
    return R.layout.photo_viewer;
  }

  private static class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
    @Override
    public void onPhotoTap(View view, float x, float y) {

    }
  }
}
