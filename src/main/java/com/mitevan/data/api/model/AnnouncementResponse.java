/*
 * Holds a list of received announcement records and turns them into Announcement rows with
 * convertToModelObject, which maps the type and file type strings to integer codes through
 * enumAdapter. Only the builder fields set there are carried over; any other received value is
 * dropped.
 */
package com.mitevan.data.api.model;

import com.mitevan.data.room.enumAdapter;
import com.mitevan.data.room.model.Announcement;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnouncementResponse implements Serializable {

    /**
     * Created empty here, so a freshly constructed response already has a list to pass to
     * convertToModelObject.
     */
    public final ArrayList<Value> value = new ArrayList<>();

    public static class Value {
        public String id;
        public String title;
        public String subtitle;
        public String body;
        public String fileName;
        public String domain;
        public String secondFileName;
        public String announcementType;
        public String fileType;
        public String callToActionName;
        public String callToActionUrl;
        /**
         * convertToModelObject never reads this field, so a value received here does not reach the
         * stored Announcement.
         */
        public int read;

    }

    /**
     * Builds one Announcement per element, keeping the input order; an empty list gives an empty
     * result and a null list throws NullPointerException at data.size(). A null announcementType
     * also throws, inside enumAdapter.getAnnouncementType.
     */
    public static ArrayList<Announcement> convertToModelObject(ArrayList<Value> data) {
        ArrayList<Announcement> arrayList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Announcement announcement;
            // Both branches set every announcement as unread and with file status 0; only the file
            // type differs.
            if (data.get(i).fileType != null) {

                // Here the file type goes through enumAdapter, so "video" becomes 1 and an
                // unmatched value such as "pdf" becomes 2, the same code the else branch sets.
                announcement = new Announcement.Builder()
                        .id(data.get(i).id)
                        .title(data.get(i).title)
                        .subTitle(data.get(i).subtitle)
                        .message(data.get(i).body)
                        .type(enumAdapter.getAnnouncementType(data.get(i).announcementType))
                        .read(Announcement.READ.UN_READ)
                        .fileName(data.get(i).fileName)
                        .secondfFileName(data.get(i).secondFileName)
                        .domain(data.get(i).domain)
                        .fileStatus(0)
                        .fileType(enumAdapter.getAnnouncementFileType(data.get(i).fileType))
                        .callToActionName(data.get(i).callToActionName)
                        .callToActionURL(data.get(i).callToActionUrl)
                        .build();
            } else {
                // no file type given: treat as a text announcement
                announcement = new Announcement.Builder()
                        .id(data.get(i).id)
                        .title(data.get(i).title)
                        .subTitle(data.get(i).subtitle)
                        .message(data.get(i).body)
                        .type(enumAdapter.getAnnouncementType(data.get(i).announcementType))
                        .read(Announcement.READ.UN_READ)
                        .fileName(data.get(i).fileName)
                        .secondfFileName(data.get(i).secondFileName)
                        .domain(data.get(i).domain)
                        .fileStatus(0)
                        .fileType(2)
                        .callToActionName(data.get(i).callToActionName)
                        .callToActionURL(data.get(i).callToActionUrl)
                        .build();
            }
            arrayList.add(announcement);
        }
        return arrayList;
    }
}
