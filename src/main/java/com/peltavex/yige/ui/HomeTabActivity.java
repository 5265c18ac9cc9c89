/*
 * The main screen, with home, publish and my-info tabs hosted by a fragment tab base class. Only
 * the home and user tabs reach the base class's selection. The publish tab opens the recorder, or
 * login if the user is not signed in, and the user tab also requires login. On creation the screen
 * checks for app updates once per process and fetches the unread notification count to badge the
 * user tab. Pausing the screen pauses shared playback.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.manager.LocalOperationManager;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.ui.base.BaseFragmentTabActivity;
import com.peltavex.yige.ui.fragment.EmptyPublishFragment;
import com.peltavex.yige.ui.fragment.HomeFragment;
import com.peltavex.yige.ui.fragment.MyInfoFragment;
import com.peltavex.yige.utils.IntentUtils;

import java.util.Map;

public class HomeTabActivity extends BaseFragmentTabActivity {

    /**
     * Static, so it outlives activity re-creation and the update check runs only once per process.
     */
    public static boolean firstIn = true;

    public View mTabHomeLayout;
    public TextView mTabHomeText;
    public ImageView mTabHomeImage;

    public View mTabPublishLayout;
    public TextView mTabPublishText;
    public ImageView mTabPublishImage;

    public View mTabUserLayout;
    public TextView mTabUserText;
    public ImageView mTabUserImage;

    public View[] mTabViews;

    public ImageView[] mTabImageViews;

    public int[] selectedImgs;

    public int[] unselectedImgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate so they are in place when the base class's
        // creation runs.
        layoutResID = R.layout.activity_home;
        fragmentLayoutID = R.id.container;
        // Array order matches tab indexes 0, 1 and 2 used throughout this class.
        FragmentClass = new Class[]{HomeFragment.class,EmptyPublishFragment.class, MyInfoFragment.class};
        super.onCreate(savedInstanceState);

        if (firstIn) {
            firstIn = false;
            UmengUpdateAgent.setDefault();
            UmengUpdateAgent.update(this);
        }

        mTabHomeLayout = this.findViewById(R.id.home_tab_home);
        mTabHomeText = (TextView) this.findViewById(R.id.home_tab_home_text);
        mTabHomeImage = (ImageView) this.findViewById(R.id.home_tab_home_img);

        mTabPublishLayout = this.findViewById(R.id.home_tab_publish);
        mTabPublishText = (TextView) this.findViewById(R.id.home_tab_publish_text);
        mTabPublishImage = (ImageView) this.findViewById(R.id.home_tab_publish_img);

        mTabUserLayout = this.findViewById(R.id.home_tab_user);
        mTabUserText = (TextView) this.findViewById(R.id.home_tab_user_text);
        mTabUserImage = (ImageView) this.findViewById(R.id.home_tab_user_img);

        // Each array index equals a tab index, and the click listener and selection hooks rely on
        // that mapping.
        mTabViews = new View[3];
        mTabViews[0] = mTabHomeLayout;
        mTabViews[1] = mTabPublishLayout;
        mTabViews[2] = mTabUserLayout;

        mTabImageViews = new ImageView[3];
        mTabImageViews[0] = mTabHomeImage;
        mTabImageViews[1] = mTabPublishImage;
        mTabImageViews[2] = mTabUserImage;

        // The publish tab uses the same icon when selected and unselected.
        selectedImgs = new int[]{
                R.drawable.icon_home_home_selected,
                R.drawable.home_icon_tab_publish,
                R.drawable.icon_home_my_selected
        };

        unselectedImgs = new int[]{
                R.drawable.icon_home_home_unselected,
                R.drawable.home_icon_tab_publish,
                R.drawable.icon_home_my_unselected
        };


        for (View view : mTabViews) {
            view.setOnClickListener(tabClickListener);
        }

        // Starts on home; index 0 always goes straight to the base class.
        setTabSelected(0);

        //我的最新动态
        DataCenter.getMyNotificationNum(new DataCenter.DataHandler(this){
            @Override
            public void onDataLoadSuccess(YigeResponse response) {
                // The count comes as a Double, so a count of 3 arrives as 3.0 and intValue turns
                // it into 3.
                Map<String,Double> map = (Map<String,Double>)response.getData().getData();
                Object obj = map.get("num");
                // A missing or non-Double value skips the badge entirely.
                if(obj instanceof Double){
                    Double num = (Double)obj;
                    int number = num.intValue();
                    // The count is stored even when it is zero.
                    LocalOperationManager.setNotificationNum(number);
                    // A count of zero or less leaves the badge as it was.
                    if(number > 0){
                        // The user tab's text view doubles as the badge showing the count.
                        mTabUserText.setText(String.valueOf(number));
                        mTabUserText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only hides the badge; nothing here shows it again.
        if(!LocalOperationManager.showNotificationNum()){
            mTabUserText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shared playback whenever this screen leaves the foreground.
        PlayControlManager.getInstance().pause();
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view that matches no tab falls back to home.
            int index = 0;
            if (v == mTabHomeLayout) {
                index = 0;
            } else if (v == mTabPublishLayout) {
                index = 1;
            } else if (v == mTabUserLayout) {
                index = 2;
            }

            HomeTabActivity.this.setTabSelected(index);
        }
    };

    @Override
    public void setTabSelected(int index) {
        // A blocked tab opens another screen and leaves the current tab unchanged. Index 1 never
        // reaches the base class, so the publish fragment is not switched to from here.
        if (index == 2 && !YiGeApplication.isLogin()) {
            IntentUtils.jumpToLoginActivity(this,null);
        } else if(index == 1){
            if(YiGeApplication.isLogin()){
                IntentUtils.jumpToRecorderActivity(this);
            }else{
                IntentUtils.jumpToLoginActivity(this,null);
            }
        } else {
            super.setTabSelected(index);
        }
    }

    @Override
    public void onTabSelected(int index) {
        super.onTabSelected(index);
        // Sets the selected drawable after the base handling; index must be 0 to 2 to fit the
        // arrays.
        mTabImageViews[index].setImageResource(selectedImgs[index]);
    }

    @Override
    public void clearTabSelected(int index) {
        super.clearTabSelected(index);
        // Restores the unselected drawable for the tab being left.
        mTabImageViews[index].setImageResource(unselectedImgs[index]);
    }
}
