/*
 * Fetches the current operation activity from the web API on a background thread, stores it in
 * static fields and posts a tips board badge into the chat room through DaodaoMessageManager. A
 * screen then calls showIfSceneMatches with its scene id. On a match it either posts a delayed
 * show task, or plays the frame animation at once and posts a delayed hide task, both on the
 * Handler the caller passes. The posted tasks only broadcast message ids through MessageProxy, and
 * cancelScheduled must be given the same Handler to remove them. showAnimation and
 * preloadAnimation do nothing unless animationModel is set, and preloadAnimation also reads
 * currentActivity.
 */
package common.operation;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import api.request.CommonWebApi;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.animgroup.model.ImageModel;
import cn.velmeria.lmkit.animgroup.model.XmlAnimModel;
import cn.velmeria.lmkit.animgroup.utils.AnimObjectAnim;
import cn.velmeria.lmkit.animgroup.utils.AnimatorGroupSet;
import cn.velmeria.lmkit.debug.AppLogger;

import chatroom.daodao.callback.DaodaoMessageManager;

import common.operation.model.OperationActivityInfo;
import common.operation.model.SceneInfo;
import common.util.StoragePaths;

import home.support.ImageSaver;

import java.util.List;

import message.data.BadgeData;
import message.data.TipsBoardData;

/**
 * 运营活动管理类，负责运营活动的拉取，管理
 */
public class OperationActivityManager {

    /**
     * Null means there is no activity. Only a successful fetch that returns data replaces it, and
     * clear resets it.
     */
    private static OperationActivityInfo currentActivity;
    /**
     * Non-null from the moment showAnimation's UI callback builds it until hideAnimation cancels
     * and clears it.
     */
    private static AnimatorGroupSet animatorSet;
    /**
     * Gate for showAnimation and preloadAnimation; clear sets it back to null.
     */
    private static XmlAnimModel animationModel;
    /**
     * Both tasks are single static instances so that cancelScheduled can remove them from the
     * Handler by identity.
     */
    private static Runnable showTask = new Runnable() {
        @Override
        public void run() {
            MessageProxy.sendEmptyMessage(40280002);
        }
    };

