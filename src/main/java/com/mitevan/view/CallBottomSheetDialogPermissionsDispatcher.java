/*
 * Runs CallBottomSheetDialog methods behind runtime permission checks. Each WithPermissionCheck
 * method calls the target at once when the permission is already held, otherwise it requests it
 * under its own request code. The fragment forwards the result to onRequestPermissionsResult,
 * which reruns the target only when verifyPermissions accepts the grant results. A pending call
 * keeps its number in the static PENDING_CALL until that result arrives.
 */
package com.mitevan.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CallBottomSheetDialogPermissionsDispatcher {
  /**
   * Distinct codes let onRequestPermissionsResult tell the microphone flow from the call flow.
   */
  private static final int REQUEST_REQUESTMIC = 4;

  private static final String[] PERMISSION_REQUESTMIC = new String[] {"android.permission.RECORD_AUDIO"};

  private static final int REQUEST_CALL = 3;

  private static final String[] PERMISSION_CALL = new String[] {"android.permission.CALL_PHONE"};

  /**
   * Holds a single pending call; a second request before the result arrives replaces the first.
   */
  private static GrantableRequest PENDING_CALL;

  private CallBottomSheetDialogPermissionsDispatcher() {
  }

  static void requestMicWithPermissionCheck(@NonNull CallBottomSheetDialog target) {
    FragmentActivity requireActivity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(requireActivity, PERMISSION_REQUESTMIC)) {
      target.requestMic();
    } else {
      target.requestPermissions(PERMISSION_REQUESTMIC, REQUEST_REQUESTMIC);
    }
  }

  static void callWithPermissionCheck(@NonNull CallBottomSheetDialog target,
      String phoneNumber) {
    FragmentActivity requireActivity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(requireActivity, PERMISSION_CALL)) {
      target.call(phoneNumber);
    } else {
      // The request holds the fragment through a WeakReference, so this static field does not keep
      // a destroyed fragment alive.
      PENDING_CALL = new CallBottomSheetDialogCallPermissionRequest(target, phoneNumber);
      target.requestPermissions(PERMISSION_CALL, REQUEST_CALL);
    }
  }

  static void onRequestPermissionsResult(@NonNull CallBottomSheetDialog target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTMIC:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestMic();
        }
        break;
      case REQUEST_CALL:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALL != null) {
            PENDING_CALL.grant();
          }
        }
        // Cleared after granted and denied results alike, so an old request never runs on a later
        // result.
        PENDING_CALL = null;
        break;
      default:
        break;
    }
  }

  private static final class CallBottomSheetDialogCallPermissionRequest implements GrantableRequest {
    private final WeakReference<CallBottomSheetDialog> weakTarget;

    private final String phoneNumber;

    private CallBottomSheetDialogCallPermissionRequest(@NonNull CallBottomSheetDialog target,
        String phoneNumber) {
      this.weakTarget = new WeakReference<>(target);
      this.phoneNumber = phoneNumber;
    }

    @Override
    public void grant() {
      CallBottomSheetDialog target = weakTarget.get();
      // If the fragment has been collected, the grant is dropped without calling.
      if (target == null) return;
      target.call(phoneNumber);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void proceed() {
      CallBottomSheetDialog target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_CALL, REQUEST_CALL);
    }
  }
}
