/*
 * Builds the home screen for the signed-in user: it inflates the layout, wires a grid of tiles and
 * buttons that each open a feature screen, and fills the header, badges and banner from the
 * application object and from several server calls. Network callbacks and the class-loading thread
 * pass their results to mHandler as Message objects keyed by arg1 (1 reminder badges, 2 class
 * list, 3 class-load failure, 4 notice popup, 5 banner image paths), so views change on the
 * handler's thread. The class list kept in BaseApplication is shared state: most click targets
 * refuse to open while it is null or empty, and it comes either from that cache or from getGrade.
 * A notice popup leads through imageOnclick, destoryNotice and clickimage to a screen chosen by
 * the notice's function id. Setup for two messaging SDKs, one needing a signature from regis and
 * one a token from getToken, and push registration are also started here.
 */
package com.valritia.productions.gardenworld.maas.newinterface.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.broadcast.DemoPushService;
import com.valritia.productions.gardenworld.maas.broadcast.GeTuiIntentService;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.UpdateManager;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.AnnounCementInfo;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.entity.HomeSchoolLinkManInfo;
import com.valritia.productions.gardenworld.maas.entity.UrlInfo;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ClassAlbumActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ClassManagerMentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryOtherActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.EvaluationChooseActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FoodBookActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.GrowthArchivesActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInformationFragment;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthManagementActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolCommunicationActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolCommunicationFirstActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HomeVideosActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonAttActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.QuestionnaireActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.RanklistActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.RecordVideoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SchoolNewsActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SysSettingActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.WorkManagementActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.dialog.DirPopWindows;
import com.valritia.productions.gardenworld.maas.ui.tencentui.FriendshipInfo;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.RongImConnectionState;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.viewpagelib.ADInfo;
import com.valritia.productions.gardenworld.maaslib.R;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMFriendshipSettings;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSNSChangeInfo;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.ext.sns.TIMFriendGroup;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;
import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;
import com.tencent.open.utils.Global;
import com.tencent.qcloud.presentation.event.MessageEvent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides hosting the screen, the fragment serves as the page-change listener that recolours the
 * banner dots and as the notice popup's image-click listener.
 */
public class FairylandFragment extends Fragment implements ViewPager.OnPageChangeListener, DirPopWindows.DirPopWindowsListener {

