/*
 * Shows the parents of the current grade class and opens a chat with one of them. getParentList
 * fetches the list on a worker thread and posts it to the main-thread Handler built in initView.
 * The Handler fills the ListView and pushes each row's user into the RongIM cache. Tapping a row
 * sends a Tencent IM add-friend request: on success the chat screen opens at once; on failure
 * regis registers the user by HTTP and then opens the same screen. The regis callbacks leave the
 * target in nAppnum and nNick for the Handler to read.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolCommunicationNewActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupParentsNewFragment extends Fragment {

    private ListView listview;
    private Context context;
    private Handler handler;
    /**
     * Null until the first message 1 with a non-empty payload. The click listener reads it by list
     * position, which only works because rows exist only after the adapter is built from this
     * list.
     */
    private List<GroupParentInfo> datas;
    /**
     * Set together with nNick by both regis callbacks just before they send message 3 or 4. The
     * Handler reads both to fill the chat Intent.
     */
    private String nAppnum;
    private String nNick;
    /**
     * A new dialog is made on every getParentList call, and the Handler dismisses whichever one
     * was made last.
     */
    private FlippingLoadingDialog mLoadingDialog;

    /**
     * Attaches an empty arguments Bundle, so the fragment takes no parameters.
     */
    public static GroupParentsNewFragment getInstance() {


        GroupParentsNewFragment newInstance = new GroupParentsNewFragment();
        Bundle bundle = new Bundle();
        newInstance.setArguments(bundle);


        return newInstance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        View view = inflater.inflate(R.layout.fragment_groupparents, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listview = (ListView) view.findViewById(R.id.listview);

        initView();
    }

    public void initView() {
        // Built in initView, which runs from onViewCreated on the main thread, so handleMessage
        // runs on the UI thread. It must exist before getParentList starts its thread. Codes used:
        // 1 list JSON, 2 error text, 3 and 4 registration success or failure.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every message, so mLoadingDialog must already exist. getParentList
                // creates it before any message can be sent.
                mLoadingDialog.dismiss();
                // The fragment may have been detached while the request ran. Skipping here avoids
                // touching views or starting activities without a host.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 1) {
                    // An empty or null payload leaves any earlier adapter and datas in place.
                    if (!StringUtils.isEmpty((String) msg.obj)) {
                        datas = new ArrayList<>(JSONArray.parseArray((String) msg.obj, GroupParentInfo.class));
                        listview.setAdapter(new CommonAdapter<GroupParentInfo>(context, datas, R.layout.item_homeschoollinkman) {
                            @Override
                            public void convert(ViewHolder holder, GroupParentInfo bean) {
                                // For a parent named A with child B, the row reads "A(B" plus the
                                // localized parents text plus ")".
                                holder.setText(R.id.name, bean.getName() + "(" + bean.getChildname() + StringUtils.getText(context, R.string.parents) + ")");
                                holder.setImagereurl(R.id.img, bean.getImg());

                                // Runs on each row bind, keyed by appnum as a string, so the chat
                                // UI can show the name and image without asking a provider.
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + bean.getAppnum(), bean.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG + bean.getImg())));
                            }
                        });
                    }

                } else if (msg.what == 2) {
                    CommonTools.showLongToast(context, (String) msg.obj);
                } else if (msg.what == 3) {


                    // Message 3 and message 4 both lead here. The chat opens whether registration
                    // succeeded or not.
                    Intent intent = new Intent(getActivity(), HomeSchoolCommunicationNewActivity.class);
                    intent.putExtra("appnum", nAppnum);
                    intent.putExtra("name", nNick);
                    startActivity(intent);

                } else if (msg.what == 4) {


                    Intent intent = new Intent(getActivity(), HomeSchoolCommunicationNewActivity.class);
                    intent.putExtra("appnum", nAppnum);
                    intent.putExtra("name", nNick);
                    startActivity(intent);

                }

            }
        };
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                List<TIMAddFriendRequest> reqList = new ArrayList<>();
                // The Tencent identifier is the parent's appnum turned into a string.
                TIMAddFriendRequest req = new TIMAddFriendRequest(datas.get(position).getAppnum() + "");
                req.setAddrSource("");//请求的来源描述，由业务自行填写，可为空
                req.setAddWording("");//说明信息，由业务自行填写，可为空；
                req.setRemark(datas.get(position).getName());//备注
                reqList.add(req);
                // The result comes back asynchronously. position is final so the callbacks can
                // look up the same row later.
                TIMFriendshipManagerExt.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int i, String s) {
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("QalService", "addFriend failed: " + i + " desc");

                        // On add-friend failure the label uses a fixed "的家长" suffix, not the
                        // localized string used in the list rows. That label is what ends up as
                        // the chat title.
                        regis(datas.get(position).getAppnum() + "", datas.get(position).getName() + "(" + datas.get(position).getChildname() + "的家长)", datas.get(position).getImg());

                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> timFriendResults) {
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("QalService", "addFriend succ");
                        for (TIMFriendResult res : timFriendResults) {
                            Log.e("QalService", "identifier: " + res.getIdentifer() + " status: " + res.getStatus());

                        }


                        // A successful add skips registration and opens the chat directly with the
                        // same appnum and label.
                        Intent intent = new Intent(context, HomeSchoolCommunicationNewActivity.class);
                        intent.putExtra("appnum", datas.get(position).getAppnum() + "");
                        intent.putExtra("name", datas.get(position).getName() + "(" + datas.get(position).getChildname() + "的家长)");
                        startActivity(intent);
                    }
                });


            }
        });

        // Loads the parents of the grade class held by the application.
        getParentList(BaseApplication.getInstance().getGradeClass().getGcId());
    }

    /**
     * Posts the session, appnum, nick and face URL. Whatever the outcome, it stores the target in
     * the fields and asks the Handler to open the chat.
     */
    public void regis(final String appnums, final String name, String faceUrl) {



        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getInstance().getSessionId());
        params.add("appnum", appnums);
        params.add("nick",name);
        params.add("faceUrl",faceUrl);

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {


                // 完成腾讯IM 对应用户注册

                nNick = name;
                // The fields are assigned before sendMessage so the Handler sees them when it
                // processes the message.
                nAppnum = appnums;
                Message msg = new Message();
                msg.what = 3;
                msg.obj = response.getDataContent();
                handler.sendMessage(msg);


            }

            @Override
            public void onFailure(String code, String msg) {

                nNick = name;
                nAppnum = appnums;
                Message msg0 = new Message();
                msg0.what = 4;
                msg0.obj = msg;
                handler.sendMessage(msg0);


            }
        }, true);

        // The request is asynchronous, so regis returns before either callback runs.
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_REGISTTENT, params, responseHandler);

    }


    public void getParentList(final String gcid) {
        // Shown on the calling thread before the worker starts. The Handler dismisses it when
        // message 1 or 2 arrives.
        mLoadingDialog = new FlippingLoadingDialog(context, StringUtils.getText(context, R.string.dataprocessing) + ".	.	.");
        mLoadingDialog.show();
        new Thread() {
            WebserviceResponse response = null;
            String str = "";

            public void run() {
                Map<String, Object> map = null;


                try {
                    map = new HashMap<String, Object>();

                    map.put("gcid", gcid);


                    // A blocking call, which is why it runs off the main thread. The raw data
                    // string is forwarded unparsed.
                    response = Webservice.request("2000", map);
                    str = response.getConcreteOtherDataObject();
                    Message msg1 = new Message();
                    msg1.what = 1;
                    msg1.obj = str;
                    handler.sendMessage(msg1);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    Message msg0 = new Message();
                    msg0.what = 2;
                    msg0.obj = e.getMessage();
                    handler.sendMessage(msg0);
                }
            }
        }.start();
    }


}
