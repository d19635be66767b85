/*
 * Declares Room access to user_profiles, including joins that pair a profile with the files row
 * its has_icon column points at.
 */
package com.mitevan.data.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.mitevan.data.room.model.UserProfile;
import com.mitevan.data.room.rawObject.compObject.UserProfileFile;

@Dao
public interface UserProfileDAO {

    @Insert
    long insert(UserProfile entity);

    @Update
    void update(UserProfile entity);

    @Delete
    void delete(UserProfile entity);

    /**
     * Only profiles with logged_in 1 and an icon file of type 6 qualify. The most recent
     * last_login_time wins, and no match gives null.
     */
    @Query("SELECT  files.*, user_profiles.* from files JOIN user_profiles" +
            " ON user_profiles.has_icon = files.file_id AND user_profiles.logged_in = 1 AND files.type = 6" +
           " ORDER BY user_profiles.last_login_time DESC LIMIT 1" )
    UserProfileFile getLastLoggedInAccountWithFile();

    /**
     * Matches on verify_jid instead of login state and still requires a type 6 icon file.
     */
    @Query("SELECT  files.*, user_profiles.* from files JOIN user_profiles" +
            " ON user_profiles.has_icon = files.file_id AND user_profiles.verify_jid = :jid AND files.type = 6 LIMIT 1 " )
    UserProfileFile getLastLoggedInAccountWithFileFirstLogin(String jid);

    /**
     * Ignores login state and returns the newest profile by last_login_time.
     */
    @Query("SELECT * from user_profiles ORDER BY last_login_time DESC LIMIT 1")
    UserProfile getLastLoginAccount();

}
