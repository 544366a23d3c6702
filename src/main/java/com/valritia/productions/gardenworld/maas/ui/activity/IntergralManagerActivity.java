/*
 * Shows the signed-in user's points page: name and avatar at the top, daily and total point
 * counts, a sign-in button and a list of point tasks. initViews sizes the icons and loads the
 * avatar; when a session id exists, it also wires the sign-in button and starts the first points
 * query. Network callbacks hand their results to mHandler as Messages, and arg1 picks the branch.
 * A value of 1 carries the points JSON, and 2 reports a successful sign-in, which then re-queries
 * the points. The list adapter reads rows straight from the shared intergralManagerInfo field, so
 * each parsed response replaces what the list shows.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.IntergralManagerInfo;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntergralManagerActivity extends BaseActivity {
    private ImageView backView;// 返回按钮
    private ImageView storeView;// 商城
    private TextView nameText;// 用户名字
    private TextView dayScoreText;// 每日获得积分
    private TextView totalScoreText;// 获得积分总数
    private ImageView userHeadView;// 用户头像
    private ImageView dayView;// 每日积分
    private ImageView allView;// 总积分
    private ListView listView;
    private ListAdapter listAdapter;
    /**
     * Holds the most recent parsed points response. mHandler replaces it wholesale, and both the
     * adapter and the item click listener read it.
     */
    private IntergralManagerInfo intergralManagerInfo = new IntergralManagerInfo();
    private List<Map<String, String>> lisMap = new ArrayList<>();
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final String TAG = "IntergralManagerActivity";
    private DisplayImageOptions headOptions;
    /**
     * Sign-in button. Its label becomes "已签到" after a successful sign-in, and also when the
     * adapter draws a "签到" row whose first task state is 1.
     */
    private Button qiandao;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * and handleMessage runs there. The network callbacks post into it so that view updates happen
     * on that thread. A message with arg1 0 (a sign-in failure) matches neither branch and is
     * dropped.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Points data arrived: parse it into the shared field, show both totals with a "分"
            // suffix, then attach the adapter. The adapter is attached only here, so the list
            // never asks for rows before a response has been parsed. Setting it again on each
            // reload also makes the list rebuild its rows.
            if (msg.arg1 == 1) {
                // 获取总积分
                intergralManagerInfo = JSON.parseObject(msg.obj.toString(), IntergralManagerInfo.class);
                totalScoreText.setText(intergralManagerInfo.getTotalnum() + "分");
                dayScoreText.setText(intergralManagerInfo.getTotaldaynum() + "分");
                listView.setAdapter(listAdapter);
                dismissLoadingDialog();
            }
            // A successful sign-in re-queries the points so the totals and task rows pick up the
            // new points.
            if (msg.arg1 == 2) {
                qiandao.setText("已签到");
                getIntergrals();
            }
        }

    };
    /**
     * Opens the ranking screen. The View parameter lets a layout onClick attribute call it.
     */
    public void paihang(View view){
    	startActivity(new Intent(this, RanklistActivity.class));
    }



    /**
     * Hands the layout resource to BaseActivity.
     */
    public IntergralManagerActivity() {
        super(R.layout.activity_intergral_task);
    }

    @Override
    protected void initViews() {
        qiandao = (Button) findViewById(R.id.qiandao);
        backView = (ImageView) findViewById(R.id.imgBack);
        storeView = (ImageView) findViewById(R.id.storelogo);
        userHeadView = (ImageView) findViewById(R.id.user_photo);
        dayView = (ImageView) findViewById(R.id.pic_rl);
        allView = (ImageView) findViewById(R.id.pic_jfd);
        nameText = (TextView) findViewById(R.id.jf_name);
        dayScoreText = (TextView) findViewById(R.id.jf_dayscore);
        totalScoreText = (TextView) findViewById(R.id.jf_totalscore);
        nameText.setText(baseApplication.getUserNickName());
        listView = (ListView) findViewById(R.id.list_task);
        // Icon sizes are fractions of the screen width, using integer division. On a 1080 px wide
        // screen the back icon is 72 px square, the store icon 67 px (1080/16 = 67.5, truncated)
        // and the day and total icons 60 px.
        LinearLayout.LayoutParams temp1 = new LinearLayout.LayoutParams(mScreenWidth / 15, mScreenWidth / 15);
        LinearLayout.LayoutParams temp2 = new LinearLayout.LayoutParams(mScreenWidth / 18, mScreenWidth / 18);
        LinearLayout.LayoutParams temp3 = new LinearLayout.LayoutParams(mScreenWidth / 16, mScreenWidth / 16);

        backView.setLayoutParams(temp1);
        storeView.setLayoutParams(temp3);
        dayView.setLayoutParams(temp2);
        allView.setLayoutParams(temp2);
        headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defult_head)
                .showImageForEmptyUri(R.drawable.defult_head) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.defult_head) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 是否緩存都内存中
                .cacheOnDisk(true) // 是否緩存到sd卡上
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 显示比例
                .bitmapConfig(Bitmap.Config.RGB_565) // 图片的颜色质量
                .build();
        // The avatar URL is DOWNLOAD_IMG followed by the stored head-image name. The default head
        // shows while loading, on failure and on cancel. A loaded bitmap is passed through
        // ImageTool.transformCircle before it is shown.
        imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg(), userHeadView, headOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        userHeadView.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        userHeadView.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap arg2) {
                        try {
                            userHeadView.setImageBitmap(ImageTool.transformCircle(arg2));
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        userHeadView.setImageResource(R.drawable.defult_head);
                    }
                });

        // The adapter is created before the session check so it exists even when no query runs. It
        // is not attached to the list until data arrives.
        listAdapter = new ListAdapter(this);
        // Without a session id the method stops here. The sign-in button gets no click listener,
        // no query is sent, and the list stays empty.
        if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
            return;
        }
        qiandao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHttpResponse();
            }
        });
        initGetIntergrals();
    }

    @Override
    protected void initEvents() {
        // A task row may name a class in its action field. Tapping the row loads that class by
        // name without initializing it, and starts it only if it is an Activity subclass. Request
        // code 1 is what onActivityResult checks to reload the points afterwards. An unknown class
        // name is caught and ignored, and a class that is not an Activity does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    for (int i = 0; i < intergralManagerInfo.getContent().size(); i++) {
                        if (intergralManagerInfo.getContent().contains("action")) {
                            intergralManagerInfo.getContent().get(i).setAction("");
                        }
                    }
                    if (intergralManagerInfo.getContent().get(position).getAction() != null) {
                        Class<?> actionClass = Class.forName(intergralManagerInfo.getContent().get(
                                position).getAction().toString(), false,
                                IntergralManagerActivity.this.getClassLoader());
                        if (Activity.class.isAssignableFrom(actionClass)) {
                            Intent intent = new Intent(IntergralManagerActivity.this, actionClass);
                            intent.setData(Uri.parse("INTERGRAL"));
                            startActivityForResult(intent, 1);
                        }
                    }
                } catch (ClassNotFoundException e) {
                }
            }
        });
    }

    /**
     * Posts a sign-in request for the current session with apptype "maas". Success posts arg1 2
     * with the response's data object. Failure posts arg1 0, which mHandler ignores, so the button
     * label stays as it was.
     */
    public void getHttpResponse() {
        RequestParams params = new RequestParams();
        // Appending "" sends a null session id as the text "null". Within this class the method is
        // reached only through the button listener, which initViews attaches only when the session
        // id is non-empty.
        params.add("s_id", BaseApplication.getSessionId() + "");
        params.add("apptype", "maas");
        LoadDatahandler loadDatahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse result) {

                Message message = new Message();
                message.arg1 = 2;
                message.obj = result.getConcreteDataObject();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String statusCode, String message) {
                Message message2 = new Message();
                message2.arg1 = 0;
                mHandler.sendMessage(message2);
            }
        };
        GenericResponseHandler handler = new GenericResponseHandler(this, loadDatahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_QIANDAO, params, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, used for task launches from the list, triggers a reload. The result
        // code is not checked, so returning from a cancelled task screen also reloads.
        if (requestCode == 1) {
            refshDatas();
        }
    }

    public void onBackBtn(View view) {
        // Closes this screen through AppManager rather than through finish().
        AppManager.getInstance().killActivity(this);
    }

    public void onInStore(View view) {
        // The store is not open, so this only shows a short toast.
        CommonTools.showShortToast(this, R.string.mallisnotontheline);
    }

    /**
     * Only the first load shows the loading dialog; reloads through refshDatas and the sign-in
     * branch do not. Every path still reaches dismissLoadingDialog on success or failure.
     */
    private void initGetIntergrals() {
        showLoadingDialog();
        getIntergrals();
    }

    private void refshDatas() {
        getIntergrals();
    }

    /**
     * Queries the points with tag "yd" and the session id. Success sends the raw data content as
     * arg1 1 for mHandler to parse. Failure only closes the loading dialog and leaves the previous
     * data and list in place.
     */
    private void getIntergrals() {
        LoadDatahandler loadDatahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse result) {
                Message message = new Message();
                message.arg1 = 1;
                message.obj = result.getDataContent();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String statusCode, String message) {
                dismissLoadingDialog();

            }
        };
        RequestParams params = new RequestParams();
        params.add("tag", "yd");
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(this, loadDatahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INTERGRALS, params, handler);
    }

    /**
     * Renders one row for each entry of intergralManagerInfo's content list. It reads the shared
     * field directly, so each call sees whatever response mHandler parsed last.
     */
    public class ListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;
        private int resource = R.layout.list_intergral_item;
        private LinearLayout.LayoutParams params01;
        /**
         * Task icons show jf_wsxx while loading, for an empty URI and on failure, and they are
         * cached in memory and on disk.
         */
        private DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.jf_wsxx)
                        // 设置图片下载期间显示的图片
                        .showImageForEmptyUri(R.drawable.jf_wsxx)
                        // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.jf_wsxx) // 设置图片加载或解码过程中发生错误显示的图片
                        .cacheInMemory(true) // 是否緩存都内存中
                        .cacheOnDisk(true) // 是否緩存到sd卡上
                        .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 显示比例
                        .bitmapConfig(Bitmap.Config.RGB_565) // 图片的颜色质量
                        .build();

        public ListAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return intergralManagerInfo.getContent().size();
        }

        public Object getItem(int arg0) {

            return null;
        }

        /**
         * Row ids are simply the positions.
         */
        public long getItemId(int position) {

            return position;
        }

        public View getView(final int position, View convertView, ViewGroup arg2) {

            // Rows are recycled through the ViewHolder kept in the row's tag. A new row inflates
            // the item layout and caches its four child views, while a reused row only fetches the
            // holder.
            layoutInflater = LayoutInflater.from(context);
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);
                holder.imgImageView = (ImageView) convertView.findViewById(R.id.img);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.taskname);
                holder.maxTextView= (TextView) convertView.findViewById(R.id.max_intergral);
                holder.curTextView = (TextView) convertView.findViewById(R.id.cur_intergral);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            params01 = new LinearLayout.LayoutParams(mScreenWidth / 12, mScreenWidth / 12);

            final ImageView imgvImageView_ = holder.imgImageView;
            // Each task icon is fetched from DOWNLOAD_IMG followed by the entry's img name, and
            // the loaded bitmap is set directly on the row's image view.
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG
                    + intergralManagerInfo.getContent().get(position).getImg(), imgvImageView_, imgOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap arg2) {
                            try {
                                imgvImageView_.setImageBitmap(arg2);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });
            
            holder.nameTextView.setText(intergralManagerInfo.getContent().get(position).getName());
            // A "签到" row whose first task state is 1 also updates the activity's sign-in button,
            // so the button follows the server's state whenever that row is drawn. Only the first
            // taskstate entry is consulted, here and below.
            if("签到".equals(intergralManagerInfo.getContent().get(position).getName())){
            	if(intergralManagerInfo.getContent().get(position).getTaskstate().size()>=1){
            		if((intergralManagerInfo.getContent().get(position).getTaskstate().get(0).getState()==1)){
            			qiandao.setText("已签到");
            		}
            	}
            }
            // Progress labels, for a totalintergral of 5: the max label reads "+5积分". The current
            // label reads "5/5积分" when the first state is 1, and "0/5积分" otherwise, including when
            // the entry has no state at all.
            holder.maxTextView.setText("+"+intergralManagerInfo.getContent().get(position).getTotalintergral() + "积分");
            if(intergralManagerInfo.getContent().get(position).getTaskstate().size()>=1){
	            if((intergralManagerInfo.getContent().get(position).getTaskstate().get(0).getState()==1)){
	            holder.curTextView.setText(intergralManagerInfo.getContent().get(position).getTotalintergral()+"/"+intergralManagerInfo.getContent().get(position).getTotalintergral() +"积分");
	            }else{
	            	 holder.curTextView.setText("0/" +intergralManagerInfo.getContent().get(position).getTotalintergral() +"积分");
	            }
            }
            else{
            	 holder.curTextView.setText("0/" +intergralManagerInfo.getContent().get(position).getTotalintergral() +"积分");
            }
            return convertView;
        }
    }

    /**
     * Caches the four child views of a task row; getView stores it as the row view's tag.
     */
    public static class ViewHolder {
        ImageView imgImageView;
        TextView nameTextView;
        TextView maxTextView;
        TextView curTextView;
    }
}
