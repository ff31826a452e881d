/*
 * Checks that a tap on cell 0 of the built-in face pager's first page reaches the input box as an
 * inserted face, and a tap on cell 20 as a delete. A recording InputBoxListener logs the callbacks
 * in the order they arrive. The page is made with instantiateItem on a throwaway FrameLayout, and
 * its grid is clicked directly.
 */
package message.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import cn.jiubanapp.android.R;

import common.widget.emoji.bean.EmojiInfo;
import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The built-in face pager: a tapped face goes into the input box and the delete cell deletes. */
@RunWith(RobolectricTestRunner.class)
public class DefaultFaceAdapterTest {
    @Test
    public void tappedCellsReachTheInputBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> taps = new ArrayList<>();
        DefaultFaceAdapter adapter = new DefaultFaceAdapter(activity);
        adapter.setIMessageInput(new InputBoxListener() {
            @Override public void onEmojiDeleted(EmojiInfo emojiInfo) { }
            @Override public void onEmojiInserted(EmojiInfo emojiInfo) { }
            @Override public void onEmojiChanged(EmojiInfo emojiInfo) { }
            // A delete reaches the box as clear and a face as insertSpannable; the three emoji
            // callbacks record nothing.
            @Override public void clear() { taps.add("delete"); }
            @Override public void insertSpannable(int index, SpannableStringBuilder ssb) { taps.add("face"); }
        });
        // Instantiates page 0 only; its grid is looked up by id from the returned view.
        View page = (View) adapter.instantiateItem(new FrameLayout(activity), 0);
        GridView grid = page.findViewById(R.id.gridview_message_emoji);
        grid.performItemClick(null, 0, 0);
        // Position 20 must act as the delete cell of this page, so taps ends up as face then
        // delete.
        grid.performItemClick(null, 20, 20);
        assertEquals(List.of("face", "delete"), taps);
    }
}
