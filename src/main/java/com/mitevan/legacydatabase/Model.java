/*
 * Holds the table names and column names of a local SQL database as string constants, one nested
 * class per table, and builds the CREATE TABLE and CREATE INDEX statements from those same
 * constants in the nested Queries class. Because each statement is concatenated from the holder
 * constants rather than retyped, changing a column string in its holder also changes the matching
 * statement. Participant and its subclasses Group, Contact and BroadCast add instance fields for
 * per-chat settings to three of the holders. Index statements name tables that must already exist,
 * so a table's creator has to run before any index creator that targets it.
 */
package com.mitevan.legacydatabase;

import java.io.Serializable;

/**
 * Serves only as a namespace: it declares no fields or methods of its own, and every nested class
 * is static, so each is reached as Model.X without creating a Model.
 */
public class Model {

    // ================================== XMPP message table ===============================================

    public static class XmppMessage {
        /**
         * These four int codes sit beside the message column names, but nothing in this class ties
         * them to a column. Their values are not consecutive (8, 9, 10, then 22), so code that
         * checks them must compare exact values rather than test a range.
         */
        public static final int MESSAGE_CONTENT_GROUP_CREATED = 8;
        public static final int MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED = 9;
        public static final int MESSAGE_CONTENT_GROUP_IMAGE_CHANGED = 10;
        public static final int MESSAGE_CONTENT_GROUP_IMAGE_REMOVED = 22;
        /**
         * MESSAGES_TABLE_NAME is used both by MESSAGES_TABLE_CREATOR and by the three messages
         * index creators, so renaming it moves the table and all three indexes together.
         */
        public static final String MESSAGES_TABLE_NAME = "messages";

        /**
         * "_id" is declared INTEGER PRIMARY KEY AUTOINCREMENT in the creator, so the database
         * assigns it. With AUTOINCREMENT, SQLite does not reuse the id of a deleted row.
         */
        public static final String FIELD_ID = "_id";
        /**
         * xmpp_id is plain TEXT with no uniqueness constraint, so two rows can hold the same
         * value. Lookups on it go through messages_xmpp_id_index.
         */
        public static final String FIELD_XMPPID = "xmpp_id";
        /**
         * participant is indexed by messages_contact_index, so filtering rows with participant = ?
         * can use that index instead of scanning the whole table.
         */
        public static final String FIELD_PARTICIPANT = "participant";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        public static final String FIELD_SENDER = "sender_jid";
        public static final String FIELD_BODY = "message_body";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_DATE = "date";
        public static final String FIELD_DELIVERY_TIME = "delivery_time";
        public static final String FIELD_SEEN_TIME = "seen_time";
        /**
         * Declared BOOLEAN in the creator. SQLite has no boolean storage class and gives the
         * column NUMERIC affinity, so values are stored as integers such as 0 and 1.
         */
        public static final String FIELD_DELIVERED = "delivered";
        public static final String FIELD_IS_GROUP = "is_group";
        public static final String FIELD_READ = "read";
        public static final String FIELD_CONTENT_TYPE = "content_type";
        public static final String FIELD_IS_PRIVATE = "is_private";
        /**
         * Stored as TEXT with DEFAULT '-1'. A row inserted without this column therefore reads
         * back as the string "-1", not as the integer -1.
         */
        public static final String FIELD_CALL_DURATION = "call_duration";
        public static final String FIELD_BROADCAST_XMPPID = "broadcast_id";
        public static final String FIELD_LINK_PREVIEW_IMAGE_URL = "link_image_url";
        public static final String FIELD_LINK_PREVIEW_IMAGE_PATH = "link_image_path";
        public static final String FIELD_LINK_PREVIEW_DESCRIPTION = "link_description";
        public static final String FIELD_LINK_PREVIEW_URL = "link_url";
        /**
         * Like call_duration, this column is TEXT with DEFAULT '-1', so an unset value comes back
         * as the string "-1".
         */
        public static final String FIELD_CALL_STATUS = "call_status";
        public static final String FIELD_MESSAGE_GENERATED_ID = "generated_id";
        /**
         * Defaults to the integer 0 when an insert leaves it out.
         */
        public static final String FIELD_MESSAGE_ENCRYPTION_STATUS = "encryption_status";

    }

    /**
     * Column names for the accounts table. Every constant here appears in ACCOUNT_TABLE_CREATOR.
     * No foreign key in this class points at accounts._id, so the user_profile_id columns in other
     * tables are linked to it only by matching values.
     */
    public static class UserProfile {
        public static final String ACCOUNTS_TABLE_NAME = "accounts";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_USERNUMBER = "user_number";
        public static final String FIELD_USER_NAME = "user_name";
        /**
         * balance is created as TEXT, so a numeric balance is stored and compared as a string
         * unless it is converted when read.
         */
        public static final String FIELD_BALANCE = "balance";
        public static final String FIELD_EMAIL = "email";
        public static final String FIELD_PUBLIC_KEY = "public_key";
        public static final String FIELD_PASSWORD = "password";

        public static final String FIELD_COUNTRY_CODE = "country_code";
        /**
         * The column string is "status_Message" with a capital M. SQLite matches column names
         * without regard to case, so a query that spells it "status_message" still finds this
         * column.
         */
        public static final String FIELD_STATUS_MESSAGE = "status_Message";

        public static final String FIELD_PRIVATE_KEY = "private_key";
        public static final String FIELD_PRESENCE = "presence";
        public static final String FIELD_ACTIVE = "active";
        public static final String FIELD_ALIAS = "alias";
        public static final String FIELD_GCM_ID = "gcm_registration_id";
        public static final String FIELD_READ_CONTACTS = "read_contacts";
        public static final String FIELD_AVATAR_ID = "avatar_id";
        public static final String FIELD_AVATAR_DATA = "avatar_data";
        public static final String FIELD_IMAGE_FILE_ID = "image_file_id";
        public static final String FIELD_CITY = "city";
        public static final String FIELD_ADDRESS = "address";
        public static final String FIELD_RESOURCE_ID = "resource_id";
        /**
         * The four *_version columns are all TEXT in the creator, so the database imposes no
         * numeric format or ordering on them.
         */
        public static final String FIELD_GROUP_VERSION = "group_version";
        public static final String FIELD_ROSTER_VERSION = "roster_version";
        public static final String FIELD_PRIVACY_VERSION = "privacy_version";
        public static final String FIELD_BLOCK_VERSION = "block_version";
        /**
         * The four privacy columns and seen_enabled are INTEGER with no default, so a row inserted
         * without them holds NULL there, not 0.
         */
        public static final String FIELD_CALL_PRIVACY = "call_privacy";
        public static final String FIELD_TEXT_PRIVACY = "text_privacy";
        public static final String FIELD_INFO_PRIVACY = "info_privacy";
        public static final String FIELD_LAST_SEEN_PRIVACY = "last_seen_privacy";
        public static final String FIELD_SEEN_PRIVACY = "seen_enabled";
    }

