/*
 * Lists the teachers of the current grade class and opens a RongIM private chat with the one
 * tapped. getTeacherList posts the session, grade class and ouid asynchronously, and its callbacks
 * forward the result to a Handler as message 1 or 2. The Handler parses the JSON into datas and
 * binds the list. While the view exists, the fragment is registered as RongIM's user info
 * provider. getUserInfo answers those lookups by matching appnum against datas.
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
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.HomeSchoolLinkManInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the RongIM user info provider only between onViewCreated and onDestroyView.
 */
public class GroupTeacherFragment extends Fragment implements RongIM.UserInfoProvider {

    private ListView listview;
    private Handler handler;
    /**
     * Stays null until message 1 arrives, which getUserInfo guards against.
     */
    private List<HomeSchoolLinkManInfo> datas;

    public static GroupTeacherFragment getInstance() {


        GroupTeacherFragment newInstance = new GroupTeacherFragment();
        Bundle bundle = new Bundle();
        newInstance.setArguments(bundle);


        return newInstance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_groupteacher, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listview = (ListView) view.findViewById(R.id.listview);
        // Registered before the list loads. Until then getUserInfo finds nothing and returns null.
        RongIM.setUserInfoProvider(this, true);
        initView();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so Rong stops calling into a fragment whose list
        // is gone.
        RongIM.setUserInfoProvider(null, true);
        super.onDestroyView();
    }

    public void initView() {


        // Called before handler is assigned. The callbacks read handler only when they fire, after
        // initView has assigned it.
        getTeacherList(BaseApplication.getInstance().getSessionId(), BaseApplication.getInstance().getGradeClass().getGcId(), BaseApplication.getInstance().getOuId());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 1) {


                    // An empty payload gives an empty list.
                    List<HomeSchoolLinkManInfo> parsed = JSONArray.parseArray((String) msg.obj, HomeSchoolLinkManInfo.class);
                    // Takes a fresh copy, and a null result from the parser is turned into an
                    // empty list, so datas is never null after message 1.
                    datas = parsed == null ? new ArrayList<HomeSchoolLinkManInfo>() : new ArrayList<HomeSchoolLinkManInfo>(parsed);
                    listview.setAdapter(new CommonAdapter<HomeSchoolLinkManInfo>(getActivity(), datas, R.layout.item_homeschoollinkman) {
                        @Override
                        public void convert(ViewHolder holder, HomeSchoolLinkManInfo bean) {
                            // Each row shows the teacher's name followed by the localized teacher
                            // text.
                            holder.setText(R.id.name, bean.getName() + StringUtils.getText(getActivity(), R.string.teacher));
                            holder.setImagereurl(R.id.img, bean.getImg());
                            // Also caches the user in RongIM on every row bind, using the same
                            // appnum key that getUserInfo matches.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + bean.getAppnum(), bean.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG + bean.getImg())));
                        }
                    });
                } else if (msg.what == 2) {
                    CommonTools.showLongToast(getActivity(), (String) msg.obj);
                } else if (msg.what == 3) {


                } else if (msg.what == 4) {


                }

            }
        };
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The appnum string is the chat target id and the name is the chat title.
                RongIM.getInstance().startPrivateChat(getActivity(), datas.get(position).getAppnum() + "", datas.get(position).getName());

            }
        });


    }

    /**
     * Posts sid and appnum to STREAMING_REGISTTENT. Success sends message 3, which the handler
     * ignores. Failure sends message 2 with the error text.
     */
    public void regis(String appnum) {

        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getInstance().getSessionId());
        params.add("appnum", appnum);
        Log.e("222222222", "fff  " + appnum);

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {


                Message msg1 = new Message();
                msg1.what = 3;
                msg1.obj = response.getDataContent();
                Log.e("wwwwwww", "WWWWWWWWWWW" + response.getDataContent());
                Log.e("ddddd", response.getDataContent());

                handler.sendMessage(msg1);
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.e("ddddd", msg + "   " + code);

                Message msg0 = new Message();
                msg0.what = 2;
                msg0.obj = msg;

                handler.sendMessage(msg0);

            }
        }, true);
        // Asynchronous. Its message 2 shows a toast, just as a list load failure does.
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_REGISTTENT, params, responseHandler);

    }


    /**
     * Posts session, grade class and ouid to EMPDTL. Success forwards the data content as message
     * 1. Failure sends message 2 with the error text.
     */
    public void getTeacherList(String s_id, String gcid, String ougid) {
        RequestParams params = new RequestParams();
        params.add("s_id", s_id);
        params.add("gcid", gcid);
        // The ougid argument is sent under the key "ouid".
        params.add("ouid", ougid);


        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {


                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = response.getDataContent();

                handler.sendMessage(msg1);
            }

            @Override
            public void onFailure(String code, String msg) {

                Message msg0 = new Message();
                msg0.what = 2;
                msg0.obj = msg;

                handler.sendMessage(msg0);

            }
        }, true);
        // Returns at once. The result reaches the UI only through handler.
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDTL, params, responseHandler);

    }


    /**
     * Searches datas in order and returns the first entry whose appnum string equals s. For s
     * "1024", an entry with appnum 1024 gives a UserInfo with id "1024", its name, and the image
     * URL DOWNLOAD_IMG plus img. It returns null if nothing matches or the list is not loaded yet.
     */
    @Override
    public UserInfo getUserInfo(String s) {
        if (datas != null && datas.size() > 0)
            for (HomeSchoolLinkManInfo info : datas) {
                if ((info.getAppnum() + "").equals(s)) {
                    return new UserInfo(info.getAppnum() + "", info.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG + info.getImg()));
                }
            }
        return null;
    }


}
