/*
 * Draws up to three rounded avatars of the most recently joined users, stacked from the top-left
 * corner. Each one is offset by a fixed spacing along a horizontal or vertical axis. Each avatar
 * sits on a colored rounded background with padding around it. Size, padding, color, spacing and
 * orientation start as dp defaults, are converted to pixels, and can then be overridden by layout
 * attributes.
 */
package chatroom.roomlist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.model.RoomCategoryItem;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

import common.image.AvatarOrnamentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 特别关注
 */

public class SpecialFocusLayout extends RelativeLayout {
    /**
     * The numeric defaults are in dp until initDefaults converts them to pixels.
     */
    private int itemSize = 18;
    private int itemPadding = 1;
    private int itemColor = Color.WHITE;
    private int itemSpacing = 12;
    private int layoutOrientation = LinearLayout.HORIZONTAL;
    private List<RoomCategoryItem> items;

    public SpecialFocusLayout(Context context) {
        this(context, null);
    }

    public SpecialFocusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialFocusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attributes are read so the attribute defaults are already in pixels.
        // A second call would convert them again.
        initDefaults(context);
        if (attrs != null) {
            // Values are read by position in the styleable array: 0 color, 1 padding, 2 spacing, 3
            // size, 4 orientation.
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SpecialFocusLayout, defStyleAttr, 0);
            // Defaults to 0, which is LinearLayout.HORIZONTAL, when the attribute is absent.
            layoutOrientation = array.getInt(4, 0);
            itemSize = array.getDimensionPixelSize(3, itemSize);
            itemPadding = array.getDimensionPixelSize(1, itemPadding);
            itemColor = array.getColor(0, itemColor);
            itemSpacing = array.getDimensionPixelSize(2, itemSpacing);
            array.recycle();
        }
    }

    private void initDefaults(Context context) {
        items = new ArrayList<>();
        layoutOrientation = LinearLayout.HORIZONTAL;
        // Example: 18 dp at density 2 becomes 36 px.
        itemSize = ViewHelper.dp2px(context, itemSize);
        itemPadding = ViewHelper.dp2px(context, itemPadding);
        itemColor = Color.WHITE;
        itemSpacing = ViewHelper.dp2px(context, itemSpacing);
    }

    /**
     * Rebuilds all avatars; items must be non-null, and the list is copied in before sorting.
     */
    public void setItems(List<RoomCategoryItem> items) {
        removeAllViews();
        this.items.clear();
        this.items.addAll(items);
        // Sorted newest join first, so the three shown are the most recent.
        Collections.sort(this.items, (o1, o2) -> compareItems(o1, o2));
        int itemCount = this.items.size();
        if (itemCount > 3) {
            itemCount = 3;
        }
        for (int i = 0; i < itemCount; i++) {
            RoomCategoryItem item = this.items.get(i);
            addItemView(item.getUserId(), i);
        }
    }

    /**
     * The avatar's offset is itemSpacing times itemIndex. With the defaults, index 2 sits 24 dp
     * in, and 18 dp avatars 12 dp apart overlap by 6 dp. Views added later draw on top.
     */
    private void addItemView(int uid, int itemIndex) {
        View itemView = getItemView();
        RecyclingImageView avatarView = (RecyclingImageView) itemView.findViewById(cn.jiubanapp.android.R.id.item_special_focus_avatar);
        AvatarOrnamentHelper.loadFullRoundedAvatar(uid, avatarView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        if (layoutOrientation == LinearLayout.VERTICAL) {
            layoutParams.topMargin = itemSpacing * itemIndex;
        } else {
            layoutParams.leftMargin = itemSpacing * itemIndex;
        }
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        itemView.setLayoutParams(layoutParams);
        // The item layout's background must be a GradientDrawable; the cast fails otherwise.
        GradientDrawable drawable = (GradientDrawable) itemView.getBackground();
        drawable.setColor(itemColor);
        itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        addView(itemView);
    }

    /**
     * Returns positive when item2 joined later, which puts the newest first.
     */
    private static int compareItems(RoomCategoryItem item1, RoomCategoryItem item2) {
        if (item2.getJoinTime() > item1.getJoinTime()) {
            return 1;
        } else if (item2.getJoinTime() < item1.getJoinTime()) {
            return -1;
        } else {
            return 0;
        }
    }

    private View getItemView() {
        // Not attached here, so addItemView can set layout params before adding the view.
        return LayoutInflater.from(getContext()).inflate(cn.jiubanapp.android.R.layout.item_grid_room_list_special_focus_avatar, this, false);
    }
}
