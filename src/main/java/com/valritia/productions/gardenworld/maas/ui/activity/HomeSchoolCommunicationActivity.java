/*
 * Shows the home-school communication screen: a two-page ViewPager holding a Rong IM conversation
 * list and a contacts fragment, with a two-button RadioGroup kept in step with the current page.
 * initViews binds the views and registers this activity as Rong's user-info provider. initEvents
 * then posts the teacher-list request and builds the pager. The reply is parsed on the main thread
 * into dataT, whose entries are pushed into Rong's user cache and later looked up by getUserInfo.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.HomeSchoolLinkManInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.fragment.HomeSchoolLinkManFragment;
import com.valritia.productions.gardenworld.maas.ui.tencentui.ConversationFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校沟通
 */
public class HomeSchoolCommunicationActivity extends BaseActivity implements RongIM.UserInfoProvider {

    private RadioGroup radiogroup;
    private RadioButton radiobutton;
    private RadioButton radiobutton1;
    private ViewPager viewpager;
    private TextView tvTitle;
    private Fragment mConversationListFragment;
    /**
     * Created in initEvents without a Looper argument, so it is bound to the main thread, where
     * parsing and toasts run. getTeacherList's callbacks post to it: what 1 carries the reply data
     * string, what 2 the error message.
     */
    private Handler handler;
    /**
     * Contacts from the last successful reply; null until then, which getUserInfo treats as no
     * data.
     */
    private List<HomeSchoolLinkManInfo> dataT;
    private List<Fragment> datas;
    private FragmentPagerAdapter fragdapter;

    ConversationFragment conversationFragment = new ConversationFragment();

    public HomeSchoolCommunicationActivity() {
        super(R.layout.activity_homeschoolcommunication);
    }

    @Override
    protected void initViews() {
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobutton = (RadioButton) findViewById(R.id.radiobutton);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tvTitle= (TextView) findViewById(R.id.tvTitle);
        // From here Rong may call getUserInfo for any user id it has to display, even before the
        // teacher list has arrived.
        RongIM.setUserInfoProvider(this, true);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the provider so Rong stops calling getUserInfo on this activity once it is
        // destroyed.
        RongIM.setUserInfoProvider(null, true);
        super.onDestroy();
    }


    @Override
    protected void initEvents() {
        String s_id = BaseApplication.getInstance().getSessionId();
        String gcid = BaseApplication.getInstance().getGradeClass().getGcId();
        String ouId = BaseApplication.getInstance().getOuId();
        // The request is asynchronous and its callbacks read the handler field when they fire, so
        // the Handler assigned just below must be in place by then.
        getTeacherList(s_id, gcid, ouId);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    List<HomeSchoolLinkManInfo> parsed = JSONArray.parseArray((String) msg.obj, HomeSchoolLinkManInfo.class);
                    // A null parse result becomes an empty list, and the copy means dataT does not
                    // share the list fastjson returned.
                    dataT = parsed == null ? new ArrayList<HomeSchoolLinkManInfo>() : new ArrayList<HomeSchoolLinkManInfo>(parsed);
                    for (HomeSchoolLinkManInfo info : dataT) {
                        // Each contact is cached under its appnum turned into a string, e.g.
                        // appnum 1024 gives id 1024, with the image name appended to DOWNLOAD_IMG
                        // as the portrait URI. This is the same key getUserInfo compares against.
                        RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(info.getAppnum() + "", info.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG + info.getImg())));
                    }
                } else if (msg.what == 2) {
                    CommonTools.showLongToast(HomeSchoolCommunicationActivity.this, (String) msg.obj);
                }
            }
        };
        tvTitle.setText(R.string.homeschoolcommunication);
        // Page 0 is the conversation list and page 1 the contacts fragment; these indices must
        // match the radio-button mapping below.
        mConversationListFragment = initConversationListFragment();

        datas = new ArrayList<Fragment>();
        datas.add(mConversationListFragment);
        datas.add(HomeSchoolLinkManFragment.getInstance());
        fragdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Fragment getItem(int position) {
                return datas.get(position);
            }
        };
        viewpager.setAdapter(fragdapter);
        // Checked before the listener below is attached, so this only sets the initial button
        // state and does not move the pager itself.
        radiobutton.setChecked(true);
        viewpager.setCurrentItem(0);

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton) {
                    viewpager.setCurrentItem(0);
                } else if (checkedId == R.id.radiobutton1) {
                    viewpager.setCurrentItem(1);
                }
            }
        });
        // A swipe checks the matching button, whose listener then calls setCurrentItem on the page
        // already shown, so the two listeners do not loop.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    radiobutton.setChecked(true);
                    radiobutton1.setChecked(false);
                } else if (position == 1) {
                    radiobutton.setChecked(false);
                    radiobutton1.setChecked(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 会话列表的fragment
     */
    private Fragment initConversationListFragment() {
        ConversationListFragment fragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//设置群组会话聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                .build();
        fragment.setUri(uri);
        return fragment;
    }


    /**
     * 获取老师通讯列表
     */

    public void getTeacherList(String s_id, String gcid, String ouId) {
        // Sends the s_id, gcid and ouid values read from BaseApplication in an asynchronous POST
        // to EMPDTL. Both outcomes are relayed through the Handler rather than handled inside the
        // callbacks.
        RequestParams params = new RequestParams();
        params.add("s_id", s_id);
        params.add("gcid", gcid);
        params.add("ouid", ouId);
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = response.getDataContent();
                HomeSchoolCommunicationActivity.this.handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = errorMsg;
                HomeSchoolCommunicationActivity.this.handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDTL, params, handler);

    }


    @Override
    public io.rong.imlib.model.UserInfo getUserInfo(String s) {
        // Linear search by appnum string. It returns null when the list is not loaded yet, is
        // empty, or has no match; for example, a request for 77 when no entry has appnum 77
        // returns null.
        if (dataT != null && dataT.size() > 0) {
            for (HomeSchoolLinkManInfo info : dataT) {
                if ((info.getAppnum() + "").equals(s)) {
                    return new io.rong.imlib.model.UserInfo(info.getAppnum() + "", info.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG + info.getImg()));
                }
            }
        }
        return null;
    }
}
