/*
 * A row showing a video's like and comment counts plus up to eight avatars of users who liked it.
 * init keeps only the liked-user map entries whose ids also appear in the video's liked-id list,
 * moves the current user to the front, and hides the row when no one is left. buildView then fills
 * the avatar slots and chooses one of three endings for the last slot. Tapping an avatar opens
 * that user's videos; tapping the count area opens the full like list.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.data.YigeVideo;
import com.peltavex.yige.utils.ImageUtils;
import com.peltavex.yige.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentUsersView extends LinearLayout {

    /**
     * Set by init and read later by buildView and the click handlers.
     */
    YigeVideo video;
    String content;
    List<YigeUser> users;

    TextView info;
    /**
     * The eight avatar slots in layout order. Their count caps how many users are shown.
     */
    List<ImageView> userViews;
    TextView zanNumView;
    View zanView;

    public CommentUsersView(Context context) {
        this(context, null);
    }

    public CommentUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        userViews = new ArrayList<ImageView>();
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_zan_users, this, true);
        info = (TextView) findViewById(R.id.layout_zan_info);
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_0));
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_1));
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_2));
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_3));
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_4));
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_5));
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_6));
        userViews.add((ImageView) findViewById(R.id.layout_zan_users_7));
        zanNumView = (TextView) findViewById(R.id.layout_zan_users_num);
        zanView = findViewById(R.id.layout_zan_users_num_view);
        // Keeps the count text square by setting its width to its laid-out height.
        SquareLayoutAttacher.attachH(zanNumView);
    }

    public void init(final YigeVideo video) {
        this.video = video;
        // A new list is made on each call, so reusing the view for another video drops the earlier
        // users.
        users = new ArrayList<>();
        content = getContext().getResources().getString(R.string.video_comment_info, video.getCnt_zan() , video.getCnt_comment());
        Map<String, YigeUser> userMap = video.getZanUserInfoMap();
        if (userMap != null) {
            for (Map.Entry<String, YigeUser> userEntry : userMap.entrySet()) {
                String key = userEntry.getKey();
                try {
                    // Map keys are ids stored as text. A key that fails to parse throws; the
                    // exception is logged and that user is skipped.
                    int uid = Integer.parseInt(key);
                    if (video.getZanUserId().contains(uid)) {
                        // The current user goes to index 0 so they appear first. Everyone else
                        // keeps the map's iteration order.
                        if (YiGeApplication.isTheSameUser(uid)) {
                            users.add(0, userEntry.getValue());
                        }else {
                            users.add(userEntry.getValue());
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (users.size() == 0 ){
            setVisibility(GONE);
        }else {
            // A row hidden for an earlier video without liked users is shown again.
            setVisibility(VISIBLE);
            buildView();
            // The number text and its container share one listener, which opens the like list for
            // this video.
            View.OnClickListener zanListListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("vid", video.getVid());
                    bundle.putString("KEY_URL", YigeConstants.URL.URL_VideoMoreZan);
                    bundle.putString("title_id", v.getResources().getString(R.string.zan));
                    IntentUtils.jumpToYigeZanListActivity(v.getContext(), bundle);
                }
            };

            zanNumView.setOnClickListener(zanListListener);
            zanView.setOnClickListener(zanListListener);

        }
    }

    public void buildView() {
        info.setText(content);
        int i = 0;
        // i stops at the smaller of the user count and 8. Its final value selects the ending
        // below.
        for (; i < users.size() && i < userViews.size(); i++) {
            final YigeUser user = users.get(i);
            ImageView img = userViews.get(i);
            img.setVisibility(VISIBLE);
            ImageUtils.display(img, user.getLogo());
            userViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.jumpToUserVideoActivity(CommentUsersView.this.getContext(), user);
                }
            });
        }

        // For example, with 3 users, slots 3 to 7 become INVISIBLE, so they keep their space, and
        // the count is hidden.
        if (i < userViews.size()) {
            // 未超过8人，最后一个位置空 包括0个
            for (; i < userViews.size(); i++) {
                userViews.get(i).setVisibility(INVISIBLE);
            }
            zanNumView.setVisibility(INVISIBLE);
            zanView.setVisibility(INVISIBLE);
        }else if (i == userViews.size() && i == users.size()) {
            // 正好8人
            userViews.get(7).setBackgroundResource(android.R.color.transparent);
            // With exactly 8 users, slot 7 keeps the 8th avatar and its click. The count text is
            // removed, but its container stays visible and clickable.
            userViews.get(7).setVisibility(VISIBLE);
            zanNumView.setVisibility(GONE);
            zanView.setVisibility(VISIBLE);
        }else {
            // 超过8人，最后一个位置为显示+号
            userViews.get(7).setClickable(false);
            // With 9 or more users, for example 12, the loop stopped at 8. Slot 7's avatar is
            // replaced by the plus image, and its click was turned off just above. The count shows
            // the video's total like count, not users.size().
            userViews.get(7).setBackgroundResource(android.R.color.transparent);
            userViews.get(7).setImageResource(R.drawable.bg_zan_num);
            zanNumView.setVisibility(VISIBLE);
            zanNumView.setText(video.getCnt_zan()+"");
            zanView.setVisibility(VISIBLE);
        }
    }
}
