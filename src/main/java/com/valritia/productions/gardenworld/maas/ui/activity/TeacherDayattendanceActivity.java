/*
 * Shows one day's attendance records for a teacher, with labels for the previous, current and next
 * day. initViews finds the views, builds the list adapter and calls initdata, which fills the
 * three labels from today and loads today's rows. The turnleft and turnright buttons and the date
 * picker move all three dates together. Every change to the current date goes through getDate,
 * which posts that date to the server and replaces the list. Dates are kept as strings in
 * format1's pattern and re-parsed on each step, and the single Calendar c is reused as scratch
 * space for the arithmetic.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.TeacherDayattendanceInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeacherDayattendanceActivity extends BaseActivity{
    private ListView listview;
    private List<TeacherDayattendanceInfo> datas;
    private CommonAdapter<TeacherDayattendanceInfo> adapter;
    private TextView tvTitle;
    /**
     * Shared scratch calendar that initViews sets to now. Every later date step overwrites it, so
     * its value only means something right after the line that set it.
     */
    private Calendar c;
    /**
     * Pattern yyyy年MM月dd, used both for display and as the request's date parameter. Its first
     * five characters are the four-digit year and 年, which the side labels cut off with
     * substring(5), leaving MM月dd.
     */
    private SimpleDateFormat format1;
    private TextView tvyd,tvtd,tvtod;
    /**
     * Formatted previous, current and next day. getLastDay and getNextDay parse these back instead
     * of keeping Date objects, so they must stay in format1's pattern.
     */
    private String currentYd,currentTd,currentTod;
    private RelativeLayout rlayCenter;


    public TeacherDayattendanceActivity() {
        super(R.layout.activity_teacherdaydance);
    }

    /**
     * 后退
     * @param view
     */
    public void onBackBtn(View view){
        this.finish();
    }

    @Override
    protected void initViews() {
        listview= (ListView) findViewById(R.id.listview);
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        c = Calendar.getInstance();
        format1 = new SimpleDateFormat("yyyy年MM月dd");
        tvyd= (TextView) findViewById(R.id.tvyd);
        tvtd= (TextView) findViewById(R.id.tvtd);
        tvtod= (TextView) findViewById(R.id.tvtod);
        rlayCenter= (RelativeLayout) findViewById(R.id.rlayCenter);
        rlayCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the day currently shown.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(TeacherDayattendanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        try {
                            // The picker's month is zero-based, hence month+1. The built string
                            // ends with 日, which the pattern lacks; parse stops after dd and
                            // ignores the rest. format then rebuilds the string in the pattern,
                            // zero-padding month and day.
                            currentTd = format1.format(format1.parse(year+"年"+(month+1)+"月"+day+"日"));
                            tvtd.setText(currentTd);
                            // The current day is loaded first, and the neighbouring labels are
                            // then computed from the same picked date.
                            getDate(currentTd);
                            // c is reset to the picked date before each offset because add changes
                            // it in place. Without the reset, the next day would be computed from
                            // yesterday and come out as the picked day itself.
                            c.setTime(format1.parse(year+"年"+(month+1)+"月"+day+"日"));
                            c.add(Calendar.DATE, -1);
                            currentYd = format1.format(c.getTime());
                            tvyd.setText(currentYd.substring(5,currentYd.length()));
                            c.setTime(format1.parse(year+"年"+(month+1)+"月"+day+"日"));
                            c.add(Calendar.DATE, 1);
                            currentTod = format1.format(c.getTime());
                            tvtod.setText(currentTod.substring(5,currentYd.length()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dialog.show();
            }
        });
        tvTitle.setText(R.string.dailyattendance);
        datas=new ArrayList<>();
        adapter=new CommonAdapter<TeacherDayattendanceInfo>(this, datas, R.layout.item_teacherdayattendance) {
            @Override
            public void convert(ViewHolder holder, TeacherDayattendanceInfo info) {
                holder.setText(R.id.tv_record,info.getDate());
                ImageView imageView = holder.getView(R.id.record_image);
                // Image values that already start with http are loaded as given, and any other
                // value is appended to the DOWNLOAD_IMG base. White shows while loading and on
                // error.
                Picasso.with(context).load((info.getImg().startsWith("http") ? "" : PssUrlConstants.DOWNLOAD_IMG)
                        + info.getImg()).placeholder(R.color.white).error(R.color.white).into(imageView);
            }
        };
        listview.setAdapter(adapter);
        // Runs after the adapter is attached, since getDate's callbacks call adapter.initDatas.
        initdata();
    }

    @Override
    protected void initEvents() {

    }


    public void initdata(){
        // c still holds the instant set in initViews, so this is the current day.
        Date d = c.getTime();
        currentTd = format1.format(d);
        tvtd.setText(currentTd);
        getDate(currentTd);
        // Reset to now before each one-day offset, so yesterday and tomorrow are both measured
        // from today.
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);
        currentYd = format1.format( c.getTime());
        tvyd.setText(currentYd.substring(5,currentYd.length()));
        c.setTime(new Date());
        c.add(Calendar.DATE, 1);
        currentTod = format1.format( c.getTime());
        tvtod.setText(currentTod.substring(5,currentYd.length()));
    }

    public void turnleft(View view){
        getLastDay();
    }
    public void turnright(View view){
        getNextDay();
    }

    /**
     * Steps all three dates back one day. Each string is parsed, shifted with c, and written to
     * both its label and its field. The current day is shifted before getDate so the request uses
     * the new day. A parse failure in one block leaves that date unchanged without stopping the
     * others.
     */
    public void getLastDay(){
        Date d2 = null;
        try {
            d2 = format1.parse(currentYd);
            c.setTime(d2);
            c.add(Calendar.DATE, -1);
            tvyd.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
            currentYd=format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            d2 = format1.parse(currentTd);
            c.setTime(d2);
            c.add(Calendar.DATE, -1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd=format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        getDate(currentTd);
        try {
            d2 = format1.parse(currentTod);
            c.setTime(d2);
            c.add(Calendar.DATE, -1);
            tvtod.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
            currentTod=format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as getLastDay with +1 day; month and year rollovers come from Calendar.add.
     */
    public void getNextDay(){
        Date d2 = null;
        try {
            d2 = format1.parse(currentYd);
            c.setTime(d2);
            c.add(Calendar.DATE, 1);
            tvyd.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
            currentYd=format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            d2 = format1.parse(currentTd);
            c.setTime(d2);
            c.add(Calendar.DATE, 1);
            tvtd.setText(format1.format(c.getTime()));
            currentTd=format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        getDate(currentTd);
        try {
            d2 = format1.parse(currentTod);
            c.setTime(d2);
            c.add(Calendar.DATE, 1);
            tvtod.setText(format1.format(c.getTime()).substring(5,format1.format(c.getTime()).length()));
            currentTod=format1.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the session id, ouid and the day string, exactly as formatted by format1, to EMPDAY.
     * The reply is handled asynchronously and fills the list through the adapter.
     */
    public void getDate(String date){
        RequestParams params=new RequestParams();
        params.add("s_id",BaseApplication.getSessionId());
        params.add("ouid",BaseApplication.getOuId());
        params.add("date",date);
        GenericResponseHandler handler=new GenericResponseHandler(TeacherDayattendanceActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // A successful response replaces the whole list. The onFailure handler below
                // clears it, so no other day's rows stay on screen.
                datas= JSONArray.parseArray(response.getDataContent(),TeacherDayattendanceInfo.class);
                adapter.initDatas(datas);
            }

            @Override
            public void onFailure(String code, String msg) {
                datas = new ArrayList<>();
                adapter.initDatas(datas);
            }
        },true);
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDAY,params,handler);
    }
}
