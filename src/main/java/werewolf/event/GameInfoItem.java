/*
 * Adds a menu entry with the werewolf game-info label at order 2, shown only while WerewolfManager
 * reports the user is joining a game.
 */
package werewolf.event;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.access.ProviderRegistry;

public class GameInfoItem implements ProviderRegistry.Provider {

    @Override
    public boolean isAvailable() {
        return WerewolfManager.isJoining();
    }

    @Override
    public String getLabel() {
        return AppUtils.getContext().getString(R.string.werewolf_game_info);
    }

    @Override
    public int getOrder() {
        return 2;
    }
}
