/*
 * One page of the discover rank banner; bannerId selects which ranking it shows. 0 and any unknown
 * id show the popularity (wealth) rank, 1 the room (consume) rank, and 2 the lovers rank of up to
 * three couples. Rank lists come from the shared RankLoader singleton. When the cached list is
 * empty a load is requested, otherwise the cached list is drawn immediately. Message ids
 * registered in onCreate trigger the matching apply method. onVisible requests a reload after ten
 * minutes. Clicking the banner requests a fresh load and opens the full rank screen.
 */
package home.widget;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.roomrank.RoomRankUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.ui.BaseFragment;
import common.util.AnalyticsEventQueue;

import couple.CoupleRankUI;
import couple.model.CpValueRecord;

import home.support.RankLoader;

import java.util.ArrayList;

import moment.widget.DiscoverLoversViewerLayout;
import moment.widget.MomentDiscoverViewerLayout;

import renlalia.RenlaliaRankUI;

public class DiscoverRankBannerFragment extends BaseFragment implements View.OnClickListener {

    public int bannerId;

    private DiscoverLoversViewerLayout loverViewerOne;
    private DiscoverLoversViewerLayout loverViewerTwo;
    private DiscoverLoversViewerLayout loverViewerThree;
    private MomentDiscoverViewerLayout popularityViewer;
    private MomentDiscoverViewerLayout roomViewer;

    private long lastRefreshTime;  //上次刷新时间
    /**
     * 10 * 60 * 1000 = 600,000 ms, which is ten minutes between automatic reload requests.
     */
    private final long refreshIntervalMs = 10 * 60 * 1000;

