/*
 * Shows the teachers of the user's current class as a list and opens the wallet red-packet screen
 * for the tapped teacher. When the view is created, initView reads the session, class and
 * organisation ids from the application singleton, sends them through getTeacherList, and builds a
 * Handler that the network callbacks reach with message codes: 1 carries the JSON list and 2
 * carries a failure text. The parsed list is kept in datas, which both the adapter and the
 * item-click listener read, so a tapped position indexes the same list that is on screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;
import java.util.List;

//钱包联系人老师
public class QianbaolianxirenlaoshiFragment extends Fragment {
    /**
     * Set in onCreateView and reused by the adapter, toasts and intents; it is null until the view
     * has been created.
     */
    private Context context;
    private ListView listview;
    private Handler handler;
    private List<HomeSchoolLinkManInfo> datas;
    private String nAppnum, nNick;

    /**
     * Factory that attaches an empty argument bundle; the fragment reads nothing from it, because
     * all request inputs come from BaseApplication.
     */
    public static QianbaolianxirenlaoshiFragment getInstance() {
        QianbaolianxirenlaoshiFragment newFragment = new QianbaolianxirenlaoshiFragment();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        return newFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // Inflated with a null parent, so the layout_ attributes on the root of
        // fragment_groupteacher are not applied against a container.
        View root =inflater.inflate(R.layout.fragment_groupteacher, null);
        return root;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view must be found before initView runs, since initView attaches the click
        // listener to it and the handler sets its adapter.
        listview=(ListView)view.findViewById(R.id.listview);
        initView();

    }
    public void initView(){
        String sId = BaseApplication.getInstance().getSessionId();
        String gradeClassId =  BaseApplication.getInstance().getGradeClass().getGcId();
        String ouId = BaseApplication.getInstance().getOuId();
        getTeacherList(sId,gradeClassId,ouId);
        // The Handler is created in a view-lifecycle callback, which runs on the main thread, so
        // messages from the response callbacks are handled on the thread where views may be
        // changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // msg.obj is the raw data-content string forwarded by onSuccess; if parsing
                    // yields null, an empty list is used instead, so the adapter and the click
                    // listener never see a null datas.
                    List<HomeSchoolLinkManInfo> parsed = JSONArray.parseArray((String) msg.obj, HomeSchoolLinkManInfo.class);
                    datas = parsed == null ? new ArrayList<HomeSchoolLinkManInfo>() : new ArrayList<>(parsed);
                    listview.setAdapter(new CommonAdapter<HomeSchoolLinkManInfo>(context, datas, R.layout.item_homeschoollinkman) {
                        @Override
                        public void convert(ViewHolder holder, HomeSchoolLinkManInfo bean) {
                            // Each row's title is the teacher's name followed by the localized
                            // teacher string resource.
                            holder.setText(R.id.name, bean.getName() + StringUtils.getText(context, R.string.teacher));
                            holder.setImagereurl(R.id.img, bean.getImg());
                        }
                    });
                } else if (msg.what == 2) {
                    // Code 2 shows the failure text from onFailure as a long toast.
                    CommonTools.showLongToast(context, (String) msg.obj);
                } else if (msg.what == 3) {
                    Intent intent = new Intent(getActivity(), QianbaohongbaoActivity.class);
                    intent.putExtra("appnum",nAppnum);
                    startActivity(intent);
                }else if (msg.what == 4) {
                    Intent intent = new Intent(getActivity(), QianbaohongbaoActivity.class);
                    intent.putExtra("appnum",nAppnum);
                    startActivity(intent);
                }
            }
        };

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into datas because the adapter was built over that
                // same list; prefixing "" turns the appnum into a string, and a null appnum
                // becomes the text "null".
                Intent intent = new Intent(context, QianbaohongbaoActivity.class);
                intent.putExtra("appnum","" + datas.get(position).getAppnum());
                startActivity(intent);
            }
        });

    }


    /**
     * Posts s_id, gcid and ouid to the EMPDTL endpoint; the result comes back through
     * GenericResponseHandler into one of the two callbacks, which only post messages to the
     * fragment's handler and do not touch views themselves.
     */
    public void getTeacherList(String sId, String gradeClassId, String ouId) {
        RequestParams params = new RequestParams();
        params.add("s_id", sId);
        params.add("gcid", gradeClassId);
        params.add("ouid", ouId);
        // This local handler shadows the field of the same name, which is why the callbacks write
        // QianbaolianxirenlaoshiFragment.this.handler to reach the message Handler.
        GenericResponseHandler handler = new GenericResponseHandler(context, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse content) {
                Message msg = new Message();
                msg.what = 1;
                // The unparsed JSON string is forwarded, and parsing happens in handleMessage
                // under code 1.
                msg.obj = content.getDataContent();
                QianbaolianxirenlaoshiFragment.this.handler.sendMessage(msg);
            }
            @Override
            public void onFailure(String code, String content) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = content;
                QianbaolianxirenlaoshiFragment.this.handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDTL, params, handler);
    }
}
