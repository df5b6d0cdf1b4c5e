/*
 * Shows the signed-in user's orders in a list with four status tabs: all, completed, unpaid and
 * cancelled. onCreate reads the uid from SaveData and fetches the first page of orders on a worker
 * thread. Gson parses the reply into OderInfo, and the UI thread then either shows the list or the
 * empty-state layout. A tab click sets zhong, restyles the tab headers and fetches again with a
 * status string. MyAdapter reads both orderInfo and zhong each time it builds a row, and its
 * delete and cancel buttons post to the server and then reload the matching tab.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Handles clicks on the back button and the four tab headers wired in initData; the per-row
 * buttons inside MyAdapter use their own anonymous listeners instead.
 */
public class MyOrder extends Activity implements View.OnClickListener {
    /**
     * reNo is the empty-state layout; it and lv are toggled in opposite directions, so only one of
     * them is visible after each reply.
     */
    RelativeLayout reBack, reNo;
    ListView lv;
    TextView tvAll, tvHadComplite, tvweiPay, tvHadCancle;
    /**
     * Null until a reply with at least one order arrives; an empty reply leaves the previous value
     * here while the list is hidden.
     */
    OderInfo orderInfo;
    MyAdapter myAdapter;
    RelativeLayout reAll, reHadComplite, reWeiPay, reHadCancle;
    View vAll, vHC, vWeiPay, vHadCancle;
    // 0 = all, 1 = completed, 2 = unpaid, 3 = cancelled
int zhong=0;

    /**
     * initData must run before getOrder, because the reply's UI runnable touches lv, reNo and
     * myAdapter, which initData assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        initData();
        // An empty uid is treated as signed out: a long toast asks the user to log in and the
        // activity closes without sending any request.
        if (!new SaveData(this).getUid().equals("")) {
            getOrder(new SaveData(this).getUid(), "");
        } else {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            finish();
        }


    }

    /**
     * Binds the views and tab listeners only; the adapter is not attached to lv here but when a
     * reply with orders arrives.
     */
    private void initData() {
        reBack = this.findViewById(R.id.mo_back);
        reBack.setOnClickListener(this);
        reNo = this.findViewById(R.id.mo_no);
        lv = this.findViewById(R.id.mo_lv);
        myAdapter = new MyAdapter();
        tvAll = this.findViewById(R.id.mo_tv_all);
        vAll = this.findViewById(R.id.mo_view_all);
        tvHadComplite = this.findViewById(R.id.mo_tv_hadcomplite);
        vHC = this.findViewById(R.id.mo_view_hadcomplite);
        tvweiPay = this.findViewById(R.id.mo_tv_weipay);
        vWeiPay = this.findViewById(R.id.mo_view_weipay);
        tvHadCancle = this.findViewById(R.id.mo_tv_hadcancle);
        vHadCancle = this.findViewById(R.id.mo_view_hadcancle);

        reAll = this.findViewById(R.id.mo_all);
        reHadComplite = this.findViewById(R.id.mo_hadcomplite);
        reWeiPay = this.findViewById(R.id.mo_weipay);
        reHadCancle = this.findViewById(R.id.mo_hadcancle);

        reAll.setOnClickListener(this);
        reHadCancle.setOnClickListener(this);
        reWeiPay.setOnClickListener(this);
        reHadComplite.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each tab case enlarges its own label to 20 and colours it #FF4500 with its underline
        // shown, and resets the other three to size 16, #333333 and a hidden underline.
        switch (view.getId()) {
            case R.id.mo_back:
                finish();
                break;
            case R.id.mo_all:
                // zhong is set before the request, so when the reply's setAdapter rebuilds the
                // rows, getView already picks the button set of the newly chosen tab.
                zhong=0;
                tvAll.setTextSize(20);
                tvAll.setTextColor(Color.parseColor("#FF4500"));
                vAll.setVisibility(View.VISIBLE);
                tvHadComplite.setTextSize(16);
                tvHadComplite.setTextColor(Color.parseColor("#333333"));
                vHC.setVisibility(View.INVISIBLE);
                tvHadCancle.setTextColor(Color.parseColor("#333333"));
                tvHadCancle.setTextSize(16);
                vHadCancle.setVisibility(View.INVISIBLE);
                tvweiPay.setTextSize(16);
                tvweiPay.setTextColor(Color.parseColor("#333333"));
                vWeiPay.setVisibility(View.INVISIBLE);
                // Each tap starts its own background request. Whichever reply arrives last is the
                // one that sets orderInfo.
                getstatueOrder(new SaveData(this).getUid(), "");
                break;
            case R.id.mo_hadcomplite:
               zhong=1;
                tvAll.setTextSize(16);
                tvAll.setTextColor(Color.parseColor("#333333"));
                vAll.setVisibility(View.INVISIBLE);
                tvHadComplite.setTextSize(20);
                tvHadComplite.setTextColor(Color.parseColor("#FF4500"));
                vHC.setVisibility(View.VISIBLE);
                tvHadCancle.setTextColor(Color.parseColor("#333333"));
                tvHadCancle.setTextSize(16);
                vHadCancle.setVisibility(View.INVISIBLE);
                tvweiPay.setTextSize(16);
                tvweiPay.setTextColor(Color.parseColor("#333333"));
                vWeiPay.setVisibility(View.INVISIBLE);
                getstatueOrder(new SaveData(this).getUid(), "payed");

                break;
            case R.id.mo_weipay:
               zhong=2;
                tvAll.setTextSize(16);
                tvAll.setTextColor(Color.parseColor("#333333"));
                vAll.setVisibility(View.INVISIBLE);
                tvHadComplite.setTextSize(16);
                tvHadComplite.setTextColor(Color.parseColor("#333333"));
                vHC.setVisibility(View.INVISIBLE);
                tvHadCancle.setTextColor(Color.parseColor("#333333"));
                tvHadCancle.setTextSize(16);
                vHadCancle.setVisibility(View.INVISIBLE);
                tvweiPay.setTextSize(20);
                tvweiPay.setTextColor(Color.parseColor("#FF4500"));
                vWeiPay.setVisibility(View.VISIBLE);
                getstatueOrder(new SaveData(this).getUid(), "unpay");

                break;
            case R.id.mo_hadcancle:
              zhong=3;
                tvAll.setTextSize(16);
                tvAll.setTextColor(Color.parseColor("#333333"));
                vAll.setVisibility(View.INVISIBLE);
                tvHadComplite.setTextSize(16);
                tvHadComplite.setTextColor(Color.parseColor("#333333"));
                vHC.setVisibility(View.INVISIBLE);
                tvHadCancle.setTextColor(Color.parseColor("#FF4500"));
                tvHadCancle.setTextSize(20);
                vHadCancle.setVisibility(View.VISIBLE);
                tvweiPay.setTextSize(16);
                tvweiPay.setTextColor(Color.parseColor("#333333"));
                vWeiPay.setVisibility(View.INVISIBLE);
                getstatueOrder(new SaveData(this).getUid(), "cancel");
                break;
        }
    }

