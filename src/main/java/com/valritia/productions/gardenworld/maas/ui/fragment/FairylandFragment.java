/*
 * Builds a teacher's home screen: a header with the user's name, avatar, nursery name and current
 * class and duty, and a two-page ViewPager of function icons that open feature screens only once
 * the user has at least one grade class. When the view is created it starts several asynchronous
 * server requests: public resource base URLs, the notice popup, the home background image names
 * and, if none are cached, the grade class list on a worker thread. The pending task count and the
 * reminder badges are fetched each time the fragment starts. Most results are sent to mHandler,
 * which switches on msg.arg1 and updates views on its own thread. The home-school chat icon logs
 * into the Tencent IM SDK with a signature fetched by regis, while a RongIM path (getToken,
 * initRongIM, clickRongIm) keeps its own token. The IM message listener is added in onViewCreated
 * and removed in onDestroyView, so the two calls must stay paired.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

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
import com.valritia.productions.gardenworld.maas.newinterface.activity.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceActivity;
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
import com.valritia.productions.gardenworld.maas.ui.activity.IssueAttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonAttActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.QuestionnaireActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.RanklistActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SchoolNewsActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SysSettingActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemSetActivity;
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
 * 乐园
 */
public class FairylandFragment extends Fragment implements ViewPager.OnPageChangeListener, DirPopWindows.DirPopWindowsListener {

