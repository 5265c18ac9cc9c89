/*
 * A full-screen dialog activity that shows a message and one or two buttons, all set by intent
 * extras. init reads the type extra and reveals one of three button containers. Each button click,
 * or the back key, ends the screen through simpleFinishOnSuccess with a fixed result string so the
 * caller can tell which action closed it.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;

public class YigeActivityDialog extends BaseActivity implements View.OnClickListener {
	
	
	/**
	 * Intent extra keys the caller sets; the button text keys are only read for buttons that the
	 * chosen type creates.
	 */
	public static final String DIALOG_MESSAGE = "DIALOG_MESSAGE";
	public static final String DIALOG_TYPE = "DIALOT_TYPE";
	public static final String DIALOG_BTN1_TEXT = "DIALOG_BTN1_TEXT";
	public static final String DIALOG_BTN2_TEXT = "DIALOG_BTN2_TEXT";
	
	/**
	 * Accepted values for the DIALOG_TYPE extra: one button, or two buttons laid out horizontally
	 * or vertically.
	 */
	public static final String TYPE_ONE_BTN="TYPE_ONE_BTN";
	public static final String TYPE_TWO_BTN_H="TYPE_TWO_BTN_H";
	public static final String TYPE_TWO_BTN_V="TYPE_TWO_BTN_V";
	
	/**
	 * Result strings passed to simpleFinishOnSuccess, one for each way the dialog can close.
	 */
	public static final String DIALOG_BTN_1_CLICK="DIALOG_BTN_1_CLICK";	
	public static final String DIALOG_BTN_2_CLICK="DIALOG_BTN_2_CLICK";	
	public static final String DIALOG_BACK_PRESS="DIALOG_BACK_PRESS";

	TextView msg;
	
	TextView btn1;
	
	TextView btn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yige_dialog);
		
		init();
		
	}
	
	/**
	 * If the type extra is missing or matches none of the three values, no container is shown and
	 * btn1 and btn2 stay null, so only the message appears.
	 */
	public void init(){
		msg = (TextView) find(R.id.dialog_message);
		msg.setText(getIntent().getStringExtra(DIALOG_MESSAGE));
		
		String type = getIntent().getStringExtra(DIALOG_TYPE);
		if (TextUtils.equals(TYPE_ONE_BTN, type)) {
			showAsOneBtn();
		}
		else if (TextUtils.equals(TYPE_TWO_BTN_H, type)) {
			showAsTwoBtnH();
		}
		else if (TextUtils.equals(TYPE_TWO_BTN_V, type)) {
			showAsTwoBtnV();
		}
		
		// The null checks are needed because the one-button type never assigns btn2, and an
		// unknown type assigns neither.
		if (btn1 != null) {
			btn1.setText(getIntent().getStringExtra(DIALOG_BTN1_TEXT));
			btn1.setOnClickListener(this);
		}
		if (btn2 != null) {
			btn2.setText(getIntent().getStringExtra(DIALOG_BTN2_TEXT));
			btn2.setOnClickListener(this);
		}
	}
	
	/**
	 * Only btn1 is looked up here, so btn2 keeps its null value and gets no text or listener.
	 */
	private void showAsOneBtn(){
		View view = findViewById(R.id.dialog_one_btn);
		view.setVisibility(View.VISIBLE);
		btn1 = (TextView) view.findViewById(R.id.btn1);
	}
	
	private void showAsTwoBtnH(){
		View view = findViewById(R.id.dialog_two_btn_h);
		view.setVisibility(View.VISIBLE);
		btn1 = (TextView) view.findViewById(R.id.btn1);
		btn2= (TextView) view.findViewById(R.id.btn2);
	}
	
	private void showAsTwoBtnV(){
		View view = findViewById(R.id.dialog_two_btn_v);
		view.setVisibility(View.VISIBLE);
		btn1 = (TextView) view.findViewById(R.id.btn1);
		btn2= (TextView) view.findViewById(R.id.btn2);
	}
	

	/**
	 * Matches the clicked view by identity against the two button fields; any other view is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn1) 
			simpleFinishOnSuccess(DIALOG_BTN_1_CLICK);
		else if (v == btn2) 
			simpleFinishOnSuccess(DIALOG_BTN_2_CLICK);
			
	}
	
	/**
	 * Back is reported as its own outcome instead of running the default back handling.
	 */
	@Override
	public void onBackPressed() {
		simpleFinishOnSuccess(DIALOG_BACK_PRESS);
	}
	

}
