/*
 * Shows a list of live rooms and opens one when it is tapped. The room list is fetched by an
 * asynchronous POST that sends the session, the user id and the comma-joined ids of the cached
 * grade classes. The JSON reply is parsed into the shared datas list, which backs the list
 * adapter. A tap on a row passes a push URL built from that room's id, its name and its id to
 * ClassDirectSeedingRoomActivity. A header layout opens AddLiveFirstActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.livestreaming;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.entity.PhoneOnlineRoom;
import com.valritia.productions.gardenworld.maas.ui.activity.AddLiveFirstActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间列表
 */
public class PhoneOnlineRoomListActivity extends BaseActivity {
    private TextView tvTitle;
    /**
     * Backing list for the adapter; it is filled in place by the fetch callback, and the click
     * handler reads it by position.
     */
    private List<PhoneOnlineRoom> datas;
    private CommonAdapter<PhoneOnlineRoom> adapter;
    private ListView listview;
    private LinearLayout layNewmail;

    private Handler handler;

    public PhoneOnlineRoomListActivity() {
        // The layout id is handed to BaseActivity rather than being set here.
        super(R.layout.activity_phoneonlineroomlist);
    }

    public void onBackBtn(View v) {
        finish();
    }

    // -------------------------初始化方法---------------开始
    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initEvents() {
        // datas must exist before the adapter is built over it, and the adapter must exist before
        // the fetch below can fill it.
        tvTitle.setText(R.string.directseedingroom);

        datas = new ArrayList<PhoneOnlineRoom>();

        adapter = new CommonAdapter<PhoneOnlineRoom>(
                PhoneOnlineRoomListActivity.this, datas,
                R.layout.item_phoneonlineroomlist) {
            @Override
            public void convert(ViewHolder holder, PhoneOnlineRoom mData) {
                ImageView ivitem_meta_portrait = (ImageView) holder
                        .getView(R.id.image);
                // Each row's portrait URL is the download prefix plus the room's img, cropped to a
                // circle; the name drawable shows while loading and on error.
                Picasso.with(context)
                        .load(PssUrlConstants.DOWNLOAD_IMG + mData.getImg())
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.name).error(R.drawable.name)
                        .into(ivitem_meta_portrait);

                holder.setText(R.id.name, mData.getGcName());


            }

        };

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The push URL is the fixed RTMP base with the room id appended, so a room with id
                // 12 ends in "/live/12".
                String pushurl = "rtmp://media.example/live/"
                        + adapter.getItem(position).getId();
                Intent intent = new Intent(PhoneOnlineRoomListActivity.this,
                        ClassDirectSeedingRoomActivity.class);
                intent.putExtra("pushurl", pushurl);
                // Title and room id are read from datas at the same position as the adapter item
                // used for the push URL.
                intent.putExtra("title", datas.get(position).getName());
                intent.putExtra("roomid", datas.get(position).getId());
                startActivity(intent);

            }
        });

        // This fetch runs without the network check that onStart makes.
        getPhoneOnlineRoomList();

        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PhoneOnlineRoomListActivity.this, AddLiveFirstActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        // The list is fetched again each time the activity starts; with no network, only a toast
        // is shown and the current rows stay.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            getPhoneOnlineRoomList();
        } else {
            CommonTools.showShortToast(PhoneOnlineRoomListActivity.this,
                    R.string.networkconnectionnotopen);
        }
        super.onStart();

    }

    // -------------------------联网访问方法---------------开始


    public void getPhoneOnlineRoomList() {
        // If the cached class list is null or empty, no request is sent and the rows stay as they
        // were.
        List<GradeClassItem> aclist = baseApplication.getGradeClassList();
        if (null != aclist && aclist.size() != 0) {

            // 班级 id 以逗号拼接
            String gcids = "";
            // The first id starts the string and each later id is added after a comma, so classes
            // 3, 5 and 7 give "3,5,7".
            for (GradeClassItem mClassItem : aclist) {
                if (gcids == "") {
                    gcids = mClassItem.getGcId();
                } else {
                    gcids = gcids + ","
                            + mClassItem.getGcId();
                }
            }
            // The server receives the session id, the user id as nkid, and the joined class ids as
            // gcids.
            RequestParams params = new RequestParams();
            params.add("sid", BaseApplication.getSessionId());
            params.add("nkid", BaseApplication.getOuId());
            params.add("gcids", gcids);
            Log.e("sdfsadfsadffads", BaseApplication.getOuId() + "  jj");
            Log.e("sdfsadfsadffads", gcids + "  jj");
            GenericResponseHandler mHandler = new GenericResponseHandler(
                    PhoneOnlineRoomListActivity.this, new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse data) {
                    List<PhoneOnlineRoom> mList = JSON.parseArray(data.getDataContent(), PhoneOnlineRoom.class);
                    Log.e("sssssssss", "IIII" + data.getDataContent());
                    // The list object given to the adapter is cleared and refilled rather than
                    // replaced, and notifyDataSetChanged then redraws the rows.
                    datas.clear();
                    datas.addAll(mList);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // A message equal to the "information not found" text shows the "most loaded"
                    // toast; any other failure asks the user to try again.
                    if (errorMsg
                            .equals(StringUtils
                                    .getText(
                                            PhoneOnlineRoomListActivity.this,
                                            R.string.informationnotfound))) {
                        CommonTools.showShortToast(
                                PhoneOnlineRoomListActivity.this,
                                R.string.mostloaded);
                    } else {
                        CommonTools.showShortToast(
                                PhoneOnlineRoomListActivity.this,
                                R.string.pleasetryagain);
                    }

                }
            }, true);
            // The call returns at once; the rows change only when the handler's onSuccess runs.
            HttpClientUtil.asyncPost(
                    PssUrlConstants.PHONEONLINE_PHONEONLINEROOMLIST, params,
                    mHandler);
        }
    }


}
