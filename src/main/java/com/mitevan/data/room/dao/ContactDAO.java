/*
 * Declares contact storage operations for a profile: insert, update, delete by jid or by id, and a
 * listing of ContactFile results.
 */
package com.mitevan.data.room.dao;

import com.mitevan.data.room.model.ContactEntity;
import com.mitevan.data.room.rawObject.compObject.ContactFile;

import java.util.List;

public interface ContactDAO {

    long insert(ContactEntity contactEntity);

    int update(ContactEntity contactEntity);

    int delete(String jid, int userProfileId);

    void deleteById(String id, int userProfileId);

    List<ContactFile> getAllContactsWithFiles(int userProfileId);

}
