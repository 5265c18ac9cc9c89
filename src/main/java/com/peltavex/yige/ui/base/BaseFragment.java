/*
 * Fragment base that stays subscribed to UserLoginManager from onCreate to onDestroy and leaves
 * the login and user-data callbacks empty for subclasses to override.
 */
package com.peltavex.yige.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.manager.UserLoginManager;

public class BaseFragment extends Fragment implements UserLoginManager.OnUserChangeListener{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserLoginManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserLoginManager.removeListener(this);
    }

    @Override
    public void onLogin(YigeLoginUser user) {

    }

    @Override
    public void onDataChange(YigeUser user) {

    }
}
