/*
 * Holds order-list data: a status code and message, a list of order records, paging figures and
 * per-status order counts, all kept as strings.
 */
package com.example.hyairclass.myselfpackage;

import java.util.List;

public class OderInfo {

    public String code;
    public String message;
    public List<OrderDetail> data;//order页面中有关订单的详细信息
    public OrederPage pageInfo;
    public OrderType orderInfo;

         /**
          * Non-static inner classes, so each instance is tied to an enclosing OderInfo; every
          * field, amounts and times included, is text.
          */
         class OrderDetail {
            public String uid;
            public String order_id;
            public String goods_id;
            public String order_amount;
            public String order_status;
            public String order_time;
            public String goods_expire_num;
            public String order_finished_time;
            public String order_info;
            public String order_type;
            public String goods_scan_img;
            public String is_deleted;
        }

         /**
          * The sample values give 4 orders over 2 pages, with page 1 current.
          */
         class OrederPage {
            /**
             * total_num : 4
             * total_page : 2
             * this_page : 1
             */

            public String total_num;
            public String total_page;
            public String this_page;
        }


         /**
          * Order counts per status; in the sample, payed, cancel and unpay add up to all_num (2 +
          * 1 + 5 = 8).
          */
         class OrderType {
            /**
             * all_num : 8
             * payed_num : 2
             * cancel_num : 1
             * unpay_num : 5
             */

            public String all_num;
            public String payed_num;
            public String cancel_num;
            public String unpay_num;
        }

}
