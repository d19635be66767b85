/*
 * Plain holder for one broadcast member row, keyed by broadcastId.
 */
package com.mitevan.data.room.model;

public class BroadCastMemberEntity {
    public int id;
    public String broadcastId = "";
    public String memberId;
    public String memberName;
    public String file_id;

}
