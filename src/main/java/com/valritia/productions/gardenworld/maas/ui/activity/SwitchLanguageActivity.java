/*
 * Lets the user pick one of three language codes, "zh", "kk" or "uu", and stores it under the
 * "language" preference. Three checkboxes are made to act as a single choice: every tap handler
 * checks one box, clears the other two and records the code in strlan. Only the OK button writes
 * the preference, and it then restarts MainActivity as the root of a fresh task. Leaving by back
 * discards the pick.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.MainActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maaslib.R;

public class SwitchLanguageActivity extends BaseActivity {
    private TextView tvTitle;
    private Button btnOk;
    private CheckBox chinese_check, kazakhstan_check, uygur_checkbox;
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * This holds the choice that OK saves. It starts at "zh" and initEvents sets it to the stored
     * value when that is "kk" or "uu"; a tap then changes it.
     */
    private String strlan = "zh";

    public SwitchLanguageActivity() {
        super(R.layout.activity_switchlanguage_layout);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.switchlanguage);
        chinese_check = (CheckBox) findViewById(R.id.chinese_check);
        kazakhstan_check = (CheckBox) findViewById(R.id.kazakhstan_check);
        uygur_checkbox = (CheckBox) findViewById(R.id.uygur_checkbox);

        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    protected void initEvents() {
        sharedPreferencesUtil = new SharedPreferencesUtil(SwitchLanguageActivity.this);
        // "zh" is used when nothing is stored yet, so a first visit shows Chinese checked.
        String language = sharedPreferencesUtil.getValue("language", "zh");
        // The checkboxes and strlan reflect the stored value. A value that matches none of the cases
        // leaves all three unchecked.
        switch (language) {
            // No assignment is needed here, since strlan already starts as "zh". For example, a
            // stored "fr" checks no box, yet pressing OK without a tap writes "zh".
            case "zh":
                chinese_check.setChecked(true);
                kazakhstan_check.setChecked(false);
                uygur_checkbox.setChecked(false);
                break;
            case "kk":
                strlan = "kk";
                chinese_check.setChecked(false);
                kazakhstan_check.setChecked(true);
                uygur_checkbox.setChecked(false);
                break;
            case "uu":
                strlan = "uu";
                chinese_check.setChecked(false);
                kazakhstan_check.setChecked(false);
                uygur_checkbox.setChecked(true);
                break;
        }

        chinese_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strlan = "zh";
                // A CheckBox toggles itself before this listener runs, so re-tapping the checked
                // box would clear it; setting it true again keeps exactly one box checked.
                chinese_check.setChecked(true);
                kazakhstan_check.setChecked(false);
                uygur_checkbox.setChecked(false);
            }
        });
        kazakhstan_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strlan = "kk";
                chinese_check.setChecked(false);
                kazakhstan_check.setChecked(true);
                uygur_checkbox.setChecked(false);
            }
        });
        uygur_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strlan = "uu";
                chinese_check.setChecked(false);
                kazakhstan_check.setChecked(false);
                uygur_checkbox.setChecked(true);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferencesUtil.setValue("language", strlan);
                Intent intent = new Intent(SwitchLanguageActivity.this, MainActivity.class);
                // CLEAR_TASK with NEW_TASK removes the existing activities, this one included, so
                // the app reopens from MainActivity after the value is saved.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Has the same effect as the chinese_check listener, for any caller that passes a View such as
     * a layout click handler. Like the listeners, it changes only strlan and the boxes, not the
     * stored preference.
     */
    public void onClickChinese(View view) {
        strlan = "zh";
        chinese_check.setChecked(true);
        kazakhstan_check.setChecked(false);
        uygur_checkbox.setChecked(false);
    }

    /**
     * Sets "kk" the same way, and nothing is saved until OK.
     */
    public void onClickKazakhstan(View view) {
        strlan = "kk";
        chinese_check.setChecked(false);
        kazakhstan_check.setChecked(true);
        uygur_checkbox.setChecked(false);
    }

    /**
     * Sets "uu" the same way, and nothing is saved until OK.
     */
    public void onClickUygur(View view) {
        strlan = "uu";
        chinese_check.setChecked(false);
        kazakhstan_check.setChecked(false);
        uygur_checkbox.setChecked(true);
    }

    public void onBackBtn(View view) {
        finish();
    }


}
