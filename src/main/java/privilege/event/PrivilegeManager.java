/*
 * Keeps the privilege records shown as cards and drives the periodic visitor-count refresh.
 * Records go from the database through loadPrivileges into a filtered static list;
 * createPrivilegeViews snapshots that list into the displayed list, so removePrivilegeAt can map a
 * page index back to a record. The refresh chain runs syncServerTime, onServerTime and
 * onTodayCount, then updates a weakly held count view on the UI thread.
 */
package privilege.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.VisitorApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.function.PeriodTask;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;

import common.config.VisitorPermissionConfig;
import common.prefs.UserSettings;
import common.config.table.ConfigTableManager;
import common.util.BadgeManager;

import database.FunctionDb;
import database.config.PrivilegeInfoTable;

import privilege.imagecache.PrivilegeImageLoader;
import privilege.model.PrivilegeInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 特权数据及拜访者数量管理
 */
public class PrivilegeManager {
    // 特权数据集合
    private static final List<PrivilegeInfo> privileges = new ArrayList<>();
    // 特权视图显示的特权数据集合
    private static final List<PrivilegeInfo> displayedPrivileges = new ArrayList<>();

    private static PeriodTask refreshTask;

    /**
     * 启动拜访者数量刷新并加载特权数据
     */
    public static void refreshPrivileges() {
        // Passing null starts the refresh with no count view; the count is still saved to
        // settings.
        startPeriodicRefresh(null);
        loadPrivileges();
    }

    /**
     * 保存特权数据
     *
     * @param privileges 要保存的特权数据
     */
    public static void savePrivileges(List<PrivilegeInfo> privileges) {
        DatabaseManager.getDataTable(FunctionDb.class, PrivilegeInfoTable.class).savePrivileges(privileges);
        // Reloading after the save keeps the in-memory list in step with the table.
        loadPrivileges();
    }

    public static void loadPrivileges() {
        List<PrivilegeInfo> overdueList = new ArrayList<>();
        boolean hasUnread = false;
        List<PrivilegeInfo> privilegeList = DatabaseManager.getDataTable(FunctionDb.class, PrivilegeInfoTable.class).loadPrivileges();
        Iterator<PrivilegeInfo> iterator = privilegeList.iterator();
        VisitorPermissionConfig config = ConfigTableManager.getTable(VisitorPermissionConfig.class);
        while (iterator.hasNext()) {
            PrivilegeInfo privilege = iterator.next();
            // Type 0 records are always kept; type 1 records are kept only when the config's
            // record limit for their data is not -1; any other type is dropped.
            if (privilege.getPrivilegeType() == 0) {

                overdueList.add(privilege);
                hasUnread = true;

            } else if (1 == privilege.getPrivilegeType()) {
                if (-1 != config.getRecordNum(privilege.getDataAsInt())) {
                    overdueList.add(privilege);
                    hasUnread = true;
                }

            }
        }

        // The privilege badge is raised once if any record was kept.
        if (hasUnread) {
            BadgeManager.onPrivilegeNotice();
        }


        // The clear and refill form one step for any code that also locks this list.
        synchronized (privileges) {
            privileges.clear();
            privileges.addAll(overdueList);
        }
    }

    /**
     * 获取特权数据集合
     *
     * @return 特权数据
     */
    public static List<PrivilegeInfo> getPrivileges() {
        // Returns the live list, not a copy, so callers see later reloads.
        return privileges;
    }

