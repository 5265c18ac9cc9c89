/*
 * Lets the logged-in user edit their profile (name, gender, city, birthday with a privacy toggle,
 * signature and avatar) and save it to the server. onCreate fills the rows from the login user
 * through init and setItem. A row click opens a picker or editor and records which one in
 * actionType. onActivityResult then copies the returned value into a temp field, marks changed and
 * recolors the row. The save button checks the required fields before save chains the avatar
 * upload and the profile update. finish is overridden so that leaving with incomplete or unsaved
 * info first shows an alert.
 */
package com.peltavex.yige.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.DataCenter.DataHandler;
import com.peltavex.yige.data.YigeImage;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.AliyunOSS;
import com.peltavex.yige.utils.AliyunOSS.SimpleUploadListener;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.LogUtil;
import com.peltavex.yige.utils.TimeUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.io.File;

/**
 * Acts as the click listener for every row that init passes to setItem, and for the avatar,
 * signature and birthday privacy icon registered in onCreate.
 */
public class InfoEditActivity extends BaseActivity implements OnClickListener{
	
	View nameView;
	View phoneView;
	View sexView;
	View birthdayView;
	View cityView;
	
	View signedView;
	
	ImageView mIcon;
	
	TextView nameText;
	TextView phoneText;
	TextView sexText;
	TextView birthText;
	TextView cityText;
	TextView signedText;
	
	ImageView birthSecret;
	View birthSecretLayout;
	
	YigeUser user;
	
	/**
	 * The temp fields hold the pending values that saveInfoToYige sends. init seeds them from the
	 * user, and each picker result overwrites one of them in onActivityResult.
	 */
	String tempBirthday;
	boolean tempBirthSecret = false;
	/**
	 * Privacy state as loaded from the user, kept apart from tempBirthSecret so the save button
	 * can tell whether the toggle was flipped.
	 */
	boolean curSecret = true; 
	String tempName;
	String tempIconPath;
	Bitmap tempIcon;
	int tempSex = -1;
	String tempPhone;
	String tempCity;
	String tempSigned;
	/**
	 * Set whenever a result differs from the loaded user or the privacy toggle moved. It decides
	 * between saving and simply closing, and which alert finish shows.
	 */
	boolean changed = false;
	/**
	 * When true, finish closes at once without any checks; the alert's quit button sets it.
	 */
	boolean finish = false;
	
	/**
	 * Remembers which editor was launched so onActivityResult knows which field its result belongs
	 * to: 0 avatar, 2 name, 3 gender, 4 city, 5 birthday, 6 signature. The alert buttons set 7 and
	 * 8.
	 */
	private int actionType = -1;
	
	TopBar mTopBar;
	public OnClickListener saveClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The privacy toggle has no result callback, so its change is detected here by
			// comparing it with the loaded value.
			if(tempBirthSecret != curSecret){
				changed = true;
			}
			// Missing fields are toasted and the screen stays open. The save is asynchronous: the
			// screen closes when it succeeds, and stays open with the edits when it fails.
			if(isInfoOK(true)){
				if(changed){
					save();
				}else{
					finish();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_edit);
		
		
		nameView 		= findViewById(R.id.edit_name);
		nameText 		= (TextView) nameView.findViewById(R.id.item_detail);
		
		phoneView 		= findViewById(R.id.edit_phone);
		phoneText 		= (TextView) phoneView.findViewById(R.id.item_detail);
		
		sexView 		= findViewById(R.id.edit_sex);
		sexText 		= (TextView) sexView.findViewById(R.id.item_detail);
		
		cityView 		= findViewById(R.id.edit_city);
		cityText 		= (TextView) cityView.findViewById(R.id.item_detail);
		
		birthdayView 	= findViewById(R.id.edit_birtyday);
		birthText 		= (TextView) birthdayView.findViewById(R.id.item_detail);
		birthSecretLayout 	= birthdayView.findViewById(R.id.item_icon2_layout);
		
		signedView 		= findViewById(R.id.edit_signed_layout);
		signedText 		= (TextView) findViewById(R.id.edit_signed_text);
		
		mIcon 			= (ImageView) findViewById(R.id.edit_icon);
		
		signedView.setOnClickListener(this);
		mIcon.setOnClickListener(this);
		birthSecretLayout.setOnClickListener(this);
		
		// The screen starts from the logged-in user's data. That user may be null, and init and
		// onClick both handle that case.
		user = YiGeApplication.getLoginUser().getUser();
		
		initTopBar();
		init(user);
	}
	
