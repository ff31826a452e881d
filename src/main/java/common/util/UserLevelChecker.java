/*
 * Checks whether the logged-in user's level reaches a required value. It loads the user's honor
 * without forcing a refresh, converts online minutes to a level through the level config table,
 * and reports the comparison to the callback.
 */
package common.util;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import common.config.LevelConfig;
import common.config.table.ConfigTableManager;
import common.ui.UserViewHelper;

public class UserLevelChecker {

    public static void checkUserLevel(final int level, final LevelCallback callback) {
        UserViewHelper.queryUserHonor(MasterManager.getMasterId(), (card, honor) -> onUserCardLoaded(level, callback, card, honor), false);
    }

    private static void onUserCardLoaded(int level, LevelCallback callback, UserCard card, UserHonor honor) {
        // A missing honor is replaced by an empty one, so the level lookup still runs.
        if (honor == null) {
            honor = new UserHonor();
        }
        int userLevel = ConfigTableManager.getTable(LevelConfig.class).getLevelForExp(honor.getOnlineMinutes());
        boolean moreThanUserLevel;

        // Reaching the level counts as enough: for example, user level 5 against a required 5
        // reports true, and level 4 reports false.
        if (userLevel < level) {
            moreThanUserLevel = false;
        } else {
            moreThanUserLevel = true;
        }

        callback.moreThanUserLevel(moreThanUserLevel);
    }

    public interface LevelCallback {
        void moreThanUserLevel(boolean isMoreThanUserLevel);
    }
}