    /**
     * Only static constants are declared here. Serializable therefore adds nothing: static fields
     * are never written by Java serialization, so a serialized instance carries no state.
     */
    public static class Transactions implements Serializable {
        public static final String TRANSACTIONS_TABLE_NAME = "transactions";


        public static final String FIELD_ID = "_id";
        /**
         * transaction_id is TEXT with no unique constraint. The autoincrement "_id" is the only
         * key on the table.
         */
        public static final String FIELD_TRANSACTION_ID = "transaction_id";
        /**
         * user_id is NOT NULL in the creator and indexed by transactions_user_profile_id_index, so
         * every insert must supply it.
         */
        public static final String FIELD_USER_ID = "user_id";
        public static final String FIELD_DATE = "date";
        public static final String FIELD_AMOUNT = "amount";
        public static final String FIELD_BENEFICIARY = "beneficiary";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_STATUS = "status";
        /**
         * operatorName, productId, countryName, operatorId and countryId are camel-case column
         * strings, unlike the snake_case names used elsewhere in this class. Queries must use
         * these exact strings.
         */
        public static final String FIELD_OPERATOR_NAME = "operatorName";
        public static final String FIELD_PRODUCT_ID = "productId";
        public static final String FIELD_PURCHASE_DATA = "purchase_data";
        public static final String FIELD_DATA_SIGNATURE = "data_signature";
        public static final String FIELD_COUNTY_NAME = "countryName";
        public static final String FIELD_OPERATOR_ID = "operatorId";
        /**
         * countryId, operatorId and productId default to -2 in the creator. A row that leaves them
         * out reads back -2, not NULL.
         */
        public static final String FIELD_COUNTY_ID = "countryId";

    }

    /**
     * The session_keys_ids table has no primary key or unique constraint, so inserting the same
     * generated_id and jid twice produces two rows.
     */
    public static class SessionKeyIds {

        public static final String SESSION_KEY_IDS_TABLE_NAME = "session_keys_ids";


        public static final String FIELD_GENERATED_ID = "generated_id";
        public static final String FIELD_JID = "jid";
        public static final String FIELD_MESSAGE_KEY = "message_key";
        public static final String FIELD_GID_STATUS = "status";
        /**
         * type defaults to 0 in the creator, while status has no default and is NULL when left
         * out.
         */
        public static final String FIELD_ID_TYPE = "type";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";

    }

    /**
     * seen_exception has the composite primary key (jid, user_profile_id), so a second insert of
     * the same pair fails unless the insert names a conflict rule. user_profile_id is TEXT here,
     * while most other tables declare it INTEGER.
     */
    public static class SeenException implements Serializable {

        public static final String TABLE_NAME = "seen_exception";

        public static final String FIELD_JID = "jid";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
    }

    /**
     * rooms_members has no key, so a member can appear more than once for the same room_server_id.
     */
    public static class RoomMember {
        public static final String ROOM_MEMBER_TABLE_NAME = "rooms_members";

        // Columns
        public static final String FIELD_ROOM_SERVER_ID = "room_server_id";
        /**
         * member_jid together with room_server_id is what the rows carry to identify a member, but
         * neither column is constrained to be unique.
         */
        public static final String FIELD_MEMBER_JID = "member_jid";
        public static final String FIELD_MEMBER_NAME = "name";
        public static final String FIELD_STATUS = "status";
        public static final String FIELD_IS_OWNER = "is_owner";
    }

    /**
     * Constants prefixed FILED_ stand as written. Their string values "group_jid", "token" and
     * "type" are the real column names.
     */
    public static class Room {
        public static final String ROOM_TABLE_NAME = "rooms";

        //Columns
        public static final String FIELD_SERVER_ID = "server_id";
        public static final String FIELD_USER_ID = "user_id";
        public static final String FIELD_OWNER_JID = "owner_jid";
        public static final String FILED_GROUP_JID = "group_jid";
        public static final String FIELD_NAME = "name";
        /**
         * created_date is TEXT, so sorting by it is textual. For example, "9" sorts after "10",
         * because comparison starts with the first character and 9 is greater than 1.
         */
        public static final String FIELD_CREATION_TIME = "created_date";
        public static final String FIELD_STATUS = "status";
        public static final String FIELD_IS_GROUP = "is_group";
        public static final String FILED_TOKEN = "token";
        public static final String FILED_TYPE = "type";
        /**
         * duration is also TEXT, as is the call-related duration in the calls table.
         */
        public static final String FIELD_DURATION = "duration";
    }

    /**
     * recent_chats has the primary key (jid, user_profile_id), so it holds at most one row per jid
     * for each profile. Updating a chat must update or replace that row rather than insert a new
     * one.
     */
    public static class RecentChat {

        public static final String RECENT_CHATS_TABLE_NAME = "recent_chats";

        public static final String FIELD_MESSAGE_ID = "message_id";
        public static final String FIELD_JID = "jid";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        public static final String FIELD_NAME = "name";
        public static final String FIELD_LAST_MESSAGE = "last_message";
        public static final String FIELD_DATE = "date";
        public static final String FIELD_DELIVERY = "delivery";
        /**
         * "mute_Notification" is the same string used by Group and Contact. Because SQLite ignores
         * case in column names, queries may spell it in lower case.
         */
        public static final String FIELD_MUTE_NOTIFICATION = "mute_Notification";
        public static final String FIELD_PREVENT_NOTIFICATION = "prevent_notification";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_UNREAD_COUNT = "unread_count";
        public static final String FIELD_SENDER = "sender_jid";
        public static final String FIELD_PARTICIPANT_TYPE = "participant_type";
        public static final String FIELD_CONTENT_TYPE = "content_type";
        /**
         * Here the column string is "isPrivate", while Group, Contact and XmppMessage use
         * "is_private". A query against recent_chats must use this constant's value.
         */
        public static final String FIELD_IS_PRIVATE = "isPrivate";
    }

    /**
     * Instance state shared by Group, Contact and BroadCast. Its fields are the only non-constant
     * members in Model, and they are serialized together with those subclasses.
     */
    public static class Participant implements Serializable {
        public String jid;
        public String name;
        /**
         * Inside Model, the simple name File resolves to the nested Model.File, not java.io.File,
         * which is not imported. Model.File is Serializable, so this field does not block
         * serialization of a Participant.
         */
        public File file;
        public String messageKey;
        public String InChatBackground;
        /**
         * The three notification fields start at -1, while the matching table columns default to
         * 0. A value of -1 therefore means the field was never assigned, because no column default
         * produces it.
         */
        public int muteNotification = -1;
        public int preventNotification = -1;
        public int muteInternalNotification = -1;
    }

    /**
     * groups_memebers rows are keyed by (group_id, member_id) and tied to groups through a foreign
     * key. See GROUPS_MEMBERS_TABLE_CREATOR.
     */
    public static class GroupMember implements Serializable {

        /**
         * The stored table name is the exact string "groups_memebers". Any raw SQL must match it
         * character for character.
         */
        public static final String GROUPS_MEMBERS_TABLE_NAME = "groups_memebers";

