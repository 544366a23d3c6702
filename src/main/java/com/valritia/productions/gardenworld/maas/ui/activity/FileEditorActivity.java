/*
 * Shows an editing screen with pages on the left and the selected page's form controls on the
 * right, loads both from the server and posts edited values back. requestPages fetches the page
 * list, and its reply triggers requestPageControls for the first page; tapping a page or the save
 * button runs commit, which appends entries from map to the save list and posts that list through
 * save. Every network reply and every upload message becomes a Message handled on the main thread
 * by handler, which dispatches on arg1. Picking an image for an "img" row starts
 * FileEditorMultPost, whose messages drive a progress dialog and, on success, add the image to
 * save and datalist. map, save, datalist and the selection indexes are state shared by the
 * listeners, the handler and the right adapter.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.FileEditorMultPost;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FielEditorDataOneEntity;
import com.valritia.productions.gardenworld.maas.entity.FielEditorDataTwoEntity;
import com.valritia.productions.gardenworld.maas.entity.FileEditorLeftEntity;
import com.valritia.productions.gardenworld.maas.entity.FileEditorLeftTwoEntity;
import com.valritia.productions.gardenworld.maas.entity.FileEditorMapEntity;
import com.valritia.productions.gardenworld.maas.entity.FileEditorRightEntity;
import com.valritia.productions.gardenworld.maas.entity.FileEditorSaveEntity;
import com.valritia.productions.gardenworld.maas.ui.adapter.FileEditorListRightAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * All screen state lives in fields that the listeners, the handler and both adapters read and
 * write on the main thread, so no locking is used.
 */
public class FileEditorActivity extends BaseActivity {
    private TextView tvTitle;
    private Button btnOk;
    private ListView left, right;
    private FileEditorListLeftAdapter adapter;
    private FileEditorListRightAdapter radapter;
    /**
     * Index of the selected page in list_lefttwo; the left adapter highlights this row, and it is
     * passed to the right adapter. It starts at 0, so the first page counts as selected before any
     * tap.
     */
    private int viewjudge = 0;
    private List<FileEditorLeftTwoEntity> list_lefttwo;
    private FileEditorLeftEntity list_left;
    private List<FileEditorRightEntity> list_right;
    /**
     * Local path of the last picked image; holds the text "null" rather than a null reference
     * until a pick, and again after each page switch.
     */
    private String picturePath = "null";
    private String pageid, mainid,pictureURL;
    /**
     * Field id/value pairs of the current page, re-created empty when the page list arrives and
     * shared with the right adapter; commit and the upload success branch read it.
     */
    private List<FileEditorMapEntity> map;
    /**
     * Entries posted by save; grows with every commit and successful upload and is emptied only
     * when a new page list arrives.
     */
    private List<FileEditorSaveEntity> save;
    /**
     * Row index in list_right of the image control last tapped; the upload reply is stored against
     * this row's id.
     */
    private int rightjudge = 0;
    private String id_2;
    private List<FielEditorDataOneEntity> datalist;
    private List<FielEditorDataTwoEntity> datatwolist;
    /**
     * Row view of the tapped image control; onActivityResult shows the picked bitmap in its iv_one
     * image.
     */
    private View v;
    private ImageView imageView;
    private List<String> str;
    private ArrayList<String> lists;
    private ProgressDialog progressDialog;
    /**
     * Counts progress messages of the running upload; it resets to 0 when the final reply arrives.
     */
    private int pic_size = 0;
    /**
     * Set once an upload reply starts with "cli"; after that, failure messages with arg1 8 are
     * ignored.
     */
    private boolean uploadSucceeded = false;
    /**
     * 0 after the save button and 1 after a page switch; with 1 the save-success and
     * request-failure toasts are suppressed, while the save-failed toast still shows.
     */
    private int judge = 0;//判断是否点击提交
    /**
     * Byte size of the last decoded picked image; left unchanged when decoding returns null.
     */
    private long size;
    /**
     * url must contain "&schemeid=" followed later by "&stuid" for the schemeid extraction; trem
     * is sent as termid.
     */
    private String url,trem;
    private FielEditorDataTwoEntity dataTwoEntity;
    private FielEditorDataOneEntity dataOneEntity;

    public FileEditorActivity() {
        super(R.layout.activity_fileeditor);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        left = (ListView) findViewById(R.id.left);
        right = (ListView) findViewById(R.id.right);
    }

