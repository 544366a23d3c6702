/*
 * Shows a settings screen whose rows open account screens, clear the image and file caches, or log
 * the user out. The layout id goes to BaseFragment through the constructor, and initFragment first
 * finds the rows in the inherited view and then attaches this fragment as their click listener.
 * Logout asks for confirmation in an ExitView popup; its confirm button posts SESSION_LOGOUT and,
 * on success or failure alike, clears the session state and opens the login screen. onResume
 * requests the user level only while a session exists and no level is stored.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FeedbackActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.ExitView;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingFragment extends BaseFragment implements android.view.View.OnClickListener {
    private Button mExitButton;
    /**
     * Clickable rows whose ids onClick dispatches on.
     */
    private LinearLayout myinfo, modifypassword, syssetting, feedback, aboutus, checkupdate, clearCache;
    private TextView userleavel, tvTitle;

    public SettingFragment() {
        super(R.layout.fregment_setting);
    }

    /**
     * Receives getLeavel's result on the thread that created this fragment. arg1=1 carries the
     * level string in obj, and arg1=2, sent on failure, matches no case.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    msg.obj.toString();
                    break;
            }
        }
    };

    @Override
    protected void initFragment() {
        super.initFragment();
        findCtrl();
        AddCtrlClick();
    }

    @Override
    protected void loadFragment() {

    }

    protected void findCtrl() {
        mExitButton = (Button) view.findViewById(R.id.personal_exit);
        myinfo = (LinearLayout) view.findViewById(R.id.myinfo);
        modifypassword = (LinearLayout) view.findViewById(R.id.modifypassword);
        syssetting = (LinearLayout) view.findViewById(R.id.syssetting);
        feedback = (LinearLayout) view.findViewById(R.id.feedback);
        checkupdate = (LinearLayout) view.findViewById(R.id.checkupdate);
        aboutus = (LinearLayout) view.findViewById(R.id.aboutus);
        clearCache = (LinearLayout) view.findViewById(R.id.clearCache);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // Sets the title from a string resource and draws it with a fake bold stroke.
        tvTitle.setText(R.string.setup);
        tvTitle.getPaint().setFakeBoldText(true);
    }

    protected void AddCtrlClick() {
        mExitButton.setOnClickListener(this);
        myinfo.setOnClickListener(this);
        modifypassword.setOnClickListener(this);
        syssetting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        checkupdate.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        clearCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.myinfo) {//个人头像 点击事件
            startActivity(PersonalInfoActivity.class);
        } else if (id == R.id.modifypassword) {//修改密码
            startActivity(ChangePasswordActivity.class);
        } else if (id == R.id.syssetting) {//系统设置
            // The system settings row only shows a toast.
            CommonTools.showShortToast(getActivity(), R.string.thefunctionupgradeyetopen);
        } else if (id == R.id.feedback) {//意见反馈
            startActivity(FeedbackActivity.class);
        } else if (id == R.id.checkupdate) {//检查新版本
        } else if (id == R.id.clearCache) {//清除缓存
            // 清除内存和磁盘缓存
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            // This path is the app's private cache directory. deleteFile removes every file
            // beneath it but leaves the directories.
            File cacheDir = getActivity().getCacheDir();
            deleteFile(cacheDir);
            // The toast is shown even if some deletes failed, because deleteFile ignores the
            // result of delete.
            CommonTools.showShortToast(getActivity(), R.string.cleancache);
        } else if (id == R.id.aboutus) {//关于
            startActivity(AboutActivity.class);
        } else if (id == R.id.personal_exit) {//退出登录
            // With no session id there is nothing to log out of, so the login screen opens
            // directly. Otherwise the confirmation popup is shown at the bottom centre of the
            // fragment's view.
            if(StringUtils.isEmpty(BaseApplication.getSessionId())){
                Intent goLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(goLogin);
            }else{
                exit = new ExitView(getActivity(), itemsOnClick);
                exit.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    // 递归删除目录下的文件，目录本身保留
    private void deleteFile(File dir) {
        // A missing path is skipped, a file is deleted, and a directory is walked; listFiles
        // returns null on an I/O error, which the loop condition treats as empty. Example:
        // cache/a.txt and cache/img/b.png are both removed, while cache and cache/img remain.
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
    }

    /**
     * Logout confirmation popup. It is created anew on each exit click, and itemsOnClick's cancel
     * branch dismisses it.
     */
    private ExitView exit;

    private android.view.View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Confirm sends the session id and the device token to SESSION_LOGOUT.
            if (id == R.id.btn_exit) {
                final SharedPreferencesUtil settingsSharedPrefs = new SharedPreferencesUtil(getActivity().getApplicationContext());
                LoadDatahandler responseHandler = new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse response) {
                        // Both callbacks clear the session locally, so the user is logged out on
                        // this device even when the server call fails. Only the success path also
                        // stores user_islogin as false in shared preferences.
                        settingsSharedPrefs.setValue("user_islogin", false);

                        baseApplication = (BaseApplication) getActivity().getApplicationContext();
                        BaseApplication.setSessionId("");
                        baseApplication.setIsLogin(false);
                        baseApplication.getGradeClassList().clear();
                        GlobalVariables.setLogin(false);
                        GlobalVariables.setS_id("");
                        CommonTools.showShortToast(getActivity(), R.string.exitloginsuccess);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing the host Activity removes it from the back stack behind the
                        // login screen.
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {

                        baseApplication = (BaseApplication) getActivity().getApplicationContext();
                        BaseApplication.setSessionId("");
                        baseApplication.setIsLogin(false);
                        GlobalVariables.setLogin(false);
                        GlobalVariables.setS_id("");
                        baseApplication.getGradeClassList().clear();
                        CommonTools.showShortToast(getActivity(), R.string.exitloginsuccess);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                };
                RequestParams params = new RequestParams();
                params.add("s_id", BaseApplication.getSessionId());
                params.add("device_token", BaseApplication.getToken());
                GenericResponseHandler genericResponseHandler = new GenericResponseHandler(getActivity(), responseHandler);
                HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT, params, genericResponseHandler);
            } else if (id == R.id.btn_cancel) {
                // Cancel only closes the popup, and the session stays as it was.
                exit.dismiss();
            }
        }
    };

    /**
     * Fetches the level for the current session and account. On success it is stored in
     * baseApplication, which onResume checks before asking again.
     */
    private void getLeavel() {
        LoadDatahandler responseHandler = new LoadDatahandler() {
            Message message;

            @Override
            public void onSuccess(PssGenericResponse response) {
                String level = response.getDataContent();
                baseApplication.setUserLeavel(level);
                message = new Message();
                message.arg1 = 1;
                message.obj = level;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                message = new Message();
                message.arg1 = 2;
                mHandler.sendMessage(message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("accountid", baseApplication.getAccountId());
        GenericResponseHandler genericResponseHandler = new GenericResponseHandler(getActivity(), responseHandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_USERLEAVEL, params, genericResponseHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a session, no request is made. With one, the level is fetched only while none is
        // stored, so once a request has succeeded later resumes skip the call.
        if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
            return;
        }
        if (StringUtils.isEmpty(baseApplication.getUserLeavel())) {
            if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
                getLeavel();
            }
        }
    }

}
