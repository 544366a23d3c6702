/*
 * Shows the current class's morning-check records for one date, with labels for the day before,
 * that day and the day after. The three dates are kept as format1 strings in currentYd, currentTd
 * and currentTod. The arrow handlers shift all three by one day and the date picker resets them,
 * and each change calls request with the middle date in yyyy-MM-dd form. request runs web call
 * "2026" in an AsyncTask, stores the raw result in returnData and notifies mHandler, which parses
 * it into the list adapter. Tapping a row opens the level-two screen for a result, and on return
 * the data reloads only when the shown date is today.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.MorningInspectionRecordEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.MorningInspectionRecordAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 晨检页面
 */
public class MorningInspectionRecordActivity extends BaseActivity{
    private RelativeLayout rlayCenter;

    private TextView tvyd,tvtd,tvtod;
    private TextView tvTitle;
    private View view;
    private ListView mir_listview;
    /**
     * Replaced on each successful load; the item click handler indexes into it by row position.
     */
    private  List<MorningInspectionRecordEntity> list;
    /**
     * Written by the background task and read by mHandler after the task completes.
     */
    private Object returnData = null;
    private MorningInspectionRecordAdapter adapter;
    private SimpleDateFormat format1 ;
    private SimpleDateFormat format2 ;
    private String currentYd;
    private String currentTd;
    private String currentTod;
    /**
     * Calendar shared by every date shift; each use calls setTime first, so earlier state carries
     * no effect.
     */
    private Calendar c;
    /**
     * The literal text "null" marks "not yet set"; onActivityResult compares against it.
     */
    private String days="null";
    /**
     * Raised in initEvents; onActivityResult reloads only when it is non-zero.
     */
    private int judge=0;
    private String today="null";

    public MorningInspectionRecordActivity() {
        super(R.layout.activity_morninginspectionrecord_activity);
    }

    @Override
    protected void initViews() {
        view =findViewById(R.id.title);
        tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText("晨检记录");
        tvyd=(TextView)findViewById(R.id.tvyd);

        tvtd=(TextView)findViewById(R.id.tvtd);

        tvtod=(TextView)findViewById(R.id.tvtod);

        rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);


