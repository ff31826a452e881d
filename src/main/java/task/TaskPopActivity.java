/*
 * Hosts a pop-up screen whose content is built by a caller-supplied callback and plays a coin
 * sound when a matching message arrives. show() stores the callback in a static field and starts
 * the activity without a transition animation. onCreate registers a handler with MessageProxy,
 * loads the sound into a one-stream SoundPool, and then hands itself to the callback. Static
 * fields track the live instance; finish() clears them, and onDestroy() unregisters the handler
 * and releases the pool.
 */
package task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.access.ProviderRegistry;

import task.widget.TaskPopView;

public class TaskPopActivity extends Activity {
    /**
     * Set in onCreate and onResume and cleared in finish, so it is null whenever no instance is
     * open.
     */
    private static TaskPopActivity current;
    private static PopCallback pendingCallback;
    private static boolean isShowing;

    private SoundPool soundPool;
    private int soundId;
    private CoinSoundHandler coinHandler;

    public interface PopCallback {
        void onPopReady(TaskPopActivity activity);
    }

    public static TaskPopActivity getCurrent() {
        return current;
    }

    /**
     * Only one pop-up is kept: an open one is finished before the next starts. The context must be
     * an Activity because it is cast for overridePendingTransition.
     */
    public static void show(Context context, PopCallback callback) {
        if (current != null) {
            current.finish();
        }
        // The callback cannot travel in the Intent, so it waits in a static field until onCreate
        // reads it.
        pendingCallback = callback;
        Intent intent = new Intent(context, TaskPopActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        current = this;
        isShowing = true;
        super.onCreate(savedInstanceState);

        coinHandler = new CoinSoundHandler();
        // Paired with the unregister call in onDestroy, which uses the same code and handler
        // instance.
        MessageProxy.register(40140043, coinHandler);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // The returned id is what playCoinSound passes to play.
        soundId = soundPool.load(this, R.raw.task_receive_coin, 1);

        // With no callback there is no content to show, so the activity closes at once.
        if (pendingCallback != null) {
            pendingCallback.onPopReady(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        AppLogger.v("devtag", "TaskPopActivity onResume())");
        current = this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void finish() {
        // Clearing the statics here means show and getCurrent never see an instance that is
        // finishing.
        current = null;
        isShowing = false;
        pendingCallback = null;
        popView = null;
        super.finish();
    }

    private void playCoinSound() {
        AppLogger.i("devtag","playTaskCoinSound()");
        // Sound plays only when no provider is found and the pool has not yet been released.
        if (ProviderRegistry.findAvailableProvider() == null && soundPool != null) {
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0F);
        }
    }

    class CoinSoundHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40140043: {
                    playCoinSound();
                    break;
                }
            }
        }
    }

    private TaskPopView popView;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Other view types leave popView unchanged, so getPopView returns only a TaskPopView.
        if (view instanceof TaskPopView) {
            popView = (TaskPopView) view;
        }
    }

    public TaskPopView getPopView() {
        return popView;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops new messages from reaching the handler before the pool is
        // released below.
        MessageProxy.unregister(40140043, coinHandler);
        if (popView != null) {
            popView.dismiss();
        }
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
