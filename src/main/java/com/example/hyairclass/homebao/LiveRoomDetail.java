/*
 * Holds the room detail reply that LiveDetail maps with Gson. Fields match the JSON keys, and
 * room_detail stays null when the reply lacks that key.
 */
package com.example.hyairclass.homebao;

public class LiveRoomDetail {
    public String code;
    public String message;
    public RoomInfo room_detail;

    /**
     * class_start_time is seconds since the epoch as text. room_intro is the text of a JSON array
     * of items, each with a title and a desc list, which LiveDetail parses.
     */
    class RoomInfo{
        public String id;
        public String room_id;
        public String room_name;
        public String room_intro;
        public String subject;
        public String subject_id;
        public String grade;
        public String grade_id;
        public String teacher_name;
        public String assistant_name;
        public String class_spend_time;
        public String class_start_time;
        public String inroom_ids;
        public String signup_ids;
        public String room_assistant_id;
        public String room_creater_id;
        public String room_status;
        public String room_mem_limit;
        public String price;
        public String teacher_phone;
    }
}
