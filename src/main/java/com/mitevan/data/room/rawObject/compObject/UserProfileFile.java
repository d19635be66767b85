/*
 * Holds a user profile together with a File in one object; both stay null until assigned.
 */
package com.mitevan.data.room.rawObject.compObject;

import com.mitevan.data.room.model.File;
import com.mitevan.data.room.model.UserProfile;

public class UserProfileFile {
    public UserProfile userProfile;
    public File file;
}
