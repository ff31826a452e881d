/*
 * Panel that lists recommended users in a grid allowing several selections, with a close button
 * and a button that passes the selection to the owner. setUsers copies ids into the list handed to
 * UserSelectAdapter and then rebuilds the adapter. The adapter acts as both the grid adapter and
 * the item click listener, and reports selection changes through one callback that is kept across
 * rebuilds. Owners receive close and apply events through PeopleClickListener.
 */
package message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;

import common.widget.WrapHeightGridView;

import task.adapter.UserSelectAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecommendPeopleLayout extends RelativeLayout {

    private UserSelectAdapter adapter;
    /**
     * Kept so refreshAdapter can attach the same selection handler to each new adapter.
     */
    private Callback selectionCallback;
    private PeopleClickListener listener;
    private WrapHeightGridView peopleList;
    /**
     * Backing list handed to every adapter; setUsers refills it in place rather than replacing it.
     */
    private List<Integer> userIds = new ArrayList<>();

    private ImageView closeButton;
    private Button applyAllButton;

    public RecommendPeopleLayout(Context context) {
        this(context, null);
    }

    public RecommendPeopleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendPeopleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_recommend_people_layout, this);
        closeButton = (ImageView) findViewById(R.id.recommend_people_close);
        applyAllButton = (Button) findViewById(R.id.recommend_people_btn);
        peopleList = (WrapHeightGridView) findViewById(R.id.recommend_people_list);

        adapter = new UserSelectAdapter(context, userIds);
        peopleList.setAdapter(adapter);
        // The adapter also handles item clicks, which is how the selection changes.
        peopleList.setOnItemClickListener(adapter);
        closeButton.setOnClickListener(v -> handleCloseClick(v));
        applyAllButton.setOnClickListener(v -> handleApplyAllClick(v));

        // Runs after each selection change and enables or disables a button depending on whether
        // anything is selected.
        adapter.setSelectionCallback(selectionCallback = new Callback() {
            @Override
            public void onCallback(int reqId, int errCode, Object result) {
                if (adapter.getSelectedIds().size() == 0) {
                    findViewById(R.id.task_apply_all_friend).setEnabled(false);
                } else {
                    findViewById(R.id.task_apply_all_friend).setEnabled(true);
                }

            }

            @Override
            public void onTimeout(int reqId) {

            }
        });
    }

    private void handleCloseClick(View view) {
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    /**
     * Does nothing without a listener or with a null or empty selection, so onApplyAllClick always
     * gets at least one id.
     */
    private void handleApplyAllClick(View view) {
        if (listener != null) {
            Set<Integer> selectedIds = adapter.getSelectedIds();
            if (selectedIds != null && (selectedIds.size() > 0)) {
                listener.onApplyAllClick(selectedIds);
            }
        }
    }

    /**
     * An empty list only hides the panel and keeps the previous ids. A non-empty list replaces
     * them, rebuilds the adapter and shows the panel.
     */
    public void setUsers(List<Integer> userIds) {
        if (userIds.size() > 0) {
            this.userIds.clear();
            this.userIds.addAll(userIds);
            refreshAdapter();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * A fresh adapter starts from the current ids, so any earlier selection is dropped. The grid's
     * adapter and item click listener are swapped together.
     */
    public void refreshAdapter() {
        adapter = new UserSelectAdapter(getContext(), userIds);
        adapter.setSelectionCallback(selectionCallback);
        peopleList.setAdapter(adapter);
        peopleList.setOnItemClickListener(adapter);
    }

    public void setOnPeopleClickListener(PeopleClickListener listener) {
        this.listener = listener;
    }

    public interface PeopleClickListener {
        void onCloseClick();

        void onApplyAllClick(Set<Integer> selectedIds);
    }
}
