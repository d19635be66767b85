/*
 * Gates loadAnnouncements behind the two storage permissions. It loads at once when both are held;
 * otherwise it asks for them and picks loading or the denial handler once the answer arrives.
 */
package com.mitevan.view.Announcements;

import permissions.dispatcher.PermissionUtils;

final class AnnouncementsFragmentPermissionsDispatcher {
	/**
	 * Matched in onRequestPermissionsResult; results with any other request code are ignored.
	 */
	private static final int REQUEST_LOADANNOUNCEMENTS = 0;

	private static final String[] PERMISSION_LOADANNOUNCEMENTS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

	private AnnouncementsFragmentPermissionsDispatcher() {
	}

	static void loadAnnouncementsWithCheck(AnnouncementsFragment target) {
		if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LOADANNOUNCEMENTS)) {
			target.loadAnnouncements();
		} else {
			// The answer returns through the fragment's onRequestPermissionsResult, which forwards
			// it to the method below.
			target.requestPermissions(PERMISSION_LOADANNOUNCEMENTS, REQUEST_LOADANNOUNCEMENTS);
		}
	}

	static void onRequestPermissionsResult(AnnouncementsFragment target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_LOADANNOUNCEMENTS:
				// Loading happens only when every result is granted; below target SDK 23 the
				// permissions must also actually be held. Otherwise the denial handler runs.
				if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LOADANNOUNCEMENTS)) && PermissionUtils.verifyPermissions(grantResults)) {
					target.loadAnnouncements();
				} else {
					target.onStoragePermissionDenied();
				}
				break;
			default:
				break;
		}
	}
}
