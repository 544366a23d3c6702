/*
 * Shows the same two-page home-school screen as the Rong version, but backed by Tencent IM.
 * initViews binds the views, opens a progress dialog and starts the login. It then builds a
 * TIMUserConfig whose listeners only log, wraps it in message, friendship and group extensions,
 * and sets it on TIMManager. The pager and its RadioGroup links are built only by initview once
 * login succeeds, after which loadProfiles issues profile calls. Separately, initEvents fetches
 * the teacher list over HTTP and stores the parsed result in dataT through a main-thread Handler.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.valritia.productions.gardenworld.maas.ui.fragment.HomeSchoolLinkManNewFragment;
import com.valritia.productions.gardenworld.maas.ui.tencentui.ConversationFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSNSChangeInfo;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.ext.sns.TIMFriendGroup;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;
import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校沟通
 */
public class HomeSchoolCommunicationFirstActivity extends BaseActivity {

    private RadioGroup radiogroup;
    private RadioButton radiobutton;
    private RadioButton radiobutton1;
    private ViewPager viewpager;
    private TextView tvTitle;
    /**
     * Created in initEvents without a Looper argument, so it runs on the main thread.
     * getTeacherList posts what 1 with the reply data string or what 2 with the error message.
     */
    private Handler handler;
    /**
     * Filled from the teacher-list reply; in this class it is only logged.
     */
    private List<HomeSchoolLinkManInfo> dataT;
    private List<Fragment> datas;
    private FragmentPagerAdapter fragdapter;

    /**
     * This instance becomes page 0 of the pager in initview.
     */
    ConversationFragment conversationFragment = new ConversationFragment();

    public HomeSchoolCommunicationFirstActivity() {
        super(R.layout.activity_homeschoolcommunication);
    }

