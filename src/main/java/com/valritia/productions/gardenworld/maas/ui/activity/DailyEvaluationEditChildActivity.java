/*
 * Lets a teacher pick children of the current class for a daily evaluation. initViews wires the
 * controls and calls getHttpResponse, which fetches today's roster in an AsyncTask and appends one
 * map per child to childList, the list that ListRefreshAdapter draws in the grid. Taps on a cell
 * or a check box go through setChooseChild, and the select-all, select-none and OK buttons in
 * clickListener rewrite the isChecked flags. OK sends the checked IDs to ChildDailyRecordActivity
 * for a result. onActivityResult then relabels the returned children as evaluated and unchecks
 * them. Each row map uses the keys child_id, child_img, child_name, child_firstname (shown as the
 * evaluation status) and isChecked.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.Webservice;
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
 * 学生编辑
 *
 */
public class DailyEvaluationEditChildActivity extends BaseActivity
{
    /**
     * Reads childList directly, so each change to that list shows in the grid only after
     * notifyDataSetChanged is called on the UI thread.
     */
    private ListRefreshAdapter adapter = new ListRefreshAdapter();
    private GridView mPullRefreshListView;
    private TextView tvTitle;
    private TextView chooseTotal;
    private TextView chooseNo;
    private Button btnOk;
    /**
     * One map per child, filled by getHttpResponse. setChooseChild, clickListener and
     * onActivityResult replace these maps rather than edit them, and each copies only child_id,
     * child_img, child_name and child_firstname into the new map before setting isChecked.
     */
    private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
    /**
     * IDs of the checked children; rebuilt by the OK button before the record screen is launched,
     * and replaced by the list that comes back in onActivityResult.
     */
    private ArrayList<String> childIdChooseList = new ArrayList<String>();
    /**
     * Layout params of the most recently inflated avatar view, taken from each new cell so its
     * image can be sized.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Cache record for the image ImageByUrl is looking up; overwritten on each call.
     */
    private DownLoadImageEntity entity;
    /**
     * UpChildImgThread opens this before its loop and closes it after, so ImageByUrl can only use
     * it between those two points.
     */
    private DBManager dbManager;
    private TextView tv;
    /**
     * Loader options: the dfchild placeholder while loading, for empty URIs and on failure, with
     * memory and disk caching and RGB_565 bitmaps, which take 2 bytes per pixel instead of 4.
     */
    private DisplayImageOptions childImgOptions;
    /**
     * Decoded once and reused, cropped to a circle, wherever a cell has no avatar or loading does
     * not complete.
     */
    private Bitmap bpDefault;

    /**
     * 构造函数
     */
    public DailyEvaluationEditChildActivity()
    {
        super(R.layout.activity_dailyevaluation_childedit);
    }

