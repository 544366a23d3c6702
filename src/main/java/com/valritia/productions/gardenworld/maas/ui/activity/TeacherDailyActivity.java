/*
 * Shows one child's attendance records for a given date and lets the user move through a list of
 * children with two buttons that wrap around at both ends. initViews reads the date, the starting
 * owner, a JSON list of children and a start index from the launching Intent. It then finds the
 * views, builds a Handler and calls getDateRefresh. getDateRefresh runs the web request on a new
 * thread using the current date and OWNER, and posts either the returned map (what 1) or the
 * exception message (what 2) to the Handler. The Handler fills up to four check-in rows depending
 * on attmode. The fields position and OWNER are shared state: each button click changes both and
 * then fetches again.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.AffarriveInfo;
import com.valritia.productions.gardenworld.maas.entity.AffleaveInfo;
import com.valritia.productions.gardenworld.maas.entity.ArriveInfo;
import com.valritia.productions.gardenworld.maas.entity.LeaveInfo;
import com.valritia.productions.gardenworld.maas.entity.TeacherDailyEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The click listeners, the Handler and the background request all read the fields below, so
 * position, OWNER, the title and the two neighbour button labels must be changed together.
 */
public class TeacherDailyActivity extends BaseActivity {
    /**
     * Passes the layout id to the base constructor; initViews then looks up every view in it by
     * id.
     */
    public TeacherDailyActivity() {
        super(R.layout.activity_teacherdaily);
    }

    private Button left_btn, right_btn;
    /**
     * Takes a View parameter so it can serve as a click handler; it only finishes this activity.
     */
    public void onBackBtn(View v) {
        this.finish();
    }

