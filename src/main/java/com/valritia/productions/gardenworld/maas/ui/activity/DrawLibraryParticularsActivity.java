/*
 * Shows the details of one picture-library entry that arrives in the launching Intent under the
 * key "DrawLibraryDetailOtherInfo". initViews reads that entry first and then calls initview,
 * which fills in the name, borrow time and cover image. initViews then decides from the entry's
 * note and resource list whether to show the note block and the list of images. The layout is
 * passed to BaseActivity through the constructor, and initEvents does nothing here.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherInfo;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherPalInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

public class DrawLibraryParticularsActivity extends BaseActivity {
    private TextView tvTitle;

    private Button btnOk;
    private TextView inform_title;
    private TextView inform_updateTime;
    private ImageView content_imgs;
    private TextView inform_content;
    private UnSlideListView UnSlideListView;
    /**
     * Entry shown on this screen. It is set from the Intent at the start of initViews and read by
     * initview and by both adapters.
     */
    private DrawLibraryDetailOtherInfo book;
    private LinearLayout text_note;

    public DrawLibraryParticularsActivity() {
        super(R.layout.activity_drawlibraryparticulars);
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void initViews() {
        // This must run before initview, which reads book's name, borrow time and image. The extra
        // is required, because everything below dereferences book.
        book = (DrawLibraryDetailOtherInfo) getIntent().getSerializableExtra("DrawLibraryDetailOtherInfo");
        initview();
        // There are three cases. A note that is not "" with at least one resource shows both the
        // note block and the image list. A "" note with resources hides the note block and shows
        // only the list. With no resources neither branch runs, so both views keep their layout
        // visibility. A null note counts as non-empty here.
        if (!"".equals(book.getNote()) && book.getResource().size() > 0) {
            inform_content.setText(book.getNote());
            UnSlideListView.setVisibility(View.VISIBLE);
            text_note.setVisibility(View.VISIBLE);
            UnSlideListView.setAdapter(new CommonAdapter<DrawLibraryDetailOtherPalInfo>(this, book.getResource(),
                    R.layout.item_drawlibraryparticulars) {
                @Override
                public void convert(ViewHolder holder, final DrawLibraryDetailOtherPalInfo s) {
                    // The holder helper is given the file name first. Glide then loads the same
                    // file into the same view.
                    holder.setImagereurlNoCrile(R.id.img, s.getFile());
                    ImageView img = (ImageView) holder.getView(R.id.img);
                    // The URL is the DOWNLOAD_IMG prefix followed by the file name. White is shown
                    // while the image loads and if loading fails.
                    Glide.with(DrawLibraryParticularsActivity.this)
                            .load(PssUrlConstants.DOWNLOAD_IMG + s.getFile())
                            .placeholder(R.color.white)
                            .error(R.color.white)
                            .into(img);
                }
            });
        } else if ("".equals(book.getNote()) && book.getResource().size() > 0) {
            System.out.println(book + "");
            text_note.setVisibility(View.GONE);
            UnSlideListView.setVisibility(View.VISIBLE);
            UnSlideListView.setAdapter(new CommonAdapter<DrawLibraryDetailOtherPalInfo>(this, book.getResource(),
                    R.layout.item_drawlibraryparticulars) {
                @Override
                public void convert(ViewHolder holder, final DrawLibraryDetailOtherPalInfo s) {
                    ImageView img = (ImageView) holder.getView(R.id.img);
                    Glide.with(DrawLibraryParticularsActivity.this)
                            .load(PssUrlConstants.DOWNLOAD_IMG + s.getFile())
                            .placeholder(R.color.white)
                            .error(R.color.white)
                            .into(img);
                }
            });
        }
    }

    public void initview() {
        // 确认按钮
        btnOk = (Button) findViewById(R.id.btnOk);
        // INVISIBLE rather than GONE, so the button keeps its space in the title bar while staying
        // hidden.
        btnOk.setVisibility(View.INVISIBLE);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(StringUtils.getText(this, R.string.picturedetails));

        // 公告内容
        inform_title = (TextView) findViewById(R.id.inform_title);
        inform_title.setText(book.getName());
        inform_updateTime = (TextView) findViewById(R.id.inform_updateTime);
        inform_updateTime.setText(book.getBorrowtime());

        // 图片默认内容
        content_imgs = (ImageView) findViewById(R.id.content_imgs);
        // The cover image URL is DOWNLOAD_IMG plus book.getImg(), with the same white placeholder
        // and error colour as the list rows.
        Glide.with(DrawLibraryParticularsActivity.this)
                .load(PssUrlConstants.DOWNLOAD_IMG + book.getImg())
                .placeholder(R.color.white)
                .error(R.color.white)
                .into(content_imgs);

        inform_content = (TextView) findViewById(R.id.inform_content);

        // text_note and the list are only looked up here. Their visibility is chosen afterwards in
        // initViews.
        text_note = (LinearLayout) findViewById(R.id.text_note);

        // 图片列表部分
        UnSlideListView = (UnSlideListView) findViewById(R.id.UnSlideListView);
    }

    @Override
    protected void initEvents() {

    }
}
