/*
 * Form for entering a receivable account number and name and saving them to the server. The save
 * button requires both fields to be non-empty. When the launching intent carries the extra
 * `binding` as "1", it first asks for confirmation before overwriting. The request sends the
 * session id, number and name to the bank endpoint. Success shows a toast and closes the screen,
 * while failure shows the server's message.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class AccountActitity extends BaseActivity {
    private Button tv_save;
    private EditText tv_id, tv_account;

    public AccountActitity() {
        super(R.layout.avtivity_account);
    }

    @Override
    protected void initViews() {
        tv_account = (EditText) findViewById(R.id.tv_account);
        tv_id = (EditText) findViewById(R.id.tv_id);
        tv_save = (Button) findViewById(R.id.tv_save);

        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(getResources().getString(R.string.accountreceivable));
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both empty-field checks show the same prompt string.
                if (StringUtils.isEmpty(tv_account.getText().toString())) {
                    CommonTools.showShortToast(AccountActitity.this, R.string.pleaseenteraccount);
                } else if (StringUtils.isEmpty(tv_id.getText().toString())) {
                    CommonTools.showShortToast(AccountActitity.this, R.string.pleaseenteraccount);
                } else {
                    // Calling `equals` on the literal handles a missing extra, which counts as not
                    // yet bound.
                    if ("1".equals(getIntent().getStringExtra("binding"))) {
                        dialog1();
                    } else {
                        getHttpResponse();
                    }
                }
            }
        });
    }

    @Override
    protected void initEvents() {
    }

    private void dialog1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(getResources().getString(R.string.youhavesavedtheaccountdoyouwanttochangeit));
        // Only the positive button sends the request; cancel just closes the dialog.
        builder.setPositiveButton(StringUtils.getText(this, R.string.determine), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int d) {
                // The request starts before the dialog is dismissed, and its result arrives
                // asynchronously.
                getHttpResponse();
                di.dismiss();
            }
        });
        builder.setNegativeButton(StringUtils.getText(this, R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public void onBackBtn(View v) {
        finish();
    }

    private void getHttpResponse() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("sid", BaseApplication.getSessionId());
        // The number comes from `tv_account` and the name from `tv_id`, sent as `no` and `name`.
        requestParams.add("no", tv_account.getText().toString());
        requestParams.add("name", tv_id.getText().toString());
        GenericResponseHandler genericResponseHandler = new GenericResponseHandler(AccountActitity.this, new LoadDatahandler() {
        @Override
        public void onSuccess(PssGenericResponse pssGenericResponse) {
                CommonTools.showShortToast(AccountActitity.this, R.string.savesuccess);
                // Finishing after success returns to the previous screen.
                finish();
            }

            @Override
            public void onFailure(String arg0, String arg1) {
                // The second failure string from the handler is shown as the message.
                CommonTools.showLongToast(AccountActitity.this, arg1);
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.BANK, requestParams, genericResponseHandler);
    }
}
