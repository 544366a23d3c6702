/*
 * Builds a home tab with a looping image banner, a short item list and several shortcut tiles, all
 * filled by asynchronous POST requests. onViewCreated binds the views and listeners, then requests
 * the banner images and the list. The banner callback posts a Message to hanlder, whose arg1
 * chooses how the pages are built: 1 uses remote image URLs and any other value uses four bundled
 * drawables. Both branches build the same wrap-around page list for CycleViewPager. The list
 * callback replaces the list field, which the item click listener then reads by position, and each
 * onStart sends a session-bound request whose counts show or hide two badge TextViews.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.YuRrListIInfo;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInfomationContentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInfomationContentWebViewActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInformationFragment;
import com.valritia.productions.gardenworld.maas.ui.activity.OnlineMallActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoreActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.YuErAdapter;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.viewpagelib.ADInfo;
import com.valritia.productions.gardenworld.maas.utils.viewpagelib.CycleViewPager;
import com.valritia.productions.gardenworld.maas.utils.viewpagelib.ViewFactory;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private UnSlideListView lv_yuer;
    private LinearLayout lay_ye;
    private LinearLayout lay_zy;
    private TextView tv_cha;
    private LinearLayout lay_yp;
    private LinearLayout lay_sc;
    /**
     * Drawable ids for the fallback banner, filled only when the banner response carries no data.
     */
    private List<Integer> imageUrli = new ArrayList<Integer>();
    /**
     * Items shown in lv_yuer. Each list response replaces this reference, so item clicks index
     * into whatever the last response held; until then it is empty.
     */
    private List<YuRrListIInfo> list = new ArrayList<YuRrListIInfo>();
    private YuErAdapter adapter;
    /**
     * Banner pages handed to CycleViewPager, which hold one extra copy at each end for
     * wrap-around.
     */
    private List<ImageView> views = new ArrayList<ImageView>();

    private CycleViewPager cycleViewPager;
    /**
     * One ADInfo per banner image. Both initialize methods append to it, and getViewPage clears
     * it.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    /**
     * Full download URLs built from the banner response's JSON array.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Turns an item's millisecond updateTime into the "date" extra for the content screen.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化View
        View initiview = inflater.inflate(R.layout.fragment_resource, null);
        return initiview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Holds the hosting Activity; the list adapter and every Intent below are built with it.
        context = getActivity();
        // 根据id查找view
        lv_yuer = (UnSlideListView) view.findViewById(R.id.lv_yuer);
        lay_ye = (LinearLayout) view.findViewById(R.id.lay_ye);
        lay_zy = (LinearLayout) view.findViewById(R.id.lay_zy);
        tv_cha = (TextView) view.findViewById(R.id.tv_cha);
        lay_yp = (LinearLayout) view.findViewById(R.id.lay_yp);
        lay_sc = (LinearLayout) view.findViewById(R.id.lay_sc);
        // The badges are bound here, before onStart can run getReminderInfo, whose callback writes
        // to them.
        tvFlag01 = (TextView) view.findViewById(R.id.tvFlag01);
        tvFlag03 = (TextView) view.findViewById(R.id.tvFlag03);
        ScrollView scr = (ScrollView) view.findViewById(R.id.scr);
        scr.smoothScrollTo(0, 20);
        // Keeps the list from taking focus, which could otherwise make the enclosing ScrollView
        // jump to it.
        lv_yuer.setFocusable(false);
        // 实现点击事件
        lay_ye.setOnClickListener(this);
        lay_zy.setOnClickListener(this);
        tv_cha.setOnClickListener(this);
        lay_yp.setOnClickListener(this);
        lay_sc.setOnClickListener(this);
        lv_yuer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items whose type is "weburl" open in the web view activity with the item's URL.
                // Any other type, including null, opens the native content activity, and the
                // constant-first equals keeps a null type from throwing.
                if ("weburl".equals(list.get(i).getType())) {
                    Intent intent = new Intent(context, HealthInfomationContentWebViewActivity.class);
                    // In both branches the item id travels under the "title" key, and the display
                    // title goes under "title_name".
                    intent.putExtra("title", list.get(i).getId());
                    intent.putExtra("title_name", list.get(i).getTitle());
                    intent.putExtra("url", list.get(i).getWeburl());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, HealthInfomationContentActivity.class);
                    intent.putExtra("flag", "huayuan");
                    intent.putExtra("title_name", list.get(i).getTitle());
                    // updateTime must be a decimal millisecond string, or parseLong throws
                    // NumberFormatException inside the click handler. Example: "1000" formats to
                    // one second past the epoch in the device's time zone.
                    long l1 = Long.parseLong(list.get(i).getUpdateTime());
                    String strRe = dateFormat.format(l1);
                    intent.putExtra("date", strRe);
                    intent.putExtra("title", list.get(i).getId());
                    startActivity(intent);
                }
            }
        });

        // The banner is requested before the list, but both calls are asynchronous, so their
        // callbacks may arrive in either order.
        getViewPage();
        getListView();

    }
    // 获取首页活动列表及详细信息
    public void getListView() {
        RequestParams params = new RequestParams();
        // Asks the server for five items.
        params.add("count","5");
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // Replaces the list reference instead of adding to it, so the click listener sees
                // the new items. The cast on the next line requires the parsed List to be an
                // ArrayList.
                list=JSONArray.parseArray(response.getDataContent(),YuRrListIInfo.class);
                adapter = new YuErAdapter((ArrayList<YuRrListIInfo>) list,context);
                // 适配器绑定
                lv_yuer.setAdapter(adapter);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Shows the server's message, and the list keeps its earlier contents.
                CommonTools.showLongToast(getActivity(),errorMessage);

            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.YUERLIEBIAO, params, responseHandler);

    }
    // 获取轮播图片，无数据时使用本地图片
    public void getViewPage() {
        // Empties all four banner collections so that a repeated call starts from nothing, because
        // the Handler's initialize methods only append.
        imageUrli.clear();
        imageUrls.clear();
        infos.clear();
        views.clear();
        RequestParams params = new RequestParams();
        params.add("cate ","maas");
        params.add("cacheKey ", "maasleyuan");
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {

                // An empty payload falls back to four bundled drawables and sends arg1=2.
                // Otherwise the payload is read as a JSON array of strings, each prefixed with
                // DOWNLOAD_IMG, and arg1=1 is sent. Example: ["a.jpg","b.jpg"] gives
                // DOWNLOAD_IMG+"a.jpg" and DOWNLOAD_IMG+"b.jpg".
                if(StringUtils.isEmpty(response.getDataContent())){
                    imageUrli.add( R.drawable.huayuan01);
                    imageUrli.add( R.drawable.huayuan02);
                    imageUrli.add( R.drawable.huayuan03);
                    imageUrli.add( R.drawable.huayuan04);
                    // The banner is built through hanlder rather than here. hanlder is bound to
                    // the Looper of the thread that created this fragment, so the pager is set up
                    // on that thread.
                    Message message=new Message();
                    message.arg1=2;
                    hanlder.sendMessage(message);
                }else{
                    JSONArray array = JSONArray.parseArray(response.getDataContent());
                    for (int i = 0; i <array.size() ; i++) {
                        String  string = array.getString(i);
                        imageUrls.add(PssUrlConstants.DOWNLOAD_IMG + string);
                    }


                Message message=new Message();
                message.arg1=1;
                hanlder.sendMessage(message);
                }

            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // No message is sent on failure, so no banner pages are set up.
                CommonTools.showLongToast(getActivity(),errorMessage);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.SHUFFLING, params, responseHandler);

    }
    /**
     * arg1 of 1 builds pages from imageUrls; any other value builds them from the drawable ids in
     * imageUrli.
     */
    private Handler hanlder=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1==1){
                initializeString();
            }else{
                initializeInt();
            }


        }
    };
    @SuppressLint("NewApi") private void initializeString() {
        // Looks up the CycleViewPager child fragment declared in the layout each time it is
        // called.
        cycleViewPager = (CycleViewPager) getChildFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        ADInfo info;
        // infos and views are cleared by getViewPage, so a second request does not add on top of
        // what an earlier one left. An empty JSON array leaves infos empty and no banner is set up.
        for (int i = 0; i < imageUrls.size(); i++) {
            info = new ADInfo();
            info.setUrl(imageUrls.get(i));
            info.setContent("图片-->" + i);
            infos.add(info);
        }
        if (infos.isEmpty()) {
            return;
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 加载数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(4000);
        // 设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();

    }
    /**
     * Builds the same page layout as initializeString, but from drawable ids. getViewPage clears
     * infos and four ids are added before arg1=2 is sent, so infos holds four entries here and
     * views gets six pages.
     */
    @SuppressLint("NewApi") private void initializeInt() {
        cycleViewPager = (CycleViewPager)
                getChildFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        ADInfo info;
        for (int i = 0; i < imageUrli.size(); i++) {
            info = new ADInfo();
            info.setUrli(imageUrli.get(i));
            infos.add(info);
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageViewdrw(getActivity(), infos.get(infos.size() - 1).getUrli()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageViewdrw(getActivity(), infos.get(i).getUrli()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageViewdrw(getActivity(), infos.get(0).getUrli()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 加载数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(4000);
        // 设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();

    }
    /**
     * Passed to setData by both initialize methods. A banner tap only reads the pager's cycle flag
     * and starts no screen.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener

            () {

        @Override

        public void onImageClick(ADInfo info, int position, View imageView) {

            cycleViewPager.isCycle();

        }

    };
    // 首页各个模块点击事件
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // lay_ye and tv_cha both open HealthInformationFragment with tag "yezs", so they behave
        // the same; lay_zy passes "zscb" to StoryCateActivity.
        if (id == R.id.lay_ye) {
            Intent intent1 = new Intent(context, HealthInformationFragment.class);
            intent1.putExtra("tag" ,"yezs");
            startActivity(intent1);
        } else if (id == R.id.lay_zy) {
            Intent intent2 = new Intent(context, StoryCateActivity.class);
            intent2.putExtra("tag" ,"zscb");
            startActivity(intent2);
        } else if (id == R.id.lay_yp) {
            startActivity(new Intent(context, StoreActivity.class));
        } else if (id == R.id.lay_sc) {
            startActivity(new Intent(context, OnlineMallActivity.class));
        } else if (id == R.id.tv_cha) {
            Intent intent4 = new Intent(context, HealthInformationFragment.class);
            intent4.putExtra("tag" ,"yezs");
            startActivity(intent4);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the badges are refreshed each time the fragment starts, not
        // only after the view is first created.
        getReminderInfo();
    }
    /**
     * Badges that become visible when the first count for key "10005" or "20005" is above zero.
     */
    private TextView tvFlag01,tvFlag03;
    /**
     * @Description 获取消息提醒
     */
    private void getReminderInfo() {
        LoadDatahandler responseHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                if(StringUtils.isEmpty(response.getDataContent())){
                    return;
                }
                // The payload is read as a map whose values are comma-separated strings with a
                // count in the first field. Example: "3,x" gives 3 and shows the badge, while "0"
                // hides it. A missing or empty key leaves its badge as it was, and a non-numeric
                // first field throws NumberFormatException.
                Map<String, String> map = JSONObject.parseObject(response.getDataContent(), Map.class);
                if(map.get("10005")!=null&&!"".equals(map.get("10005"))){
                    int parseInt = Integer.parseInt(map.get("10005").split(",")[0]);
                    if(parseInt>0){
                        tvFlag01.setVisibility(View.VISIBLE);
                    }else{
                        tvFlag01.setVisibility(View.GONE);
                    }
                }
                if(map.get("20005")!=null&&!"".equals(map.get("20005"))){
                    int parseInt = Integer.parseInt(map.get("20005").split(",")[0]);
                    if(parseInt>0){
                        tvFlag03.setVisibility(View.VISIBLE);
                    }else{
                        tvFlag03.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {

            }
        };
        RequestParams params = new RequestParams();
        // Sends the current session id; false is passed to GenericResponseHandler here, as in
        // getLeavel, whereas the list and banner requests pass true.
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), responseHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.GETREMINDER, params, handler);
    }
}
