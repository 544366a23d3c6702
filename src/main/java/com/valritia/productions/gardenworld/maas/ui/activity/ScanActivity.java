/*
 * Lets a user act on a scanned code: depending on the "ListScan" mode from the launching intent,
 * it either lists borrowing records for the class and confirms an application or a return, or
 * lists scanned books to pick from. Each network call shows a loading dialog, runs on a new worker
 * thread, Base64-decodes the reply and posts it to one Handler by message code (1 records, 2
 * scanned books, 3 confirm/return result, 4 borrow result, 5 class children). The Handler fills
 * list adapters and toasts the outcome. Checked book ids gather in listStr and are passed on to
 * SelectChildActivity.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChildDetailInfo;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherInfo;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryScanInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：扫描图书信息类
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ListView listview;
    private List<DrawLibraryDetailOtherInfo> datas;
    private CommonAdapter<DrawLibraryDetailOtherInfo> adapter;
    /**
     * Screen mode read from the intent extra "ListScan", 0 when absent: 1 and 3 load borrowing
     * records with states "1" and "2", and 2 loads book info for the scanned code.
     */
    private int ListScan;
    /**
     * Scanned code from the intent extra "result". It is compared with "" without a null check, so
     * the launching intent is expected to supply it.
     */
    private String code;
    private Handler handler;
    /**
     * Recreated by every request method, so this always points at the dialog of the latest
     * request, which the Handler dismisses.
     */
    private FlippingLoadingDialog mLoadingDialog;
    private Button request_button;
    /**
     * Books parsed from the message 2 reply. Message 4 removes from it by scaninfoposition, and
     * the popup's OK button reads a code from it.
     */
    public static List<DrawLibraryScanInfo> scaninfo;
    private CommonAdapter<DrawLibraryScanInfo> adapters;
    private PopupWindow pop;
    private ListView poplistview;
    private Button ok, no;
    private CommonAdapter<ChildDetailInfo> childadapter;
    private List<ChildDetailInfo> childs;
    private View view;
    private ChildDetailInfo child;
    /**
     * Row index saved when a row's borrow button is tapped. Message 4 removes this row, and the
     * popup's OK button reads its code.
     */
    private int scaninfoposition;

    /**
     * Ids of the checked scanned books, in the order they were checked. The checkbox handler keeps
     * it to at most three entries, and onClick joins it with commas.
     */
    private List<String> listStr = new ArrayList<String>();

    /**
     * The layout id is handed to BaseActivity, which is expected to inflate it before initViews
     * runs.
     */
    public ScanActivity() {
        super(R.layout.activity_scans);
    }

    public void onBackBtn(View view) {
        this.finish();
    }

    @Override
    protected void initViews() {
        // Read both extras before initview and the loads below, because each branch depends on
        // them.
        code = this.getIntent().getStringExtra("result");
        ListScan = this.getIntent().getIntExtra("ListScan", 0);
        initview();
        // Modes 1 and 3 ask service 1803 for records with states "1" and "2" in the current class.
        // The request button is hidden because confirming happens per row.
        if (!code.equals("") && ListScan == 1) {
            childlist("1", baseApplication.getGradeClass().getGcId(), code);
            request_button.setVisibility(View.GONE);
        }
        if (!code.equals("") && ListScan == 3) {
            childlist("2", baseApplication.getGradeClass().getGcId(), code);
            request_button.setVisibility(View.GONE);
        }
        // Mode 2 asks service 1801 for the scanned book and leaves the request button visible for
        // sending checked books on.
        if (ListScan == 2) {
            if (!code.equals("")) {
                listbookMessage(code);
            }
        }

        // Tapping a row opens its detail page only in mode 1, where datas holds
        // DrawLibraryDetailOtherInfo rows. The row is passed as a Serializable under the key
        // "DrawLibraryDetailOtherInfo".
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!code.equals("") && ListScan == 1) {
                    Intent intent = new Intent(ScanActivity.this, DrawLibraryParticularsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DrawLibraryDetailOtherInfo",
                            datas.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                if (!code.equals("") && ListScan == 1) {
                }
            }
        });
        // Created with the no-argument constructor, so it is bound to the looper of the thread
        // running initViews. Worker threads post results here, and all view and adapter changes
        // happen inside handleMessage.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// ListScan进入
                        // The service returns "[]" for an empty JSON array, so nothing matched the
                        // code: show a toast and close the dialog without touching the list.
                        if ("[]".equals((String) msg.obj)) {
                            CommonTools.showShortToast(ScanActivity.this, R.string.thereisnorecognitionofthepicturebook);
                            mLoadingDialog.dismiss();
                        } else {
                            // Parse the decoded JSON into a fresh list. The adapter is built only
                            // the first time, around this list.
                            datas = new ArrayList<DrawLibraryDetailOtherInfo>(JSONArray.parseArray((String) msg.obj,
                                    DrawLibraryDetailOtherInfo.class));
                            if (adapter == null) {
                                adapter = new CommonAdapter<DrawLibraryDetailOtherInfo>(ScanActivity.this, datas,
                                        R.layout.item_drawlibrarydetailother) {

                                    @Override
                                    public void convert(final ViewHolder holder,
                                                        final DrawLibraryDetailOtherInfo t) {
                                        ImageView imageView = holder.getView(R.id.img_consult_);
                                        Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG + t.getImg())
                                                .placeholder(R.color.white).error(R.color.white).into(imageView);
                                        holder.setText(R.id.tvDate_name, t.getName());
                                        holder.setText(R.id.topic_name, t.getMembername());
                                        Button btn = holder.getView(R.id.btn);
                                        // The button label follows the record state: 1 shows
                                        // "confirm application" and 2 shows "confirm return". Any
                                        // other state keeps the layout's default text.
                                        if (t.getState() == 1) {
                                            btn.setText(R.string.confirmapplication);
                                        } else if (t.getState() == 2) {
                                            btn.setText(R.string.confirmreturn);
                                        }
                                        btn.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The new state sent to the server is 1 plus the
                                                // current state: a state 1 record is sent as "2" and
                                                // a state 2 record as "3". The row position travels
                                                // along so message 3 can remove that row on success.
                                                if (t.getState() == 1) {
                                                    request(t.getMemberid(),
                                                            (Integer.parseInt("1") + t.getState()) + "",
                                                            t.getLevel() + "", t.getTitleid(), t.getBorrowid(),
                                                            holder.getposition());
                                                } else if (t.getState() == 2) {
                                                    request(t.getMemberid(),
                                                            (Integer.parseInt("1") + t.getState()) + "",
                                                            t.getLevel() + "", t.getTitleid(), t.getBorrowid(),
                                                            holder.getposition());
                                                }
                                            }
                                        });

                                    }
                                };
                            }
                            // Reattach the adapter and refresh it so the new rows appear, then
                            // close the dialog.
                            listview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            mLoadingDialog.dismiss();
                        }
                        break;
                    case 2: // ListbookScan进入

                        if ("[]".equals((String) msg.obj)) {
                            CommonTools.showShortToast(ScanActivity.this, R.string.thereisnorecognitionofthepicturebook);
                            mLoadingDialog.dismiss();
                        } else {
                            Log.e("fff", "fff+ " + (String) msg.obj);
                            // Scanned books are kept in the static scaninfo so the checkbox,
                            // borrow button and popup handlers can index into it by row position.
                            scaninfo = new ArrayList<DrawLibraryScanInfo>(JSONArray.parseArray((String) msg.obj,
                                    DrawLibraryScanInfo.class));
                            if (adapters == null) {
                                adapters = new CommonAdapter<DrawLibraryScanInfo>(ScanActivity.this, scaninfo,
                                        R.layout.item_drawlibrarydetailother) {

                                    @Override
                                    public void convert(final ViewHolder holder, DrawLibraryScanInfo t) {
                                        ImageView imageView = holder.getView(R.id.img_consult_);
                                        final CheckBox checkbox = holder.getView(R.id.check);
                                        Picasso.with(context)
                                                .load(PssUrlConstants.DOWNLOAD_IMG + t.getImg() + "")
                                                .placeholder(R.color.white).error(R.color.white).into(imageView);
                                        holder.setText(R.id.tvDate_name, t.getName());
                                        holder.setText(R.id.topic_name, t.getPublishers());
                                        Button btn = holder.getView(R.id.btn);
                                        // In this mode the per-row borrow button is hidden and a
                                        // checkbox is shown. Selection is collected in listStr for
                                        // the request button.
                                        btn.setText(R.string.borrow);
                                        btn.setVisibility(View.GONE);
                                        checkbox.setVisibility(View.VISIBLE);
                                        // Rows can be reused by the adapter, so the check state is
                                        // rebuilt from listStr rather than left from an earlier
                                        // row.
                                        checkbox.setChecked(listStr.contains(t.getId()));
                                        Log.e("111", "111");
                                        checkbox.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // isChecked already reflects the new state after the
                                                // tap. A fourth check is undone with a toast, so
                                                // listStr holds at most three ids; for example, with
                                                // three ids stored, the next tick is cleared.
                                                if (checkbox.isChecked()) {
                                                    Log.e("2222", "22222222");
                                                    Log.e("2222", "22222222" + listStr.size());
                                                    if (listStr.size() >= 3) {
                                                        CommonTools.showLongToast(ScanActivity.this, "最多只能选三本书");
                                                        checkbox.setChecked(false);
                                                    } else {
                                                        // Look up the id through the holder's current
                                                        // position, not the bound item t, which this
                                                        // listener does not capture.
                                                        listStr.add(scaninfo.get(holder.getposition()).getId());
                                                        checkbox.setChecked(true);
                                                    }

                                                } else {
                                                    checkbox.setChecked(false);
                                                    Log.e("3333333333", "333333333333");
                                                    // Unchecking removes the entry whose id matches this
                                                    // row's book from listStr.
                                                    for (int i = 0; i < listStr.size(); i++) {
                                                        Log.e("444" + listStr.get(i),
                                                                "44444" + scaninfo.get(holder.getposition()).getId());
                                                        if (listStr.get(i).equals(
                                                                scaninfo.get(holder.getposition()).getId())) {
                                                            listStr.remove(i);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                        btn.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Remember the row before loading children. The
                                                // popup's OK button later borrows scaninfo at this
                                                // position, and message 4 removes it.
                                                scaninfoposition = holder.getposition();
                                                // The button toggles the popup: a second tap closes
                                                // it, otherwise the class children are fetched and
                                                // message 5 shows the popup.
                                                if (pop.isShowing()) {
                                                    pop.dismiss();
                                                } else {
                                                    getChildList();
                                                }
                                            }
                                        });

                                    }
                                };
                            }
                            listview.setAdapter(adapters);
                            mLoadingDialog.dismiss();
                        }
                        break;
                    case 3:// LiStScan确认或退回
                        // arg1 carries the row position from request(), so the confirmed or
                        // returned record can be removed from datas.
                        int position = msg.arg1;
                        // Only the reply "1" counts as success. The failure path in request posts
                        // an empty string, which lands in the else branch and shows the failure
                        // toast.
                        if (((String) msg.obj).equals("1")) {
                            datas.remove(position);
                            CommonTools.showShortToast(ScanActivity.this, R.string.successfuloperation);
                            adapter.notifyDataSetChanged();
                        } else {
                            CommonTools.showShortToast(ScanActivity.this, R.string.operationfailed);
                        }
                        mLoadingDialog.dismiss();
                        break;
                    case 4:// BookScan确认
                        // Borrow reply codes as the toasts show them: "0" the child is not a
                        // member, "1" success (the remembered row is removed), "2" more than three
                        // books. Any other reply only closes the dialog.
                        if (((String) msg.obj).equals("0")) {
                            CommonTools.showShortToast(ScanActivity.this, R.string.thechildisnotamember);
                        } else if (((String) msg.obj).equals("1")) {
                            scaninfo.remove(scaninfoposition);
                            CommonTools.showShortToast(ScanActivity.this, R.string.successfuloperation);
                            adapters.notifyDataSetChanged();
                        } else if (((String) msg.obj).equals("2")) {
                            CommonTools.showShortToast(ScanActivity.this, R.string.nomorethanthree);
                        }
                        mLoadingDialog.dismiss();
                        break;
                    case 5:// 获取孩子列表
                        // The BindList is turned into JSON and parsed into ChildDetailInfo rows
                        // for the popup list.
                        childs = new ArrayList<ChildDetailInfo>(JSONArray.parseArray(((BindList) msg.obj).toJsonString(),
                                ChildDetailInfo.class));
                        if (childadapter == null) {
                            childadapter = new CommonAdapter<ChildDetailInfo>(ScanActivity.this, childs,
                                    R.layout.item_drawlibrary) {
                                @Override
                                public void convert(ViewHolder holder, ChildDetailInfo t) {
                                    holder.setImagereurl(R.id.img, t.getChild_img());
                                    holder.setText(R.id.name, t.getChild_name());
                                }

                            };
                        }
                        poplistview.setAdapter(childadapter);
                        // The popup is anchored to the title view's window and centered with a 20
                        // by 20 offset. It stays open until OK succeeds or NO is tapped.
                        pop.showAtLocation((View) findViewById(R.id.tvTitle), Gravity.CENTER, 20, 20);
                        mLoadingDialog.dismiss();
                        break;
                }
            }

            ;
        };
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Binds the views and builds the popup. It must run before the loads in initViews, which use
     * request_button and listview.
     */
    public void initview() {
        request_button = (Button) this.findViewById(R.id.request_button);
        request_button.setOnClickListener(this);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.scanningbooks);
        listview = (ListView) this.findViewById(R.id.listview);
        initpopwindows();
    }

    /**
     * bookscan 进入
     *
     * @param code
     */
    public void listbookMessage(final String code) {
        // Fetches book info for one scanned code from service 1801. The decoded reply goes to the
        // Handler as message 2, which parses it into scaninfo.
        mLoadingDialog = new FlippingLoadingDialog(ScanActivity.this, StringUtils.getText(ScanActivity.this,
                R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                HashMap<String, Object> imap = new HashMap<String, Object>();
                imap.put("code", code);
                try {
                    // The service's data content is Base64 text. Decoding it gives the JSON array
                    // string that the Handler parses.
                    String req = Base64Util.decode(Webservice.request("1801", imap).getDataContent());
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = req;
                    handler.sendMessage(msg);
                } catch (Exception e) { // 请求失败
                    mLoadingDialog.dismiss();
                }
            }
        }.start();
    }

    /*
     * 获取记录列表 state 绘本状态 gcid 班级id code 扫描得到的码
     */

    public void childlist(final String state, final String gcid, final String code) {
        // Fetches borrowing records for a class, state and code from service 1803. The decoded
        // reply goes to the Handler as message 1, which parses it into datas.
        mLoadingDialog = new FlippingLoadingDialog(ScanActivity.this, StringUtils.getText(ScanActivity.this,
                R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                HashMap<String, Object> imap = new HashMap<String, Object>();
                imap.put("gcid", gcid);
                imap.put("state", state);
                imap.put("code", code);
                // Empty startpage and count are sent as they are, with no paging values set.
                imap.put("startpage", "");
                imap.put("count", "");
                try {
                    String req = Base64Util.decode(Webservice.request("1803", imap).getDataContent());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = req;
                    handler.sendMessage(msg);
                } catch (Exception e) { // 请求失败
                    mLoadingDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * 确认申请或归还
     *
     * @param state    新的状态
     * @param position 列表中的位置
     */
    public void request(final String memberid, final String state, final String level, final String titleid,
                        final String borrowid, final int position) {
        // Sends a record's new state to service 1802 and reports through message 3, with arg1 set
        // to the list position so the Handler can drop that row when the reply is "1".
        mLoadingDialog = new FlippingLoadingDialog(ScanActivity.this, StringUtils.getText(ScanActivity.this,
                R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                HashMap<String, Object> imap = new HashMap<String, Object>();
                imap.put("memberid", memberid);
                imap.put("state", state);
                imap.put("level", level);
                imap.put("titleid", titleid);
                imap.put("borrowid", borrowid);
                try {
                    String req = Base64Util.decode(Webservice.request("1802", imap).getDataContent());
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = req;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                } catch (Exception e) { // 请求失败
                    mLoadingDialog.dismiss();
                    // On failure the empty-string message 3 makes the Handler show the failure
                    // toast. Its arg1 is 0, but the row is removed only when the reply is "1".
                    handler.sendMessage(handler.obtainMessage(3, ""));
                }
            }
        }.start();
    }

    // 获取班级孩子列表
    public void getChildList() {
        // Loads the children of the current class, filtered on gc_id, and posts the BindList as
        // message 5, which fills and shows the child popup.
        mLoadingDialog = new FlippingLoadingDialog(ScanActivity.this, StringUtils.getText(ScanActivity.this,
                R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                HashMap<String, Object> imap = new HashMap<String, Object>();
                SqlConds conds = new SqlConds();
                conds.add("gc_id", baseApplication.getGradeClass().getGcId());
                try {
                    // Requests the listed Child columns. The Handler later reads child_img and
                    // child_name from them, and the popup's OK button reads child_id.
                    BindList bindlist = Webservice
                            .RetrieveBindList("Child", "child_id,child_name,child_img,", conds);
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = bindlist;
                    handler.sendMessage(msg);
                } catch (Exception e) { // 请求失败
                    mLoadingDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Builds the child-picker popup once. Its list gets its adapter from message 5, and the field
     * child holds the tapped child until OK or NO clears it.
     */
    public void initpopwindows() {
        view = this.getLayoutInflater().inflate(R.layout.activity_schoolbusposition, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(R.string.thechildreninyourclass);
        poplistview = (ListView) view.findViewById(R.id.listview);
        ok = (Button) view.findViewById(R.id.ok);
        no = (Button) view.findViewById(R.id.no);
        pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Touches outside the popup do not close it, and the popup takes focus so its list and
        // buttons get input.
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                // Clearing the selection means the next opening of the popup starts with no child
                // chosen.
                child = null;
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK needs a child picked from the list. Otherwise it shows a toast and leaves the
                // popup open.
                if (child == null) {
                    CommonTools.showShortToast(ScanActivity.this, R.string.pleasechooseyourchild);
                } else {
                    pop.dismiss();
                    // Borrows the book remembered in scaninfoposition for the chosen child. The
                    // reply arrives as message 4.
                    requestbook(child.getChild_id(), scaninfo.get(scaninfoposition).getCode());
                    child = null;
                }
            }
        });
        poplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row only records the child. Nothing is sent until OK is tapped.
                child = childs.get(position);
            }
        });

    }

    /**
     * Sends a borrow for one child and one book code to service 1802 with state "2" and the other
     * record fields empty. The decoded reply goes to the Handler as message 4.
     */
    public void requestbook(final String childid, final String code) {
        mLoadingDialog = new FlippingLoadingDialog(ScanActivity.this, StringUtils.getText(ScanActivity.this,
                R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                HashMap<String, Object> imap = new HashMap<String, Object>();
                imap.put("childid", childid);
                imap.put("memberid", "");
                imap.put("state", "2");
                imap.put("level", "");
                imap.put("titleid", "");
                imap.put("code", code);
                imap.put("borrowid", "");
                try {
                    String req = Base64Util.decode(Webservice.request("1802", imap).getDataContent());
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = req;
                    handler.sendMessage(msg);
                } catch (Exception e) { // 请求失败
                    mLoadingDialog.dismiss();
                    // Failure posts message 3 rather than 4, so the Handler shows the generic
                    // failure toast.
                    handler.sendMessage(handler.obtainMessage(3, ""));
                }
            }
        }.start();
    }

    /**
     * The request button checks two things in turn: the list must show rows, then at least one
     * book must be checked. Only then are the ids sent to SelectChildActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.request_button) {
            // Zero child views means the list shows no rows, so no book was scanned.
            if (listview.getChildCount() == 0) {
                CommonTools.showShortToast(this, R.string.notscannedbooks);
            } else {
                if (listStr.size() < 1) {
                    CommonTools.showLongToast(ScanActivity.this, "请选择图书");
                } else {
                    Intent intent = new Intent(this, SelectChildActivity.class);
                    // 将选中的图书id传递过去

                    scaninfo.size();
                    // Joins the checked ids with commas, for example ["a","b","c"] becomes
                    // "a,b,c".
                    String book = "";
                    for (int i = 0; i < listStr.size(); i++) {
                        if (i == 0) {
                            book = listStr.get(0);
                        } else {
                            book = book + "," + listStr.get(i);
                        }
                    }
                    Log.e("ggggg", "gggg   " + book);


                    intent.putExtra("titleid", book);
                    // Request code 1000 is matched in onActivityResult.
                    startActivityForResult(intent, 1000);
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When SelectChildActivity returns RESULT_OK for request 1000, this screen closes. Any
        // other result keeps it open with the current selection.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            this.finish();
        }
    }

}
