/*
 * Checks the server for a newer app version and opens the update screen when one exists.
 * checkUpdate posts a Runnable that runs two seconds later and skips the check if the activity is
 * finishing or destroyed by then. UpdateApp sends a GET that carries the local version code and
 * compares the returned version code with it. A forced update always opens SystemUpdateActivity;
 * an optional one opens it only while the "is_warn_update" preference is "1". When no update is
 * needed, a toast appears only if setShowNoUpdateMsg(true) was called.
 */
package com.valritia.productions.gardenworld.maas.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemUpdateActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.Map;

public class UpdateManager {
    /**
     * Built once when the class loads, so BaseApplication.getInstance() must already return the
     * running application at that point.
     */
    private static final String URL_UPDATEVERSION = PssUrlConstants.BASEURL +"/rest/update/maa/" +BaseApplication.getInstance().getString(R.string.app_id);
    BaseApplication baseApplication;
    private Activity activity;
    private boolean showNoUpdateMsg = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction belongs on a thread with a Looper, such as the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable updateThread = new Runnable() {
        public void run() {
            // isDestroyed exists only from API 17, hence the version check; on older devices only
            // isFinishing is consulted.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed())) {
                return;
            }
            UpdateApp();
        }
    };

    public void setShowNoUpdateMsg(boolean showNoUpdateMsg) {
        this.showNoUpdateMsg = showNoUpdateMsg;
    }

    public UpdateManager(Activity activity) {
        this.activity = activity;

    }

    public void checkUpdate() {
        // The check runs 2000 ms later on the handler's thread; each call posts one more delayed
        // check.
        handler.postDelayed(updateThread, 2000);
    }

    private void UpdateApp() {

        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // A null data object is treated as "no newer version".
                if (data.getConcreteDataObject() == null) {
                    if (showNoUpdateMsg) {
                        CommonTools.showShortToast(UpdateManager.this.activity,
                                R.string.youarecurrentlyusingthelatestversionnoneedtoupgrade);
                    }
                    return;
                }

                Map map = (Map) data.getConcreteDataObject();
                String url = CommonTools.getStringByMap(map, "versionurl");
                String content = CommonTools.getStringByMap(map, "versioninfo");
                // versioncode must be numeric text. With localVersion 12 and "13", the update
                // branch runs; with "12" it falls to the no-update branch.
                int code = Integer.parseInt(CommonTools.getStringByMap(map, "versioncode"));
                String version = CommonTools.getStringByMap(map, "versionname");
                String updateTime = CommonTools.getStringByMap(map, "createdate");
                // The server version is stored globally whether or not an update follows.
                BaseApplication.serverVersion = code;
                if (BaseApplication.localVersion < code) {
                    // forced 1 means a mandatory update and 0 an optional one; any other value
                    // opens nothing.
                    int i = Integer.parseInt(CommonTools.getStringByMap(map, "forced"));
                    if(i == 1){//强制更新   不容许取消
                        // Forced updates reset "is_warn_update" to "1", so optional prompts are
                        // shown again afterward.
                        new SharedPreferencesUtil(
                                activity.getApplicationContext()).setValue(
                                "is_warn_update", "1");
                        Intent intent = new Intent(activity, SystemUpdateActivity.class);
                        intent.putExtra("app_name", activity.getResources().getString(R.string.app_id));
                        intent.putExtra("down_url",url);
                        intent.putExtra("content", content);
                        intent.putExtra("version", version);
                        intent.putExtra("updateTime", updateTime);
                        activity.startActivity(intent);
                    }else if( i == 0){
                        //非强制更新 容许取消提示

                        if (new SharedPreferencesUtil(
                                activity.getApplicationContext()).getValue(
                                "is_warn_update", "1").equals("1")) {
                            Intent intent = new Intent(activity, SystemUpdateActivity.class);
                            intent.putExtra("app_name", activity.getResources().getString(R.string.app_id));
                            intent.putExtra("down_url",url);
                            intent.putExtra("content", content);
                            intent.putExtra("version", version);
                            intent.putExtra("updateTime", updateTime);
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    if (showNoUpdateMsg) {
                        CommonTools.showShortToast(UpdateManager.this.activity,
                                R.string.youarecurrentlyusingthelatestversionnoneedtoupgrade);
                    }
                }
            }

            @Override
            public void onFailure(String resCode, String failureMsg) {
                // Request failures are shown to the user as a long toast of the failure message.
                CommonTools.showLongToast(UpdateManager.this.activity, failureMsg);
            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, loadHandler, false);
        // The local version is appended as the last path segment, e.g. localVersion 12 gives
        // ".../rest/update/maa/<app_id>/12", with no query parameters.
        HttpClientUtil.asyncGet(URL_UPDATEVERSION + "/" + BaseApplication.localVersion, null, responseHandler);
    }

}