    @Override
    protected void initEvents() {
        tvTitle.setText("编辑");
        btnOk.setText("保存");
        // mainid goes into every save entry, id is sent as stuid, and url supplies schemeid.
        mainid = getIntent().getStringExtra("mainid");
        id_2 = getIntent().getStringExtra("id");
        url = getIntent().getStringExtra("url");
        trem=getIntent().getStringExtra("trem");
        left.setVerticalScrollBarEnabled(true);
        right.setVerticalScrollBarEnabled(true);
        // datalist and datatwolist are created once here; datatwolist is never replaced, so
        // everything later added to it accumulates for the life of the screen.
        lists = new ArrayList<String>();
        datalist = new ArrayList<FielEditorDataOneEntity>();
        datatwolist = new ArrayList<FielEditorDataTwoEntity>();
        left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A page switch clears the picked-image path and moves the highlight to the tapped
                // row.
                picturePath = "null";
                viewjudge = i;
                adapter.notifyDataSetChanged();
                // Selecting a page saves the current field values into datalist, records the page,
                // loads that page's controls and then saves silently.
                // Each pass adds another datalist entry, and every entry wraps the same growing
                // datatwolist.
                for (int j = 0; j < map.size(); j++) {
                    dataTwoEntity = new FielEditorDataTwoEntity(map.get(j).getId(), map.get(j).getValue());
                    datatwolist.add(dataTwoEntity);
                    dataOneEntity = new FielEditorDataOneEntity(pageid, datatwolist);
                    datalist.add(dataOneEntity);
                }
                // pageid changes only after the snapshot loop, so the snapshot is tagged with the
                // page being left.
                pageid = list_lefttwo.get(i).getId();
                // The controls reply is queued to handler on the main thread, so it cannot be
                // handled before commit below runs; commit therefore posts the values map holds
                // for the page being left.
                requestPageControls(list_lefttwo.get(i).getOrderno(), list_lefttwo.get(i).getId());
                judge = 1;
                commit();
            }
        });
        right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only rows whose control type is "img" react to a tap; the row index and view are
                // kept for onActivityResult, and request code 1 ties the gallery result back to
                // it.
                if (list_right.get(i).getCtrltype().equals("img")) {
                    rightjudge = i;
                    v = view;
                    imageView = (ImageView) view.findViewById(R.id.iv_one);
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // judge 0 lets the save result show its success or failure toast.
                judge = 0;
                commit();
            }
        });
        // Starts the chain: page list first, then the controls of the first page.
        requestPages();
    }

    /**
     * Appends one save entry per field in map, then posts the whole save list. save is only
     * re-created when the page list arrives, so later commits resend earlier entries too. Does
     * nothing until the page list has loaded.
     */
    public void commit() {
        if (map == null || save == null) {
            return;
        }
        Log.e("555", map.size() + "   f");
        for (int i = 0; i < map.size(); i++) {
            map.get(i).getId();
            save.add(new FileEditorSaveEntity(map.get(i).getValue(), map.get(i).getPageid(),
                    mainid, map.get(i).getId()));
            Log.e("111", map.get(i).getId() + "   f");
            Log.e("222", mainid + "   f");
            Log.e("333", pageid + "   f");
            Log.e("444", map.get(i).getValue() + "   f");

        }
        save();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only gallery picks made with request code 1; a cancelled pick leaves everything
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Resolves the picked content URI to a file path through the media DATA column, taking
            // the first row.
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            // A fresh single-path list is handed to the uploader, so each upload sends exactly one
            // file.
            lists = new ArrayList<String>();
            Log.e("imgimgimgimgimgimg", "img   " + picturePath);
            lists.add(picturePath);
            cursor.close();
            // Non-cancelable 0 to 100 progress dialog, advanced and dismissed by the arg1 6 and 8
            // messages in handler.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(StringUtils.getText(this,
                    R.string.uploadpleasewaitamoment));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The upload runs on a newly created cached thread pool and reports back only through
            // handler.
            new FileEditorMultPost(lists, handler)
                    .executeOnExecutor(Executors.newCachedThreadPool());
            // The preview is set from the local file right away, before the upload finishes; if
            // decodeFile returns null the image is cleared and size keeps its previous value.
            imageView = (ImageView) v.findViewById(R.id.iv_one);
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                size = getBitmapsize(bitmap);
            }
        }
    }

    /**
     * Returns the bitmap's pixel byte count: getByteCount from API 12 on, otherwise row bytes
     * times height. A 100x50 ARGB_8888 bitmap gives 400 x 50 = 20000.
     */
    public long getBitmapsize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Finishes without saving; values still in map are not posted.
     */
    public void onBackBtn(View view) {
        finish();
    }

    /**
     * Posts ouId and schemeid to fetch the page list; success forwards the data content as arg1 1,
     * any failure as arg1 0.
     */
    public void requestPages() {
        RequestParams params = new RequestParams();
        params.add("ouId", BaseApplication.getOuId());
        int i = url.indexOf("&schemeid=");
        int j = url.indexOf("&stuid");
        // i + 10 skips the ten characters of "&schemeid=", so for "...&schemeid=42&stuid=7" the
        // value is "42".
        params.add("schemeid",url.substring(i + 10, j));
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = response.getDataContent();
                FileEditorActivity.this.handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String error_msg) {
                Message msg = new Message();
                msg.arg1 = 0;
                FileEditorActivity.this.handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.FILEEDITORONE, params, handler);
    }

    /**
     * Fetches the controls of one page, chosen by orderno together with scheme, term and student;
     * success arrives in handler as arg1 2.
     */
    public void requestPageControls(String orderno, String id) {
        RequestParams params = new RequestParams();
        params.put("ouId", BaseApplication.getOuId());
        int i = url.indexOf("&schemeid=");
        int j = url.indexOf("&stuid");
        // Same schemeid extraction as in requestPages; it needs the same url shape.
        params.put("schemeid",url.substring(i + 10, j));
        params.put("termid", trem);
        params.put("stuid", id_2);
        params.put("orderno", orderno);
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 2;
                msg.obj = response.getDataContent();
                Log.e("ggggggggggggggggggg", "gggg" + msg.obj);
                FileEditorActivity.this.handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String error_msg) {
                Message msg = new Message();
                msg.arg1 = 0;
                FileEditorActivity.this.handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.FILEEDITORTWO, params, handler);
    }

    /**
     * Serializes the entire save list with fastjson into the content parameter, so every entry
     * gathered since the last page-list reply is sent again. A data content of "1" in the reply
     * means success (arg1 3).
     */
    public void save() {
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getOuId());
        String content = JSON.toJSONString(save);
        Log.e("ouid",BaseApplication.getOuId()+" ;;;;;;;;;;;;;;;;;;;");
        Log.e("content",content+" ;;;;;;;;;;;;;;;;;;;;");
        params.add("content", content);
        GenericResponseHandler handler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse response) {
                Message msg = new Message();
                msg.arg1 = 3;
                msg.obj = response.getDataContent();
                FileEditorActivity.this.handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String error_msg) {
                Message msg = new Message();
                msg.arg1 = 0;
                FileEditorActivity.this.handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.FILEEDITORSAVE, params, handler);

    }

    /**
     * arg1 selects the case: 1 page list, 2 page controls, 3 save result, 6 upload progress or
     * reply, 8 upload failure, 0 any failed request. Codes 6 and 8 are not sent by this class's
     * own requests; they come through FileEditorMultPost, which is given this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                // A new page list drops any pending save entries and field values, and the new map
                // object is what the next right adapter receives.
                map = new ArrayList<FileEditorMapEntity>();
                save = new ArrayList<FileEditorSaveEntity>();
                JSONObject json = JSON.parseObject(msg.obj + "");
                JSONArray array = json.getJSONArray("page");
                list_lefttwo = JSON.parseArray(array.toJSONString(),
                        FileEditorLeftTwoEntity.class);
                // pageid is taken from the first page only while no other page is selected, yet
                // the controls requested below are always those of the first page.
                if (viewjudge == 0) {
                    pageid = list_lefttwo.get(viewjudge).getId();
                }
                adapter = new FileEditorListLeftAdapter();
                left.setAdapter(adapter);
                requestPageControls(list_lefttwo.get(0).getOrderno(), list_lefttwo.get(0).getId());
            } else if (msg.arg1 == 2) {
                // Each controls reply builds a new right adapter over the shared map and datalist
                // with the current selection and page id.
                list_right = JSONArray.parseArray(msg.obj + "", FileEditorRightEntity.class);
                radapter = new FileEditorListRightAdapter(FileEditorActivity.this, list_right,
                        map, datalist, viewjudge, pageid);
                right.setAdapter(radapter);
            } else if (msg.arg1 == 3) {
                // Save succeeded only when the data content is exactly "1"; success is silent
                // after a page switch, failure always shows a toast.
                if ("1".equals(msg.obj.toString())) {
                    if (judge == 0) {
                        CommonTools.showShortToast(FileEditorActivity.this, R.string.submitsuccess);
                    }
                } else {
                    CommonTools.showShortToast(FileEditorActivity.this, R.string.submitfailed);
                }
            } else if (msg.arg1 == 6) {
                // Without a network the upload is abandoned: both dialogs close, two toasts show
                // and no progress is recorded.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(BaseApplication.getInstance(),
                            R.string.networkconnectionnotopen);
                    FileEditorActivity.this.dismissLoadingDialog();
                    progressDialog.dismiss();
                    CommonTools.showShortToast(BaseApplication.getInstance(),
                            R.string.uploadavatarfailed);
                    return;
                }
                if (pic_size - 1 == 98) {
                    progressDialog.setProgress(98);
                }
                // The nth progress message sets progress n - 2: the first sets -1, the third sets
                // 1.
                progressDialog.setProgress(pic_size - 1);
                pic_size++;
                // A payload longer than seven characters is treated as the final reply and resets
                // the counter; shorter ones are progress ticks only.
                if (msg.obj.toString().length() > 7) {
                    pic_size = 0;
                    // A reply starting with "cli" counts as success, and its whole text is used as
                    // the picture reference.
                    if (msg.obj.toString().substring(0, 3).equals("cli")) {
                        progressDialog.setProgress(100);
                        progressDialog.dismiss();
                        CommonTools.showShortToast(FileEditorActivity.this,
                                R.string.uploadavatarsuccess);
                        uploadSucceeded = true;

                        // As on a page switch, the current field values are snapshotted into
                        // datalist before the image value is added.
                        for (int j = 0; j < map.size(); j++) {
                            dataTwoEntity = new FielEditorDataTwoEntity(map.get(j).getId(), map.get(j).getValue());
                            datatwolist.add(dataTwoEntity);
                            dataOneEntity = new FielEditorDataOneEntity(pageid, datatwolist);
                            datalist.add(dataOneEntity);
                        }

                        pictureURL = msg.obj.toString();
                        // The datalist entry for the image control holds the local file path,
                        // while save gets the server reply.
                        dataTwoEntity = new FielEditorDataTwoEntity(list_right.get(rightjudge).getId(), picturePath);
                        datatwolist.add(dataTwoEntity);
                        dataOneEntity = new FielEditorDataOneEntity(pageid, datatwolist);
                        datalist.add(dataOneEntity);
                        Log.e("vvvvvvvvvvvvvvvvvvv", pictureURL + "   sff");
                        // This entry is prefixed with UPLOAD_IMG, but the loop below also matches
                        // it and sets its value to the bare reply, so every save entry for this
                        // control ends with the unprefixed text.
                        save.add(new FileEditorSaveEntity(PssUrlConstants.UPLOAD_IMG + pictureURL, pageid, mainid,
                                list_right.get(rightjudge).getId()));

                        for (int i = 0; i < save.size(); i++) {
                            if (list_right.get(rightjudge).getId().equals(save.get(i).getCtrlid())) {
                                save.get(i).setValue(pictureURL);
                            }
                        }

                        // Removes an entry when any later entry shares a field id with it, keeping
                        // the later one; on a match, remove(i--) makes the next pass recheck the
                        // same index. Since every entry wraps the same datatwolist, non-empty
                        // entries all match: A, B, C reduce to C.
                        for (int i = 0; i < datalist.size(); i++) {
                            later:
                            for (int k = datalist.size() - 1; k > i; k--) {
                                for (int l = 0; l < datalist.get(i).getList().size(); l++) {
                                    for (int j = datalist.get(k).getList().size() - 1; j >= 0; j--) {
                                        if (datalist.get(i).getList().get(l).getId().equals(datalist.get(k).getList().get(j).getId())) {
                                            datalist.remove(i--);
                                            break later;
                                        }
                                    }
                                }

                            }
                        }

                    } else if (!msg.obj.toString().substring(0, 3).equals("cli")
                            && !msg.obj.toString().substring(0, 3).equals("[\"c")) {
                        // Any other long reply that starts with neither "cli" nor "[\"c" closes
                        // the dialog as a failed upload; "[\"c" replies change nothing.
                        progressDialog.dismiss();
                        CommonTools.showShortToast(FileEditorActivity.this,
                                R.string.uploadavatarfailed);
                    }
                }
            } else if (msg.arg1 == 0) {
                // Any request failure closes the base loading dialog; the retry toast shows only
                // while judge is 0, that is at load time or after an explicit save.
                mLoadingDialog.dismiss();
                if (judge == 0) {
                    CommonTools.showShortToast(FileEditorActivity.this, R.string.pleasetryagain);
                }
            } else if (msg.arg1 == 8) {
                // Reports failure only when no upload has succeeded. uploadSucceeded is never set back
                // to false here.
                if (!uploadSucceeded) {
                    progressDialog.dismiss();
                    CommonTools.showShortToast(FileEditorActivity.this,
                            R.string.uploadavatarfailed);
                }
            }
        }
    };


    /**
     * Lists the page names from list_lefttwo and shows the marker view only on the row at
     * viewjudge; getItem returns the position itself rather than an entity.
     */
    public class FileEditorListLeftAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // list_lefttwo must be loaded before this adapter is attached, which the arg1 1 case
            // ensures by creating it only after parsing.
            return list_lefttwo.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View v, ViewGroup viewGroup) {
            final ViewHolder holder;
            View view;
            // Inflates a row only when no recycled view is offered; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (v == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(FileEditorActivity.this).inflate(R.layout.item_fileeditorleft, null);
                holder.txt = (TextView) view.findViewById(R.id.txt);
                holder.view = view.findViewById(R.id.view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
                view = v;
            }

            holder.txt.setText(list_lefttwo.get(position).getName());
            if (viewjudge == position) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        class ViewHolder {
            TextView txt;
            View view;
        }
    }
}
