/*
 * Shows a grid of information categories for the section chosen by the "tag" intent extra, and
 * opens either a category or the search screen from it. initViews sets the title, wires the search
 * and item-click handlers, and binds the adapter to three parallel lists. It then calls
 * getBaby_text, whose async response refills those lists and notifies the adapter. The adapter
 * holds the same list objects as the activity, so the lists are cleared and refilled in place and
 * never replaced. For the "yezs" tag it also fires deleteDot, whose success result is ignored.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInformationFragment extends BaseActivity {

    // -----------------变量定义------------------------------------------------
    private GridView gridviewCate;
    /**
     * Parallel lists indexed by grid position: entry i of imgs, cateNames and cateIds describe the
     * same category, and listAdapter holds these same objects by reference.
     */
    private ListHealthAdapter listAdapter;
    private List<String> imgs = new ArrayList<String>();
    private List<String> cateNames = new ArrayList<String>();
    private List<String> cateIds = new ArrayList<String>();
    private LinearLayout layNewmail;
    private ImageView mail_new;
    private TextView tvTitle;
    private String tag;
    private LinearLayout informaLinearLayout;
    /**
     * Path segment placed between PssUrlConstants.DOWNLOAD_IMG and the image name when the adapter
     * builds a thumbnail URL.
     */
    private final String URL = "client/maa/information/";

    public HealthInformationFragment() {
        super(R.layout.activity_healthinfomation_cate);
    }

    @Override
    protected void initViews() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The "tag" extra picks the section. "yezs" sets the parenting title and also calls
        // deleteDot, "bbsw" sets the baby-things title, and any other value leaves the layout's
        // own title text.
        tag = getIntent().getStringExtra("tag");
        if (tag.equals("yezs")) {
            tvTitle.setText(StringUtils.getText(this, R.string.parentingknowledge));
            deleteDot();
        } else if (tag.equals("bbsw")) {
            tvTitle.setText(StringUtils.getText(this, R.string.babythings));
        }
        mail_new = (ImageView) findViewById(R.id.mail_new);
        // The header's right slot is reused as a search button, which opens
        // KnowledgesearchActivity with the same tag.
        mail_new.setImageResource(R.drawable.search);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        layNewmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthInformationFragment.this, KnowledgesearchActivity.class);
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        });
        informaLinearLayout = (LinearLayout) findViewById(R.id.informaLinearLayout);
        // Padding and spacing scale with screen width. On a 1080 px screen this gives 25 px left
        // padding (1080/43 in integer division), 10 px right padding and 24 px vertical spacing
        // (1080/45).
        informaLinearLayout.setPadding(mScreenWidth / 43, 0, mScreenWidth / 100, 0);
        gridviewCate = (GridView) findViewById(R.id.informa_cate);
        gridviewCate.setVerticalSpacing(mScreenWidth / 45);
        // The adapter is bound while the lists are still empty; getBaby_text fills them later.
        listAdapter = new ListHealthAdapter(HealthInformationFragment.this, imgs, cateIds, cateNames);
        gridviewCate.setAdapter(listAdapter);
        gridviewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) gridviewCate.getItemAtPosition(postion);
                Intent intent = new Intent(HealthInformationFragment.this, HealthInfomationActivity.class);
                intent.putExtra("cateID", CommonTools.getStringByMap(map, "cateID"));
                intent.putExtra("cateName", CommonTools.getStringByMap(map, "cateName"));
                intent.putExtra("cateNote", CommonTools.getStringByMap(map, "cateNote"));
                intent.putExtra("img", CommonTools.getStringByMap(map, "img"));
                intent.putExtra("tag", tag);
                startActivity(intent);
            }
        });
        getBaby_text();
    }


    /**
     * Posts the session id and tag to QUERY_INFORMATIONCATE2. On success it rebuilds the three
     * lists from the "informContent" entries, reading "img", "name" and "id" from each entry so
     * the indexes stay aligned, then notifies the adapter. A null response or null data object
     * leaves the grid unchanged, and failures are ignored.
     */
    @SuppressWarnings("unchecked")
    public void getBaby_text() {
        LoadDatahandler dataHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse result) {
                if (result != null && result.getConcreteDataObject() != null) {
                    Map<String, List<Map<String, Object>>> map = (Map<String, List<Map<String, Object>>>) result
                            .getConcreteDataObject();
                    List<Map<String, Object>> list = map.get("informContent");
                    // Cleared in place rather than reassigned, because listAdapter reads these
                    // same list objects.
                    imgs.clear();
                    cateNames.clear();
                    cateIds.clear();
                    for (int i = 0; i < list.size(); i++) {

                        imgs.add(CommonTools.getStringByMap(list.get(i), "img"));
                        cateNames.add(CommonTools.getStringByMap(list.get(i), "name"));
                        cateIds.add(CommonTools.getStringByMap(list.get(i), "id"));
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String resultCode, String resultMessage) {

            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("tag", tag);
        GenericResponseHandler htrClient = new GenericResponseHandler(HealthInformationFragment.this, dataHandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCATE2, params, htrClient);
    }


    /**
     * Caches a grid cell's image and name views in the cell's tag, so a recycled cell skips the
     * lookups.
     */
    public static class ViewHolder {
        ImageView img;
        TextView cateName;
    }

    /**
     * Grid adapter over the three parallel lists. getCount uses imgs alone, so the other two lists
     * must be at least as long.
     */
    public class ListHealthAdapter extends BaseAdapter {

        private List<String> imgs;
        private List<String> cateIds;
        private List<String> cateNames;
        private Context context;
        private LayoutInflater layoutInflater;
        private int resource = R.layout.list_item_infomationcate;

        public ListHealthAdapter(Context context, List<String> imgs, List<String> cateIds, List<String> cateNames) {
            this.imgs = imgs;
            this.cateIds = cateIds;
            this.cateNames = cateNames;
            this.context = context;
        }

        @Override
        public int getCount() {

            return imgs.size();
        }

        @Override
        public Object getItem(int position) {
            // Builds a new map on each call from the three lists at the same index; the item-click
            // listener reads its keys.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cateID", cateIds.get(position));
            map.put("cateName", cateNames.get(position));
            map.put("img", imgs.get(position));
            return map;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since the items have no separate numeric id
            // here.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(context);
            // Only a newly inflated cell is sized and given a holder. A recycled cell keeps the
            // size and holder it got when first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img_cate);
                ViewGroup.LayoutParams params = holder.img.getLayoutParams();
                // Width is 287/700 of the screen and height is width times 140/130. On a 1080 px
                // screen that is 442 px wide (309960/700 truncated) and 476 px high.
                params.width = mScreenWidth * 287 / 700;
                params.height = params.width * 140 / 130;
                holder.cateName = (TextView) convertView.findViewById(R.id.cate_name);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The thumbnail URL is DOWNLOAD_IMG, then the URL segment, then the image name from
            // the list with ".png" appended.
            imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + URL + imgs.get(position) + ".png", holder.img,
                    options);
            holder.cateName.setText(cateNames.get(position));
            return convertView;
        }

    }

    @Override
    protected void initEvents() {

    }

    // title搜索
    public void onSearch(View v) {
        // Only shows the not-released toast. The header search button works through the listener
        // set in initViews.
        CommonTools.showShortToast(this, R.string.functionnotreleased);
    }

    public void onBackBtn(View view) {
        finish();
    }

    // 去掉小红点
    public void deleteDot() {
        LoadDatahandler dataHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse result) {
            }

            @Override
            public void onFailure(String resultCode, String resultMessage) {
                CommonTools.showLongToast(HealthInformationFragment.this, resultMessage);
            }
        };

        RequestParams params = new RequestParams();
        // The session goes under the key "sid" here, unlike the "s_id" used by getBaby_text. The
        // tag is always "yezs", whatever the current tag is.
        params.add("sid", baseApplication.getSessionId());
        params.add("tag", "yezs");
        GenericResponseHandler htrClient = new GenericResponseHandler(HealthInformationFragment.this, dataHandler, false);

        HttpClientUtil.asyncPost(PssUrlConstants.CATELIST2, params, htrClient);
    }

}
