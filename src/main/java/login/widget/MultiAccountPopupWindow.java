/*
 * Shows a popup list of recent password-login accounts above or below an anchor view and passes
 * the chosen account on to a caller-supplied listener. The constructor inflates the content view
 * and wires the RecyclerView, adapter and PopupWindow once. Each show() reloads the accounts from
 * LoginManager, measures the content, computes a vertical offset and displays the window. The
 * adapter calls back into onAccountSelected, which forwards to itemSelectListener. The showing
 * flag is set by show() and cleared by dismiss() or by the dismiss listener, which also notifies
 * the caller's optional dismiss listener.
 */
package login.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.jiubanapp.android.R;

import com.torvedor.imageeditelib.util.display.MomentAttachmentTableFactory;

import common.model.ContactInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import login.adapter.MultiAccountAdaper;
import login.adapter.MultiAccountAdaper.AccountActionListener;
import login.flow.LoginManager;

public class MultiAccountPopupWindow implements MultiAccountAdaper.AccountActionListener {
    /**
     * Returns screen coordinates for the popup, of which show() uses only the y value. The popup
     * goes above the anchor when the space from the anchor's bottom to the screen bottom is
     * smaller than the popup's measured height, and otherwise just below it. Example: screen
     * height 1920, anchor top 1500, anchor height 100 and popup height 400 give 1920-1500-100=320
     * < 400, so y=1500-400=1100.
     */
    private static int[] calculatePopupPosition(View anchorView, View contentView) {
        int[] outputXY = new int[2];
        int[] contentXY = new int[2];
        anchorView.getLocationOnScreen(contentXY);
        int anchorHeight = anchorView.getHeight();
        int screenHeight = DisplayUtil.getScreenHeight(anchorView.getContext());
        int rootWidth = DisplayUtil.getScreenWidth(anchorView.getContext());
        // Both specs are 0, which is UNSPECIFIED mode with no size, so the content reports its
        // natural size; the layout manager below still caps the list height.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        boolean isEnoughHeight = screenHeight - contentXY[1] - anchorHeight< popupHeight;
        if (isEnoughHeight) {
            outputXY[0] = rootWidth - popupWidth;  // shift the view to the left
            outputXY[1] = contentXY[1] - popupHeight; // shift the view to the top
        } else {
            outputXY[0] = rootWidth - popupWidth;
            outputXY[1] = contentXY[1] + anchorHeight;
        }
        return outputXY;
    }

    public AccountActionListener itemSelectListener;
    private RecyclerView recyclerView;
    private MultiAccountAdaper adapter;
    private PopupWindow popupWindow;
    private WeakReference<Context> contextRef;

    private View contentView;
    private boolean showing = false;
    PopupWindow.OnDismissListener dismissListener;

    public MultiAccountPopupWindow(Context context) {
        contextRef = new WeakReference<>(context);
        initView(context);
        setup();
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(contextRef.get()).inflate(R.layout.view_multi_account_popup_window, null);
        recyclerView = contentView.findViewById(R.id.recycler_view);

        // Caps the list height, so a long account list scrolls inside the popup instead of growing
        // it.
        MaxSizeLinearLayoutManager linearLayoutManager = new MaxSizeLinearLayoutManager(context,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MultiAccountAdaper();
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * 显示
     *
     * @param anchor
     */
    public void show(View anchor) {
        // The list is fetched again on each show, so it reflects LoginManager at the moment of
        // showing.
        List<ContactInfo> contactInfos = LoginManager.getRecentPasswordAccounts();
        adapter.setNewData(contactInfos);
        adapter.notifyDataSetChanged();
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
// 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(dw);
        int[] popupPosition = calculatePopupPosition(anchor, contentView);
        // With TOP gravity the y offset counts from the top of the screen, and x is 0 because the
        // window is centered horizontally; 6dp is added as a gap.
        popupWindow.showAtLocation(anchor,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0,
                popupPosition[1] + MomentAttachmentTableFactory.dpToPx(contextRef.get(), 6));
        showing = true;
        // A new listener is set on every show, replacing the previous one; it clears the flag on
        // any dismissal, including outside touches, and then notifies the caller's listener if one
        // is set.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
                if (dismissListener!=null)
                    dismissListener.onDismiss();
            }
        });
    }

    /**
     * 关闭
     */
    public void dismiss() {
        if (popupWindow != null) {
            // The flag is cleared here and in the dismiss listener, so an outside touch clears it too.
            showing = false;
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setItemSelectListener(AccountActionListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }


    @Override
    public void onAccountSelected(ContactInfo account) {
        if (itemSelectListener != null)
            itemSelectListener.onAccountSelected(account);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void setup() {

    }

    /**
     * Measures the list with its height limited to at most 280dp, whatever height spec the
     * RecyclerView passes in; the width spec is passed through unchanged.
     */
    static class MaxSizeLinearLayoutManager extends LinearLayoutManager {
        private Context context;
        public MaxSizeLinearLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        public MaxSizeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }

        @Override
        public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {

          int size;
            size = MomentAttachmentTableFactory.dpToPx(context, 280);
            hSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);

            super.setMeasuredDimension(childrenBounds, wSpec, hSpec);
        }
    }
}