    private Handler handler;
    private int currentIndex;//当前页面
    private ImageView[] dots; // 存放小点的数组，以便切换图片时更换小点的背景
    private TextView main_diet;
    private TextView mFamily;
    private ArrayList<ImageView> dot;
    private ImageView ivHead;
    private TextView tvName;
    private TextView more;
    private ImageView tvReplace;
    private TextView tvDuty;
    private TextView pending;
    private List<ImageView> viewss = new ArrayList<>();
    private TextView tvMsgFlag;
    private TextView tvCleFlag;
    private DirPopWindows windows;
    private List<AnnounCementInfo> info;
    private TextView mail_new;
    /**
     * A Handler built with no looper argument binds to the looper of the thread constructing the
     * fragment, which is why getGrade's worker thread and the HTTP callbacks route every view
     * change through it; the branch is chosen by arg1, never by what.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                switch (msg.arg1) {
                    case 1://消息
                        if (null == msg.obj) {
                            return;
                        }
                        // The reminder payload is a JSON object whose values are comma-separated
                        // strings; only the part before the first comma is read as a count, so a
                        // "#1001" value of "3,x" gives 3 and shows tvMsgFlag while "0,x" hides it.
                        // A missing or empty key leaves that badge as it was, and a non-numeric
                        // first part throws from parseInt.
                        Map<String, String> map = JSONObject.parseObject(msg.obj.toString(), Map.class);
                        if (map.get("#1001") != null && !"".equals(map.get("#1001"))) {
                            String[] split = map.get("#1001").split(",");
                            int amount = Integer.parseInt(split[0]);
                            if (amount > 0) {
                                tvMsgFlag.setVisibility(View.VISIBLE);
                            } else {
                                tvMsgFlag.setVisibility(View.GONE);
                            }
                        }
                        // Same rule for the "1006" key, which drives tvCleFlag instead.
                        if (map.get("1006") != null && !"".equals(map.get("1006"))) {
                            String[] split = map.get("1006").split(",");
                            int amount = Integer.parseInt(split[0]);
                            if (amount > 0) {
                                tvCleFlag.setVisibility(View.VISIBLE);
                            } else {
                                tvCleFlag.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 2://班级
                        if (null == msg.obj) {
                            return;
                        }
                        // The list comes from getGrade's worker thread; an empty list returns
                        // before the header or the cached classes are touched.
                        BindList bindList = (BindList) msg.obj;
                        if (bindList.size() == 0) {
                            return;
                        }
                        List<GradeClassItem> gradeClassList = new ArrayList<>();
                        for (int i = 0; i < bindList.size(); i++) {
                            BindItem bindItem = bindList.get(i);
                            // Each server row becomes a GradeClassItem built from its gc_id,
                            // gc_name and duty_name fields, in server order.
                            GradeClassItem gradeClassItem = new GradeClassItem(bindItem.get("gc_id").toString(), bindItem.get("gc_name").toString(), bindItem.get("duty_name").toString());
                            gradeClassList.add(gradeClassItem);
                        }
                        if (gradeClassList.size() > 0) {
                            // The first class becomes the current one; storing both the list and
                            // the selection in BaseApplication is what lets the tile guards and
                            // initGradeInfo see them later.
                            baseApplication.setGradeClassList(gradeClassList);
                            baseApplication.setGradeClass(gradeClassList.get(0));
                        }
                        // The switch-class icon appears only when there is a choice: two classes
                        // show it, a single class hides it with INVISIBLE, which keeps its space
                        // in the layout.
                        if (gradeClassList.size() > 1) {
                            tvReplace.setVisibility(View.VISIBLE);
                        } else {
                            tvReplace.setVisibility(View.INVISIBLE);
                        }
                        // Index 0 is safe here because the empty-list case returned above and
                        // every row produced one item.
                        tvDuty.setText(gradeClassList.get(0).getGcName());
                        break;
                    case 3://获取班级失败
                        CommonTools.showShortToast(getActivity(), R.string.failedtogetclassinformation);
                        break;
                    case 4://公告
                        // info was replaced by getNotice just before this message was sent, and
                        // only its first notice is shown; registering the fragment routes a tap on
                        // the image to imageOnclick.
                        windows = new DirPopWindows(getActivity(), info.get(0).getImg());
                        windows.showAtLocation(ivHead, Gravity.CENTER, 0, 0);
                        windows.setImageOnClickListener(FairylandFragment.this);

                        break;
                    case 5:
                        if (null == msg.obj) {
                            break;
                        }
                        // The banner payload is a JSON array of image paths: entries 0, 1 and 2
                        // are saved under viewpager_one, viewpager_two and viewpager_three, later
                        // entries are ignored, and with fewer than three entries the remaining
                        // keys keep whatever was stored before. ViewPagerAdapter reads these keys
                        // when it builds its pages.
                        JSONArray data = JSONArray.parseArray(msg.obj.toString());
                        for (int i = 0; i < data.size(); i++) {
                            switch (i) {
                                case 0:
                                    sharedPreferencesUtil.setValue("viewpager_one", data.getString(0));
                                    break;
                                case 1:
                                    sharedPreferencesUtil.setValue("viewpager_two", data.getString(1));
                                    break;
                                case 2:
                                    sharedPreferencesUtil.setValue("viewpager_three", data.getString(2));
                                    break;
                            }
                        }
                        break;
                }
        }
    };
    private TextView adFriendCircle;
    private List<Integer> imageUrli = new ArrayList<>();
    private List<ADInfo> infos = new ArrayList<>();
    /**
     * Set once in onViewCreated and then read by nearly every handler for session, user and
     * class-list state.
     */
    private BaseApplication baseApplication;
    private TextView homeflag;

