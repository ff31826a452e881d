/*
 * Shows input tools as a white grid of buttons with the icon above the label. setInputTools
 * replaces the adapter's items and picks the column count. Each cell is a TextView whose tag holds
 * its InputRangeInfo, and a click passes that tool to the listener set by setOnToolClickListener.
 * For each tool, getStart supplies the drawable, getEnd the label, isVisible the enabled state and
 * isLocked the selected state.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 输入框工具集合
 */
public class InputToolsLayer extends LinearLayout {

    private TypicalInputBox.ToolClickListener toolClickListener;//工具栏点击监听
    private ToolsAdapter toolsAdapter;
    private GridView toolsGrid;


    public InputToolsLayer(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.WHITE);
        // 6 dp side padding; the 14 dp vertical padding is also used as the grid's row spacing.
        int padding = ViewHelper.dp2px(getContext(), 6);
        int vpadding = ViewHelper.dp2px(getContext(), 14);
        setPadding(padding, vpadding, padding, vpadding);
        setGravity(Gravity.CENTER);
        toolsAdapter = new ToolsAdapter(getContext());
        toolsGrid = new WrapHeightGridView(getContext());
        toolsGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toolsGrid.setAdapter(toolsAdapter);
        toolsGrid.setVerticalSpacing(vpadding);
        toolsGrid.setGravity(Gravity.CENTER);
        addView(toolsGrid);
    }

    /**
     * 设置工具栏点击监听
     *
     * @param listener 监听接口
     */
    public void setOnToolClickListener(TypicalInputBox.ToolClickListener listener) {
        toolClickListener = listener;
    }

    /**
     * 获取输入工具栏按钮
     *
     * @return 按钮集合
     */
    public List<InputRangeInfo> getInputTools() {
        return toolsAdapter.getItems();
    }

    /**
     * 设置输入工具栏按钮列表
     *
     * @param tools 按钮列表
     */
    public void setInputTools(List<InputRangeInfo> tools) {
        toolsAdapter.setItems(tools);
        // At most four columns: 2 tools give 2 columns, while 7 tools give 4 columns in two rows;
        // a null list gives 4 and an empty list gives 0.
        int columnNum = tools != null && tools.size()<4? tools.size():4;
        toolsGrid.setNumColumns(columnNum);
        toolsAdapter.notifyDataSetChanged();
    }

    /**
     * Each cell is a plain TextView, and the adapter itself is the click listener for every cell.
     */
    class ToolsAdapter extends BaseListAdapter<InputRangeInfo> implements View.OnClickListener {

        public ToolsAdapter(Context context) {
            super(context);
            setItems(new ArrayList<>());
        }

        public View bindView(InputRangeInfo item, int position, View convertView, ViewGroup parent) {
            InputRangeInfo tool = item;
            View result = null;
            // A recycled TextView is rebound in place; anything else is replaced by a new centred
            // TextView with black text.
            if (convertView != null && convertView instanceof TextView) {
                Drawable icon = getContext().getResources().getDrawable(tool.getStart());
                result = convertView;
                result.setOnClickListener(this);
                // A tool that is not visible is still shown but disabled; a locked tool is drawn
                // in the selected state.
                result.setEnabled(tool.isVisible());
                result.setSelected(tool.isLocked());
                result.setTag(tool);
                // Bounds are set to the drawable's own size because setCompoundDrawables draws
                // nothing without them.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                ((TextView) result).setCompoundDrawables(null, icon, null, null);
                ((TextView) result).setText(tool.getEnd());
            } else {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                Drawable icon = getContext().getResources().getDrawable(tool.getStart());
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                tv.setCompoundDrawables(null, icon, null, null);

                result = tv;
                result.setOnClickListener(this);
                result.setEnabled(tool.isVisible());
                ((TextView) result).setText(tool.getEnd());
                ((TextView) result).setTextColor(Color.BLACK);

                result.setSelected(tool.isLocked());
                result.setTag(tool);

            }


            return result;
        }

        @Override
        public View getView(InputRangeInfo item, int position, View convertView, ViewGroup parent) {
            return bindView(item, position, convertView, parent);
        }

        @Override
        public void onClick(View view) {
            // Only cells tagged with an InputRangeInfo are forwarded, and the listener's boolean
            // result is ignored.
            if (view.getTag() != null && view.getTag() instanceof InputRangeInfo) {
                InputRangeInfo item = (InputRangeInfo) view.getTag();
                if (toolClickListener != null) {
                    toolClickListener.onToolClick(item);
                }
            }
        }
    }
}
