/*
 * Base activity that records every live instance in a shared static list, listens for user-change
 * broadcasts for its lifetime and offers a lazily built progress dialog. Its zan, follow and
 * unfollow helpers run only when YiGeApplication.checkUserState allows. They call the server
 * through DataCenter and, on success, update the passed model, record the action in
 * LocalOperationManager and send an empty message 0 to the caller's Handler. Results from child
 * activities go to onActivitySuccess or onActivityFail depending on whether they carry a
 * KEY_OPERATION_SUCCESS extra, which simpleFinishOnSuccess sets.
 */
package com.peltavex.yige.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.manager.UserLoginManager;
import com.peltavex.yige.utils.GsonUtils;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements YigeConstants, UserLoginManager.OnUserChangeListener {

    /**
     * Every activity created through this class, in creation order. Entries are removed in
     * finish(), restartApp() or onDestroy().
     */
    static List<Activity> listActivity=new ArrayList<Activity>();

    /**
     * Resolved from R.color.yige_edit in onCreate, so it only holds the colour after that.
     */
    public int editColor;

    public Context context;
    /**
     * The dialog is created on the first call and reused afterwards. With one argument it becomes
     * the message, and with two they become the title and the message. No argument, or more than
     * two, leaves the previous text unchanged.
     */
    public void showLoading(String... messages) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, null);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
        }
        if(messages!=null) {

            if (messages.length == 1) {
                mProgressDialog.setMessage(messages[0]);
            } else if (messages.length == 2) {
                mProgressDialog.setTitle(messages[0]);
                mProgressDialog.setMessage(messages[1]);
            }
        }
        mProgressDialog.show();
    }

    public void dismissLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        editColor=getResources().getColor(R.color.yige_edit);
        // Matched by removals in finish() and onDestroy(); a normal close runs both, and the
        // second List.remove simply returns false.
        listActivity.add(this);
        UserLoginManager.addListener(this);
    }
    /**
     * Does nothing when the user check fails or isAlreadyZan is already true, so the local count
     * cannot be raised twice. On failure the server's status description is shown as a toast.
     */
    public void zan(final YigeVideo video,final Handler handler){
        if(YiGeApplication.checkUserState(this)&&!video.isAlreadyZan()){
            DataCenter.doZan(video.getVid(), new DataCenter.DataHandler(this){
                @Override
                public void onDataLoadFail(YigeResponse response) {
                    ToastUtils.toast(response.getBstatus().getDesc());
                }

                @Override
                public void onDataLoadSuccess(YigeResponse response) {
                    // The local count and flag change only after the server accepts, and the
                    // handler is notified afterwards so the caller redraws with the new values.
                    video.setCnt_zan(video.getCnt_zan()+1);
                    video.setAlreadyZan(true);
                    LocalOperationManager.zanVideo(video.getVid());
                    handler.sendEmptyMessage(0);
                }
            });
        }

    }

    /**
     * Mirror of zan: it only runs when isAlreadyZan is true, and on failure it shows the fixed
     * operation_fail string instead of the server text.
     */
    public void cancelZan(final YigeVideo video,final Handler handler){
        if(YiGeApplication.checkUserState(this)&&video.isAlreadyZan()){
            DataCenter.cancelZan(video.getVid(), new DataCenter.DataHandler(this){
                @Override
                public void onDataLoadFail(YigeResponse response) {
                    ToastUtils.toast(R.string.operation_fail);
                }

                @Override
                public void onDataLoadSuccess(YigeResponse response) {
                    video.setCnt_zan(video.getCnt_zan()-1);
                    video.setAlreadyZan(false);
                    LocalOperationManager.cancelZanVideo(video.getVid());
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    protected void onCancelZanSuccess(){

    }

    protected void onZanSuccess(){

    }

    /**
     * Besides setting relation to 1, a successful follow raises the logged-in user's cnt_mefollow
     * by one and passes that user to UserLoginManager.onUserChange, so registered listeners
     * receive the new count. No failure callback is overridden here.
     */
    public void follow(final YigeUser user,final Handler handler){
        if(YiGeApplication.checkUserState(this)) {
            DataCenter.doFollowUser(user.getUid(), new DataCenter.DataHandler(this) {
                @Override
                public void onDataLoadSuccess(YigeResponse response) {
                    user.setRelation(1);
                    LocalOperationManager.followUser(user.getUid());
                    YigeUser currentUser = YiGeApplication.getLoginUser().getUser();
                    currentUser.setCnt_mefollow(currentUser.getCnt_mefollow() + 1);
                    UserLoginManager.onUserChange(currentUser);
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Reverse of follow(YigeUser): relation goes to 0 and cnt_mefollow drops by one before the
     * same broadcast.
     */
    public void unfollow(final YigeUser user,final Handler handler){
        if(YiGeApplication.checkUserState(this)) {
            DataCenter.cancelFollowUser(user.getUid(), new DataCenter.DataHandler(this) {


                @Override
                public void onDataLoadSuccess(YigeResponse response) {
                    user.setRelation(0);
                    LocalOperationManager.unfollowUser(user.getUid());
                    YigeUser currentUser = YiGeApplication.getLoginUser().getUser();
                    currentUser.setCnt_mefollow(currentUser.getCnt_mefollow() - 1);
                    UserLoginManager.onUserChange(currentUser);
                    handler.sendEmptyMessage(0);


                }
            });
        }
    }

    /**
     * Tag version: only the tag's is_followed flag and the local record change; the logged-in
     * user's counts are left as they are.
     */
    public void follow(final YigeTag tag,final Handler handler){
        if(YiGeApplication.checkUserState(this)) {
            DataCenter.doFollowTag(tag.getTid(), new DataCenter.DataHandler(this) {
                @Override
                public void onDataLoadSuccess(YigeResponse response) {
                    tag.setIs_followed(true);
                    LocalOperationManager.followTag(tag.getTid());
                    handler.sendEmptyMessage(0);
                }
            });
        }
    }

    public void unfollow(final YigeTag tag,final Handler handler){
        if(YiGeApplication.checkUserState(this)) {
            DataCenter.cancelFollowTag(tag.getTid(), new DataCenter.DataHandler(this) {
                @Override
                public void onDataLoadSuccess(YigeResponse response) {
                    tag.setIs_followed(false);
                    LocalOperationManager.unfollowTag(tag.getTid());
                    handler.sendEmptyMessage(0);

                }
            });
        }
    }

    @Override
    public void finish() {
        // The dialog is dismissed before the window goes away.
        dismissLoading();
        super.finish();
        listActivity.remove(this);
        UserLoginManager.removeListener(this);
        System.gc();
        // When the app was opened from a notification and this was the last tracked activity, the
        // welcome activity is opened. The flag is then cleared so this happens only once.
        if(YiGeApplication.launchFromNotification) {
            if (listActivity.size() == 0) {
                IntentUtils.jumpToWelcomeActivity(this);
                YiGeApplication.launchFromNotification=false;
            }
        }
        PlayControlManager.getInstance().remove(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also reached without finish(), e.g. when the system recreates the activity.
        listActivity.remove(this);
        UserLoginManager.removeListener(this);
    }

    /**
     * Walks the list from the end, so removing entry i never shifts the entries not yet visited;
     * each entry is removed before its finish() runs. Any exception ends the loop silently, but
     * the home activity is still launched. The last activity finished sees an empty list, so if
     * launchFromNotification is set its finish() also opens the welcome activity.
     */
    public static void restartApp(){
        try {
            for(int i=listActivity.size()-1;i>=0;i--){
                Activity activity=listActivity.remove(i);
                activity.finish();
            }
        }catch (Exception e){

        }
        System.gc();
        IntentUtils.jumpToHomeActivity(YiGeApplication.context);
    }


    /**
     * Empty listener hooks that subclasses override to react to a login and to user data broadcast
     * through UserLoginManager.
     */
    @Override
    public void onLogin(YigeLoginUser user) {

    }

    @Override
    public void onDataChange(YigeUser user) {

    }

    public void refreshUser(){
        // Requests the logged-in user's profile, passes no context to the handler, and on success
        // reads the user_info object from the list's additional JSON. That object is parsed into a
        // YigeUser, the raw JSON is kept on it, and the user is broadcast through
        // UserLoginManager.onUserChange.
        DataCenter.getUserProfile(YiGeApplication.getLoginUser().getUid(), "0", new DataCenter.DataHandler(null) {

            @Override
            public void onDataLoadSuccess(YigeResponse response) {
                YigeList<YigeVideo> list = (YigeList<YigeVideo>) response.getData().getData();
                JSONObject additional = list.getAdditional();
                YigeUser userInfo = GsonUtils.getData(additional.optJSONObject("user_info"), YigeUser.class);
                userInfo.setJson(additional.optJSONObject("user_info"));
                UserLoginManager.onUserChange(userInfo);
            }

        });
    }

    /**
     * Unchecked cast of findViewById, with the same contract as BViewHolder.find.
     */
    public <T> T find(int id) {
        return (T) super.findViewById(id);
    }

    /**
     * True between onResume and onPause; read through isResume().
     */
    private boolean resumed=false;



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        resumed=true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        resumed=false;
    }

    public boolean isResume(){
        return resumed;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The route depends only on whether the extra is present, not on resultCode. A null
        // intent, as when the child finishes without setting a result, goes to onActivityFail.
        if(data!=null&&data.hasExtra("KEY_OPERATION_SUCCESS")){
            Object obj = data.getExtras().get("KEY_OPERATION_SUCCESS");
            onActivitySuccess(data,obj);
        }else{
            onActivityFail(data);
        }


    }

    protected void onActivitySuccess(Intent data,Object successObj ){

    }

    protected void onActivityFail(Intent data){

    }

    /**
     * Although the result code is RESULT_CANCELED, the attached extra makes the caller's
     * onActivityResult take the success path and pass successMsg as successObj.
     */
    protected void simpleFinishOnSuccess(String successMsg){
        Intent data=new Intent();
        data.putExtra("KEY_OPERATION_SUCCESS",successMsg);
        setResult(RESULT_CANCELED, data);
        finish();
    }

}