        public static final String FIELD_GROUP_ID = "group_id";
        public static final String FIELD_MEMBER_ID = "member_id";
        public static final String FIELD_PUBLIC_KEY = "public_key";

        public static final String FIELD_JOIN_TIME = "join_time";
        public static final String FIELD_ROLE = "role";
        public static final String FIELD_MEMBER_NAME = "member_name";
        public static final String FIELD_FILE_ID = "file_id";
    }

    /**
     * Inherits the Participant instance fields. Its static constants describe the groups table,
     * and GROUPS_TABLE_CREATOR uses every one of them.
     */
    public static class Group extends Participant implements Serializable {


        public static final String GROUPS_TABLE_NAME = "groups";

        /**
         * group_id is the TEXT primary key of groups and the target of the ON DELETE CASCADE
         * foreign key from groups_memebers. Its value must match exactly for member rows to refer
         * to the group.
         */
        public static final String FIELD_GROUP_ID = "group_id";
        public static final String FIELD_IMAGE_FILE_ID = "image_file_id";
        public static final String FIELD_SUBJECT = "subject";
        public static final String FIELD_CREATION_TIME = "creation_time";
        public static final String FIELD_MUTE_NOTIFICATION = "mute_Notification";
        public static final String FIELD_PREVENT_NOTIFICATION = "prevent_notification";
        public static final String FIELD_MUTE_INTERNAL_NOTIFICATION = "mute_internal_notification";
        public static final String FIELD_INCHAT_BACKGROUND = "inchat_background";
        public static final String FIELD_IS_PRIVATE = "is_private";
        public static final String FIELD_MESSAGE_KEY = "message_key";
    }

    /**
     * inchat_tabs has an autoincrement "_id" and two indexes, one on contact_number and one on
     * user_profile_id.
     */
    public static class InChatTabInfo {
        public static final String INCHAT_TABS_TABLE_NAME = "inchat_tabs";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        public static final String FIELD_CONTACT_NUMBER = "contact_number";
        /**
         * The constant name says TAP and the column string is "tap_type". Both stand as written.
         */
        public static final String FIELD_TAP_TYPE = "tap_type";
    }


    /**
     * gsm_voice_messages keys rows by an autoincrement "_id". server_id and remote_id are plain
     * TEXT with no uniqueness constraint.
     */
    public static class GSMVoiceMessage implements Serializable {

        public static final String VOICE_MESSAGES_TABLE_NAME = "gsm_voice_messages";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        public static final String FIELD_PARTICIPANT_NUMBER = "participant_number";
        public static final String FIELD_REMOTE_ID = "remote_id";
        public static final String FIELD_SERVER_ID = "server_id";
        public static final String FIELD_CREATION_TIME = "creation_time";
        public static final String FIELD_SCHEDULED_TIME = "scheduled_time";
        public static final String FIELD_DELIVERY_TIME = "delivery_time";
        /**
         * cost is TEXT here and in calls, so amounts are stored as strings.
         */
        public static final String FIELD_COST = "cost";
        public static final String FIELD_STATUS = "status";
        public static final String FIELD_FILE_URL = "file_url";
        public static final String FIELD_DURATION = "duration";
        public static final String FIELD_LOCAL_LOCATION = "local_location";
    }


    /**
     * Besides column names, this class holds int codes for the type and status columns. It is also
     * the type of Participant.file.
     */
    public static class File implements Serializable {

        public static final String FILE_TABLE_NAME = "files";

        /**
         * The constant is named FIELD_FILE_ID, but its column string is "_id", which the creator
         * makes the autoincrement primary key.
         */
        public static final String FIELD_FILE_ID = "_id";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_REMOTE_IMAGE_ID = "remote_image_id";
        public static final String FIELD_DIRECTION = "direction";
        public static final String FIELD_STATUS = "status";
        public static final String FIELD_FORWARD_COUNTER = "forward_counter";
        public static final String FIELD_FIRST_LOCAL_LOCATION = "first_local_location";
        public static final String FIELD_SECOND_LOCAL_LOCATION = "second_local_location";
        public static final String FIELD_REMOTE_LOCATION = "remote_location";
        public static final String FIELD_SECOND_REMOTE_LOCATION = "second_remote_location";
        /**
         * file_size and duration are TEXT columns, so numeric comparison or sorting on them needs
         * a cast. For example, '100' < '20' is true as text.
         */
        public static final String FIELD_FILE_SIZE = "file_size";
        public static final String FIELD_DURATION = "duration";
        public static final String FIELD_FILE_KEY = "file_key";
        public static final String FIELD_CAPTION = "caption";
        public static final String FIELD_FILE_TITLE = "file_title";
        public static final String FIELD_FILE_FORMAT = "file_format";

        /**
         * The type codes skip 2, 4 and 5 (0, 1, 3, 6), so they cannot be used as array indexes or
         * checked as a contiguous range.
         */
        public static final int FILE_TYPE_AUDIO = 0;
        public static final int FILE_TYPE_VIDEO = 1;
        public static final int FILE_TYPE_IMAGE = 3;
        public static final int FILE_TYPE_VOICE_MESSAGE = 6;
        /**
         * The only status code declared here. Any other value in the status column has no constant
         * in this class.
         */
        public static final int FILE_STATUS_SUCCESS = 1;
    }


    /**
     * Inherits the Participant instance fields. The roster creator declares every constant below
     * as a column of user_roster.
     */
    public static class Contact extends Participant implements Serializable {


        public static final String ROSTER_TABLE_NAME = "user_roster";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        public static final String FIELD_PHONE = "phone";
        public static final String FIELD_NAME = "name";
        public static final String FIELD_STATUS_MESSAGE = "status_message";
        public static final String FIELD_PUBLIC_KEY = "public_key";
        public static final String FIELD_PRESENCE = "presence";
        /**
         * The column string is "subsrcribtion", spelled as shown. Queries must use the constant
         * rather than retyping the name.
         */
        public static final String FIELD_SUBSCRIBTION = "subsrcribtion";
        public static final String FIELD_AVATAR_ID = "avatar_id";
        public static final String FIELD_AVATAR_DATA = "avatar_data";
        public static final String FIELD_IMAGE_FILE_ID = "image_file_id";
        public static final String FIELD_MUTE_NOTIFICATION = "mute_Notification";
        public static final String FIELD_PREVENT_NOTIFICATION = "prevent_notification";
        public static final String FIELD_MUTE_INTERNAL_NOTIFICATION = "mute_internal_notification";
        public static final String FIELD_LAST_SEEN = "last_seen";
        public static final String FIELD_INCHAT_BACKGROUND = "inchat_background";
        /**
         * is_blocked defaults to 1, while is_private defaults to 0. A roster row inserted without
         * either column gets is_blocked = 1.
         */
        public static final String FIELD_IS_BLOCKED = "is_blocked";
        public static final String FIELD_IS_PRIVATE = "is_private";
        public static final String FIELD_SEEN_ENABLE = "seen_is_enabled";
        public static final String FIELD_MESSAGE_KEY = "message_key";

    }

