/*
 * Shows one room's live-stream activities in a swipeable, pull-to-refresh list, and lets the user
 * switch each one on or off, delete it or add a new one. Each network call goes through
 * HttpClientUtil.asyncPost. Its callbacks post Messages whose arg1 code tells the Handler what to
 * do with the shared list field, which the adapter reads directly. A page 0 response replaces the
 * list, higher pages append, and a failed load-more steps the page counter back. A toggle changes
 * the item locally before the server call and restores it on failure. A delete stores the item's
 * index in number, so the Handler can remove that item once the server confirms.
 */
package com.valritia.productions.gardenworld.maas.ui.livestreaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.PhoneOnLineActivityListActivitysEntity;
import com.valritia.productions.gardenworld.maas.ui.activity.AddLivePlayActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.zlistview.adapter.BaseSwipeAdapter;
import com.valritia.productions.gardenworld.maas.utils.zlistview.enums.DragEdge;
import com.valritia.productions.gardenworld.maas.utils.zlistview.enums.ShowMode;
import com.valritia.productions.gardenworld.maas.utils.zlistview.listener.SimpleSwipeListener;
import com.valritia.productions.gardenworld.maas.utils.zlistview.widget.ZListView;
import com.valritia.productions.gardenworld.maas.utils.zlistview.widget.ZSwipeItem;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ClassDirectSeedingRoomActivity extends BaseActivity {
    private TextView tvTitle;
    TextView tv;
    private ZListView listview;
    private LinearLayout layNewmail;
    /**
     * Backing data for the adapter, replaced outright by a page 0 response. The click listeners
     * subtract one from the ListView position to get an index here, while the swipe adapter uses
     * its position directly.
     */
    private List<PhoneOnLineActivityListActivitysEntity> list;
    private ListViewsAdapter adapter;
    private int judge = 0;
    private String pushurl;
    private String playurl;
    private String online_push;
    /**
     * Status sent by clossVedio: "1" when the tapped item has just been switched on, "0" when
     * switched off. clossVedio also works out the rollback value from it.
     */
    private String str_status;
    private String roomid;
    private String title;
    private LinearLayout view_ll;
    private String activityid;
    /**
     * Index of the item being toggled. It must be set before clossVedio runs, because that method
     * reads list.get(index) to capture the item it may need to roll back.
     */
    private int index = 0;
    /**
     * Page asked for by the next load, where 0 means a full refresh. Load-more increments it;
     * refresh, a return from AddLivePlayActivity and a confirmed delete reset it to 0.
     */
    private int page = 0;
    /**
     * Index of the item being deleted. It is set just before delete() and read by the Handler when
     * the server confirms.
     */
    private int number=0;
    /**
     * Runs on the main thread and dispatches on msg.arg1. Code 0 only stops the indicator and
     * dialog, 2 replaces the list with page 0, 3 appends a later page, 4 redraws after a status
     * change, and 5 removes the deleted item and reloads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 5:
                    // Removes the confirmed item by the index saved before the request, then
                    // reloads from page 0 so the list matches the server.
                    list.remove(number);
                    page=0;
                    getHttpResposes();
                    // falls through to stop the refresh and hide the dialog
                case 0:
                    // Chooses the indicator by the current page. After a code 5 the page is
                    // already 0, so the refresh indicator is the one stopped.
                    if (page == 0) {
                        listview.stopRefresh();
                    } else {
                        listview.stopLoadMore();
                    }
                    mLoadingDialog.dismiss();
                    break;
                case 2:
                    listview.stopRefresh();
                    mLoadingDialog.dismiss();
                    list = new ArrayList<PhoneOnLineActivityListActivitysEntity>();
                    // The payload is a JSON object holding an activities array and an online_push
                    // value. The string concatenation turns msg.obj into text before parsing.
                    JSONObject jsonObject = JSON.parseObject(msg.obj + "");
                    JSONArray array = jsonObject.getJSONArray("activities");
                    online_push = jsonObject.getString("online_push");
                    list = JSONArray.parseArray(array.toJSONString(), PhoneOnLineActivityListActivitysEntity.class);
                    // The adapter reads the list field on every call, so replacing the reference
                    // and notifying is enough to show the new rows.
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    listview.stopLoadMore();
                    mLoadingDialog.dismiss();
                    JSONObject jsonObject1 = JSON.parseObject(msg.obj + "");
                    JSONArray array1 = jsonObject1.getJSONArray("activities");
                    // Adds the later page after the rows already loaded instead of replacing them.
                    list.addAll(JSONArray.parseArray(array1.toJSONString(), PhoneOnLineActivityListActivitysEntity.class));
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    if ("0".equals(str_status)) {
                    } else if ("1".equals(str_status)) {
                    }
                    // The item's status was already changed locally when it was tapped, so this
                    // only redraws.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };

    public ClassDirectSeedingRoomActivity() {
        super(R.layout.activity_classdirectseedingroom);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        listview = (ZListView) findViewById(R.id.listview);
        // The add button starts hidden, so its click handler set in initEvents runs only if the
        // button is shown again.
        layNewmail.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        // These extras come from the launching Intent. roomid selects which activities are listed
        // and is passed on to AddLivePlayActivity.
        pushurl = getIntent().getStringExtra("pushurl");
        title = getIntent().getStringExtra("title");
        roomid = getIntent().getStringExtra("roomid");
        activityid=getIntent().getStringExtra("activityid");
        tvTitle.setText(title);

        // The list and adapter must exist before the first request, because the Handler's code 2
        // calls adapter.notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new ListViewsAdapter(this);
        listview.setAdapter(adapter);
        getHttpResposes();

        listview.setXListViewListener(new ZListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 0. getHttpResposes captures the page when it sends,
                // so later changes to page do not change how that response is handled.
                page = 0;
                getHttpResposes();
                judge = 0;
            }

            @Override
            public void onLoadMore() {
                // Advances the page before sending. If the request fails, the failure callback
                // steps page back: for example page 2 becomes 3, the request fails, page returns
                // to 2, and the next pull asks for 3 again.
                page++;
                getHttpResposes();
                judge = 0;
            }
        });
        listview.setPullLoadEnable(true);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ClassDirectSeedingRoomActivity.this);
                builder.setMessage("确认删除吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ListView position 1 maps to list index 0. number keeps that index so the
                        // Handler can remove the item after the server confirms.
                        number = position-1;
                        delete(list.get(position-1).getId()+"");
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("fffff", "rrrr" + position);
                // Updates the tapped row's status text at once, before the server answers; the
                // adapter redraws it again after the request.
                tv = (TextView) view.findViewById(R.id.status);
                // Status 0 switches to 1 and status 1 switches to 0; any other value changes
                // nothing and sends no request. index and str_status must be set before
                // clossVedio, which reads both.
                if (list.get(position-1).getStatus() == 0) {
                    tv.setTextColor(Color.GREEN);
                    tv.setText("点击关闭");
                    index = position-1;
                    list.get(position-1).setStatus(1);
                    str_status = "1";
                    clossVedio(list.get(position-1).getId());
                } else if (list.get(position-1).getStatus() == 1) {
                    list.get(position-1).setStatus(0);
                    tv.setTextColor(Color.RED);
                    tv.setText("点击开启");
                    index = position-1;
                    str_status = "0";
                    clossVedio(list.get(position-1).getId());
                }

            }
        });
        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassDirectSeedingRoomActivity.this, AddLivePlayActivity.class);
                intent.putExtra("roomid", roomid);
                // Request code 100 is not checked on return, because onActivityResult reloads page
                // 0 for any result.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading from page 0 replaces the whole list, so an activity added on the other screen
        // appears.
        page = 0;
        getHttpResposes();
    }

    public void getHttpResposes() {
        // Shown on every load; both the success and the failure path dismiss it through the
        // Handler.
        mLoadingDialog.show();
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("userid", baseApplication.getUserId_2());
        params.add("roomid", roomid);
        params.add("page", page + "");
        final int requestPage = page;
        GenericResponseHandler mInfoHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse info) {
                        Message message = new Message();
                        // The page is taken when the request is sent. A page 0 response replaces
                        // the list, and any other page appends to it.
                        if (requestPage == 0) {
                            listview.stopRefresh();
                            message.arg1 = 2;
                        } else {
                            listview.stopLoadMore();
                            message.arg1 = 3;
                        }
                        message.obj = info.getDataContent();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String code, String error) {
                        // Only a failed load-more rolls the page back, and only when no refresh or
                        // other load-more has changed page since sending. A failed refresh leaves
                        // page at 0.
                        if (requestPage == 0) {
                            listview.stopRefresh();
                        } else {
                            listview.stopLoadMore();
                            if (page == requestPage) {
                                page--;
                            }
                        }
                        Message message = new Message();
                        // Code 0 stops the indicator and dismisses the loading dialog.
                        message.arg1 = 0;
                        handler.sendMessage(message);
                    }
                }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_QUERYACTIVITYLIST,
                params, mInfoHandler);


    }
    public void getActivityDetail() {
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("activityid", activityid);
        GenericResponseHandler mInfoHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse info) {
                        Message message = new Message();
                        message.arg1 = 3;
                        message.obj = info.getDataContent();
                    }

                    @Override
                    public void onFailure(String code, String error) {
                        Message message = new Message();
                        message.arg1 = 0;
                    }
                }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_QUERYACTIVITYDETAIL,
                params, mInfoHandler);

    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Sends str_status for one activity. The item at index and its previous status are captured
     * when the request starts, so a failure restores that item even if index or str_status change
     * meanwhile. Example: str_status "1" gives oldStatus 0, so a failed switch-on puts the item
     * back to 0 and redraws it in red.
     */
    public void clossVedio(String activityid) {
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("activityid", activityid);
        params.add("status", str_status);
        Log.e("qqq",activityid+"yyy");
        Log.e("qqq",str_status+"yy y"+index);
        final PhoneOnLineActivityListActivitysEntity item = list.get(index);
        final int oldStatus = "1".equals(str_status) ? 0 : 1;
        GenericResponseHandler mInfoHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse info) {
                        Message message = new Message();
                        message.arg1 = 4;
                        message.obj = info.getDataContent();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String code, String error) {
                        item.setStatus(oldStatus);
                        adapter.notifyDataSetChanged();
                        Message message = new Message();
                        message.arg1 = 0;
                        handler.sendMessage(message);
                    }
                }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_CLOSSVEDIO,
                params, mInfoHandler);

    }
    /**
     * Asks the server to delete one activity by id. The caller must first set number to that
     * item's list index, because the Handler's code 5 removes entry number on success. A failure
     * only stops the indicator and leaves the list unchanged.
     */
    public void delete(String activityid) {
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("activityid", activityid);
        Log.e("qqq",activityid+"yyy");
        GenericResponseHandler mInfoHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse info) {
                        Message message = new Message();
                        message.arg1 = 5;
                        message.obj = info.getDataContent();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String code, String error) {
                        Message message = new Message();
                        message.arg1 = 0;
                        handler.sendMessage(message);
                    }
                }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.STREAMING_DELETEVEDIO,
                params, mInfoHandler);

    }

    public void dialog() {

    }
