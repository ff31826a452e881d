/*
 * Parent presenter of the single-match screen: it owns the animated background layout and a
 * danmaku view fed by a timer with tips from the random-match tip table. The activity calls
 * startDanmaku and stopDanmaku as pages change. onInit re-attaches the danmaku view, onDestroy
 * pauses it, and reset cancels the timer and releases the view and background.
 */
package call.singlematch.ui;

import android.view.View;
import android.view.ViewGroup;

import call.singlematch.adapter.SingleMatchDirector;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.widget.SingleMatchBgLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model2.TipsModel;
import common.config.RandomMatchTipParser;
import common.config.table.ConfigTableManager;
import common.ui.Presenter;
import common.widget.danmaku.DanmakuView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleMatchPresenter extends Presenter<SingleMatchNewUI> {

    private SingleMatchDirector director;
    private DanmakuView danmakuView;
    private SingleMatchBgLayout bgLayout;
    private ViewGroup danmakuLayout;
    private List<TipsModel> danmakuItems;
    private Timer timer;
    private int itemIndex;
    private int repeatCount;

    public SingleMatchPresenter(SingleMatchNewUI ui) {
        super(ui);
        danmakuLayout = findView(R.id.danmaku_layout);
        director = new SingleMatchDirector(getContext());
        danmakuView = findView(R.id.single_danmaku);
        danmakuView.setDanmakuDirector(director);
        bgLayout = findView(R.id.single_match_bg);
        bgLayout.start();
        // Page state 3 opens straight into a call, so tips are not started then.
        boolean isTalk = ui.getIntent().getIntExtra("current_page_sate", 0) == 3;
        if (!isTalk) {
            startDanmaku();
        }

    }


    /**
     * 处理初始化数据
     */
    @Override
    protected void onInit() {
        // Returns early while snapshot is 2, leaving the view attached as it is.
        if (SingleMatchManager.matchCountSnapshot == 2) {
            return;
        }
        //重新添加弹幕视图
        if (danmakuLayout != null && danmakuView != null) {
            // The view is removed at once and re-added in a posted runnable, which first detaches
            // it from any other parent so addView gets a view without a parent.
            danmakuLayout.removeView(danmakuView);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ViewHelper.removeViewFromParent(danmakuView);
                    danmakuLayout.addView(danmakuView);
                }
            });
            DanmakuPlugin.resume(danmakuView);
        }
    }

    public void startDanmaku() {
        // Without the tip table nothing is shown and no timer starts.
        if (ConfigTableManager.getTable(RandomMatchTipParser.class) == null) {
            return;
        }
        danmakuLayout.setVisibility(View.VISIBLE);
        DanmakuPlugin.initView(getContext(), danmakuView);
        danmakuView.setDanmakuDuration(6500);
        danmakuView.setVisibility(View.VISIBLE);
        danmakuItems = ConfigTableManager.getTable(RandomMatchTipParser.class).getTips();
        timer = new Timer();
        itemIndex = 0;
        repeatCount = 0;
        // An empty or missing tip list leaves the view visible but schedules nothing.
        if (danmakuItems != null && danmakuItems.size() > itemIndex) {
            director.enqueue(danmakuItems.get(itemIndex).getName());
            // The task runs every 800 ms on the Timer's own thread, starting at once. While
            // repeatCount counts the first three ticks, item 0 is enqueued again, item 1 is
            // skipped and item 2 is enqueued; from the fourth tick each tick enqueues the next
            // tip, wrapping to index 0 after the last.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (repeatCount <= 2) {
                        if (repeatCount % 2 == 0) {
                            director.enqueue(danmakuItems.get(itemIndex).getName());
                        }
                        repeatCount++;
                    } else {
                        director.enqueue(danmakuItems.get(itemIndex).getName());
                    }
                    itemIndex++;
                    if (itemIndex == danmakuItems.size()) {
                        itemIndex = 0;
                    }
                }
            }, 0, 800);
        }
    }

    public void stopDanmaku() {
        if (danmakuLayout != null) {
            danmakuLayout.setVisibility(View.GONE);
        }
        if (timer != null) {
            timer.cancel();
            // Nulled so a repeated stop does nothing; startDanmaku always builds a new Timer.
            timer = null;
        }
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
    }

    /**
     * 暂停弹幕
     */
    @Override
    protected void onDestroy() {
        if (danmakuView != null) {
            DanmakuPlugin.pause(danmakuView);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        if (timer != null) {
            timer.cancel();
        }
        if (danmakuView != null) {
            DanmakuPlugin.destory(danmakuView);
        }
        if (bgLayout != null) {
            bgLayout.release();
        }
    }
}
