/*
 * Extends ListView so that taps on rows whose adapter item is a locked MusicItem are swallowed
 * before any click listener runs.
 */
package common.music.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import common.music.model.MusicItem;

/**
 * 点击已锁定的{@link MusicItem}时不响应{@link #performItemClick(View, int, long)}
 */
public class MusicSelectorListView extends ListView {

    public MusicSelectorListView(Context context) {
        super(context);
    }

    public MusicSelectorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        MusicItem musicItem = null;
        try {
            // A row holding anything other than a MusicItem throws ClassCastException here; it is
            // caught, and the click proceeds normally.
            musicItem = (MusicItem) getItemAtPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true reports the click as handled without calling super, so no item-click
        // listener fires.
        if (musicItem != null && musicItem.isLocked()) {
            //playlist item is locked.
            return true;
        } else {
            return super.performItemClick(view, position, id);
        }
    }

}
