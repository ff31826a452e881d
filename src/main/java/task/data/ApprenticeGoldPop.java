/*
 * Shows a pop with a coin count, an optional description and a glow image that spins without end.
 * Binding sets the shared display mode to 1, which hides the background and exit button, so this
 * pop wires its own close and confirm buttons. Confirm sends message 40140043 before dismissing.
 * Dismissing resets the display mode through the base class and stops the glow.
 */
package task.data;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

public class ApprenticeGoldPop extends TaskPopModel {

    /**
     * Shown as decimal text. Only the two-argument constructor sets it, so the no-argument
     * constructor leaves it at 0.
     */
    private int coinCount;
    private String describe;
    /**
     * Kept so onDismissed can stop the rotation. It is null until bindViewData runs, which is why
     * onDismissed checks it.
     */
    private ImageView glowView;

    public ApprenticeGoldPop(int coinCont, String describe) {
        this.coinCount = coinCont;
        this.describe = describe;
    }

    public ApprenticeGoldPop() {
    }

    @Override
    protected boolean bindViewData(ViewGroup pop) {
        // 隐藏背景和关闭按钮
        setDisplayMode(1);

        glowView = pop.findViewById(R.id.pop_apprentice_gold_light);
        TextView coinView = pop.findViewById(R.id.pop_apprentice_gold_coin_count);
        TextView descView = pop.findViewById(R.id.pop_apprentice_gold_describe);

        // 启动一个旋转动画，一定要setRepeatCount(-1)，用来无限循环该动画
        RotateAnimation animation = new RotateAnimation(0.0f, 359.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Without INFINITE the glow stops after one 5 second turn.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        // Linear timing over 5000 ms gives a steady rate of about 72 degrees per second.
        animation.setDuration(5000);

        glowView.setAnimation(animation);
        glowView.startAnimation(animation);

        // Appending an empty string passes text, because TextView.setText with a plain int reads
        // the value as a resource id.
        coinView.setText(coinCount + "");
        // With a null or empty description, the layout's own text stays.
        if (!TextUtils.isEmpty(describe)) {
            descView.setText(describe);
        }

        pop.findViewById(R.id.pop_apprentice_gold_close).setOnClickListener(this::onCloseClick);
        pop.findViewById(R.id.pop_apprentice_gold_sure).setOnClickListener(this::onSureClick);
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pop_apprentice_gold;
    }

    @Override
    protected int getPriority() {
        return 4;
    }

    @Override
    protected boolean isActivityStyle() {
        return true;
    }

    @Override
    public String toString() {
        try {
            return "ApprenticeGoldModel: coinCont = " + coinCount + "  describe = " + describe;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    private void onCloseClick(View view) {
        onDismissed();
    }

    private void onSureClick(View view) {
        notifyGoldChanged();
        onDismissed();
    }

    private void notifyGoldChanged() {
        MessageProxy.sendEmptyMessage(40140043);
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        if (glowView != null) {
            glowView.clearAnimation();
        }
    }
}
