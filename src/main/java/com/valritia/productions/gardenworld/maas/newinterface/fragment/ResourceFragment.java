/*
 * Builds the resource page: the nickname title, five navigation entries, a short article list, a
 * banner carousel and two badge flags. onViewCreated wires the clicks and then starts two
 * asynchronous POSTs, one for the banner and one for the list. onStart queries the reminder counts
 * each time the fragment starts. The banner reply is handed to hanlder as a message: arg1 1 means
 * server image URLs and leads to initializeString; any other value means built-in drawables and
 * leads to initializeInt. The list reply replaces list, which the item click reads by position.
 */
package com.valritia.productions.gardenworld.maas.newinterface.fragment;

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

/**
 * 资源页面
 */
public class ResourceFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private UnSlideListView lv_yuer;
    private LinearLayout lay_ye, lay_zy, lay_yp, lay_sc;
    private YuErAdapter adapter;
    /**
     * Drawable IDs for the fallback banner, filled only when the server returns no banner data.
     */
    private List<Integer> imageUrli = new ArrayList<Integer>();
    /**
     * Replaced wholesale by the list reply; clicks index into it with the adapter position, so
     * both must come from the same reply.
     */
    private List<YuRrListIInfo> list = new ArrayList<YuRrListIInfo>();
    /**
     * 头部广告栏模块 *
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * One ADInfo per banner image; the view list built from it has two more entries than it has.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    /**
     * Full image URLs, each a server entry appended to DOWNLOAD_IMG.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private CycleViewPager cycleViewPager;
    /**
     * Used to turn an item's millisecond update time into the text passed to the content screen.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    @SuppressLint("HandlerLeak")
    private Handler hanlder = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only 1 selects URL images; the fallback path sends 2, so it lands in the else
            // branch.
            if (msg.arg1 == 1) {
                initializeString();
            } else {
                initializeInt();
            }
        }
    };
    private TextView tv_cha, tvFlag01, tvFlag03;
    private LinearLayout lay_kq;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resource, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("" + BaseApplication.getNkName());

        lv_yuer = (UnSlideListView) view.findViewById(R.id.lv_yuer);//亲子屋
        lay_ye = (LinearLayout) view.findViewById(R.id.lay_ye);//育儿饲养
        lay_zy = (LinearLayout) view.findViewById(R.id.lay_zy);//亲子屋
        tv_cha = (TextView) view.findViewById(R.id.tv_cha);
        lay_yp = (LinearLayout) view.findViewById(R.id.lay_yp);//母婴专区
        lay_sc = (LinearLayout) view.findViewById(R.id.lay_sc);//网上商城
        tvFlag01 = (TextView) view.findViewById(R.id.tvFlag01);
        tvFlag03 = (TextView) view.findViewById(R.id.tvFlag03);

        ScrollView scrollv = (ScrollView) view.findViewById(R.id.scr);//滚动布局同滚动条
        // Scrolls the page to 20 pixels from the top, not to a fraction of its height.
        scrollv.smoothScrollTo(0, 20);//滚动条置为0.20位置

        lv_yuer.setFocusable(false);
        lay_ye.setOnClickListener(this);//育儿饲养
        lay_zy.setOnClickListener(this);//亲子屋
        tv_cha.setOnClickListener(this);//查看
        lay_yp.setOnClickListener(this);//母婴专区
        lay_sc.setOnClickListener(this);//网上商城


        lv_yuer.setOnItemClickListener(new AdapterView.OnItemClickListener() {//条目点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                // Items typed weburl open a web page by URL; every other type opens the native
                // content screen, which also needs a date.
                if ("weburl".equals(list.get(i).getType())) {//类型的weburl
                    Intent intentmore = new Intent(context, HealthInfomationContentWebViewActivity.class);
                    //每条条目共有id，title,url
                    intentmore.putExtra("title", list.get(i).getId());//id
                    intentmore.putExtra("title_name", list.get(i).getTitle());//title
                    intentmore.putExtra("url", list.get(i).getWeburl());//url
                    startActivity(intentmore);
                } else {//如果不是weburl
                    Intent intentcontext = new Intent(context, HealthInfomationContentActivity.class);
                    intentcontext.putExtra("flag", "huayuan");
                    intentcontext.putExtra("title_name", list.get(i).getTitle());
                    // updateTime must be a decimal count of milliseconds since the epoch; a
                    // non-numeric value throws in this click handler.
                    long datezhuanhuang = Long.parseLong(list.get(i)
                            .getUpdateTime());
                    String date1 = dateFormat.format(datezhuanhuang);
                    intentcontext.putExtra("date", date1);
                    intentcontext.putExtra("title", list.get(i).getId());
                    startActivity(intentcontext);
                }
            }
        });
        getViewPage();// 头部广告栏信息
        getListView();// 列表信息
    }

    /**
     * 列表
     */
    public void getListView() {
        RequestParams params = new RequestParams();

        // Asks the server for five list items.
        params.add("count", "5");
        GenericResponseHandler handler = new GenericResponseHandler(
                getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                list = JSONArray.parseArray(response.getDataContent(), YuRrListIInfo.class);
                adapter = new YuErAdapter((ArrayList<YuRrListIInfo>) list, context);
                lv_yuer.setAdapter(adapter);
            }


            @Override
            public void onFailure(String statusCode, String responseString) {
                CommonTools.showLongToast(getActivity(), responseString);
            }
        }, true
        );
        HttpClientUtil.asyncPost(PssUrlConstants.YUERLIEBIAO, params, handler);

    }

    /**
     * 头部广告栏数据
     */
    public void getViewPage() {
        // Clearing first keeps a repeated call from appending to the previous banner's data.
        imageUrli.clear();
        imageUrls.clear();
        infos.clear();
        views.clear();
        RequestParams params = new RequestParams();
        params.add("cate ", "maas");
        params.add("cacheKey ", "maasleyuan");

        GenericResponseHandler handler = new GenericResponseHandler(
                getActivity(), new LoadDatahandler() {

            @SuppressWarnings("rawtypes")
            @Override
            public void onSuccess(PssGenericResponse response) {
                // With no server data the banner falls back to four bundled images and the message
                // arg1 2.
                if (StringUtils.isEmpty(response.getDataContent())) {
                    imageUrli.add(R.drawable.huayuan01);
                    imageUrli.add(R.drawable.huayuan02);
                    imageUrli.add(R.drawable.huayuan03);
                    imageUrli.add(R.drawable.huayuan04);
                    Message msg = new Message();
                    msg.arg1 = 2;
                    hanlder.sendMessage(msg);
                } else {
                    JSONArray urlString = JSONArray.parseArray(response
                            .getDataContent());
                    // Each array element is read as a string and prefixed with DOWNLOAD_IMG, e.g.
                    // an entry "a.jpg" becomes DOWNLOAD_IMG + "a.jpg".
                    for (int i = 0; i < urlString.size(); i++) {
                        String srr = urlString.getString(i);
                        imageUrls.add(PssUrlConstants.DOWNLOAD_IMG + srr);
                    }
                    Message msg = new Message();
                    msg.arg1 = 1;
                    hanlder.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String statusCode, String responseString) {
                CommonTools.showLongToast(getActivity(), responseString);
            }
        }, true
        );
        HttpClientUtil.asyncPost(PssUrlConstants.SHUFFLING, params, handler);
    }

    @SuppressLint("NewApi")
    private void initializeString() {
        // An empty JSON array leaves infos empty and no banner is set up. Views are last, all,
        // first: n infos give n + 2 views, e.g. A,B,C give C,A,B,C,A,
        // so the pager can wrap.
        cycleViewPager = (CycleViewPager) getChildFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        for (int i = 0; i < imageUrls.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(imageUrls.get(i));
            // The content label only carries the image's index.
            info.setContent("\u56fe\u7247-->" + i);
            infos.add(info);
        }
        if (infos.isEmpty()) {
            return;
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size()
                - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i)
                    .getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 设置数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);
        // 设置轮播时间
        cycleViewPager.setTime(4000);
        // 设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }

    @SuppressLint("NewApi")
    private void initializeInt() {
        // Has no empty check; it is reached through the fallback path, which always adds four
        // drawables, so it builds six views: 4, 1, 2, 3, 4, 1.
        cycleViewPager = (CycleViewPager) getChildFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        for (int i = 0; i < imageUrli.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrli(imageUrli.get(i));
            infos.add(info);
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageViewdrw(getActivity(), infos.get(infos.size()
                - 1).getUrli()));
        // The middle run keeps the original order between the wrap-around copies.
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageViewdrw(getActivity(), infos.get(i)
                    .getUrli()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageViewdrw(getActivity(), infos.get(0).getUrli()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 设置数据
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(4000);
        // 设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // lay_ye and tv_cha open the same screen with the same tag, yezs.
        if (viewId == R.id.lay_ye) {
            Intent intent = new Intent(context,
                    HealthInformationFragment.class);
            intent.putExtra("tag", "yezs");
            startActivity(intent);
        } else if (viewId == R.id.lay_zy) {//亲子屋
            Intent intent1 = new Intent(context, StoryCateActivity.class);
            intent1.putExtra("tag", "zscb");
            startActivity(intent1);
        } else if (viewId == R.id.lay_yp) {//母婴专场
            Intent intent2 = new Intent(context, StoreActivity.class);
            startActivity(intent2);
        } else if (viewId == R.id.lay_sc) {//网上商城
            Intent intent3 = new Intent(context, OnlineMallActivity.class);
            startActivity(intent3);
        } else if (viewId == R.id.tv_cha) {//查看
            Intent intent4 = new Intent(context, HealthInformationFragment.class);
            intent4.putExtra("tag", "yezs");
            startActivity(intent4);
        }
    }

    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            cycleViewPager.isCycle();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on view creation, so the badges refresh when the user
        // returns to the page.
        getReminderInfo();
    }

    /**
     * 获取提醒次数接口
     */
    private void getReminderInfo() {
        LoadDatahandler listener = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                if (StringUtils.isEmpty(response.getDataContent())) {
                    return;
                }
                // The reply is a JSON object keyed by reminder code; each value is a
                // comma-separated string whose first field is the count.
                Map map = JSONObject
                        .parseObject(response.getDataContent(),Map.class);

                // A value such as "3,x" has a first field of 3, which is above 0, so the badge
                // shows; "0,x" hides it. A missing or empty key leaves the badge as it was.
                if (map.get("10005")!=null&&!"".equals(map.get("10005"))) {
                    if(Integer.parseInt(((String) map.get("10005")).split(",")[0])>0)
                        tvFlag01.setVisibility(View.VISIBLE);
                    else
                        tvFlag01.setVisibility(View.GONE);
                }

                // The same rule for code 20005 drives tvFlag03.
                if (map.get("20005")!=null&&!"".equals(map.get("20005")))
                    if(Integer.parseInt(((String) map.get("20005")).split(",")[0])>0)
                        tvFlag03.setVisibility(View.VISIBLE);
                    else
                        tvFlag03.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String statusCode, String responseString) {

            }
        };

        RequestParams params = new RequestParams();
        // Only the session id is sent; the server works out the counts from it.
        params.add("s_id", BaseApplication.getSessionId());

        GenericResponseHandler handler = new GenericResponseHandler(
                getActivity(), listener, false);
        HttpClientUtil.asyncPost(PssUrlConstants.GETREMINDER, params, handler);
    }


}