    private static Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            MessageProxy.sendEmptyMessage(40280003);
        }
    };

    /**
     * 刷新拉取活动
     */
    public static void refresh() {
        // The web request is started from the common worker thread rather than the caller's
        // thread.
        Dispatcher.runOnCommonThread(() -> requestActivity());
    }

    private static void requestActivity() {
        CommonWebApi.getOperationActivity(response -> {
            if (response.isSuccess()) {
                OperationActivityInfo activityInfo = response.getData();
                // A successful response with null data keeps the previous activity and sends no
                // messages.
                if (activityInfo != null) {
                    currentActivity = activityInfo;
                    MessageProxy.sendEmptyMessage(40280001);
                    TipsBoardData tipsBoard = new TipsBoardData();
                    tipsBoard.setTipsType(21);
                    tipsBoard.setTipsTitle(activityInfo.getActivityName() + " " + AppUtils.getContext().getString(R.string.participate_immediately));
                    tipsBoard.setTipsContent(AppUtils.getContext().getString(R.string.participate_immediately));
                    tipsBoard.setTipsCount(Color.parseColor("#Fc6577"));
                    tipsBoard.setTipsDuration(Color.parseColor("#FAD857"));
                    tipsBoard.setTipsIcon(ImageSaver.appendFromParam(activityInfo.getActivityUrl(), 4));
                    BadgeData badgeData = new BadgeData();
                    // The cast narrows the room id to int so it can serve as the badge level.
                    badgeData.setLevel((int) ChatRoomManager.getRoomInfo().getRoomId());
                    badgeData.addData(tipsBoard);
                    badgeData.setMsgType(8);
                    DaodaoMessageManager.sendMessage(badgeData);
                }
            } else {
                // On failure only a warning is logged, and currentActivity keeps its earlier
                // value.
                AppLogger.w("OperationActivityManager", "活动过期------拉取失败");
            }
        });
    }

    /**
     * 清除活动
     */
    public static void clear() {
        // Leaves animatorSet and any posted show or hide task untouched; hideAnimation and
        // cancelScheduled deal with those.
        currentActivity = null;
        animationModel = null;
        MessageProxy.sendEmptyMessage(40280004);
    }

    /**
     * 预加载
     */
    public static void preloadAnimation(AnimationDrawableCallback callback) {
        // Needs currentActivity to be non-null, since its id builds the frame folder. An empty
        // image list skips loading, and the callback is then never called.
        if (animationModel != null && !animationModel.getImageModelList().isEmpty()) {
            List<ImageModel> imgModels = animationModel.getImageModelList();
            for (ImageModel model : imgModels) {
                String name = model.getImgName();
                // Each name is rewritten in place on the shared model, e.g. frame1 becomes the
                // activity's frame folder followed by /frame1.png.
                model.setImgName(StoragePaths.getOperationActivityItemPath(currentActivity.getActivityId()) + "/" + name + ".png");
            }
            AnimObjectAnim.getAnimationDrawable(imgModels, new Callback() {
                @Override
                public void onCallback(int requestType, int code, Object object) {
                    AnimationDrawable drawable = (AnimationDrawable) object;
                    // The callback runs only when code is 0 and a drawable came back. Other codes
                    // and timeouts end silently, which leaves showAnimation's view visible with no
                    // new image.
                    if (code == 0) {
                        if (drawable != null) {
                            callback.onDrawableReady(drawable);
                        }
                    }
                }

                @Override
                public void onTimeout(int requestType) {

                }
            });
        }
    }

    /**
     * 获取当前活动
     */
    public static OperationActivityInfo getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 开始活动
     */
    public static void showAnimation(ImageView imageView) {
        AppLogger.i("OperationActivity", "开始运营活动");
        if (animationModel == null) {
            return;
        }
        // The view is made visible before the frames have finished loading.
        imageView.setVisibility(View.VISIBLE);
        preloadAnimation(new AnimationDrawableCallback() {
            @Override
            public void onDrawableReady(AnimationDrawable drawable) {
                // Setting the drawable and building the animator both touch the view, so this work
                // is moved onto the UI thread.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable == null) {
                            return;
                        }
                        imageView.setImageDrawable(drawable);
                        drawable.start();
                        animatorSet = new AnimatorGroupSet(imageView, animationModel);
                        if (animatorSet != null) {
                            // Posting runs the animator start after the work already queued on the
                            // view's thread.
                            imageView.post(() -> startAnimation());
                        }
                    }

                    private void startAnimation() {
                        // Checked again because hideAnimation may have cancelled and cleared
                        // animatorSet before the posted start runs.
                        if (animatorSet != null) {
                            animatorSet.start();
                        }
                    }
                });
            }
        });
    }

    /**
     * 结束活动
     */
    public static void hideAnimation(ImageView imageView) {
        // Only the group animator is cancelled; the frame drawable already on the view is simply
        // hidden with it.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        imageView.setVisibility(View.GONE);
    }

    /**
     * 显示场景
     */
    public static void showIfSceneMatches(Handler uiHandler, ImageView imageView, int sceneId) {
        if (currentActivity == null) {
            return;
        }
        List<SceneInfo> activitySceneList = currentActivity.getSceneInfoList();
        if (activitySceneList == null || activitySceneList.size() <= 0) {
            return;
        }
        // The loop has no break, so any matching entry sets hit and duplicate scene ids make no
        // difference.
        boolean hit = false;
        for (SceneInfo activityScene : activitySceneList) {
            if (activityScene.getSceneId() == sceneId) {
                hit = true;
            }
        }
        if (hit) {
            // A positive beginTime only schedules the show message, e.g. 5 gives a 5000 ms delay,
            // and no hide is scheduled here. Otherwise the animation plays now and the hide
            // message follows after endTime seconds.
            if (currentActivity.getBeginTime() > 0) {
                scheduleShow(uiHandler);
            } else {
                showAnimation(imageView);
                scheduleHide(uiHandler);
            }
        }
    }

    /**
     * 定时显示
     */
    public static void scheduleShow(Handler uiHandler) {
        if (currentActivity == null) {
            return;
        }
        // Seconds become milliseconds in long arithmetic: a beginTime of 3,000,000 gives
        // 3,000,000,000 ms, which an int product would overflow.
        uiHandler.postDelayed(showTask, currentActivity.getBeginTime() * 1000L);
    }

    /**
     * 定时结束
     */
    public static void scheduleHide(Handler uiHandler) {
        if (currentActivity == null) {
            return;
        }
        uiHandler.postDelayed(hideTask, currentActivity.getEndTime() * 1000L);
    }

    /**
     * 取消定时
     */
    public static void cancelScheduled(Handler uiHandler) {
        // Removes only the pending runs of these two tasks on this Handler; an animation already
        // showing stays until hideAnimation is called.
        uiHandler.removeCallbacks(showTask);
        uiHandler.removeCallbacks(hideTask);
    }

    /**
     * Called only with a non-null drawable, after the frames have loaded with code 0.
     */
    public interface AnimationDrawableCallback {
        void onDrawableReady(AnimationDrawable drawable);
    }

}