    /**
     * date stays the same for the whole screen. OWNER starts from the extra named JSONObject and
     * is replaced by the owner of whichever child is shown. jsonArrayString is parsed once into
     * teacherDailyEntities.
     */
    private String date,OWNER,jsonArrayString;
    /**
     * Index into teacherDailyEntities. The wrap logic in both listeners keeps it in the range 0 to
     * size-1.
     */
    private int position;//正在浏览位置
    private List<TeacherDailyEntity> teacherDailyEntities;
    String name;
    String time;
    private SimpleDateFormat format;
    /**
     * Each LinearLayout is one check-in row with a photo and text. arrive and leave are filled for
     * attmode 0 and 1; affarrive and affleave are filled only for attmode 1.
     */
    private LinearLayout arrive,leave,affarrive,affleave;
    private ImageView img_arrive,img_leave,img_affarrive,img_affleave;
    private TextView tvTitle,tv_arrive,tv_arrive_,tv_leave,tv_leave_,tv_affarrive,tv_affarrive_,tv_affleave,tv_affleave_;
    @Override
    protected void initViews() {
        date=getIntent().getStringExtra("date");
        OWNER=getIntent().getStringExtra("JSONObject");
        jsonArrayString=getIntent().getStringExtra("jsonArray");
        // Falls back to 0 when the launching Intent carries no position extra.
        position=getIntent().getIntExtra("position",0);

        tvTitle=(TextView)findViewById(R.id.tvTitle);
        arrive=(LinearLayout)findViewById(R.id.arrive);
        tv_arrive=(TextView)findViewById(R.id.tv_arrive);
        img_arrive=(ImageView) findViewById(R.id.img_arrive);
        tv_arrive_=(TextView)findViewById(R.id.tv_arrive_);
        leave=(LinearLayout)findViewById(R.id.leave);
        tv_leave=(TextView)findViewById(R.id.tv_leave);
        img_leave=(ImageView) findViewById(R.id.img_leave);
        tv_leave_=(TextView)findViewById(R.id.tv_leave_);
        affarrive=(LinearLayout)findViewById(R.id.affarrive);
        tv_affarrive=(TextView)findViewById(R.id.tv_affarrive);
        img_affarrive=(ImageView) findViewById(R.id.img_affarrive);
        tv_affarrive_=(TextView)findViewById(R.id.tv_affarrive_);
        right_btn = (Button)findViewById(R.id.right_btn);
        left_btn = (Button)findViewById(R.id.left_btn);
        affleave=(LinearLayout)findViewById(R.id.affleave);
        tv_affleave=(TextView)findViewById(R.id.tv_affleave);
        img_affleave=(ImageView) findViewById(R.id.img_affleave);
        tv_affleave_=(TextView)findViewById(R.id.tv_affleave_);
        // A Handler built with no arguments binds to the looper of the thread that creates it.
        // Messages from the worker thread are therefore handled on that thread, which is where the
        // views are touched.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Clears whichever dialog the field holds now, which is the one created by
                        // the most recent getDateRefresh call.
                        mLoadingDialog.dismiss();

                      Map<String ,Object> map=(Map<String, Object>) msg.obj;

                        // attmode decides how many rows are filled. A value other than "0" or "1"
                        // leaves every row unchanged, although the dialog is still dismissed.
                        String attmode=(String)map.get("attmode");
                        if("0".equals(attmode)){
                            String arrivestr=map.get("arrive").toString();
                            String leavestr=map.get("leave").toString();
                            // An empty JSON string for a record hides its row, so a child with no
                            // arrive record shows no stale photo.
                            if(!"".equals(arrivestr)) {
                                arrive.setVisibility(View.VISIBLE);
                                ArriveInfo data = JSON.parseObject(arrivestr, ArriveInfo.class);
                                // A name starting with http is loaded as it is; any other name
                                // gets DOWNLOAD_IMG prepended. For example, "a.jpg" becomes
                                // DOWNLOAD_IMG + "a.jpg". A null name turns into the text "null"
                                // through the string concatenation and so also gets the prefix.
                                // The white placeholder and error colours blank the image while it
                                // loads or if it fails.
                                Glide.with(TeacherDailyActivity.this)
                                        .load((("" + data.getImageName()).startsWith("http") ? "" : PssUrlConstants.DOWNLOAD_IMG) + data.getImageName() + "")
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_arrive);
                                // The prefix labels the value as the check-in time.
                                tv_arrive_.setText("打卡时间："+data.getCheckinTime());
                            }else{
                                arrive.setVisibility(View.GONE);
                            }

                            if(!"".equals(leavestr)) {
                                leave.setVisibility(View.VISIBLE);
                                // Unlike the arrive row, this row also puts the child's name from
                                // the record into its first text view.
                                LeaveInfo data = JSON.parseObject(leavestr, LeaveInfo.class);
                                tv_leave.setText(data.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load((("" + data.getImageName()).startsWith("http") ? "" : PssUrlConstants.DOWNLOAD_IMG) + data.getImageName() + "")
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_leave);
                                tv_leave_.setText("打卡时间："+data.getCheckinTime());
                            }else{
                                leave.setVisibility(View.GONE);
                            }
                        }else if("1".equals(attmode)){
                            // attmode 1 reads two more keys, affarrive and affleave. The first two
                            // rows are handled exactly as under attmode 0.
                            String arrivestr=map.get("arrive").toString();
                            String leavestr=map.get("leave").toString();
                            String affarrivestr=map.get("affarrive").toString();
                            String affleavestr=map.get("affleave").toString();
                            if(!"".equals(arrivestr)) {
                                arrive.setVisibility(View.VISIBLE);
                                ArriveInfo data = JSON.parseObject(arrivestr, ArriveInfo.class);
                                Glide.with(TeacherDailyActivity.this)
                                        .load((("" + data.getImageName()).startsWith("http") ? "" : PssUrlConstants.DOWNLOAD_IMG) + data.getImageName() + "")
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_arrive);
                                tv_arrive_.setText("打卡时间："+data.getCheckinTime());
                            }else{
                                arrive.setVisibility(View.GONE);
                            }

