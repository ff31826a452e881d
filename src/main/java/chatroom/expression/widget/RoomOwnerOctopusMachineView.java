/*
 * Three-reel number display for the room owner. startRoll pads the target number to three
 * characters, starts all three reels rolling through a fixed list of digit strings, then posts one
 * stop per reel. The stops are staggered 100 ms apart so the reels settle from left to right, each
 * on its digit of the number. The three stop runnables are shared fields, so cancelCallbacks can
 * remove any still pending.
 */
package chatroom.expression.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

/**
 * 房主魔术机
 *  
 */

public class RoomOwnerOctopusMachineView extends RelativeLayout {
    private UpDownTextView firstDigitView;
    private UpDownTextView secondDigitView;
    private UpDownTextView thirdDigitView;
    private String numberText;
    private String[] digits;

    public RoomOwnerOctopusMachineView(Context context) {
        this(context, null);
    }

    public RoomOwnerOctopusMachineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomOwnerOctopusMachineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_room_owenr_random_num_view, this, true);
        firstDigitView = (UpDownTextView) findViewById(R.id.first_text);
        firstDigitView.setTextColor(Color.BLACK);

        secondDigitView = (UpDownTextView) findViewById(R.id.second_text);
        secondDigitView.setTextColor(Color.BLACK);

        thirdDigitView = (UpDownTextView) findViewById(R.id.third_text);
        thirdDigitView.setTextColor(Color.BLACK);

        // The strings each reel cycles through while rolling; the final digit is set separately
        // through setEndText.
        digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "8", "9"};
    }

    /**
     * View滚动数字,启动滚动效果
     *
     * @param animDuration 滚动时长
     * @param number       滚动的数字
     */
    public void startRoll(int animDuration, String number) {
        numberText = number;
        // Numbers shorter than three characters are left-padded with zeros: "" becomes "000", "7"
        // becomes "007" and "42" becomes "042". Longer numbers are kept as they are, and only
        // their first three characters are shown.
        if (numberText.length() == 0) {
            numberText += "000";
        } else if (numberText.length() == 1) {
            numberText = "00" + numberText;
        } else if (numberText.length() == 2) {
            numberText = "0" + numberText;
        }

        firstDigitView.setTextList(digits);
        secondDigitView.setTextList(digits);
        thirdDigitView.setTextList(digits);

        // Each reel gets its own animation time, so the three do not move in step.
        firstDigitView.setAnimTime(110);
        secondDigitView.setAnimTime(100);
        thirdDigitView.setAnimTime(90);

        // Stops left from an earlier call are removed first, so they cannot stop the new roll
        // early.
        cancelCallbacks(); // 取消之前的操作
        startDigitRolls(); // 确保一直是滚动状态
        // For animDuration 3000 the reels stop at 2800, 2900 and 3000 ms.
        postDelayed(firstDigitRunnable, animDuration - 200);
        postDelayed(secondDigitRunnable, animDuration - 100);
        postDelayed(thirdDigitRunnable, animDuration);
    }

    private void startDigitRolls() {
        firstDigitView.startAnim();
        secondDigitView.startAnim();
        thirdDigitView.startAnim();
    }

    /**
     * Stops all three reels at once without setting end digits; pending stop runnables are left
     * queued.
     */
    public void resetDigits() {
        firstDigitView.stopAnim();
        secondDigitView.stopAnim();
        thirdDigitView.stopAnim();
    }

    private Runnable firstDigitRunnable = new Runnable() {
        @Override
        public void run() {
            firstDigitView.stopAnim();
            // Stops the reel, then shows character 0 of the padded number; the second and third
            // runnables use characters 1 and 2.
            firstDigitView.setEndText(String.valueOf(numberText.charAt(0)));
        }
    };

    private Runnable secondDigitRunnable = new Runnable() {
        @Override
        public void run() {
            secondDigitView.stopAnim();
            secondDigitView.setEndText(String.valueOf(numberText.charAt(1)));
        }
    };

    private Runnable thirdDigitRunnable = new Runnable() {
        @Override
        public void run() {
            thirdDigitView.stopAnim();
            thirdDigitView.setEndText(String.valueOf(numberText.charAt(2)));
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending stops are removed so none runs after the view leaves the window.
        cancelCallbacks();
    }

    /**
     * 取消所有回调
     */
    private void cancelCallbacks() {
        removeCallbacks(firstDigitRunnable);
        removeCallbacks(secondDigitRunnable);
        removeCallbacks(thirdDigitRunnable);
    }
}
