/*
 * Plain field holder for a list reply: a text status code and message, the records in data and
 * paging counters in pageInfo, with every value kept as a String, so numeric fields need parsing
 * by the caller.
 */
package com.example.hyairclass.homebao;

import java.util.List;

public class DianBoSearchInfo {
    public String code;
    public List<DianBoreal> data;
    public InfoPagea pageInfo;
    public String message;

    /**
     * One record; grade and subject each appear as both an id and a name.
     */
    class DianBoreal{
        public String id;//id
        public String tencent_uid;
        public String file_id;
        public String stream_id;
        public String file_name; // 文件名
        public String file_url;   //文件路径
        public String subject_id;//科目ID
        public String subject_name; //科目名称
        public  String grade_id; //年级ID
        public  String grade_name; //年级名字
        public String room_id;//房间ID
        public String class_creater_id;//创建者id
        public String class_name;
        public  String class_intro;
        public  String source_context;
        public  String truename;
        public  String vod_times;
        public  String upload_time;//上传时间
        public  String price;     //价格

    }
    class InfoPagea{
        public String this_page;
        public String total_num;
        public String total_page;
    }

}
