/*
 * Bottom popup for scrawl settings: three line-width choices, thin, middle and thick, and a colour
 * grid. The chosen width is stored in RoomUIManager as 1, 2 or 3 and also sent to YWCanvasManager
 * as the line width. Every refresh derives the visible selection marker from that stored value.
 * The constructor builds the views, attaches the colour adapter when room info is available, and
 * registers a weak handler for one message id. That message, a tap on the root view, or a direct
 * dismiss() all close the popup and unregister the handler.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;

import chatroom.core.adapter.ScrawlChooseColorAdapter;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.ScrawlStartModel;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.yw.canvas.YWCanvasManager;

import common.widget.WrapHeightGridView;

public class ScrawlSettingPopupWindow implements View.OnClickListener, MessageListener {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private PopupWindow popupWindow;
    private ImageView thinBg;
    private ImageView middleBg;
    private ImageView thickBg;
    private WrapHeightGridView colorGridView;
    private ScrawlChooseColorAdapter colorAdapter;
    private Handler handler;

    public ScrawlSettingPopupWindow(Context context) {
        this.context = context;

        initView();
        initColors();

        handler = new WeakHandler(this);
        // Registration happens once here, while dismiss unregisters it.
        MessageProxy.register(40120279, handler);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40120279:
                dismiss();
                break;
        }
    }

    private void initView() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_set_scrawl_color_popwindow, null);
        thinBg = (ImageView) rootView.findViewById(R.id.item_choose_line_size_thin_bg);
        middleBg = (ImageView) rootView.findViewById(R.id.item_choose_line_size_middle_bg);
        thickBg = (ImageView) rootView.findViewById(R.id.item_choose_line_size_thick_bg);

        // Only these three layouts use this class's onClick; the root view has its own lambda.
        rootView.findViewById(R.id.item_choose_line_size_thin_layout).setOnClickListener(this);
        rootView.findViewById(R.id.item_choose_size_middle_layout).setOnClickListener(this);
        rootView.findViewById(R.id.item_choose_line_size_thick_layout).setOnClickListener(this);
        rootView.findViewById(R.id.root_view).setOnClickListener(view -> onRootClick(view));
        colorGridView = (WrapHeightGridView) rootView.findViewById(R.id.pop_scrawl_color_gridview);


        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private void onRootClick(View view) {
        dismiss();
    }

    /**
     * Shows the marker for the stored width: 1 thin, 2 middle, 3 thick, and any other value such
     * as 0 shows thin.
     */
    private void refreshLineSizeUi() {
        hideLineSizeIcons();
        switch (RoomUIManager.getAccompanyCount()) {
            case 1:
                thinBg.setVisibility(View.VISIBLE);
                break;
            case 2:
                middleBg.setVisibility(View.VISIBLE);
                break;
            case 3:
                thickBg.setVisibility(View.VISIBLE);
                break;
            default:
                thinBg.setVisibility(View.VISIBLE);
                break;
        }
        // The adapter exists only if room info was available when initColors ran.
        if (colorAdapter != null) {
            colorAdapter.notifyDataSetChanged();
        }
    }

    private void initColors() {
        ScrawlStartModel startModel = RoomUIManager.getRoomInfo();
        // With no room info, no adapter is attached and the colour grid stays empty.
        if (startModel != null) {
            colorAdapter = new ScrawlChooseColorAdapter(context, startModel.getInitColorList());
            colorGridView.setAdapter(colorAdapter);
        }
        refreshLineSizeUi();
    }

    public void show(View v) {
        // Runs again on each show, so the marker matches the stored width even if it changed
        // elsewhere.
        refreshLineSizeUi();
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        // Unregisters before closing, so messages arriving later no longer reach this popup.
        MessageProxy.unregister(40120279, handler);
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // All markers are hidden first so exactly one is visible after the switch.
        hideLineSizeIcons();
        RoomUIManager.getAccompanyCount();
        switch (v.getId()) {
            // Each choice writes the same number, 1, 2 or 3, to the stored count and to the canvas
            // line width, so both stay in step.
            case R.id.item_choose_line_size_thin_layout: {
                thinBg.setVisibility(View.VISIBLE);
                RoomUIManager.setAccompanyCount(1);
                YWCanvasManager.getInstance().setLineWidth(1);
                break;
            }
            case R.id.item_choose_size_middle_layout: {
                middleBg.setVisibility(View.VISIBLE);
                RoomUIManager.setAccompanyCount(2);
                YWCanvasManager.getInstance().setLineWidth(2);
                break;
            }
            case R.id.item_choose_line_size_thick_layout: {
                thickBg.setVisibility(View.VISIBLE);
                RoomUIManager.setAccompanyCount(3);
                YWCanvasManager.getInstance().setLineWidth(3);
                break;
            }
            // Any other id is treated as a thin selection.
            default:
                thinBg.setVisibility(View.VISIBLE);
                RoomUIManager.setAccompanyCount(1);
                YWCanvasManager.getInstance().setLineWidth(1);
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the marker views' space, so the layout does not shift
     * between selections.
     */
    private void hideLineSizeIcons() {
        thinBg.setVisibility(View.INVISIBLE);
        middleBg.setVisibility(View.INVISIBLE);
        thickBg.setVisibility(View.INVISIBLE);
    }
}