        mir_listview=(ListView)findViewById(R.id.mir_listview);
        mir_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(MorningInspectionRecordActivity.this,MorningInspectionRecordLevelTwoActivity.class);
                // Passes the tapped record's name, id and symptom, along with the last requested
                // date (days) and today's date, and asks for a result with request code 100.
                intent.putExtra("name",list.get(position).getName());
                intent.putExtra("id",list.get(position).getId());
                intent.putExtra("days",days);
                intent.putExtra("today",today);
                intent.putExtra("sym",list.get(position).getSymptom());
                 startActivityForResult(intent,100);
            }
        });

        rlayCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePikerDialog = new DatePickerDialog(MorningInspectionRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // The picker's month is 0-based, hence the +1. Parsing with format1
                            // stops after dd and ignores the trailing 日, and re-formatting gives
                            // the canonical two-digit form stored in currentTd.
                            currentTd=format1.format(format1.parse(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"));
                            tvtd.setText(currentTd);

                            c.setTime(format1.parse(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"));
                            c.add(Calendar.DATE, -1);    //获取前一天
                            currentYd= format1.format(c.getTime());
                            // "yyyy年" is five characters, so substring(5) drops the year and the
                            // side labels show only "MM月dd".
                            tvyd.setText(currentYd.substring(5,currentYd.length()));

                            c.setTime(format1.parse(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"));
                            c.add(Calendar.DATE, 1);    //获取后一天
                            currentTod=format1.format(c.getTime());
                            tvtod.setText(currentTod.substring(5,currentYd.length()));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The web call takes the date in yyyy-MM-dd form, not the format1
                            // display form.
                            request((format2.format(format1.parse(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日"))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePikerDialog.show();
            }
        });

    }

    @Override
    protected void initEvents() {
        judge=judge+1;
        // format1, format2 and c are created here rather than in initViews, yet the picker and
        // arrow handlers use them.
        c= Calendar.getInstance();
        format1=new SimpleDateFormat("yyyy年MM月dd");
        format2=new SimpleDateFormat("yyyy-MM-dd");

        Date nowDate= c.getTime(); //今天的时间

        // The centre label shows the full format1 date, while the side labels drop the year.
        currentTd=format1.format(nowDate);
        tvtd.setText(currentTd);
        request(format2.format(nowDate));
        // today is stored once, in the same yyyy-MM-dd form that request stores in days, so
        // onActivityResult can compare them as strings.
        today=format2.format(nowDate);

        // Resets c to now before each shift, so yesterday and tomorrow are both one day from the
        // current time.
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);    //获取前一天
         currentYd= format1.format(c.getTime());
         tvyd.setText(currentYd.substring(5,currentYd.length()));


        c.setTime(new Date());
        c.add(Calendar.DATE, 1);    //获取后一天
         currentTod=format1.format(c.getTime());
         tvtod.setText(currentTod.substring(5,currentYd.length()));

    }
    public void turnleft(View view){
        getLastDay();

    }
    public void turnright(View view) {
        getNextDay();
    }

    /**
     * 获取前一天
     */
    public void getLastDay() {
         // Each of the three dates is parsed from its stored string, moved back one day and stored
         // again, which keeps them one day apart; only the middle date triggers a reload.
         try {
        Date date = format1.parse(currentYd);
             c.setTime(date);
             c.add(Calendar.DATE, -1);    //获取前一天
             tvyd.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
             currentYd = format1.format(c.getTime());
         } catch (ParseException e) {
        e.printStackTrace();
         }

        try {
        Date date = format1.parse(currentTd);
        c.setTime(date);
            c.add(Calendar.DATE, -1);    //获取前一天
             tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());
            request(format2.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            Date date = format1.parse(currentTod);
            c.setTime(date);
            c.add(Calendar.DATE, -1);    //获取前一天
            tvtod.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
            currentTod = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取后一天
     */
    public void getNextDay() {
     // Mirror of getLastDay: the same three steps move each date forward one day, and the middle
     // date is reloaded.
     try {
        Date date = format1.parse(currentYd);
        c.setTime(date);
         c.add(Calendar.DATE, 1);    //获取后一天
         tvyd.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
        currentYd = format1.format(c.getTime());
    } catch (ParseException e) {
        e.printStackTrace();
    }
        try {
            Date date = format1.parse(currentTd);
            c.setTime(date);
            c.add(Calendar.DATE, 1);    //获取后一天
             tvtd.setText(format1.format(c.getTime()));
            currentTd = format1.format(c.getTime());
            request(format2.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            Date date = format1.parse(currentTod);
            c.setTime(date);
            c.add(Calendar.DATE, 1);    //获取后一天
            tvtod.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
            currentTod = format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void onBackBtn(View view) {
        this.finish();
    }
    /**
     * The map built here is empty and only handed to putAsyncTask; the real parameters, the class
     * id and the date, are built inside doInBackground.
     */
    public void request(final String date) {
        showLoadingDialog();
           Map<String,Object> map=new HashMap<String,Object>();
        AsyncTask<Map<String,Object>,Integer,Boolean> task = new AsyncTask<Map<String,Object>, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Map<String,Object>... objects) {
                Map<String,Object> map=new HashMap<String,Object>();
                map.put("gcid", baseApplication.getGradeClass().getGcId());
                map.put("date",date);
                // days records the last requested date, which is passed to the level-two screen
                // and checked in onActivityResult.
                days=date;
                try {
                    WebserviceResponse webserviceResponse= Webservice.request("2026",map);
                    // An EXCEPTION data type or a thrown exception returns false, which shows the
                    // failedtogetdata toast; otherwise the raw payload is kept, and it may still
                    // be null.
                    if (webserviceResponse.getDataType() == GenericIoDataType.EXCEPTION){
                    return false;
                }else{

                        returnData=webserviceResponse.getConcreteDataObject();
                }

            } catch (Exception ignored) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dismissLoadingDialog();
            if(aBoolean){
                Message message = new Message();
                message.arg1 = 1;
                // arg1 set to 1 marks the data as ready; onPostExecute already runs on the main
                // thread, so this only defers the parsing to mHandler.
                mHandler.sendMessage(message);

            }else {
                CommonTools.showShortToast(MorningInspectionRecordActivity.this,R.string.failedtogetdata);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    };
        putAsyncTask(task,map);
}

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if(message.arg1 == 1){
                if(returnData==null){
                    CommonTools.showShortToast(MorningInspectionRecordActivity.this,R.string.failedtogetdata);
                }else{
                    // The payload is turned into text and parsed as a JSON array of records, and a
                    // new adapter replaces the old one on each load.
                    list = JSONArray.parseArray(returnData+"",MorningInspectionRecordEntity.class);
                    adapter = new MorningInspectionRecordAdapter(MorningInspectionRecordActivity.this,list);
                    mir_listview.setAdapter(adapter);
                }

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(judge!=0) {
            // Reloads for any request or result code, but only when the last requested date is
            // today's date.
            if (!days.equals("null") && !today.equals("null") && days.equals(today)) {
                request(days);
            }
        }
    }
}
