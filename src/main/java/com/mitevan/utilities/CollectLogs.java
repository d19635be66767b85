/*
 * Builds plain-text reports for support. getDeviceInfo lists the logged-in account number and the
 * device's build fields, and getApplicationInfo gives the app's version name and code.
 * reportTransaction wraps both in an ACTION_SEND intent that describes a failed transaction. It
 * reads the transaction's id and type to choose the subject and body, and takes the account number
 * for the subject from UserProfile. If building that message throws, it starts over with a generic
 * message that carries no transaction details.
 */
package com.mitevan.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mitevan.data.room.model.Transaction;
import com.mitevan.data.room.model.UserProfile;

public class CollectLogs {

	/**
	 * Typed Object, but StringBuilder.append(Object) appends its toString(), so it adds a newline
	 * just as a String would.
	 */
	private static final Object LINE_SEPARATOR = "\n";

	public static StringBuilder getDeviceInfo(Context context) {
		final StringBuilder sb = new StringBuilder();

		sb.append("\nHere are important informations about Device : ")
				.append(LINE_SEPARATOR);

		// Skipped entirely when no account is logged in or the account has no number, so the rest
		// of the report still builds.
		if (UserProfile.loggedInAccount != null
				&& UserProfile.loggedInAccount.userNumber != null) {
			// substring(2) drops the first two characters of the stored number; the number must be
			// at least two characters long or substring throws.
			sb.append("Account : ")
					.append(UserProfile.loggedInAccount.userNumber.substring(2))
					.append(LINE_SEPARATOR);
		}

		sb.append("android.os.Build.BOARD : ").append(android.os.Build.BOARD)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.BRAND : ").append(android.os.Build.BRAND)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.DEVICE : ").append(android.os.Build.DEVICE)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.ID : ").append(android.os.Build.ID)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.MODEL : ").append(android.os.Build.MODEL)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.PRODUCT : ").append(android.os.Build.PRODUCT)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.SERIAL : ").append(android.os.Build.SERIAL)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.TAGS : ").append(android.os.Build.TAGS)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.VERSION.INCREMENTAL : ")
				.append(android.os.Build.VERSION.INCREMENTAL)
				.append(LINE_SEPARATOR);
		sb.append("android.os.Build.VERSION.RELEASE : ")
				.append(android.os.Build.VERSION.RELEASE).append(LINE_SEPARATOR);
		PackageInfo pInfo;
		try {
			// The label is appended before the lookup, so if the package is not found the line
			// ends with the label and no number.
			sb.append("android.os.Build.VERSION.VERSION : ");
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			sb.append(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Outside the try, so the line is ended whether or not the version code was added.
		sb.append(LINE_SEPARATOR);
		sb.append("android.os.Build.VERSION.SDK : ")
				.append(android.os.Build.VERSION.SDK_INT)
				.append(LINE_SEPARATOR);
		return sb;
	}

	public static String getApplicationInfo(Context context) {
		String s = "";
		s += "BlaBla version : ";
		PackageInfo pInfo;
		pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (pInfo != null) {
			// For example, version name 2.1 with code 35 gives "2.1.35"; when the lookup fails,
			// only the label is returned.
			s += pInfo.versionName + "." + pInfo.versionCode;
		}
		return s;
	}

	public static Intent reportTransaction(Context context, Transaction transaction) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@vendor.example"});
            final StringBuilder sb = new StringBuilder();
            sb.append("Dear Support,").append(LINE_SEPARATOR).append(LINE_SEPARATOR);

            // A non-empty id selects the detailed message; a null or empty id falls to the else
            // branch, which names no transaction.
            if (transaction.transactionID != null && !transaction.transactionID.equals("")) {
                intent.putExtra(Intent.EXTRA_SUBJECT, "BlaBla Connect failed transaction"
                        + " <<" + transaction.transactionID + ">>" + " - <<" + UserProfile.loggedInAccount.userNumber.substring(2) + ">>");
                sb.append("Kindly check transaction ID ").append("<<").append(transaction.transactionID).append(">>").append(" as it failed.").append(LINE_SEPARATOR);
                // 4 is a topup, 7 a Google purchase
                if (transaction.type == 4) {
                    sb.append("Service: Topup");
                } else if (transaction.type == 7) {
                    sb.append("Service: Google Purchase");
                } else {
                    // Every type other than 4 and 7 is reported as Send Credit.
                    sb.append("Service: Send Credit");
                }
                sb.append(LINE_SEPARATOR);
                // Only type 4 leaves out the amount; type 7 and all other types show it, e.g. an
                // amount of 10 gives "Value: 10".
                if (transaction.type == 4) {
                    sb.append("Product: ");
                } else {
                    sb.append("Value: ").append(transaction.amount);
                }
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, "BlaBla Connect failed transaction"
                        + " <<" + UserProfile.loggedInAccount.userNumber.substring(2) + ">>");
                // Only 4 and everything else are told apart here, so type 7 is also described as
                // Send Credit.
                sb.append("I am unable to make a ").append(transaction.type == 4 ? "topup" : "Send Credit").append(" transaction.");
                sb.append(LINE_SEPARATOR).append("Please check.");
            }

            // Both branches end with the version line and the device details, separated by blank
            // lines.
            sb.append(LINE_SEPARATOR).append(LINE_SEPARATOR).append(CollectLogs.getApplicationInfo(context)).append(LINE_SEPARATOR)
                    .append(CollectLogs.getDeviceInfo(context)).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        } catch (final Exception e) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@vendor.example"});
            final StringBuilder sb = new StringBuilder();
            sb.append("Dear Support,").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
            intent.putExtra(Intent.EXTRA_SUBJECT, "BlaBla Connect failed transaction"
                    + " <<" + UserProfile.loggedInAccount.userNumber.substring(2) + ">>");
            sb.append("I am unable to make transaction.").append(LINE_SEPARATOR).append("Please check.").append(LINE_SEPARATOR).
                    append(LINE_SEPARATOR).append("Device description:").append(LINE_SEPARATOR).append(CollectLogs.getApplicationInfo(context)).
                    append(LINE_SEPARATOR).append(CollectLogs.getDeviceInfo(context)).append(LINE_SEPARATOR).append(LINE_SEPARATOR);

            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        }
        // The intent carries only a type and extras; starting it, or showing a chooser, is left to
        // the caller.
        return intent;
    }
}
