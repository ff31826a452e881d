/*
 * Hosts one UserMomentFragment for the user id and launch source passed in the intent extras.
 * onPreInitView reads the extras that onInitView passes to UserMomentFragment.newInstance, so it
 * has to run first. After recreation, a fragment already in the container is reused. On pause the
 * current video player is paused, and finish clears the recommend flag and resets GIF playback.
 */
package moment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.jiubanapp.android.R;

import common.ui.BaseActivity;

import moment.data.MomentManager;
import moment.feed.image.GifPlayer;
import moment.video.PlayerManager;
import moment.video.YwVideoPlayer;

public class UserMomentUI extends BaseActivity {

    protected int userId;

    UserMomentFragment fragment;
    /**
     * Stays 0 when started through startUser, which puts no from extra.
     */
    private int from = 0;

    public static void startUser(Context context, int userId) {
        Intent intent = new Intent(context, UserMomentUI.class);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    public static void startUserFrom(Context context, int userId, int from) {
        Intent intent = new Intent(context, UserMomentUI.class);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView. On API 21
        // and above this turns on activity and content transitions.
        if (Build.VERSION.SDK_INT >= 21) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_wrapper);
        // Set when the screen opens and cleared again in finish.
        MomentManager.setRecommendLoaded(true);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        YwVideoPlayer currentPlayer = PlayerManager.getInstance().getPlayer();
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }

    @Override
    public void finish() {
        if (MomentManager.isRecommendLoaded()) {
            MomentManager.setRecommendLoaded(false);
        }
        GifPlayer.getInstance().reset();
        super.finish();
    }

    @Override
    protected void onPreInitView() {
        userId = getIntent().getIntExtra("extra_user_id", 0);
        from = getIntent().getIntExtra("extra_from", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the fragment can hand it to MomentUtils. The fragment is assigned
        // in onInitView.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInitView() {
        // After recreation the fragment manager already holds the fragment, and reusing it avoids
        // adding a second copy on top.
        if (getSupportFragmentManager().findFragmentById(R.id.moment_container) instanceof UserMomentFragment) {
            fragment = (UserMomentFragment) getSupportFragmentManager().findFragmentById(R.id.moment_container);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = UserMomentFragment.newInstance(userId, from);
        transaction.add(R.id.moment_container, fragment);
        // Lets the commit go through even after the state has been saved; the add may then be lost
        // if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }
}
