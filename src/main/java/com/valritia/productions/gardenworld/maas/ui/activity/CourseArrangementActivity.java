/*
 * Shows a week of course arrangements for the current grade class, lets the user step forward week
 * by week, and opens AddCourseActivity for a chosen day. getWeekCourses posts the session, class,
 * ouid and date range, and its success handler collects date-keyed entries into the field date.
 * setDate or otherDatas then builds one entry per day of the week and round-trips it through
 * fastjson into OtherCourseArrangementEntity. They clear the shared lists and hand the result to
 * the outer adapter, whose day rows each nest a courseAdapter of that day's courses. Returning
 * from AddCourseActivity with RESULT_OK reloads whichever week is showing, tracked by fl and myda.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.CourseArrangementEntity;
import com.valritia.productions.gardenworld.maas.entity.OtherCourseArrangementEntity;
import com.valritia.productions.gardenworld.maas.entity.OtherCourseEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseArrangementActivity extends BaseActivity {
    private ListView cou_lv;
    /**
     * Raw per-day entries filled by the network callback; setDate reads it, and setDate and
     * otherDatas clear it after use so the next response starts empty.
     */
    private List<CourseArrangementEntity> date = new ArrayList<>();
    /**
     * Scratch list for the week being built; cleared after each conversion.
     */
    private List<CourseArrangementEntity> dates = new ArrayList<>();
    /**
     * The adapter's initial empty list; each load swaps in a fresh list through notitydatas.
     */
    private List<OtherCourseArrangementEntity> newdates = new ArrayList<>();
    private TextView tvTitle;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    private Button btnOk;
    private OtherCourseArrangementEntityAdapter adapter; // 课程适配器
    /**
     * True until the first "next week" click, which seeds monday from the day after the current
     * week's Sunday.
     */
    private boolean flag = true;
    /**
     * Start and end dates (indexes 0 and 1) of the range last requested through the button;
     * onActivityResult reuses them.
     */
    private List<Date> myda = new ArrayList<>();
    /**
     * Date string, in sf's yyyy-MM-dd form, from which the next "next week" click computes its
     * range.
     */
    private String monday = "";
    /**
     * True while the current week is shown; once the user moves forward it is false, and a refresh
     * reloads myda's range instead.
     */
    private boolean fl = true;

    public CourseArrangementActivity() {
        super(R.layout.activity_coursearrangement);
    }

    @Override
    protected void initViews() {
        cou_lv = (ListView) findViewById(R.id.cou_lv);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("排课管理");
        btnOk.setText("下周");
        getWeekCourses(DateFormatUtil.getMonday(), DateFormatUtil.getSunday());
        // The adapter must exist before setDate or otherDatas call notitydatas on it.
        adapter = new OtherCourseArrangementEntityAdapter(this, newdates);
        cou_lv.setAdapter(adapter);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: the first click sets monday to the day after this Sunday, requests the
                // range getWeek returns for it, and moves monday past that range's end; each later
                // click repeats from there, so every click advances one range.
                if (flag == true) {
                    monday = DateFormatUtil.getSpecifiedDayAfter(DateFormatUtil.getSunday());
                    flag = false;
                }
                try {
                    myda = DateFormatUtil.getWeek(sf.parse(monday), 1); //获取一周数据
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // monday is advanced before the request, so the next click starts after the range
                // being loaded now.
                monday = DateFormatUtil.getSpecifiedDayAfter(sf.format(myda.get(1)));
                // Marks that a later week is showing, so onActivityResult refreshes this range
                // rather than the current week.
                fl = false;
                getWeekCourses(sf.format(myda.get(0)), sf.format(myda.get(1)));

            }
        });
    }

    /**
     * Posts the class's arrangement request for the range mon to sun; results arrive in the
     * handler below.
     */
    private void getWeekCourses(String mon, String sun) {
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("gcid", baseApplication.getGradeClass().getGcId());
        params.add("bgdate", mon); // 开始日期
        params.add("enddate", sun); // 结束日期
        params.add("ouid", baseApplication.getOuId());
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse result) {
                // The data content is read as an untyped map whose keys are date strings and whose
                // values are that date's course lists; each pair becomes an entity carrying its
                // weekday name.
                Map map = JSON.parseObject(result.getDataContent(), Map.class);
                Set entry = map.entrySet();
                for (Object aEntry : entry) {
                    Map.Entry er = (Map.Entry) aEntry;
                    CourseArrangementEntity entity = new CourseArrangementEntity();
                    entity.setToday((String) er.getKey());
                    entity.setDates((List) er.getValue());
                    entity.setWeek(StringUtils.getWeek((String) er.getKey()));
                    date.add(entity);
                }
                // If at least one dated entry came back, the week containing the first entry's
                // date is built. An empty response still shows a blank week: from myda's start
                // once the button has been used, otherwise from the current Monday.
                if (date != null && date.size() > 0) {
                    setDate(date.get(0).getToday());
                } else if (myda != null && myda.size() > 0) {
                    otherDatas(sf.format(myda.get(0)));
                } else {
                    otherDatas(DateFormatUtil.getMonday());
                }

            }

            @Override
            public void onFailure(String code, String desc) {
                CommonTools.showLongToast(CourseArrangementActivity.this,desc);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.COURSEARRANGEMENT, params, handler);
    }

    /**
     * Builds a week of days with empty course lists around the given date, for a response with no
     * entries.
     */
    public void otherDatas(String date) {
        List<Date> myda = null;
        try {
            myda = StringUtils.getWeekByDate(sf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (Date d : myda) {
            CourseArrangementEntity entity = new CourseArrangementEntity();
            entity.setToday(sf.format(d));
            entity.setDates(new ArrayList<>());
            entity.setWeek(StringUtils.getWeek(sf.format(d)));
            dates.add(entity);
        }
        String s = JSON.toJSONString(dates);
        // Stripping backslashes and the quotes around braces turns objects serialised as strings
        // back into plain JSON objects before parsing into OtherCourseArrangementEntity.
        s = s.replace("\\", "");
        s = s.replace("\"{", "{");
        s = s.replace("}\"", "}");
        List<OtherCourseArrangementEntity> list = JSONArray.parseArray(s, OtherCourseArrangementEntity.class);
        // Clearing both lists keeps the next response from appending to this week's entries; the
        // adapter holds list, which is a separate object.
        this.date.clear();
        dates.clear();
        adapter.notitydatas(list);
    }

    /**
     * For each date of the week containing the given date, copies the matching server entry or
     * fills a blank day. Example: if the response had only a Wednesday key, Wednesday's row
     * carries its courses, and every other day gets its weekday name and an empty list.
     */
    public void setDate(String date) {
        List<Date> myda = null;
        try {
            myda = StringUtils.getWeekByDate(sf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (Date d : myda) {
            CourseArrangementEntity entity = new CourseArrangementEntity();
            // Each miss overwrites the entity with blank values and the first match replaces them
            // and breaks, so a match found late in the list still wins.
            for (int i = 0; i < this.date.size(); i++) {
                if (this.date.get(i).getToday().equals(sf.format(d))) {
                    entity.setToday(this.date.get(i).getToday());
                    entity.setWeek(this.date.get(i).getWeek());
                    entity.setDates(this.date.get(i).getDates());
                    break;
                } else {
                    entity.setToday(sf.format(d));
                    entity.setDates(new ArrayList<>());
                    entity.setWeek(StringUtils.getWeek(sf.format(d)));
                }
            }
            dates.add(entity);
        }
        // Serialise, parse into generic JSON, let unwrapJson replace string values that hold
        // objects, serialise again, then bind to OtherCourseArrangementEntity.
        String s = JSON.toJSONString(unwrapJson(JSON.parse(JSON.toJSONString(dates))));
        List<OtherCourseArrangementEntity> list = JSONArray.parseArray(s, OtherCourseArrangementEntity.class);
        this.date.clear();
        dates.clear();
        adapter.notitydatas(list);
    }

    /**
     * Replaces string values that hold a JSON object with the parsed object, at any depth.
     */
    private Object unwrapJson(Object o) {
        // A string is replaced only when, trimmed, it starts with "{" and ends with "}"; a parse
        // failure returns it unchanged. Arrays and objects are changed in place and returned, so
        // nested levels unwrap recursively; for example, the string {"a":1} becomes an object with
        // a = 1.
        if (o instanceof String) {
            String str = ((String) o).trim();
            if (str.startsWith("{") && str.endsWith("}")) {
                try {
                    return unwrapJson(JSON.parse(str));
                } catch (RuntimeException e) {
                    return o;
                }
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, unwrapJson(a.get(i)));
            }
        } else if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                // Only values are replaced during iteration, never keys, so the entry set stays
                // valid while it is walked.
                e.setValue(unwrapJson(e.getValue()));
            }
        }
        return o;
    }

    /**
     * 页面返回刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads, using the range that is currently shown.
        if (resultCode == Activity.RESULT_OK) {
            if (fl) {
                getWeekCourses(DateFormatUtil.getMonday(), DateFormatUtil.getSunday());
            } else {
                getWeekCourses(sf.format(myda.get(0)), sf.format(myda.get(1)));
            }

        }
    }

    private class courseAdapter extends BaseAdapter {
        private List<OtherCourseEntity> datas;
        private Context context;

        public courseAdapter(Context context, List<OtherCourseEntity> datas) {
            super();
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coursentity, null);
            TextView number = (TextView) convertView.findViewById(R.id.number);
            // orderno is shown one higher, so an orderno of 0 displays as "1".
            number.setText(String.valueOf(datas.get(position).getOrderno() + 1));
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(datas.get(position).getName());
            return convertView;
        }

    }

    private class OtherCourseArrangementEntityAdapter extends BaseAdapter {
        private List<OtherCourseArrangementEntity> datas;
        private Context context;

        public OtherCourseArrangementEntityAdapter(Context context, List<OtherCourseArrangementEntity> datas) {
            super();
            this.datas = datas;
            this.context = context;
        }

        /**
         * Clears the old list, then points at the new one; the first call empties newdates, the
         * list passed in at construction.
         */
        public void notitydatas(List<OtherCourseArrangementEntity> dates) {
            datas.clear();
            this.datas = dates;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cour_date, null);
            TextView week = (TextView) convertView.findViewById(R.id.tv_date_cour);
            week.setText(datas.get(position).getWeek() + "(" + datas.get(position).getToday() + ")");
            final TextView editButton = (TextView) convertView.findViewById(R.id.tv_bg_cour);
            editButton.setText("编辑");
            // Edit starts hidden and add visible; the check below swaps these for any day that
            // already has courses.
            editButton.setVisibility(View.INVISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons open AddCourseActivity with the day, its course list and its
                    // weekday under request code 1. The result then drives onActivityResult's
                    // reload, and the cast needs the list object to be Serializable.
                    Intent intent = new Intent(CourseArrangementActivity.this, AddCourseActivity.class);
                    Bundle bundle = new Bundle();
                    List<OtherCourseEntity> coll = datas.get(position).getDates();
                    bundle.putString("day", datas.get(position).getToday());
                    bundle.putSerializable("data", (Serializable) coll);
                    bundle.putString("week", datas.get(position).getWeek());
                    intent.putExtras(bundle);
                    CourseArrangementActivity.this.startActivityForResult(intent, 1);
                }
            });

            TextView addButton = (TextView) convertView.findViewById(R.id.btn);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CourseArrangementActivity.this, AddCourseActivity.class);
                    Bundle bundle = new Bundle();
                    List<OtherCourseEntity> coll = datas.get(position).getDates();
                    bundle.putString("day", datas.get(position).getToday());
                    bundle.putSerializable("data", (Serializable) coll);
                    bundle.putString("week", datas.get(position).getWeek());
                    intent.putExtras(bundle);
                    CourseArrangementActivity.this.startActivityForResult(intent, 1);
                }
            });

            UnSlideListView unSlideListView = (UnSlideListView) convertView.findViewById(R.id.listview);
            // Only a day with at least one course shows edit, hides add, and gets a nested course
            // list; empty days leave the nested list without an adapter.
            if (datas.get(position).getDates() != null && datas.get(position).getDates().size() > 0) {
                editButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                unSlideListView.setAdapter(new courseAdapter(CourseArrangementActivity.this, datas.get(position).getDates()));
            }
            return convertView;
        }


    }

}
