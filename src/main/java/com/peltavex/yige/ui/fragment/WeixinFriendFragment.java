/*
 * Offers two invite buttons, weixin and weixin_circle, that send the same app-download invite
 * through WeixinShare. They differ only in the boolean passed: true for the circle button and
 * false for the other.
 */
package com.peltavex.yige.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.share.YigeShare;
import com.peltavex.yige.share.weixin.WeixinShare;
import com.peltavex.yige.ui.base.BaseFragment;

public class WeixinFriendFragment extends BaseFragment implements View.OnClickListener {

    View weixin;
    View circle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_weixin, null);
        weixin = view.findViewById(R.id.weixin);
        circle = view.findViewById(R.id.weixin_circle);

        weixin.setOnClickListener(this);
        circle.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // A new YigeShare is built on every click from the app name and two string resources, with
        // null as its fourth argument.
        YigeShare shareInfo = new YigeShare(YiGeApplication.appName, getString(R.string.weixin_invite_txt), getString(R.string.yige_download), null);
        // The field is static, so the invite is visible app-wide, and each click replaces the
        // previous one.
        YigeShare.share = shareInfo;
        // Views are matched by identity against those found in onCreateView. A click from any
        // other view builds and stores the share but sends nothing.
        if (v == weixin) {
            WeixinShare.share(getActivity(), shareInfo, false);
        } else if (v == circle) {
            WeixinShare.share(getActivity(), shareInfo, true);
        }
    }
}
