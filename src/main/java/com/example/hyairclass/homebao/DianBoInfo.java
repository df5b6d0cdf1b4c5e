/*
 * Holds the list reply: a code, a list of jilu rows and an InfoPage of paging counts, all as
 * strings. DianBoAdapter reads each row's names, time, subject, room_id, file_url and vod_times.
 */
package com.example.hyairclass.homebao;

import java.util.List;

public class DianBoInfo {
    public String code;
    public List<jilu> records;
    public InfoPage pageInfo;
    /**
     * Paging counts are strings, so callers must parse them before arithmetic.
     */
    class InfoPage{
        public String total_page;
        public String total_num;
        public String this_page;
    }
    class jilu{
        public String id;

        public String file_id;//文件ID

        public String file_name;//文件名称

        public String file_url;//文件播放URL

        public String source_context;//源内容

        public String price;//价格

        public String grade_id;//年级ID

        public String grade_name;//年级名字

        public String subject_id;//科目ID

        public String subject_name;//科目名字

        public String stream_id;//流ID

        public String room_id;//房间ID

        public String class_name;//直播名称

        public String class_intro;//直播简介

        public String upload_time;//上传时间

        public String class_creater_id;//老师id

        public String truename;//老师名字

        public String tencent_uid;//老师的腾讯Id

        /**
         * Passed on unchanged as the yiguankan extra when a row is tapped.
         */
        public String vod_times;
    }
}
