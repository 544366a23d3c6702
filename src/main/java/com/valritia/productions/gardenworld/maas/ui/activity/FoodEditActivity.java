/*
 * Shows the cookbook dishes from the web service in a grid, lets the user filter them by category,
 * add one through FoodAddActivity and delete one after a confirmation. getFoodDataAll loads every
 * dish and also builds the two parallel category arrays that the category picker reads, while
 * getFoodData reloads only the dishes of one category id. Both loaders and deleteDish make their
 * service calls on background tasks and change listData, the list the grid adapter renders, only
 * in onPostExecute on the UI thread. A tap on a cell stores its position, which deleteDish reads
 * to pick the dish to remove from the service and then from listData.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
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

/******************
 * 功能：菜谱管理 页面功能：新建、删除
 ****************/

public class FoodEditActivity extends BaseActivity{

    BaseApplication baseApplication;
    private TextView tvTitle;
    private GridView gridview;
    private GridviewAdapter gridAdapter;
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
    private LinearLayout layNewmail;
    private TextView txtFoodType;
    private RelativeLayout layFoodType;
    /**
     * Parallel arrays filled by getFoodDataAll: index 0 holds the '全部' entry that getFoodData
     * treats as no filter, and each later index pairs one category name with its id, so the index
     * chosen in the picker looks up both. They stay null until a full load returns dishes.
     */
    private String[] cateNameData;
    private String[] cateIdData;
    /**
     * Position of the dish picked for deletion; -1 until a cell is tapped. It is written on the UI
     * thread and read when the delete task is queued.
     */
    private int selectedPosition = -1;

