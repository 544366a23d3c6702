/*
 * Attendance home screen that sizes its icons from the screen width and then asks the server for
 * the attendance mode. The mode arrives asynchronously into attmode, and the monthly-attendance
 * handler refuses to open its page until attmode is set. The other View-taking handlers simply
 * start their target activities or finish this one.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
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

/**
 * 
 * @description 考勤首页
 */
public class PersonAttActivity extends BaseActivity {

    private ImageView imgLeft, imgLeft01, imgLeft02, imgLeft03;
    private TextView tvTitle;
    private ImageView imgAtfind, imgAtdaily, imgAtmonth, imgAtfindleave;
    private String attmode;

    public PersonAttActivity() {
        super(R.layout.fregment_teacher);
    }

    @Override
    protected void initViews() {
        findCtrl();
        // Fires the attendance-mode request once, right after the views are found; nothing in this
        // class calls it again.
        requestForPss();
    }

    protected void findCtrl() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("我的出勤");
        tvTitle.getPaint().setFakeBoldText(true);
        imgAtfind = findViewById(R.id.imgAtfind);
        imgAtdaily = findViewById(R.id.imgAtdaily);
        imgAtmonth = findViewById(R.id.imgAtmonth);
        imgAtfindleave = findViewById(R.id.imgAtfindleave);
        // Square icons a tenth of the screen width, so a 1080-pixel width gives 108 by 108. One
        // params object is shared by the four views.
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
        imgAtdaily.setLayoutParams(pl);
        imgAtmonth.setLayoutParams(pl);
        imgAtfind.setLayoutParams(pl);
        imgAtfindleave.setLayoutParams(pl);
        imgLeft = findViewById(R.id.imgLeft);
        imgLeft01 = findViewById(R.id.imgLeft01);
        imgLeft02 = findViewById(R.id.imgLeft02);
        imgLeft03 = findViewById(R.id.imgLeft03);
        // Integer division: at a 1080-pixel width these are 30 wide by 36 tall.
        LinearLayout.LayoutParams pl1 = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
        imgLeft.setLayoutParams(pl1);
        imgLeft01.setLayoutParams(pl1);
        imgLeft02.setLayoutParams(pl1);
        imgLeft03.setLayoutParams(pl1);
    }

    @Override
    protected void initEvents() {

    }

    public void teach_day(View v) {
        Intent intent = new Intent(PersonAttActivity.this, TeacherDayattendanceActivity.class);
        startActivity(intent);

    }

    public void onMonthAtt(View v) {
        // attmode stays null until requestForPss succeeds with data, so a tap before that or after
        // a failed request only shows a toast.
        if (StringUtils.isEmpty(attmode)) {
            CommonTools.showShortToast(this, R.string.noattendancemodepleaseexitthepageagain);
            return;
        }
        Intent i = new Intent(this, AttendanceMonthActivity.class);
        // Passes the mode on to the monthly page under the key attmode.
        i.putExtra("attmode", attmode);
        startActivity(i);
    }

    public void onLeave(View v) {
        this.startActivity(LeaveManageMentActivity.class);
    }

    public void onFindleave(View v) {
        this.startActivity(QueryTeacherLeaveActivity.class);
    }

    public void onBackBtn(View v) {
        this.finish();
    }

    /**
     * 
     * @description 向服务器请求数据
     */
    public void requestForPss() {
        LoadDatahandler ldh = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse response) {
                // A null data object leaves attmode unset, which keeps onMonthAtt blocked.
                if (response.getConcreteDataObject() != null) {
                    attmode = response.getConcreteDataObject().toString();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showShortToast(PersonAttActivity.this, R.string.failedtogettheclass);
            }
        };
        RequestParams rp = new RequestParams();
        // The request carries the session id and ouId from BaseApplication, and the result comes
        // back through ldh.
        rp.add("s_id", BaseApplication.getSessionId());
        rp.add("ouId", BaseApplication.getOuId());

        GenericResponseHandler grh = new GenericResponseHandler(this, ldh, true);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERYATTMODE, rp, grh);
    }
}
