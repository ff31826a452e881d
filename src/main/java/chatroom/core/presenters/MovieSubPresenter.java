/*
 * Shows the movie entry for the room owner and spins its icon while a movie is in progress. Stop
 * and state-change messages feed updateMovieView, which acts only for the owner while a movie is
 * pending start, picks the icon and then calls updateRotation. The animator writes its angle to
 * rotationAngle on every frame, so a rebuilt animator resumes from the last angle shown.
 * stopRotation and release tear the animator down.
 */
package chatroom.core.presenters;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.movie.util.MoviePlaylistManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;

import java.util.List;

public class MovieSubPresenter extends SubPresenter<BaseRoomUI> implements ValueAnimator.AnimatorUpdateListener {

    private ImageView movieIcon = (ImageView) findView(R.id.chat_room_main_movie_icon);
    private TextView playTimeText = (TextView) findView(R.id.chat_room_movie_play_time);
    private RelativeLayout movieLayout = (RelativeLayout) findView(R.id.chat_room_movie_layout);
    private RelativeLayout playTimeControl= (RelativeLayout) findView(R.id.chat_room_movie_play_time_control);

    /**
     * Last angle reported by the rotation animator; it is kept across stops so the next spin
     * starts where the icon was.
     */
    private float rotationAngle = 0;
    private ObjectAnimator rotateAnimator;

    public MovieSubPresenter(BaseRoomUI container) {
        super(container);
        playTimeControl.setVisibility(View.GONE);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.add(40120331, m -> onMovieStopped(m))
                .add(40120327, m -> onMovieStateChanged(m))
                .getMessages();
    }

    private void onMovieStopped(Message m) {
        updateMovieView(false);
    }

    private void onMovieStateChanged(Message m) {
        // An arg1 of 0 is treated as playing.
        boolean playing = m.arg1 == 0;
        updateMovieView(playing);
    }

    public void setMovieClickListener(View.OnClickListener listener) {
        movieIcon.setOnClickListener(listener);
        movieLayout.setOnClickListener(listener);
    }

    @SuppressLint("SetTextI18n")
    private void updateMovieView(boolean playing) {

        // 仅房主在电影待播放时更新
        if (!ChatRoomManager.isOwner(MasterManager.getMasterId()) || !MoviePlaylistManager.getInstance().isPendingStart())
            return;

        playTimeControl.setVisibility(View.VISIBLE);
        movieLayout.setVisibility(View.VISIBLE);
        movieIcon.setVisibility(View.VISIBLE);

        // The plain icon is used while playing or when no playback is active; otherwise the
        // playing icon is shown, and updateRotation decides whether it spins.
        if (playing || !MoviePlaylistManager.getInstance().hasActivePlayback()) {
            movieIcon.setImageResource(R.drawable.chat_room_main_movie_icon);
        } else {
            movieIcon.setImageResource(R.drawable.chat_room_main_movie_playing_icon);
        }
        updateRotation(playing);

    }

    public void updateRotation(boolean playing) {
        // Spins only when not playing and a playback is active. The running check keeps a second
        // animator from being stacked on the first.
        if (!playing && MoviePlaylistManager.getInstance().hasActivePlayback()) {
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                return;
            }
            //顺时针旋转
            rotateAnimator = ObjectAnimator.ofFloat(movieIcon, View.ROTATION, rotationAngle - 360, rotationAngle);
            rotateAnimator.setDuration(10 * 1000);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(this);
            rotateAnimator.start();
        } else {
            // Resets the icon to 0 degrees but leaves rotationAngle unchanged, so a later spin
            // starts from the angle last recorded.
            movieIcon.setImageResource(R.drawable.chat_room_main_movie_icon);
            movieIcon.setRotation(0);
            stopRotation();
        }
    }

    /**
     * 停止旋转
     */
    public void stopRotation() {
        if (rotateAnimator != null) {
            if (rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }
            movieIcon.clearAnimation();
            // Listeners are removed and the field set to null, so updateRotation builds a fresh
            // animator next time.
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.removeAllListeners();
            rotateAnimator = null;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        rotationAngle = (float) animation.getAnimatedValue();
    }

    @Override
    protected void release() {
        super.release();
        //解除旋转动画
        stopRotation();
    }
}
