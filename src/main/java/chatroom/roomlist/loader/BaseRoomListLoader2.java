package chatroom.roomlist.loader;

import chatroom.core.model.RoomList;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.util.DataLoader;

/**
 * A room list tab: it holds its rooms and loads them through DataLoader. Loaders of source 1
 * follow the room filter settings; source 2 are the ranking lists.
 */
public abstract class BaseRoomListLoader2 extends DataLoader {
    private boolean hasMore = true;

    public abstract RoomList getRoomList();

    /**
     * Fills the list from what is kept locally, before the first request answers.
     */
    public abstract void refreshRoomList();

    public int getRoomSource() {
        return getLoaderType();
    }

    /**
     * Starts a load; a refresh reloads from the first page. Returns false when a load for this
     * tab is already running or a refresh came too soon.
     */
    public boolean applyFlags(boolean force, boolean isRefresh) {
        return loadData(isRefresh, force);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return getLoading();
    }

    /**
     * Forgets the rooms so the next load starts afresh, e.g. after the filter changed.
     */
    public void clearRoomCache() {
        reset();
        hasMore = true;
    }

    /**
     * The subclasses finish a load with finishLoad(success, complete): complete means the last
     * page came. The tab's screen reloads on 40120017, which carries the success flag.
     */
    @Override
    protected void doLoad(boolean success, boolean complete) {
        hasMore = !complete;
        MessageProxy.sendMessage(40120017, getLoaderId(), success);
    }
}
