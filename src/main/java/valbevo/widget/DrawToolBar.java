/*
 * Horizontal drawing toolbar: a handle image toggles a tool panel that is inflated lazily, and
 * tapping any child of that panel sends a brush width, a brush color or a canvas clear to
 * ValbeVoActions and then hides the panel. The panel stays null until the first handle tap
 * inflates it from a ViewStub and binds the child click listeners; every later tap only flips its
 * visibility. setToolBarVisibility changes the panel visibility and the handle icon together, so
 * every show or hide goes through it.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

import valbevo.controller.ValbeVoActions;

public class DrawToolBar extends LinearLayout implements View.OnClickListener {
    private ImageView drawerHandle;
    /**
     * Null until the first handle tap; the null check in the handle listener is what tells the
     * first tap (inflate and bind) apart from later toggles.
     */
    private RelativeLayout toolPanel;
    /**
     * Passed to each panel ViewPropertyAnimator, which takes milliseconds, so 5000 gives a
     * five-second translation.
     */
    private final int animationDuration = 5000;

    public DrawToolBar(Context context) {
        this(context, null);
    }

    public DrawToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true puts the layout's views directly under this
        // LinearLayout, so the findViewById calls below search this view's own tree.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_draw_guess_draw_tool_bar_view, this, true);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        drawerHandle = (ImageView) findViewById(R.id.draw_guess_draw_tool_drawer_handle);

        drawerHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewStub.inflate replaces the stub with the panel and can succeed only once, so
                // its returned root is kept in toolPanel and the stub is never looked up again.
                if (toolPanel == null) {
                    ViewStub toolPanelStub = (ViewStub) findViewById(R.id.draw_guess_draw_tool_stub);
                    toolPanel = (RelativeLayout) toolPanelStub.inflate();
                    // Listeners are bound right after inflation because the panel's children do
                    // not exist before it.
                    bindToolClicks();

                    toolPanel.animate().setDuration(animationDuration).translationX(1).translationY(0);
                    setToolBarVisibility(true);
                } else {
                    // Later taps toggle on the current visibility: VISIBLE hides the panel, and
                    // GONE (as set by setToolBarVisibility) shows it again.
                    if (toolPanel.getVisibility() == VISIBLE) {
                        toolPanel.animate().setDuration(animationDuration).translationX(0).translationY(0);
                        setToolBarVisibility(false);
                    } else {
                        toolPanel.animate().setDuration(animationDuration).translationX(1).translationY(0);
                        setToolBarVisibility(true);
                    }
                }
            }
        });
    }

    /**
     * Callers need a non-null toolPanel; this holds on every path here because both the handle
     * branches and the child clicks happen only after inflation.
     */
    private void setToolBarVisibility(boolean isShow) {
        if (isShow) {
            toolPanel.setVisibility(VISIBLE);
            drawerHandle.setImageResource(R.drawable.chat_room_icon_srawl_cancel);
        } else {
            toolPanel.setVisibility(GONE);
            drawerHandle.setImageResource(R.drawable.chat_room_icon_srawling);
        }
    }

    /**
     * Only direct children of the panel get this view as their listener, so a tool button must be
     * a direct child for onClick to receive its id.
     */
    private void bindToolClicks() {
        if (toolPanel != null && toolPanel.getChildCount() > 0) {
            int childCount = toolPanel.getChildCount();
            for (int i = 0; i < childCount; i++) {
                toolPanel.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped child's id: the three sizes map to widths 3, 2 and 1, the
        // colors pass a color resource id, and clear wipes the canvas; an unknown id changes
        // nothing.
        switch (v.getId()) {
            // 画笔尺寸
            case R.id.draw_guess_draw_tool_brush_large:
                ValbeVoActions.setLineWidth(3);
                break;
            case R.id.draw_guess_draw_tool_brush_middle:
                ValbeVoActions.setLineWidth(2);
                break;
            case R.id.draw_guess_draw_tool_brush_small:
                ValbeVoActions.setLineWidth(1);
                break;
            // 画笔颜色
            case R.id.draw_guess_draw_tool_brush_black:
                ValbeVoActions.setLineColor(R.color.draw_guess_brush_black);
                break;
            case R.id.draw_guess_draw_tool_brush_yellow:
                ValbeVoActions.setLineColor(R.color.draw_guess_brush_yellow);
                break;
            case R.id.draw_guess_draw_tool_brush_color_red:
                ValbeVoActions.setLineColor(R.color.draw_guess_brush_red);
                break;
            case R.id.draw_guess_draw_tool_brush_orange:
                ValbeVoActions.setLineColor(R.color.draw_guess_brush_orange);
                break;
            case R.id.draw_guess_draw_tool_brush_blue:
                ValbeVoActions.setLineColor(R.color.draw_guess_brush_blue);
                break;
            case R.id.draw_guess_draw_tool_brush_purple:
                ValbeVoActions.setLineColor(R.color.draw_guess_brush_purple);
                break;
            case R.id.draw_guess_draw_tool_brush_green:
                ValbeVoActions.setLineColor(R.color.draw_guess_brush_green);
                break;
            // The eraser is a brush in the game background color rather than a separate mode.
            case R.id.draw_guess_draw_tool_eraser:
                ValbeVoActions.setLineColor(R.color.draw_guess_game_bg);
                break;
            // 清屏
            case R.id.draw_guess_draw_tool_clear:
                ValbeVoActions.clearCanvas();
                break;
        }
        // Runs after every branch, unmatched ids included, so any tap inside the panel closes it.
        setToolBarVisibility(false);
    }
}