    /**
     * calls is keyed by an autoincrement "_id". It is indexed on contact and on user_profile_id,
     * and call_id has no uniqueness constraint.
     */
    public static class Call implements Serializable {
        public static final String CALLS_TABLE_NAME = "calls";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_CALL_ID = "call_id";
        public static final String FIELD_CONFERENCE_TOKEN = "conference_token";
        public static final String FIELD_GROUP_CONFERENCE_JID = "group_conference_jid";
        public static final String FIELD_CONTACT = "contact";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_DATE = "date";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        /**
         * duration is TEXT with DEFAULT '0', so an unset duration reads back as the string "0".
         * The messages table uses '-1' for its own duration column.
         */
        public static final String FIELD_DURATION = "duration";
        public static final String FIELD_STATUS = "status";
        public static final String FIELD_CALL_TYPE = "call_type";
        /**
         * Both is_blabla_call and seen are BOOLEAN with no default, so they hold NULL until
         * written.
         */
        public static final String FIELD_IS_BLABLA_CALL = "is_blabla_call";
        public static final String FIELD_COST = "cost";
        public static final String FIELD_SEEN = "seen";
    }


    /**
     * broadcasts_members has no key, so the same member_id can be stored more than once for one
     * broadcast_id.
     */
    public static class BroadCastMember implements Serializable {

        public static final String BROADCAST_MEMBER_TABLE_NAME = "broadcasts_members";

        public static final String FIELD_BROADCAST_MEMBER_ID = "member_id";
        public static final String FIELD_BROADCAST_ID = "broadcast_id";
        public static final String FIELD_MEMBER_NAME = "member_name";
        public static final String FIELD_FILE_ID = "file_id";
    }

    /**
     * Inherits the Participant instance fields. The broadcasts table it describes has no primary
     * key, so broadcast_id may repeat.
     */
    public static class BroadCast extends Participant implements Serializable {

        public static final String BROADCAST_TABLE_NAME = "broadcasts";

        public static final String FIELD_USER_ID = "user_id";
        public static final String FIELD_BROADCAST_ID = "broadcast_id";
        public static final String FIELD_NAME = "name";
        /**
         * creation_time is TEXT in broadcasts, whereas groups stores creation_time as INTEGER.
         * Ordering by it here is textual.
         */
        public static final String FIELD_CREATION_TIME = "creation_time";
        public static final String FIELD_INCHAT_BACKGROUND = "inchat_background";
        public static final String FIELD_MESSAGE_KEY = "message_key";
    }


    /**
     * announcement has no key. Its user_profile_id is TEXT, and file_type, read and file_status
     * are its only INTEGER columns.
     */
    public static class Announcement {
        public static final String ANNOUNCEMENT_TABLE_NAME = "announcement";

        public static final String FIELD_ANNOUNCEMENT_ID = "announcement_id";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        public static final String FIELD_TITLE = "title";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_SUBTITLE = "sub_title";
        public static final String FIELD_BODY = "body";
        public static final String FIELD_READ = "read";
        public static final String FIELD_FILE_NAME = "file_name";
        /**
         * The column string is "secondfFileName", spelled as shown. Only this constant gives its
         * exact form.
         */
        public static final String FIELD_Second_FILE_NAME = "secondfFileName";
        public static final String FIELD_FILE_DOMAIN = "domain";
        public static final String FIELD_FILE_TYPE = "file_type";
        public static final String FIELD_FILE_STATUS = "file_status";
        /**
         * Both call-to-action columns use camel-case strings ("callToActionName",
         * "callToActionURL") and are TEXT.
         */
        public static final String FIELD_ACTION_NAME = "callToActionName";
        public static final String FIELD_ACTION_URL = "callToActionURL";

    }


    /**
     * user_contacts declares "_id" as plain TEXT without a key, unlike the autoincrement "_id" in
     * most other tables. Nothing enforces unique ids here.
     */
    public static class AddressBookContact implements Serializable {

        public static final String USER_CONTACTS_TABLE_NAME = "user_contacts";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_USER_PROFILE_ID = "user_profile_id";
        public static final String FIELD_PHONE = "phone";
        public static final String FIELD_CONTACT_NAME = "contact_name";
        public static final String FIELD_SENT = "sent";
    }

    // Videos
    public static class VideoEditedInfo {
        /**
         * The table-name constant is VIDEO_EDIT_NAME, and its value "video_edited_info" is the
         * stored table name.
         */
        public static final String VIDEO_EDIT_NAME = "video_edited_info";

        public static final String FIELD_ID = "_id";
        public static final String FIELD_FILE_ID = "file_id";
        public static final String FIELD_bitrate = "bitrate";
        /**
         * compress and videoRecordedInBlaBla are BOOLEAN in the creator, so they are stored as
         * integers with NUMERIC affinity.
         */
        public static final String FIELD_compress = "compress";
        public static final String FIELD_startTime = "startTime";
        public static final String FIELD_endTime = "endTime";
        /**
         * rotationValue is TEXT, while the width, height, bitrate and time columns are INTEGER.
         */
        public static final String FIELD_rotationValue = "rotationValue";
        public static final String FIELD_originalWidth = "originalWidth";
        public static final String FIELD_originalHeight = "originalHeight";
        public static final String FIELD_resultWidth = "resultWidth";
        public static final String FIELD_resultHeight = "resultHeight";
        public static final String FIELD_originalPath = "originalPath";
        public static final String FIELD_outputFilePath = "outputFilePath";
        public static final String FIELD_videoRecordedInBlaBla = "videoRecordedInBlaBla";
    }


    /**
     * Each field is a static final String built only from literals and other compile-time
     * constants. Java therefore folds every statement into a single constant string at compile
     * time, with no concatenation at run time.
     */
    public static class Queries {

        /**
         * Produces "CREATE TABLE IF NOT EXISTS announcement ( announcement_id TEXT, ...);". IF NOT
         * EXISTS makes a second run leave an existing table untouched, which also means it never
         * adds columns to an older table.
         */
        public static final String ANNOUNCEMENT_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + Announcement.ANNOUNCEMENT_TABLE_NAME + " ( "
                + Announcement.FIELD_ANNOUNCEMENT_ID + " TEXT, "
                + Announcement.FIELD_USER_PROFILE_ID + " TEXT, "
                + Announcement.FIELD_TITLE + " TEXT, "
                + Announcement.FIELD_TYPE + " TEXT, "
                + Announcement.FIELD_SUBTITLE + " TEXT, "
                + Announcement.FIELD_BODY + " TEXT, "
                + Announcement.FIELD_FILE_TYPE + " INTEGER, "
                + Announcement.FIELD_READ + " INTEGER, "
                + Announcement.FIELD_FILE_NAME + " TEXT, "
                + Announcement.FIELD_Second_FILE_NAME + " TEXT, "
                + Announcement.FIELD_FILE_DOMAIN + " TEXT, "
                + Announcement.FIELD_FILE_STATUS + " INTEGER, "
                + Announcement.FIELD_ACTION_NAME + " TEXT, "
                + Announcement.FIELD_ACTION_URL + " TEXT "
                + ");";

