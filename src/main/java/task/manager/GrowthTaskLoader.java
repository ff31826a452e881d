/*
 * Builds a static list of TaskProgress items from the UI task config and answers icon lookups
 * against it. loadProgressItems reads every group's task details and picks a drawable id for each
 * one. The task's type chooses which id-to-icon table is used. getIconRes then scans the list for
 * a matching id and type. Until loadProgressItems has filled the list, every lookup returns 0.
 */
package task.manager;

import cn.jiubanapp.android.R;

import common.config.UiTaskParser;
import common.config.table.ConfigTableManager;
import common.model2.TaskDetail;
import common.model2.TaskGroup;

import java.util.ArrayList;
import java.util.List;

import task.data.TaskProgress;

/**
 * Builds growth-task progress items with icons from the parsed UI task config and answers icon
 * lookups.
 */
public class GrowthTaskLoader {
    /**
     * Shared by the loader and the lookup. Its contents are replaced only when the config yields
     * at least one group, so a failed or empty load keeps the previous items.
     */
    private static List<TaskProgress> progressItems = new ArrayList<>();

    /**
     * Returns 0 for an unknown id and type pair, the same as a task with no icon.
     */
    public static int getIconRes(int id, int category) {
        if (progressItems.size() > 0) {
            for (TaskProgress item : progressItems) {
                // The first match wins, so if the config repeats an id and type pair, the
                // earliest-loaded item's icon is returned.
                if (item.getId() == id && item.getType() == category) {
                    return item.getIconRes();
                }
            }
        }
        return 0;
    }

    public static void loadProgressItems() {
        // When the table is not available, the method returns before clearing, leaving the old
        // items in place.
        UiTaskParser parser = ConfigTableManager.getTable(UiTaskParser.class);
        if (parser == null) {
            return;
        }
        List<TaskGroup> groups = parser.getGroups();
        if (groups == null || groups.size() <= 0) {
            return;
        }
        // Clearing happens only after the config is known to have groups; if every group is null
        // or empty, the list simply ends up empty.
        progressItems.clear();
        for (TaskGroup group : groups) {
            if (group == null) {
                continue;
            }
            List<TaskDetail> details = group.getTasks();
            if (details == null || details.size() <= 0) {
                continue;
            }
            for (TaskDetail detail : details) {
                int category = detail.getType();
                // The item carries the detail's id and type, which are the keys getIconRes later
                // matches on.
                TaskProgress item = new TaskProgress(detail.getId(), detail.getType());
                // The type picks the table and the id picks the icon: for example, type 2 with id
                // 5 goes to applyIconForSubtype and gets ic_growth_single_match.
                switch (category) {
                    case 1:
                        applyIconForType(detail.getId(), item);
                        break;
                    case 2:
                        applyIconForSubtype(detail.getId(), item);
                        break;
                    case 3:
                        applyIconForPlatform(detail.getId(), item);
                        break;
                    // For any other type, only ids 1 and 2 get an invite icon; other ids never
                    // call setIconRes, so the icon stays as the constructor set it.
                    default:
                        if (detail.getId() == 1) {
                            item.setIconRes(R.drawable.ic_invite_task);
                        } else if (detail.getId() == 2) {
                            item.setIconRes(R.drawable.ic_invite_friend_grow);
                        }
                        break;
                }
                // Every detail is added, including those with icon 0, so a lookup for them returns
                // 0 just as an unknown pair does.
                progressItems.add(item);
            }
        }
    }

    /**
     * There is no case 5, so type 1 with id 5 gets icon 0, the same as any other unlisted id.
     */
    private static void applyIconForType(int typeId, TaskProgress item) {
        int iconRes;
        switch (typeId) {
            case 1:
                iconRes = R.drawable.ic_growth_signature;
                break;
            case 2:
                iconRes = R.drawable.ic_growth_vedio_intro;
                break;
            case 3:
                iconRes = R.drawable.ic_growth_album_task;
                break;
            case 4:
                iconRes = R.drawable.ic_growth_bindphone_task;
                break;
            case 6:
                iconRes = R.drawable.ic_growth_label_task;
                break;
            case 7:
                iconRes = R.drawable.ic_limit_like_room;
                break;
            case 8:
                iconRes = R.drawable.ic_growth_room_speak_task;
                break;
            case 9:
                iconRes = R.drawable.ic_growth_upload_avatar_task;
                break;
            default:
                iconRes = 0;
                break;
        }
        item.setIconRes(iconRes);
    }

    /**
     * Ids 4 and 6 fall through to the same icon; any id not listed, such as 2 or 3, gets 0.
     */
    private static void applyIconForSubtype(int subtypeId, TaskProgress item) {
        int iconRes;
        switch (subtypeId) {
            case 1:
                iconRes = R.drawable.task_limit_time_task_title_icon;
                break;
            case 4:
            case 6:
                iconRes = R.drawable.ic_limit_like_room;
                break;
            case 5:
                iconRes = R.drawable.ic_growth_single_match;
                break;
            case 7:
                iconRes = R.drawable.ic_limit_send_gift;
                break;
            case 9:
                iconRes = R.drawable.ic_limit_win_challenge;
                break;
            case 11:
                iconRes = R.drawable.ic_limit_profile_praise;
                break;
            case 8:
                iconRes = R.drawable.ic_limit_like_moment;
                break;
            case 10:
                iconRes = R.drawable.icon_share_task_web;
                break;
            case 21:
                iconRes = R.drawable.icon_apprentice_task;
                break;
            default:
                iconRes = 0;
                break;
        }
        item.setIconRes(iconRes);
    }

    /**
     * The default label sits in the middle of the switch, but Java still uses it only for
     * unmatched ids, so ids 3 and 7 get 0 while 4, 5 and 6 get their icons.
     */
    private static void applyIconForPlatform(int platformId, TaskProgress item) {
        int iconRes;
        switch (platformId) {
            case 1:
                iconRes = R.drawable.icon_wechat_zone;
                break;
            case 2:
                iconRes = R.drawable.icon_sina_weibo;
                break;
            default:
                iconRes = 0;
                break;
            case 4:
                iconRes = R.drawable.icon_qq_zone;
                break;
            case 5:
                iconRes = R.drawable.icon_tencent_qq_friend;
                break;
            case 6:
                iconRes = R.drawable.icon_wechat_friend_tip;
                break;
        }
        item.setIconRes(iconRes);
    }
}