    /**
     * Shows a progress dialog and starts the Tencent IM login. The pager is built only in
     * initview, which runs from the login success callback and dismisses the dialog. On login
     * error the dialog is dismissed, the error is shown and initview is not called.
     */
    @Override
    protected void initViews() {
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobutton = (RadioButton) findViewById(R.id.radiobutton);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        showProgressDialog();

        // Login uses the app number and signature held by BaseApplication. The callbacks arrive
        // later, so the user config below is set on TIMManager after the login call has already
        // been issued.
        TIMManager.getInstance().login(BaseApplication.getInstance().getAppNum(), BaseApplication.getTencentSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("HomeSchoolCo", "login failed. code: " + code + " errmsg: " + desc);
                dismissProgressDialog();
                CommonTools.showLongToast(HomeSchoolCommunicationFirstActivity.this, desc);
            }

            @Override
            public void onSuccess() {
                Log.e("HomeSchool", "login succ");
                // The pager is built before loadProfiles, which only issues asynchronous requests
                // whose results are logged and never affect the screen.
                initview();
                loadProfiles();
            }
        });

        // Each listener attached in this chain only writes a log line; none of them touches the UI
        // or any field.
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        Log.i("baseapplication", "onForceOffline");
                    }

                    @Override
                    public void onUserSigExpired() {
                        Log.i("baseapplication", "onUserSigExpired");
                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i("baseapplication", "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        Log.i("baseapplication", "onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("baseapplication", "onWifiNeedAuth");
                    }
                })
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        Log.i("baseapplication", "onGroupTipsEvent, type: " + elem.getTipsType());
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("baseapplication", "onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i("baseapplication", "onRefreshConversation, conversation size: " + conversations.size());
                    }
                });

        //设置消息扩展属性
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig);
        // Each extension wraps the previous object: the message extension wraps userConfig, the
        // friendship extension wraps ext, and the group extension wraps snsExt. Only the outermost
        // groupExt is passed to setUserConfig, carrying all of these settings.
        ext.enableReadReceipt(true);

        //关系链设置
        TIMUserConfigSnsExt snsExt = new TIMUserConfigSnsExt(ext);
        // Turns on friendship storage and attaches a proxy listener whose callbacks, including the
        // three without @Override, only log.
        snsExt.enableFriendshipStorage(true)
                .setFriendshipProxyListener(new TIMFriendshipProxyListener() {
                    @Override
                    public void OnAddFriends(List<TIMUserProfile> timFriends) {
                        Log.i("baseapplication", "OnAddFriends");
                    }

                    @Override
                    public void OnDelFriends(List<String> timFriends) {
                        Log.i("baseapplication", "OnDelFriends");
                    }

                    @Override
                    public void OnFriendProfileUpdate(List<TIMUserProfile> timFriends) {
                        Log.i("baseapplication", "OnFriendProfileUpdate");
                    }

                    @Override
                    public void OnAddFriendReqs(List<TIMSNSChangeInfo> timFriends) {
                        Log.i("baseapplication", "OnAddFriendReqs");
                    }

                    public void OnAddFriendGroups(List<TIMFriendGroup> timFriends) {
                        Log.i("baseapplication", "OnAddFriendGroups");
                    }

                    public void OnDelFriendGroups(List<String> timFriends) {
                        Log.i("baseapplication", "OnDelFriendGroups");
                    }

                    public void OnFriendGroupUpdate(List<TIMFriendGroup> timFriends) {
                        Log.i("baseapplication", "OnFriendGroupUpdate");
                    }
                });

        TIMUserConfigGroupExt groupExt = new TIMUserConfigGroupExt(snsExt);
        // Turns on group storage; the assistant callbacks for member and group changes only log.
        groupExt.enableGroupStorage(true)
                .setGroupAssistantListener(new TIMGroupAssistantListener() {
                    @Override
                    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        Log.i("baseapplication", "onMemberJoin");
                    }

                    @Override
                    public void onMemberQuit(String groupId, List<String> users) {
                        Log.i("baseapplication", "onMemberQuit");
                    }

                    @Override
                    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        Log.i("baseapplication", "onMemberUpdate");
                    }

                    @Override
                    public void onGroupAdd(TIMGroupCacheInfo groupCacheInfo) {
                        Log.i("baseapplication", "onGroupAdd");
                    }

                    @Override
                    public void onGroupDelete(String groupId) {
                        Log.i("baseapplication", "onGroupDelete");
                    }

                    @Override
                    public void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo) {
                        Log.i("baseapplication", "onGroupUpdate");
                    }
                });


        // 设置好参数以后一定要设置到Manager中
        TIMManager.getInstance().setUserConfig(groupExt);
    }

    /**
     * Fires three independent asynchronous requests without waiting on any of them: change the
     * allow type, fetch the profiles of the identifiers in users, and fetch the user's own
     * profile. All results go only to the log.
     */
    private void loadProfiles() {

        /**
         * 修改用户资料
         */
        //要修改的资料字段，逐一设置
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        // Only the allow type is set on this param before it is sent to modifyProfile.
        param.setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY);
        //修改用户资料
        TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("QALBroadcastReceiver", "modifyProfile failed: " + code + " desc" + desc);
            }

            @Override
            public void onSuccess() {
                Log.e("QALBroadcastReceiver", "modifyProfile succ");
            }
        });

        /**
         * 获取指定用户资料
         */
        List<String> users = new ArrayList<String>();
        // Profiles are requested for exactly these two identifiers; the success callback logs one
        // line per returned profile.
        users.add("sample_user_1");
        users.add("sample_user_2");
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e("QALBroadcastReceiver", "getFriendsProfile failed: " + code + " desc");
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                Log.e("QALBroadcastReceiver", "getFriendsProfile succ");
                for (TIMUserProfile res : result) {
                    Log.e("QALBroadcastReceiver", "identifier: " + res.getIdentifier() + " nickName: " + res.getNickName() + " remark: " + res.getRemark());
                }
            }
        });
        /**
         * 获取个人资料
         */
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                Log.e("QALBroadcastReceiver", "getSelfProfile failed: " + code + " desc");
            }

            @Override
            public void onSuccess(TIMUserProfile result) {
                Log.e("QALBroadcastReceiver", "getSelfProfile succ");
                Log.e("QALBroadcastReceiver", "identifier: " + result.getIdentifier() + " nickName: " + result.getNickName()
                        + " remark: " + result.getRemark() + " allow: " + result.getAllowType());
            }
        });

    }

    public void onBackBtn(View view) {
        finish();
    }


    @Override
    protected void initEvents() {
        // getGradeClass must return non-null here, since getGcId is called on its result directly.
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
                    // A null parse result becomes an empty list, so dataT is never null after a
                    // successful reply.
                    dataT = parsed == null ? new ArrayList<HomeSchoolLinkManInfo>() : new ArrayList<HomeSchoolLinkManInfo>(parsed);
                    Log.d("dev", "handleMessage:dataT= "+dataT);
                } else if (msg.what == 2) {
                    CommonTools.showLongToast(HomeSchoolCommunicationFirstActivity.this, (String) msg.obj);
                }
            }
        };
        // Only the title is set here; the pager stays empty until login succeeds and initview
        // runs.
        tvTitle.setText(R.string.homeschoolcommunication);

    }


    /**
     * Runs from the login success callback. It builds the adapter over the two pre-built
     * fragments, selects page 0, and wires the RadioGroup and ViewPager listeners so each follows
     * the other.
     */
    public void initview() {

        datas = new ArrayList<Fragment>();
        datas.add(conversationFragment);
        datas.add(HomeSchoolLinkManNewFragment.getInstance());
        fragdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Logs the first fragment every time the pager asks for the count.
                Log.d("dev", "getCount: datas  "+datas.get(0));
                return datas.size();
            }

            @Override
            public Fragment getItem(int position) {
                return datas.get(position);
            }
        };
        viewpager.setAdapter(fragdapter);
        // Checked before the listener below is attached, so only the initial button state changes.
        radiobutton.setChecked(true);
        viewpager.setCurrentItem(0);
        // On login success the dialog opened in initViews is closed here, once the adapter is in place.
        dismissProgressDialog();

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button radiobutton maps to page 0 and radiobutton1 to page 1, matching the order
                // of datas.
                if (checkedId == R.id.radiobutton) {
                    viewpager.setCurrentItem(0);
                } else if (checkedId == R.id.radiobutton1) {
                    viewpager.setCurrentItem(1);
                }
            }
        });
        // A swipe checks the matching button, whose listener calls setCurrentItem on the page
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
     * 获取老师通讯列表
     */

    public void getTeacherList(String s_id, String gcid, String ouId) {
        // Posts s_id, gcid and ouid to EMPDTL. The outcome is handed to the main-thread Handler as
        // what 1 with the data string, or what 2 with the error message.
        RequestParams params = new RequestParams();
        params.add("s_id", s_id);
        params.add("gcid", gcid);
        params.add("ouid", ouId);
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.what = 1;
                // The what 1 branch casts this to String and parses it as a JSON array of
                // HomeSchoolLinkManInfo.
                msg.obj = response.getDataContent();
                HomeSchoolCommunicationFirstActivity.this.handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = errorMsg;
                HomeSchoolCommunicationFirstActivity.this.handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDTL, params, handler);

    }
}
