/*
 * Shows a three-digit rolling number. start pads the given code to three characters and gives the
 * three UpDownTextView columns the same digit list, each with a slightly different anim time. It
 * starts all three, then posts one runnable per column that stops that column and sets its final
 * character. Pending runnables are cancelled before each new start and on detach, and the code
 * field is the state they read when they fire.
 */
package chatroom.expression.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;

public class SeatOctopusMachineView extends RelativeLayout {
  private UpDownTextView firstText;
  private UpDownTextView secondText;
  private UpDownTextView thirdText;

  /**
   * Padded code read by the three runnables when they fire, so a later start changes what
   * runnables that are still pending will show.
   */
  private String code;
  private String[] digits;

  public SeatOctopusMachineView(Context context) {
    this(context, null);
  }

  public SeatOctopusMachineView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SeatOctopusMachineView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.custom_seat_random_num_view, this, true);
    firstText = (UpDownTextView) findViewById(R.id.first_text);
    firstText.setTextColor(Color.BLACK);
    secondText = (UpDownTextView) findViewById(R.id.second_text);
    secondText.setTextColor(Color.BLACK);
    thirdText = (UpDownTextView) findViewById(R.id.third_text);
    thirdText.setTextColor(Color.BLACK);
    digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "8", "9"};
  }

  public void start(int delay, String secretCode) {
    code = secretCode;

    // pad to three digits, one per text view
    if (code.length() == 0) {
      code += "000";
    } else if (code.length() == 1) {
      // For example "7" becomes "007" and "42" becomes "042"; a longer code is left as is, and
      // only its first three characters are shown.
      code = "00" + code;
    } else if (code.length() == 2) {
      code = "0" + code;
    }

    firstText.setTextList(digits);
    secondText.setTextList(digits);
    thirdText.setTextList(digits);

    firstText.setAnimTime(110);
    secondText.setAnimTime(100);
    thirdText.setAnimTime(90);

    // Cancelling first keeps runnables left from an earlier start from stopping the new animation
    // early.
    cancelTasks();
    startViewAnim();

    // The columns settle left to right: with delay 1000 they stop at 800, 900 and 1000 ms.
    postDelayed(firstRunnable, delay - 200);
    postDelayed(secondRunnable, delay - 100);
    postDelayed(thirdRunnable, delay);
  }

  private void startViewAnim() {
    firstText.startAnim();
    secondText.startAnim();
    thirdText.startAnim();
  }

  public void stop() {
    firstText.stopAnim();
    secondText.stopAnim();
    thirdText.stopAnim();
  }

  private Runnable firstRunnable = new Runnable() {

    @Override
    public void run() {
      firstText.stopAnim();
      firstText.setEndText(String.valueOf(code.charAt(0)));
    }
  };

  private Runnable secondRunnable = new Runnable() {

    @Override
    public void run() {
      secondText.stopAnim();
      secondText.setEndText(String.valueOf(code.charAt(1)));
    }
  };

  private Runnable thirdRunnable = new Runnable() {

    @Override
    public void run() {
      thirdText.stopAnim();
      thirdText.setEndText(String.valueOf(code.charAt(2)));
    }
  };

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    cancelTasks();
  }

  /**
   * removeCallbacks matches by instance, which is why the runnables are kept in fields and reused
   * rather than created per call.
   */
  private void cancelTasks() {
    removeCallbacks(firstRunnable);
    removeCallbacks(secondRunnable);
    removeCallbacks(thirdRunnable);
  }
}
