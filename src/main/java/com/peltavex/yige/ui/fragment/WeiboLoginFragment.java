/*
 * Shows a Weibo login panel whose whole surface starts a Weibo login when tapped. When the login
 * code sends any message to the supplied handler, the host activity is refreshed, but only if it
 * is the invite-friends screen.
 */
package com.peltavex.yige.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltavex.yige.R;
import com.peltavex.yige.share.weibo.WeiboShare;
import com.peltavex.yige.ui.YigeInviteFriendsActivity;
import com.peltavex.yige.ui.base.BaseFragment;

public class WeiboLoginFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root view are not
        // applied.
        View contentView = inflater.inflate(R.layout.fragment_weibo_login, null);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created during the click, on the UI thread, so handleMessage runs
                // on that thread too.
                WeiboShare.login(getActivity(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Any message triggers the refresh. After a detach, getActivity() is null,
                        // instanceof is false, and nothing runs.
                        if (getActivity() instanceof YigeInviteFriendsActivity) {
                            ((YigeInviteFriendsActivity) getActivity()).refresh();
                        }
                    }
                });
            }
        });
        return contentView;
    }
}
