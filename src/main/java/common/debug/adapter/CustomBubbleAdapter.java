/*
 * Shows each user-to-bubble assignment as a debug list row: the base adapter passes each item to
 * getView, which casts it to UserBubble and binds it onto a new or reused DebugItemView.
 */
package common.debug.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import common.debug.bubble.UserBubble;
import common.debug.widget.DebugItemView;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

public class CustomBubbleAdapter extends BaseListAdapter {

    public CustomBubbleAdapter(Context context) {
        // The list starts empty, so no rows appear until it is filled.
        super(context, new ArrayList<UserBubble>());
    }

    @Override
    public View getView(Object itemObject, int position, View convertView, ViewGroup parent) {
        return bindView((UserBubble) itemObject, position, convertView, parent);
    }

    public View bindView(UserBubble item, int position, View convertView, ViewGroup parent) {
        DebugItemView view;
        if (convertView == null) {
            view = new DebugItemView(getContext());
        } else {
            // Assumes every recycled view was made by this adapter, so the cast holds.
            view = ((DebugItemView) convertView);
        }
        view.setTitle(item.getBubble().getName());
        // The content line says, in Chinese, that the bubble is being used on the given user ID.
        view.setContent(String.format("正在对 ID:%s 使用", item.getUserId()));
        return view;
    }
}
