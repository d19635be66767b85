/*
 * Local account record with keys, contact details, privacy and notification settings, and version
 * counters, saved through UserProfileDAO by passing itself in. The static loggedInAccount holds
 * the current account and is read by other models to scope their queries, so it must be assigned
 * before they run. getLastLoggedInAccountWithFile loads a profile joined with its image File and
 * copies that File into the file field.
 */
package com.mitevan.data.room.model;

import android.util.Log;

import com.mitevan.data.room.AppDatabase;
import com.mitevan.data.room.rawObject.compObject.UserProfileFile;

public class UserProfile {

    public static final int available = 0;

    public int id; //local id
    public String resourceId = null;
    public String publicKey = null;
    public String privateKey = null;
    public String userNumber = "null";
    public String password = "null";
    public String balance = "";
    public String currency = "";
    public String countryCode = "";
    public String statusMessage = "Let's BlaBla";
    public String alias = null;
    public String userName = null;
    public int readContact = 0;
    public int presence = 0;
    public boolean active = false;
    public String gcm_registration_id = "";
    public String city = "";
    public String address = "";
    public String email = "";
    public String imageFileId = null;
    public long rosterVersion = -1;
    public long groupVersion = -1;
    public long privacyVersion = -1;
    public long blockVersion = -1;
    public int callPrivacy = 0;
    public int textPrivacy = 0;
    public int infoPrivacy = 0;
    public int lastSeenPrivacy = 0;
    public String lastLoginDate;
    public String otherProductsNotification;
    public String textNotification;
    public String emailNotification;
    public String blablaNotification;
    public String pushNotification;
    public String wifiDeviceToken;
    /**
     * Set by getLastLoggedInAccountWithFile from the joined UserProfileFile.
     */
    public File file;
    public int seenEnabled = 1;
    public String currencySign;
    public String currencyMin;
    public boolean referralTaken = true;
    public boolean notificationFlag = false;
    public boolean showAds = false;
    public boolean firstLogin;
    public boolean haveMinicallBundle;
    public int sipAccountId = -1;


    /**
     * Shared current account; GSMVoiceMessage and Transaction read its id, so their scoped calls
     * throw NullPointerException while it is null.
     */
    public static UserProfile loggedInAccount;

    public static class PRIVACY {
        public static final int ALL = 0;
    }

    public static class READ {
        public static final int UN_READ = 1;
        public static final int READ = 2;
    }


    public static class USER_STATUS {
        public static final int ACTIVE = 1;
    }

    public void updateUserProfile() {
        AppDatabase.getInstance().UserProfileDAO().update(this);
    }

    public long insert() {
        return AppDatabase.getInstance().UserProfileDAO().insert(this);
    }

    public void delete() {
        AppDatabase.getInstance().UserProfileDAO().delete(this);
    }

    /**
     * With firstLogin true the lookup goes by userNumber; otherwise the DAO's no-argument query
     * picks the profile and userNumber is ignored. A null join result gives null; otherwise the
     * profile inside the join is returned with its file field filled in.
     */
    public static UserProfile getLastLoggedInAccountWithFile(String userNumber, boolean firstLogin) {
        UserProfileFile userProfileFile;
        if (firstLogin) {
            userProfileFile = AppDatabase.getInstance().UserProfileDAO().getLastLoggedInAccountWithFileFirstLogin(userNumber);
        } else {
            userProfileFile = AppDatabase.getInstance().UserProfileDAO().getLastLoggedInAccountWithFile();
        }
        Log.i("LogIn Process","LoggedIn Account : " + userProfileFile);
        if (userProfileFile != null) {
            UserProfile profile = userProfileFile.userProfile;
            profile.file = userProfileFile.file;
            return profile;
        } else
            return null;
    }

    public static class GET_ACCOUNT_INFO_REASON {
        public static final int ALL = 0;
        public static final int BUNDLES = 1;
    }

    public enum PromotionStatus {DEFAULT, YES, NO}


}
