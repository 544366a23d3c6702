/*
 * Lets the user pick a device image as their avatar and upload it. Images found on the device fill
 * a grid, and tapping one posts a message to mHandler. The handler shows a preview and a round
 * 100-pixel thumbnail and stores the file path in tvSelectImgPath. setHead checks the network and
 * that path, asks for confirmation and starts an upload with mHandler as callback. mHandler then
 * works through arg1 codes: 2 carries the uploaded image and posts a profile update, 3 follows
 * that update's success, records the avatar, returns the path with RESULT_OK and closes the page,
 * and 0 reports failure.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.HeadMultiPost;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class AddHeadImgActivity extends BaseActivity {
    private GridView headgrally;
    private ImageView img01, img02;
    private FrameLayout frame1;
    /**
     * Set on the first selection, so frame1 is made visible only once.
     */
    private boolean isShowFrage = false;
    /**
     * Device images as returned by ImageUtils; locallist is derived from it, and the grid and the
     * selection handler read only locallist.
     */
    private HashMap<Integer, ImgCheckModel> mediaImage;
    /**
     * Path captured in setHead before confirmation, read later by the confirm click handler.
     */
    private String globlePath;
    private ArrayList<String> locallist;
    private TextView tvTitle;

    /***
     * textview 用与记录所选文件地址
     *
     */
    private TextView tvSelectImgPath;
    private static final String DEFAULTSTR = "noset";

    public AddHeadImgActivity() {
        super(R.layout.activity_addheadimg);
    }

    @Override
    protected void initViews() {
        frame1 = (FrameLayout) findViewById(R.id.frage1);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this,R.string.selfportrait));
        tvTitle.getPaint().setFakeBoldText(true);
        headgrally = (GridView) findViewById(R.id.gridView1);
        img01 = (ImageView) findViewById(R.id.imageView1);
        img02 = (ImageView) findViewById(R.id.imageView2);
        // The text of this view is the selected file path; empty text means there is no usable
        // selection and makes setHead stop.
        tvSelectImgPath = (TextView) findViewById(R.id.tvSelectImgPath);
        /***
         * 获取本机图像数据集合
         */
        mediaImage = ImageUtils.getMediaImage(AddHeadImgActivity.this);
        locallist = ImageUtils.toListStringImagePath(mediaImage);

        headgrally.setAdapter(new MyGridViewAdapter());
    }

    @Override
    protected void initEvents() {


    }

    /**
     * 记录页返回按钮
     *
     * @param view 控件
     */
    public void onBackBtn(View view) {
        AppManager.getInstance().killActivity(AddHeadImgActivity.this);
    }

    /***
     * 点击图片显示方法
     *
     */
    class OnPhotoClick implements View.OnClickListener {
        int position;

        public OnPhotoClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // 通知handler显示所选图片
            Message m = new Message();
            // arg1 1 is the selection code; obj carries the grid position as an Integer, which the
            // handler casts back to index locallist.
            m.arg1 = 1;
            m.obj = position;
            mHandler.sendMessage(m);
        }
    }

    /***
     *
     * 只为gridview获取数值
     *
     */
    class MyGridViewAdapter extends BaseAdapter {
        ImageLoader imageLoader;
        DisplayImageOptions options;

        public MyGridViewAdapter() {
            imageLoader = ImageLoader.getInstance();
            // ImageLoader is a shared singleton, configured here with default settings when the
            // adapter is built.
            imageLoader.init(ImageLoaderConfiguration.createDefault(AddHeadImgActivity.this));
            options = new DisplayImageOptions.Builder()//
                    .showImageOnLoading(R.drawable.defaulting) // 下载过程中显示的图片
                    .showImageForEmptyUri(R.drawable.ic_empty) // url为空时显示的图片
                    .showImageOnFail(R.drawable.ic_error)      // 下载失败时显示的图片
                    .cacheInMemory(true)  // 是否缓存到内存
                    .cacheOnDisk(true)    // 是否缓存到磁盘
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片颜色类型
                    .build();
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            return locallist == null ? 0 : locallist.size();
        }

        @Override
        public Object getItem(int position) {
            return locallist == null ? null : locallist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // New cells inflate imgsitem, hide its check box and keep both views in a Holder tag;
            // recycled cells reuse that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(AddHeadImgActivity.this).inflate(R.layout.imgsitem, parent, false);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);
                holder.checkBox.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            try {
                // The click listener is set on every call because a recycled cell may now stand
                // for a different position.
                convertView.setOnClickListener(new OnPhotoClick(position));
                // The whole locallist string is passed to the loader, while the selection handler
                // uses only its second colon-separated part.
                imageLoader.displayImage(locallist.get(position), holder.imageView, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }


        class Holder {
            ImageView imageView;
            CheckBox checkBox;
        }
    }

    /***
     * 肖像设置
     *
     * @param v
     */
    public void setHead(View v) {
        // Without a network the method toasts and returns before checking any selection.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), R.string.networkconnectionnotopen);
            dismissLoadingDialog();
            return;
        }

        // An empty path stops here, whether no image was chosen or decoding the chosen one failed.
        if (StringUtils.isEmpty(tvSelectImgPath.getText().toString())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), R.string.selectapictureproblempleasereselect);
            return;
        }
        globlePath = tvSelectImgPath.getText().toString();

        /***
         * 调用系统窗口
         *
         */
        MessageDialog.confirmDialog(AddHeadImgActivity.this, StringUtils.getText(this, R.string.setavatar),
                StringUtils.getText(this, R.string.doyouwanttosetthepicturetoyouravatar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the upload task gets the one-path list, the session id as
                        // s_id, and mHandler, which receives its result codes.
                        showLoadingDialog(StringUtils.getText(AddHeadImgActivity.this,R.string.dataprocessing) + ".\t.\t.");
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        ArrayList<String> list = new ArrayList<String>();
                        map.put("s_id", BaseApplication.getSessionId());
                        list.add(globlePath);
                        HeadMultiPost hmp = new HeadMultiPost(list, map, mHandler);
                        // Each confirmation runs the task on a newly created cached thread pool;
                        // the empty array means all inputs come through the constructor.
                        hmp.executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);

                        // The confirmation dialog is a static field of MessageDialog and is closed
                        // here once the upload has started.
                        if (MessageDialog.dialogDel.isShowing()) {
                            MessageDialog.dialogDel.dismiss();
                        }

                    }
                });
    }

    /***
     * handler 用于处理图片上传
     *
     */

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // One dispatcher for all arg1 codes: 0 failure, 1 grid selection, 2 upload done, 3 profile
        // saved. Each message has one arg1, so only one branch runs per message.
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                dismissLoadingDialog();
                CommonTools.showShortToast(AddHeadImgActivity.this, R.string.uploadavatarfailed);
            }
            if (msg.arg1 == 1) {
                if (!isShowFrage) {
                    frame1.setVisibility(View.VISIBLE);
                }
                isShowFrage = true;
                // The path is cleared first, so if reading or decoding the chosen image throws,
                // the field stays empty and setHead refuses to upload.
                tvSelectImgPath.setText("");
                try {
                    String imginfo = locallist.get((Integer) msg.obj);
                    // The entry is split on ":" and its second part is used as the file path for
                    // decoding.
                    String[] split = imginfo.split(":");
                    // 大图路径
                    String path = split[1];
                    //生产缩略图
                    Bitmap adder = ImageTool.decodeSampledBitmapFromResource(path, 600, 600);
                    // The preview is decoded with sampling against a 600 by 600 target to limit
                    // memory; a 100 by 100 scaled copy is then cut to a circle for the small
                    // avatar.
                    img01.setImageBitmap(adder);
                    //计算出缩放的宽高，来生成新的图片
                    adder = ImageTool.transformCircle(Bitmap.createScaledBitmap(adder, 100, 100, true));
                    img02.setImageBitmap(adder);
                    /**给文件路径TextView赋值，可用于msg传递*/
                    tvSelectImgPath.setText(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (msg.arg1 == 2) {
                // obj holds the uploaded image reference, which is later appended to DOWNLOAD_IMG;
                // it is saved to the application at once, before the profile update succeeds.
                final String imgUrl = (String) msg.obj;
                /***
                 * userInfo 头像字段改变
                 *
                 */
                baseApplication.setUserHeadImg(imgUrl);
                LoadDatahandler handler = new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        // On success the handler is re-entered with code 3 and imgUrl, and the
                        // RongIM user info cache is refreshed so chat shows the new avatar under
                        // the user's app number.
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.obj = imgUrl;
                        mHandler.sendMessage(msg);
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(baseApplication.getAppNum() + ""
                                , baseApplication.getUserName(),
                                Uri.parse(PssUrlConstants.DOWNLOAD_IMG + imgUrl)));
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        // Code 0 dismisses the loading dialog and shows the upload failure toast.
                        Message msg = new Message();
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                };

                RequestParams params = new RequestParams();

                // 未修改的字段填写默认值

                params.add("sid", BaseApplication.getSessionId());
                params.add("name", DEFAULTSTR);
                params.add("nickname", DEFAULTSTR);
                // sex uses "-1" where the text fields use DEFAULTSTR.
                params.add("sex", "-1");
                params.add("qq", DEFAULTSTR);
                params.add("mail", DEFAULTSTR);
                params.add("img", imgUrl);

                GenericResponseHandler rspHandler = new GenericResponseHandler(AddHeadImgActivity.this, handler, false);
                // The profile update is sent asynchronously to SEEION_SET; its outcome arrives
                // through the LoadDatahandler above, not through this branch.
                HttpClientUtil.asyncPost(PssUrlConstants.SEEION_SET, params, rspHandler);
            }
            if (msg.arg1 == 3) {
                dismissLoadingDialog();
                CommonTools.showShortToast(AddHeadImgActivity.this, R.string.uploadavatarsuccess);
                /**记录本地头像*/
                baseApplication.setUserHeadImg((String) msg.obj);
                /**设置返回值*/
                Intent intent = AddHeadImgActivity.this.getIntent();
                // The caller gets back the selected local file path, not the uploaded image
                // reference.
                intent.putExtra("selectImgPath", tvSelectImgPath.getText().toString());//返回给前一个页面
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    };

}