        /**
         * Columns appear here in a different order from the holder's constants, for example
         * compress after resultWidth. Only positional access, such as an insert without a column
         * list, depends on this order.
         */
        public static final String VIDEO_INFO_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + VideoEditedInfo.VIDEO_EDIT_NAME + " ("
                + VideoEditedInfo.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + VideoEditedInfo.FIELD_FILE_ID + " INTEGER, "
                + VideoEditedInfo.FIELD_bitrate + " INTEGER,"
                + VideoEditedInfo.FIELD_startTime + " INTEGER,"
                + VideoEditedInfo.FIELD_endTime + " INTEGER,"
                + VideoEditedInfo.FIELD_rotationValue + " TEXT,"
                + VideoEditedInfo.FIELD_originalWidth + " INTEGER,"
                + VideoEditedInfo.FIELD_originalHeight + " INTEGER, "
                + VideoEditedInfo.FIELD_resultWidth + " INTEGER, "
                + VideoEditedInfo.FIELD_compress + " BOOLEAN , "
                + VideoEditedInfo.FIELD_videoRecordedInBlaBla + " BOOLEAN , "
                + VideoEditedInfo.FIELD_resultHeight + " INTEGER, "
                + VideoEditedInfo.FIELD_originalPath + " TEXT, "
                + VideoEditedInfo.FIELD_outputFilePath + " TEXT  "
                + ");";

        // Database name and version
        public static final String DATABASE_NAME = "com.mitevan.db";
        /**
         * Being a compile-time constant, DATABASE_VERSION is copied into each class that
         * references it when that class is compiled. Changing it takes effect only after those
         * classes are recompiled.
         */
        public static final int DATABASE_VERSION = 64;

        /**
         * Builds user_roster with an autoincrement "_id". The three notification flags default to
         * 0, is_blocked to 1 and is_private to 0.
         */
        public static final String ROSTER_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + Contact.ROSTER_TABLE_NAME + " ("
                + Contact.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Contact.FIELD_USER_PROFILE_ID + " INTEGER, "
                + Contact.FIELD_PHONE + " TEXT,"
                + Contact.FIELD_NAME + " TEXT,"
                + Contact.FIELD_STATUS_MESSAGE + " TEXT,"
                + Contact.FIELD_PRESENCE + " INTEGER,"
                + Contact.FIELD_SUBSCRIBTION + " INTEGER,"
                + Contact.FIELD_AVATAR_ID + " TEXT, "
                + Contact.FIELD_LAST_SEEN + " INTEGER, "
                + Contact.FIELD_MUTE_NOTIFICATION + " BOOLEAN DEFAULT 0, "
                + Contact.FIELD_PREVENT_NOTIFICATION + " BOOLEAN DEFAULT 0, "
                + Contact.FIELD_MUTE_INTERNAL_NOTIFICATION + " BOOLEAN DEFAULT 0, "
                + Contact.FIELD_AVATAR_DATA + " BLOB, "
                + Contact.FIELD_IMAGE_FILE_ID + " TEXT, "
                + Contact.FIELD_INCHAT_BACKGROUND + " TEXT, "
                + Contact.FIELD_IS_BLOCKED + " INTEGER DEFAULT 1,"
                + Contact.FIELD_IS_PRIVATE + " INTEGER DEFAULT 0, "
                + Contact.FIELD_SEEN_ENABLE + " INTEGER, "
                + Contact.FIELD_PUBLIC_KEY + " TEXT, "
                + Contact.FIELD_MESSAGE_KEY + " TEXT"
                + ");";

        /**
         * Evaluates to "CREATE INDEX phone_index ON user_roster(phone);". Without IF NOT EXISTS,
         * it raises an error when the index already exists, so it must run only once, after
         * user_roster is created.
         */
        public static final String USER_ROSTER_PHONE_ID_INDEX = "CREATE INDEX " + "phone_index" + " ON "
                + Contact.ROSTER_TABLE_NAME + "(" + Contact.FIELD_PHONE + ");";

        /**
         * Every index statement from here on also lacks IF NOT EXISTS. Each must run exactly once
         * and after its table exists.
         */
        public static final String USER_ROSTER_USER_PROFILE_ID_INDEX = "CREATE INDEX " + "user_roster_profile_id_index"
                + " ON " + Contact.ROSTER_TABLE_NAME + "(" + Contact.FIELD_USER_PROFILE_ID + ");";

        /**
         * Evaluates to "CREATE INDEX messages_xmpp_id_index ON messages(xmpp_id);".
         */
        public static final String MESSAGES_XMPP_ID_INDEX = "CREATE INDEX " + "messages_xmpp_id_index" + " ON "
                + XmppMessage.MESSAGES_TABLE_NAME + "(" + XmppMessage.FIELD_XMPPID + ");";

        public static final String MESSAGES_CONTACT_INDEX = "CREATE INDEX " + "messages_contact_index"
                + " ON " + XmppMessage.MESSAGES_TABLE_NAME + "(" + XmppMessage.FIELD_PARTICIPANT + ");";

        public static final String MESSAGES_USER_PROFILE_ID_INDEX = "CREATE INDEX " + "messages_user_profile_id_index"
                + " ON " + XmppMessage.MESSAGES_TABLE_NAME + "(" + XmppMessage.FIELD_USER_PROFILE_ID + ");";

        /**
         * "+Call" has no space before it, but that only affects Java spacing. The string is
         * "CREATE INDEX calls_contact_index ON calls(contact);".
         */
        public static final String CALLS_CONTACT_INDEX = "CREATE INDEX " + "calls_contact_index"
                + " ON " + Call.CALLS_TABLE_NAME + "(" +Call.FIELD_CONTACT + ");";

        public static final String CALLS_USER_PROFILE_ID_INDEX = "CREATE INDEX " + "calls_user_profile_id_index"
                + " ON " + Call.CALLS_TABLE_NAME + "(" +Call.FIELD_USER_PROFILE_ID + ");";

        /**
         * Evaluates to "CREATE INDEX CONTACT_NUMBER_index ON inchat_tabs(contact_number);". The
         * index name is built from a literal, not from the column constant.
         */
        public static final String INCHAT_TABS_CONTACT_NUMBER_INDEX = "CREATE INDEX " + "CONTACT_NUMBER" + "_index"
                + " ON " + InChatTabInfo.INCHAT_TABS_TABLE_NAME + "(" + InChatTabInfo.FIELD_CONTACT_NUMBER + ");";

