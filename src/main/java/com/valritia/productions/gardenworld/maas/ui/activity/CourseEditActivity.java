/*
 * Lists the courses fetched from the server and lets the user delete one or open the add-course
 * screen. initViews first checks the application's session id. Only when a session exists does it
 * load data through getCourseData and set the add and item listeners. Loaded records are flattened
 * into maps in listData, and ListviewAdapter renders each map as a row. A delete runs as row tap,
 * then delete icon, then confirm dialog, then deleteCourse. deleteCourse asks the server to delete
 * by course id and, on success, drops that same map from listData and refreshes the list.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseEditActivity extends BaseActivity {
    private TextView tvTitle;  
    /**
     * Holds one map per course with the keys courseNote, courseImg, courseName and courseId. The
     * adapter reads these maps directly, and getCourseData appends to the list without clearing
     * it.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<>();
    private ListviewAdapter listAdapter;
    private ListView listviewCourse;
    private LinearLayout layNewmail;
    BaseApplication baseApplication;
    public CourseEditActivity() {
        super(R.layout.activity_course_edit);
    }
    /**
     * Index into listData of the course to delete, and -1 until a row is tapped. It is set first
     * from the tapped row, then overwritten from the delete icon's tag, and deleteCourse reads it.
     */
    private int selectedPosition = -1;


    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listviewCourse = (ListView) findViewById(R.id.listviewCourse);
        layNewmail=(LinearLayout)findViewById(R.id.layNewmail);

        listAdapter = new ListviewAdapter();
        tvTitle.setText(StringUtils.getText(CourseEditActivity.this, R.string.coursemaintenance));
        tvTitle.getPaint().setFakeBoldText(true);
        listviewCourse.setAdapter(listAdapter);
        baseApplication = (BaseApplication) this.getApplication();
        // Without a session the method returns here. No data is loaded, and neither the add-course
        // button nor the row and delete listeners below are ever set.
        if (StringUtils.isEmpty(baseApplication.getSessionId())){
            CommonTools.showShortToast(CourseEditActivity.this, R.string.Loginstatusisnotloggedinafteruse);
            return;
        }else {
            getCourseData();

        }

        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CourseEditActivity.this, CourseAddActivity.class);
                startActivity(intent);
            }
        });
        listviewCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete icon gets its listener only after its row has been tapped once, and
                // the row that holds the icon is what gets deleted.
                selectedPosition = position;
                ImageView imgDel = (ImageView) view.findViewById(R.id.imgDel);
                imgDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getView writes this tag on every bind. On a recycled row it therefore
                        // holds the position the row shows now, not the position it had when this
                        // listener was attached.
                        selectedPosition = (Integer) v.getTag();
                        MessageDialog.confirmDialog(CourseEditActivity.this, "删除确认", "确认删除该条课程吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除操作
                                deleteCourse();
                                if (MessageDialog.dialogDel.isShowing()) {
                                    MessageDialog.dialogDel.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Fetches the Course records in the background and turns each one into a map in listData.
     * doInBackground reports only success or failure, and any exception becomes false, which shows
     * the failed-to-get-data toast. A successful but null or empty result shows the no-course-data
     * toast instead.
     */
    private void getCourseData() {
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;
            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                try {
                    getlist= Webservice.RetrieveBindList("Course");

                } catch (Exception e) {
                    return false;
                }
                return true;

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if (aBoolean){
                    if(getlist != null&& getlist.size()>0) {
                        // course_note, course_name and course_id are read with toString, so each
                        // record must hold them; only img may be absent.
                        for (int i = 0; i < getlist.size(); i++) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("courseNote",getlist.get(i).get("course_note").toString());
                            // A null or empty img is stored as an empty string. getView then
                            // requests DOWNLOAD_IMG with nothing appended, and the listener shows
                            // the default picture if that load fails.
                            if (getlist.get(i).get("img")!=null && !"".equals(getlist.get(i).get("img"))) {
                                map.put("courseImg", getlist.get(i).get("img").toString());
                            }else {
                                map.put("courseImg","");
                            }
                            map.put("courseName",getlist.get(i).get("course_name").toString());
                            map.put("courseId", getlist.get(i).get("course_id").toString());
                            listData.add(map);
                        }
                        if (listData.size() > 0){
                            listAdapter.notifyDataSetChanged();}
                    }else {
                        CommonTools.showShortToast(CourseEditActivity.this, R.string.nocoursedata);
                    }
                }else {
                    CommonTools.showShortToast(CourseEditActivity.this, R.string.failedtogetdata);
                }
            }
        },null);
    }

    /**
     * Has the public void (View) form that an android:onClick attribute requires; it only closes
     * the screen.
     */
    public void onBackBtn(View view) {
        finish();
    }
    /**
     * Empty because all listeners are set in initViews instead.
     */
    @Override
    protected void initEvents() {
    }

    /**
     * Takes the row at selectedPosition before starting the task, so the map sent to the server
     * and later removed stays the same even if selectedPosition changes while the request runs.
     * The request carries only course_id with the Delete status. Any exception counts as a failed
     * delete and leaves listData unchanged.
     */
    private void deleteCourse() {
        final HashMap<String, Object> row = listData.get(selectedPosition);
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                try {
                    BindItem item = new BindItem();
                    item.put("course_id", row.get("courseId"));
                    item.setStatus(StatusType.Delete);
                    Webservice.SaveData( "Course", item);
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                if (aBoolean) {
                    CommonTools.showShortToast(CourseEditActivity.this, R.string.deletesuccess);

                    // The same row sent to the server is removed locally, so the list keeps
                    // matching listData.
                    listData.remove(row);
                    listAdapter.notifyDataSetChanged();
                } else {
                    CommonTools.showShortToast(CourseEditActivity.this, R.string.deletefailed);
                }
            }
        },null);
    }


    /**
     * Caches the three row views once per inflated row and is kept in the row's tag, so recycled
     * rows skip findViewById. The delete icon is not cached and is looked up on each bind.
     */
    public static class ViewHolder{
        ImageView imgHead;
        TextView txtName;
        TextView txtNote;
    }
    /**
     * Adapter over listData. Count and item ids come from list positions, getItem returns null,
     * and getView fills a row from the map at that position.
     */
    public class ListviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {//返回条目
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(CourseEditActivity.this, R.layout.list_item_course, null);
                holder = new ViewHolder();
                holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtNote = (TextView) convertView.findViewById(R.id.txtNote);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // holder is assigned on both branches, so it is not effectively final; this copy is
            // what the anonymous image listener can capture.
            final ViewHolder finalHolder = holder;
            // Stores the position on the delete icon for its click handler to read back. This must
            // run on every bind because convertView may be a recycled row.
            convertView.findViewById(R.id.imgDel).setTag(position);

            // The default picture is decoded from resources when loading starts and again on
            // failure, and is replaced by the loaded bitmap on success. A cancelled load leaves
            // whatever the view last showed.
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+listData.get(position).get("courseImg"), holder.imgHead,new ImageLoadingListener() {
                Bitmap head_=null;
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                head_ = BitmapFactory.decodeResource(getResources(), R.drawable.defaulting);
                finalHolder.imgHead.setImageBitmap(head_);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                head_ = BitmapFactory.decodeResource(getResources(), R.drawable.defaulting);
                finalHolder.imgHead.setImageBitmap(head_);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                 finalHolder.imgHead.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            holder.txtName.setText(listData.get(position).get("courseName").toString());
            holder.txtNote.setText(listData.get(position).get("courseNote").toString());

            return convertView;
        }




    }

}
