/*
 * Shows three tabs for finding friends, from Weibo, the phone's contacts and Weixin, in a
 * ViewPager tied to a ViewPagerIndicator. MyPagerAdapter creates each tab's fragment on first
 * request and keeps it in a field. The Weibo tab gets either a login fragment or a contacts list,
 * depending on WeiboShare.isLogin at the time the pager asks. refresh installs a new adapter so
 * the pager requests its pages again, which lets the Weibo tab follow a change in login state.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.peltavex.yige.R;
import com.peltavex.yige.share.SocialActivity;
import com.peltavex.yige.share.weibo.WeiboShare;
import com.peltavex.yige.ui.fragment.ContactsFragment;
import com.peltavex.yige.ui.fragment.WeiboContactsFragment;
import com.peltavex.yige.ui.fragment.WeiboLoginFragment;
import com.peltavex.yige.ui.fragment.WeixinFriendFragment;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.ui.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class YigeInviteFriendsActivity extends SocialActivity{
    ViewPager mViewPager;
    MyPagerAdapter mAdapter;
    ViewPagerIndicator mIndicator;
    TopBar mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);
        initTopBar();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.weibo_friends));
        titles.add(getString(R.string.contact_friends));
        titles.add(getString(R.string.weixin_friends));
        // The order of the titles must match the positions used in getItem: 0 is Weibo, 1 is
        // contacts and 2 is Weixin.
        mIndicator.setTitle(titles);
        mIndicator.setVisibleTabCount(3);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setDetail(getString(R.string.my_find_friends),
                R.drawable.top_go_back, null);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fragments are cached per adapter instance, so a new adapter from refresh starts with
         * none of them.
         */
        ContactsFragment contactsFragment;
        WeiboLoginFragment weiboLoginFragment;
        WeiboContactsFragment weiboContactsFragment;
        WeixinFriendFragment weixinFragment;

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // The login check runs on every call, so which Weibo fragment comes back depends
                // on the state at the moment the pager asks.
                if (WeiboShare.isLogin(YigeInviteFriendsActivity.this)) {
                    if (weiboContactsFragment == null) {
                        return weiboContactsFragment = new WeiboContactsFragment();
                    } else {
                        return weiboContactsFragment;
                    }
                } else {
                    if (weiboLoginFragment == null) {
                        return weiboLoginFragment = new WeiboLoginFragment();
                    } else {
                        return weiboLoginFragment;
                    }
                }
            } else if (position == 1) {
                if (contactsFragment == null) {
                    return contactsFragment = new ContactsFragment();
                } else {
                    return contactsFragment;
                }
            } else if (position == 2) {
                if (weixinFragment == null) {
                    return weixinFragment = new WeixinFriendFragment();
                } else {
                    return weixinFragment;
                }
            }
            // This is not reached while getCount returns 3.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags and finds its fragments by this id. The logged-in Weibo
            // page therefore uses -1, so it is not mistaken for the login fragment stored under id
            // 0.
            if (position == 0 && WeiboShare.isLogin(YigeInviteFriendsActivity.this)) {
                return -1;
            } else {
                return position;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
    
    public void refresh(){
    	// A fresh adapter has empty fragment fields. Together with the changed id for page 0, this
    	// lets the pager show the Weibo fragment that matches the current login state.
    	mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }
}
