/*
 * Shows the children of the current grade class in a grid and opens a child's daily record when
 * one is tapped. initViews builds the grid and calls getHttpResponse, whose background task
 * fetches today's list for the class, keeps only matching rows and appends them to childList on
 * the UI thread; the adapter reads childList directly. Tapping a cell stores that cell's status
 * TextView in tv, so onActivityResult can relabel it after a successful evaluation.
 * UpChildImgThread and ImageByUrl separately fill each row's "img" entry from a local database
 * cache, downloading and storing any avatar not yet cached.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DownLoadImageEntity;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.sqlite.DBManager;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.ImageLoaderUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取学生列表
 */
public class DailyEvaluationChildListActivity extends BaseActivity {
    private TextView tvTitle;
    private ListRefreshAdapter adapter = new ListRefreshAdapter();
    /**
     * childlist holds the raw service result and is assigned on the background thread. childList,
     * differing only in case, holds the filtered rows the adapter shows, and the list itself is
     * only appended to in onPostExecute.
     */
    private BindList childlist = new BindList();
    private List<Map<String, Object>> childList = new ArrayList<>();
    /**
     * Shared by every new cell; it is the avatar's own LayoutParams object, resized in place.
     */
    private RelativeLayout.LayoutParams params;
    private GridView mPullRefreshListView;
    /**
     * Decoded once and reused as the circular placeholder while an avatar loads, fails or is
     * cancelled.
     */
    private Bitmap bpDefault;
    private DisplayImageOptions childImgOptions;
    /**
     * Status TextView of the most recently tapped cell; null until the first tap.
     */
    private TextView tv;
	private DBManager dbManager;
    /**
     * Overwritten by every ImageByUrl call, so those calls must not run at the same time.
     */
    private DownLoadImageEntity entity;
    /**
     * The layout id goes to BaseActivity, which inflates the screen.
     */
    public DailyEvaluationChildListActivity() {
        super(R.layout.activity_dailyevaluation_childlist);
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.viewcomments));
        tvTitle.getPaint().setFakeBoldText(true);
        bpDefault =
                BitmapFactory.decodeResource(this.getResources(), R.drawable.dfchild);
        // The placeholder covers loading, an empty URI and failure. RGB_565 stores 2 bytes per
        // pixel instead of 4 for ARGB_8888, halving cached memory.
        childImgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dfchild)
                .showImageForEmptyUri(R.drawable.dfchild)
                .showImageOnFail(R.drawable.dfchild)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must be set before getHttpResponse below, which reads the grade class from it.
        baseApplication = (BaseApplication) getApplication();

        mPullRefreshListView = (GridView) this.findViewById(
                R.id.list_childlist);
        // The adapter is attached while childList is still empty, so the grid shows nothing until
        // onPostExecute notifies it.
        mPullRefreshListView.setAdapter(adapter);
        getHttpResponse();
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Passes the tapped child's id and the class id, with editing off, and waits for a result
     * under request code 1.
     */
    private void OpenChildDailyRecord(String childid) {
        Bundle mBundle = new Bundle();
        mBundle.putString("childid", childid);
        mBundle.putString("gcid",  baseApplication.getGradeClass().getGcId());
        mBundle.putBoolean("isEditChild", false);
        Intent mIntent = new Intent(this,
                ChildDailyRecordActivity.class);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result relabels whichever status view tv last
        // pointed to.
        if (resultCode == Activity.RESULT_OK) {
            // 点评成功后修改状态
            tv.setText(
                    StringUtils.getText(this, R.string.alreadyevaluated));
        }
    }

    /**
     * 获取当前班级内学生的信息数据
     */
    public void getHttpResponse() {
        final Calendar ca =
                Calendar.getInstance();// 获取当前日期
        Map<String, Object> requestParams = new HashMap<>();// 请求参数的Map集合
        requestParams.put("gcid",  baseApplication.getGradeClass().getGcId());
        // Calendar.MONTH is zero-based, so index 2 becomes 3 and is padded to "03"; the day is
        // padded the same way, and the time is fixed at midnight.
        requestParams.put("date", ca.get(Calendar.YEAR) + "-"
                + String.format("%02d", ca.get(Calendar.MONTH) + 1) + "-"
                + String.format("%02d", ca.get(Calendar.DATE)) + " 00:00:00");

        // requestParams arrives in doInBackground as parameter[0].
        putAsyncTask(new AsyncTask<Map<String, Object>,
                Integer, Boolean>() {
            // Owned by this task alone, so the UI thread never reads a list that is still being
            // filled.
            private final List<Map<String, Object>> rows = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... parameter) {
                if (parameter == null || parameter.length <= 0) {
                    return false;
                }

                Map<String, Object> requestparam = parameter[0];
                try {
                    // The response is decoded into a BindList, whose rows are read below as maps.
                    WebserviceResponse response =
                            Webservice.request("1104",requestparam);
                    childlist = response.getConcreteDataObject(BindList.class);
                    // Rows are collected on the background thread and only appended to childList
                    // in onPostExecute, on the UI thread, where the adapter is told about them.
                    for (int i = 0; i < childlist.size(); i++) {
                        Map<String, Object> tempMap = new HashMap<>();
                        // A row is kept only when its child_firstname text equals the localized
                        // alreadyevaluated string; every other row is dropped.
                        if (StringUtils.getText(
                                        DailyEvaluationChildListActivity.this,
                                        R.string.alreadyevaluated)
                                    .equals(childlist.get(i).get("child_firstname").toString().trim())) {
                            tempMap.put("child_id", childlist.get(i).get("child_id").toString());
                            tempMap.put("child_name", childlist.get(i).get("child_name").toString());
                            tempMap.put("child_firstname", childlist.get(i).get("child_firstname").toString());
                          
                            // A missing or blank child_img becomes "", so later code only has to
                            // test for empty.
                            if (childlist.get(i).get("child_img") != null && !"".equals(childlist.get(i).get("child_img").toString().trim())) {
                              tempMap.put("child_img", childlist.get(i).get("child_img").toString());
                            } else {
                            	tempMap.put("child_img","");
                            }
                            
                            rows.add(tempMap);
                        }
                    }
                    return true;
                } catch (Exception e) {
                	return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                dismissLoadingDialog();
                // Appends whatever was collected, even when success is false. childList is never
                // cleared, so a second call would add the rows again.
                childList.addAll(rows);

                if (childList.size() <= 0) {
                    CommonTools.showShortToast(
                            DailyEvaluationChildListActivity.this,
                            R.string.nodataquery);
                }
                adapter.notifyDataSetChanged();
                // The dialog is dismissed a second time after the notify.
                dismissLoadingDialog();
            }
        }, requestParams);
    }

    public class ListRefreshAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int resource = R.layout.activity_list_dailyevaluation_childlist_item;

        public ListRefreshAdapter() {
        }

        @Override
        public int getCount() {
            return childList.size();
        }

        @Override
        public Object getItem(int postion) {
            return childList.get(postion);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,
                            View convertView, ViewGroup parent) {
            // The inflater is fetched again on every call, though it never changes.
            inflater = LayoutInflater.from(
                    DailyEvaluationChildListActivity.this);
            ViewHolder holder;
            // A new cell is wired once and its views are cached in a ViewHolder tag; recycled
            // cells reuse the holder and only rebind data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(resource, null);
                holder.left_layout =
                        convertView.findViewById(R.id.left_child_list);
                // The listener reads the id and status views from the clicked layout at click
                // time, so it follows whatever row a recycled cell now shows.
                holder.left_layout.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                tv = view
                                        .findViewById(R.id.left_child_isevalu_list);
                                OpenChildDailyRecord(
                                        ((TextView)
                                                view.findViewById(R.id.left_child_id_list))
                                                .getText().toString());
                            }
                        });
                holder.left_child_id =
                        convertView
                                .findViewById(R.id.left_child_id_list);
                holder.left_child_img =
                        convertView.findViewById(
                                R.id.left_child_img_list);
                holder.left_child_name =
                        convertView
                                .findViewById(R.id.left_child_name_list);
                holder.left_child_isevalu =
                        convertView
                                .findViewById(R.id.left_child_isevalu_list);
                params = (RelativeLayout.LayoutParams)  holder.left_child_img.getLayoutParams();
                // The avatar is a square one fifth of the screen width, for example 216 by 216 px
                // on a 1080 px screen.
                params.width =  mScreenWidth / 5;
                params.height = mScreenWidth / 5;
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row must have child_id, child_name and child_firstname, or the toString calls
            // below throw.
            final Map<String, Object> map = childList.get(position);

            holder.left_child_id.setText(map.get("child_id").toString());
            holder.left_child_name.setText(map.get("child_name").toString());

            // 显示是否已点评
            holder.left_child_isevalu.setText(
                    map.get("child_firstname").toString());
            // With no image name, the plain default drawable is shown without the circle
            // transform.
            if ((map.get("child_img") == null)||"".equals(map.get("child_img").toString().trim())) {
                holder.left_child_img.setImageResource(
                        R.drawable.dfchild);
            } else {
            	// The URL is PssUrlConstants.DOWNLOAD_IMG followed by the stored image name. Every
            	// callback writes the circular bitmap into the holder's view rather than the view
            	// argument.
            	ImageLoaderUtil.getImageLoader().displayImage(PssUrlConstants.DOWNLOAD_IMG+ map.get("child_img"),holder.left_child_img,childImgOptions,new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						// This replaces the uncropped loading placeholder from childImgOptions
						// with a circular default.
						holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						// The downloaded bitmap is cropped to a circle before display.
						holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bitmap));
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
					}
				});
            }
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity; its fields are filled once per inflated
     * cell in getView.
     */
    public static class ViewHolder {
        /**
         * 学生id
         */
        TextView left_child_id;
        /**
         * 学生头像
         */
        ImageView left_child_img;
        /**
         * 学生姓名
         */
        TextView left_child_name;
        /**
         * 是否点评
         */
        TextView left_child_isevalu;
        /**
         * 每个条目layout布局
         */
        RelativeLayout left_layout;
    }

    /**
     * 返回
     */
    public void onBackBtn(View view) {
        // Its public void signature with a single View parameter fits Android's XML onClick
        // attribute.
        finish();
    }

    /**
     * Runs off the UI thread and owns dbManager for the length of one pass over childList.
     */
    class UpChildImgThread extends Thread{
        @Override
        public void run() {
        	dbManager = new DBManager(DailyEvaluationChildListActivity.this);
            for (int i = 0;i<childList.size();i++){
        	  // Rows whose child_img was stored as "" are skipped.
        	  if(!StringUtils.isEmpty((String)childList.get(i).get("child_img"))) {
                ImageByUrl((String) childList.get(i).get("child_img"), i);
              }
            }
            // The database is closed only after every row has been processed; a later ImageByUrl
            // call would need dbManager opened again.
            dbManager.closeDB();
        }
    }

    /**
     * 从本地缓存读取头像，没有则下载并存入数据库，结果放入列表项的 "img"
     */
    public void ImageByUrl(String url, int position) {
        // queryDownLoadimg must return a non-null entity even on a cache miss. It is kept in a
        // field shared by all calls.
        entity=dbManager.queryDownLoadimg(url);
        Drawable drawable;
        // A null id means no cached row exists for this url, so the image is downloaded and
        // stored.
        if (entity.getId()==null){
            try {
                // The stream is decoded by Drawable.createFromStream, and the result is cast to
                // BitmapDrawable for its bitmap.
                drawable = Drawable.createFromStream(new URL(PssUrlConstants.DOWNLOAD_IMG +url).openStream(), "img");
                entity.setPath(url);
                BitmapDrawable b= (BitmapDrawable) drawable;
                b.getBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the encoded bytes
                // become the cached resource.
                b.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bts=baos.toByteArray();
                entity.setResource(bts);

                dbManager.addDownLoasImage(entity);
            } catch (MalformedURLException e) {
                // Download and URL errors are swallowed; entity keeps whatever resource it had,
                // and the default bitmap is used below.
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
        }
        // Falls back to the default drawable unless cached or freshly downloaded bytes exist;
        // these are decoded with sampling to about 400 by 400 px.
        byte[] im= entity.getResource();
        Bitmap bp =
                BitmapFactory.decodeResource(this.getResources(), R.drawable.dfchild);
        if (im!=null){
            bp =
                    ImageTool.decodeSampledBitmapFromResource(im, 400, 400);
        }
        // The bitmap is stored under "img" in the row map itself, and position must be a valid
        // index into childList.
        childList.get(position).put("img", bp);
    }
}
