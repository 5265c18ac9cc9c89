/*
 * A comment record as a plain Yige data object: ids, reply target, creation time and text, each
 * with a getter and setter.
 */
package com.peltavex.yige.data;

public class YigeComment extends Yige {
    /**
     * Fields are package-private, so code in the same package can reach them directly as well as
     * through the accessors.
     */
    int id;
    int vid;
    int uid;
    int reply_id;
    long created_at;
    String content;

    public int getId() {
        return id;
    }

    public int getVid() {
        return vid;
    }

    public int getUid() {
        return uid;
    }

    public int getReply_id() {
        return reply_id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    /**
     * The parameter is named create_at, but it sets created_at.
     */
    public void setCreated_at(long create_at){
        this.created_at=create_at;
    }

    public void setContent(String content){
        this.content=content;
    }
}
