/*
 * Collects a free-text reason under the reasonforleave title and returns it to the calling
 * activity as the "text" extra with RESULT_OK. Empty input is refused with a toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maaslib.R;

public class SaveLevalActivity extends BaseActivity implements View.OnClickListener {

	private Button button;
	private EditText neirong;
	private TextView tvTitle;
	public SaveLevalActivity() {
		super(R.layout.activity_saveleval);
	}

	@Override
	protected void initViews() {
		button = (Button) findViewById(R.id.btnOk);
		neirong = (EditText) findViewById(R.id.neirong);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.reasonforleave);
		button.setOnClickListener(this);
	}

	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED and no text.
	 */
	public void onBackBtn(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOk) {
			// Any non-empty text passes this check, including whitespace only.
			if(neirong.getText().toString().length()>0){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("text", neirong.getText().toString());
				intent.putExtras(bundle);
				// The caller reads the reason from the result Intent's "text" extra.
				setResult(RESULT_OK, intent);
				finish();
			}else{
				CommonTools.showShortToast(SaveLevalActivity.this, R.string.inputcontentcannotbeempty);
			}
		}
	}

	@Override
	protected void initEvents() {
		
	}

}