    /**
     * 移除显示集合中指定索引处的特权数据并从数据库清除
     *
     * @param index 数据索引
     */
    public static void removePrivilegeAt(int index) {
        // Runs on the common thread; the index refers to displayedPrivileges, the snapshot taken
        // by createPrivilegeViews, so it matches the pager position.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                int size = displayedPrivileges.size();
                if (index < size) {
                    PrivilegeInfo privilege = displayedPrivileges.get(index);
                    // Removal from privileges uses PrivilegeInfo.equals, matching type, data and
                    // title; displayedPrivileges keeps the entry.
                    if (privilege != null) {
                        // 从特权数据集合中移除
                        privileges.remove(privilege);
                        // 从数据库删除
                        deletePrivilege(privilege);
                    }
                }
            }
        });
    }

    /**
     * <p> 从数据库中删除指定的特权数据
     * <p> 注意此处不会操作显示集合
     *
     * @param privilege 指定的特权数据
     */
    private static void deletePrivilege(PrivilegeInfo privilege) {
        DatabaseManager.getDataTable(FunctionDb.class, PrivilegeInfoTable.class).deletePrivilege(privilege);
    }

    public static List<View> createPrivilegeViews(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        List<View> views = new ArrayList<>();
        // The views and displayedPrivileges both come from this one copy, so view position i and
        // displayed index i are the same record.
        List<PrivilegeInfo> infos = new ArrayList<>(privileges);

        displayedPrivileges.clear();
        displayedPrivileges.addAll(infos);
        VisitorPermissionConfig config = ConfigTableManager.getTable(VisitorPermissionConfig.class);
        for (PrivilegeInfo privilege : infos) {
            View item = li.inflate(R.layout.view_new_privilege_item_bubble, null);
            TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
            TextView tv_type_name = (TextView) item.findViewById(R.id.tv_type_name);
            RecyclingImageView riv_bubble = (RecyclingImageView) item.findViewById(R.id.riv_bubble);
            View record_root = item.findViewById(R.id.record_root);
            TextView tv_limit = (TextView) item.findViewById(R.id.tv_limit);
            tv_title.setText(privilege.getTitle());
            // All optional parts start hidden; the switch shows the bubble parts for type 0 or the
            // record limit for type 1, and other types show only the title.
            record_root.setVisibility(View.GONE);
            riv_bubble.setVisibility(View.GONE);
            tv_type_name.setVisibility(View.GONE);
            switch (privilege.getPrivilegeType()) {
                case 0:
                    riv_bubble.setVisibility(View.VISIBLE);
                    tv_type_name.setVisibility(View.VISIBLE);
                    ImageOptions.Builder options = new ImageOptions.Builder();
                    options.isRounded(true);
                    options.RoundedType(ImageOptions.RoundedType.Corner);
                    // Corners are rounded by 6.6 dp converted to pixels for this device.
                    options.RoundedRadius(ViewHelper.dp2px(context, 6.6f));
                    PrivilegeImageLoader.displayIcon(privilege.getDataAsInt(), riv_bubble, options.build());
                    break;
                case 1:
                    record_root.setVisibility(View.VISIBLE);
                    tv_limit.setText(String.valueOf(config.getRecordNum(privilege.getDataAsInt())));
                    break;
            }
            views.add(item);
        }

        return views;
    }


    /**
     * 启动定时刷新拜访者数量
     *
     * @param countView 用于显示拜访者数量的文本视图
     */
    public static void startPeriodicRefresh(TextView countView) {
        // 拜访者请求返回需要更新的视图
        WeakReference<TextView> dstView = new WeakReference<>(countView);
        // The weak reference lets the task keep running after the view is gone without holding it.
        refreshTask = new PeriodTask(() -> syncServerTime(dstView), 0);

        refreshTask.checkPeriod();
    }

    private static void syncServerTime(WeakReference<TextView> dstView) {
        final long lastTime = UserSettings.getLastVisitorDt();
        // A stored last-visit time that is not today raises the visitor badge before the server is
        // asked.
        if (DateUtil.getDateType(lastTime) != DateUtil.DateType.TODAY) {
            BadgeManager.onVisitorNotice();
        }

        VisitorApi.getLastVisitorTime((apiResult) -> onServerTime(lastTime, dstView, apiResult));
    }

    private static void onServerTime(long lastTime, WeakReference<TextView> dstView, ApiResult2 apiResult) {
        if (apiResult.isSuccess()) {
            // The server value is treated as seconds and scaled to milliseconds; null data becomes
            // 0, which fails the isToday check below.
            long serverTime = apiResult.getData() == null ? 0 : (long) apiResult.getData();
            serverTime *= 1000;
            // Only a visit newer than the stored one and dated today updates the setting, raises
            // the comment badge and fetches today's visitor list.
            if (serverTime > lastTime && DateUtil.isToday(serverTime)) {
                UserSettings.setLastVisitorDt(serverTime);
                BadgeManager.onCommentNotice();
                VisitorApi.getVisitorListOfMaster(
                        true,
                        "",
                        (todayResult) -> onTodayCount(dstView, todayResult));
            }
        }
    }

    private static void onTodayCount(WeakReference<TextView> dstView, ApiResult2 apiResult) {
        if (apiResult.isSuccess()) {
            // The count comes from the result's extra map, not from its data.
            int count = Integer.parseInt(((HashMap<String, String>) apiResult.getExtra()).get("today"));

            UserSettings.setVisitorNum(count);

            // Settings are written on the callback thread; only the view update is posted to the
            // UI thread.
            Dispatcher.runOnUiThread(() -> updateCountView(dstView, count));
        }
    }

    private static void updateCountView(WeakReference<TextView> dstView, int count) {
        TextView view = dstView.get();
        // Skips the update when no view was given or it has been collected.
        if (view != null) {
            view.setText(formatCount(count));
        }
    }

    public static String formatCount(int count) {
        // Counts above 9999 are shown in units of 10,000 with two decimals, for example 25000
        // gives 2.50万; 9999 is shown as is.
        if (count > 9999) {
            return String.format("%.2f", count / 10000.0f) + "万";
        } else {
            return String.valueOf(count);
        }
    }
}
