/*
 * Lets the user send two GPS settings to the server: a reporting interval for a device given by
 * IMEI, and a bus position given as longitude and latitude. initViews binds the four inputs and
 * two buttons, and initEvents routes both buttons to onClick. onClick checks that the pair of
 * fields for the pressed button is filled, then calls setGpsspan or addGpsbus. Each of those
 * builds RequestParams, wraps a LoadDatahandler in a GenericResponseHandler and posts
 * asynchronously; the user only ever sees a fixed success or failure toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class GPSSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Input pair for the interval request: device IMEI and time span, both sent as text.
     */
    private EditText etimei;
    private EditText etspan;
    /**
     * Input pair for the bus position request, sent as text with no numeric parsing.
     */
    private EditText etlon;
    private EditText etlat;
    private Button btnspan;
    private Button btnbusgps;

    /**
     * The layout handed to BaseActivity must contain every view id looked up in initViews.
     */
    public GPSSettingActivity() {
        super(R.layout.activity_gpssetting);
    }

    @Override
    protected void initViews() {
        etimei = (EditText) findViewById(R.id.etimei);
        etspan = (EditText) findViewById(R.id.etspan);
        etlon = (EditText) findViewById(R.id.etlon);
        etlat = (EditText) findViewById(R.id.etlat);
        btnspan = (Button) findViewById(R.id.btnspan);
        btnbusgps = (Button) findViewById(R.id.btnbusgps);
    }

    @Override
    protected void initEvents() {
        // Both buttons share this activity as listener, so onClick tells them apart by view id.
        btnspan.setOnClickListener(this);
        btnbusgps.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // library R.id values are not constants, so no switch here
        int viewId = view.getId();
        if (viewId == R.id.btnspan) {
            // Emptiness is tested on the raw text, while the values actually sent are trimmed; on
            // a toast and early return the fields stay as typed.
            if(StringUtils.isEmpty(etimei.getText().toString())||StringUtils.isEmpty(etspan.getText().toString())){
                CommonTools.showShortToast(this, R.string.messageisemptypleasefillinagain);
                return;
            }else {
                setGpsspan(etimei.getText().toString().trim(),etspan.getText().toString().trim());
            }
        } else if (viewId == R.id.btnbusgps) {
            // No range or number check happens here, so any non-empty text in either field reaches
            // the server.
            if(StringUtils.isEmpty(etlon.getText().toString())||StringUtils.isEmpty(etlat.getText().toString())){
                CommonTools.showShortToast(this, R.string.messageisemptypleasefillinagain);
                return;
            }else {
                addGpsbus(etlon.getText().toString().trim(),etlat.getText().toString().trim());
            }
        }
    }
    /**
     * Posts imei and timespan to PssUrlConstants.GPSSPAN; the callbacks ignore the response body
     * and the error code and message.
     */
    private void setGpsspan(String imei,String timespan) {
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse pssGenericResponse) {
                CommonTools.showShortToast(GPSSettingActivity.this, R.string.setsuccess);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showShortToast(GPSSettingActivity.this, R.string.setupfailed);
            }
        };
        RequestParams params = new RequestParams();
        params.add("imei", imei);
        params.add("timespan", timespan);
        GenericResponseHandler handler = new GenericResponseHandler(this, dataHandler);
        HttpClientUtil.asyncPost(PssUrlConstants.GPSSPAN, params, handler);
    }
    private void addGpsbus(String lon,String lat) {
        LoadDatahandler dataHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse pssGenericResponse) {
                CommonTools.showShortToast(GPSSettingActivity.this, R.string.setsuccess);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                CommonTools.showShortToast(GPSSettingActivity.this, R.string.setupfailed);
            }
        };
        RequestParams params = new RequestParams();
        // ouid is read from BaseApplication at send time; busid is the same fixed literal on every
        // request and is not read from any field.
        params.add("ouid", BaseApplication.getOuId());
        params.add("busid", "校车编号");
        params.add("lon", lon);
        params.add("lat", lat);
        GenericResponseHandler handler = new GenericResponseHandler(this, dataHandler);
        HttpClientUtil.asyncPost(PssUrlConstants.ADDGPSBUS, params, handler);
    }
}
