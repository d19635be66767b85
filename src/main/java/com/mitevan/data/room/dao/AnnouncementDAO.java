package com.mitevan.data.room.dao;

import com.mitevan.data.room.model.Announcement;

import java.util.List;

/**
 * Access to stored announcements. Every bulk operation is scoped by userProfileId.
 */
public interface AnnouncementDAO {
    long insert(final Announcement announcement);

    int delete(final Announcement announcement);

    int update(final Announcement announcement);

    /**
     * Marks every announcement of the profile as read: the query writes read = 0
     * (Announcement.READ.READ), so getUnReadAnnouncements then counts none.
     */
    void updateSeen(final int userProfileId);

    void deleteUpdateAnnouncements(final int userProfileId);

    List<Announcement> getAllAnnouncement(final int userProfileId);

    int getUnReadAnnouncements(final int userProfileId);
}
