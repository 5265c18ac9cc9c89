/*
 * Tab host that shows one fragment at a time in a single container. Each tab's fragment is created
 * from FragmentClass the first time the tab is selected, and afterwards it is only hidden and
 * shown. A subclass must assign layoutResID and FragmentClass before calling super.onCreate, which
 * reads both, and fragmentLayoutID before the first selection.
 */
package com.peltavex.yige.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseFragmentTabActivity extends DoubleOutActivity {
    protected Fragment[] fragments;
    public Class[] FragmentClass;

    protected int layoutResID;
    protected int fragmentLayoutID;


    /**
     * -1 means no tab has been selected yet, so the first setTabSelected call has no previous tab
     * to clear.
     */
    protected int currentIndex=-1;

    protected FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        mFragmentManager=getSupportFragmentManager();
        fragments=new Fragment[FragmentClass.length];
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Selecting the current tab does nothing. Every created fragment is hidden, then the chosen
     * one is shown in the same transaction, so only one stays visible.
     */
    public void setTabSelected(int index){
        if(index!=this.currentIndex){
            if(this.currentIndex!=-1){
                clearTabSelected(this.currentIndex);
            }
            onTabSelected(index);
            FragmentTransaction fts = mFragmentManager.beginTransaction();
            hideFragment(fts);
            Fragment fragment = getFragment(index,fts);
            fts.show(fragment);
            fts.commit();
            currentIndex=index;
        }
    }

    /**
     * Creates the fragment through its class's no-argument constructor and adds it to the
     * container in the caller's transaction. If that fails the error is printed and null is
     * returned.
     */
    public Fragment getFragment(int index,FragmentTransaction fts){
        try {
            if(fragments[index]==null){
                fragments[index]=(Fragment) FragmentClass[index].newInstance();

                fts.add(fragmentLayoutID, fragments[index]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return fragments[index];
    }

    public void onTabSelected(int index){

    };

    public void clearTabSelected(int index){

    };

    public void hideFragment(FragmentTransaction ft){
        for (Fragment fragment:fragments){
            if(fragment!=null){
                ft.hide(fragment);
            }
        }
    }





}