        /**
         * The index name is formed from the bare column name, giving "CREATE INDEX
         * user_profile_id_index ON inchat_tabs(user_profile_id);". Index names share one namespace
         * across all tables in a SQLite database, so no other index may use that name.
         */
        public static final String INCHAT_TABS_USER_PROFILE_ID_INDEX = "CREATE INDEX " + Model.InChatTabInfo.FIELD_USER_PROFILE_ID + "_index"
                + " ON " + InChatTabInfo.INCHAT_TABS_TABLE_NAME + "(" + InChatTabInfo.FIELD_USER_PROFILE_ID + ");";

        /**
         * Builds messages with 24 columns. call_duration and call_status default to the string
         * '-1', and is_private and encryption_status default to 0.
         */
        public static final String MESSAGES_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + XmppMessage.MESSAGES_TABLE_NAME + " ("
                + XmppMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + XmppMessage.FIELD_XMPPID + " TEXT, "
                + XmppMessage.FIELD_USER_PROFILE_ID + " INTEGER, "
                + XmppMessage.FIELD_PARTICIPANT + " TEXT,"
                + XmppMessage.FIELD_SENDER + " TEXT, "
                + XmppMessage.FIELD_BODY + " TEXT,"
                + XmppMessage.FIELD_TYPE + " INTEGER,"
                + XmppMessage.FIELD_DATE + " INTEGER,"
                + XmppMessage.FIELD_DELIVERY_TIME + " INTEGER,"
                + XmppMessage.FIELD_SEEN_TIME + " INTEGER,"
                + XmppMessage.FIELD_IS_GROUP + " INTEGER,"
                + XmppMessage.FIELD_READ + " BOOLEAN,"
                + XmppMessage.FIELD_DELIVERED + " BOOLEAN, "
                + XmppMessage.FIELD_CONTENT_TYPE + " INTEGER, "
                + XmppMessage.FIELD_IS_PRIVATE + " INTEGER DEFAULT 0 , "
                + XmppMessage.FIELD_CALL_DURATION + " TEXT DEFAULT '-1', "
                + XmppMessage.FIELD_BROADCAST_XMPPID + " TEXT, "
                + XmppMessage.FIELD_LINK_PREVIEW_IMAGE_URL + " TEXT, "
                + XmppMessage.FIELD_LINK_PREVIEW_IMAGE_PATH + " TEXT, "
                + XmppMessage.FIELD_LINK_PREVIEW_DESCRIPTION + " TEXT,"
                + XmppMessage.FIELD_LINK_PREVIEW_URL + " TEXT,"
                + XmppMessage.FIELD_CALL_STATUS + " TEXT DEFAULT '-1',"
                + XmppMessage.FIELD_MESSAGE_GENERATED_ID + " TEXT,"
                + XmppMessage.FIELD_MESSAGE_ENCRYPTION_STATUS + " INTEGER DEFAULT 0"
                + ");";

        public static final String GROUPS_MEMBERS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + GroupMember.GROUPS_MEMBERS_TABLE_NAME + " ("
                + GroupMember.FIELD_GROUP_ID + " TEXT,"
                + GroupMember.FIELD_MEMBER_ID + " TEXT, "
                + GroupMember.FIELD_PUBLIC_KEY + " TEXT, "
                + GroupMember.FIELD_JOIN_TIME + " INTEGER, "
                + GroupMember.FIELD_ROLE + " INTEGER, "
                + GroupMember.FIELD_MEMBER_NAME + " TEXT, "
                + GroupMember.FIELD_FILE_ID + " TEXT, "
                + "PRIMARY KEY(" + GroupMember.FIELD_GROUP_ID
                + "," + GroupMember.FIELD_MEMBER_ID + "), "
                + "FOREIGN KEY (" + GroupMember.FIELD_GROUP_ID
                + ") references " + Group.GROUPS_TABLE_NAME + "("
                + Group.FIELD_GROUP_ID + ") ON DELETE CASCADE);";

        /**
         * group_id is the TEXT primary key that the member table's foreign key references.
         * image_file_id is INTEGER here, while Contact and UserProfile store image_file_id as
         * TEXT.
         */
        public static final String GROUPS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + Group.GROUPS_TABLE_NAME + " ("
                + Group.FIELD_GROUP_ID + " TEXT PRIMARY KEY,"
                + Group.FIELD_IMAGE_FILE_ID + " INTEGER ,"
                + Group.FIELD_SUBJECT + " TEXT ,"
                + Group.FIELD_CREATION_TIME + " INTEGER ,"
                + Group.FIELD_MUTE_NOTIFICATION + " BOOLEAN DEFAULT 0,"
                + Group.FIELD_PREVENT_NOTIFICATION + " BOOLEAN DEFAULT 0,"
                + Group.FIELD_MUTE_INTERNAL_NOTIFICATION + " BOOLEAN DEFAULT 0, "
                + Group.FIELD_INCHAT_BACKGROUND + " TEXT, "
                + Group.FIELD_IS_PRIVATE + " INTEGER DEFAULT 0, "
                + Group.FIELD_MESSAGE_KEY + " TEXT);";

        /**
         * Builds calls. duration defaults to '0', and cost is TEXT, so amounts come back as
         * strings.
         */
        public static final String CALLS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + Call.CALLS_TABLE_NAME + " ("
                + Call.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + Call.FIELD_CALL_ID + " TEXT ,"
                + Call.FIELD_CONFERENCE_TOKEN + " TEXT ,"
                + Call.FIELD_GROUP_CONFERENCE_JID + " TEXT ,"
                + Call.FIELD_CONTACT + " TEXT ,"
                + Call.FIELD_TYPE + " INTEGER ,"
                + Call.FIELD_DATE + " INTEGER ,"
                + Call.FIELD_USER_PROFILE_ID + " INTEGER ,"
                + Call.FIELD_DURATION + " TEXT DEFAULT '0' ,"
                + Call.FIELD_STATUS + " INTEGER , "
                + Call.FIELD_CALL_TYPE + " INTEGER , "
                + Call.FIELD_IS_BLABLA_CALL + " BOOLEAN , "
                + Call.FIELD_COST + " TEXT , "
                + Call.FIELD_SEEN + " BOOLEAN );";

