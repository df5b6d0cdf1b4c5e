/*
 * Holds a paged room list reply: a status code and message, the rooms in roomList and the paging
 * counts in pageInfo. Field names match the reply's snake_case keys, and every value is a String.
 */
package com.example.hyairclass.homebao;

import java.util.List;

public class LiveRoom {
    public String code;
    public String message;
    public List<fangjianliebiao> roomList;
    public RoomNumber pageInfo;

    /**
     * One room entry. Times, limits and counts are numeric text that callers must parse.
     */
    class fangjianliebiao{
        public String room_id;       //直播间id
        public String room_intro;    //课程简介
        public String assistant;     //办班助教
        public String class_spend_time; //课程时长
        public String class_start_time; //开课时间戳
        public String grade_name;  // 年级
        public String room_name;   //直播间名
        public String room_mem_limit; //人数限制
        public String room_status; // 直播间状态
        public String subject_name;// 课程科目
        public String teacher;     // 老师
        public String signup_nums; // 报名人数
    }
    /**
     * The total count, page count and current page, all as strings.
     */
    class RoomNumber{
        public String total_num;
        public String total_page;
        public String this_page;
    }
}
