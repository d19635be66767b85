/*
 * Keeps the app's user settings and small flags in the default SharedPreferences, behind one
 * lazily created instance. Every getter reads a fixed key and falls back to a default when nothing
 * is stored. Every setter opens an editor, writes and calls apply, so the in-memory value changes
 * at once while the disk write happens in the background. The enums supply the numbers that are
 * stored for vibration, LED colour and group mute or prevention settings. Some keys are built per
 * account by putting the account id in front of a suffix, so each account keeps its own contact
 * flags.
 */
package com.mitevan.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitevan.view.BlaBlaApplication;

/**
 * Singleton class to manage shared preferences
 */
public class BlaBlaPreferences {

    // Only one instance should manage the preferences
    public static synchronized BlaBlaPreferences getInstance()
    {
        // Touching Loader here initialises it on the first call, which builds the instance once;
        // later calls return that same object.
        return Loader.INSTANCE;
    }

    // Load lazily only when needed.
    private static class Loader
    {
        /**
         * Built the first time Loader is touched, that is on the first getInstance call, not when
         * BlaBlaPreferences itself is loaded.
         */
        static final BlaBlaPreferences INSTANCE = new BlaBlaPreferences();
    }

    private BlaBlaPreferences()
    {
        // Runs during the first getInstance call, so that call must come after
        // BlaBlaApplication.getInstance() can return the application. The application context, not
        // a caller's context, is what the singleton holds for its whole life.
        prefs = PreferenceManager.getDefaultSharedPreferences(BlaBlaApplication.getInstance().getApplicationContext());
    }

    /**
     * Backing store for every getter and setter below; set once, in the constructor.
     */
    private final SharedPreferences prefs;


    //notification setting
    public static class Notification {

        /**
         * Pairs a tone's URI with its display title so both come back from one read.
         */
        public Notification (final String toneURI, final String toneTitle)
        {
            this.toneURI = toneURI;
            this.toneTitle = toneTitle;
        }

        public final String toneURI;
        public final String toneTitle;
    }

    public enum vibrationNotificationType
    {
        /**
         * The numbers, not the ordinals, are what get stored, so they start at 1 and must not be
         * renumbered once values have been saved.
         */
        on(1),
        blablaIsClosed(2),
        off(3);

        private final int mValue;

        vibrationNotificationType(int val)
        {
            mValue = val;
        }

        public int getNumericType()
        {
            return mValue;
        }
    }

    public enum LedColour
    {
        /**
         * Stored as 1 to 6; getLedColor falls back to Blue, i.e. 6, when nothing is saved.
         */
        None(1),
        white(2),
        Red(3),
        Yellow(4),
        Green(5),
        Blue(6);

        private final int mValue;

        LedColour(int val)
        {
            mValue = val;
        }

        public int getNumericType()
        {
            return mValue;
        }
    }

    /**
     * Whether new groups start muted, or with their notifications prevented: the number is the
     * group's flag. These numbers are persisted, so they must stay stable.
     */
    public enum muteType
    {
        None(0),
        All(1);

        private final int mValue;

        muteType(int val)
        {
            mValue = val;
        }

        public int getNumericType()
        {
            return mValue;
        }
    }

    /**
     * Same numbering as muteType, 0 for None and 1 for All; None is the default read by
     * getGroupChatPreventNotificationsStatus.
     */
    public enum preventNotificationsType
    {
        None(0),
        All(1);

        private final int mValue;

        preventNotificationsType(int val)
        {
            mValue = val;
        }

        public int getNumericType()
        {
            return mValue;
        }
    }

    public Notification getMessageTone()
    {
        // Each field has its own default, so a stored URI with no stored title yields that URI
        // with the default title.
        final String toneURI = prefs.getString("MessageToneURI", "android.resource://com.mitevan/raw/blabla");
        final String toneTitle = prefs.getString("MessageToneTitle", "BlaBla Message");
        return new Notification(toneURI, toneTitle);
    }

    public int getVibration()
    {
        // With nothing saved this returns 1, the number for on.
        return prefs.getInt("Vibration", vibrationNotificationType.on.getNumericType());
    }

    public int getLedColor()
    {
        return prefs.getInt("LedColor", LedColour.Blue.getNumericType());
    }

