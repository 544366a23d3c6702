/*
 * Lists the parents of the current class and opens a private RongIM chat with the one tapped,
 * while also acting as RongIM's user-info source. onViewCreated registers the provider and calls
 * initView, which builds the handler and then calls getParentList with the current class id.
 * getParentList shows a loading dialog and calls the web service on a background thread, then
 * posts what = 1 with JSON text or what = 2 with an error message. The handler parses the text
 * into datas and binds the list, and getUserInfo later looks users up in datas. onDestroyView
 * unregisters the provider.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GroupParentInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupParentsFragment extends Fragment implements RongIM.UserInfoProvider{

    private ListView listview;
    /**
     * Null until the first successful load, then replaced as a whole; both the click listener and
     * getUserInfo read it by index or by appnum.
     */
    private List<GroupParentInfo> datas;

    private FlippingLoadingDialog mLoadingDialog;
    private Handler handler;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static GroupParentsFragment getInstance() {
        GroupParentsFragment sf = new GroupParentsFragment();
        sf.setArguments(new Bundle());
        return sf;
    }

    public GroupParentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groupparents, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview = (ListView) view.findViewById(R.id.listview);
        // The provider is registered here and cleared in onDestroyView, so RongIM can only query
        // this fragment while its view exists.
        RongIM.setUserInfoProvider(this,true);
        initView();
    }

    @Override
    public void onDestroyView() {
        RongIM.setUserInfoProvider(null, true);
        super.onDestroyView();
    }

    public void initView() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message closes the loading dialog opened by getParentList.
                mLoadingDialog.dismiss();
                // Messages can arrive after the fragment has detached, so all UI work is skipped
                // when there is no activity.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // An empty or null payload leaves the current list and adapter unchanged.
                        if (!StringUtils.isEmpty((String) msg.obj)) {
                            datas = new ArrayList<>(JSONArray.parseArray((String) msg.obj, GroupParentInfo.class));
                            listview.setAdapter(new CommonAdapter<GroupParentInfo>(getActivity(), datas, R.layout.item_homeschoollinkman) {
                                @Override
                                public void convert(ViewHolder holder, GroupParentInfo item) {
                                        holder.setText(R.id.name, item.getName() + "(" + item.getChildname() + StringUtils.getText(getActivity(), R.string.parents) + ")");
                                        holder.setImagereurl(R.id.img, item.getImg());
                                    // Each bound row pushes a UserInfo to RongIM's cache, keyed by
                                    // appnum as a string, with a portrait URL made of DOWNLOAD_IMG
                                    // plus the image path.
                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(item.getAppnum()+"",item.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG+item.getImg())));
                                }
                            });
                        }
                        break;
                    case 2:
                        CommonTools.showLongToast(getActivity(), (String) msg.obj);
                        break;
                    // what = 3 comes from regis's success callback and needs no action here.
                    case 3:
                        break;
                }
            }
        };
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes datas directly, because this plain ListView has no header
                // offset.
                RongIM.getInstance().startPrivateChat(getActivity(), datas.get(position).getAppnum() + "", datas.get(position).getName());
            }
        });
        getParentList(BaseApplication.getInstance().getGradeClass().getGcId());
    }

    /**
     * Posts the session id and appnum to the streaming registration endpoint. Success posts what =
     * 3, which the handler ignores, and failure posts what = 2 with the error message, which is
     * shown as a toast.
     */
    public void regis(String appnum) {
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getSessionId());
        params.add("appnum", appnum);
        Log.e("222222222", "fff  " + appnum);
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse genericResponsePb) {
                Message message = new Message();
                message.what = 3;
                message.obj = genericResponsePb.getDataContent();
                Log.e("wwwwwww", "WWWWWWWWWWW" + genericResponsePb.getDataContent());
                Log.e("ddddd", genericResponsePb.getDataContent());
                GroupParentsFragment.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.e("ddddd", errorMsg + "   " + errorCode);
                Message message = new Message();
                message.what = 2;
                message.obj = errorMsg;
                GroupParentsFragment.this.handler.sendMessage(message);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_REGISTTENT, params, handler);
    }

    /**
     * Must run after handler is created, because the worker thread posts to it. initView keeps
     * this order by building the handler first.
     */
    public void getParentList(final String gcid) {
        mLoadingDialog = new FlippingLoadingDialog(getActivity(), StringUtils.getText(getActivity(), R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            WebserviceResponse response = null;
            String str = "";

            public void run() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("gcid", gcid);
                    response = Webservice.request("2000", map);
                    str = response.getConcreteOtherDataObject();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = str;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    Message msg2 = new Message();
                    msg2.what = 2;
                    msg2.obj = e.getMessage();
                    handler.sendMessage(msg2);
                }
            }
        }.start();
    }

    /**
     * Returns the first parent whose appnum, as a string, equals the requested id; for example,
     * "1001" matches an item with appnum 1001. Returns null when no list is loaded yet or nothing
     * matches.
     */
    @Override
    public UserInfo getUserInfo(String s) {
        if (datas!=null&&datas.size()>0) {
            for (GroupParentInfo item : datas) {
                if ((item.getAppnum() + "").equals(s)) {
                    return new UserInfo(item.getAppnum() + "", item.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG + item.getImg()));
                }
            }
        }
        return null;
    }
}