	private void initTopBar(){
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setDetail(getString(R.string.persion_info), R.drawable.top_go_back, getString(R.string.ok));
		mTopBar.setRightOnClickListener(saveClickListener);
	}
	
	public void init(YigeUser user){
		
		// Each value is either a string resource id or the user's own text. The mixed conditionals
		// box the ids to Integer, which setItem tells apart. A user with an empty city gets the
		// my_unset resource on the city row. Gender 2 shows female and any other value shows male.
		setItem(	this, 
					nameView,		R.string.my_name,		user == null 			?
									R.string.my_unset		:
									TextUtils.isEmpty(user.getUsername()) 	?
									R.string.my_unset		: 
									user.getUsername(),
									
					phoneView,		R.string.my_phone,		user == null 			?
									R.string.my_unset		:  
									TextUtils.isEmpty(user.getPhone()) 		?
									R.string.my_unset		:
									user.getPhone(),
					
					sexView,		R.string.my_sex,		user == null 			?
									R.string.my_unset		:
									user.getGender() ==	2	?
									R.string.female			:
									R.string.male,
					
					cityView,		R.string.my_city,		user == null 			?
									R.string.my_unset		:
									TextUtils.isEmpty(user.getCity()) 		?
									R.string.my_unset		:
									user.getCity(),
					
					birthdayView,	R.string.my_birthday,	user == null ? 
									R.string.my_unset		:
									TextUtils.isEmpty(user.getBirthday())	?
									R.string.my_unset		:
									user.getBirthday()
													);
		
		
		birthSecret = (ImageView)birthdayView.findViewById(R.id.item_icon2);
		birthSecret.setVisibility(View.VISIBLE);
		// The birthday counts as private only when the server flag equals the string "1". Any
		// other value, or no user, shows it as public.
		curSecret = user == null ? false : TextUtils.equals("1", user.getBaomi());
		birthSecret.setImageResource(curSecret ? R.drawable.birthday_icon_privacy : R.drawable.birthday_icon_public);
		
		signedText.setText(user == null || TextUtils.isEmpty(user.getQianming()) ? getString(R.string.click_to_signed) : user.getQianming());
		
		
		// Without a stored avatar the default head follows gender: the woman head for 2, the man
		// head otherwise.
		if(user == null){
			mIcon.setImageResource(R.drawable.global_head_default_man);
		}else if( TextUtils.isEmpty(user.getLogo())){
			mIcon.setImageResource(user.getGender() == 2 ? R.drawable.global_head_default_woman : R.drawable.global_head_default_man);
		}else{
			ImageUtils.display(mIcon, user.getLogo());
		}
		
		// The temp fields are seeded only when a user exists. With no user, tempSex stays -1, and
		// isInfoOK reports name, gender and birthday as missing.
		if(user != null){
			tempName =  user.getUsername();
			tempBirthday =  user.getBirthday();
			tempSex =  user.getGender();
			tempSigned = user.getQianming();
			tempPhone = user.getPhone();
			tempCity = user.getCity();
			tempBirthSecret = curSecret;
		}
	}
	
