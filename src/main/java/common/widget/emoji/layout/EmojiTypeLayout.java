/*
 * Shows a horizontal strip of emoji type tabs and tracks which one is selected. loadTypes fills
 * the strip from EmojiTypeManager, makes this layout each tab's click listener, and remembers the
 * tab with id 0 as the default. A click moves the selection to the tapped tab and reports its bean
 * to the listener. Setting the listener and selectDefault both click the remembered tab, so the
 * listener receives an initial type.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;

import common.widget.emoji.bean.EmojiTypeBean;
import common.widget.emoji.bean.EmojiTypeView;
import common.widget.emoji.download.EmojiTypeManager;

import java.util.ArrayList;
import java.util.List;

public class EmojiTypeLayout extends HorizontalScrollView implements View.OnClickListener {

    public static interface OnTypeSelectListener {
        public void onTypeSelected(EmojiTypeBean bean);
    }

    private OnTypeSelectListener listener;

    private List<EmojiTypeView> types = new ArrayList<EmojiTypeView>();

    private LinearLayout container;

    /**
     * Assigned on each load to the id-0 tab and then to whichever tab was last clicked.
     */
    private View selectedView;

    public EmojiTypeLayout(Context context) {
        super(context);
        initLayout(context, null);
    }

    public EmojiTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.view_emoji_type, this);

        container = (LinearLayout) v.findViewById(R.id.root);

        loadTypes();
    }

    private void loadTypes() {
        types.clear();
        types.addAll(EmojiTypeManager.getInstance()
                .getAllTypes(getContext()));
        container.removeAllViews();

        for (EmojiTypeView v : types) {
            v.setOnClickListener(this);

            EmojiTypeBean t = v.getEmojiTypeBean();

            // setOnEmojiTypeItemClickListener and selectDefault call performClick on selectedView,
            // so the loaded types are expected to include id 0.
            if (t.getId() == 0) {
                selectedView = v;
            }

            container.addView(v);
        }
    }

    /**
     * The listener is stored before the click is performed, so this first click already reaches
     * it.
     */
    public void setOnEmojiTypeItemClickListener(OnTypeSelectListener l) {
        listener = l;
        selectedView.performClick();
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener in loadTypes is an EmojiTypeView, so the cast holds.
        EmojiTypeView view = (EmojiTypeView) v;


        // Checked for null so the previous tab is cleared only when one exists.
        if (selectedView != null) selectedView.setSelected(false);

        view.setSelected(true);

        selectedView = view;

        if (listener != null) listener.onTypeSelected(view.getEmojiTypeBean());
    }

    public void selectDefault() {
        selectedView.performClick();
    }

    /**
     * Rebuilds the tabs and resets selectedView to the id-0 tab without clicking it, so the
     * listener is not told until selectDefault runs or a tab is tapped.
     */
    public void refresh(){
        loadTypes();
    }
}