                            if(!"".equals(leavestr)) {
                                leave.setVisibility(View.VISIBLE);
                                LeaveInfo data = JSON.parseObject(leavestr, LeaveInfo.class);
                                tv_leave.setText(data.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load((("" + data.getImageName()).startsWith("http") ? "" : PssUrlConstants.DOWNLOAD_IMG) + data.getImageName() + "")
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_leave);
                                tv_leave_.setText("打卡时间："+data.getCheckinTime());
                            }else{
                                leave.setVisibility(View.GONE);
                            }

                            // Same pattern as the rows above: parse, show the name, load the photo
                            // with the same URL rule, then the time. An empty string hides the
                            // row.
                            if(!"".equals(affarrivestr)){
                                affarrive.setVisibility(View.VISIBLE);
                                AffarriveInfo data = JSON.parseObject(affarrivestr, AffarriveInfo.class);
                                tv_affarrive.setText(data.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load((("" + data.getImageName()).startsWith("http") ? "" : PssUrlConstants.DOWNLOAD_IMG) + data.getImageName() + "")
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_affarrive);
                                tv_affarrive_.setText("打卡时间："+data.getCheckinTime());
                            }else{
                                affarrive.setVisibility(View.GONE);
                            }

                            if(!"".equals(affleavestr)){
                                affleave.setVisibility(View.VISIBLE);
                                AffleaveInfo data = JSON.parseObject(affleavestr, AffleaveInfo.class);
                                tv_affleave.setText(data.getChildname());
                                Glide.with(TeacherDailyActivity.this)
                                        .load((("" + data.getImageName()).startsWith("http") ? "" : PssUrlConstants.DOWNLOAD_IMG) + data.getImageName() + "")
                                        .placeholder(R.color.white)
                                        .error(R.color.white)
                                        .into(img_affleave);
                                tv_affleave_.setText("打卡时间："+data.getCheckinTime());
                            }else{
                                affleave.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 2:
                        // what 2 carries only the exception message. The worker thread has already
                        // dismissed the dialog on this path.
                        ToastUtil.showShortToast(TeacherDailyActivity.this,(String)msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // If the extra is empty the list stays unset. The lookups below expect a list with at
        // least one entry; a single child is its own neighbour.
        if(!StringUtils.isEmpty(jsonArrayString)){
            teacherDailyEntities= JSONArray.parseArray(jsonArrayString,TeacherDailyEntity.class);
        }
        // Labels show the children on either side, wrapping at the ends. With 3 children: position
        // 0 gives left 2 and right 1; position 2 gives left 1 and right 0; position 1 gives left 0
        // and right 2.
        if(position==0){
            left_btn.setText(teacherDailyEntities.get(teacherDailyEntities.size()-1).getChild_name());
            right_btn.setText(teacherDailyEntities.get((position+1)%teacherDailyEntities.size()).getChild_name());
        }else if(position==teacherDailyEntities.size()-1){
            left_btn.setText(teacherDailyEntities.get(position-1).getChild_name());
            right_btn.setText(teacherDailyEntities.get(0).getChild_name());
        }else{
            left_btn.setText(teacherDailyEntities.get(position-1).getChild_name());
            right_btn.setText(teacherDailyEntities.get(position+1).getChild_name());
        }
        // The title always names the child at position, matching the record that getDateRefresh
        // fetches.
        tvTitle.setText(teacherDailyEntities.get(position).getChild_name());
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping left from the first child wraps to the last. With 3 children, position
                // becomes 2, left shows 1 and right shows 0.
                if(position==0){
                    position=teacherDailyEntities.size()-1;
                    OWNER=teacherDailyEntities.get(position).getOWNER();
                    getDateRefresh(date);
                    // Math.max keeps the index at 0 when there is a single child, because
                    // position-1 would be -1.
                    left_btn.setText(teacherDailyEntities.get(Math.max(position-1,0)).getChild_name());
                    right_btn.setText(teacherDailyEntities.get(0).getChild_name());
                }else {
                    // OWNER has to change before getDateRefresh is called, because the worker
                    // thread reads the OWNER field when it builds the request.
                    position=position-1;
                    OWNER=teacherDailyEntities.get(position).getOWNER();
                    getDateRefresh(date);
                    // Landing on 0 after stepping left means the left neighbour wraps to the last
                    // child. With 3 children: left 2, right 1.
                    if(position==0){
                        left_btn.setText(teacherDailyEntities.get(teacherDailyEntities.size()-1).getChild_name());
                        right_btn.setText(teacherDailyEntities.get(position+1).getChild_name());
                    }else {
                        left_btn.setText(teacherDailyEntities.get(position - 1).getChild_name());
                        right_btn.setText(teacherDailyEntities.get(position + 1).getChild_name());
                    }
                }
                tvTitle.setText(teacherDailyEntities.get(position).getChild_name());
            }
        });
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping right from the last child wraps, so position becomes 0.
                if(position==teacherDailyEntities.size()-1){
                    position=0;
                    OWNER=teacherDailyEntities.get(position).getOWNER();
                    getDateRefresh(date);
                    // With 3 children, wrapping from 2 to 0 gives left 2 and right 1. The modulo
                    // keeps the right label valid when there is only one child.
                    left_btn.setText(teacherDailyEntities.get(teacherDailyEntities.size()-1).getChild_name());
                    right_btn.setText(teacherDailyEntities.get((position+1)%teacherDailyEntities.size()).getChild_name());
                }else{
                    position=position+1;
                    // Landing on the last index means the right neighbour wraps to 0. With 3
                    // children: position 2, left 1, right 0.
                    if(position==teacherDailyEntities.size()-1){
                        OWNER=teacherDailyEntities.get(position).getOWNER();
                        getDateRefresh(date);
                        left_btn.setText(teacherDailyEntities.get(position - 1).getChild_name());
                        right_btn.setText(teacherDailyEntities.get(0).getChild_name());
                    }else {
                        OWNER=teacherDailyEntities.get(position).getOWNER();
                        getDateRefresh(date);
                        left_btn.setText(teacherDailyEntities.get(position-1).getChild_name());
                        right_btn.setText(teacherDailyEntities.get(position + 1).getChild_name());
                    }
                }
                tvTitle.setText(teacherDailyEntities.get(position).getChild_name());
            }
        });
        // The first fetch runs only after the Handler exists, since the worker thread posts its
        // result to it.
        getDateRefresh(date);
    }
    /**
     * Assigned in initViews; the worker thread in getDateRefresh depends on it being set there
     * before any fetch starts.
     */
    private Handler handler;
    private FlippingLoadingDialog mLoadingDialog;
    /**
     * The parameter hides the date field; callers pass that field. Each call shows a fresh dialog
     * and starts a new thread, so quick repeated clicks can have several requests in flight.
     * Results are applied in whatever order they arrive.
     */
    public void getDateRefresh(String date){
        // Each call replaces the field with a new dialog, so later dismiss calls reach only the
        // newest one.
        mLoadingDialog= new FlippingLoadingDialog(this, StringUtils.getText(this,R.string.dataprocessing)+".	.	.");
        mLoadingDialog.show();
        new Thread(){
            @Override
            public void run() {
                // The request carries the date, the owner read at the moment the thread runs, and
                // a type that is always 0.
                Map<String ,Object>map=new HashMap<String, Object>();
                map.put("date",date);
                map.put("owner",OWNER);
                map.put("type",0);

                try {
                    // The call blocks this worker thread, not the UI. The response is converted to
                    // a Map that the Handler reads by the keys attmode, arrive, leave, affarrive
                    // and affleave.
                    Map<String ,Object>map1=Webservice.request("174",map).getConcreteDataObject(Map.class);
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=map1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception from the request or the conversion ends up here and reaches
                    // the user as a short toast.
                    Message msg=new Message();
                    msg.what=2;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                    // On this path the dialog is dismissed from the worker thread itself, not
                    // through the Handler.
                    mLoadingDialog.dismiss();
                }

            }
        }.start();
    }
    /**
     * The button listeners are attached in initViews, so this override has an empty body.
     */
    @Override
    protected void initEvents() {


    }
}
