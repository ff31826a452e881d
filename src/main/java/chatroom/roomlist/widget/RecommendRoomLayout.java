/*
 * Shows up to six recommended rooms in a three-column grid, with a refresh link and a submit
 * button. The room list that gets submitted is filled in two ways. setRooms loads all shown rooms
 * into it, and the adapter's check-change callback replaces it with the checked rooms. The submit
 * button is enabled only while that list has entries, and submitting sends the rooms' ids to
 * MomentApi.
 */
package chatroom.roomlist.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.util.LogTraceHelper;

import java.util.ArrayList;
import java.util.List;

import message.adapter.RecommendRoomAdapter;
import message.data.RecommendRoomInfo;

import moment.model.IdKey;

import message.list.SessionManager;

public class RecommendRoomLayout extends LinearLayout {

    /**
     * Rooms that a submit will send; replaced wholesale by setRooms or updateRooms.
     */
    private final List<RecommendRoomInfo> rooms = new ArrayList<>();
    private View emptyButton;
    private RecommendRoomAdapter recommendAdapter;

    public RecommendRoomLayout(Context context) {
        this(context, null);
    }

    public RecommendRoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendRoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_room, this);
        RecyclerView emptyRecommends = findViewById(R.id.moment_subscribe_empty_recommend_user);
        TextView changeRefresh = findViewById(R.id.moment_subscribe_recommend_refresh);
        ImageView topEmptyTips = findViewById(R.id.top_empty_tips);
        topEmptyTips.setImageResource(R.drawable.room_empty_top_img);
        emptyButton = findViewById(R.id.moment_subscribe_empty_btn);
        emptyButton.setOnClickListener(v -> submitRooms(v));
        changeRefresh.setOnClickListener(RecommendRoomLayout::onRefreshClick);
        // Disabled until a list with entries arrives.
        emptyButton.setEnabled(false);

        // Three columns; GridSpaceDecoration's first-row check assumes this count.
        emptyRecommends.setLayoutManager(new GridLayoutManager(context, 3));
        recommendAdapter = new RecommendRoomAdapter();
        // The adapter reports the currently checked rooms, which become the submit list.
        recommendAdapter.setOnCheckChangedListener(this::updateRooms);
        emptyRecommends.setAdapter(recommendAdapter);
        emptyRecommends.addItemDecoration(new GridSpaceDecoration(ViewHelper.dp2px(getContext(), 18)));
    }

    private void submitRooms(View v) {
        // Empty list: nothing is logged or sent.
        if (rooms.size() > 0) {
            LogTraceHelper.logTraceTemp(37);
            List<RecommendRoomInfo> selectRoom = new ArrayList<>(rooms);
            List<IdKey> thids = new ArrayList<>();
            for (RecommendRoomInfo room : selectRoom) {
                thids.add(new IdKey(room.getRoomId()));
            }
            // The code 7 is passed unchanged along with one IdKey per room.
            MomentApi.setSubscribeUserThread(thids, 7);
        }
    }

    private static class GridSpaceDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        public GridSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Half the spacing on each side gives a full gap between neighbours; 18 dp leaves 9 dp
            // per side.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = 0;
            // Positions 0 to 2 form the first row of the three-column grid, so only later rows get
            // a top gap.
            if (parent.getChildAdapterPosition(view) <= 2) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }
    }


    private static void onRefreshClick(View view) {
        // Refresh only calls SessionManager.loadUserCard; this layout's list changes only when
        // setRooms is called.
        SessionManager.loadUserCard();
    }

    /**
     * Null or empty input clears the submit list and disables the button.
     */
    private void updateRooms(List list) {
        rooms.clear();
        if (list != null && list.size() > 0) {
            rooms.addAll(list);
            emptyButton.setEnabled(true);
        } else {
            emptyButton.setEnabled(false);
        }
    }

    public void setRooms(List<RecommendRoomInfo> rooms) {
        if (rooms == null) {
            // Null keeps the current rooms and button state.
            return;
        }
        // A non-empty list enables submitting; an empty one leaves the button as it was.
        if (emptyButton != null && rooms.size() > 0) {
            emptyButton.setEnabled(true);
        }
        if (rooms.size() > 6) {
            // Keeps the first six rooms, two grid rows. For example, 10 rooms become indexes 0 to
            // 5, as a view over the caller's list.
            rooms = rooms.subList(0, 6);
        }
        this.rooms.clear();
        this.rooms.addAll(rooms);
        // The adapter and the submit list get the same capped list, so all shown rooms count as
        // selected until a check change arrives.
        recommendAdapter.setRooms(rooms);
        recommendAdapter.notifyDataSetChanged();
    }
}
