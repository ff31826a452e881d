/*
 * Horizontal strip of recommended rooms with a close button. It starts hidden. setRooms passes the
 * list to RecommendRoomAdapter and shows the strip only while the adapter holds any rooms. Tapping
 * close only notifies the OnCloseListener; hiding the strip is left to that listener or to a later
 * setRooms call.
 */
package message.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.widget.YWRecyclerView;

import java.util.List;

import message.adapter.RecommendRoomAdapter;
import message.data.RecommendRoomInfo;

public class RecommendRoomLayout extends RelativeLayout {

    private YWRecyclerView roomList;
    private ImageView closeButton;

    private OnCloseListener closeListener;

    private RecommendRoomAdapter adapter;

    public RecommendRoomLayout(Context context) {
        this(context, null);
    }

    public RecommendRoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendRoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this layout itself, so the views found below are children of this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.view_recommend_room_layout, this);

        closeButton = (ImageView) findViewById(R.id.recommend_room_close);
        roomList = (YWRecyclerView) findViewById(R.id.recommend_room_list);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        // horizontal orientation
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        roomList.setLayoutManager(manager);
        adapter = new RecommendRoomAdapter();
        roomList.setAdapter(adapter);

        closeButton.setOnClickListener(v -> onCloseClicked(v));
        // The strip stays hidden until setRooms supplies a non-empty list.
        setVisibility(GONE);
    }

    private void onCloseClicked(View v) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setRooms(List<RecommendRoomInfo> rooms) {
        adapter.setRooms(rooms);
        // An empty list hides the whole strip, the close button included.
        if (!adapter.isEmpty()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void refresh() {
        // Redraws the rows from the adapter's current data without touching visibility, so it
        // neither reveals nor hides the strip.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnCloseClickListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseListener {

        void onClose();

    }

}
