package com.talnono.vvmanager.entity;

import java.util.List;

/**
 * A whole notice-list reply, {"success":true,"content":[...]}.
 */
public class MessageEntity {
    /**
     * This is the reply's array of notices, not a notice body like Message.content.
     */
    private List<Message> content;

    public List<Message> getContent() {
        return content;
    }

    /**
     * 一条通知
     */
    public static class Message {
        private String title;
        private String content;
        private String stime;//"yyyy-MM-dd HH:mm:ss"
        /**
         * Notice kind as a number string: 3 settings, 4/8 update, 5/6 settlement, 7/12 details.
         */
        private String mtype;
        private String original;//关联记录id
        /**
         * Check which kind of value it is before loading it as an image.
         */
        private String icon;//URL or preset number
        private String userid;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getStime() {
            return stime;
        }

        public String getMtype() {
            return mtype;
        }

        public String getOriginal() {
            return original;
        }

        public String getIcon() {
            return icon;
        }

        public String getUserid() {
            return userid;
        }
    }
}
