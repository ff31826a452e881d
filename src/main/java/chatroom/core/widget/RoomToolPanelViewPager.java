/*
 * ViewPager for the room tool panel whose height is set from its tallest child times a factor
 * chosen once at construction. initColumns picks a tool list based on the room type and on whether
 * the current user is owner or admin, and uses only its size. onMeasure then fixes the height
 * using that factor.
 */
package chatroom.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomToolMenus;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.List;

public class RoomToolPanelViewPager extends ViewPager {

    private int columns = 1;

    public RoomToolPanelViewPager(Context context) {
        this(context, null);
    }

    public RoomToolPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColumns();
    }

    /**
     * Public rooms come first: the owner gets the top tools and everyone else the live video
     * tools. Private rooms always get the basic tools, whatever the user's role. Other rooms go by
     * role: owner, then admin, then everyone else.
     */
    private void initColumns() {
        boolean isOwner = ChatRoomManager.isOwner(MasterManager.getMasterId());
        boolean isAdmin = ChatRoomManager.isAdmin(MasterManager.getMasterId());

        List<?> itemList;
        if (ChatRoomManager.isPublicRoom()) {
            itemList = isOwner
                    ? RoomToolMenus.buildTopTools((int) ChatRoomManager.getRoomInfo().getRoomId())
                    : RoomToolMenus.buildLiveVideoTools();
        } else if (ChatRoomManager.isPrivateRoomType()) {
            itemList = RoomToolMenus.buildBasicTools((int) ChatRoomManager.getRoomInfo().getRoomId());
        } else if (isOwner) {
            itemList = RoomToolMenus.buildMainTools();
        } else if (isAdmin) {
            itemList = RoomToolMenus.buildSimpleTools();
        } else {
            itemList = RoomToolMenus.buildRecordScreenTools();
        }

        // More than 4 tools doubles the height; 4 or fewer keeps one child's height.
        if (itemList.size() > 4) {
            columns = 2;
        } else {
            columns = 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with unspecified height so its natural height counts, and the
        // largest is kept.
        int tempHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int h = child.getMeasuredHeight();
            if (h > tempHeight) {
                tempHeight = h;
            }
        }

        // For a tallest child of 120 px with more than 4 tools, this gives 120 * 2 + 10 = 250 px
        // exactly. With no children the height is 10.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(tempHeight * columns + 10, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
