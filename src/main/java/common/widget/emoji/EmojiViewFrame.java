/*
 * Switches the area below an EditText between the soft keyboard and an emoji panel. The panel is
 * an EmojiContainerRoot built on first show, sized to the saved keyboard height with a 198dp
 * minimum, and its inserts and backspaces are routed into the EditText. shouldRemeasure hides the
 * panel when the keyboard opens and, if the user asked for emoji, shows it after the keyboard
 * closes. It uses the emojiShown and hideRequested flags, which it shares with toggleEmoji.
 * setSoftInputHeight records the measured keyboard height so later panels match it.
 */
package common.widget.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.prefs.AppSettings;
import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.EmojiViewer;
import common.widget.inputbox.InputBoxListener;
import common.widget.inputbox.SoftInputAware;

public class EmojiViewFrame extends FrameLayout implements SoftInputAware {

    public interface EmojiStateListener {
        void onEmojiStateChanged(boolean visible);
    }

    private EmojiContainerRoot emojiContainer;

    /**
     * Set while the keyboard is considered open by shouldRemeasure and cleared when it closes.
     */
    private boolean hideRequested = false;
    /**
     * The user's request to see emoji; shouldRemeasure acts on it when the keyboard closes.
     */
    private boolean emojiShown = false;

    private int softInputHeight;

    private EmojiStateListener stateListener;
    private EditText inputEditText;

    public EmojiViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives the input listener an EditText to work on even before setEditText is called.
        inputEditText = new EditText(context);
    }

    public void setEditText(EditText editText) {
        inputEditText = editText;

        inputEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap shorter than 500 ms drops the emoji request and opens the keyboard;
                    // longer presses such as selection leave it alone. Returning false lets the
                    // EditText still handle the touch.
                    if (event.getEventTime() - event.getDownTime() < 500) {
                        emojiShown = false;
                        showKeyboard();
                    }
                }
                return false;
            }
        });
    }

    private void ensureContainer() {
        if (emojiContainer == null) {
            emojiContainer = new EmojiContainerRoot(getContext());
            emojiContainer.setTypeVisible(false);
            // For example, a saved height of 400 px at density 3 is below 198dp (594 px), so 594
            // px is used.
            int keyBoardHeight = AppSettings.getKeyBoardHeight();
            int defaultKeyBoardHeight = ViewHelper.dp2px(getContext(), 198);
            if (keyBoardHeight < defaultKeyBoardHeight) {
                keyBoardHeight = defaultKeyBoardHeight;
            }
            emojiContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight));

            final EmojiViewer viewer = new EmojiViewer(getContext());
            emojiContainer.setIMessageInput(new InputBoxListener() {
                @Override
                public void insertSpannable(int type, SpannableStringBuilder spannable) {
                    // Emoji are inserted at the start of the current selection.
                    int index = inputEditText.getSelectionStart();
                    inputEditText.getText().insert(index, spannable);
                }

                @Override
                public void onEmojiInserted(EmojiInfo emojiInfo) {

                }

                @Override
                public void clear() {
                    int selection = inputEditText.getSelectionStart();
                    // Works as a backspace; nothing to delete at the start of the text.
                    if (selection == 0) {
                        return;
                    }

                    int deleteStart = selection - 1;
                    // If the three characters before the cursor equal a face name, all three are
                    // deleted as one emoji. For example, with the cursor at 5 and a face name at
                    // 2..5, the deleted range is 2..5 instead of 4..5.
                    if (selection >= 3) {
                        Editable value = inputEditText.getText();
                        String last2Chars = value.subSequence(selection - 3, selection).toString();
                        for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                            if (FaceList.getFacenameStr()[i].equals(last2Chars)) {
                                deleteStart = selection - 3;
                                break;
                            }
                        }
                    }

                    inputEditText.getText().delete(deleteStart, selection);
                }

                @Override
                public void onEmojiChanged(EmojiInfo emojiInfo) {
                    viewer.dismiss();
                }

                @Override
                public void onEmojiDeleted(EmojiInfo emojiInfo) {
                    // The preview is placed using the frame's top on screen minus the status bar
                    // height.
                    Point point = ViewHelper.getLocationOnScreen(EmojiViewFrame.this);
                    int height = point.y - ViewHelper.getStatusBarHeight(getContext());
                    viewer.show(emojiInfo, height, EmojiViewFrame.this);
                }
            });
            addView(emojiContainer);
        }

        // Runs on every show: once a keyboard height has been measured and differs, the panel
        // takes that height.
        int currentHeight = emojiContainer.getLayoutParams().height;
        if (softInputHeight != 0 && softInputHeight != currentHeight) {
            emojiContainer.getLayoutParams().height = softInputHeight;
        }
    }

    private boolean isEmojiVisible() {
        return getVisibility() == VISIBLE;
    }

    private void hideKeyboard() {
        // Assumes the view's context is an Activity.
        ActivityHelper.hideSoftInput((Activity) getContext());
    }

    private void showKeyboard() {
        ActivityHelper.showSoftInputNow(getContext(), inputEditText);
    }

    private void hideEmoji() {
        // The listener hears the state change before the view is hidden.
        if (stateListener != null) {
            stateListener.onEmojiStateChanged(false);
        }
        setVisibility(GONE);
    }

    private void showEmoji() {
        setVisibility(VISIBLE);
        if (stateListener != null) {
            stateListener.onEmojiStateChanged(true);
        }
        ensureContainer();
    }

    @Override
    public boolean shouldRemeasure(int visibleHeight) {
        // Changes smaller than half the saved keyboard height are ignored; for example, with 800
        // saved, a change of 300 returns false. Positive values are treated as the keyboard
        // opening, negative ones as it closing.
        if (Math.abs(visibleHeight) < AppSettings.getKeyBoardHeight() / 2) {
            return false;
        }
        if (visibleHeight > 0) {
            hideEmoji();
            hideRequested = true;
            return true;
        } else if (visibleHeight < 0 && !isEmojiVisible()) {
            hideRequested = false;
            if (emojiShown) {
                showEmoji();
            }
            return true;
        }
        return false;
    }

    @Override
    public void setSoftInputHeight(int softInputHeight) {
        // Only positive, changed heights are stored and saved in AppSettings.
        if (softInputHeight > 0 && this.softInputHeight != softInputHeight) {
            this.softInputHeight = softInputHeight;
            AppSettings.setKeyBoardHeight(softInputHeight);
        }
    }

    public void toggleEmoji() {
        // While the keyboard is up, the request is forced on and the keyboard is hidden; the panel
        // then appears from shouldRemeasure. Otherwise the panel is toggled directly.
        emojiShown = !emojiShown;
        if (hideRequested) {
            emojiShown = true;
            hideKeyboard();
        } else if (isEmojiVisible()) {
            hideEmoji();
        } else {
            showEmoji();
        }
    }

    /**
     * Returns whether the panel was hidden.
     */
    public boolean hideEmojiIfVisible() {
        if (isEmojiVisible()) {
            hideEmoji();
            return true;
        }
        return false;
    }

    public void resetToKeyboard() {
        // Clears the emoji request so the closing of the panel does not reopen it later.
        emojiShown = false;
        showKeyboard();
    }

    public void setOnStateListerner(EmojiStateListener listener) {
        this.stateListener = listener;
    }
}