    public FoodEditActivity() {
        super(R.layout.activity_food_edit);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gridview = (GridView) findViewById(R.id.gridviewItem);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        txtFoodType = (TextView) findViewById(R.id.txtFoodType);
        layFoodType = (RelativeLayout) findViewById(R.id.layFoodType);
        // The adapter is created before any load because both loaders call notifyDataSetChanged on
        // it; it is attached to the grid only when a full load returns rows.
        gridAdapter = new GridviewAdapter();

        tvTitle.setText(StringUtils.getText(this, R.string.menumaintenance));
        tvTitle.getPaint().setFakeBoldText(true);
        baseApplication = (BaseApplication) this.getApplication();
        // Without a session id the screen only shows a toast: no data is loaded and none of the
        // click listeners below are attached.
        if(StringUtils.isEmpty(baseApplication.getSessionId())){
            CommonTools.showShortToast(this, R.string.Loginstatusisnotloggedinafteruse);
            return;
        }
        getFoodDataAll();

        //新建
        layNewmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FoodEditActivity.this, FoodAddActivity.class);
                // Request code 100 is the one onActivityResult checks before reloading the whole
                // list after a dish was added.
                startActivityForResult(intent, 100);
            }
        });

        layFoodType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrays are filled only by a full load that returned dishes, so before that,
                // or when it failed or came back empty, the picker does not open.
                if(cateNameData != null && cateNameData.length>0){

                    new AlertDialog.Builder(FoodEditActivity.this)
                            .setTitle(StringUtils.getText(FoodEditActivity.this, R.string.pleaseselectmenucategory))
                            .setItems(cateNameData, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    txtFoodType.setText(cateNameData[which]);
                                    // Choosing index 0 passes the '全部' id, which makes getFoodData
                                    // fetch the unfiltered list; any other index fetches only that
                                    // category.
                                    getFoodData(cateIdData[which]);
                                }
                            }).show();
                }else{
                    CommonTools.showShortToast(FoodEditActivity.this, R.string.nomenucategoryinformation);
                }

            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position is stored before the dialog opens because deleteDish reads it only
                // once the user confirms.
                selectedPosition = position;
                MessageDialog.confirmDialog(FoodEditActivity.this, StringUtils.getText(FoodEditActivity.this, R.string.deleteconfirmation), StringUtils.getText(FoodEditActivity.this, R.string.doyouwanttodeletethisdish), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // deleteDish only queues the background task, so the dialog is dismissed
                        // right away, before the service has answered.
                        deleteDish();
                        if(MessageDialog.dialogDel.isShowing())
                            MessageDialog.dialogDel.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void initEvents() {
    }

    /*******
     * 处理 FoodAddActivity 传递回来结果
     ******/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with the matching request code reloads all dishes and rebuilds the
        // category arrays; a cancelled add leaves the grid as it is.
        if(resultCode == RESULT_OK){
            if(requestCode==100){
                getFoodDataAll();
            }
        }
    }

    /***********
     * 功能：获取全部菜谱信息
     * @return 无返回值
     **************/
    private void getFoodDataAll(){
        // The grid is emptied at once so old rows are not shown while the request runs.
        listData.clear();
        gridAdapter.notifyDataSetChanged();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;
            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    //查询数据
                    getlist=Webservice.RetrieveBindList("CookBook");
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
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result){
                    if(getlist!=null && getlist.size()>0){
                        // Keyed by category id, so repeated categories collapse into one entry:
                        // rows in categories 3, 5 and 3 give two entries. Being a HashMap, its
                        // iteration order sets the order of the picker.
                        Map<String, Object> cateMap = new HashMap<String, Object>();

                        for(int i = 0; i < getlist.size(); i++){
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("id", getlist.get(i).get("cb_id").toString());
                            // A missing or empty image value is stored as an empty string, so the
                            // adapter always finds a String under cb_img.
                            if(getlist.get(i).get("cb_img")!=null && !"".equals(getlist.get(i).get("cb_img"))){
                                item.put("cb_img", getlist.get(i).get("cb_img").toString());
                            }else{
                                item.put("cb_img", "");
                            }
                            item.put("cbc_id", getlist.get(i).get("cbc_id").toString());
                            item.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            item.put("cb_name", getlist.get(i).get("cb_name").toString());

                            listData.add(item);

                            //分类
                            cateMap.put(getlist.get(i).get("cbc_id").toString(), getlist.get(i).get("cbc_name").toString());

                        }
                        if(listData.size()>0){
                            // 分类
                            cateNameData = new String[cateMap.size()+1];
                            cateIdData = new String[cateMap.size()+1];
                            cateNameData[0] = "全部";
                            cateIdData[0] = "全部";
                            // a counts the entries copied so far, and the entry at count a lands
                            // at index a+1, just after the '全部' slot.
                            int a = 0;
                            for(Map.Entry<String, Object> entry : cateMap.entrySet()){
                                String key = entry.getKey();

                                String value = entry.getValue().toString();
                                if(a<cateMap.size()){
                                    cateIdData[a+1] = key;
                                    cateNameData[a+1] = value;
                                }
                                a++;
                            }
                            // Setting the adapter after each successful full load attaches it the
                            // first time and redraws the grid on later loads.
                            gridview.setAdapter(gridAdapter);
                        }

                    }
                    else{
                        // An empty result leaves the category arrays as a previous load built
                        // them.
                        CommonTools.showShortToast(FoodEditActivity.this, R.string.nomenu);
                    }
                }
                else{
                    CommonTools.showShortToast(FoodEditActivity.this, R.string.pleasetryagain);
                }
            }
        }, null);
    }

    /***********
     * 功能：根据分类获取菜谱信息
     * @param  cateId  分类id
     * @return 无返回值
     **************/
    private void getFoodData(String cateId){
        // Clearing first means the grid is empty while the filtered request runs, whatever its
        // outcome.
        listData.clear();
        gridAdapter.notifyDataSetChanged();

        // The category id travels as the task's single parameter map and is read back in the
        // background as params[0].
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put("cbc_id", cateId);
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    //查询数据
                    // 如果是全部
                    if("全部".equals(params[0].get("cbc_id").toString())){
                        getlist=Webservice.RetrieveBindList("CookBook");
                    }
                    // 根据分类
                    else{
                        // Any other id becomes a single cbc_id condition, so only dishes of that
                        // category come back.
                        SqlConds conds = new SqlConds();
                        conds.add("cbc_id", params[0].get("cbc_id").toString());
                        getlist=Webservice.RetrieveBindList("CookBook",conds);
                    }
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
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result){
                    if(getlist!=null && getlist.size()>0){
                        for(int i = 0; i < getlist.size(); i++){
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("id", getlist.get(i).get("cb_id").toString());
                            if(getlist.get(i).get("cb_img")!=null && !"".equals(getlist.get(i).get("cb_img"))){
                                item.put("cb_img", getlist.get(i).get("cb_img").toString());
                            }else{
                                item.put("cb_img", "");
                            }
                            item.put("cbc_id", getlist.get(i).get("cbc_id").toString());
                            item.put("cbc_name", getlist.get(i).get("cbc_name").toString());
                            item.put("cb_name", getlist.get(i).get("cb_name").toString());

                            listData.add(item);

                        }
                        // Unlike the full load, the adapter is not set again and the category
                        // arrays stay unchanged.
                        if(listData.size()>0){
                            gridAdapter.notifyDataSetChanged();
                        }

                    }
                    else{
                        // Here an empty result or a failure closes the whole screen, not only the
                        // filter.
                        CommonTools.showShortToast(FoodEditActivity.this, R.string.nomenu);
                        finish();
                    }
                }
                else{
                    CommonTools.showShortToast(FoodEditActivity.this, R.string.pleasetryagain);
                    finish();
                }
            }
        }, values);
    }

    public void onBackBtn(View v){
        finish();
    }

    /***********
     * 功能：删除
     **************/
    private void deleteDish(){
        // The row map is taken now, on the UI thread, so the later removal matches the same object
        // by equality rather than by position; selectedPosition must be a valid index into
        // listData at this point.
        final HashMap<String, Object> target = listData.get(selectedPosition);
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                try {
                    //删除记录
                    if (params == null || params.length == 0)
                        return false;

                    // A record holding only the dish id, marked with Delete status and saved to
                    // CookBook, asks the service to delete that dish.
                    BindItem item = new BindItem();
                    item.put("cb_id", target.get("id"));
                    item.setStatus(StatusType.Delete);
                    Webservice.SaveData("CookBook", item);//保存的二维表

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
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result){
                    CommonTools.showShortToast(FoodEditActivity.this, R.string.deletesuccess);
                    // On success the row is dropped locally instead of
                    // reloading the list.
                    listData.remove(target);
                    gridAdapter.notifyDataSetChanged();
                }
                else{
                    CommonTools.showShortToast(FoodEditActivity.this, R.string.deletefailed);
                }
            }
        }, new HashMap<String, Object>());
    }

    /**
     * Holds the two views of one grid cell so a recycled cell does not need findViewById again.
     */
    public static class ViewHolder {
        ImageView imgHead;
        TextView txtName;
    }

    /**
     * Renders listData directly: the count is its size, and each cell shows the image and name of
     * the row at its position.
     */
    public class GridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            // Only a new cell is inflated; a recycled convertView already carries its ViewHolder
            // as its tag.
            if(convertView == null){
                convertView = View.inflate(FoodEditActivity.this, R.layout.grid_item_food_edit, null);
                holder = new ViewHolder();
                holder.imgHead= (ImageView) convertView.findViewById(R.id.imgHead);
                holder.txtName= (TextView) convertView.findViewById(R.id.txtName);

                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }

            //加载图片
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + listData.get(position).get("cb_img"), holder.imgHead, new ImageLoadingListener(){
                // The image URL is the DOWNLOAD_IMG prefix plus cb_img, so a dish without an image
                // requests the prefix alone. head_ holds the decoded default picture used by the
                // start and failure callbacks.
                Bitmap head_=null;
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // A loaded image passes through ImageTool.toRoundCorner with 20, the same call
                    // used on the default picture, so loaded and placeholder cells look alike.
                    holder.imgHead.setImageBitmap(ImageTool.toRoundCorner(loadedImage, 20));
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    head_ = BitmapFactory.decodeResource(getResources(), R.drawable.food_default);
                    holder.imgHead.setImageBitmap(ImageTool.toRoundCorner(head_,20));
                }
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // While the download runs the cell shows the rounded default picture, so a
                    // recycled cell does not keep showing the previous dish's image.
                    head_ = BitmapFactory.decodeResource(getResources(), R.drawable.food_default);
                    holder.imgHead.setImageBitmap(ImageTool.toRoundCorner(head_,20));
                }
            });
            // Both loaders copy cb_name into every row, so the name is there for each position.
            holder.txtName.setText(listData.get(position).get("cb_name").toString());

            return convertView;
        }

    }

}
