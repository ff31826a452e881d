/*
 * Finds the header's left and right buttons, title views and tab container once inside a given
 * root. It routes their clicks to a HeaderListener: both left buttons to the left callback, both
 * right buttons to the right callback, and all three title views to the title callback. Getters
 * hand the same views to callers such as TabHelper, which toggles their visibility and fills the
 * tab container. setSelectedTab marks one tab as selected by position, and the alias getters at
 * the end return those same view objects under other names.
 */
package common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.RedDotView;

public class HeaderViewHolder {

    /**
     * Root layout the holder searches; getRoot and four alias getters return it.
     */
    private ViewGroup root;

    private Button leftTextButton;
    private Button rightTextButton;
    private ImageButton leftIconButton;
    private ImageButton rightIconButton;
    private RedDotView rightRedDot;

    private TextView titleText;
    private ImageView titleIcon;
    private ImageButton titleIconButton;

    /**
     * Holds the tab views that TabHelper adds; the child order is the tab index used by
     * setSelectedTab.
     */
    private ViewGroup tabContainer;

    /**
     * The root must contain every clicked view id, since a missing one leaves a null field and the
     * setOnClickListener call on it throws NullPointerException. The listener is captured as it is
     * and called without a null check on each click.
     */
    public HeaderViewHolder(ViewGroup root, final HeaderListener listener) {
        this.root = root;
        leftTextButton = (Button) this.root.findViewById(R.id.common_header_left_text_btn);
        rightTextButton = (Button) this.root.findViewById(R.id.common_header_right_text_btn);
        leftIconButton = (ImageButton) this.root.findViewById(R.id.common_header_left_icon_btn);
        rightIconButton = (ImageButton) this.root.findViewById(R.id.common_header_right_icon_btn);
        rightRedDot = (RedDotView) this.root.findViewById(R.id.common_header_right_red_dot);

        titleText = (TextView) this.root.findViewById(R.id.common_header_text_title);
        titleIcon = (ImageView)this.root.findViewById(R.id.common_header_text_title_icon);
        titleIconButton = (ImageButton) this.root.findViewById(R.id.common_header_icon_title);

        tabContainer = (ViewGroup) this.root.findViewById(R.id.common_header_tab_container);

        // The text and icon variants of a side share one callback, so the listener can tell them
        // apart only through the View argument.
        leftTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderLeftButtonClick(v);
            }
        });

        leftIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderLeftButtonClick(v);
            }
        });

        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderRightButtonClick(v);
            }
        });

        rightIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderRightButtonClick(v);
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderTitleClick(v);
            }
        });

        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderTitleClick(v);
            }
        });

        titleIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderTitleClick(v);
            }
        });
    }


    /**
     * Selects the tab at the given index in the tab container.
     * @param which the 0-based index at which the tab is located.
     */
    public void setSelectedTab(int which) {
        // Example: with three tabs and which 1, child 1 is selected and children 0 and 2 are
        // cleared. An index outside the range, such as -1, clears them all.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(which == i);
        }
    }

    public ViewGroup getRoot() {
        return root;
    }

    public Button getLeftTextButton() {
        return leftTextButton;
    }

    public Button getRightTextButton() {
        return rightTextButton;
    }

    public ImageButton getLeftIconButton() {
        return leftIconButton;
    }

    public ImageButton getRightIconButton() {
        return rightIconButton;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getTitleIcon() {
        return titleIcon;
    }

    public ImageButton getTitleIconButton() {
        return titleIconButton;
    }

    public ViewGroup getTabContainer() {
        return tabContainer;
    }

    /* Other names that the pages use for the same views. */
    public TextView getTitleView() { return titleText; }
    public TextView getTitleTextView() { return titleText; }
    public Button getRightTextView() { return rightTextButton; }
    public Button getRightText() { return rightTextButton; }
    /**
     * getRightButton returns the right text button, not the right icon button.
     */
    public Button getRightButton() { return rightTextButton; }
    public Button getRightView() { return rightTextButton; }
    public Button getActionTextView() { return rightTextButton; }
    public Button getLeftTextView() { return leftTextButton; }
    public ImageButton getLeftIcon() { return leftIconButton; }
    /**
     * getLeftButton returns the left icon button, while getLeftTextView returns the text one.
     */
    public ImageButton getLeftButton() { return leftIconButton; }
    public ImageButton getLeftIconView() { return leftIconButton; }
    public ImageButton getLeftImageView() { return leftIconButton; }
    public ImageButton getLeftImageButton() { return leftIconButton; }
    public ImageButton getLeftImage() { return leftIconButton; }
    public ImageButton getRightIcon() { return rightIconButton; }
    public ImageButton getRightIconView() { return rightIconButton; }
    public ImageButton getRightImageView() { return rightIconButton; }
    public ImageButton getRightImageButton() { return rightIconButton; }
    /**
     * getIconView returns the right icon button, not the title icon button.
     */
    public ImageButton getIconView() { return rightIconButton; }
    public ViewGroup getHeaderLayout() { return root; }
    public ViewGroup getRootLayout() { return root; }
    public ViewGroup getLayout() { return root; }
    public ViewGroup getContainer() { return root; }
    /**
     * All three tab selectors delegate to setSelectedTab with the same 0-based index.
     */
    public void selectTab(int which) { setSelectedTab(which); }
    public void setTabSelected(int which) { setSelectedTab(which); }
    public void setCurrentTab(int which) { setSelectedTab(which); }

}