    /**
     * Both strings go into one editor, so a single apply saves them together and getMessageTone
     * does not see a new URI with an old title.
     */
    public void setMessageTone(final String toneURI, final String toneTitle)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MessageToneURI", toneURI);
        editor.putString("MessageToneTitle", toneTitle);
        editor.apply();
    }

    /**
     * Writes the call tone under its own keys, separate from the message tone keys that
     * getMessageTone reads.
     */
    public void setCallTone(final String toneURI, final String toneTitle)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CallToneURI", toneURI);
        editor.putString("CallToneTitle", toneTitle);
        editor.apply();
    }

    /**
     * Takes the raw number, e.g. vibrationNotificationType.off.getNumericType() gives 3; no check
     * is made that it matches an enum value.
     */
    public void setVibration(final int vibrationType)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Vibration", vibrationType);
        editor.apply();
    }

    public void setCallVibration(final int vibrationType)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CallVibration", vibrationType);
        editor.apply();
    }

    public void setLedColor(final int ledColor)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LedColor", ledColor);
        editor.apply();
    }

    /**
     * Saves the time (epoch milliseconds, as text) at which the notification snooze ends.
     */
    public void setSnooze(final String finishSnoozeTime)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a string, so a reader has to parse it back to a number.
        editor.putString("Snooze", finishSnoozeTime);
        editor.apply();
    }


    public int getPrivateChatStatus()
    {
        // Defaults to 0 when nothing is stored.
        return prefs.getInt("PrivateChatStatus", 0);
    }

    public int getGroupeChatAlertStatus()
    {
        // Defaults to muteType.None, i.e. 0, so groups are not muted until a value is saved.
        return prefs.getInt("GroupChatAlertStatus", muteType.None.getNumericType());
    }

    public int getGroupChatPreventNotificationsStatus()
    {
        return prefs.getInt("GroupChatPreventNotificationsStatus", preventNotificationsType.None.getNumericType());
    }

    /** Whether a sound plays for a message that comes in while its chat is open. */
    public boolean getIncomingMessageSoundStatus()
    {
        // Defaults to true, so the sound plays until it is turned off.
        return prefs.getBoolean("IncomingMessageSound", true);
    }

    /** Whether received audio and voice messages are downloaded without being asked for. */
    public boolean checkForAutoDownload()
    {
        // Defaults to true, so downloads happen automatically until the user turns them off.
        return prefs.getBoolean("AutoDownload", true);
    }


    // manage badge counter
    private static final String PREF_BADGE_COUNTER = "BadgeCounter";

    /**
     * Each call is synchronized on its own, so a caller's read followed by a write is not atomic:
     * two callers each adding 1 to a stored 5 can both store 6.
     */
    public synchronized void setBadgeCounter(int val)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_BADGE_COUNTER, val);
        editor.apply();
    }

    public synchronized int getBadgeCounter()
    {
        // 0 when no count has been saved.
        return prefs.getInt(PREF_BADGE_COUNTER, 0);
    }

    private static final String PREF_IS_OLD_VERSION = "oldVersion";

    public void setOldVersion(final boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_OLD_VERSION, value);
        editor.apply();
    }

    public boolean getOldVersion() {
        // False until setOldVersion(true) has been saved.
        return prefs.getBoolean(PREF_IS_OLD_VERSION, false);
    }


    private static final String PREF_BADGE_TABLE_DELETED = "BadgeCounterCleared";

    public void setBadgeTableCleared(final boolean badgedCleared)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_BADGE_TABLE_DELETED, badgedCleared);
        editor.apply();
    }

    public boolean getBadgeTableCleared()
    {
        return prefs.getBoolean(PREF_BADGE_TABLE_DELETED, false);
    }


    private static final String PREF_WRITE_SETTINGS_PERMISSION = "WriteSettingsPermission";
    public void setWriteSettingsPermission(final boolean writeSettingsPermission) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_WRITE_SETTINGS_PERMISSION, writeSettingsPermission);
        editor.apply();
    }

    public boolean getWriteSettingsPermission() {
        // Only returns what was last saved with the setter; it does not ask the system whether the
        // permission is granted.
        return prefs.getBoolean(PREF_WRITE_SETTINGS_PERMISSION, false);
    }


    /**
     * A suffix, not a whole key: account "42" gives the key "42/Manual", so each account has its
     * own flag, and a null account id gives "null/Manual".
     */
    private static final String PREF_CONTACT_MANAGEMENT = "/Manual";
    public void setContactManagement(final String accountId, final boolean isManual)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(accountId + PREF_CONTACT_MANAGEMENT, isManual);
        editor.apply();
    }

    public boolean getContactManagement(final String accountId)
    {
        // False, meaning not manual, for an account with nothing saved.
        return prefs.getBoolean(accountId + PREF_CONTACT_MANAGEMENT, false);
    }



    private static final String PREF_CONTACT_ACCESS_PERMANENT_DENY = "/ContactsAccessPermanentDeny";
    public void setContactsAccessPermanentDeny(final String accountId, final boolean isPermanentDeny) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(accountId + PREF_CONTACT_ACCESS_PERMANENT_DENY, isPermanentDeny);
        editor.apply();
    }

    public boolean isContactsAccessPermanentDeny(final String accountId) {
        // Per account, like the other slash-suffixed keys; false when nothing is stored.
        return prefs.getBoolean(accountId + PREF_CONTACT_ACCESS_PERMANENT_DENY, false);
    }


    private static final String PREF_CONTACT_SETTINGS_VISITED = "/ContactsSettingsVisited";
    public void setContactsSettingsVisited(final String accountId, final boolean isContactsSettingsVisited)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(accountId + PREF_CONTACT_SETTINGS_VISITED, isContactsSettingsVisited);
        editor.apply();
    }

    public boolean isContactsSettingsVisited(final String accountId)
    {
        return prefs.getBoolean(accountId + PREF_CONTACT_SETTINGS_VISITED, false);
    }


    private static final String PREF_CONTACT_SHOW_ASKED = "/ContactsShowAsked";
    /**
     * Storing true here is what makes needsContactsExplanation return false for that account.
     */
    public void setContactsShowAsked(final String accountId, final boolean contactsShowAsked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(accountId + PREF_CONTACT_SHOW_ASKED, contactsShowAsked);
        editor.apply();
    }

    public boolean needsContactsExplanation(final String accountId) {
        // True until the "asked" flag is stored as true, i.e. while the contacts explanation is
        // still to be shown.
        return !prefs.getBoolean(accountId + PREF_CONTACT_SHOW_ASKED, false);
    }


    private static final String PREF_IS_APP_RATED = "IsAppRated";
    public void setAppRated(final boolean isAppRated) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_IS_APP_RATED, isAppRated);
        editor.apply();
    }

    public boolean isAppNotRated() {
        // True while the app has not been marked rated.
        return !prefs.getBoolean(PREF_IS_APP_RATED, false);
    }

    /** When the user was last asked for feedback, and whether they gave it or declined for good. */
    public void setFeedbackTime(final long time, final boolean done) {
        // Both values are put on one editor and saved by one apply, so they are written together.
        prefs.edit().putLong("FeedbackTime", time).putBoolean("FeedbackDone", done).apply();
    }

    /** The soft keyboard's last known height in pixels, 0 before one is known. */
    public int getKeyboardHight() {
        // The key keeps the spelling "KeyboardHight". Saved values are read back by key name, so
        // changing this or any other key string would lose the values already stored.
        return prefs.getInt("KeyboardHight", 0);
    }

    public void setKeyboardHight(int height) {
        prefs.edit().putInt("KeyboardHight", height).apply();
    }

    public boolean getAppFirstTimeOpened()
    {
        // Defaults to false when the key has never been written.
        return prefs.getBoolean("AppFirstTimeOpened", false);
    }


    private static final String PREF_FIRST_PAYG = "firstPayg";
    public boolean getFirstPayAsYouGo() {
        // Defaults to true, and the setter below can only write false, so this flag turns off once
        // and stays off.
        return prefs.getBoolean(PREF_FIRST_PAYG, true);
    }

    public void setFirstPayAsYouG() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_FIRST_PAYG, false);
        editor.apply();
    }

    private static final String DynamicLinkUrl = "dynamicLinkUrl";

    public String getDynamicLinkUrl() {
        // Returns an empty string, not null, when no link is stored.
        return prefs.getString(DynamicLinkUrl, "");
    }

    public void setDynamicLinkUrl(final String dynamicLinkUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DynamicLinkUrl, dynamicLinkUrl);
        editor.apply();
    }
    //User referral code
    private static final String PREF_REFERRAL_CODE = "referralCode";

    /**
     * Overwrites any earlier code, so only one code is kept.
     */
    public void addUserReferralCode(final String referralCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_REFERRAL_CODE, referralCode);
        editor.apply();
    }

    public String getReferralCode() {
        // An empty string when no code has been stored, like the other string getters in this
        // class.
        return prefs.getString(PREF_REFERRAL_CODE, "");
    }

    private static final String PREF_REFERRAL_VALUE = "referralValue";

    public void addReferralValue(final String referralValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_REFERRAL_VALUE, referralValue);
        editor.apply();
    }

    public String getReferralValue() {
        return prefs.getString(PREF_REFERRAL_VALUE, "");
    }




    // manage the device id
    private static final String PREF_DEVICE_ID = "DeviceId";

    public void addDeviceId(final String deviceId)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_DEVICE_ID, deviceId);
        editor.apply();
    }

    public String getDeviceId()
    {
        // An empty string until addDeviceId has saved an id; each addDeviceId call replaces the
        // stored id rather than adding to it.
        return prefs.getString(PREF_DEVICE_ID, "");
    }




    //push token

    private static final String IS_PUSH_TOKEN_ADDED = "push_token";
    /**
     * False until setPushTokenAdded runs; that setter can only store true.
     */
    public boolean isPushTokenAdded(){
        return prefs.getBoolean(IS_PUSH_TOKEN_ADDED, false);
    }
    public void setPushTokenAdded() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_PUSH_TOKEN_ADDED, true);
        editor.apply();
    }
}