        /**
         * Lists all 30 UserProfile columns with "_id" as the autoincrement key. Most columns have
         * no default and read NULL when not written.
         */
        public static final String ACCOUNT_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + UserProfile.ACCOUNTS_TABLE_NAME + " ("
                + UserProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + UserProfile.FIELD_USERNUMBER + " TEXT,"
                + UserProfile.FIELD_PASSWORD + " TEXT,"
                + UserProfile.FIELD_PUBLIC_KEY + " TEXT,"
                + UserProfile.FIELD_PRIVATE_KEY + " TEXT,"
                + UserProfile.FIELD_USER_NAME + " TEXT,"
                + UserProfile.FIELD_BALANCE + " TEXT,"
                + UserProfile.FIELD_COUNTRY_CODE + " TEXT,"
                + UserProfile.FIELD_STATUS_MESSAGE + " TEXT,"
                + UserProfile.FIELD_PRESENCE + " INTEGER,"
                + UserProfile.FIELD_ACTIVE + " INTEGER,"
                + UserProfile.FIELD_GCM_ID + " TEXT,"
                + UserProfile.FIELD_READ_CONTACTS + " INTEGER, "
                + UserProfile.FIELD_AVATAR_ID + " TEXT, "
                + UserProfile.FIELD_ALIAS + " TEXT, "
                + UserProfile.FIELD_AVATAR_DATA + " BLOB, "
                + UserProfile.FIELD_IMAGE_FILE_ID + " TEXT, "
                + UserProfile.FIELD_CITY + " TEXT, "
                + UserProfile.FIELD_ADDRESS + " TEXT, "
                + UserProfile.FIELD_RESOURCE_ID + " TEXT, "
                + UserProfile.FIELD_EMAIL + " TEXT, "
                + UserProfile.FIELD_GROUP_VERSION + " TEXT, "
                + UserProfile.FIELD_ROSTER_VERSION + " TEXT, "
                + UserProfile.FIELD_PRIVACY_VERSION + " TEXT, "
                + UserProfile.FIELD_BLOCK_VERSION + " TEXT, "
                + UserProfile.FIELD_CALL_PRIVACY + " INTEGER, "
                + UserProfile.FIELD_TEXT_PRIVACY + " INTEGER, "
                + UserProfile.FIELD_INFO_PRIVACY + " INTEGER, "
                + UserProfile.FIELD_LAST_SEEN_PRIVACY + " INTEGER, "
                + UserProfile.FIELD_SEEN_PRIVACY + " INTEGER"
                + ");";

        /**
         * The PRIMARY KEY clause appears after the columns, keying rows on (jid, user_profile_id).
         * The two notification flags default to 0.
         */
        public static final String RECENT_CHATS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + RecentChat.RECENT_CHATS_TABLE_NAME + " ("
                + RecentChat.FIELD_MESSAGE_ID + " TEXT,"
                + RecentChat.FIELD_JID + " TEXT,"
                + RecentChat.FIELD_NAME + " TEXT,"
                + RecentChat.FIELD_LAST_MESSAGE + " TEXT, "
                + RecentChat.FIELD_DATE + " INTEGER, "
                + RecentChat.FIELD_DELIVERY + " INTEGER, "
                + RecentChat.FIELD_TYPE + " INTEGER, "
                + RecentChat.FIELD_UNREAD_COUNT + " INTEGER, "
                + RecentChat.FIELD_MUTE_NOTIFICATION + " BOOLEAN DEFAULT 0 , "
                + RecentChat.FIELD_PREVENT_NOTIFICATION + " BOOLEAN DEFAULT 0 , "
                + RecentChat.FIELD_SENDER + " TEXT, "
                + RecentChat.FIELD_PARTICIPANT_TYPE + " INTEGER, "
                + RecentChat.FIELD_USER_PROFILE_ID + " INTEGER, "
                + RecentChat.FIELD_CONTENT_TYPE + " INTEGER, "
                + RecentChat.FIELD_IS_PRIVATE + " INTEGER DEFAULT 0, "
                + "PRIMARY KEY(" + RecentChat.FIELD_JID + "," + RecentChat.FIELD_USER_PROFILE_ID + "));";

        /**
         * "_id" is autoincrement. The two inchat_tabs indexes cover contact_number and
         * user_profile_id.
         */
        public static final String INCHAT_TABS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + InChatTabInfo.INCHAT_TABS_TABLE_NAME + " ("
                + InChatTabInfo.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + InChatTabInfo.FIELD_USER_PROFILE_ID + " INTEGER, "
                + InChatTabInfo.FIELD_CONTACT_NUMBER + " TEXT ,"
                + InChatTabInfo.FIELD_TAP_TYPE + " INTEGER);";

        /**
         * rooms_members is created with five columns and no key or default.
         */
        public static final String ROOM_MEMBERS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + RoomMember.ROOM_MEMBER_TABLE_NAME + " ("
                + RoomMember.FIELD_ROOM_SERVER_ID + " TEXT,"
                + RoomMember.FIELD_MEMBER_JID + " TEXT,"
                + RoomMember.FIELD_MEMBER_NAME + " TEXT,"
                + RoomMember.FIELD_STATUS + " INTEGER,"
                + RoomMember.FIELD_IS_OWNER + " INTEGER"
                + ");";

        /**
         * rooms has no key. created_date and duration are TEXT, and status, is_group and type are
         * INTEGER.
         */
        public static final String ROOM_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + Room.ROOM_TABLE_NAME + " ("
                + Room.FIELD_SERVER_ID + " TEXT, "
                + Room.FIELD_USER_ID + " TEXT, "
                + Room.FIELD_OWNER_JID + " TEXT, "
                + Room.FILED_GROUP_JID + " TEXT, "
                + Room.FIELD_NAME + " TEXT, "
                + Room.FIELD_CREATION_TIME + " TEXT, "
                + Room.FIELD_STATUS + " INTEGER, "
                + Room.FIELD_IS_GROUP + " INTEGER, "
                + Room.FILED_TOKEN + " TEXT, "
                + Room.FILED_TYPE + " INTEGER, "
                + Room.FIELD_DURATION + " TEXT"
                + ");";

        /**
         * Column order differs from the holder order, for example delivery_time near the end. This
         * matters only for positional access.
         */
        public static final String VOICE_MESSAGES_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + GSMVoiceMessage.VOICE_MESSAGES_TABLE_NAME + " ("
                + GSMVoiceMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + GSMVoiceMessage.FIELD_SERVER_ID + " TEXT ,"
                + GSMVoiceMessage.FIELD_USER_PROFILE_ID + " INTEGER ,"
                + GSMVoiceMessage.FIELD_PARTICIPANT_NUMBER + " TEXT ,"
                + GSMVoiceMessage.FIELD_REMOTE_ID + " TEXT ,"
                + GSMVoiceMessage.FIELD_CREATION_TIME + " INTEGER ,"
                + GSMVoiceMessage.FIELD_SCHEDULED_TIME + " INTEGER ,"
                + GSMVoiceMessage.FIELD_STATUS + " INTEGER , "
                + GSMVoiceMessage.FIELD_FILE_URL + " TEXT, "
                + GSMVoiceMessage.FIELD_LOCAL_LOCATION + " TEXT, "
                + GSMVoiceMessage.FIELD_DURATION + " TEXT, "
                + GSMVoiceMessage.FIELD_DELIVERY_TIME + " INTEGER, "
                + GSMVoiceMessage.FIELD_COST + " TEXT);";