	// data holds triples of (item view, title string id, detail string id or text)
	public void setItem(OnClickListener listener, Object... data){
		
		// Walks data in steps of three, so its length must be a multiple of three. Otherwise
		// reading data[i+1] or data[i+2] throws.
		for(int i = 0 ;i < data.length; i += 3){
			
			View item = (View) data[i];
			((ImageView)item.findViewById(R.id.item_icon)).setVisibility(View.GONE);
			((TextView)item.findViewById(R.id.item_title)).setText((Integer)data[i+1]);
			// An Integer is treated as a string resource id; anything else is shown through
			// toString.
			if(data[i+2] instanceof Integer){
				((TextView)item.findViewById(R.id.item_detail)).setText((Integer)data[i+2]);
			}else{
				((TextView)item.findViewById(R.id.item_detail)).setText(data[i+2].toString());
			}
			item.setOnClickListener(listener);
		}
	}
	
	@Override
	public void onClick(View v) {
		// An empty YigeUser is created when none is loaded, so the getters used for defaults below
		// do not dereference null.
		if(user == null){
			user = new YigeUser();
		}
		Bundle bundle = new Bundle();
		if(v == mIcon){
			actionType = 0;
			IntentUtils.jumpToPhotoFromActivity(this);
		}else if(v == phoneView){
			if(TextUtils.equals("2", YiGeApplication.getLoginUser().getReg_type())){
			}
		}else if(v == nameView){
			actionType = 2;
			bundle.putString("title_id", getString(R.string.edit_something, getString(R.string.my_name))	);
			bundle.putString("KEY_CONTENT",  tempName == null ? user.getUsername() : tempName);
			IntentUtils.jumpToEditDetailActivity(this, bundle);
		}else if(v == sexView){
			actionType = 3;
			// The picker takes a zero-based index, which is gender minus one, so a stored gender
			// of 2 opens at index 1. Once the user has picked, tempSex is used instead.
			IntentUtils.jumpToSexPicker(this, tempSex == -1 ? user.getGender() - 1 : tempSex -1);
		}else if(v == cityView){
			actionType = 4;
			IntentUtils.jumpToCityPicker(this);
		}else if(v == birthdayView){
			actionType = 5;
			// TimeUtils.getTime turns the pending birthday into the three ints that seed the
			// birthday picker.
			int[] birth = TimeUtils.getTime(tempBirthday);
			IntentUtils.jumpToBirthPicker(this, birth[0], birth[1], birth[2]);
		}else if(v == signedView){
			actionType = 6;
			bundle.putString("title_id", getString(R.string.edit_something, getString(R.string.signed)));
			bundle.putString("KEY_CONTENT", tempSigned == null ? user.getQianming() : tempSigned);
			IntentUtils.jumpToEditDetailActivity(this, bundle);
		}else if(v == birthSecretLayout){
			// The toggle changes only the temp flag and its icon; nothing is sent until save.
			tempBirthSecret = !tempBirthSecret;
			birthSecret.setImageResource(tempBirthSecret ? R.drawable.birthday_icon_privacy : R.drawable.birthday_icon_public);
			ToastUtils.toast(tempBirthSecret ? R.string.my_birthday_private : R.string.my_birthday_public);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry a non-empty KEY_OPERATION_SUCCESS are handled. requestCode and
		// resultCode are ignored, and actionType alone routes the value.
		if(data!= null && !TextUtils.isEmpty(data.getStringExtra("KEY_OPERATION_SUCCESS"))){
			String result = data.getStringExtra("KEY_OPERATION_SUCCESS");
			if(actionType == 0){
				changed = true;
				mIcon.setImageURI(Uri.parse("file://" + result));
				tempIconPath = result;
			}else if(actionType == 1){
				if(!TextUtils.equals(user.getPhone(), result)){
					changed = true;
					phoneText.setTextColor(editColor);
				}
				tempPhone = result;
				phoneText.setText(tempPhone);
			}else if(actionType == 2){
				if(!TextUtils.equals(user.getUsername(), result)){
					changed = true;
					nameText.setTextColor(editColor);
				}
				tempName = result;
				nameText.setText(tempName);
			}else if(actionType == 3){
				// The picker returns the zero-based index as text, so the loaded gender is shifted
				// down by one before comparing. A result of "1" becomes tempSex 2, which is shown
				// as female.
				if(!TextUtils.equals(user.getGender() - 1 + "", result)){
					changed = true;
					sexText.setTextColor(editColor);
				}
				tempSex = Integer.parseInt(result) + 1;
				sexText.setText(tempSex == 2 ? R.string.female : R.string.male);
			}else if(actionType == 4){
				if(!TextUtils.equals(user.getCity(), result)){
					changed = true;
					cityText.setTextColor(editColor);
				}
				tempCity = result;
				cityText.setText(tempCity);
			}else if(actionType == 5){
				if(!TextUtils.equals(user.getBirthday(), result)){
					changed = true;
					birthText.setTextColor(editColor);
				}
				tempBirthday = result;
				birthText.setText(tempBirthday);
			}else if(actionType == 6){
				if(!TextUtils.equals(user.getQianming(), result)){
					changed = true;
					signedText.setTextColor(editColor);
				}
				tempSigned = result;
				signedText.setText(tempSigned);
			}else if(data.getStringExtra("alert_left") != null){
				finish();
			}else if(data.getStringExtra("alert_right") != null){
				
			}
		}
	}
	
	
	
	
	public void showNoSaveAlertActivity(){
		String title = getString(R.string.alert_save_title);
		String left = getString(R.string.alert_save_quit);
		String right = getString(R.string.alert_save_stay);
		showAlert(title, left, right);
		
	}
	
	public void showRegisterButEditNothingAlert(){
		String title = getString(R.string.alert_info_no_complete_edit_nothing_title);
		String left = getString(R.string.alert_info_no_complete_edit_nothing_quit);
		String right = getString(R.string.alert_info_no_complete_edit_nothing_stay);
		showAlert(title, left, right);
	}
	
	public void showRegisterButEditSomethingAlert(){
		String title = getString(R.string.alert_info_no_complete_edit_something_title);
		String left = getString(R.string.alert_info_no_complete_edit_something_quit);
		String right = getString(R.string.alert_info_no_complete_edit_something_stay);
		showAlert(title, left, right);
	}
	
	/**
	 * The three alerts differ only in their text. Each goes through this method, which puts the
	 * button callbacks into AlertActivity's static listener fields before launching it.
	 */
	private void showAlert(String title, String left, String right){
		Bundle bundle = new Bundle();
		bundle.putString("title_id", title );
		bundle.putString("alert_left",  left);
		bundle.putString("alert_right", right);
		AlertActivity.rightClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				actionType = 7;
			}
		};
		// Quit discards the edits: clearing changed and setting finish makes the next finish call
		// close without another alert.
		AlertActivity.leftClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				changed = false;
				finish = true;
				actionType = 8;
			}
		};
		IntentUtils.jumpToAlertActivity(this, bundle);
	}
	
	public void save(){
		// With a new avatar, the save runs in three asynchronous steps: the OSS upload, the image
		// registration, then the profile update with the returned image id. Without one, the
		// profile is sent with a null icon id.
		if(tempIconPath != null){
			saveImageFileToAliyunOSS();
		}else{
			saveInfoToYige(null);
		}
	}
	
	public void saveImageFileToAliyunOSS(){
		final File iconFile = new File(tempIconPath);
		AliyunOSS.uploadLogo(iconFile, new SimpleUploadListener(){
			public void onSuccess(String uploadName, String localFileUri, String ossName) {
				uploadImage(iconFile, uploadName, ossName);	
			}
			// A failed upload saves nothing; the user is told through the save handler, since this
			// runs on the OSS worker thread, and the edits stay on the open screen.
			public void onFail(String localFile, Exception e) {
				LogUtil.e(e.getMessage());
				infoUploadHandler.sendEmptyMessage(2);
			}
			
		});
	}
	
	/**
	 * Registers the uploaded file with the server by its upload name and byte length;
	 * imageUploadHandler receives the resulting image record.
	 */
	public void uploadImage(File iconFile, String uploadName, String ossName){
		DataCenter.uploadImage(uploadName, iconFile.length(), imageUploadHandler);
	}
	
	/**
	 * A failure here toasts and stops, leaving the screen open with its edits. saveInfoToYige is
	 * reached from here only with a registered image id.
	 */
	public Handler imageUploadHandler = new DataHandler(null){
		public void onDataLoadSuccess(YigeResponse response) {
			YigeImage image = (YigeImage) response.getData().getData();
			saveInfoToYige(image.getImageId());
			System.out.println();
		};
		public void onDataLoadFail(YigeResponse response) {
			ToastUtils.toast(R.string.save_fail);
		}
		public void onDataLoadError(VolleyError error) {
			ToastUtils.toast(R.string.save_fail);
		}
	};
	
	/**
	 * Sends every pending field, edited or not. iconId is null when the avatar was not replaced.
	 */
	public void saveInfoToYige(String iconId){
		DataCenter.setUserInfo(tempName, tempBirthday, tempBirthSecret, tempCity, iconId, tempSex, tempSigned, infoUploadHandler);
	}
	
	public Handler infoUploadHandler = new DataHandler(null){
		public void onDataLoadSuccess(YigeResponse response) {
			ToastUtils.toast(R.string.save_success);
			refreshUser();
			// changed is cleared before finish() so the unsaved-changes alert is not shown
			changed = false;
			finish();
		};
		public void onDataLoadFail(YigeResponse response) {
			ToastUtils.toast(R.string.save_fail);
		}
		public void onDataLoadError(VolleyError error) {
			ToastUtils.toast(R.string.save_fail);
		}
	};
	
	
	@Override
	public void finish() {
		// The checks run in this order: the quit flag, then missing required fields, then unsaved
		// changes. An incomplete profile gets one of the registration alerts whether or not
		// anything was edited.
		if(finish){
			super.finish();
		}else if(!isInfoOK(false)){
			if(changed){
				showRegisterButEditSomethingAlert();
			}else{
				showRegisterButEditNothingAlert();
			}
		}else if(changed){
			showNoSaveAlertActivity();
		}else{
			super.finish();
		}
	}
	
	/**
	 * The screen is rebuilt from the new user. When that user is not null, the temp fields and the
	 * privacy state are reset to match it.
	 */
	@Override
	public void onDataChange(YigeUser user) {
		this.user = user;
		init(user);
	}
	
	Handler handler = new Handler();
	
	/**
	 * Collects the label of each missing required field (name, gender, avatar, birthday) into one
	 * separated list. With no name and no birthday it builds name, separator, birthday. It returns
	 * true only when nothing is missing, and toasts the list only when toast is true.
	 */
	public boolean isInfoOK(boolean toast){
		String error = "";
		if(TextUtils.isEmpty(tempName) ){
			error += getString(R.string.my_name);
		}
		if(tempSex == -1){
			if(!TextUtils.isEmpty(error)){
				error += getString(R.string.separator);
			}
			error += getString(R.string.my_sex);
		}
		// The avatar counts as present when a new one was picked or the user already has a logo.
		if(tempIconPath == null && (user == null || TextUtils.isEmpty(user.getLogo())) ){
			if(!TextUtils.isEmpty(error)){
				error += getString(R.string.separator);
			}
			error += getString(R.string.my_icon);
		}
		if(TextUtils.isEmpty(tempBirthday)){
			if(!TextUtils.isEmpty(error)){
				error += getString(R.string.separator);
			}
			error += getString(R.string.my_birthday);
		}
		if(!TextUtils.isEmpty(error)){
			if(toast){
				ToastUtils.toast(getString(R.string.info_edit_error,error));
			}
			return false;
		}else{
			return true;
		}
	}
	
}
