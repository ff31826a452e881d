/*
 * Shows one page of built-in emoji as a grid and turns taps into input-box edits. setData supplies
 * the page index and the drawable ids for the adapter. A tap at position 20, the last cell,
 * clears; any other tap maps to a global face-name index, page * 20 + position, and inserts that
 * face as a BIG emoji spannable. setData must run before taps can be handled, because it is what
 * installs the adapter and the click listener.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.widget.emoji.adapter.EmojiDefaultAdapter;

import java.util.ArrayList;

public class EmojiDefalutItemLayout extends EmojiBaseLayout implements AdapterView.OnItemClickListener{

    private ArrayList<Integer> faces;

    /**
     * The zero-based page index; it is used only to offset the face-name index.
     */
    private int page;

    private GridView grid;

    public EmojiDefalutItemLayout(Context context) {
        super(context);

        initLayout(context, null);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_emoji_default_item, this);
        findViews(view);
    }

    /**
     * The faces list becomes the adapter's data; for a page built by the pager it ends with the
     * delete drawable.
     */
    public void setData(int page, ArrayList<Integer> faces) {
        this.page = page;
        this.faces = faces;

        EmojiDefaultAdapter adapter = new EmojiDefaultAdapter(this.faces);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    private void findViews(View view) {
        grid =  (GridView) view.findViewById(R.id.grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null == inputBox) return;

        // 每页最后一格为删除键
        if (position == 20) {
            inputBox.clear();
        } else {
            // Example: page 2, position 5 gives index 45. An index past the end of the face-name
            // list is handled as delete; this covers a short last page, where the delete key sits
            // before position 20.
            int index = page * 20 + position;
            if(index >= FaceList.getFacenameStr().length){
                inputBox.clear();
            }else {
                SpannableStringBuilder spannable = ParseIOSEmoji.getContainFaceString(getContext(),
                        FaceList.getFacenameStr()[index], ParseIOSEmoji.EmojiType.BIG);
                inputBox.insertSpannable(0, spannable);
            }
        }

    }
}
