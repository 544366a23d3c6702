/*
 * Contacts screen made of a ViewPager driven by a two-button RadioGroup. Its only page is the
 * QianbaolianxirenActivity fragment. initEvents first sends a request for the class employee list
 * and then builds the handler that receives the result. Parsed entries go into dataT, and errors
 * are shown as toasts. Radio checks and page changes are linked both ways so the selected button
 * follows the visible page.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.HomeSchoolLinkManInfo;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.tencentui.ConversationFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/*
   联系人的activity
 */
public class QianbaolianxirenfirstActivity extends BaseActivity {
    private RadioGroup radiogroup;
    private RadioButton radiobutton, radiobutton1;
    private ViewPager viewpager;
    private TextView tvTitle;
    /**
     * Pager pages; initview adds exactly one, so getCount is 1.
     */
    private List<Fragment> datas;
    private FragmentPagerAdapter fragdapter;
    /**
     * Replaced on each successful reply with a fresh list, which is empty if parsing yields null.
     */
    private List<HomeSchoolLinkManInfo> dataT;
    /**
     * Assigned after getTeacherList has already posted its request; the callbacks read this field
     * only when they fire, so it must be set by then.
     */
    private Handler handler;

    public QianbaolianxirenfirstActivity() {
        super(R.layout.activity_qianbaolianxirenfirst);
    }

    @Override
    protected void initViews() {
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiobutton = (RadioButton) findViewById(R.id.radiobutton);
        radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }


    public void onBackBtn(View view) {
        finish();
    }

    ConversationFragment conversationFragment = new ConversationFragment();

    @Override
    protected void initEvents() {
        // All three ids come from the application singleton, so getGradeClass() must be non-null
        // when this screen starts.
        String sessionid = BaseApplication.getInstance().getSessionId();
        String gcid = BaseApplication.getInstance().getGradeClass().getGcId();
        String ouId = BaseApplication.getInstance().getOuId();
        getTeacherList(sessionid, gcid, ouId);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // JSONArray.parseArray can return null for null or empty input, and the
                    // ternary turns that case into an empty list.
                    List<HomeSchoolLinkManInfo> parsed = JSONArray.parseArray((String) msg.obj, HomeSchoolLinkManInfo.class);
                    dataT = parsed == null ? new ArrayList<HomeSchoolLinkManInfo>() : new ArrayList<HomeSchoolLinkManInfo>(parsed);

                } else if (msg.what == 2) {
                    CommonTools.showLongToast(QianbaolianxirenfirstActivity.this, (String) msg.obj);
                }
            }
        };
        tvTitle.setText("联系人");
        initview();
    }

    public void initview() {
        datas = new ArrayList<>();
        datas.add(QianbaolianxirenActivity.getInstance());
        // getItem returns the prebuilt instances from datas rather than creating new ones, so the
        // pager reuses the exact fragment objects in the list.
        fragdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Fragment getItem(int position) {
                return datas.get(position);
            }
        };
        viewpager.setAdapter(fragdapter);
        // Checked before the change listener is attached, so this initial selection fires no
        // callback.
        radiobutton.setChecked(true);
        viewpager.setCurrentItem(0);
        // Closes the BaseActivity progress dialog, if one is showing, once the pager is set up.
        dismissProgressDialog();

        //RadioGroup

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton) {
                    viewpager.setCurrentItem(0);

                } else if (checkedId == R.id.radiobutton1) {
                    // With a single page, ViewPager keeps the index within 0..count-1, so the
                    // pager stays on page 0.
                    viewpager.setCurrentItem(1);
                }
            }
        });
        // 设置如果滑动其中的一个就显示哪个的颜色
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons matching the page when the user swipes instead of
                // tapping.
                if (position == 0) {
                    radiobutton.setChecked(true);
                    radiobutton1.setChecked(false);
                } else if (position == 1) {
                    radiobutton.setChecked(false);
                    radiobutton1.setChecked(true);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    /**
     * Posts s_id, gcid and ouid to the employee-detail URL. Success delivers what 1 with the
     * response data, and failure delivers what 2 with the error text.
     */
    public void getTeacherList(final String sessionid, final String gcid, final String ouId) {
        RequestParams params = new RequestParams();
        params.add("s_id", sessionid);
        params.add("gcid", gcid);
        params.add("ouid", ouId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(QianbaolianxirenfirstActivity.this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse rs) {

                Message msg = new Message();
                msg.what = 1;
                msg.obj = rs.getDataContent();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = errorMsg;
                handler.sendMessage(msg);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.EMPDTL, params, responseHandler);
    }
}
