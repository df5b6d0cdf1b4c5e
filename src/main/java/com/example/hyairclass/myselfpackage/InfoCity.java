/*
 * Gson model for area data: a code plus three flat lists (province, city, town), where each entry
 * points to its parent area through parent_id.
 */
package com.example.hyairclass.myselfpackage;

import java.util.List;

//地区数据 /SchoolLocation/getAll 的Gson模型
public class InfoCity {
    public String code;
    public RealInfo data;

    public static class RealInfo {
        public List<CityInfo> province;   //省
        public List<CityInfo> city;       //市
        public List<CityInfo> town;       //区县

        public static class CityInfo {
            public String area_id;
            public String area_name;
            public String parent_id;   //上级地区的area_id
        }
    }
}