    /**
     * Each id here has a matching case in onHandleMessage. Adding an id needs both.
     */
    private int[] messageIds = new int[]{40160013, 40160014, 40160018};

    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what) {
            case 40160013:
                applyPopularityRank();
                break;
            case 40160014:
                applyRoomRank();
                break;
            case 40160018:
                applyLoverRank();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The id travels through the arguments Bundle under "banner_id", so it survives fragment
     * recreation. onCreate reads it back and uses 0 when it is absent.
     */
    public static DiscoverRankBannerFragment newInstance(int bannerId) {
        Bundle args = new Bundle();
        args.putInt("banner_id", bannerId);
        DiscoverRankBannerFragment fragment = new DiscoverRankBannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerId = getArguments().getInt("banner_id", 0);

        // Registration happens before onCreateView, so a message can arrive before the viewers
        // exist. The null checks in the apply and show methods cover that case.
        registerMessages(messageIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the viewers for the chosen banner are assigned. The other viewer fields stay null
        // for the fragment's lifetime.
        switch (bannerId) {
            case 0:
                view = View.inflate(getContext(), R.layout.item_popularity_or_room_rank_banner, null
                );
                TextView titleTextPopularity = (TextView) view.findViewById(R.id.text_title_rank);
                popularityViewer = (MomentDiscoverViewerLayout) view.findViewById(R.id.rank_viewer);
                titleTextPopularity.setText(getString(R.string.discover_popularity_rank));
                view.findViewById(R.id.layout_popularity_rank).setOnClickListener(this);
                // Loads only when the shared cache is empty; otherwise the existing list is shown
                // right away.
                if (RankLoader.getInstance().getWealthRanks().size() == 0) {
                    RankLoader.getInstance().loadWealthRank();
                } else {
                    applyPopularityRank();
                }
                // The refresh clock starts when the view is built, whether or not a load was
                // requested.
                lastRefreshTime = System.currentTimeMillis();
                break;
            case 1:
                view = View.inflate(getContext(), R.layout.item_popularity_or_room_rank_banner, null
                );
                TextView titleTextRoom = (TextView) view.findViewById(R.id.text_title_rank);
                titleTextRoom.setText(getString(R.string.discover_room_rank));
                roomViewer = (MomentDiscoverViewerLayout) view.findViewById(R.id.rank_viewer);
                view.findViewById(R.id.layout_popularity_rank).setOnClickListener(this);
                if (RankLoader.getInstance().getConsumeRanks().size() == 0) {
                    RankLoader.getInstance().loadConsumeRank();
                } else {
                    applyRoomRank();
                }
                lastRefreshTime = System.currentTimeMillis();
                break;
            case 2:
                view = View.inflate(getContext(), R.layout.item_lover_rank_banner, null
                );
                loverViewerOne = (DiscoverLoversViewerLayout) view.findViewById(R.id.lovers_rank_viewer_one);
                loverViewerTwo = (DiscoverLoversViewerLayout) view.findViewById(R.id.lovers_rank_viewer_two);
                loverViewerThree = (DiscoverLoversViewerLayout) view.findViewById(R.id.lovers_rank_viewer_three);
                view.findViewById(R.id.layout_lovers_rank).setOnClickListener(this);  //整个恋恋有手杯绑定监听
                if (RankLoader.getInstance().getLoverRanks().size() == 0) {
                    RankLoader.getInstance().loadLoverRank();
                } else {
                    applyLoverRank();
                }
                lastRefreshTime = System.currentTimeMillis();
                break;
            default:
                // This default branch repeats case 0, so an unknown bannerId still shows the
                // popularity rank.
                view = View.inflate(getContext(), R.layout.item_popularity_or_room_rank_banner, null
                );
                TextView titleTextDefault = (TextView) view.findViewById(R.id.text_title_rank);
                titleTextDefault.setText(getString(R.string.discover_popularity_rank));
                popularityViewer = (MomentDiscoverViewerLayout) view.findViewById(R.id.rank_viewer);
                view.findViewById(R.id.layout_popularity_rank).setOnClickListener(this);
                if (RankLoader.getInstance().getWealthRanks().size() == 0) {
                    RankLoader.getInstance().loadWealthRank();
                } else {
                    applyPopularityRank();
                }
                lastRefreshTime = System.currentTimeMillis();
                break;
        }
        return view;
    }

    @Override
    public void onVisible() {
        // Example: with lastRefreshTime at t, a call at t + 9 min does nothing, while a call at t
        // + 11 min requests a reload and resets the clock. This method only requests a load and
        // does not redraw the viewers itself.
        if (System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs) {
            lastRefreshTime = System.currentTimeMillis();
            switch (bannerId) {
                case 0:
                    RankLoader.getInstance().loadWealthRank();
                    break;
                case 1:
                    RankLoader.getInstance().loadConsumeRank();
                    break;
                case 2:
                    RankLoader.getInstance().loadLoverRank();
                    break;
                default:
                    RankLoader.getInstance().loadWealthRank();
                    break;
            }
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor. newInstance is the
     * path that also sets the arguments.
     */
    public DiscoverRankBannerFragment() {
    }

    //人气榜
    private void applyPopularityRank() {
        // The list is read on the calling thread, and the non-empty case is drawn on the UI thread
        // through Dispatcher. An empty list hides the viewer instead. popularityViewer is null
        // unless bannerId is 0 or unknown.
        ArrayList recordItems = RankLoader.getInstance().getWealthRanks();
        if (recordItems.size() > 0) {
            Dispatcher.runOnUiThread(() -> showPopularityList(recordItems));
        } else {
            if (popularityViewer != null) {
                popularityViewer.setVisibility(View.GONE);
            }
        }
    }

    private void showPopularityList(ArrayList recordList) {
        if (popularityViewer != null) {
            popularityViewer.setVisibility(View.VISIBLE);
            popularityViewer.setRenlaliaInfoData35(recordList);
        }
    }

    //房间榜
    private void applyRoomRank() {
        // This follows the same pattern as applyPopularityRank but uses the consume list and
        // roomViewer, which exists only when bannerId is 1.
        ArrayList recordItems = RankLoader.getInstance().getConsumeRanks();
        if (recordItems.size() > 0) {
            Dispatcher.runOnUiThread(() -> showRoomList(recordItems));
        } else {
            if (roomViewer != null) {
                roomViewer.setVisibility(View.GONE);
            }
        }
    }

    private void showRoomList(ArrayList recordList) {
        if (roomViewer != null) {
            roomViewer.setVisibility(View.VISIBLE);
            roomViewer.setRenlaLiaRoomInfoData(recordList);
        }
    }


    //恋恋有手杯榜
    private void applyLoverRank() {
        // An empty lovers list hides all three viewers. Any viewer that is null because this is
        // not banner 2 is skipped.
        ArrayList recordItems = RankLoader.getInstance().getLoverRanks();
        if (recordItems.size() > 0) {
            Dispatcher.runOnUiThread(() -> showLoverList(recordItems));
        } else {
            if (loverViewerOne != null) {
                loverViewerOne.setVisibility(View.GONE);
            }
            if (loverViewerTwo != null) {
                loverViewerTwo.setVisibility(View.GONE);
            }
            if (loverViewerThree != null) {
                loverViewerThree.setVisibility(View.GONE);
            }
        }
    }

    private void showLoverList(ArrayList recordList) {
        // Each viewer takes one record by position, and only if the list is long enough. For a
        // 2-record list, viewers one and two get records 0 and 1, and viewer three keeps whatever
        // visibility and data it already had. Records are cast to CpValueRecord, so the lovers
        // list must hold that type.
        if (loverViewerOne != null && recordList.size() >= 1) {
            loverViewerOne.setVisibility(View.VISIBLE);
            loverViewerOne.setLoversInfoData((CpValueRecord) recordList.get(0));
        }
        if (loverViewerTwo != null && recordList.size() >= 2) {
            loverViewerTwo.setVisibility(View.VISIBLE);
            loverViewerTwo.setLoversInfoData((CpValueRecord) recordList.get(1));
        }
        if (loverViewerThree != null && recordList.size() >= 3) {
            loverViewerThree.setVisibility(View.VISIBLE);
            loverViewerThree.setLoversInfoData((CpValueRecord) recordList.get(2));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The lovers layout exists only in banner 2. It requests a fresh load before opening
            // the full couple rank screen.
            case R.id.layout_lovers_rank:
                //恋恋手有杯榜
                RankLoader.getInstance().loadLoverRank();
                CoupleRankUI.start(getActivity());
                break;
            case R.id.layout_popularity_rank:
                // Both banner 0 and banner 1 use layout_popularity_rank, so bannerId decides which
                // screen opens. For an unknown bannerId the default layout has this id too, but
                // neither branch matches and the click does nothing.
                if (bannerId == 0) {
                    //人气榜
                    AnalyticsEventQueue.addEvent(9);
                    RankLoader.getInstance().loadWealthRank();
                    RenlaliaRankUI.start(getActivity());
                } else if (bannerId == 1) {
                    //房间榜
                    AnalyticsEventQueue.addEvent(10);
                    RankLoader.getInstance().loadConsumeRank();
                    RoomRankUI.start(getActivity());
                }
                break;
            default:
                //人气榜
                AnalyticsEventQueue.addEvent(9);
                RankLoader.getInstance().loadWealthRank();
                RenlaliaRankUI.start(getActivity());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