private class ListViewAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(ClassDirectSeedingRoomActivity.this).inflate(R.layout.item_classdirectseedingroom, null);

        TextView mtv_title = (TextView) itemView.findViewById(R.id.tv);
        TextView status = (TextView) itemView.findViewById(R.id.status);
        TextView jianjie = (TextView) itemView.findViewById(R.id.jianjie);
        Button bt = (Button) itemView.findViewById(R.id.delete);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonTools.showLongToast(ClassDirectSeedingRoomActivity.this,"ffffffffffff");
            }
        });
        mtv_title.setText(list.get(position).getName() + "");
        jianjie.setText(list.get(position).getNote() + "");
        if (list.get(position).getStatus() == 0) {
            status.setText("点击开启");
            status.setTextColor(Color.RED);
        } else if (list.get(position).getStatus() == 1) {
            status.setText("点击关闭");
            status.setTextColor(Color.GREEN);
        }
        return itemView;
    }
}

    /**
     * Swipe adapter attached to the ZListView. Its positions index the list directly, with no
     * offset of one.
     */
    private class ListViewsAdapter extends BaseSwipeAdapter {

        protected static final String TAG = "ListViewAdapter";
        private Activity context;

        public ListViewsAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId both return the position itself rather than the entity.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Tells BaseSwipeAdapter which child of the row layout is the swipe container;
            // fillValues looks up the same id.
            return R.id.swipe_item;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflated against the parent without attaching, so the row's layout parameters come
            // from the parent.
            View v = context.getLayoutInflater().inflate(R.layout.item_classdirectseedingroom, parent, false);
            return v;
        }

        /**
         * Binds the row's text and status colour from list entry position, sets its swipe style
         * and wires the delete area.
         */
        @Override
        public void fillValues(final int position, View view) {
            final ZSwipeItem swipeItem = (ZSwipeItem) view.findViewById(R.id.swipe_item);
            LinearLayout delete = (LinearLayout) view.findViewById(R.id.ll);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            TextView status = (TextView) view.findViewById(R.id.status);
            TextView jianjie = (TextView) view.findViewById(R.id.jianjie);
            Button bt = (Button) view.findViewById(R.id.delete);
            tv.setText(list.get(position).getName() + "");
            jianjie.setText(list.get(position).getNote() + "");
            // Status 0 draws red text and status 1 green text; any other value keeps whatever the
            // layout shows.
            if (list.get(position).getStatus() == 0) {
                status.setText("点击开启");
                status.setTextColor(Color.RED);
            } else if (list.get(position).getStatus() == 1) {
                status.setText("点击关闭");
                status.setTextColor(Color.GREEN);
            }
            // show mode and drag edge cycle with the item position
            int i = position % 4;
            // Position 5 gives 5 % 4 = 1, a pull-out drawer on the right. Position 8 gives 0, a
            // lay-down drawer on the left.
            if (i == 1) {
                swipeItem.setShowMode(ShowMode.PullOut);
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (i == 2) {
                swipeItem.setShowMode(ShowMode.LayDown);
                swipeItem.setDragEdge(DragEdge.Right);
            } else if (i == 3) {
                swipeItem.setShowMode(ShowMode.PullOut);
                swipeItem.setDragEdge(DragEdge.Left);
            } else if (i == 0) {
                swipeItem.setShowMode(ShowMode.LayDown);
                swipeItem.setDragEdge(DragEdge.Left);
            }

            // These listeners only log swipe events together with the row position.
            swipeItem.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(ZSwipeItem layout) {
                    Log.d(TAG, "打开:" + position);
                }

                @Override
                public void onClose(ZSwipeItem layout) {
                    Log.d(TAG, "关闭:" + position);
                }

                @Override
                public void onStartOpen(ZSwipeItem layout) {
                    Log.d(TAG, "准备打开:" + position);
                }

                @Override
                public void onStartClose(ZSwipeItem layout) {
                    Log.d(TAG, "准备关闭:" + position);
                }

                @Override
                public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
                    Log.d(TAG, "手势释放");
                }

                @Override
                public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
                    Log.d(TAG, "位置更新");
                }
            });
            // Tapping the revealed area closes the drawer and deletes the entry. number is set
            // first so the Handler removes this position once the server confirms.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    number=position;
                    swipeItem.close();
                    delete(""+list.get(position).getId());
                }
            });
        }
    }
}