    /**
     * The two inflated function pages in page order; the adapter is built on this same list
     * object, so its indexes and the pager positions always agree.
     */
    private List<View> views;
    private ImageView[] dots;
    /**
     * Page indicator images; index i is the dot for pager position i, as onPageSelected relies on.
     */
    private ArrayList<ImageView> dot;
    private int currentIndex;
    /**
     * Static, so it is shared by every instance and by the static MessageReceiver; each
     * onViewCreated replaces it with the adapter of the newest view.
     */
    private static ViewPagerAdapter vpAdapter;
    /**
     * Badge views that live on the first function page and are found in initview, not in the
     * fragment layout; tvMsgFlag and tvCleFlag follow the reminder counts, homeflag follows IM
     * unread state.
     */
    private TextView tvMsgFlag;
    private TextView tvCleFlag;
    private TextView homeflag;
    private List<HomeSchoolLinkManInfo> datas;
    /**
     * RongIM connection token set by getToken; while it is empty, clickRongIm asks for a new one
     * instead of opening the chat screen.
     */
    private String token;
    /**
     * Application object holding the session, user profile, grade class list and current class;
     * every class check in this fragment reads it.
     */
    private BaseApplication baseApplication;
    private TextView tvName;
    private TextView tvDuty;
    private TextView tvNurseryName;
    private ImageView tvReplace;
    private ImageView ivHead;
    /**
     * Shows the pending task count as "[n]" and opens the to-do list when tapped.
     */
    private TextView pending;
    private SharedPreferencesUtil sharedPreferencesUtil;
    private ViewPager vp;
    private Handler handler;
    private Button recording_button;//录制视频
    /**
     * Kept in a field so onDestroyView can remove the exact instance that onViewCreated
     * registered.
     */
    private TIMMessageListener messageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not taken from the
        // container.
        View view = inflater.inflate(R.layout.fragment_fairyland, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set only when null, so the reference is kept if the view is created again for the same
        // fragment instance.
        if (baseApplication == null)
            baseApplication = (BaseApplication) getActivity().getApplication();
        sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
        // Asynchronous; it may change PssUrlConstants.DOWNLOAD_IMG later, so the avatar URL built
        // below uses whatever prefix is held at that moment.
        getPublicResources();
        views = new ArrayList<View>();
        // Starts as an empty list so imageOnclick's size check works before any notice has
        // arrived.
        info = new ArrayList<>();
        LayoutInflater inflaters = LayoutInflater.from(getActivity());
        View funv1 = inflaters.inflate(R.layout.adpater_main_func, null);
        View funv2 = inflaters.inflate(R.layout.adpater_main_func_2, null);
        // Runs before the pages are handed to the adapter; it wires every icon, finds the badge
        // views and may show the notification prompt.
        initview(funv1, funv2);
        views.add(funv1);
        views.add(funv2);
        vp = (ViewPager) view.findViewById(R.id.viewpage);
        // A fresh adapter per view creation, also written to the static field that the badge
        // callbacks use.
        vpAdapter = new ViewPagerAdapter(views);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        initDots(view);
        // Makes sure the local image, audio and recording directories exist before any feature
        // screen writes to them.
        createFile();
        ivHead = (ImageView) view.findViewById(R.id.ivHead);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SystemSetActivity.class);
                startActivity(intent);
            }
        });
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvNurseryName = (TextView) view.findViewById(R.id.tvNurseryName);
        tvDuty = (TextView) view.findViewById(R.id.tvDuty);
        tvReplace = (ImageView) view.findViewById(R.id.tvReplace);
        pending = (TextView) view.findViewById(R.id.pending);
        recording_button = (Button) view.findViewById(R.id.recording_button);
        recording_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HomeVideosActivity.class);
                startActivity(intent);
            }
        });
        pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ToDoTaskActivity.class);
                startActivity(intent);
            }
        });
        tvReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener reloads the duty text from the application's current class
                // after the selection dialog closes; both button listeners only close the shared
                // dialog, which in turn triggers that refresh.
                MessageDialog.selectGradeClasss(getActivity(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initGradeInfo();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is held in a static field of MessageDialog, so it is checked
                        // for showing before being dismissed.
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
        });
        tvName.setText(baseApplication.getUserNickName());
        tvNurseryName.setText(BaseApplication.getNkName());
        // The avatar is cropped to a circle; the same drawable serves as placeholder and error
        // image, so a missing head image still shows a picture.
        Picasso.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg()).placeholder(R.drawable.name).error(R.drawable.name).transform(new CircleTransform()).into(ivHead);
        // With no cached classes the list is fetched and mHandler case 2 later fills tvReplace and
        // tvDuty; otherwise they are filled here from the cache.
        if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
            getGrade();
        } else {
            // The class switch icon is shown only when there is a choice: 3 classes makes it
            // visible, 1 class makes it INVISIBLE, which keeps its layout space.
            if (baseApplication.getGradeClassList().size() > 1) {
                tvReplace.setVisibility(View.VISIBLE);
            } else {
                tvReplace.setVisibility(View.INVISIBLE);
            }
            // Class name and duty are joined with a tab, for example "Class A\tTeacher".
            tvDuty.setText(baseApplication.getGradeClass().getGcName() + "\t" + baseApplication.getGradeClass().getDuty());
        }
        // Each of the three calls starts independent work; their results arrive later and in no
        // fixed order.
        getNotice();
        getAdmain();
        initEvents();
        messageListener = new TIMMessageListener() {//消息监听器
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {//收到新消息
                // Any non-empty batch of new instant messages shows the home badge, and an empty
                // batch hides it. A listener is registered each time the view is created and
                // removed when the view is destroyed.
                if (list.size() > 0) {
                    homeflag.setVisibility(View.VISIBLE);
                } else {
                    homeflag.setVisibility(View.GONE);
                }
                // With the default getItemPosition the pages are kept, so this call does not
                // rebuild or reload them.
                vpAdapter.notifyDataSetChanged();
                return false; //返回true将终止回调链，不再调用下一个新消息监听器
            }
        };
        (TIMManager.getInstance()).addMessageListener(messageListener);
    }

    @Override
    public void onDestroyView() {
        // Removed before super so the IM SDK stops calling into a listener whose badge view
        // belongs to a destroyed view.
        TIMManager.getInstance().removeMessageListener(messageListener);
        messageListener = null;
        super.onDestroyView();
    }

    /**
     * 获取通知权限
     *
     * @return
     */
    private boolean isNotificationEnabled(Context context) {
        // The notification op check goes through reflection because checkOpNoThrow and
        // OP_POST_NOTIFICATION are not public API; below API 18 the check is skipped and true is
        // returned.
        if (Build.VERSION.SDK_INT >= 18) {
            AppOpsManager localAppOpsManager;
            try {
                localAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo localApplicationInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = localApplicationInfo.uid;
                Class<?> appOpsClass = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    appOpsClass = Class.forName(AppOpsManager.class.getName());
                }
                // Looks up checkOpNoThrow(int op, int uid, String package) by its exact parameter
                // types.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is a static field, so the object passed to Field.get is
                // ignored and the op code is read from the class.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; any other mode returned for this uid and
                // package gives false and leads to the settings prompt.
                return ((int) checkOpNoThrowMethod.invoke(localAppOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
                // Any reflection failure is treated as enabled, so the user is never prompted when
                // the state cannot be read.
                return true;
            }

        } else {
            return true;
        }

    }

    /**
     * 进入设置
     */
    private void goToSet() {
        // BASE is the first API level, so the first branch is taken on every device and opens the
        // general system settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
            return;
        }
    }

    private void toSetting() {
        // Opens this app's details page in system settings; NEW_TASK lets it start outside the
        // current task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            // From API 9 the details screen is addressed by ACTION_APPLICATION_DETAILS_SETTINGS
            // with a "package:" URI built from the package name.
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
     * index 0 means the in-app notification preference was never turned on, and confirming opens
     * the in-app settings screen; any other index means system notifications are blocked, and
     * confirming opens system settings through goToSet.
     */
    private void showNormalDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("系统设置");
        if (index == 0) {
            builder.setMessage("为了及时接收家长的反馈，请开启通知服务！");
        } else {
            builder.setMessage("应用未打开状态栏通知消息，为了及时接收家长的反馈，是否去设置？");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
        // The close button has an empty handler; AlertDialog buttons dismiss the dialog by
        // themselves.
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    //初始化view
    private void initview(View view, View view2) {
        // These badges are looked up in the first page, not the fragment view, because they sit
        // over icons of that page.
        homeflag = (TextView) view.findViewById(R.id.homeflag);
        tvMsgFlag = (TextView) view.findViewById(R.id.tvMsgFlag);
        tvCleFlag = (TextView) view.findViewById(R.id.tvCleFlag);

        // Array order fixes which screen each icon opens: index k of ids becomes list.get(k)
        // below, and the same holds for ids2 and list22 on the second page.
        int[] ids = new int[]{R.id.ivMsg, R.id.ivCle, R.id.ivAtt, R.id.ivPh, R.id.ivCur, R.id.ivOne, R.id.ivPer, R.id.ivSet};
        int[] ids2 = new int[]{R.id.ivMsg1, R.id.ivOne1, R.id.ivCur1, R.id.ivWork1, R.id.ivNews, R.id.ivAd, R.id.ivPay, R.id.iv_onvideo};
        // Preference "all" in file "tongzhi" defaults to false, so on a fresh install prompt 0 is
        // shown; once it is true, prompt 1 appears only when the system blocks notifications. The
        // check runs on every view creation.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("tongzhi", Context.MODE_PRIVATE);
        Boolean isOpen = sharedPreferences.getBoolean("all", false);
        if (!isOpen) {
            showNormalDialog(0);
        } else if (!isNotificationEnabled(getContext())) {
            showNormalDialog(1);
        }

        List<ImageView> list = new ArrayList<>();
        // Each view is looked up in its own page, so an id missing from its page would give a null
        // entry and fail when its listener is set.
        for (int i = 0; i < ids.length; i++) {
            ImageView iv = (ImageView) view.findViewById(ids[i]);
            list.add(iv);
        }
        List<ImageView> list22 = new ArrayList<>();
        for (int i = 0; i < ids2.length; i++) {
            ImageView iv = (ImageView) view2.findViewById(ids2[i]);
            list22.add(iv);
        }
        //消息
        list.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MsgMainActivity.class);
                // Started through the activity with request code 1, so the result is delivered to
                // the host activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 1);
            }
        });
        list.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否有班级
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), MainActivity.class);
                    startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //家园
        list.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clears the shared message and friendship singletons before a new IM session is
                // started.
                MessageEvent.getInstance().clear();
                FriendshipInfo.getInstance().clear();
                // initStorage runs asynchronously with the app number as the IM identifier; its
                // result is only logged and does not gate the login below.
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
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    // A non-empty signature lets timinit log in and open the chat home; without
                    // one, regis fetches it in the background and the user must tap again.
                    if (!StringUtils.isEmpty(BaseApplication.getTencentSig()))
                        timinit();
                    else {
                        CommonTools.showShortToast(getActivity(), R.string.pleasetryagain);
                        regis(baseApplication.getAppNum());
                    }
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //菜谱
        list.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), FoodBookActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //课程
        list.get(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), CoursemanageActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //考勤
        list.get(5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), AttendanceActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //评价
        list.get(6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), EvaluationChooseActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //通讯录
        list.get(7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), PhoneBookManagerActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });


        //班级
        list22.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), ClassManagerMentActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        list22.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), HealthManagementActivity.class);
                    startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //画廊
        list22.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), DrawLibraryOtherActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //作业
        list22.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), WorkManagementActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        //新闻
        list22.get(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), SchoolNewsActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        list22.get(5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), IssueAttendanceActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        list22.get(6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), GrowthArchivesActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
        list22.get(7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseApplication.getGradeClassList() != null && baseApplication.getGradeClassList().size() != 0) {
                    Intent intents = new Intent(getActivity(), VideoActivity.class);
                    getActivity().startActivity(intents);
                } else {
                    CommonTools.showShortToast(getActivity(), R.string.nomanagementclass);
                }
            }
        });
    }

    /**
     * Runs on every start, not only on creation, so the pending count and badges refresh each time
     * the fragment becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        getPendingCount();
        getReminderInfo();
    }

    //dot小圆点
    private void initDots(View view) {
        // Only two dots exist, one for each function page.
        ImageView iv_one = (ImageView) view.findViewById(R.id.dot_one);
        ImageView iv_two = (ImageView) view.findViewById(R.id.dot_two);

        dot = new ArrayList<ImageView>();
        dot.add(iv_one);
        dot.add(iv_two);
    }

    // 当一个新页面被选择的时候被调用
    @Override
    public void onPageSelected(int position) {
        // The selected position gets the red dot and all others white; for position 1, dot 0 turns
        // white and dot 1 red.
        for (int i = 0; i <= dot.size() - 1; i++) {
            if (i == position) {
                dot.get(i).setImageResource(R.drawable.hs_dot_red);
            } else {
                dot.get(i).setImageResource(R.drawable.hs_dot_white);
            }
        }
    }

    /**
     * No-op; required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Pager adapter over a fixed list of pre-inflated page views; pages are never recreated, the
     * same View object is attached and detached as the user swipes.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        //界面列表
        private List<View> view;

        public ViewPagerAdapter(List<View> view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            // Equals the number of pages built in onViewCreated, which is two.
            return view.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list and is attached again by
            // instantiateItem.
            container.removeView(view.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Each time a page is attached its background is reloaded from the name stored by
            // mHandler case 5 and appended to DOWNLOAD_IMG; before any name is stored the key
            // yields "" and the placeholder or error drawable is shown.
            switch (position) {
                case 0:
                    ImageView img = (ImageView) views.get(position).findViewById(R.id.bg_home);
                    String img_one = sharedPreferencesUtil.getValue("viewpager_one", "");
                    Glide.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + img_one).placeholder(R.drawable.viewpager_main01)
                            .error(R.drawable.viewpager_main01).into(img);
                    break;

                case 1:
                    ImageView img2 = (ImageView) views.get(position).findViewById(R.id.bg_home);
                    String img_two = sharedPreferencesUtil.getValue("viewpager_two", "");
                    Glide.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + img_two).placeholder(R.drawable.viewpager_main05)
                            .error(R.drawable.viewpager_main05).into(img2);
                    break;
                case 2:
                    ImageView img3 = (ImageView) views.get(position).findViewById(R.id.bg_home);
                    String img_three = sharedPreferencesUtil.getValue("viewpager_three", "");
                    Glide.with(getActivity()).load(PssUrlConstants.DOWNLOAD_IMG + img_three).placeholder(R.drawable.viewpager_main05)
                            .error(R.drawable.viewpager_main05).into(img3);
                    break;
            }

            // The page view itself is returned as the item key, which is why isViewFromObject
            // compares by identity.
            container.addView(view.get(position));
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 检查更新并初始化个推推送
     */
    protected void initEvents() {
        //检查更新操作
        UpdateManager updateManager = new UpdateManager(getActivity());
        // The update check runs on every view creation.
        updateManager.checkUpdate();
        // The push SDK starts with DemoPushService as its service, and GeTuiIntentService is
        // registered to receive its messages.
        PushManager.getInstance().initialize(BaseApplication.getInstance(), DemoPushService.class);
        //个推的服务
        PushManager.getInstance().registerPushIntentService(BaseApplication.getInstance(), GeTuiIntentService.class);
    }

    private void createFile() {
        // Each path comes from Constants; mkdirs also creates missing parent directories, and
        // existing directories are left as they are.
        File file = new File(Constants.CAMERAIMG);
        if (!file.exists()) {
            file.mkdirs();
        }
        File pressPath = new File(Constants.COMPRESSIMG);
        if (!pressPath.exists()) {
            pressPath.mkdirs();
        }
        File imgPath = new File(Constants.BASE_IMAGE_CACHE);
        if (!imgPath.exists()) {
            imgPath.mkdirs();
        }
        File ptPath = new File(Constants.OTHERIMG);
        if (!ptPath.exists()) {
            ptPath.mkdirs();
        }
        File Audio = new File(Constants.AUDIOPATH);
        if (!Audio.exists()) {
            Audio.mkdirs();
        }
        File file1 = new File(Constants.RECORDPATH);
        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    private void getGrade() {
        // The request runs on a plain worker thread because Webservice.request returns its result
        // directly; the outcome goes back through mHandler so views are touched only on the
        // handler's thread.
        Map<String, String> param = new HashMap<String, String>();
        param.put("empid", baseApplication.getUserId_2());
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The response body is converted to a BindList of rows; any exception, from
                    // the request or the conversion, is reported as case 3.
                    BindList resultArray = Webservice.request("415", param).getConcreteDataObject(BindList.class);
                    Message msg = new Message();
                    msg.arg1 = 2;
                    msg.obj = resultArray;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.arg1 = 3;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    //跟小红点
    private void getReminderInfo() {
        // Success passes the response data to mHandler case 1; failure does nothing, so the badges
        // keep their current state.
        LoadDatahandler callback = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message message = new Message();
                message.arg1 = 1;
                message.obj = response.getDataContent();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), callback, false);
        HttpClientUtil.asyncPost(PssUrlConstants.GETREMINDER, params, handler);

    }

    /**
     * Refreshes the duty line from the application's current class; called after the class
     * selection dialog closes.
     */
    public void initGradeInfo() {
        tvDuty.setText(baseApplication.getGradeClass().getGcName() + "\t" + baseApplication.getGradeClass().getDuty());
    }

    /**
     * Fetches the pending task count for the session and writes it in brackets, so "3" shows as
     * "[3]"; the view is set straight in the callback instead of through mHandler, and failure
     * leaves the old text.
     */
    private void getPendingCount() {
        LoadDatahandler callback = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                pending.setText("[" + response.getDataContent() + "]");
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), callback, false);
        HttpClientUtil.asyncPost(PssUrlConstants.TASKCOUNT, params, handler);

    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread constructing the
     * fragment; messages are told apart by arg1, not by what.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    // Data is a JSON object whose values are comma-separated strings; only the
                    // first field is read as a count, so "2,x" shows a badge and "0" hides it, and
                    // a missing or empty key leaves that badge unchanged.
                    if (msg.obj == null) {
                        return;
                    }
                    Map<String, String> map = JSONObject.parseObject(msg.obj.toString(), Map.class);
                    if (map.get("#1001") != null && !"".equals(map.get("#1001"))) {
                        if (Integer.parseInt(map.get("#1001").split(",")[0]) > 0) {
                            tvMsgFlag.setVisibility(View.VISIBLE);
                        } else {
                            tvMsgFlag.setVisibility(View.GONE);
                        }
                    }
                    if (map.get("1006") != null && !"".equals(map.get("1006"))) {
                        if (Integer.parseInt(map.get("1006").split(",")[0]) > 0) {
                            tvCleFlag.setVisibility(View.VISIBLE);
                        } else {
                            tvCleFlag.setVisibility(View.GONE);
                        }
                    }
                    // Requests a redraw after the badge changes; the pages are not reloaded.
                    vpAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (msg.obj == null) {
                        return;
                    }
                    // An empty list returns early and leaves the header unchanged.
                    BindList resultArray = (BindList) msg.obj;
                    if (resultArray.size() == 0) {
                        return;
                    }
                    List<GradeClassItem> gradeClassList = new ArrayList<>();
                    for (int i = 0; i < resultArray.size(); i++) {
                        BindItem bindItem = resultArray.get(i);
                        // Each row supplies gc_id, gc_name and duty_name, read in that order into
                        // the GradeClassItem constructor.
                        gradeClassList.add(new GradeClassItem(bindItem.get("gc_id").toString(), bindItem.get("gc_name").toString(), bindItem.get("duty_name").toString()));
                    }

                    if (gradeClassList.size() > 0) {
                        // The first class becomes the current one; for two rows the list holds
                        // both, the first is shown in tvDuty and the switch icon becomes visible.
                        baseApplication.setGradeClassList(gradeClassList);
                        baseApplication.setGradeClass(gradeClassList.get(0));
                    }
                    if (gradeClassList.size() > 1) {
                        tvReplace.setVisibility(View.VISIBLE);
                    } else {
                        tvReplace.setVisibility(View.INVISIBLE);
                    }
                    tvDuty.setText(gradeClassList.get(0).getGcName() + "\t" + gradeClassList.get(0).getDuty());
                    break;
                case 3:
                    // Sent by getGrade when the request or conversion throws.
                    CommonTools.showShortToast(getActivity(), R.string.failedtogetclassinformation);
                    break;
                case 4:
                    // Shows the first notice's image centered in the window that holds ivHead;
                    // image clicks come back through imageOnclick, since this fragment is the
                    // popup's listener.
                    windows = new DirPopWindows(getActivity(), info.get(0).getImg());
                    windows.showAtLocation(ivHead, Gravity.CENTER, 0, 0);
                    windows.setImageOnClickListener(FairylandFragment.this);
                    break;
                case 5:
                    if (msg.obj == null) return;
                    // Only the first three names are stored, under fixed keys; for
                    // ["a.png","b.png"] viewpager_one and viewpager_two are set and
                    // viewpager_three is untouched. Pages already attached keep their image until
                    // they are instantiated again.
                    JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                    //加载对应的图片
                    for (int i = 0; i < jsonArray.size(); i++) {
                        switch (i) {
                            case 0:
                                sharedPreferencesUtil.setValue("viewpager_one", jsonArray.getString(0));
                                break;
                            case 1:
                                sharedPreferencesUtil.setValue("viewpager_two", jsonArray.getString(1));
                                break;
                            case 2:
                                sharedPreferencesUtil.setValue("viewpager_three", jsonArray.getString(2));
                                break;
                        }
                    }

                    break;
            }
        }
    };
    /**
     * Popup created in mHandler case 4 and dismissed by clickimage.
     */
    private DirPopWindows windows;
    /**
     * Notices from the last getNotice response; only the first entry is shown and acted on.
     */
    private List<AnnounCementInfo> info;
    private long firstTime = 0L;

    /**
     * Fetches notices for the user with type "maas"; the exact text "[]" means none and no popup
     * is shown, otherwise the list is stored in info and case 4 shows the first one.
     */
    public void getNotice() {
        LoadDatahandler callback = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                if ("[]".equals(response.getDataContent())) {
                    return;
                }
                info = JSONArray.parseArray(response.getDataContent(), AnnounCementInfo.class);
                Message msgp = new Message();
                msgp.arg1 = 4;
                mHandler.sendMessage(msgp);
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {
                CommonTools.showLongToast(getActivity(), errorMessage);
            }
        };
        RequestParams params = new RequestParams();
        params.add("acc_id", baseApplication.getUserId_2());
        params.add("type", "maas");
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), callback, false);
        HttpClientUtil.asyncPost(PssUrlConstants.Notice, params, handler);
    }

    /**
     * Reports the first notice to the server by its id, then calls clickimage on both success and
     * failure, so navigation always follows the click.
     */
    private void destoryNotice() {
        LoadDatahandler callback = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                clickimage();
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {
                CommonTools.showLongToast(getActivity(), errorMessage);
                clickimage();
            }
        };
        RequestParams params = new RequestParams();
        params.add("acc_id", baseApplication.getUserId_2());
        params.add("notice_id", "" + info.get(0).getId());
        params.add("type", "maas");
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), callback, false);
        HttpClientUtil.asyncPost(PssUrlConstants.DESTORYNOTICE, params, handler);
    }

    @Override
    public void imageOnclick() {
        // Guards info.get(0) in destoryNotice when no notice has been loaded.
        if (info.size() == 0) return;
        destoryNotice();
    }

    /**
     * Closes the popup and opens the screen selected by the notice's function id; a missing or
     * non-numeric id stays 0, matches no case, and so only closes the popup. For example "1006"
     * opens the attendance screen.
     */
    public void clickimage() {
        windows.dismiss();
        int funcId = 0;
        try {
            funcId = Integer.parseInt(info.get(0).getFuncId());
        } catch (Exception e) {
        }

        //是否有班级
        if (baseApplication.getGradeClassList() == null || baseApplication.getGradeClassList().size() == 0) {
            CommonTools.showShortToast(getActivity(), R.string.noclass);
            return;
        }
        switch (funcId) {
            case 1001:
                startActivity(new Intent(getActivity(), MsgMainActivity.class));
                break;
            case 1002:
                Intent intentty = new Intent(getActivity(), FriendCircleActivity.class);
                // The circle screen receives an unread count of "0" when opened from a notice.
                intentty.putExtra("redmincounts", "0");
                startActivity(intentty);

                break;
            case 1003:
                startActivity(new Intent(getActivity(), HomeSchoolCommunicationFirstActivity.class));
                break;
            case 1004:
                startActivity(new Intent(getActivity(), CoursemanageActivity.class));
                break;
            case 1005:
                startActivity(new Intent(getActivity(), FoodBookActivity.class));
                break;
            case 1006:
                startActivity(new Intent(getActivity(), AttendanceActivity.class));
                break;
            case 1007:
                startActivity(new Intent(getActivity(), EvaluationChooseActivity.class));
                break;
            case 1008:
                startActivity(new Intent(getActivity(), PhoneBookManagerActivity.class));
                break;
            case 1009:
                startActivity(new Intent(getActivity(), ClassManagerMentActivity.class));
                break;
            case 1010:
                startActivity(new Intent(getActivity(), HealthInformationFragment.class).putExtra("tag", "yezs"));
                break;
            case 1011:
                Intent intent = new Intent(getActivity(), StoryCateActivity.class);
                intent.putExtra("tag", "zscb");//这里选择哪个故事
                startActivity(intent);
                break;
            case 1012:
                startActivity(new Intent(getActivity(), DrawLibraryOtherActivity.class));
                break;
            case 1013:
                startActivity(new Intent(getActivity(), RanklistActivity.class));
                break;
            case 1014://考勤
                startActivity(new Intent(getActivity(), PersonAttActivity.class));
                break;
            case 1015:
                startActivity(new Intent(getActivity(), QuestionnaireActivity.class));
                break;
        }
    }


    /**
     * Static nested so the system can create it without a fragment instance; it can reach the
     * pager only through the static vpAdapter.
     */
    public static class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("messagemaas")) {
                ViewPagerAdapter adapter = vpAdapter;
            }
        }
    }

    /**
     * Reads the server's resource base URLs and rewrites the static DOWNLOAD_IMG and
     * DOWNLOAD_VIDEO prefixes used across the app, appending /GW_RES/static/ to each base, so a
     * base v becomes v followed by that suffix. A null field leaves its prefix as it was, and
     * empty data changes nothing.
     */
    public void getPublicResources() {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                if (!StringUtils.isEmpty(response.getDataContent())) {
                    UrlInfo info = JSONArray.parseObject(response.getDataContent(), UrlInfo.class);
                    if (info.getImg() != null)
                        PssUrlConstants.DOWNLOAD_IMG = info.getImg() + "/GW_RES/static/";
                    //获取视频资源的储存地址
                    if (info.getUservideo() != null) {
                        Constants.DOWNLOAD_VIDEO = info.getUservideo() + "/GW_RES/static/";
                    }
                }
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {
                CommonTools.showLongToast(getActivity(), errorMessage);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.RDSERVER, params, handler);
    }

    /**
     * 获取腾讯云登录所需的签名
     */
    public void regis(String appNum) {
        // Fetches the IM user signature and stores it in the static BaseApplication slot; it does
        // not log in itself, and the next tap on the home icon sees the signature and calls
        // timinit.
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getInstance().getSessionId());
        params.add("appnum", appNum);
        Log.e("222222222", "fff  " + appNum);
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                BaseApplication.setTencentSig("" + response.getDataContent());
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {
                Log.e("ddddd", errorMessage + "   " + errorId);
                CommonTools.showLongToast(getActivity(), errorMessage);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_REGISTTENT, params, handler);
    }


    /**
     * 获取融云需要的token
     */
    public void getToken(String appNum) {
        // Requests a RongIM token for the session, the rycate resource string, the organisation id
        // and the user id; empty data returns with token unchanged, otherwise the token is stored
        // and initRongIM connects with it.
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("rycate", getResources().getString(R.string.rycate));
        params.add("ouid", baseApplication.getOuId());
        params.add("thirdaccount", baseApplication.getUserId_2());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                if (response.getDataContent() == null || "".equals(response.getDataContent())) {
                    return;
                }
                token = response.getDataContent();
                initRongIM(token);
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {
                CommonTools.showLongToast(getActivity(), errorMessage);
            }
        }, false);
        HttpClientUtil.asyncPost(PssUrlConstants.NKTOKEN, params, handler);
    }

    /**
     * 点击跳转到新界面
     */
    public void clickRongIm() {
        // An IM user flag of "0" means the feature is closed for this nursery; otherwise a missing
        // token triggers getToken and the user has to tap again.
        if ("0".equals(baseApplication.getImUser())) {
            CommonTools.showLongToast(getActivity(), "功能未开放请联系幼儿园");
        } else {
            if (!StringUtils.isEmpty(token)) {
                startActivity(new Intent(getActivity(), HomeSchoolCommunicationActivity.class));
            } else {
                CommonTools.showShortToast(getActivity(), R.string.pleasetryagain);
                getToken(baseApplication.getAppNum());
            }
        }
    }

    /**
     * Initialises RongIM with the application context, watches unread private-conversation counts
     * to toggle homeflag, then connects with the given token; the connect callbacks are empty, so
     * the outcome is not acted on here.
     */
    public void initRongIM(String token) {
        RongIM.init(getActivity().getApplicationContext());
        RongIM.setConnectionStatusListener(new RongImConnectionState(getActivity().getApplicationContext()));
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int i) {
                // Any positive unread count shows the home badge and zero hides it.
                if (i > 0) {
                    homeflag.setVisibility(View.VISIBLE);
                } else {
                    homeflag.setVisibility(View.GONE);
                }
                vpAdapter.notifyDataSetChanged();
            }
        }, Conversation.ConversationType.PRIVATE);
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onTokenIncorrect() {

            }
        });
    }

    /**
     * Requests the home background image names with no parameters; success goes to mHandler case
     * 5, and failure leaves the stored names as they were.
     */
    public void getAdmain() {
        LoadDatahandler load = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msgp = new Message();
                msgp.arg1 = 5;
                msgp.obj = response.getDataContent();
                mHandler.sendMessage(msgp);
            }

            @Override
            public void onFailure(String errorId, String errorMessage) {

            }
        };
        RequestParams params = new RequestParams();
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), load, false);
        HttpClientUtil.asyncPost(PssUrlConstants.HOMEBG, params, handler);
    }

    /**
     * Returns the name of the process whose pid matches the current one, or "" when no running
     * process matches.
     */
    public static String getAppProcessName(Context context) {
        // The current application pid
        int pid = android.os.Process.myPid();
        // Task manager，Run all processes
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Through the loop to match, get the name of the process
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Issues the IM login with the app number and stored signature, then builds the user
     * configuration and binds it to TIMManager; on login success the chat home screen opens, on
     * failure nothing is shown and no screen opens.
     */
    public void timinit() {
        // 用户登录
        TIMManager.getInstance().login(
                BaseApplication.getInstance().getAppNum(),
                BaseApplication.getTencentSig(),
                new TIMCallBack() {
                    @Override
                    public void onSuccess() {//登录成功
                        //自动跳转到首页
                        Intent intents = new Intent(getActivity(), HomeSchoolCommunicationFirstActivity.class);
                        startActivity(intents);

                    }

                    @Override
                    public void onError(int code, String desc) {//登录失败
                    }
                }
        );
        //基本用户配置
        TIMUserConfig userConfig = new TIMUserConfig()
                .setFriendshipSettings(new TIMFriendshipSettings())
                //设置用户状态变更事件监听器
                .setUserStatusListener(new TIMUserStatusListener() {
                    // Forced-offline and expired-signature events are only logged; the stored
                    // signature is not refreshed here.
                    @Override
                    public void onForceOffline() {
                        //被其他终端踢下线
                        Log.e("baseapplication", "onForceOffline");
                    }

                    @Override
                    public void onUserSigExpired() {
                        //用户签名过期了，需要刷新userSig重新登录sdk
                        Log.e("baseapplication", "onUserSigExpired");
                    }
                })
                //设置连接状态事件监听器
                .setConnectionListener(new TIMConnListener() {
                    // Connection state changes are only logged and do not touch the badges.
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
                //设置群组事件监听器
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        Log.i("baseapplication", "onGroupTipsEvent, type: " + elem.getTipsType());
                    }
                })
                //设置会话刷新监听器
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

        //消息扩展用户配置
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig)
                .enableStorage(false)  // 禁用消息本地存储
                .enableReadReceipt(true);  // 打开消息已读回执
        //关系链扩展用户配置
        TIMUserConfigSnsExt snsExt = new TIMUserConfigSnsExt(ext)
                .enableFriendshipStorage(true)
                //设置关系链变更事件监听器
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

                    public void OnAddFriendGroups(List<TIMFriendGroup> groups) {
                        Log.i("baseapplication", "OnAddFriendGroups");
                    }

                    public void OnDelFriendGroups(List<String> groups) {
                        Log.i("baseapplication", "OnDelFriendGroups");
                    }

                    public void OnFriendGroupUpdate(List<TIMFriendGroup> groups) {
                        Log.i("baseapplication", "OnFriendGroupUpdate");
                    }
                });

        // Each extension wraps the previous config: the base config inside the message extension,
        // inside the relationship extension, inside this group extension, so the one object passed
        // to setUserConfig carries every setting and listener.
        TIMUserConfigGroupExt groupExt = new TIMUserConfigGroupExt(snsExt)
                .enableGroupStorage(true)
                //设置群组关系链变更事件监听器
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
                    public void onGroupAdd(TIMGroupCacheInfo groupCacheInfo) {
                        Log.i("baseapplication", "onGroupAdd");
                    }

                    @Override
                    public void onGroupDelete(String identifier) {
                        Log.i("baseapplication", "onGroupDelete");
                    }

                    @Override
                    public void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo) {
                        Log.i("baseapplication", "onGroupUpdate");
                    }
                });
        //将用户配置与通讯管理器进行绑定
        TIMManager.getInstance().setUserConfig(groupExt);
    }

}