    private Button recording_button;
    /**
     * Created in onViewCreated; holds the banner image paths so they survive between runs.
     */
    private SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Page views that ViewPagerAdapter.instantiateItem searches for the bg_home image; created
     * empty in onViewCreated.
     */
    private List<View> views;
    private TextView tvTitle;
    private List<HomeSchoolLinkManInfo> datas;
    /**
     * Filled by getToken; clickRongIm treats an empty value as not yet connected.
     */
    private String token;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 11) {
                int what = msg.what;
            }
        }
    };
    private long firstTime = 0L;
    /**
     * Kept in a field so onDestroyView removes exactly the instance that onViewCreated added.
     */
    private TIMMessageListener messageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the root element's layout_ attributes are not applied
        // against a container; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_fairyland_new, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application object is fetched first because nearly every later step in this method
        // reads it.
        if (baseApplication == null) {
            baseApplication = (BaseApplication) getActivity().getApplication();
        }
        sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
        // Asks the server for the image and video base URLs; if its reply lands after the head
        // image below builds its URL, that URL uses the earlier base.
        getPublicResources();
        views = new ArrayList<>();
        // info starts empty so imageOnclick can test its size before any notice has arrived.
        info = new ArrayList<>();

        // initview binds the badge views that mHandler's reminder branch writes to, and may show
        // the notification dialog.
        initview(view);
        initDots(view);

        createFile();
        mail_new = (TextView)view.findViewById(R.id.mail_new);
        mail_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
                startActivity(intent);
            }
        });
        // ivHead is also the anchor view for the notice popup shown in mHandler's branch 4.
        ivHead = (ImageView)view.findViewById(R.id.ivHead);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
            }
        });
        tvName = (TextView)view.findViewById(R.id.tvName);
        adFriendCircle = (TextView) view.findViewById(R.id.add_friendcircle);
        main_diet = (TextView) view.findViewById(R.id.main_diet);
        mFamily = (TextView) view.findViewById(R.id.main_family);
        tvDuty = (TextView)view.findViewById(R.id.tvDuty);
        tvReplace = (ImageView)view.findViewById(R.id.tvReplace);
        pending = (TextView)view.findViewById(R.id.pending);
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(BaseApplication.getNkName());
        recording_button = (Button)view.findViewById(R.id.recording_button);

        recording_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs at least one class, like most tiles on this screen.
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), HomeVideosActivity.class);
                startActivity(intent);
            }
        });
        // 朋友圈
        adFriendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
                startActivity(intent);
            }
        });
        //家校沟通
        mFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flow is: reset the message and friendship singletons, start local IM storage
                // for this app number, then open the chat screen only when a Tencent signature is
                // already held; without one, regis fetches it and the user has to tap again.
                MessageEvent.getInstance().clear();
                FriendshipInfo.getInstance().clear();
                TIMManagerExt.getInstance().initStorage(BaseApplication.getInstance().getAppNum(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e("log", "initStorage failed, code: " + code + "|descr: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.i("log", "initStorage succ");
                    }
                });
                // The storage start above runs even when this guard then stops the click.
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                if (!StringUtils.isEmpty(BaseApplication.getTencentSig())) {
                    Intent intent = new Intent(getActivity(), HomeSchoolCommunicationFirstActivity.class);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.pleasetryagain);
                    regis(baseApplication.getAppNum());
                }
            }
        });
        //营养
        main_diet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), FoodBookActivity.class);
                getActivity().startActivity(intent);
            }
        });
        pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //更换班级
        tvReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvName.setText(baseApplication.getUserNickName());
        tvTitle.setText(BaseApplication.getNkName());
        // The head image URL is the current download base plus the stored path; a failed load
        // shows the default drawable, and CircleTransform crops the result to a circle.
        Picasso.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg())
                .placeholder(R.drawable.name)
                .error(R.drawable.name)
                .transform(new CircleTransform())
                .into(ivHead);
        // A class list cached in BaseApplication is reused as is; only when it is missing or empty
        // does getGrade ask the server, after which mHandler's branch 2 fills the same header
        // fields.
        if(baseApplication.getGradeClassList()!=null&&baseApplication.getGradeClassList().size()!=0){
            if (baseApplication.getGradeClassList().size() > 1) {
                tvReplace.setVisibility(View.VISIBLE);
            } else {
                tvReplace.setVisibility(View.INVISIBLE);
            }
            tvDuty.setText(baseApplication.getGradeClass().getGcName());
        }else{
            getGrade();
        }



        // Notice, banner, update check and push setup run again on every view creation, not once
        // per app start.
        getNotice();
        getAdmain();
        //个推
        initEvents();

        // The badge shows when a batch of new IM messages arrives and hides on an empty batch; it
        // then stays until another batch changes it.
        messageListener = new TIMMessageListener() {

            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                if (msgs.size() > 0) {
                    homeflag.setVisibility(View.VISIBLE);
                } else {
                    homeflag.setVisibility(View.GONE);
                }
                return false;
            }
        };
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    @Override
    public void onDestroyView() {
        // Pairs with addMessageListener in onViewCreated; without it the SDK would keep calling
        // into a listener that writes to homeflag of a destroyed view, and each recreation would
        // add another one.
        TIMManager.getInstance().removeMessageListener(messageListener);
        messageListener = null;
        super.onDestroyView();
    }

    private boolean isNotificationEnabled(Context context) {
        // Below API 18 the check is skipped and notifications count as enabled.
        if (Build.VERSION.SDK_INT < 18) {
            return true;
        }
        final String CHECK_OP_NO_THROW = "checkOpNoThrow";
        final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null; /* Context.APP_OPS_MANAGER */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
            }

            // Looks up checkOpNoThrow(int, int, String) and the static OP_POST_NOTIFICATION op
            // code by reflection, then asks whether this app's uid and package may post; only
            // MODE_ALLOWED counts as enabled.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The argument to get is ignored for a static field; only the field's own int value is
            // read.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Opens the general system Settings screen rather than this app's own details page.
     */
    private void goToSet() {
        if (Build.VERSION.SDK_INT >= 1) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * 启动到应用信息界面
     */
    private void toSetting() {
        // Builds an intent for this app's details page, with the package taken from
        // Global.getPackageName(); FLAG_ACTIVITY_NEW_TASK lets it start even from a non-activity
        // context.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", Global.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", Global.getPackageName());
        }
        startActivity(intent);
    }

    /**
     * index 0 asks the user to enable the notification service and its confirm button opens
     * SysSettingActivity; any other index asks about status-bar notifications and confirm calls
     * goToSet. initview passes 1.
     */
    private void showNormalDialog(final int index) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this.getContext());
        normalDialog.setTitle("系统设置");
        if (index == 0) {
            normalDialog.setMessage("为了及时接收家长的反馈，请开启通知服务！");
        } else {
            normalDialog.setMessage("应用未打开状态栏通知消息，为了及时接收家长的反馈，是否去设置？");
        }
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (index == 0) {
                            Intent intent = new Intent(getContext(), SysSettingActivity.class);
                            startActivity(intent);
                        } else {
                            goToSet();

                        }
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing only dismisses the dialog; the check repeats the next time the
                        // view is created.
                        return;
                    }
                });
        // 创建实例并显示
        normalDialog.show();

    }


    /**
     * Binds the badge views, runs the notification check and wires every tile by position; it is
     * called from onViewCreated before the header fields are found.
     */
    private void initview(View view) {

        homeflag = (TextView) view.findViewById(R.id.homeflag);
        tvMsgFlag = (TextView) view.findViewById(R.id.tvMsgFlag);
        tvCleFlag = (TextView) view.findViewById(R.id.tvCleFlag);
        // The order of ids in these two arrays fixes which ImageView each later l.get(n) or
        // l2.get(n) receives, so reordering an array rebinds the tiles to other screens.
        int[] img = new int[]{R.id.ivMsg, R.id.ivCle, R.id.ivAtt, R.id.ivPh, R.id.ivCur, R.id.ivOne, R.id.ivPer, R.id.ivSet};
        int[] imgs = new int[]{R.id.ivMsg1, R.id.ivOne1, R.id.ivCur1, R.id.ivWork1, R.id.ivNews, R.id.ivAd, R.id.ivPay, R.id.iv_onvideo, R.id.iv_onvideo1};
        SharedPreferences sharedPre = this.getActivity().
                getSharedPreferences("tongzhi", this.getActivity().MODE_PRIVATE);
        boolean notes = sharedPre.getBoolean("all", false);
        // When notifications are off, the dialog appears once per view creation.
        if (!isNotificationEnabled(this.getContext())) {
            showNormalDialog(1);
        }

        more = (TextView) view.findViewById(R.id.main_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more menu offers two actions: the first callback opens the class picker, the
                // second the to-do screen.
                MessageDialog.selectMore(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyClass();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pending();
                    }
                });
            }
        });

        List<ImageView> l = new ArrayList<>();
        for (int i = 0; i < img.length; i++) {
            ImageView viewById = (ImageView) view.findViewById(img[i]);
            l.add(viewById);
        }
        List<ImageView> l2 = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            ImageView viewById = (ImageView) view.findViewById(imgs[i]);
            l2.add(viewById);
        }
        // The message tile opens without the class check and goes through the activity's
        // startActivityForResult with request code 1, so the result is delivered to the host
        // activity rather than to this fragment.
        ImageView msg = l.get(0);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MsgMainActivity.class);
                getActivity().startActivityForResult(intent, 1);
            }
        });
        ImageView cle = l.get(1);
        cle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From this tile on, every tile first requires a non-empty class list and shows a
                // toast otherwise.
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
                startActivity(intent);
            }
        });
        ImageView att = l.get(2);
        att.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the mFamily button wired in onViewCreated, including the storage start
                // that runs before the class check.
                MessageEvent.getInstance().clear();
                FriendshipInfo.getInstance().clear();
                TIMManagerExt.getInstance().initStorage(BaseApplication.getInstance().getAppNum(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e("log", "initStorage failed, code: " + code + "|descr: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.i("log", "initStorage succ");
                    }
                });
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                if (!StringUtils.isEmpty(BaseApplication.getTencentSig())) {
                    Intent intent = new Intent(getActivity(), HomeSchoolCommunicationFirstActivity.class);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.pleasetryagain);
                    regis(baseApplication.getAppNum());
                }
            }
        });

        ImageView ph = l.get(3);
        ph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), FoodBookActivity.class);
                getActivity().startActivity(intent);
            }
        });

        ImageView cur = l.get(4);
        cur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), CoursemanageActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView one = l.get(5);
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), AttendanceActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView per = l.get(6);
        per.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), EvaluationChooseActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView set = l.get(7);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), PhoneBookManagerActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView msg1 = l2.get(0);
        msg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), ClassManagerMentActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView one1 = l2.get(1);
        one1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), HealthManagementActivity.class);
                startActivity(intent);
            }
        });

        // handout is the third entry of imgs, ivCur1, so this tile opens the drawing library.
        ImageView handout = l2.get(2);
        handout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), DrawLibraryOtherActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView work = l2.get(3);
        work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), WorkManagementActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView news = l2.get(4);
        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), SchoolNewsActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView ad = l2.get(5);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), ClassAlbumActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView pay = l2.get(6);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), GrowthArchivesActivity.class);
                getActivity().startActivity(intent);
            }
        });
        ImageView onvideo = l2.get(7);
        onvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // The ninth entry of imgs; imgs has nine ids, so l2 indexes 0 to 8 are all filled.
        ImageView onvideo1 = l2.get(8);
        onvideo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                    return;
                }
                Intent intent = new Intent(getActivity(), RanklistActivity.class);
                getActivity().startActivity(intent);
            }
        });

    }

    /**
     * Reached from the more menu; it opens the to-do screen without any class check.
     */
    private void pending() {
        startActivity(new Intent(getActivity(), ToDoTaskActivity.class));
    }

    private void replyClass() {
        // Shows the class picker; both buttons only dismiss the shared MessageDialog.classdialog,
        // and any dismissal runs initGradeInfo, which copies the current class name from
        // BaseApplication into the header.
        MessageDialog.selectGradeClasss(getActivity(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                initGradeInfo();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageDialog.classdialog.isShowing()) {
                    MessageDialog.classdialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageDialog.classdialog.isShowing()) {
                    MessageDialog.classdialog.dismiss();
                }
            }
        });
    }

    /**
     * Refreshing here rather than in onViewCreated updates the pending count and reminder badges
     * every time the fragment becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        getPendingCount();
        getReminderInfo();
    }

    //初始化点
    private void initDots(View view) {
         // Only two dots exist, so onPageSelected can highlight at most pages 0 and 1.
         ImageView dot_one = (ImageView)view.findViewById(R.id.dot_one);
         ImageView dot_two = (ImageView)view.findViewById(R.id.dot_two);
        dot = new ArrayList<ImageView>();
        dot.add(dot_one);
        dot.add(dot_two);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // The dot matching position turns red and the rest white; position 1 gives white then red,
        // while position 2 matches neither dot and leaves both white.
        for (int i = 0; i <= dot.size()-1; i++) {
            if (i==position){
                dot.get(i).setImageResource(R.drawable.hs_dot_red);
            }else{
                dot.get(i).setImageResource(R.drawable.hs_dot_white);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Wraps a fixed list of page views; each page is the view object itself, so no separate key
     * objects are kept.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> view;

        public ViewPagerAdapter(List<View> view2) {
            view = view2;
        }

        @Override
        public int getCount() {
            return view.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // Identity comparison works because instantiateItem returns the page view as its key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that instantiateItem added for this position, keeping the container
            // in step with the pager.
            container.removeView(view.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The ImageView is looked up in the fragment's views list while the page added below
            // comes from this adapter's list, so both lists must hold the same pages in the same
            // order.
            switch (position) {
                case 0:
                    ImageView bg_home = (ImageView) views.get(position).findViewById(R.id.bg_home);
                    // The path saved by mHandler's branch 5; with an empty value the URL is only
                    // the base, and the error drawable covers a failed load.
                    String uri = sharedPreferencesUtil.getValue("viewpager_one", "");
                    Glide.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + uri)
                            .placeholder(R.drawable.viewpager_main01)
                            .error(R.drawable.viewpager_main01)
                            .into(bg_home);
                    break;
                case 1:
                    ImageView bg_home2 = (ImageView) views.get(position).findViewById(R.id.bg_home);
                    String uri2 = sharedPreferencesUtil.getValue("viewpager_two", "");
                    // Pages 1 and 2 share the same fallback drawable, while page 0 has its own.
                    Glide.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + uri2)
                            .placeholder(R.drawable.viewpager_main05)
                            .error(R.drawable.viewpager_main05)
                            .into(bg_home2);
                    break;
                case 2:
                    ImageView bg_home3 = (ImageView) views.get(position).findViewById(R.id.bg_home);
                    String uri3 = sharedPreferencesUtil.getValue("viewpager_three", "");
                    Glide.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + uri3)
                            .placeholder(R.drawable.viewpager_main05)
                            .error(R.drawable.viewpager_main05)
                            .into(bg_home3);
                    break;
            }


            // The page is attached after its image load starts, and the same object is returned so
            // isViewFromObject can match it.
            container.addView(view.get(position));
            return view.get(position);
        }

    }

    /**
     * Starts the update check, then initialises push with DemoPushService before registering
     * GeTuiIntentService as the receiver of push intents.
     */
    protected void initEvents() {
//检查更新
        new UpdateManager(getActivity()).checkUpdate();

        PushManager.getInstance().initialize(BaseApplication.getInstance(), DemoPushService.class);

        PushManager.getInstance().registerPushIntentService(BaseApplication.getInstance(), GeTuiIntentService.class);
    }


    /**
     * Creates the six app directories if they are absent; mkdirs creates missing parents too, and
     * its result is not checked, so a failure shows up only when a later write uses that path.
     */
    private void createFile() {
        File fileCamera = new File(Constants.CAMERAIMG);
        if (!fileCamera.exists()) fileCamera.mkdirs();
        File fileCompressImg = new File(Constants.COMPRESSIMG);
        if (!fileCompressImg.exists()) fileCompressImg.mkdirs();
        File fileBaseImag = new File(Constants.BASE_IMAGE_CACHE);
        if (!fileBaseImag.exists()) fileBaseImag.mkdirs();
        File fileOtherImg = new File(Constants.OTHERIMG);
        if (!fileOtherImg.exists()) fileOtherImg.mkdirs();
        File fileRecord = new File(Constants.AUDIOPATH);
        if (!fileRecord.exists()) fileRecord.mkdirs();
        File fileAudio = new File(Constants.RECORDPATH);
        if (!fileAudio.exists()) fileAudio.mkdirs();
    }

    /**
     * 获取班级列表
     * 415
     */
    private void getGrade() {
        // The employee id is read on the calling thread; the request itself runs on a new worker
        // thread so it does not block the UI.
        Map<String, Object> params = new HashMap<>();
        params.put("empid", baseApplication.getUserId_2());
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Success posts arg1 2 with the list for mHandler to apply on its thread.
                    BindList gradeList = Webservice.request("415", params).getConcreteDataObject(BindList.class);
                    Message message = new Message();
                    message.arg1 = 2;
                    message.obj = gradeList;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    // Any exception, from the request or from the data conversion, posts arg1 3,
                    // which only shows a toast and leaves the header unchanged.
                    Message message = new Message();
                    message.arg1 = 3;
                    mHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * HttpClient
     * 获取提醒数
     */
    private void getReminderInfo() {
        // The reminder content goes unparsed to mHandler's branch 1; on failure nothing is sent,
        // so the badges keep their previous state.
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message message = new Message();
                message.arg1 = 1;
                message.obj = response.getDataContent();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errcode, String errmsg) {

            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), dataHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.GETREMINDER, params, handler);
    }

    /**
     * 获取班级列表后更新界面
     */
    public void initGradeInfo() {
        // Requires BaseApplication to hold a current class; it is called from the class picker's
        // dismiss callback.
        tvDuty.setText(baseApplication.getGradeClass().getGcName());
    }

    /**
     * HttpClient
     * 获取待办任务数
     */
    private void getPendingCount() {
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // Shows the raw content in brackets, so a count of 5 reads "[5]"; on failure the
                // text keeps its last value.
                pending.setText("[" + response.getDataContent() + "]");
            }

            @Override
            public void onFailure(String errcode, String errmsg) {

            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), dataHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.TASKCOUNT, params, handler);
    }


    /**
     * 获取公告
     */
    public void getNotice() {
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // Only the exact text "[]" is skipped; any other content is parsed, and branch 4
                // then reads info.get(0), so the list must have at least one entry.
                if ("[]".equals(response.getDataContent())) {
                    return;
                }
                // The parsed list replaces info entirely; destoryNotice and clickimage later read
                // its first entry.
                info = JSONArray.parseArray(response.getDataContent(), AnnounCementInfo.class);
                Message message = new Message();
                message.arg1 = 4;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errcode, String errmsg) {
                CommonTools.showLongToast(getActivity(), errmsg);
            }
        };
        RequestParams params = new RequestParams();
        params.add("acc_id", baseApplication.getUserId_2());
        params.add("type", "maas");
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), dataHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.Notice, params, handler);

    }

    /**
     * 销毁公告
     */

    private void destoryNotice() {
        // Both outcomes call clickimage, so the popup closes and the linked screen opens whether
        // or not the server marked the notice as read.
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                clickimage();
            }

            @Override
            public void onFailure(String errcode, String errmsg) {
                CommonTools.showLongToast(getActivity(), errmsg);
                clickimage();
            }
        };
        RequestParams params = new RequestParams();
        params.add("acc_id", baseApplication.getUserId_2());
        // Only the first notice's id is sent, the same notice whose image the popup showed.
        params.add("notice_id", "" + info.get(0).getId());
        params.add("type", "maas");
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), dataHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.DESTORYNOTICE, params, handler);
    }

    @Override
    public void imageOnclick() {
        // Guards the case where the popup is tapped while info has no notice, so destoryNotice
        // never reads an empty list.
        if (info.size() == 0) {
            return;
        }
        destoryNotice();


    }


    public void clickimage() {
        // The popup is dismissed first, so it closes even when the class guard below stops
        // navigation.
        windows.dismiss();
        int funcId = 0;
        try {
            // A missing or non-numeric function id falls back to 0, which matches no case in the
            // switch below.
            funcId = Integer.parseInt(info.get(0).getFuncId());
        } catch (Exception e) {
            funcId = 0;
        }
        if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
            CommonTools.showShortToast(getActivity(), R.string.noclass);
            return;
        }
        // Each funcId opens one screen; ids outside 1001 to 1015 open nothing. 1002 passes
        // redmincounts "0", 1010 tag "yezs" and 1011 tag "zscb".
        switch (funcId) {
            case 1001:
                Intent intent = new Intent(getActivity(), MsgMainActivity.class);
                startActivity(intent);
                break;
            case 1002:
                Intent intent1 = new Intent(getActivity(), FriendCircleActivity.class);
                intent1.putExtra("redmincounts", "0");
                startActivity(intent1);
                break;
            case 1003:
                Intent intent2 = new Intent(getActivity(), HomeSchoolCommunicationFirstActivity.class);
                startActivity(intent2);
                break;
            case 1004:
                Intent intent3 = new Intent(getActivity(), CoursemanageActivity.class);
                startActivity(intent3);
                break;
            case 1005:
                Intent intent4 = new Intent(getActivity(), FoodBookActivity.class);
                startActivity(intent4);
                break;
            case 1006:
                Intent intent5 = new Intent(getActivity(), AttendanceActivity.class);
                startActivity(intent5);
                break;
            case 1007:
                Intent intent6 = new Intent(getActivity(), EvaluationChooseActivity.class);
                startActivity(intent6);
                break;
            case 1008:
                Intent intent7 = new Intent(getActivity(), PhoneBookManagerActivity.class);
                startActivity(intent7);
                break;
            case 1009:
                Intent intent8 = new Intent(getActivity(), ClassManagerMentActivity.class);
                startActivity(intent8);
                break;
            case 1010:
                Intent intent9 = new Intent(getActivity(), HealthInformationFragment.class);
                intent9.putExtra("tag", "yezs");
                startActivity(intent9);
                break;
            case 1011:
                Intent intent10 = new Intent(getActivity(), StoryCateActivity.class);
                intent10.putExtra("tag", "zscb");
                startActivity(intent10);
                break;
            case 1012:
                Intent intent11 = new Intent(getActivity(), DrawLibraryOtherActivity.class);
                startActivity(intent11);
                break;
            case 1013:
                Intent intent12 = new Intent(getActivity(), RanklistActivity.class);
                startActivity(intent12);
                break;
            case 1014:
                Intent intent13 = new Intent(getActivity(), PersonAttActivity.class);
                startActivity(intent13);
                break;
            case 1015:
                Intent intent14 = new Intent(getActivity(), QuestionnaireActivity.class);
                startActivity(intent14);
                break;
        }
    }


    /**
     * Fetches the server's resource hosts; a null or empty reply leaves both base URLs unchanged.
     */
    public void getPublicResources() {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                if (!StringUtils.isEmpty(response.getDataContent())) {
                    UrlInfo info = JSONArray.parseObject(response.getDataContent(), UrlInfo.class);
                    if (info.getImg() != null) {
                        // The base becomes the host value plus "/GW_RES/static/", so an img of X
                        // yields X/GW_RES/static/; a null img keeps the previous base.
                        PssUrlConstants.DOWNLOAD_IMG = info.getImg() + "/GW_RES/static/";
                    }
                    if (info.getUservideo() != null) {
                        // The same rule applies to the video base, driven by the uservideo field.
                        Constants.DOWNLOAD_VIDEO = info.getUservideo() + "/GW_RES/static/";
                    }

                }
            }

            @Override
            public void onFailure(String errcode, String errmsg) {
                CommonTools.showLongToast(getActivity(), errmsg);
            }

        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.RDSERVER, params, handler);
    }

    /**
     * Fetches the Tencent signature for the given app number; callers show "please try again"
     * first because the user has to repeat the tap once it arrives.
     */
    public void regis(String appNum) {
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getInstance().getSessionId());
        params.add("appnum", appNum);
        Log.e("222222222", "fff  " + appNum);


        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                // Concatenating with "" turns a null content into the text "null".
                BaseApplication.setTencentSig(response.getDataContent() + "");
            }

            @Override
            public void onFailure(String errcode, String errmsg) {
                Log.e("ddddd", errmsg + "   " + errcode);
                CommonTools.showLongToast(getActivity(), errmsg);
            }

        }, true);

        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_REGISTTENT, params, handler);

    }


    /**
     * Asks the server for an instant-messaging token using the session, organisation and user ids;
     * the appNum argument is not read.
     */
    public void getToken(String appNum) {
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("rycate", getResources().getString(R.string.rycate));
        params.add("ouid", baseApplication.getOuId());
        params.add("thirdaccount", baseApplication.getUserId_2());

        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                // A non-empty token is stored for clickRongIm and used at once to start the SDK
                // connection.
                if (response.getDataContent() != null && !"".equals(response.getDataContent())) {
                    token = response.getDataContent();
                    initRongIM(token);
                }

            }

            @Override
            public void onFailure(String errcode, String errmsg) {
                CommonTools.showLongToast(getActivity(), errmsg);
            }

        }, false);

        HttpClientUtil.asyncPost(PssUrlConstants.NKTOKEN, params, handler);

    }

    /**
     * An imUser value of "0" blocks the feature with a message; otherwise the chat screen opens
     * only once a token is held, and the first tap fetches one.
     */
    public void clickRongIm() {
        //判断是否开通
        if ("0".equals(baseApplication.getImUser())) {
            CommonTools.showLongToast(getActivity(), "功能未开放请联系幼儿园");
            return;
        }
        if (!StringUtils.isEmpty(token)) {
            Intent intent = new Intent(getActivity(), HomeSchoolCommunicationActivity.class);
            startActivity(intent);
        } else {
            CommonTools.showShortToast(getActivity(), R.string.pleasetryagain);
            getToken(baseApplication.getAppNum());
        }
    }

    /**
     * Initialises the SDK, registers a connection-status listener and a private-chat unread-count
     * listener, then connects with the token; the connect callbacks do nothing.
     */
    public void initRongIM(String token) {
        //第一：初始化 IMKit
        RongIM.init(getActivity().getApplicationContext());

        //第二：注册 IMKit Connection 状态变化的 Listener
        RongIM.setConnectionStatusListener(new RongImConnectionState(getActivity().getApplicationContext()));

        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
            }
        }, Conversation.ConversationType.PRIVATE);


        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String userid) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {


            }
        });
    }

    /**
     * Sends no parameters; the reply is passed unchanged to mHandler's branch 5, and a failure
     * leaves the stored banner paths as they were.
     */
    public void getAdmain() {
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                //更换banner
                Message message = new Message();
                message.arg1 = 5;
                message.obj = response.getDataContent();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errcode, String errmsg) {

            }
        };
        RequestParams params = new RequestParams();
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), dataHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.HOMEBG, params, handler);
    }


    /**
     * 通知接收类
     */
    public static class MessageReceiver extends BroadcastReceiver {
        /**
         * onReceive does nothing, so any broadcast delivered here has no effect; the class is
         * static so the system can create it without a fragment instance.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Returns the name of the process whose pid matches this one, or an empty string when no
     * running process matches.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }


    /**
     * Logs in to Tencent IM with the app number and stored signature, opening the home-school chat
     * screen on success, then builds and applies a user configuration whose listeners only log.
     */
    public void timinit() {
        // The login request is issued before setUserConfig at the end of this method.
        TIMManager.getInstance().login(
                BaseApplication.getInstance().getAppNum(),
                BaseApplication.getTencentSig(),
                new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {

                    }

                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(getActivity(), HomeSchoolCommunicationFirstActivity.class);
                        startActivity(intent);
                    }
                });
        // 初始化 SDK 基本配置
        TIMUserConfig userConfig = new TIMUserConfig()
                .setFriendshipSettings(new TIMFriendshipSettings())
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        //被其他终端踢下线
                        Log.e("baseapplication", "onForceOffline");
                    }

                    @Override
                    public void onUserSigExpired() {
                        //用户签名过期了，需要刷新userSig重新登录SDK
                        Log.e("baseapplication", "onUserSigExpired");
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

        // 打开消息扩展接口
        TIMUserConfigMsgExt userConfigMsgExt = new TIMUserConfigMsgExt(userConfig);
        // Local message storage is turned off while read receipts are turned on.
        userConfigMsgExt.enableStorage(false).enableReadReceipt(true);

        // 打开资料关系链扩展接口
        TIMUserConfigSnsExt userConfigSnsExt = new TIMUserConfigSnsExt(userConfigMsgExt);

        //好友关系链本地存储打开
        userConfigSnsExt
                .enableFriendshipStorage(true)

                // 设置关系链变更事件监听器
                .setFriendshipProxyListener(new TIMFriendshipProxyListener() {
                    @Override
                    public void OnAddFriends(List<TIMUserProfile> users) {
                        Log.i("baseapplication", "OnAddFriends");
                    }

                    @Override
                    public void OnDelFriends(List<String> identifiers) {
                        Log.i("baseapplication", "OnDelFriends");
                    }

                    @Override
                    public void OnFriendProfileUpdate(List<TIMUserProfile> profiles) {
                        Log.i("baseapplication", "OnFriendProfileUpdate");
                    }

                    @Override
                    public void OnAddFriendReqs(List<TIMSNSChangeInfo> reqs) {
                        Log.i("baseapplication", "OnAddFriendReqs");
                    }

                    public void OnAddFriendGroups(List<TIMFriendGroup> friendGroups) {
                        Log.i("baseapplication", "OnAddFriendGroups");
                    }

                    public void OnDelFriendGroups(List<String> names) {
                        Log.i("baseapplication", "OnDelFriendGroups");
                    }

                    public void OnFriendGroupUpdate(List<TIMFriendGroup> friendGroups) {
                        Log.i("baseapplication", "OnFriendGroupUpdate");
                    }
                });

        // 打开群关系链扩展接口
        TIMUserConfigGroupExt userConfigGroupExt = new TIMUserConfigGroupExt(userConfigSnsExt);
        // Each extension wraps the previous config object, so the group-extension object handed to
        // setUserConfig below carries the base, message and friendship settings along with its
        // own.
        userConfigGroupExt
                // 打开群关系链本地存储
                .enableGroupStorage(true)
                // 设置群关系链变更事件监听器
                .setGroupAssistantListener(new TIMGroupAssistantListener() {
                    @Override
                    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        Log.i("baseapplication", "onMemberJoin");

                    }

                    @Override
                    public void onMemberQuit(String groupId, List<String> members) {
                        Log.i("baseapplication", "onMemberQuit");

                    }

                    @Override
                    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> memberInfos) {
                        Log.i("baseapplication", "onMemberUpdate");

                    }

                    @Override
                    public void onGroupAdd(TIMGroupCacheInfo groupInfo) {
                        Log.i("baseapplication", "onGroupAdd");

                    }

                    @Override
                    public void onGroupDelete(String groupId) {
                        Log.i("baseapplication", "onGroupDelete");

                    }

                    @Override
                    public void onGroupUpdate(TIMGroupCacheInfo groupInfo) {
                        Log.i("baseapplication", "onGroupUpdate");

                    }
                });

        // 设置更新配置
        TIMManager.getInstance().setUserConfig(userConfigGroupExt);
    }


}
