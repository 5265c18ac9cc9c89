/*
 * Shows the welcome screen and drives startup through one main-thread Handler: onCreate posts
 * delayed messages that first initialize the push and Baichuan SDKs, then open HomeTabActivity and
 * close this screen. initImageViews builds a flip animation over fifteen tiles that swaps each
 * tile's picture while it is edge-on, and its AnimatorSet also ends by posting MSG_NEXT. The imgs,
 * animFlip and set fields are filled only by initImageViews, so MSG_ANIM must not be handled
 * before that method has run.
 */
package com.peltavex.yige;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.peltavex.yige.ui.HomeTabActivity;
import com.peltavex.yige.ui.base.DoubleOutActivity;
import com.peltavex.yige.utils.AlibabaBaichuangSDKUtil;

public class MainActivity extends DoubleOutActivity{
    public static final int MSG_NEXT = 1;
    public static final int MSG_ANIM = 2;
    public static final int MSG_INIT = 3;
    ImageView[] imgs;
    ObjectAnimator[] animFlip;
    AnimatorSet set;
    /**
     * Created during field initialization on the activity's thread, so its messages run on the UI
     * thread, which the view and activity calls inside need.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_NEXT:
                    gotoHomeActivity();
                    // Runs even when gotoHomeActivity returned early, so the welcome screen closes
                    // either way.
                    finish();
                    break;
                case MSG_ANIM:
                    set.start();
                    break;
                case MSG_INIT:
                    PushManager.getInstance().initialize(context);
                    AlibabaBaichuangSDKUtil.init(context, new Handler());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Pairs per tile: index 2k holds welcome_(k+1) and 2k+1 welcome_bg_(k+1), so thirty entries
     * cover fifteen tiles.
     */
    public int[] ImageRes = {R.drawable.welcome_1, R.drawable.welcome_bg_1, R.drawable.welcome_2,
            R.drawable.welcome_bg_2, R.drawable.welcome_3, R.drawable.welcome_bg_3, R.drawable.welcome_4,
            R.drawable.welcome_bg_4, R.drawable.welcome_5, R.drawable.welcome_bg_5, R.drawable.welcome_6,
            R.drawable.welcome_bg_6, R.drawable.welcome_7, R.drawable.welcome_bg_7, R.drawable.welcome_8,
            R.drawable.welcome_bg_8, R.drawable.welcome_9, R.drawable.welcome_bg_9, R.drawable.welcome_10,
            R.drawable.welcome_bg_10, R.drawable.welcome_11, R.drawable.welcome_bg_11, R.drawable.welcome_12,
            R.drawable.welcome_bg_12, R.drawable.welcome_13, R.drawable.welcome_bg_13, R.drawable.welcome_14,
            R.drawable.welcome_bg_14, R.drawable.welcome_15, R.drawable.welcome_bg_15};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delays queue initialization (150 ms) ahead of navigation (600 ms), so the SDKs are
        // started before the home screen opens.
        setContentView(R.layout.activity_welcome);
        /*初始化*/
        handler.sendEmptyMessageDelayed(MSG_INIT,150);
        /*跳转到首页*/
        handler.sendEmptyMessageDelayed(MSG_NEXT, 600);
    }

    public void gotoHomeActivity() {
        // A late MSG_NEXT, or a second one after finish(), finds the activity finishing and does
        // not open the home screen again.
        if(isFinishing())
        return;
        Intent intent = new Intent(this, HomeTabActivity.class);
        startActivity(intent);

    }

    /**
     * 初始化图像，并启动动画
     */
    private void initImageViews(){
        imgs = new ImageView[15];
        imgs[0] = (ImageView) findViewById(R.id.welcome_1);
        imgs[1] = (ImageView) findViewById(R.id.welcome_2);
        imgs[2] = (ImageView) findViewById(R.id.welcome_3);
        imgs[3] = (ImageView) findViewById(R.id.welcome_4);
        imgs[4] = (ImageView) findViewById(R.id.welcome_5);
        imgs[5] = (ImageView) findViewById(R.id.welcome_6);
        imgs[6] = (ImageView) findViewById(R.id.welcome_7);
        imgs[7] = (ImageView) findViewById(R.id.welcome_8);
        imgs[8] = (ImageView) findViewById(R.id.welcome_9);
        imgs[9] = (ImageView) findViewById(R.id.welcome_10);
        imgs[10] = (ImageView) findViewById(R.id.welcome_11);
        imgs[11] = (ImageView) findViewById(R.id.welcome_12);
        imgs[12] = (ImageView) findViewById(R.id.welcome_13);
        imgs[13] = (ImageView) findViewById(R.id.welcome_14);
        imgs[14] = (ImageView) findViewById(R.id.welcome_15);
        // Sixty slots: 15 tiles × 2 rounds × (flip-out, flip-in); slots 0–29 hold the first round,
        // 30–59 the second.
        animFlip = new ObjectAnimator[15*2*2];
        for (int i=0 ;i< imgs.length;++i){
            animFlip[i*2] = getFlipOutAnim(imgs[i]);
            animFlip[i*2+1] = getFlipInAnim(imgs[i]);
            // Tiles start 80 ms apart, flip-in 150 ms after flip-out; e.g. tile i=2 flips out at
            // 160 ms and in at 310 ms.
            animFlip[i*2].setStartDelay(i*80);
            animFlip[i*2+1].setStartDelay(i*80+150);
            // The second round repeats this 2000 ms later: tile 2 at 2160 ms and 2310 ms.
            animFlip[i*2+30] = getFlipOutAnim(imgs[i]);
            animFlip[i*2+31] = getFlipInAnim(imgs[i]);
            animFlip[i*2+30].setStartDelay(i*80+2000);
            animFlip[i*2+31].setStartDelay(i*80+2150);
        }
        // First-round flip-outs only (even i below 30): tile i/2 gets ImageRes[i], e.g. i=4 sets
        // tile 2 to welcome_3.
        for (int i=0;i<animFlip.length/2;i+=2){
            final int index =i;
            animFlip[i].addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    imgs[index / 2].setImageResource(ImageRes[index]);
                }
            });
        }
        // Slot i maps to tile (i-30)/2 and ImageRes[i-29]; e.g. i=34 sets tile 2 to welcome_bg_3.
        for (int i= animFlip.length/2;i<animFlip.length;i+=2){
            final int index =i;
            animFlip[i].addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    imgs[(index-animFlip.length/2)/2].setImageResource(ImageRes[index-animFlip.length/2+1]);
                }
            });
        }
        set = new AnimatorSet();
        // All sixty start together; their start delays alone stagger the sequence.
        set.playTogether(animFlip);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessageDelayed(MSG_NEXT, 300);
            }
        });
        handler.sendEmptyMessageDelayed(MSG_ANIM,300);
        set.start();
    }
    /**
     * Turns the view edge-on (0°→90° about Y) in 300 ms, so the picture swapped in the end
     * listener changes unseen.
     */
    public ObjectAnimator getFlipOutAnim(View v){
        ObjectAnimator animatorRotate = ObjectAnimator.ofFloat(v, "rotationY", 0.0F, 90.0F);
        animatorRotate.setDuration(300);
        return animatorRotate;
    }
    /**
     * Turns back from the opposite edge (-90°) to face-on in 300 ms, completing the flip.
     */
    public ObjectAnimator getFlipInAnim(View v){
        ObjectAnimator animatorRotateBack = ObjectAnimator.ofFloat(v, "rotationY", -90.0F, 0.0F);
        animatorRotateBack.setDuration(300);
        return animatorRotateBack;
    }
}
