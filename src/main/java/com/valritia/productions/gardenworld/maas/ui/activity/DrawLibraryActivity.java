/*
 * Picture-book library screen. The RadioGroup swaps the fragment in R.id.frag between
 * DrawLibraryFragmentActiity instances built with "1" or "2" plus the current class id. The header
 * button opens MipcaActivityCapture for a scan, and a successful scan's "result" extra is shown as
 * a toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 图书馆
 */
public class DrawLibraryActivity extends BaseActivity implements View.OnClickListener {
    private Button btnOk;
    private TextView tvTitle;
    private RadioGroup radiogroup;
    private static final int SCANNIN_GREQUEST_CODE = 1;

    public DrawLibraryActivity() {
        super(R.layout.activity_drawlibrary);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        btnOk.setText(StringUtils.getText(DrawLibraryActivity.this, R.string.scancode));
        tvTitle.setText(StringUtils.getText(DrawLibraryActivity.this, R.string.picturegallery));
        // A fragment is added only when none is present, so a restored fragment is not stacked
        // under a second copy.
        if (getFragmentManager().findFragmentById(R.id.frag) == null) {
            getFragmentManager().beginTransaction().add(R.id.frag, DrawLibraryFragmentActiity.newInstance("1", baseApplication.getGradeClass().getGcId())).commit();
        }
        init();
    }

    public void init() {
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio1) {
                    // replace drops whichever fragment is showing; nothing goes on the back stack,
                    // so Back leaves the activity instead of stepping through tabs.
                    getFragmentManager().beginTransaction().replace(R.id.frag, DrawLibraryFragmentActiity.newInstance("1", baseApplication.getGradeClass().getGcId())).commit();
                } else if (checkedId == R.id.radio2) {
                    getFragmentManager().beginTransaction().replace(R.id.frag, DrawLibraryFragmentActiity.newInstance("2", baseApplication.getGradeClass().getGcId())).commit();
                }
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the scan request is shown; the "" prefix turns a missing value
        // into the text "null".
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showShortToast(this, "" + data.getExtras().getString("result"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            Intent intent = new Intent();
            intent.setClass(this, MipcaActivityCapture.class);
            // CLEAR_TOP removes any activities above an existing scanner instance in the task,
            // instead of stacking a new one on top of them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        }
    }
}
