/*
 * A panel for picking how room ranks are ordered: by default, by the user's own city, or by a city
 * chosen in a region dialog. Clicks change orderType and cityName, and updateOptionState redraws
 * the selected and enabled states. On finish the choice is written to RoomRankManager, and message
 * 40120248 is sent only when the rank type or city really changed, which makes RoomRankFragment
 * reload.
 */
package chatroom.roomrank;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import chatroom.roomrank.manager.RoomRankManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.location.LocationHelper;
import common.model2.ChildItem;
import common.model2.ParentItem;
import common.ui.RegionDialog;

import home.widget.OrderUI;

/**
 * 语音房排行榜，排行类型（默认、同城、指定城市）切换
 */
public class RoomRankOrderUI extends OrderUI implements View.OnClickListener {

    private TextView defaultOption;
    private TextView cityOption;
    private TextView cityDefineOption;
    private TextView noLocationHint;

    /**
     * 0 is the default option, 1 a city picked in the dialog, 2 the user's own city, as matched in
     * onClick and updateOptionState.
     */
    private int orderType;
    private String cityName;

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ui_renlalia_rank_order, null);
        defaultOption = (TextView) contentView.findViewById(R.id.room_order_default);
        cityDefineOption = (TextView) contentView.findViewById(R.id.room_order_city_define);
        cityOption = (TextView) contentView.findViewById(R.id.room_order_city);
        noLocationHint = (TextView) contentView.findViewById(R.id.room_order_none_location);
        defaultOption.setOnClickListener(this);
        cityDefineOption.setOnClickListener(this);
        cityOption.setOnClickListener(this);

        // Starts from the values RoomRankManager holds, so reopening the panel shows the current
        // choice.
        orderType = RoomRankManager.getRankType();
        cityName = RoomRankManager.getRoomId();
        updateOptionState();
        return contentView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.room_order_default:
                orderType = 0;
                break;
            case R.id.room_order_city_define:
                // Returns without closing the panel; it closes only after the dialog reports a
                // city, and a dialog closed without a choice leaves the panel open.
                new RegionDialog(this, cityName, new RegionDialog.OnRegionSelectedListener() {
                    @Override
                    public void onSelected(final ParentItem parent, final ChildItem child) {
                        // Ignores the result unless both the region and the city are present.
                        if (parent == null | child == null) {
                            return;
                        } else {
                            cityName = child.getName();
                            orderType = 1;
                            updateOptionState();
                            finish();
                        }
                    }
                }).show();
                return;
            case R.id.room_order_city:
                orderType = 2;
                break;
        }
        updateOptionState();
        finish();
    }

    private void updateOptionState() {
        defaultOption.setSelected(orderType == 0);
        cityOption.setSelected(orderType == 2);
        cityDefineOption.setSelected(orderType == 1);
        // With no city chosen, the option shows the placeholder label.
        cityDefineOption.setText(TextUtils.isEmpty(cityName) ? "城市" : cityName);
        boolean hasLocation = !TextUtils.isEmpty(LocationHelper.getInstance().getLocation());
        // Both city options are turned off and the hint shown when LocationHelper has no location
        // string.
        cityOption.setEnabled(hasLocation);
        cityDefineOption.setEnabled(hasLocation);
        noLocationHint.setVisibility(hasLocation ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Both updates run before the check, so the type and the city are each saved even when
        // only one changed.
        boolean rankChanged = RoomRankManager.updateRankType(orderType);
        boolean cityChanged = RoomRankManager.updateRoomId(cityName);
        if (rankChanged || cityChanged) {
            MessageProxy.sendEmptyMessage(40120248);
        }
    }
}