        /**
         * files has an autoincrement "_id". forward_counter is the only counter-like column stored
         * as INTEGER, and size and duration are TEXT.
         */
        public static final String FILE_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + File.FILE_TABLE_NAME + " ("
                + File.FIELD_FILE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + File.FIELD_TYPE + " INTEGER, "
                + File.FIELD_REMOTE_IMAGE_ID + " TEXT, "
                + File.FIELD_DIRECTION + " INTEGER, "
                + File.FIELD_STATUS + " INTEGER, "
                + File.FIELD_FIRST_LOCAL_LOCATION + " TEXT , "
                + File.FIELD_SECOND_LOCAL_LOCATION + " TEXT , "
                + File.FIELD_REMOTE_LOCATION + " TEXT , "
                + File.FIELD_SECOND_REMOTE_LOCATION + " TEXT,"
                + File.FIELD_FILE_SIZE + " TEXT, "
                + File.FIELD_FORWARD_COUNTER + " INTEGER, "
                + File.FIELD_DURATION + " TEXT, "
                + File.FIELD_FILE_KEY + " TEXT, "
                + File.FIELD_CAPTION + " TEXT, "
                + File.FIELD_FILE_TITLE + " TEXT, "
                + File.FIELD_FILE_FORMAT + " TEXT);";

        /**
         * The composite key (jid, user_profile_id) allows at most one row per pair, so a duplicate
         * insert fails under SQLite's default ABORT conflict handling.
         */
        public static final String SEEN_EXCEPTION_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + SeenException.TABLE_NAME + " ( "
                + SeenException.FIELD_JID + " TEXT, "
                + SeenException.FIELD_USER_PROFILE_ID + " TEXT, "
                + "PRIMARY KEY(" + SeenException.FIELD_JID + ", " + SeenException.FIELD_USER_PROFILE_ID + ")"
                + ");";

        /**
         * Four TEXT columns with no key or defaults.
         */
        public static final String BROADCAST_MEMBERS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + BroadCastMember.BROADCAST_MEMBER_TABLE_NAME + " ( "
                + BroadCastMember.FIELD_BROADCAST_MEMBER_ID + " TEXT, "
                + BroadCastMember.FIELD_BROADCAST_ID + " TEXT, "
                + BroadCastMember.FIELD_MEMBER_NAME + " TEXT, "
                + BroadCastMember.FIELD_FILE_ID + " TEXT "
                + ");";

        /**
         * No primary key, so broadcasts accepts repeated broadcast_id values. creation_time is
         * TEXT.
         */
        public static final String BROADCAST_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + BroadCast.BROADCAST_TABLE_NAME + " ( "
                + BroadCast.FIELD_BROADCAST_ID + " TEXT, "
                + BroadCast.FIELD_USER_ID + " TEXT, "
                + BroadCast.FIELD_NAME + " TEXT, "
                + BroadCast.FIELD_INCHAT_BACKGROUND + " TEXT, "
                + BroadCast.FIELD_CREATION_TIME + " TEXT, "
                + BroadCast.FIELD_MESSAGE_KEY + " TEXT"
                + ");";

        /**
         * "_id" is declared TEXT without PRIMARY KEY, so SQLite treats it as an ordinary column.
         * sent is BOOLEAN with no default.
         */
        public static final String ADDRESS_BOOK_CONTACTS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + AddressBookContact.USER_CONTACTS_TABLE_NAME + " ("
                + AddressBookContact.FIELD_ID + " TEXT, "
                + AddressBookContact.FIELD_USER_PROFILE_ID + " INTEGER, "
                + AddressBookContact.FIELD_PHONE + " TEXT,"
                + AddressBookContact.FIELD_CONTACT_NAME + " TEXT,"
                + AddressBookContact.FIELD_SENT + " BOOLEAN"
                + ");";

        /**
         * The trailing " INTEGER " + " );" yields "user_profile_id INTEGER  );". SQLite ignores
         * the extra whitespace.
         */
        public static final String SESSION_KEY_GENERATED_ID_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + SessionKeyIds.SESSION_KEY_IDS_TABLE_NAME + " ("
                + SessionKeyIds.FIELD_GENERATED_ID + " TEXT, "
                + SessionKeyIds.FIELD_JID + " TEXT,"
                + SessionKeyIds.FIELD_MESSAGE_KEY + " TEXT,"
                + SessionKeyIds.FIELD_GID_STATUS + " INTEGER,"
                + SessionKeyIds.FIELD_ID_TYPE + " INTEGER DEFAULT 0,"
                + SessionKeyIds.FIELD_USER_PROFILE_ID + " INTEGER " + " );";

        /**
         * user_id, date, beneficiary, type and status are NOT NULL, so an insert that omits any of
         * them fails. operatorId, countryId and productId default to -2.
         */
        public static final String TRANSACTIONS_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + Transactions.TRANSACTIONS_TABLE_NAME + " ("
                + Transactions.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + Transactions.FIELD_TRANSACTION_ID + " TEXT ,"
                + Transactions.FIELD_USER_ID + " INTEGER NOT NULL ,"
                + Transactions.FIELD_DATE + " INTEGER NOT NULL ,"
                + Transactions.FIELD_AMOUNT + " TEXT ,"
                + Transactions.FIELD_BENEFICIARY + " TEXT NOT NULL ,"
                + Transactions.FIELD_TYPE + " INTEGER NOT NULL ,"
                + Transactions.FIELD_STATUS + " INTEGER NOT NULL ,"
                + Transactions.FIELD_OPERATOR_NAME + " TEXT ,"
                + Transactions.FIELD_DATA_SIGNATURE + " TEXT ,"
                + Transactions.FIELD_PURCHASE_DATA + " TEXT ,"
                + Transactions.FIELD_COUNTY_NAME + " TEXT ,"
                + Transactions.FIELD_OPERATOR_ID + " INTEGER DEFAULT -2,"
                + Transactions.FIELD_COUNTY_ID + " INTEGER DEFAULT -2,"
                + Transactions.FIELD_PRODUCT_ID + " INTEGER DEFAULT -2"
                + ");";

        /**
         * The leading "" + has no effect. The string is "CREATE INDEX
         * transactions_beneficiary_index ON transactions(beneficiary);".
         */
        public static final String TRANSACTIONS_BENEFICIARY_INDEX = "" +
                "CREATE INDEX " + "transactions_beneficiary_index" + " ON "
                + Transactions.TRANSACTIONS_TABLE_NAME + "(" + Transactions.FIELD_BENEFICIARY + ");";

        /**
         * The index is named for a user profile id, but it is built on the user_id column. It
         * evaluates to "CREATE INDEX transactions_user_profile_id_index ON
         * transactions(user_id);".
         */
        public static final String TRANSACTIONS_USER_ID_INDEX = "CREATE INDEX " + "transactions_user_profile_id_index"
                + " ON " + Transactions.TRANSACTIONS_TABLE_NAME + "(" + Transactions.FIELD_USER_ID + ");";

        //Bundles
        public static final String BUNDLE_TABLE_CREATOR = "CREATE TABLE IF NOT EXISTS " + "bundle" + " ("
                + "id" + " TEXT ,"
                + "user_profile_id" + " TEXT ,"
                + "name" + " TEXT ,"
                + "price" + " TEXT ,"
                + "call_qty" + " TEXT ,"
                + "minicall_qty" + " TEXT ,"
                + "call_validity" + " TEXT ,"
                + "minicall_validity" + " TEXT"
                + ");";
    }
}
