/*
 * Holds a contact entity together with a File in one object.
 */
package com.mitevan.data.room.rawObject.compObject;

import com.mitevan.data.room.model.ContactEntity;
import com.mitevan.data.room.model.File;

public class ContactFile {
    public ContactEntity contact;

    public File file;
}
