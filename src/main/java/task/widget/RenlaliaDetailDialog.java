/*
 * Base dialog for level details, showing three level slots (left, middle, right) joined by
 * progress bars, plus a title, a tip, a close button and a charge link. prepareLayout inflates the
 * layout, binds every protected view and then calls refreshContent, so subclasses fill in content
 * only after all fields are set. Subclasses call setPartsVisibility to hide the side slots and
 * bars when a previous or next level does not apply.
 */
package task.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseCustomDialog;

/**
 * 等级详情弹框（财富、在线时长）的基类
 */
public abstract class RenlaliaDetailDialog extends BaseCustomDialog{

    protected TextView titleView;
    protected TextView secondTitleView;


    protected ProgressBar
            leftProgress,
            firstProgress,
            secondProgress,
            rightProgress;
    protected RecyclingImageView
            leftIcon,
            middleIcon,
            rightIcon;

    protected TextView
            leftTitle,
            middleTitle,
            rightTitle,
            leftSecondTitle,
            middleSecondTitle,
            rightSecondTitle;

    /**
     * Bound here for every subclass; making it visible and giving it a click action is left to the
     * subclass.
     */
    protected TextView goChargeView;
    protected ImageView closeButton;

    public RenlaliaDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected void prepareLayout() {

        setContentView(R.layout.view_renlalia_wealth_online_detail);

        // The title and right-icon ids come from torvedor.base resources rather than this app's R,
        // so the layout must use those ids.
        titleView = (TextView) findViewById(torvedor.base.R.id.title);
        secondTitleView = (TextView) findViewById(R.id.second_title);
        leftProgress = (ProgressBar) findViewById(R.id.pb_left);
        leftIcon = (RecyclingImageView) findViewById(R.id.left_icon);
        firstProgress = (ProgressBar) findViewById(R.id.pb_first);
        middleIcon = (RecyclingImageView) findViewById(R.id.middle_icon);
        secondProgress = (ProgressBar) findViewById(R.id.pb_second);
        rightIcon = (RecyclingImageView) findViewById(torvedor.base.R.id.right_icon);
        rightProgress = (ProgressBar) findViewById(R.id.pb_right);

        leftTitle = (TextView) findViewById(R.id.left_title);
        leftSecondTitle = (TextView) findViewById(R.id.left_second_title);
        middleTitle = (TextView) findViewById(R.id.middle_title);
        middleSecondTitle = (TextView) findViewById(R.id.middle_second_title);
        rightTitle = (TextView) findViewById(R.id.right_title);
        rightSecondTitle = (TextView) findViewById(R.id.right_second_title);

        goChargeView = (TextView) findViewById(R.id.go_charge);

        closeButton = (ImageView) findView(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // This call must stay last, because refreshContent reads the views bound above and would
        // hit null fields if it ran earlier.
        refreshContent();
    }

    /**
     * 刷新显示的内容
     */
    protected abstract void refreshContent();

    /**
     * Toggles the side slots and all four bars, ten views in all. It never touches the middle
     * icon, the middle titles or the header, so the current level stays visible when the sides are
     * hidden.
     */
    protected void setPartsVisibility(int visibility) {
        leftProgress.setVisibility(visibility);
        rightProgress.setVisibility(visibility);
        firstProgress.setVisibility(visibility);
        secondProgress.setVisibility(visibility);
        leftIcon.setVisibility(visibility);
        leftTitle.setVisibility(visibility);
        leftSecondTitle.setVisibility(visibility);
        rightIcon.setVisibility(visibility);
        rightTitle.setVisibility(visibility);
        rightSecondTitle.setVisibility(visibility);
    }
}
