package com.peltavex.yige.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.manager.PlayControlManager;
import com.peltavex.yige.ui.base.BaseFragment;
import com.peltavex.yige.utils.IntentUtils;

/**
 * Three pages, each a VideoListFragment2 whose type is its position; page 2 requires login.
 */
public class HomeFragment extends BaseFragment {
    ViewPager mViewPager;
    MySimplePageAdapter mAdapter;
    View blockView;
    TextView[] tabViews;
    View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        tabViews = new TextView[3];
        tabViews[0] = (TextView) view.findViewById(R.id.tab_text_1);
        tabViews[1] = (TextView) view.findViewById(R.id.tab_text_2);
        tabViews[2] = (TextView) view.findViewById(R.id.tab_text_3);
        blockView = view.findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mAdapter = new MySimplePageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new SimplePagerListener(0));

        for (View v : tabViews) {
            v.setOnClickListener(tabClickListener);
        }
        containerView = view;
        mViewPager.setCurrentItem(1);
        mCurrentIndex = mViewPager.getCurrentItem();
        onPageSelectedUI(mCurrentIndex);
        return view;
    }


    //当fragment 可见时，通知当前页滚动状态为空闲
    @Override
    public void onResume() {
        super.onResume();
        if (this.isVisible()) {
            // State 0 is SCROLL_STATE_IDLE. Every page from the adapter must implement
            // OnPageChangeListener for this cast.
            ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) mAdapter.getItem(mViewPager.getCurrentItem());
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayControlManager.getInstance().pause();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden state to every page already created so those pages can react to it.
        mAdapter.onHidden(hidden);
    }


    public class SimplePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            System.out.println("PageTransformer: " + position);
            if (position > 0) {
                double d = position;
            } else {
                double d = position * position;
            }
            // A centred page is opaque, one halfway off screen (±0.5) is half transparent, and one
            // fully off (±1) is invisible.
            view.setAlpha(1 - Math.abs(position));

        }
    }


    public void onPageSelectedUI(int selected) {
        // All tabs are dimmed, then the selected one is brightened; selected must be 0–2.
        for (View v : tabViews) {
            ((TextView) v).setTextColor(getResources().getColor(R.color.white_60a));
        }
        tabViews[selected].setTextColor(getResources().getColor(R.color.white));
    }

    int mCurrentIndex = 0;

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view with an unknown id falls back to page 0.
            int selected = 0;
            switch (v.getId()) {
                case R.id.tab_text_1:
                    selected = 0;
                    break;
                case R.id.tab_text_2:
                    selected = 1;
                    break;
                case R.id.tab_text_3:
                    selected = 2;
                    break;
            }
            if (mViewPager.getCurrentItem() != selected) {
                mViewPager.setCurrentItem(selected);
                onPageSelectedUI(selected);
            }
        }

    };

    public class SimplePagerListener extends ViewPager.SimpleOnPageChangeListener {
        int currPage = 0;

        public SimplePagerListener(int defaultSelectedPage) {
            currPage = defaultSelectedPage;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            System.out.println(position + ":" + positionOffset + ":" + positionOffsetPixels);
            // The indicator is one tab wide, and its left margin is (position + offset) × width,
            // e.g. position 1, offset 0.5, width 120 gives 180.
            float rPos = positionOffset % 1 + position;//positionOffset 保证在[0,1]区间
            int pos = (int) (rPos * blockView.getWidth());
            ((RelativeLayout.LayoutParams) blockView.getLayoutParams()).leftMargin = pos;
            blockView.requestLayout();
            // Forwards to the page recorded as current, which may differ from position during a
            // drag.
            ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) mAdapter.getItem(currPage);
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                ((RelativeLayout.LayoutParams) blockView.getLayoutParams()).leftMargin = currPage * blockView.getWidth();
                // Opening page 2 while logged out starts the login screen and returns to the last
                // settled page. The return keeps that page out of mCurrentIndex and skips
                // forwarding the idle state.
                if (currPage == 2 && !YiGeApplication.isLogin()) {
                    IntentUtils.jumpToLoginActivity(getActivity(), null);
                    mViewPager.setCurrentItem(mCurrentIndex);
                    currPage = mCurrentIndex;
                    return;
                }
                mCurrentIndex = currPage;
            }

            // Pages get scroll state only while this fragment is resumed.
            if (isResumed()) {
                ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) mAdapter.getItem(currPage);
                listener.onPageScrollStateChanged(state);
            }

        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            currPage = position;
            onPageSelectedUI(currPage);
            // Static, so getCurrentPosition reports the last page selected by any instance.
            selected = currPage;
            ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) mAdapter.getItem(currPage);
            listener.onPageSelected(position);
        }
    }

    public static int selected = 0;
    public static int getCurrentPosition() {
       return selected;
    }

    public class MySimplePageAdapter extends FragmentPagerAdapter {
        /**
         * Pages are cached so getItem returns the same instance that the listeners forward events
         * to; instantiateItem records the page actually shown, also one the fragment manager
         * restored without calling getItem.
         */
        Fragment fragments[] = new Fragment[3];

        public MySimplePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fragments[position];
            if (f == null) {
                f = new VideoListFragment2();
                ((VideoListFragment2)f).setType(position);
                fragments[position] = f;
            }
            return f;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments[position] = f;
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Only pages already created receive the call.
         */
        void onHidden(boolean hidden) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onHiddenChanged(hidden);
                }
            }
        }

    }


}
