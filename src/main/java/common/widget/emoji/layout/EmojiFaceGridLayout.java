/*
 * Shows one grid page of EmojiInfo items, with the column count taken from EmojiTypeManager. A tap
 * reports an insert to the input box and, if enabled, saves the emoji to recent history. A long
 * press reports a delete and sets longPressed. A later touch up or cancel then reports
 * onEmojiChanged for the same emoji. The selected field carries the emoji from the click handlers
 * to the touch handler.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.jiubanapp.android.R;

import common.widget.emoji.adapter.EmojiAdapter;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.emoji.download.EmojiTypeManager;

import java.util.List;

public class EmojiFaceGridLayout extends EmojiBaseLayout implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private List<EmojiInfo> faces;

    /**
     * False by default; only setUpdateToHistory turns on saving taps to the recent table.
     */
    private boolean updateHistory = false;

    /**
     * Set by a long press; the touch handler uses it to decide whether to report onEmojiChanged on
     * release.
     */
    private boolean longPressed = false;

    private EmojiInfo selected;

    private GridView grid;

    public EmojiFaceGridLayout(Context context, List<EmojiInfo> emojis) {
        super(context);
        this.faces = emojis;


        initLayout(context, null);
        setupAdapter();
    }
    private void initLayout(Context context, AttributeSet attr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_emoji_face_item, this);
        findViews(view);

    }

    private void setupAdapter() {
        EmojiAdapter adapter = new EmojiAdapter(faces);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        grid.setOnTouchListener(this);
    }

    private void findViews(View view) {
        grid = (GridView) view.findViewById(R.id.grid);
        int column = EmojiTypeManager.getColumnCount();
        grid.setNumColumns(column);
    }

    public void setUpdateToHistory(boolean bool) {
        this.updateHistory = bool;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selected is recorded, and history is saved, even when there is no input box.
        selected = faces.get(position);

        if (null != inputBox) {
            inputBox.onEmojiInserted(selected);
        }

        if (updateHistory) {
            saveFace(selected);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false when there is no input box leaves the long press unconsumed, so the grid
        // can still handle the tap as a normal click.
        if (null == inputBox) return false;
        selected = faces.get(position);
        inputBox.onEmojiDeleted(selected);
        longPressed = true;
        // Consuming the long press stops the grid from also firing a click that would insert the
        // emoji.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (null != inputBox && longPressed) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                inputBox.onEmojiChanged(selected);
            }
        }
        // Returning false passes every event on to the grid, so its click and long-click detection
        // keep working.
        return false;
    }
}
