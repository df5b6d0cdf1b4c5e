/*
 * Holds a paged room search reply: a status code and message, the matching rooms in data and the
 * paging counts in pageInfo, all as Strings.
 */
package com.example.hyairclass.homebao;

import java.util.List;

public class LiveSearchInfo {
    public String code;
    public String message;
    public List<roominfo> data;
    public InfoPage pageInfo;

    /**
     * Has the same fields as LiveRoom's room entry, except that signup_ids replaces signup_nums.
     */
    class roominfo{
        public String room_id;
        public String room_intro;
        public String assistant;
        public String class_spend_time;
        public String class_start_time;
        public String grade_name;
        public String room_name;
        public String room_mem_limit;
        public String room_status;
        public String subject_name;
        public String teacher;
        public String signup_ids;
    }
    class InfoPage{
        public String total_num;
        public String total_page;
        public String this_page;
    }
}
