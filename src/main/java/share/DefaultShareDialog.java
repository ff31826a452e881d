/*
 * Bottom sheet dialog with two horizontal rows, driven by a SharePresenter through the ShareView
 * interface: share targets fed by setItems, extra functions fed by setExtraItems, plus an optional
 * title. setShareCancelable picks between a light default look and a dark variant. The choice
 * recolours extended item labels when items are added, and in onStart it switches backgrounds,
 * title colour, dim and the cancel button. onViewCreated asks the presenter to prepare data, and
 * onStart then binds whatever adapters exist. Any tap on an entry, the cancel button or the root
 * view dismisses the dialog.
 */
package share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ui.BaseActivity;
import common.widget.dialog.YWDialogFragment;

import java.util.ArrayList;
import java.util.List;

import share.base.SharePresenter;
import share.base.ShareView;
import share.item.ExtendedShareItem;
import share.item.ShareItem;

public class DefaultShareDialog extends YWDialogFragment implements ShareRecycleViewAdapter.ItemClickListener, ShareView {

    private Activity activity;

    private ShareRecycleViewAdapter primaryAdapter;
    private ShareRecycleViewAdapter secondaryAdapter;

    private SharePresenter controller;

    private boolean useDefaultStyle = true;

    protected View rootView;

    private String title;

    @Override
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setItems(List<ShareItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (null == primaryAdapter) {
            primaryAdapter = new ShareRecycleViewAdapter(activity);
        }
        // Tinting happens at add time, so setShareCancelable must run before items are added for
        // the dark style to affect them.
        tintItems(items);
        primaryAdapter.addItems(items);
    }

    @Override
    public void setExtraItems(List<ShareItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (null == secondaryAdapter) {
            secondaryAdapter = new ShareRecycleViewAdapter(activity);
        }
        tintItems(items);
        secondaryAdapter.addItems(items);
    }

    private void tintItems(List<ShareItem> items) {
        if (!useDefaultStyle) {
            for (ShareItem item : items) {
                if (item instanceof ExtendedShareItem) {
                    ((ExtendedShareItem) item).setMaxCount(AppUtils.getContext().getResources().getColor(R.color.white));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
        rootView = inflater.inflate(R.layout.ui_base_share, container, false);
        // Clicks that reach the root view, outside any child that handles them, close the dialog.
        rootView.setOnClickListener(view -> DefaultShareDialog.this.onCloseClick(view));
        return rootView;
    }

    private void onCloseClick(View view) {
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (controller != null) {
            // Runs before onStart, so any items the presenter supplies through setItems or
            // setExtraItems during this call are already in the adapters when bindRecyclers
            // attaches them.
            controller.onPrepareShareData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(true);
        Window window = getDialog().getWindow();
        setCancelable(isCancelable());
        // Unlike the sign-in dialog, an outside touch cancels this one.
        getDialog().setCanceledOnTouchOutside(true);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.BOTTOM;
            wlp.dimAmount = 0.2F;
            window.setWindowAnimations(R.style.share_dialog_anim);
            window.setAttributes(wlp);
        }

        bindRecyclers();
        TextView textView = (TextView) rootView.findViewById(R.id.view_title);
        // A title from setText wins; a null or empty title falls back to the share_to string.
        if (TextUtils.isEmpty(title)) {
            textView.setText(R.string.share_to);
        } else {
            textView.setText(title);
        }
        TextView cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        rootView.findViewById(R.id.cancel_divider).setVisibility(useDefaultStyle ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(useDefaultStyle ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content);
        if (useDefaultStyle) {
            content.setBackgroundResource(R.drawable.share_view_bg);
            textView.setTextColor(getResources().getColor(R.color.black));
        } else {
            // The dark style drops the dim completely, overriding the 0.2 set above.
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setDimAmount(0);
            }
            content.setBackgroundResource(R.drawable.room_tools_bg);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void bindRecyclers() {
        RecyclerView shareRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_share);
        RecyclerView funcRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_func);
        shareRecycler.setVisibility(View.VISIBLE);
        funcRecycler.setVisibility(View.VISIBLE);
        if (secondaryAdapter != null) {
            secondaryAdapter.setRecyclerView(funcRecycler);
            secondaryAdapter.setItemClickListener(this);
        }
        if (primaryAdapter != null) {
            primaryAdapter.setRecyclerView(shareRecycler);
            primaryAdapter.setItemClickListener(this);
        }
        // The divider line1 stays only when both rows exist and have items. If either adapter was
        // never created or is empty, the divider is hidden, though both recyclers stay visible.
        if (secondaryAdapter != null && secondaryAdapter.getItems().size() != 0
                && primaryAdapter != null && primaryAdapter.getItems().size() != 0) {
            return;
        } else {
            rootView.findViewById(torvedor.base.R.id.line1).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position, ShareItem item) {
        if (controller != null) {
            controller.onItemSelected(item);
            // The dialog closes after every tap, whether or not a presenter is set, and the
            // presenter sees the item before the close.
            dismissAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setText(String title) {
        this.title = title;
    }


    @Override
    public void setPresenter(SharePresenter presenter) {
        controller = presenter;
    }

    @Override
    public void setShareCancelable(boolean useDefaultStyle) {
        // Sets the style flag read by tintItems and onStart; true keeps the default light look
        // with the cancel button.
        this.useDefaultStyle = useDefaultStyle;
    }
}
