/*
 * Shows a vertical list of on-demand records fetched from a remote list endpoint, with a back bar
 * and two dropdown filters, one by grade and one by subject. onCreate binds the views, wires the
 * filter bars and starts an unfiltered load, and each filter tap starts another load with a single
 * query parameter. All three loaders send the request on a new thread, then move to the UI thread
 * to either install a fresh adapter over the parsed reply or show the no-data image and text.
 * timeStamp2Date is a standalone helper that turns a seconds string into formatted text.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**点播列表
 *
 * */
public class DianBoList extends Activity {

    /**
     * Shown together with tvno, with the list hidden, whenever a reply's code is not "200"; a
     * later successful load hides both again.
     */
    ImageView ivno;  //暂无数据图片
    TextView tvno;   //暂无数据文字
    /**
     * Back bar; tapping it finishes this activity.
     */
    RelativeLayout reBack;
    RelativeLayout regrade;   //选择年级布局
    RelativeLayout reSubject;  //选择科目布局
    /**
     * Anchor that both popups drop down beneath, so it must be bound before either filter bar can
     * be tapped.
     */
    LinearLayout ly; //标题栏线性布局
    /**
     * Has no adapter until the first successful load, and gets a new one after every later
     * success, so its rows always come from the newest reply applied.
     */
    RecyclerView re;
    int zhongGrade = 1;
    DianBoAdapter dianBoAdapter;
    /**
     * Stays null until a load succeeds, because it is assigned nowhere else.
     */
    DianBoInfo dianbolist;  //点播列表实体类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diaobo_list);
        // Runs first so re, ivno and tvno are bound before any loader's UI step touches them.
        initData();
        ly = findViewById(R.id.dianbo_biao);
        regrade = findViewById(R.id.dianbo_grade);
        reSubject = findViewById(R.id.dianbo_subject);
        reSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new subject popup, and nothing from an earlier opening is
                // kept.
                subjectPopupWindow(ly);
            }
        });

        regrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new grade popup in the same way.
                showPopupWindow(ly);
            }
        });
        // The initial load sends neither grade_id nor subject_id.
        getDianBoList();

    }

    /**
     * Binds the placeholder views and the list, makes the back bar close the activity, and gives
     * the list a linear layout with default item animations; it sets no adapter, which only a
     * successful load supplies.
     */
    private void initData() {
       ivno = findViewById(R.id.dball_no);
       tvno = findViewById(R.id.dball_tv_no);
        reBack = findViewById(R.id.db_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        re = findViewById(R.id.dianlist_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        re.setLayoutManager(layoutManager);
        // Vertical is already LinearLayoutManager's default, so this line only makes the direction
        // explicit.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        re.setItemAnimator(new DefaultItemAnimator());


    }

    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.grade_subject, null);
        // Full width and as tall as its content; the final true makes the popup focusable, so it
        // takes input focus while open.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 显示PopupWindow
        popupWindow.showAsDropDown(view);
        // Every id from grade_1 to grade_12 must exist in the grade_subject layout, or
        // findViewById returns null and the listener setup below throws.
        final TextView tv1 = contentView.findViewById(R.id.grade_1);
        final TextView tv2 = contentView.findViewById(R.id.grade_2);
        final TextView tv3 = contentView.findViewById(R.id.grade_3);
        final TextView tv4 = contentView.findViewById(R.id.grade_4);
        final TextView tv5 = contentView.findViewById(R.id.grade_5);
        final TextView tv6 = contentView.findViewById(R.id.grade_6);
        final TextView tv7 = contentView.findViewById(R.id.grade_7);
        final TextView tv8 = contentView.findViewById(R.id.grade_8);
        final TextView tv9 = contentView.findViewById(R.id.grade_9);
        final TextView tv10 = contentView.findViewById(R.id.grade_10);
        final TextView tv11 = contentView.findViewById(R.id.grade_11);
        final TextView tv12 = contentView.findViewById(R.id.grade_12);
        // The twelve entries send grade ids "1" to "12" in order; each tap tints the entry, closes
        // the popup and reloads filtered by that grade alone, so any earlier subject choice is not
        // sent.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tint sits on a view of this popup only; the popup closes at once and the
                // next opening inflates a fresh layout, so the highlight is not seen again.
                tv1.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("1");

            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv2.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("2");


            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv3.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("3");

            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv4.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("4");

            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv5.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("5");

            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv6.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("6");

            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv7.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("7");

            }
        });
        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv8.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("8");

            }
        });
        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv9.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("9");

            }
        });
        tv10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv10.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("10");

            }
        });
        tv11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv11.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("11");

            }
        });
        tv12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv12.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListByGrade("12");

            }
        });

    }

    //勾选科目
    private void subjectPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.subject_pop, null);
        // Same popup setup as the grade menu, over the subject_pop layout with nine entries.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 显示PopupWindow
        popupWindow.showAsDropDown(view);
        final TextView tv1 = contentView.findViewById(R.id.sb_1);
        final TextView tv2 = contentView.findViewById(R.id.sb_2);
        final TextView tv3 = contentView.findViewById(R.id.sb_3);
        final TextView tv4 = contentView.findViewById(R.id.sb_4);
        final TextView tv5 = contentView.findViewById(R.id.sb_5);
        final TextView tv6 = contentView.findViewById(R.id.sb_6);
        final TextView tv7 = contentView.findViewById(R.id.sb_7);
        final TextView tv8 = contentView.findViewById(R.id.sb_8);
        final TextView tv9 = contentView.findViewById(R.id.sb_9);
        // Entry position and the id sent differ for some entries: entries 1, 2, 3 and 6 send their
        // own position, while entry 4 sends "8", 5 sends "7", 7 sends "9", 8 sends "4" and 9 sends
        // "5".
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv1.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                // A subject reload sends only subject_id, so a grade chosen earlier is not part of
                // the request.
                getDianBoListBySub("1");

            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv2.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListBySub("2");

            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv3.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListBySub("3");

            }
        });
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv4.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                // The fourth entry sends "8", not "4".
                getDianBoListBySub("8");

            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv5.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListBySub("7");

            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv6.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListBySub("6");

            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv7.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListBySub("9");


            }
        });
        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv8.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListBySub("4");


            }
        });
        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv9.setBackgroundColor(Color.parseColor("#eeeeee"));
                popupWindow.dismiss();
                getDianBoListBySub("5");

            }
        });

    }

    /**
     * The request runs on a new thread because Android does not allow network calls on the main
     * thread; only the final view changes go back to it.
     */
    private void getDianBoList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://api.vodclass.example/vod/recordList");
                    conn = (HttpURLConnection) url.openConnection();    //获取网络上的一条数据  拿到链接
                    conn.setRequestMethod("GET");                      //设置请求方式
                    // The 3000 ms limit covers only setting up the connection, not reading the
                    // body.
                    conn.setConnectTimeout(3000);
                    // For an HTTP error status this throws, so control goes to the catch below and
                    // the screen keeps its current state, with no placeholder shown.
                    InputStream is = conn.getInputStream();           //得到网络连接的流
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());
                    String json = response.toString();
                    Log.i("zhi是多少", json);
                    JSONObject object = new JSONObject(json);
                    // getString throws when the reply has no code field; that also ends in the
                    // catch, leaving the views as they were.
                    String code = object.getString("code");
                    Gson gson = new Gson();
                    // The body is parsed into a local here; dianbolist and the adapter's data take
                    // it on the UI thread, in the same step that tells the list of it. Any other
                    // code leaves both as they were. If several requests overlap, whichever reply
                    // reaches the UI thread last is the one displayed.
                    final DianBoInfo d = gson.fromJson(json, DianBoInfo.class);
                    // Gson parses the body before the code is checked, so a body that cannot map
                    // onto DianBoInfo ends in the catch even when the code is not "200", and the
                    // no-data view is then not shown.
                    if (code.equals("200")) {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // Views are changed only here on the UI thread,
                                              // because Android views may only be touched from the
                                              // thread that created them.
                                              re.setVisibility(View.VISIBLE);
                                              ivno.setVisibility(View.GONE);
                                              tvno.setVisibility(View.GONE);
                                              dianbolist = d;
                                              dianBoAdapter = DianBoAdapter.getDianBoAdapter(dianbolist, DianBoList.this);
                                              // The filter loads attach it too, in case this load
                                              // failed.
                                              re.setAdapter(dianBoAdapter);
                                          }
                                      }
                        );

                    } else {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // A non-200 reply hides the list and shows the
                                              // placeholder image and text.
                                              re.setVisibility(View.GONE);
                                              ivno.setVisibility(View.VISIBLE);
                                              tvno.setVisibility(View.VISIBLE);
                                          }
                                      }
                        );
                    }


                } catch (Exception e) {
                    // Timeouts, HTTP errors and parse errors all end here alike: printed, with no
                    // change on screen.
                    e.printStackTrace();
                } finally {
                    // conn is still null if building the URL or opening the connection failed,
                    // hence the check.
                    if (conn != null) {
                        conn.disconnect();  //关闭连接
                    }
                }
            }
        }).start();
    }

    /**
     * Same flow as getDianBoList with subject_id added to the query; sbid is appended as-is,
     * without encoding, which the fixed digit ids need.
     */
    private void getDianBoListBySub(final String sbid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://api.vodclass.example/vod/recordList?subject_id=" + sbid);
                    conn = (HttpURLConnection) url.openConnection();    //获取网络上的一条数据  拿到链接
                    conn.setRequestMethod("GET");                      //设置请求方式
                    conn.setConnectTimeout(3000);
                    InputStream is = conn.getInputStream();           //得到网络连接的流
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());
                    String json = response.toString();
                    Log.i("zhi是多少", json);
                    JSONObject object = new JSONObject(json);
                    String code = object.getString("code");
                    Gson gson = new Gson();
                    // Parsed before the code check, exactly as in the unfiltered load.
                    final DianBoInfo d = gson.fromJson(json, DianBoInfo.class);
                    if (code.equals("200")) {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              re.setVisibility(View.VISIBLE);
                                              ivno.setVisibility(View.GONE);
                                              tvno.setVisibility(View.GONE);
                                              // A filtered reply replaces dianbolist and the
                                              // adapter in full; rows from the earlier load are
                                              // not merged in.
                                              dianbolist = d;
                                              dianBoAdapter = DianBoAdapter.getDianBoAdapter(dianbolist, DianBoList.this);
                                              re.setAdapter(dianBoAdapter);
                                          }
                                      }
                        );

                    } else {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // A non-200 filtered reply hides the list even when
                                              // rows from an earlier load were showing.
                                              re.setVisibility(View.GONE);
                                              ivno.setVisibility(View.VISIBLE);
                                              tvno.setVisibility(View.VISIBLE);
                                          }
                                      }
                        );
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();  //关闭连接
                    }
                }
            }
        }).start();
    }

    /**
     * Same flow again with grade_id in the query; the grade popup only ever passes "1" to "12".
     */
    private void getDianBoListByGrade(final String gradeid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://api.vodclass.example/vod/recordList?grade_id=" + gradeid);
                    conn = (HttpURLConnection) url.openConnection();    //获取网络上的一条数据  拿到链接
                    conn.setRequestMethod("GET");                      //设置请求方式
                    conn.setConnectTimeout(3000);
                    InputStream is = conn.getInputStream();           //得到网络连接的流
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());
                    String json = response.toString();
                    Log.i("zhi是多少", json);
                    JSONObject object = new JSONObject(json);
                    String code = object.getString("code");
                    Gson gson = new Gson();
                    final DianBoInfo d = gson.fromJson(json, DianBoInfo.class);
                    if (code.equals("200")) {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              re.setVisibility(View.VISIBLE);
                                              ivno.setVisibility(View.GONE);
                                              tvno.setVisibility(View.GONE);
                                              // A grade reply replaces the shown list the same
                                              // way, so the rows of an earlier subject filter are
                                              // gone.
                                              dianbolist = d;
                                              dianBoAdapter = DianBoAdapter.getDianBoAdapter(dianbolist, DianBoList.this);
                                              re.setAdapter(dianBoAdapter);
                                          }
                                      }
                        );

                    } else {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              re.setVisibility(View.GONE);
                                              ivno.setVisibility(View.VISIBLE);
                                              tvno.setVisibility(View.VISIBLE);
                                          }
                                      }
                        );
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();  //关闭连接
                    }
                }
            }
        }).start();
    }
    /**
     * Turns a Unix time in whole seconds, given as text, into a string in the device's default
     * time zone; "000" is appended to the digits, so "90" becomes 90000 milliseconds. Null, empty
     * or the literal text "null" give "", and non-numeric text makes Long.valueOf throw
     * NumberFormatException.
     */
    public static String timeStamp2Date(String seconds,String format) {
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        // A malformed pattern passed in makes this constructor throw IllegalArgumentException; a
        // new formatter per call also means no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
}
