/*
 * Joins a live class: the room id from the intent is posted with the saved uid to an enter-room
 * endpoint, and the returned app id, room number, user id and signature are used to enter a TRTC
 * room. When a remote stream whose user id contains "_screen" appears, it goes to the large view
 * and a WebSocket is opened. That socket sends enterRoom and periodic pings and carries chat and
 * hand-up messages. Incoming socket messages fill the chat list, reveal the hand button and start
 * or stop local preview. Camera streams and local preview share four small views, whose free or
 * used state is kept in bian.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class StartLive extends Activity implements View.OnClickListener {
    /**
     * Chat lines shown by MySadpter; they are appended only on the UI thread.
     */
    private List<String> danList = new ArrayList<String>();
    /**
     * The current socket: it is set in onOpen, replaced when another socket opens, and closed in
     * onDestroy.
     */
    private WebSocket mSocket;
    String danmu;
    TRTCCloud trtcCloud;
    ImageView ivHand;
    String rid;
    EditText etDanmu;
    ListView lvDanMu;
    int roomId;
    String userSig,selfUserId;
    static int zhong=1;
    int mSdkAppId;
    /**
     * Runs parallel to cunbo: bian.get(i) is 1 while cunbo.get(i) is free and 2 once a remote
     * camera stream or local preview uses it.
     */
    List<Integer>bian=new ArrayList<>();
    int benDi=-1;//本地预览占用的小画面，-1 表示没有
    Timer timer;
    TXCloudVideoView vDisply, vDisply01, vDisply02, vDisply03, vDisply04;
    /**
     * The four small views, in the same order as bian.
     */
    List<TXCloudVideoView>cunbo =new ArrayList<>();
    private TRTCCloudDef.TRTCParams trtcParams;        // TRTC SDK 视频通话房间进入所必须的参数

    private TRTCCloudListenerImpl trtcListener;
    TextView tvSendDanmu;
    String tid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_start);
        // The shared TRTC instance; onDestroy clears its listener and destroys it.
        trtcCloud= TRTCCloud.sharedInstance(this);
        rid =getIntent().getStringExtra("rid");
        vDisply =findViewById(R.id.lltest);
        vDisply01 =findViewById(R.id.lltest01);
        vDisply02 =findViewById(R.id.lltest02);
        vDisply03 =findViewById(R.id.lltest03);
        vDisply04 =findViewById(R.id.lltest04);
        // initData fills cunbo from vDisply01 to vDisply04, so it must run after those views are
        // looked up.
        initData();
        String str = "2019-06-21 20:25";
        try {
            // Only logs the millisecond value for the fixed text; the returned string is not kept.
            dateToStamp(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        trtcListener = new TRTCCloudListenerImpl();
        // The listener is set before getRoomInfo, whose thread calls enterRoom, so onEnterRoom or
        // onError is received.
        trtcCloud.setListener(trtcListener);
        // Room info is requested only when the saved uid is not empty.
        if (!(new SaveData(StartLive.this).getUid().equals(""))&new SaveData(StartLive.this).getUid()!=null){
            getRoomInfo(rid,new SaveData(StartLive.this).getUid());
        }
    }
    private void initData() {
        lvDanMu =findViewById(R.id.danmu_list);
        tvSendDanmu=findViewById(R.id.danmu_send);
        tvSendDanmu.setOnClickListener(this);
        etDanmu=findViewById(R.id.danmu_shuru);
        ivHand=findViewById(R.id.l_s_hand);
        ivHand.setOnClickListener(this);
        // All four small views start free.
        bian.add(1);bian.add(1);bian.add(1);bian.add(1);
        cunbo.add(vDisply01); cunbo.add(vDisply02);cunbo.add(vDisply03);cunbo.add(vDisply04);
    }
    /**
     * Runs on its own thread because Android forbids network I/O on the main thread. The reply
     * must be JSON whose "data" object holds sdkappid, roomId, phone and usersig. sdkappid and
     * roomId are parsed with Integer.valueOf. Any failure, including a non-numeric value, is
     * printed, and the room is not entered. The connection is always disconnected in finally.
     */
    public  void getRoomInfo(String proomId,String puid ){
        new Thread(new Runnable(){
            HttpURLConnection conn =null;
            @Override
            public void run() {
                try {
                    URL url = new URL("https://api.liveroom.example/room/enterRoom");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    // 设置连接超时为3秒
                    conn.setConnectTimeout(3000);
                    // 输出
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    JSONObject jSONObject =new JSONObject();
                    jSONObject.put("roomId",proomId);
                    jSONObject.put("uid",puid);
                    String param = String.valueOf(jSONObject);
                    dos.writeBytes(param);
                    // 将返回的输入流转换成字符串
                    Log.i("返回的状态码是", conn.getResponseCode()+"");
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    String asString =sb.toString();
                    JSONObject jo = new JSONObject(asString).getJSONObject("data");
                    mSdkAppId = Integer.valueOf(jo.getString("sdkappid"));
                    // roomId keeps this number for the later socket messages; it stays 0 if this
                    // request fails.
                    roomId = Integer.valueOf(jo.getString("roomId")) ;
                    selfUserId = jo.getString("phone");
                    userSig = jo.getString("usersig");
                    trtcParams = new TRTCCloudDef.TRTCParams(mSdkAppId, selfUserId, userSig, roomId, "","");
                    // The outcome arrives through trtcListener as onEnterRoom or onError.
                    trtcCloud.enterRoom(trtcParams, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.danmu_send:
                    // JSONObject.quote escapes quotes and backslashes in the typed text so the
                    // message stays valid JSON. mSocket is set only in onOpen; before that the
                    // typed text stays in the box.
                    if (mSocket == null) {
                        break;
                    }
                    danmu = "{\"type\":\"chat\",\"content\":"+JSONObject.quote(etDanmu.getText().toString())+",\"roomId\":\""+roomId+"\",\"nickname\":\""+2356+"\"}" ;
                    mSocket.send(danmu);
                    // The box is cleared only after the message has been handed to the socket.
                    etDanmu.setText("");
                    break;
                case R.id.l_s_hand:
                    // Built in the same format as the enterRoom message. ivHand is revealed by a
                    // startHandup message from the socket.
                    String hand="{\"type\":\"handup\",\"uid\":\""+ 33 +"\",\"roomId\":\"" +roomId+ "\",\"nickname\":\""+2356+"\"}";
                    mSocket.send(hand);
                    break;
        }
    }
    @Override
    public void onBackPressed() {
        // The TRTC room is left before the activity finishes; onDestroy then tears down the SDK.
        trtcCloud.exitRoom();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before the shared instance is destroyed, so no callback reaches
        // this finished activity.
        trtcCloud.setListener(null);
        TRTCCloud.destroySharedInstance();
        // timer and mSocket stay null until the first socket opens.
        if (timer != null) {
            timer.cancel();
        }
        if (mSocket != null) {
            // Code 1000 is the WebSocket normal-closure code.
            mSocket.close(1000, null);
        }
    }
    /**
     * A new OkHttpClient is built for each call. Shutting down its dispatcher's executor stops it
     * taking new calls, while the socket already queued still connects.
     */
    private void start() {
        Request request = new Request.Builder()
                .url("wss://api.liveroom.example/socket")
                .build();
        EchoWebSocketListener listener = new EchoWebSocketListener();
        OkHttpClient client = new OkHttpClient();
        client.newWebSocket(request, listener);
        client.dispatcher().executorService().shutdown();
    }
    /**
     * OkHttp calls these methods on its own threads, so any UI change goes through runOnUiThread
     * or output.
     */
    private final class EchoWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // A screen stream that appears again opens a new socket; the old one and its ping
            // timer are closed.
            if (mSocket != null) {
                timer.cancel();
                mSocket.close(1000, null);
            }
            mSocket =webSocket;
            // Sends a ping immediately and then every 12000 ms until the socket is replaced or
            // the activity is destroyed.
            timer =new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i("sgdfjksghdfksfkkj很快就好看行","会UI韩国IG激活工具和国际国际化国际化根据韩国");
                    mSocket.send("{\"type\":\"ping\"}");
                }
            },0,12000);
            // Announces this client to the room over the new socket, using the roomId obtained in
            // getRoomInfo.
            String enterMsg ="{\"type\":\"enterRoom\",\"uid\":\""+ 33 +"\",\"roomId\":\"" +roomId+ "\",\"nickname\":\""+2356+"\"}";
            mSocket.send(enterMsg);
            output("连接成功！");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            // Every incoming text frame is logged and shown as a toast before it is parsed.
            output("receive text:" + text);
            try {
                JSONObject jsonObject = new JSONObject(text);
                // A message without "type" or with an unlisted type is ignored. Any JSONException
                // is swallowed by the empty catch at the end.
                String type = jsonObject.getString("type");
                if (type.equals("chat")){
                    // Incoming chat lines read "msg", while outgoing chat puts the text in
                    // "content".
                    String msg = jsonObject.getString("nickname")+": "+jsonObject.getString("msg") ;
                    // The list is changed on the UI thread, where the ListView gets a fresh adapter
                    // to show it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            danList.add(msg);
                            // A fresh adapter makes the ListView rebuild every row from danList.
                            lvDanMu.setAdapter(new MySadpter());
                        }
                    });
                }else if (type.equals("enterRoom")){
                      jsonObject.getString("msg");
                }else if (type.equals("startHandup")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivHand.setVisibility(View.VISIBLE);
                        }
                    });
                }else if (type.equals("startInteract")){
                    // The keys of userList are copied into list so that index i can look up each
                    // value.
                    JSONObject userList = jsonObject.getJSONObject("userList");
                    Iterator iterator = userList.keys();
                    List<String> list =new ArrayList<>();
                    while (iterator.hasNext()) {
                        list.add((String) iterator.next()) ;
                    }
                    for (int i=0;i < userList.length();i++){
                        String joinMsg ="{\"type\":\"chat\",\"content\":\""+userList.get(list.get(i))+ "参与了互动\",\"roomId\":\"" +roomId+ "\",\"nickname\":\""+2356+"\"}";
                    }
                }else if (type.equals("startInteractSimple")){
                    // Gives local preview to the first free small view and marks it used, on the
                    // UI thread like onUserVideoAvailable. With no free view, nothing happens.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0;i<bian.size();i++){
                                if (bian.get(i)==1){
                                    trtcCloud.startLocalPreview(true,cunbo.get(i));
                                    trtcCloud.startLocalAudio();
                                    bian.set(i,2);
                                    benDi=i;
                                    return;}
                            }
                        }
                    });
                }else if (type.equals("stopInteractSimple")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops local preview and audio and frees the view it used. benDi is
                            // reset to -1 so a repeated stop frees nothing. The hand button is
                            // hidden again.
                            trtcCloud.stopLocalPreview();
                            trtcCloud.stopLocalAudio();
                            if (benDi>=0){
                                bian.set(benDi,1);
                                benDi=-1;
                            }
                            ivHand.setVisibility(View.GONE);
                        }
                    });

                }
            } catch (JSONException e) { }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            // Binary frames are only shown as hex.
            output("receive bytes:" + bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            output("closing:" + reason);
        }
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            output("closed:" + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // Only reports the error; mSocket and timer stay as they are until onDestroy or the
            // next onOpen.
            output("failure:" + t.getMessage());
        }
    }

    /**
     * Callable from any thread; it logs str and shows it as a long toast on the UI thread.
     */
    private void output(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.i("返回的信息", str);

                Toast.makeText(StartLive.this, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    //公聊：弹幕列表适配器

    private class MySadpter extends BaseAdapter {
        public int getCount() {
            // The row count follows danList. getView builds a new TextView on each call instead of
            // reusing convertView.
            return danList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(StartLive.this);
            text.setTextSize(20);
            text.setText(danList.get(position));
            text.setGravity(Gravity.CENTER_VERTICAL);
            return text;
        }
    }
    //转换时间戳
    public static  String dateToStamp(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parse = format.parse(time);
        String timeStamp = String.valueOf(parse.getTime());
        Log.i("时间戳",timeStamp);
        return timeStamp;
    }
    /**
     * Receives TRTC room events for this activity; it is registered in onCreate and removed in
     * onDestroy.
     */
    class TRTCCloudListenerImpl extends TRTCCloudListener implements TRTCCloudListener.TRTCVideoRenderListener {
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d("TXCStreamDownloader", "sdk callback onError");
            if (StartLive.this == null) {
                return;
            }
            // Error codes are grouped into categories, and each toast names the category and
            // includes errCode and errMsg.
            switch (errCode) {
                case -3306:
                case -3307:
                case -3308: {
                    Toast.makeText(StartLive.this, "进房超时，请检查网络或稍后重试:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
                case -3315:
                case -3316:
                case -3317:
                case -3318:
                case -3319:
                case -3320: {
                    Toast.makeText(StartLive.this, "进房参数错误:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
                case -3331:
                case -100000:
                case -100001:
                case -100002:
                case -100003:
                case -100004:
                case -100005:
                case -100007:
                case -100008:
                case -100009:
                case -100010:
                case -100011:
                case -100012:
                case -100014:
                case -101000:
                case -101001:
                case -101002:
                case -102001:
                case -102002:
                case -102003:
                case -102004:
                case -102006:
                case -102007:
                case -102008:
                case -102009:
                case -102014:
                case -102023: {
                    Toast.makeText(StartLive.this, "进房失败，请稍后重试:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
                case -102052:
                case -102056: {
                    Toast.makeText(StartLive.this, "进房失败，房间满了，请稍后重试:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
                case -102030: {
                    Toast.makeText(StartLive.this, "进房失败，roomID超出有效范围:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
                case -101003:
                case -102005: {
                    Toast.makeText(StartLive.this, "进房失败，请确认房间号正确:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
                case -100013: {
                    Toast.makeText(StartLive.this, "进房失败，请确认腾讯云实时音视频账号状态是否欠费:" + errCode + "[" + errMsg + "]",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case -100006:
                case -102010:
                case -102011: {
                    Toast.makeText(StartLive.this, "进房失败，无权限进入房间:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    // userSig 相关错误码范围
                    if (errCode <= -70001 && errCode >= -70500) {
                        // For example, -70100 lies between -70500 and -70001 and gets the userSig
                        // message.
                        Toast.makeText(StartLive.this, "进房失败，userSig错误:" + errCode + "[" + errMsg + "]", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(StartLive.this, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }

        @Override
        public void onEnterRoom(long elapsed) {
            if (StartLive.this != null) {
                // Shown once the enterRoom call from getRoomInfo succeeds.
                Toast.makeText(StartLive.this, "加入房间成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onExitRoom(int reason) {

        }

        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Log.i("selfUserId是多少",selfUserId);
            Log.i("userId是多少",userId);
            Toast.makeText(StartLive.this,"userId是多少"+userId,Toast.LENGTH_LONG).show();
            // Only streams that become available are handled; a false value changes nothing.
            if (available) {
                // A camera stream takes the first free small view. With bian [2,1,1,1], it goes to
                // index 1. When all four views are used, the stream is not shown.
                if (!userId.contains("_screen")){
                    for (int i=0;i<bian.size();i++){
                        if (bian.get(i)==1){
                            trtcCloud.startRemoteView(userId, cunbo.get(i));
                            bian.set(i,2);
                            return;
                        }
                    }
                }else {
                    // The screen stream fills the large view, and only then does start() open the
                    // socket. Until that happens, chat and hand-up cannot be sent.
                    trtcCloud.startRemoteView(userId, vDisply);
                    trtcCloud.setRemoteViewFillMode(userId,2);
                    start();
                }
            }
        }
    }
}
