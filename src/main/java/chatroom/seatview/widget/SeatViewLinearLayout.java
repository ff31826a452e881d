/*
 * Lays out a room's seat views in one or more rows or columns and keeps them indexed by seat
 * number. XML attributes set the spacing, seat count, row count and grid mode. setViewClass
 * followed by init, or populateSeats called directly, then rebuilds every seat from one view
 * class. Each seat is tagged with its number and stored both in a SparseArray keyed by number and
 * in a list. Single-seat refreshes look seats up by number, while full refreshes walk the list or
 * array. Seat data comes from the music room manager, and most other public methods forward one
 * base-view hook to every seat.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.MemberInfo;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.pengpeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SeatViewLinearLayout extends LinearLayout {

    /**
     * 麦位横向间隔
     */
    private int horizontalSpacing;

    /**
     * 麦位纵向间隔
     */
    private int verticalSpacing;

    /**
     * 麦位数量
     */
    private final int maxSeatCount = 8;
    /**
     * Lowest seat number; music layouts start here and the others start one higher.
     */
    private final int minSeatIndex = 1;
    /**
     * Total seats to build; the default is 8 and the layout attribute can override it.
     */
    private int seatCount = 8;

    /**
     * Grid mode turns each group of seats into a vertical column inside a horizontal layout.
     */
    private boolean useGrid = false;

    /**
     * Set by populateSeats from the view class and read by addSeatRow to pick the end seat number.
     */
    private boolean hasMusicSeat = false;
    /**
     * Maps seat number to view; stays null until the first populateSeats.
     */
    private SparseArray<SeatCommonBaseView> seatViews;
    /**
     * The same views in creation order; created in readAttributes, so it is set from construction
     * on.
     */
    private List<SeatCommonBaseView> seatViewList;

    private ImageOptions imageOptions;

    /**
     * Number of rows, or of columns in grid mode; seatCount is split evenly across them.
     */
    private int rowCount = 1;

    public SeatViewLinearLayout(Context context) {
        this(context, null);
    }

    public SeatViewLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeatViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read during construction, before any seats are built, so populateSeats
        // sees the XML values.
        readAttributes(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        seatViewList = new ArrayList<>();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeatViewLinearLayout, defStyle, 0);
        // getIndex returns each attribute's position in the styleable array; positions 0 to 4
        // select horizontal spacing, seat count, row count, grid mode and vertical spacing.
        final int size = typedArray.getIndexCount();
        for (int i = 0; i < size; i++) {
            int attrId = typedArray.getIndex(i);
            switch (attrId) {
                case 0:
                    // Values are read as strings. An empty one keeps the field's default, and a
                    // non-numeric one makes Integer.parseInt throw NumberFormatException out of
                    // the constructor.
                    String horizontalSpacingStr = typedArray.getString(attrId);
                    if (!horizontalSpacingStr.isEmpty()) {
                        horizontalSpacing = Integer.parseInt(horizontalSpacingStr);
                    }
                    break;
                case 4:
                    String verticalSpacingStr = typedArray.getString(attrId);
                    if (!verticalSpacingStr.isEmpty()) {
                        verticalSpacing = Integer.parseInt(verticalSpacingStr);
                    }
                    break;
                case 1:
                    String seatCountStr = typedArray.getString(attrId);
                    if (!seatCountStr.isEmpty()) {
                        seatCount = Integer.parseInt(seatCountStr);
                    }
                    break;
                case 3:
                    String useGridStr = typedArray.getString(attrId);
                    if (!useGridStr.isEmpty()) {
                        // Boolean.parseBoolean gives true only for the text true in any letter
                        // case; any other text turns grid mode off.
                        useGrid = Boolean.parseBoolean(useGridStr);
                    }
                    break;
                case 2:
                    String rowCountStr = typedArray.getString(attrId);
                    if (!rowCountStr.isEmpty()) {
                        rowCount = Integer.parseInt(rowCountStr);
                    }
                    break;
            }
        }
        // Recycling returns the TypedArray to the system, so it must not be used after this line.
        typedArray.recycle();
    }

    /**
     * View class used by init; null until setViewClass is called.
     */
    private Class<? extends SeatCommonBaseView> viewClass;

    public void setViewClass(Class<? extends SeatCommonBaseView> viewClass) {
        this.viewClass = viewClass;
    }

    /**
     * Rebuilds the seats with the class given to setViewClass; does nothing before it is set.
     */
    public void init() {
        if (viewClass != null) {
            populateSeats(viewClass);
        }
    }

    public void setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public <T extends SeatCommonBaseView> void populateSeats(Class<T> clazz) {
        // Old seats are dropped from both the layout and the list before rebuilding; seatViews is
        // replaced just below.
        removeAllViews();
        seatViewList.clear();
        // 音乐房从1号麦位开始，其他房间从2号麦位开始
        int startIndexForSeat;
        // isAssignableFrom is true when clazz is SeatMusicView or one of its supertypes; those are
        // music seats numbered from 1, and all others start at 2.
        if (clazz.isAssignableFrom(SeatMusicView.class)) {
            hasMusicSeat = true;
            startIndexForSeat = minSeatIndex;
        } else {
            hasMusicSeat = false;
            startIndexForSeat = minSeatIndex + 1;
        }
        seatViews = new SparseArray<>();
        // A seatCount of zero or less builds no seats and leaves seatViews empty.
        if (seatCount > 0) {
            if (useGrid) {
                // With one group in grid mode, this layout turns vertical and all seats go into a
                // single column.
                if (rowCount == 1) {
                    setOrientation(LinearLayout.VERTICAL);
                    addSeatRow(this, startIndexForSeat, seatCount, 1, clazz);
                } else {
                    setOrientation(LinearLayout.HORIZONTAL);
                    // Each column gets seatCount / rowCount seats by integer division. With 8
                    // music seats and 2 columns, column 1 holds seats 1 to 4 and column 2 holds
                    // seats 5 to 8.
                    int perRowSeatCount = seatCount / rowCount;
                    for (int i = 1; i < rowCount + 1; i++) {
                        LinearLayout subWrapLayout = new LinearLayout(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        params.setMargins(3, 3, 3, 5);
                        subWrapLayout.setClipChildren(false);
                        subWrapLayout.setClipToPadding(false);
                        subWrapLayout.setLayoutParams(params);
                        subWrapLayout.setOrientation(LinearLayout.VERTICAL);
                        // The start number advances by one column's worth of seats per column:
                        // start + (i - 1) * perRowSeatCount.
                        addSeatRow(subWrapLayout, startIndexForSeat + (i - 1) * perRowSeatCount, perRowSeatCount, i, clazz);
                        addView(subWrapLayout);
                    }
                }
            } else {
                // Without grid mode and with one row, the seats sit side by side in this
                // horizontal layout.
                if (rowCount == 1) {
                    setOrientation(LinearLayout.HORIZONTAL);
                    addSeatRow(this, startIndexForSeat, seatCount, 1, clazz);
                } else {
                    setOrientation(LinearLayout.VERTICAL);
                    // Rows are stacked vertically, each in a horizontal sub-layout. With 8 normal
                    // seats and 2 rows, row 1 holds seats 2 to 5 and row 2 holds seats 6 to 9.
                    int perRowSeatCount = seatCount / rowCount;
                    for (int i = 1; i < rowCount + 1; i++) {
                        LinearLayout subWrapLayout = new LinearLayout(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        params.setMargins(5, 5, 5, 5);
                        subWrapLayout.setClipChildren(false);
                        subWrapLayout.setClipToPadding(false);
                        subWrapLayout.setLayoutParams(params);
                        subWrapLayout.setOrientation(LinearLayout.HORIZONTAL);
                        addSeatRow(subWrapLayout, startIndexForSeat + (i - 1) * perRowSeatCount, perRowSeatCount, i, clazz);
                        addView(subWrapLayout);
                    }
                }
            }
        }
        // Requests a new layout pass for the rebuilt children.
        requestLayout();
    }

    /**
     * Adds seats numbered from startIndexForSeat up to, but not including, the end computed below.
     * rowNumber is the 1-based row number.
     */
    private <T extends SeatCommonBaseView> void addSeatRow(LinearLayout rowLayout, int startIndexForSeat, int perRowSeatCount, int rowNumber, Class<T> clazz) {
        // Width 0 with weight 1, against a weight sum of perRowSeatCount, splits the row's width
        // equally among its seats. Half the spacing on each side leaves one full spacing between
        // neighbours.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, verticalSpacing / 2);
        rowLayout.setWeightSum(perRowSeatCount);
        int startIndex = startIndexForSeat;
        // The end is perRow*rowNumber + 2 for normal seats and perRow*rowNumber + 1 for music
        // seats. With 4 per row, row 1 ends before 6 (normal) or before 5 (music).
        int endIndex = perRowSeatCount * rowNumber + minSeatIndex + 1;

        // Music seats start one number lower, so their end moves down by one as well, keeping
        // perRowSeatCount seats in each row.
        if (hasMusicSeat) {
            endIndex = perRowSeatCount * rowNumber + minSeatIndex;
        }
        for (int i = startIndex; i < endIndex; i++) {
            SeatCommonBaseView seatView = null;
            // Mirrors the check in populateSeats; the music check comes first, so a shared
            // supertype yields music seats.
            if (clazz.isAssignableFrom(SeatMusicView.class)) {
                seatView = new SeatMusicView(getContext());
            } else if (clazz.isAssignableFrom(SeatNormalView.class)) {
                seatView = new SeatNormalView(getContext());
            }
            // The tag holds the seat number, which refreshAllSeatData reads back to fetch that
            // seat's member.
            seatView.setTag(i);
            rowLayout.addView(seatView, layoutParams);
            // Stored under its number for lookups, and in the list for full refreshes.
            seatViews.put(i, seatView);
            seatViewList.add(seatView);
        }
    }

    public void refreshAllSeatData() {
        // Nothing to do before populateSeats has built seats.
        if (seatViewList.isEmpty()) {
            return;
        }
        for (View view : seatViewList) {
            if (view != null) {
                int index = (int) view.getTag();
                // Each seat is rebound with whatever the music room manager holds at its tagged
                // number, null included.
                MemberInfo memberInfo = ChatRoomManagers.getMusicRoomManager().getSeatAt(index);
                if (memberInfo != null) {
                    ((SeatCommonBaseView) view).bindAvatar(memberInfo, imageOptions);
                } else {
                    ((SeatCommonBaseView) view).bindAvatar(ChatRoomManagers.getMusicRoomManager().getSeatAt(index), imageOptions);
                }
            }
        }
    }

    public void refreshSeatData(int index) {
        // Seat numbers below the lowest seat number are ignored here.
        if (index < minSeatIndex) return;
        // A number with no built seat gives null from the SparseArray and is skipped.
        SeatCommonBaseView seatView = seatViews.get(index);
        if (seatView != null) {
            MemberInfo memberInfo = ChatRoomManagers.getMusicRoomManager().getSeatAt(index);
            if (memberInfo != null) {
                seatView.bindAvatar(memberInfo, imageOptions);
            } else {
                seatView.bindAvatar(ChatRoomManagers.getMusicRoomManager().getSeatAt(index), imageOptions);
            }
        }
    }

    public View getSeatView(int seatIndex) {
        // Requires populateSeats to have run; returns null for a number with no seat.
        return seatViews.get(seatIndex);
    }

    public SparseArray<SeatCommonBaseView> getAllView() {
        return seatViews;
    }

    public void refreshAllSeatViews() {
        // Each bulk method returns early before any seats exist. It then calls one hook on every
        // seat in ascending seat-number order, which is the SparseArray's key order; this one
        // calls onHide.
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            seatViews.valueAt(i).onHide();
        }
    }

    public void refreshAllSeatStates() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Calls onMicOff on every seat.
            seatViews.valueAt(i).onMicOff();
        }
    }

    public void refreshAllSeatNames() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Calls onSpeakStart on every seat.
            seatViews.valueAt(i).onSpeakStart();
        }
    }

    public void showSeatDecorations(int seatIndex) {
        // The cast is safe to null-check because getSeatView returns the stored seat or null.
        SeatCommonBaseView baseView = (SeatCommonBaseView) getSeatView(seatIndex);
        if (baseView != null) {
            baseView.onMicOn();
        }
    }

    public void refreshManagerNames() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // VideoSeatView passes the first check as a subclass of SeatNormalView; seats of any
            // other type are skipped.
            if (seatViews.valueAt(i) instanceof SeatNormalView) {
                ((SeatNormalView) seatViews.valueAt(i)).updateManagerView();
            } else if (seatViews.valueAt(i) instanceof SeatMusicView) {
                ((SeatMusicView) seatViews.valueAt(i)).updateManagerView();
            }
        }
    }

    public void resetAllSeats() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Calls onMicOn on every seat.
            seatViews.valueAt(i).onMicOn();
        }
    }

    public void releaseAllSeats() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Calls onSpeakStop on every seat.
            seatViews.valueAt(i).onSpeakStop();
        }
    }

    public void refreshAllSeatBackgrounds() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Calls onReset on every seat.
            seatViews.valueAt(i).onReset();
        }
    }

    public void clearAllSeats() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Calls onTalkEnd on every seat.
            seatViews.valueAt(i).onTalkEnd();
        }
    }

    public void refreshAllSeatLayouts() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            SeatCommonBaseView seatView = seatViews.valueAt(i);
            // Both hooks run on one seat before the loop moves to the next.
            seatView.onGiftReceived();
            seatView.onSeatLocked();
        }
    }

    public void refreshAllSeatBadges() {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Calls onSeatUnlocked on every seat.
            seatViews.valueAt(i).onSeatUnlocked();
        }
    }

    public void setSpeakingUsers(Set<Integer> mapArray) {
        if (seatViews == null || seatViews.size() <= 0) return;
        for (int i = 0; i < seatViews.size(); i++) {
            // Every seat receives the same set.
            seatViews.valueAt(i).setSpeakingUsers(mapArray);
        }
    }
}
