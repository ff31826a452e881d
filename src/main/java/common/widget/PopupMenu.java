/*
 * Popup window that lists CharSequence items in a ListView, can mark some with a red dot, and
 * reports the tapped index before closing itself. The constructors build the view and adapter in
 * initView before any items are set. setItems then refills the adapter's list and hands it the
 * red-dot flags. The adapter builds each row from its position, and showAsDropDown shifts the
 * popup sideways by a distance derived from the anchor's screen position.
 */
package common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupMenu extends PopupWindow {
    private View contentView;
    private ListView listView;
    private PopupMenuAdapter adapter;
    private OnPopupItemClickListener itemClickListener;
    private Context context;
    /**
     * When non-null, this is indexed by row position, so it must be at least as long as the item
     * list.
     */
    private boolean[] redDotFlags;

    public PopupMenu(Context context) {
        super(context);

        this.context = context;
        initView();
    }

    public PopupMenu(Context context, CharSequence[] items) {
        this(context, items, null);
    }

    /**
     * this(context) runs initView first, so the adapter exists before setItems uses it. The flags
     * are stored before setItems because setItems passes them on.
     */
    public PopupMenu(Context context, CharSequence[] items, boolean[] redDotFlags) {
        this(context);

        this.redDotFlags = redDotFlags;
        setItems(items);
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        adapter = new PopupMenuAdapter(context, new ArrayList<CharSequence>());
        contentView = LayoutInflater.from(context).inflate(R.layout.custom_popup_menu, null, false);
        listView = (ListView) contentView.findViewById(R.id.popup_menu_listview);
        // A transparent selector removes the list's default pressed highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (itemClickListener != null) {
                    // The listener also receives this popup, so one listener can serve several
                    // menus.
                    itemClickListener.onItemClick(PopupMenu.this, arg2);
                }

                dismiss();
            }
        });

        ViewHelper.disableOverScrollMode(listView);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(512);

        // Calls the base method directly because the override below sends backgrounds to the
        // content view instead of the window.
        super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Replaces the contents of the adapter's own list in place and reapplies the current flags.
     */
    public void setItems(CharSequence[] items) {
        adapter.getItems().clear();
        adapter.getItems().addAll(Arrays.asList(items));

        adapter.setRedDotFlags(redDotFlags);
    }

    public List<CharSequence> getItems() {
        return adapter.getItems();
    }

    public interface OnPopupItemClickListener {
        void onItemClick(PopupMenu popupMenu, int index);
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // contentView is null until initView has inflated it, so any earlier call is ignored.
        if (contentView != null) {
            contentView.setBackgroundDrawable(background);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        Point p = ViewHelper.getLocationOnScreen(anchor);
        int gap = ViewHelper.dp2px(context, 143);
        int right = ScreenHelper.getWidth(context) - p.x;
        showAsDropDown(anchor, -(right < gap ? gap - right : right), -ViewHelper.dp2px(context, 2));
    }

    private static class PopupMenuAdapter extends BaseListAdapter {
        private boolean[] redDotFlags;

        public PopupMenuAdapter(Context context, List<CharSequence> items) {
            this(context, items, null);
        }

        public PopupMenuAdapter(Context context, List<CharSequence> items, boolean[] redDotFlags) {
            super(context, items);
            this.redDotFlags = redDotFlags;
        }

        @Override
        public View getView(Object object, int position, View convertView, ViewGroup parent) {
            return createItemView((CharSequence) object, position, convertView, parent);
        }

        public View createItemView(CharSequence item, int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and its text is read by position rather than
            // from the passed item.
            convertView = getLayoutInflater().inflate(R.layout.item_popupmenu_v5, null);

            TextView menuItem = (TextView) convertView.findViewById(R.id.item_popupmenu_text);
            menuItem.setText((CharSequence) getItem(position));

            if (redDotFlags != null) {
                RedDotView redDotView = (RedDotView) convertView.findViewById(R.id.item_red_dot);
                // The red dot shows only for a true flag. With no flags set, the dot keeps its
                // layout default.
                redDotView.setVisibility(redDotFlags[position] ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

        public void setRedDotFlags(boolean[] redDotFlags) {
            this.redDotFlags = redDotFlags;
        }
    }
}
