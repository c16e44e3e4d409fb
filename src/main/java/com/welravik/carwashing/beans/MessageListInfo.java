/*
 * Serializable message-list entry with public fields for id, read state, type, title, content,
 * time, action URL and content id, plus a flag marking it as selected for deletion. Types are
 * numbered 1 to 5 by the MESSAGETYPE_ constants, and read state is 0 for unread and 1 for read.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

public class MessageListInfo implements Serializable {
    public static final int MESSAGETYPE_ORDERCOMMENT = 1;
    public static final int MESSAGETYPE_COUPON = 2;
    public static final int MESSAGETYPE_ACTIVITY = 3;
    public static final int MESSAGETYPE_INVOICE = 4;
    public static final int MESSAGETYPE_FEEDBACK = 5;
    public static final int MESSAGESTATUS_UNREAD = 0;
    public static final int MESSAGESTATUS_READ = 1;
    public String message_id;//消息id
    public int messgae_state;//消息状态，未读取，或已读取
    public int message_type;//消息类型
    public String message_title;//消息的标题
    public String message_content;//消息内容
    public String message_time;//消息时间
    public String message_action_url;//消息的action url
    public String message_content_id;//每个消息对应的内容的id
    public boolean is_select_delete;//当前消息是否被选中为删除状态

    /**
     * Every other field keeps its default, null strings and 0 ints, so a new entry reads as unread
     * with a type that matches no constant.
     */
    public MessageListInfo() {
        is_select_delete = false;
    }

    /**
     * The deletion flag is not a parameter; both constructors start it at false.
     */
    public MessageListInfo(String message_id, int messgae_state, int message_type, String message_title, String message_content, String message_time, String message_action_url, String message_content_id) {
        this.message_id = message_id;
        this.messgae_state = messgae_state;
        this.message_type = message_type;
        this.message_title = message_title;
        this.message_content = message_content;
        this.message_time = message_time;
        this.message_action_url = message_action_url;
        this.message_content_id = message_content_id;
        is_select_delete = false;
    }
}
