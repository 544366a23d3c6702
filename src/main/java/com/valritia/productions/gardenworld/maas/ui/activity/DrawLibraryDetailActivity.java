/*
 * Lists the books borrowed or requested by one child, passed in as the "child" extra, and lets
 * staff move a book to its next state. A long press stores the book and its position and toggles a
 * confirmation popup. The popup's OK button calls request with the state raised by one. request
 * calls Webservice operation "1802" on a worker thread and posts the Base64-decoded reply. The
 * handler removes the row when the reply is "1", refreshes the list and closes the loading dialog,
 * while code 2 shows a failure toast. Both back paths open DrawLibraryActivity and finish this
 * one.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryBook;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryChildInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * 图书馆图片
 */
public class DrawLibraryDetailActivity extends BaseActivity {
    private ImageView img_cate;
    private TextView cate_name;
    private TextView cate_desc;
    private ListView list_consultview;
    private DrawLibraryChildInfo info;
    private CommonAdapter<DrawLibraryBook> adapter;
    private Handler handler;
    private FlippingLoadingDialog mLoadingDialog;
    private TextView tvTitle;
    private PopupWindow pop;
    private View view;
    private Button ok;
    private Button no;
    private TextView listview;
    private DrawLibraryBook book;
    private int position;

    public DrawLibraryDetailActivity() {
        super(R.layout.activity_drawlibrarydetail);
    }

    @Override
    protected void initViews() {
        // info must be present with a non-empty book list, because initpopwindows reads the first
        // book.
        info = (DrawLibraryChildInfo) getIntent().getSerializableExtra("child");
        initview();
        // The popup has to exist before the long-click listener below can show or dismiss it.
        initpopwindows();
        tvTitle.setText(StringUtils.getText(DrawLibraryDetailActivity.this, R.string.picturedetails));
        cate_desc.setVisibility(View.GONE);
        // The image URL is DOWNLOAD_IMG followed by the child's image name; the same drawable
        // serves as placeholder and error image.
        Picasso.with(this).load(PssUrlConstants.DOWNLOAD_IMG + info.getChildimg()).placeholder(R.drawable.name).error(R.drawable.name).into(img_cate);
        cate_name.setText(info.getChildname());
        if (adapter == null) {
            adapter = new CommonAdapter<DrawLibraryBook>(DrawLibraryDetailActivity.this, info.getBook(), R.layout.item_drawlibrarydetail) {
                @Override
                public void convert(ViewHolder holder, DrawLibraryBook book) {
                    holder.setImagereurlNoCrile(R.id.img_consult_, book.getTitleimg());
                    holder.setText(R.id.tvDate_name, book.getTitlename());
                    holder.setText(R.id.topic_name, book.getBorrowtime());
                    // State "1" shows the application label and "2" the borrowing label.
                    if (book.getState().equals("1")) {
                        holder.setText(R.id.topic_number, StringUtils.getText(DrawLibraryDetailActivity.this, R.string.application));
                    } else if (book.getState().equals("2")) {
                        holder.setText(R.id.topic_number, StringUtils.getText(DrawLibraryDetailActivity.this, R.string.borrowingin));
                    }
                    // Remaining copies are booknum minus borrownum, e.g. 5 and 2 show "剩3本"; both
                    // values must parse as integers.
                    holder.setText(R.id.tvDate_duan, "剩" + (Integer.parseInt(book.getBooknum()) - Integer.parseInt(book.getBorrownum())) + "本");
                }
            };

        }
        list_consultview.setAdapter(adapter);
        list_consultview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The book and position are kept in fields because the OK callback and the handler
                // run later and read them.
                book = info.getBook().get(position);
                DrawLibraryDetailActivity.this.position = position;
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    // Shown centered in the window, anchored on the title view, with a 20,20
                    // offset.
                    pop.showAtLocation((View) findViewById(R.id.tvTitle), Gravity.CENTER, 20, 20);
                }
                return true;
            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // A reply of "1" removes the book at the stored position from info's list
                    // before the adapter is notified.
                    if (((String) msg.obj).equals("1")) {
                        info.getBook().remove(position);
                    }
                    adapter.notifyDataSetChanged();
                    CommonTools.showShortToast(DrawLibraryDetailActivity.this, R.string.successfuloperation);
                    mLoadingDialog.dismiss();
                } else if (msg.what == 2) {
                    CommonTools.showShortToast(DrawLibraryDetailActivity.this, R.string.operationfailed);
                }
            }
        };

    }

    public void initview() {
        img_cate = (ImageView) findViewById(R.id.img_cate);
        cate_name = (TextView) findViewById(R.id.cate_name);
        cate_desc = (TextView) findViewById(R.id.cate_desc);
        list_consultview = (ListView) findViewById(R.id.list_consultview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    public void initpopwindows() {
        view = getLayoutInflater().inflate(R.layout.activity_schoolbusposition_dialog, null);
        listview = (TextView) view.findViewById(R.id.listview);
        // The prompt is set once, from the first book's state: "1" asks to agree to lend and "2"
        // asks to agree to return.
        if (info.getBook().get(0).getState().equals("1")) {
            listview.setText(StringUtils.getText(this, R.string.besuretoagreetoborrow));
        } else if (info.getBook().get(0).getState().equals("2")) {
            listview.setText(StringUtils.getText(this, R.string.besuretoagreetoreturn));
        }
        ok = (Button) view.findViewById(R.id.ok);
        no = (Button) view.findViewById(R.id.no);
        pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take focus; touches outside it do not close it.
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next state is the current one plus one, e.g. "1" becomes "2", so the state
                // must be numeric.
                request(info.getMemberid(), "" + (Integer.parseInt(book.getState()) + 1), book.getLevel(), book.getTitleid(), book.getBorrowid());
                pop.dismiss();
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    public void onBackBtn(View view) {
        // Opens a new library screen instead of returning to an earlier one, the same as
        // onBackPressed.
        startActivity(new Intent(DrawLibraryDetailActivity.this, DrawLibraryActivity.class));
        finish();
    }

    public void request(final String memberid, final String state, final String level, final String titleid, final String borrowid) {
        // A new dialog is created on each request; the handler's code 1 branch dismisses it.
        mLoadingDialog = new FlippingLoadingDialog(this, StringUtils.getText(DrawLibraryDetailActivity.this, R.string.dataprocessing) + ".\t.\t.");
        mLoadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("memberid", memberid);
                maps.put("state", state);
                maps.put("level", level);
                maps.put("titleid", titleid);
                maps.put("borrowid", borrowid);
                String datas = null;
                try {
                    // The reply's data content is Base64-decoded, and the handler compares the
                    // decoded text with "1".
                    datas = Base64Util.decode(Webservice.request("1802", maps).getDataContent());
                    Message message = new Message();
                    message.what = 1;
                    message.obj = datas;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                    // Any exception, including a decoding failure, reports failure through code 2.
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(DrawLibraryDetailActivity.this, DrawLibraryActivity.class));
        finish();
    }
}
