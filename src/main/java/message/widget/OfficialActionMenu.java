/*
 * Popup menu of official chat actions shown above an anchor view. setItems feeds the item titles
 * to an ArrayAdapter on a ListView. A row click looks up the matching OfficialChat by position,
 * hands it to the registered listener and dismisses the popup. showAt needs setItems to have run
 * first, because it works out the popup's offset from the item count.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.model2.OfficialChat;

import java.util.ArrayList;
import java.util.List;

public class OfficialActionMenu extends PopupWindow {

    private Context context;
    private List<OfficialChat> menuItems;
    private ListView listView;
    private OnItemSelectListener listener;
    ArrayAdapter<String> adapter;

    public interface OnItemSelectListener {
        void onItemSelected(OfficialChat item);
    }


    public OfficialActionMenu(Context c, int pWidth) {
        super(c);
        this.context = c;
        setupView(pWidth);
    }

    public OfficialActionMenu(Context c, List<OfficialChat> items, int pWidth) {
        this(c, pWidth);
        setItems(items);

    }

    private void setupView(int pWidth) {
        View menuView = View.inflate(context, R.layout.view_oficical_action_menu, null);

        listView = (ListView) menuView.findViewById(R.id.listView);
        // A transparent selector means tapped rows show no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ArrayAdapter<String>(context, R.layout.item_official_chat_menu, R.id.menu_title);

        listView.setAdapter(adapter);
        this.setContentView(menuView);
        this.setWidth(pWidth);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        ViewHelper.disableOverScrollMode(listView);
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the popup or the back key dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setItems(List<OfficialChat> items) {
        this.menuItems = items;
        List<String> titles = new ArrayList<>();
        for (OfficialChat item : items) {
            titles.add(item.getTitle());
        }
        // Titles are appended in the same order as the items, so a list position maps straight to
        // items.get(position).
        adapter.addAll(titles);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    OfficialChat item = items.get(position);
                    // When no listener is set or the item is null, nothing happens and the popup
                    // stays open.
                    if (item != null && listener != null) {
                        listener.onItemSelected(item);
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showAt(View parent) {
        final int loc[] = new int[2];
        parent.getLocationOnScreen(loc);

        int x = loc[0];
        // Lifts the popup above the anchor: for n items it moves up by n rows of 44dp, n-1 gaps of
        // 0.75dp and 13.3dp more. With 3 items that is about 132 + 1.5 + 13.3 = 146.8dp, and each
        // term is rounded to pixels separately.
        int y = loc[1] - (menuItems.size() - 1) * ViewHelper.dp2px(context, 0.75f) - (menuItems.size() * ViewHelper.dp2px(context, 44)) - ViewHelper.dp2px(context, 13.3f);
        this.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }
}
