/*
 * Registers the chat room entry as a provider: available whenever
 * ChatRoomManager.isSingleMatchBlocked returns true, labelled with the chat_room string, at order
 * 1.
 */
package chatroom.cache;

import chatroom.core.manager.ChatRoomManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.access.ProviderRegistry;

public class ChatRoomTypeInfo implements ProviderRegistry.Provider {
    @Override
    public boolean isAvailable() {
        return ChatRoomManager.isSingleMatchBlocked();
    }

    @Override
    public String getLabel() {
        return AppUtils.getContext().getString(R.string.chat_room);
    }

    @Override
    public int getOrder() {
        return 1;
    }
}