    /**
     * Fetches the first page of orders for the given uid and status on a new thread; onCreate
     * calls it with an empty status, the same value the all tab sends.
     */
    private void getOrder(String uid, String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Only page 1 with listRows=10 is requested, so at most ten orders are asked
                    // for and there is no paging beyond that. The status and uid are concatenated
                    // into the query as given.
                    URL url = new URL("https://api.learnapp.example/order/getOrder?page=1" + "&orderStatus="
                            + status + "&listRows=10&uid=" + uid);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Only the connect phase is bounded, at 3000 ms; reading the body uses the
                    // connection's default read timeout.
                    connection.setConnectTimeout(3000);
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", code + "");
                    // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx
                    // responses, so such replies land in the catch below and leave the screen as
                    // it was.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());


                    String re = response.toString();
                    // The JSONObject constructor throws JSONException on a body that is not a JSON
                    // object, which skips the Gson step and goes to the catch.
                    JSONObject jo = new JSONObject(re);
                    Gson g = new Gson();
                    // orderInfo takes the new list on the UI thread, in the same step that tells the
                    // list of it, so getCount and getView never see a list it was not told of.
                    final OderInfo result = g.fromJson(re, OderInfo.class);

                    // If the reply has no data array, Gson leaves result.data null. The resulting
                    // NullPointerException is caught, so neither the list nor the empty view
                    // changes.
                    if (result.data.size() > 0) {
                        MyOrder.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderInfo = result;
                                lv.setVisibility(View.VISIBLE);

                                reNo.setVisibility(View.INVISIBLE);
                                // Setting the adapter again makes the ListView re-query getCount
                                // and rebuild every row from the new orderInfo.
                                lv.setAdapter(myAdapter);

                            }
                        });

                    } else {
                        // The empty case hides the list but does not clear orderInfo, so the
                        // adapter still points at the last non-empty result.
                        MyOrder.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lv.setVisibility(View.INVISIBLE);
                                reNo.setVisibility(View.VISIBLE);
                            }
                        });

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on every caught failure, so the connection is released
                    // either way.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Used for tab switches and for reloads after a delete or cancel.
     */
    private void getstatueOrder(String uid, String status) {
        // Performs the same request, parsing and UI update as getOrder; callers choose the tab
        // through the status argument.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.learnapp.example/order/getOrder?page=1" + "&orderStatus="
                            + status + "&listRows=10&uid=" + uid);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", code + "");
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());


                    String re = response.toString();
                    JSONObject jo = new JSONObject(re);
                    Gson g = new Gson();
                    final OderInfo result = g.fromJson(re, OderInfo.class);

                    if (result.data.size() > 0) {
                        MyOrder.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderInfo = result;
                                lv.setVisibility(View.VISIBLE);
                                reNo.setVisibility(View.INVISIBLE);
                              // Attached here too, because the first load attaches it only when
                              // it found orders.
                              lv.setAdapter(myAdapter);

                            }
                        });

                    } else {
                        MyOrder.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lv.setVisibility(View.INVISIBLE);
                                reNo.setVisibility(View.VISIBLE);
                            }
                        });

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Posts a delete for one order and, if the server answers with a success message, reloads the
     * list for the given status. The caller passes the status of the tab whose button was pressed.
     */
    private void deleteOrder(String orderid, String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL( "https://api.learnapp.example/order/deleteOrder");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // setDoOutput(true) is required before getOutputStream, which otherwise throws
                    // because the request body is disabled.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    JSONObject jo = new JSONObject();
                    jo.put("uid", new SaveData(MyOrder.this).getUid());
                    jo.put("order_id", orderid);

                    // Sends the JSON object's string form, e.g. {"uid":"…","order_id":"…"},
                    // encoded with the platform default charset.
                    os.write((jo + "").getBytes());
                    //2.得到服务器返回的响应码
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", code + "");
                    // An error status makes this throw, so no toast appears and no reload happens.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());

                    final String re = response.toString();
                    JSONObject json = new JSONObject(re);
                    {
                        // Only the exact message "success" triggers the toast and the reload; any
                        // other message is ignored. A missing "message" key throws JSONException
                        // and goes to the catch.
                        if (json.getString("message").equals("success")) {
                            MyOrder.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyOrder.this, "删除订单成功", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Called from this worker thread, which is fine because getstatueOrder
                            // starts its own thread and posts its UI changes through
                            // runOnUiThread.
                            getstatueOrder(new SaveData(MyOrder.this).getUid(), status);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Mirrors deleteOrder against the cancel endpoint with the same JSON body; on success it shows
     * its own toast and reloads the given status.
     */
    private void cancelOrder(String orderid, String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL( "https://api.learnapp.example/order/cancelOrder");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    JSONObject jo = new JSONObject();
                    jo.put("uid", new SaveData(MyOrder.this).getUid());
                    jo.put("order_id", orderid);
                    os.write((jo + "").getBytes());
                    //2.得到服务器返回的响应码
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", code + "");
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());

                    final String re = response.toString();
                    JSONObject json = new JSONObject(re);

                    {
                        if (json.getString("message").equals("success")) {
                            MyOrder.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MyOrder.this, "取消订单成功", Toast.LENGTH_LONG).show();
                                }
                            });
                            // The only caller passes "unpay", so after a successful cancel the
                            // unpaid tab is fetched again.
                            getstatueOrder(new SaveData(MyOrder.this).getUid(), status);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }



    /**
     * Reads orderInfo directly at every call and keeps no copy of its own.
     */
    class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Returns 0 until the first reply has set orderInfo, so the list starts empty.
            int size=0;
            if(orderInfo!=null) {
                size = orderInfo.data.size();
                return size;
            }
            return 0;
        }


        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The recycled view argument is ignored and a fresh row is inflated on every call, so
            // no button visibility or listener carries over from another position.
            View v = View.inflate(MyOrder.this, R.layout.order_son, null);
            SimpleDraweeView ivIcon = v.findViewById(R.id.os_img);
            // orderInfo is dereferenced without a null check; this relies on getCount returning 0
            // while orderInfo is null, so the list asks for no rows before then.
            String goods_icon=orderInfo.data.get(position).goods_scan_img;
            ivIcon.setImageURI(Uri.parse(goods_icon));
            TextView tvContent = v.findViewById(R.id.os_content);
            tvContent.setText(orderInfo.data.get(position).order_info);

            TextView tvMoney = v.findViewById(R.id.os_money);
            // The amount is shown as the server sent it, prefixed with the yuan sign, with no
            // number formatting.
            tvMoney.setText("￥"+orderInfo.data.get(position).order_amount);
            String time = orderInfo.data.get(position).order_time;
            // order_time is read as a string of Unix seconds and shown as year-month-day; a null,
            // empty or "null" value shows an empty date.
            String date = timeStamp2Date(time, "yyyy-MM-dd");
            TextView tvTime = v.findViewById(R.id.os_time);
            tvTime.setText(date);


            String status = orderInfo.data.get(position).order_status;
            TextView tvhaW = v.findViewById(R.id.os_hadc_orwei);
            TextView tvdelete = v.findViewById(R.id.os_yiwanchen_delete);
            TextView weiQuPay = v.findViewById(R.id.os_wei_qupay);
            TextView weiQuxiao = v.findViewById(R.id.os_wei_quxiao);
            TextView yiquxiaoagain = v.findViewById(R.id.os_yiquxiao_buyagain);
            TextView yiquxiaodelete = v.findViewById(R.id.os_yiquxiao_delete);

            // The listeners capture the position and look the order up in orderInfo only when clicked.
            // A click therefore acts on whatever list is loaded at that moment.
            tvdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteOrder(orderInfo.data.get(position).order_id, "payed");
                }
            });
            weiQuxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelOrder(orderInfo.data.get(position).order_id, "unpay");
                }
            });
            yiquxiaodelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteOrder(orderInfo.data.get(position).order_id, "cancel");
                }
            });
            // zhong picks which action buttons appear. The all tab shows the order text and a
            // status label with no actions, and each other tab hides the text and shows only its
            // own buttons.
            if (zhong == 0) {
                tvContent.setVisibility(View.VISIBLE);
                tvdelete.setVisibility(View.INVISIBLE);
                weiQuPay.setVisibility(View.INVISIBLE);
                weiQuxiao.setVisibility(View.INVISIBLE);
                yiquxiaoagain.setVisibility(View.INVISIBLE);
                yiquxiaodelete.setVisibility(View.INVISIBLE);
                // "unpay" maps to the not-completed label and "cancel" to the cancelled label.
                // Every other status, including "payed", falls through to the completed label.
                if (status.equals("unpay")) {
                    tvhaW.setText("未完成");
                } else if (status.equals("cancel")) {
                    tvhaW.setText("已取消");
                } else {
                    tvhaW.setText("已完成");
                }
            } else if (zhong == 1) {

                // Completed tab: only the delete button is shown. Its listener reloads "payed",
                // which matches this tab because that button is visible only when zhong is 1.
                tvContent.setVisibility(View.INVISIBLE);
                tvdelete.setVisibility(View.VISIBLE);
                weiQuPay.setVisibility(View.INVISIBLE);
                weiQuxiao.setVisibility(View.INVISIBLE);
                yiquxiaoagain.setVisibility(View.INVISIBLE);
                yiquxiaodelete.setVisibility(View.INVISIBLE);

            } else if (zhong == 2) {

                // Unpaid tab: the pay and cancel buttons are shown. Only the cancel button has a
                // listener set in getView.
                tvContent.setVisibility(View.INVISIBLE);
                tvdelete.setVisibility(View.INVISIBLE);
                weiQuPay.setVisibility(View.VISIBLE);
                weiQuxiao.setVisibility(View.VISIBLE);
                yiquxiaoagain.setVisibility(View.INVISIBLE);
                yiquxiaodelete.setVisibility(View.INVISIBLE);

            } else if (zhong == 3) {

                // Cancelled tab: the buy-again and delete buttons are shown. The delete reloads
                // "cancel", matching this tab. Tabs 1 to 3 never set tvhaW, so it keeps the text
                // the layout gives it.
                tvContent.setVisibility(View.INVISIBLE);
                tvdelete.setVisibility(View.INVISIBLE);
                weiQuPay.setVisibility(View.INVISIBLE);
                weiQuxiao.setVisibility(View.INVISIBLE);
                yiquxiaoagain.setVisibility(View.VISIBLE);
                yiquxiaodelete.setVisibility(View.VISIBLE);

            }

            return v;
        }
    }

    /**
     * Converts a Unix timestamp in seconds, given as text, into a formatted date in the device's
     * default time zone and locale. A null or empty format falls back to "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeStamp2Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds, e.g. "10" becomes 10000 ms, ten seconds
        // after the epoch. Text with non-digit characters makes Long.valueOf throw
        // NumberFormatException, which this method does not catch.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
}