    @Override
    protected void initViews()
    {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        tvTitle.setText(StringUtils.getText(this, R.string.teachercommenting));
        btnOk.setVisibility(View.VISIBLE);
        tvTitle.getPaint().setFakeBoldText(true);
        chooseTotal = (TextView) findViewById(R.id.chooseTotal);
        chooseNo = (TextView) findViewById(R.id.chooseNo);
        chooseTotal.setOnClickListener(new clickListener());
        chooseNo.setOnClickListener(new clickListener());
        btnOk.setOnClickListener(new clickListener());
        bpDefault = BitmapFactory.decodeResource(getResources(),
                R.drawable.dfchild);
        childImgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dfchild)
                .showImageForEmptyUri(R.drawable.dfchild)
                .showImageOnFail(R.drawable.dfchild).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The application object supplies the current grade class, whose ID is sent by
        // getHttpResponse and by the OK button, so it must be set before the fetch below.
        baseApplication = (BaseApplication) getApplication();
        mPullRefreshListView = (GridView) findViewById(R.id.list_childedit);
        // The adapter is attached while childList is still empty; the grid fills in when the fetch
        // finishes.
        mPullRefreshListView.setAdapter(adapter);
        getHttpResponse();
    }

    @Override
    protected void initEvents()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK return updates the list; the childIdList extra read from data becomes
        // the new childIdChooseList.
        if (resultCode == RESULT_OK)
        {
            childIdChooseList.clear();
            childIdChooseList = data.getStringArrayListExtra("childIdList");
            // Mark the returned children as evaluated and uncheck them
            for (int i = 0; i < childList.size(); i++)
            {
                for (int j = 0; j < childIdChooseList.size(); j++)
                {
                    // A fresh map is built for every pair but stored only on an ID match. A
                    // matching row keeps its id, image and name, gets the 已评价 label and is
                    // unchecked, so it is left out of the next OK.
                    Map<String, Object> map = new HashMap<String, Object>();
                    if (childIdChooseList
                        .get(j)
                        .toString()
                        .equals(childList.get(i).get("child_id").toString())) {
                        map.put("child_firstname", "已评价");
                        map.put("child_id", childList.get(i).get("child_id")
                            .toString());
                        // A missing image becomes an empty string, so getView's emptiness test and
                        // later toString calls see a value.
                        if (childList.get(i).get("child_img") == null) {
                            map.put("child_img", "");
                        } else {
                            map.put("child_img", childList.get(i).get("child_img")
                                .toString());
                        }
                        map.put("child_name", childList.get(i).get("child_name")
                            .toString());
                        map.put("isChecked", false);
                        childList.set(i, map);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks childList and has ImageByUrl fetch or read the cached image for each child with a
     * non-empty image path. It owns the DBManager for the length of the loop and closes it at the
     * end.
     */
    class UpChildImgThread extends Thread
    {
        @Override
        public void run()
        {
            dbManager = new DBManager(DailyEvaluationEditChildActivity.this);
            for (int j = 0; j < childList.size(); j++)
            {
                if (!StringUtils.isEmpty((String) childList.get(j).get("child_img")))
                {
                    ImageByUrl((String) childList.get(j).get("child_img"), j);
                }
            }
            dbManager.closeDB();
        }
    }

    /**
     * 获取当前班级学生列表
     */
    public void getHttpResponse()
    {
        // The request carries the current class ID and today's date at midnight.
        Calendar calendar = Calendar.getInstance();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gcid", baseApplication.getGradeClass().getGcId());
        // Calendar months start at 0, hence the +1, and %02d pads to two digits, so month index 2
        // gives 03 and day 5 gives 05, forming year-MM-DD 00:00:00.
        params.put("date",
                calendar.get(Calendar.YEAR)
                        + "-"
                        + String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                        + "-"
                        + String.format("%02d", calendar.get(Calendar.DATE))
                        + " 00:00:00");
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>()
        {
            // Filled on the background thread and copied into childList only in onPostExecute, on
            // the UI thread.
            private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

            @Override
            protected void onPreExecute()
            {
                // The dialog stays up until the end of onPostExecute.
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params)
            {
                // With no request map there is nothing to send, so the task reports failure
                // without calling the service.
                if (params == null || params.length <= 0)
                {
                    return false;
                }
                Map<String, Object> p = params[0];
                try
                {
                    // The result of operation 1104 is cast to a JSON array. The cast, and the
                    // toString calls on child_id, child_name and child_firstname, throw if the
                    // data or a field is missing, and the catch turns that into false.
                    Object data = Webservice.request("1104", p)
                            .getConcreteDataObject();
                    JSONArray array = (JSONArray) data;
                    for (int i = 0; i < array.size(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("child_id", obj.get("child_id").toString());
                        // Null or blank image paths are stored as an empty string.
                        if (obj.get("child_img") == null || "".equals(obj.get("child_img").toString().trim())) {
                            map.put("child_img", "");
                        } else {
                            map.put("child_img", obj.get("child_img").toString());
                        }
                        map.put("child_name", obj.get("child_name").toString());
                        map.put("isChecked", false);
                        // A blank child_firstname is shown as 未评价; any other value is shown as it
                        // comes.
                        if ("".equals(obj.get("child_firstname").toString().trim()))
                        {
                            map.put("child_firstname", "未评价");
                        }
                        else
                        {
                            map.put("child_firstname", obj.get("child_firstname")
                                    .toString());
                        }
                        // Rows are collected here on the background thread and moved into
                        // childList in onPostExecute, where the adapter is notified.
                        rows.add(map);
                    }
                }
                catch (Exception ex)
                {
                    // Rows parsed before the failure stay in rows.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                // Rows are appended whatever the result, so a partial parse still shows. Because
                // this appends rather than replaces, a second call to getHttpResponse would list
                // the children twice.
                childList.addAll(rows);
                // An empty list, whether there was no data or the request failed, only brings up
                // the no-data toast.
                if (childList.size() <= 0)
                {
                    CommonTools
                            .showShortToast(DailyEvaluationEditChildActivity.this,
                                    R.string.nodataquery);
                }
                else
                {
                    adapter.notifyDataSetChanged();
                }
                dismissLoadingDialog();
            }
        }, params);
    }

    public void onBackBtn(View v)
    {
        finish();
    }

    /**
     * Replaces the first row whose child_id equals id with a copy carrying the given isChecked,
     * then stops; an unknown id changes nothing. The adapter is not notified, because the tapped
     * check box already shows the new state.
     */
    private void setChooseChild(String id, boolean isChecked)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < childList.size(); i++)
        {
            if (id.equals(childList.get(i).get("child_id").toString()))
            {
                map.put("child_firstname",
                        childList.get(i).get("child_firstname").toString());
                map.put("child_id", childList.get(i).get("child_id").toString());
                // Here a whitespace-only path also becomes empty, while the select-all,
                // select-none and result code map only null to empty.
                if (childList.get(i).get("child_img") == null || "".equals(childList.get(i).get("child_img").toString().trim())) {
                    map.put("child_img", "");
                } else {
                    map.put("child_img", childList.get(i).get("child_img")
                        .toString());
                }
                map.put("child_name", childList.get(i).get("child_name")
                        .toString());
                map.put("isChecked", isChecked);
                childList.set(i, map);
                break;
            }
        }
    }

    /**
     * Draws one cell per child. Each cell shows its child's ID in a TextView, and the click
     * handlers read that text back to find the row.
     */
    public class ListRefreshAdapter extends BaseAdapter
    {
        private LayoutInflater layoutInflater;
        private int resource = R.layout.activity_list_dailyevaluation_childedit_item;

        @Override
        public int getCount()
        {
            return childList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position serves as the ID, since rows carry no numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent)
        {
            // Taken fresh on every call, though it is used only when a new cell is inflated.
            layoutInflater = LayoutInflater.from(DailyEvaluationEditChildActivity.this);
            final ViewHolder holder;
            // Listeners and sizes are set only when a cell is first inflated; recycled cells keep
            // them and only get new data below.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(resource, null);
                holder.left_layout = (RelativeLayout) convertView
                        .findViewById(R.id.left_child);
                holder.checkLeft = (CheckBox) convertView.findViewById(R.id.checkLeft);
                // The check box has already toggled itself when this runs, so its current state is
                // written to the row whose ID the cell's ID text shows.
                holder.checkLeft.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        tv = (TextView) holder.left_layout
                                .findViewById(R.id.left_child_isevalu);
                        setChooseChild(((TextView) holder.left_layout
                                        .findViewById(R.id.left_child_id)).getText()
                                        .toString(), holder.checkLeft.isChecked()
                        );
                    }
                });
                // A tap anywhere on the cell flips the check box by hand and then records the same
                // state, so both tap targets end in setChooseChild.
                holder.left_layout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (holder.checkLeft.isChecked())
                        {
                            holder.checkLeft.setChecked(false);
                        }
                        else
                        {
                            holder.checkLeft.setChecked(true);
                            tv = (TextView) v.findViewById(R.id.left_child_isevalu);
                        }
                        setChooseChild(((TextView) v.findViewById(R.id.left_child_id))
                                        .getText().toString(), holder.checkLeft
                                        .isChecked()
                        );
                    }
                });
                holder.left_child_id = (TextView) convertView
                        .findViewById(R.id.left_child_id);
                holder.left_child_img = (ImageView) convertView
                        .findViewById(R.id.left_child_img);
                params = (RelativeLayout.LayoutParams) holder.left_child_img
                        .getLayoutParams();
                // Avatars are square, a fifth of the screen width on each side; a 1080 px wide
                // screen gives 216 px. mScreenWidth comes from BaseActivity.
                params.width = mScreenWidth / 5;
                params.height = mScreenWidth / 5;
                holder.left_child_name = (TextView) convertView
                        .findViewById(R.id.left_child_name);
                holder.left_child_isevalu = (TextView) convertView
                        .findViewById(R.id.left_child_isevalu);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding reads the row at this position. The listeners look up the ID text rather
            // than a stored position, so a recycled cell acts on whichever child it shows now.
            Map<String, Object> map = childList.get(position);
            holder.left_child_id.setText(map.get("child_id").toString());
            holder.left_child_name.setText(map.get("child_name").toString());
            holder.left_child_isevalu.setText(map.get("child_firstname")
                    .toString());
            // The cast needs every row to hold a Boolean isChecked, and every map-building path in
            // this class sets one.
            holder.checkLeft.setChecked((boolean) map.get("isChecked"));
            if (map.get("child_img") != null && !"".equals(map.get("child_img").toString().trim())) {
                // The stored path is appended to PssUrlConstants.DOWNLOAD_IMG to form the URL. The
                // listener sets the image itself in every case: the loaded bitmap cropped to a
                // circle when loading completes, otherwise the round default.
                ImageLoaderUtil.getImageLoader().displayImage(PssUrlConstants.DOWNLOAD_IMG + map.get("child_img"),
                        holder.left_child_img, childImgOptions,new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bitmap));
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
                            }
                        });
            } else {
                // With no path, the round default is shown without a request.
                holder.left_child_img.setImageBitmap(ImageTool.transformCircle(bpDefault));
            }
            return convertView;
        }
    }

    /**
     * Holds a cell's views in its tag, so recycled cells skip findViewById.
     */
    public static class ViewHolder
    {
        RelativeLayout left_layout;
        ImageView left_child_img;
        TextView left_child_id;
        TextView left_child_name;
        TextView left_child_isevalu;
        CheckBox checkLeft;
    }

    /**
     * Looks up cached bytes for childImg in the database. When the returned entity has a null ID,
     * it downloads DOWNLOAD_IMG plus childImg, re-encodes it as PNG and stores it under that path.
     * It then decodes the bytes sampled for 400x400, or uses dfchild when there are none, and puts
     * the result into row j under img. It needs an open dbManager and does a network read.
     */
    public void ImageByUrl(String childImg, int j)
    {
        entity = dbManager.queryDownLoadimg(childImg);
        if (entity.getId() == null) {
            try {
                Drawable d = Drawable
                        .createFromStream(
                                new URL(PssUrlConstants.DOWNLOAD_IMG
                                        + childImg).openStream(), "img");
                entity.setPath(childImg);
                ((BitmapDrawable) d).getBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ((BitmapDrawable) d).getBitmap().compress(
                        Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bt = baos.toByteArray();
                entity.setResource(bt);
                dbManager.addDownLoasImage(entity);
            } catch (MalformedURLException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
        }
        byte[] btImg = entity.getResource();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.dfchild);
        if (btImg != null) {
            bitmap = ImageTool.decodeSampledBitmapFromResource(btImg, 400, 400);
        }
        // Puts into the existing map in place, whereas the selection code rebuilds maps without an
        // img key.
        childList.get(j).put("img", bitmap);
    }

    /**
     * A single listener class serves all three buttons and picks the action by view ID.
     */
    private class clickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.chooseTotal)
            {
                // Select all rebuilds each row with isChecked true and redraws; the chooseNo
                // branch below does the same with false.
                for (int i = 0; i < childList.size(); i++)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("child_firstname", childList.get(i)
                            .get("child_firstname").toString());
                    map.put("child_id",
                            childList.get(i).get("child_id").toString());
                    if (childList.get(i).get("child_img") == null) {
                        map.put("child_img", "");
                    } else {
                        map.put("child_img", childList.get(i)
                            .get("child_img").toString());
                    }
                    map.put("child_name", childList.get(i).get("child_name")
                            .toString());
                    map.put("isChecked", true);
                    childList.set(i, map);
                }
                adapter.notifyDataSetChanged();
            }
            else if (v.getId() == R.id.chooseNo)
            {
                for (int i = 0; i < childList.size(); i++)
                {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("child_firstname", childList.get(i)
                            .get("child_firstname").toString());
                    map.put("child_id",
                            childList.get(i).get("child_id").toString());
                    if (childList.get(i).get("child_img") == null) {
                        map.put("child_img", "");
                    } else {
                        map.put("child_img", childList.get(i)
                            .get("child_img").toString());
                    }
                    map.put("child_name", childList.get(i).get("child_name")
                            .toString());
                    map.put("isChecked", false);
                    childList.set(i, map);
                }
                adapter.notifyDataSetChanged();
            }
            else if (v.getId() == R.id.btnOk)
            {
                // The chosen IDs are collected from scratch, in list order, from the isChecked
                // flags.
                childIdChooseList.clear();
                for (int i = 0; i < childList.size(); i++)
                {
                    if ((boolean) childList.get(i).get("isChecked"))
                    {
                        childIdChooseList.add(childList.get(i).get("child_id")
                                .toString());
                    }
                }
                // With nothing checked, only a toast is shown.
                if (childIdChooseList.size() == 0)
                {
                    CommonTools.showShortToast(
                            DailyEvaluationEditChildActivity.this,
                            R.string.pleaseselectstudents);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(DailyEvaluationEditChildActivity.this,ChildDailyRecordActivity.class);
                    intent.putStringArrayListExtra("childIdChooseList",
                            childIdChooseList);
                    intent.putExtra("gcid",
                            baseApplication.getGradeClass().getGcId());
                    intent.putExtra("isEditChild", true);
                    // Request code 1 is sent, but onActivityResult checks only the result code.
                    startActivityForResult(intent, 1);
                }
            }

        }
    }
}
