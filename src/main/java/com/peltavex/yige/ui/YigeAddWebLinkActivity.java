/*
 * A screen for entering a web link, which is returned to the caller as a serialized YigeGoodsInfo.
 * The link is either typed and confirmed with the top bar's OK button, or picked on the
 * find-web-link screen, whose result data is passed straight back.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeGoodsInfo;
import com.peltavex.yige.ui.base.BaseTopbarActivity;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.OddUtils;

/**
 * 添加网址链接页
 */
public class YigeAddWebLinkActivity extends BaseTopbarActivity{
	
	TextView mEditView;
	View findFromWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_link);
		mEditView = (TextView)find(R.id.edit);
		findFromWebView = (View)find(R.id.find_from_web);
		findFromWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntentUtils.jumpToYigeFindWebLinkActivity(context);
			}
		});
		OddUtils.showInputMethod(this, mEditView);
	}

	@Override
	public void initTopbar() {
		mTopBar.setDetail(R.string.add_link, getString(R.string.cancel), getString(R.string.ok));
		// Only the link field of the new YigeGoodsInfo is set; the object is turned into a string
		// by GsonUtils under KEY_OPERATION_SUCCESS.
		mTopBar.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				YigeGoodsInfo info = new YigeGoodsInfo();
				info.setLink(mEditView.getText().toString());
				intent.putExtra("KEY_OPERATION_SUCCESS", GsonUtils.toString(info));
				finishSuccess(intent);
			}
		});
	}
	
	/**
	 * Data from the find-web-link screen is forwarded unchanged, so that screen's extras become
	 * this screen's result.
	 */
	@Override
	protected void onActivitySuccess(Intent data, Object successObj) {
		finishSuccess(data);
	}
	
	/**
	 * Every exit sets RESULT_CANCELED, carrying the intent as the result data.
	 */
	private void finishSuccess(Intent data){
		this.setResult(RESULT_CANCELED,data);
		finish();
	}
	
}
