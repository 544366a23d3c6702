/*
 * Lists the parents of the current grade class, each with an unread private-message count, in a
 * ChatParentAdapter. Every onResume posts the session id and class id to GET_CHATPARENT. On
 * success the adapter's list is rebuilt from the returned JSON array and redrawn; on failure a
 * toast is shown. Tapping a row opens HomeSchoolCommunicationNewActivity with that parent's appnum
 * and a display name built from the parent's and child's names.
 */
package com.valritia.productions.gardenworld.maas.ui.tencentui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChatParent;
import com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolCommunicationNewActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.ChatParentAdapter;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 会话：本班家长和各自的未读私信条数，每次显示时重新读取；点一行打开与该家长的对话
 */
public class ConversationFragment extends Fragment {

    private ListView listview;
    private ChatParentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview = (ListView) view.findViewById(R.id.listview);
        adapter = new ChatParentAdapter(getActivity(), ImageLoader.getInstance(),
                new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_head).build());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the adapter's list directly, which holds only while the list
                // view has no header views.
                ChatParent chatParent = adapter.getDatas().get(position);
                Intent intent = new Intent(getActivity(), HomeSchoolCommunicationNewActivity.class);
                intent.putExtra("appnum", chatParent.getAppnum());
                // A parent named N whose child is named C is titled "N(C的家长)".
                intent.putExtra("name", chatParent.getName() + "(" + chatParent.getChildName() + "的家长)");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so counts changed in a conversation are refreshed
        // on return.
        getChatParents();
    }

    private void getChatParents() {
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        // A grade class must already be selected in the application before this page resumes.
        params.add("gc_id", BaseApplication.getInstance().getGradeClass().getGcId());
        GenericResponseHandler handler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                // Parsing happens before the clear, so if the content fails to parse and throws,
                // the rows already shown stay in place.
                JSONArray array = JSONArray.parseArray(response.getDataContent());
                // Clearing before refilling keeps repeated resumes from stacking duplicate rows.
                adapter.getDatas().clear();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ChatParent chatParent = new ChatParent();
                    chatParent.setName(object.getString("name"));
                    chatParent.setNickname(object.getString("nick_name"));
                    chatParent.setImg(object.getString("head"));
                    chatParent.setSex(object.getString("sex"));
                    chatParent.setAppnum(object.getString("appnum"));
                    chatParent.setChildName(object.getString("child_name"));
                    // The count is kept as the JSON string, and a missing key gives null.
                    chatParent.setCount(object.getString("count"));
                    adapter.getDatas().add(chatParent);
                }
                // A single notify after all the adds redraws the list once rather than once per
                // row.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                CommonTools.showShortToast(getActivity(), R.string.failedtogetparentlist);
            }
        }, false);
        // The post is asynchronous. Either callback runs later, after onResume has returned.
        HttpClientUtil.asyncPost(PssUrlConstants.GET_CHATPARENT, params, handler);
    }
}
