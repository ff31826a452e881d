/*
 * Singleton that answers feature-access questions for the current master user. Most checks read
 * the user's cached online minutes, map them to a level through LevelConfig, and compare that
 * level with a threshold read from ConfigKey with a fallback default. canEnterPublicRoom reuses
 * isRookie, and each other check reads the tables and caches afresh on every call.
 */
package common.access;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;

import common.Defaults.Limits;
import common.config.LevelConfig;
import common.config2.ConfigKey;
import common.config.table.ConfigTableManager;
import common.util.UserCardManager;
import common.util.UserHonorCache;

/**
 * @desc: 功能开关，按用户等级等条件判断功能是否可用
 */
public class FeatureGate {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final FeatureGate instance = new FeatureGate();

    public static FeatureGate getInstance() {
        return instance;
    }

    /**
     * Returns false unconditionally.
     */
    public boolean isDisabled() {
        return false;
    }

    /**
     * A dirty honor record counts as restricted at once, without reading the level. Otherwise the
     * user is restricted when the level reaches PUBLIC_ROOM_LIMIT_LEVEL, which falls back to
     * Limits.counter.
     */
    public boolean isRestricted() {
        UserHonor honor = UserHonorCache.getHonor(MasterManager.getMasterId());
        if (honor.isDirty()) return true;
        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        int level = levelConfig.getLevelForExp(honor.getOnlineMinutes());
        return level >= ConfigKey.getInt(ConfigKey.PUBLIC_ROOM_LIMIT_LEVEL, Limits.counter);
    }

    public boolean canEnterPublicRoom() {
        return isRookie();
    }

    /**
     * True when the master card's gender type is anything but 1; for type 1 it is true only once
     * single match is unlocked for the master id.
     */
    public boolean canUseGenderFeature() {
        return UserCardManager.getMasterCard().getGenderType() != 1 || UserCardManager.isSingleMatchUnlocked(MasterManager.getMasterId());

    }

    /**
     * The comparison is >=, so with the default threshold of 5, a user whose minutes map to level
     * 5 already gets true.
     */
    public boolean isRookie() {
        LevelConfig config = ConfigTableManager.getTable(LevelConfig.class);

        int level = config.getLevelForExp(UserHonorCache.getHonor(MasterManager.getMasterId()).getOnlineMinutes());
        return level >= ConfigKey.getInt(ConfigKey.ROOKIE_LEVEL, 5);
    }

    public boolean canUseRoomBackground() {
        LevelConfig levelConfig = ConfigTableManager.getTable(LevelConfig.class);
        int level = levelConfig.getLevelForExp(UserHonorCache.getHonor(MasterManager.getMasterId()).getOnlineMinutes());
        // Same level lookup as isRookie, but the threshold comes from ROOM_BG_LIMIT, which also
        // defaults to 5.
        return level >= ConfigKey.getInt(ConfigKey.ROOM_BG_LIMIT, 5);
    }
}
