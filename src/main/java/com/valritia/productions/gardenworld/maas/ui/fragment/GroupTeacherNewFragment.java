/*
 * Shows the class's teachers in a list and opens a chat with the one tapped. initView starts the
 * list request, and every network or SDK reply reaches the UI as a Message on one Handler: what 1
 * carries the JSON list, 2 an error text, and 3 and 4 the two outcomes of regis. A tap first sends
 * a friend request through the Tencent IM SDK; on success the chat activity opens at once, on
 * error regis registers the teacher with the server and either of its replies opens the chat
 * through the Handler. Clicks read rows from datas by position, so datas must match what the
 * adapter shows.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolCommunicationNewActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;

import java.util.ArrayList;
import java.util.List;

public class GroupTeacherNewFragment extends Fragment {
    //分组界面老师名单
    private ListView listview;
    /**
     * Rows of the list, replaced as a whole by each what-1 message; item clicks and the SDK
     * callbacks index into it with the tapped position.
     */
    private List<HomeSchoolLinkManInfo> datas;
    private Context context;
    private Handler handler;
    /**
     * Name and app number of the teacher last passed to regis, stored before messages 3 and 4 are
     * sent so that handleMessage can put them into the chat intent.
     */
    private String nNick;
    private String nAppnum;

    /**
     * The arguments bundle stays empty; the fragment reads session, class and organisation ids
     * from BaseApplication instead.
     */
    public static GroupTeacherNewFragment getInstance() {
        GroupTeacherNewFragment fragment = new GroupTeacherNewFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for the adapter, toasts and the list request, which run outside the lifecycle
        // callbacks.
        context = getContext();
        return inflater.inflate(R.layout.fragment_groupteacher, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview = (ListView) view.findViewById(R.id.listview);
        // Runs after listview is set, because initView attaches the click listener to it.
        initView();

    }

    public void initView() {
        //获取老师名单
        getTeacherList(BaseApplication.getInstance().getSessionId(), BaseApplication.getInstance().getGradeClass().getGcId(), BaseApplication.getInstance().getOuId());
        // A Handler built without a Looper binds to the thread running initView, the main thread
        // during onViewCreated, so handleMessage may touch the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies can arrive after the fragment has left its activity; then the message is
                // dropped, since the views, the intents and startActivity need a host.
                if (getActivity() == null) {
                    return;
                }
                if (msg.what == 1) {
                    // The parsed array is copied into an ArrayList. An empty JSON array or an
                    // empty payload gives an empty list.
                    List<HomeSchoolLinkManInfo> parsed = JSONArray.parseArray((String) msg.obj, HomeSchoolLinkManInfo.class);
                    datas = parsed == null ? new ArrayList<HomeSchoolLinkManInfo>() : new ArrayList<>(parsed);
                    // Each row shows the name followed by the localized teacher string, e.g. name
                    // "Li" plus that suffix, and loads the image from the item's URL.
                    listview.setAdapter(new CommonAdapter<HomeSchoolLinkManInfo>(context, datas, R.layout.item_homeschoollinkman) {
                        @Override
                        public void convert(ViewHolder helper, HomeSchoolLinkManInfo item) {
                            helper.setText(R.id.name, item.getName() + StringUtils.getText(context, R.string.teacher));
                            helper.setImagereurl(R.id.img, item.getImg());
                        }
                    });
                } else if (msg.what == 2) {
                    CommonTools.showLongToast(context, (String) msg.obj);
                } else if (msg.what == 3) {
                    // Sent by regis on success; the extras come from the fields regis stored just
                    // before sending.
                    Intent mIntent = new Intent(getActivity(), HomeSchoolCommunicationNewActivity.class);
                    mIntent.putExtra("appnum", nAppnum);
                    mIntent.putExtra("name", nNick);
                    startActivity(mIntent);
                } else if (msg.what == 4) {
                    // Sent by regis on failure; the chat still opens, with the same extras as case
                    // 3.
                    Intent mIntent = new Intent(getActivity(), HomeSchoolCommunicationNewActivity.class);
                    mIntent.putExtra("appnum", nAppnum);
                    mIntent.putExtra("name", nNick);
                    startActivity(mIntent);

                }
            }
        };
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, final int position, long id) {
                //添加好友名单
                List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();

                // The empty-string prefix turns the app number into the String id the SDK expects,
                // whatever type getAppnum returns.
                String receiver = "" + datas.get(position).getAppnum();
                TIMAddFriendRequest req = new TIMAddFriendRequest(receiver);
                req.setAddrSource("");//设置加好友来源, 根据需要填写
                req.setAddWording(""); //设置添加好友备注
                req.setRemark(datas.get(position).getName()); //设置好友备注
                // The list holds one request, for the tapped teacher only.
                reqList.add(req);

                //添加好友，返回结果说明：
                //1. 调用失败：返回错误码;
                //2. 调用成功：返回一组结果，每个被加的好友对应一个结果
                TIMFriendshipManagerExt.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        // SDK callbacks can come after the fragment has been detached; returning
                        // early avoids using datas and starting an activity without a host.
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("QalService", "addFriend failed: " + code + " desc");
                        // A failed friend request falls back to registering the teacher with the
                        // server; regis then opens the chat through the Handler.
                        regis("" + datas.get(position).getAppnum(), datas.get(position).getName(), datas.get(position).getImg());
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> result) {
                        if (getActivity() == null) {
                            return;
                        }
                        Log.e("QalService", "addFriend succ");
                        // One result per requested friend, logged only; the chat opens whatever
                        // the statuses are.
                        for (TIMFriendResult res : result) {
                            Log.e("QalService", "identifier: " + res.getIdentifer() + " status: " + res.getStatus());
                        }

                        // position is final so the callback reads the row that was tapped,
                        // provided datas has not been replaced since the tap.
                        Intent mIntent = new Intent(context, HomeSchoolCommunicationNewActivity.class);
                        mIntent.putExtra("appnum", "" + datas.get(position).getAppnum());
                        mIntent.putExtra("name", "" + datas.get(position).getName());
                        startActivity(mIntent);
                    }
                });
            }
        });
    }

    /**
     * Posts the session id with the teacher's app number, nick and face URL to
     * STREAMING_REGISTTENT. Success sends message 3 and failure message 4, and both open the chat.
     */
    public void regis(final String appnum, final String name, final String faceUrl) {
        RequestParams params = new RequestParams();
        params.add("sid", BaseApplication.getInstance().getSessionId());
        params.add("appnum", appnum);
        params.add("nick", name);
        params.add("faceUrl", faceUrl);

        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse genericResponse) {
                // The fields are set before sendMessage so that handleMessage, which runs later on
                // the main thread, reads this teacher's values.
                nNick = name;
                nAppnum=appnum;
                Message message=new Message();
                message.what=3;
                message.obj=genericResponse.getDataContent();
                // The qualified name is needed because the local variable handler hides the field.
                GroupTeacherNewFragment.this.handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errorCode, String errorDescription) {
                nNick = name;
                nAppnum=appnum;
                Message message=new Message();
                message.obj=errorDescription;
                message.what=4;
                GroupTeacherNewFragment.this.handler.sendMessage(message);
            }
        }, true);

        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_REGISTTENT, params, handler);
    }

    /**
     * Posts the session id, gcid and ouid to EMPDTL; success sends the response's data content as
     * message 1, failure sends the error text as message 2.
     */
    public void getTeacherList(String sid, String gcid, String ouid) {
        RequestParams params = new RequestParams();
        params.add("s_id", sid);
        params.add("gcid", gcid);
        params.add("ouid", ouid);

        LoadDatahandler loadDatahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse genericResponse) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = genericResponse.getDataContent();
                // The field is read when the reply arrives, not when the request is made; initView
                // assigns it right after starting this request.
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String errorDescription) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = errorDescription;
                handler.sendMessage(msg);
            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(context, loadDatahandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDTL, params, responseHandler);
    }


}
