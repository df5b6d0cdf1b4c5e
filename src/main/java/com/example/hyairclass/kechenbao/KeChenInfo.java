/*
 * Holds the parsed reply of the course-list request: a status code and message, a list of course
 * rows, and paging counters, all kept as strings that Gson fills by field name.
 */
package com.example.hyairclass.kechenbao;

import java.util.List;

public class KeChenInfo {
    public String code;
    public String message;
    public List<shuju>data;
    public Infopage pageInfo;


    /**
     * One course row, whose field names must match the JSON keys exactly; every value, even times
     * and counts, is read as text.
     */
    class shuju{
            public String id;
            public String room_id;
            public String room_name;
            public String subject_id;
            public String subject_name;
            public String room_assistant_id;
            public String teacher_name;
            public String teacher_photo;
            public String grade_name;
            public String grade_id;
            public String room_creater_id;
            public String room_mem_limit;
            public String inroom_ids;
            public String signup_ids;
            public String room_intro;
            public String class_spend_time;
            public String room_status;
            public String class_start_time;
            public String price;

    }
    class Infopage{
        public String this_page;
        public String total_num;
        public String total_page;

    }

}
