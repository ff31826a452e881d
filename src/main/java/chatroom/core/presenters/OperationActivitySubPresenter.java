/*
 * Shows an operation-activity icon, hidden at first, that opens the current activity's URL in the
 * in-app browser when clicked. A runnable on the presenter's handler refreshes activity data every
 * two hours by re-posting itself. release removes the click listener and the scheduled work, hides
 * the animation, detaches the canvas listener and clears the manager.
 */
package chatroom.core.presenters;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.yw.canvas.YWCanvasManager;

import common.operation.OperationActivityManager;
import common.operation.model.OperationActivityInfo;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BrowserUI;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.ui.UIFragment;

import java.util.List;

public class OperationActivitySubPresenter extends SubPresenter<UIFragment> {

    private ImageView activeIcon;

    public OperationActivitySubPresenter(UIFragment container) {
        super(container);
        activeIcon = findView(R.id.chat_room_operation_active);
        activeIcon.setVisibility(View.GONE);

        schedulePeriodicTask();

        activeIcon.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // If no activity is current, the click does nothing.
                OperationActivityInfo activityInfo = OperationActivityManager.getCurrentActivity();
                if (activityInfo != null) {
                    BrowserUI.startBrowser(getContainer().getActivity(), activityInfo.getActivityUrl(),
                            false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(),
                            UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                }
            }
        });
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        // This presenter registers no message handlers.
        return builder.getMessages();
    }

    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            // 周期性刷新
            OperationActivityManager.refresh();
            // 2 * 60 * 60 * 1000 is 7,200,000 ms, or two hours. Re-posting itself makes the
            // refresh repeat until it is removed in release.
            getHandler().postDelayed(this, 2 * 60 * 60 * 1000);
        }
    };

    public void schedulePeriodicTask() {
        // 定时活动刷新
        getHandler().postDelayed(periodicTask, 2 * 60 * 60 * 1000);
    }

    @Override
    protected void release() {
        super.release();
        if (activeIcon != null) {
            activeIcon.setOnClickListener(null);
        }
        OperationActivityManager.cancelScheduled(getHandler());
        OperationActivityManager.hideAnimation(activeIcon);
        YWCanvasManager.getInstance().setListener(null);
        // This removal has to come before periodicTask is nulled, because removeCallbacks matches
        // the posted Runnable instance.
        getHandler().removeCallbacks(periodicTask);

        periodicTask = null;

        OperationActivityManager.clear();
    }
}
