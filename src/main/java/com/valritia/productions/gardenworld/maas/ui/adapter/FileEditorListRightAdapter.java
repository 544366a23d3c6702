/*
 * Builds one form row for each field in list, choosing a textbox, image or textarea layout from
 * the field's ctrltype. A row's value comes from the most recent edit made this session, otherwise
 * from a matching saved entry in datalist, otherwise from the field's own value. Text edits are
 * appended to the caller's map list as FileEditorMapEntity objects tagged with pageid, and then
 * pruned so each id keeps only its latest entry. The view passed in is never reused; every call
 * inflates a fresh row.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FielEditorDataOneEntity;
import com.valritia.productions.gardenworld.maas.entity.FileEditorMapEntity;
import com.valritia.productions.gardenworld.maas.entity.FileEditorRightEntity;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maaslib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileEditorListRightAdapter extends BaseAdapter {
    private Context context;
    private List<FileEditorRightEntity> list;
    LayoutInflater inflater;
    private  List<FileEditorMapEntity> map;
    private List<FielEditorDataOneEntity> datalist;
    private int  viewjudge;
    TextView tex;
    LinearLayout linearLayout = null;
    private Integer index = -1;
    /**
     * getViewTypeCount reports three layouts, but getItemViewType keeps BaseAdapter's default of 0
     * for every row.
     */
    final int VIEW_TYPE = 3;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    private String pageid;
    /**
     * Text typed into each row, keyed by list position. It outlives the row's EditText, so a row
     * that is rebuilt shows the latest edit rather than the saved or default value.
     */
    private Map<Integer, String> editedText = new HashMap<>();

    public FileEditorListRightAdapter(Context context, List<FileEditorRightEntity> list, List<FileEditorMapEntity> map, List<FielEditorDataOneEntity> datalist, int viewjudge,String pageid) {
        this.context = context;
        this.list = list;
        this.map = map;
        this.datalist = datalist;
        this.viewjudge = viewjudge;
        this.pageid = pageid;
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        // list must be non-null; each of its entries becomes one row.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item object and no stable id; getView reads list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    static class ViewHolder1 {
        TextView tv1;
        EditText et;
    }
    static class ViewHolder2 {
        ImageView iv2;
        TextView tv;
    }
    static class ViewHolder3 {
        TextView tv;
        EditText et;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHolder2 = null;
        ViewHolder3 viewHolder3 = null;

        int type = 0;
        // Any other ctrltype leaves type at 0, so the field gets the textbox layout.
        if (list.get(position).getCtrltype().equals("textbox")) {
            type = TYPE_1;
        } else if (list.get(position).getCtrltype().equals("img")) {
            type = TYPE_2;
        } else if (list.get(position).getCtrltype().equals("textarea")) {
            type = TYPE_3;
        }

        // 每次都重新充气视图，不复用现有视图
        inflater = LayoutInflater.from(context);
        switch (type) {
            case TYPE_1:
                // Because every call creates a new EditText, the watcher attached below never
                // lands twice on the same EditText.
                view = inflater.inflate(R.layout.item_fileeditorright_one, parent, false);
                viewHolder1 = new ViewHolder1();
                viewHolder1.tv1 = (TextView) view.findViewById(R.id.tv);
                viewHolder1.et = (EditText) view.findViewById(R.id.et);
                view.setTag(viewHolder1);
                break;
            case TYPE_2:
                view = inflater.inflate(R.layout.item_fileeditorright_two, parent, false);
                viewHolder2 = new ViewHolder2();
                viewHolder2.iv2 = (ImageView) view.findViewById(R.id.iv_one);
                viewHolder2.tv = (TextView) view.findViewById(R.id.tv);
                view.setTag(viewHolder2);
                break;
            case TYPE_3:
                view = inflater.inflate(R.layout.item_fileeditorright_three, parent, false);
                viewHolder3 = new ViewHolder3();
                viewHolder3.et = (EditText) view.findViewById(R.id.et);
                viewHolder3.tv = (TextView) view.findViewById(R.id.tv);
                view.setTag(viewHolder3);
                break;
        }
        switch (type) {
            case TYPE_1:
                viewHolder1.tv1.setText(list.get(position).getName());
                //恢复已保存的值
                int flag = 0;
                // Scans every saved group. Each match overwrites the text, so if an id appears
                // more than once, the last match in datalist order is shown.
                for (int i = 0; i < datalist.size(); i++) {
                    for (int j = 0; j < datalist.get(i).getList().size(); j++) {
                        if (list.get(position).getId().equals(datalist.get(i).getList().get(j).getId())) {
                            viewHolder1.et.setText("" + datalist.get(i).getList().get(j).getValue());
                            flag = flag + 1;
                        }
                    }
                }
                // Uses the field's own value only when nothing was saved and it has one.
                if (flag == 0 && list.get(position).getValue() != null) {
                    viewHolder1.et.setText("" + list.get(position).getValue());
                }
                // A session edit wins over both the saved and the default value. These setText
                // calls run before the watcher is attached, so restoring a value adds nothing to
                // map.
                if (editedText.containsKey(position)) {
                    viewHolder1.et.setText(editedText.get(position));
                }
                // Textbox rows record on every change in onTextChanged and again in
                // afterTextChanged; the pruning pass removes the duplicate that this leaves.
                viewHolder1.et.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        map.add(new FileEditorMapEntity(list.get(position).getId(), s.toString(),pageid));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        editedText.put(position, s.toString());
                        map.add(new FileEditorMapEntity(list.get(position).getId(), s.toString(),pageid));
                        // For each pair with the same id, the earlier entry is removed and the
                        // later one kept; pageid is not compared. Example: [A:"x", B:"y", A:"xy"]
                        // with i=0, j=2 matches, so A:"x" is removed, giving [B:"y", A:"xy"].
                        for (int i = 0; i < map.size(); i++) {
                            for (int j = map.size() - 1; j > i; j--) {
                                if (map.get(i).getId().equals(map.get(j).getId())) {
                                    map.remove(i);
                                }
                            }
                        }
                    }
                });

                break;
            case TYPE_2:
                //恢复已保存的值
                viewHolder2.tv.setText(list.get(position).getName());
                int flag2 = 0;
                Log.e("aaaaaaaaaaaaaaaaa","img   "+datalist.size());
                for (int i = 0; i < datalist.size(); i++) {
                    for (int j = 0; j < datalist.get(i).getList().size(); j++) {
                        Log.e("bbbbbbbbbbbbbbbbbbb", "img   " + datalist.get(i).getList().size());
                        Log.e("ccccccc", "img   "+list.get(position).getId()+"    d  "+datalist.get(i).getList().get(j).getId());
                        if (list.get(position).getId().equals(datalist.get(i).getList().get(j).getId())) {
                            // A saved image value is handed to Glide exactly as stored, with no
                            // URL prefix, unlike the field default below.
                            Glide.with(context).load(datalist.get(i).getList().get(j).getValue())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(viewHolder2.iv2);
                            flag2 = flag2 + 1;
                            Log.e("adapteradapterimg", "img   "+datalist.get(i).getList().get(j).getValue());
                        }
                    }
                }
                // Falls back to the field's own value, prefixed with DOWNLOAD_IMG, only when no
                // saved entry matched and that value is non-empty; otherwise the ImageView keeps
                // what the layout gives it.
                if (flag2 == 0 && list.get(position).getValue()!=null && !list.get(position).getValue().isEmpty()){
                    Glide.with(context).load(PssUrlConstants.DOWNLOAD_IMG + list.get(position).getValue())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder2.iv2);
                }
                break;
            case TYPE_3:
                viewHolder3.tv.setText(list.get(position).getName());
                //恢复已保存的值
                int flag3=0;
                for (int i = 0; i < datalist.size(); i++) {
                    for (int j = 0; j < datalist.get(i).getList().size(); j++) {
                        if (list.get(position).getId().equals(datalist.get(i).getList().get(j).getId())) {
                            viewHolder3.et.setText("" + datalist.get(i).getList().get(j).getValue());
                            flag3 = flag3 + 1;
                        }
                    }
                }
                if (flag3 == 0 && list.get(position).getValue() != null) {
                    viewHolder3.et.setText("" + list.get(position).getValue());
                }
                if (editedText.containsKey(position)) {
                    viewHolder3.et.setText(editedText.get(position));
                }
                // Textarea rows record only in afterTextChanged, pruning by id in the same way as
                // textbox rows.
                viewHolder3.et.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        editedText.put(position, s.toString());
                        map.add(new FileEditorMapEntity(list.get(position).getId(), s.toString(),pageid));
                        for (int i = 0; i < map.size(); i++) {
                            for (int j = map.size() - 1; j > i; j--) {
                                if (map.get(i).getId().equals(map.get(j).getId())) {
                                    map.remove(i);
                                }
                            }
                        }
                    }
                });
                break;


        }

        return view;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, fills only the image
     * dimensions into options; ImageUtils then derives a sample size for a 480 by 800 target. The
     * second pass decodes the pixels at that reduced scale.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = ImageUtils.calculateInSampleSize(options,480,800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
