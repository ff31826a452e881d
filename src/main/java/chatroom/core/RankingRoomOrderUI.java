/*
 * Shows a panel with three room-order choices: default (type 0), a city picked in a region dialog
 * (type 1) and a city option (type 2). The choice is held in orderType and cityName and mirrored
 * to the views by refreshOrderViews. It is written to RoomSettingManager only in finish. When the
 * saved values change, finish refreshes the secondary tabs and broadcasts 40120237, which
 * RankingListUI handles by fetching its visible tab again.
 */
package chatroom.core;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import chatroom.core.manager.RoomSettingManager;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.location.LocationHelper;
import common.model2.ChildItem;
import common.model2.ParentItem;
import common.ui.RegionDialog;

import home.widget.OrderUI;

public class RankingRoomOrderUI extends OrderUI implements View.OnClickListener {

    private TextView defaultOrderView;
    private TextView cityDefineView;
    private TextView cityView;
    private TextView noLocationView;

    private int orderType;
    private String cityName;

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.ui_ranking_room_order, null);

        defaultOrderView = rootView.findViewById(R.id.room_order_default);
        cityDefineView = rootView.findViewById(R.id.room_order_city_define);
        cityView = rootView.findViewById(R.id.room_order_city);
        noLocationView = rootView.findViewById(R.id.room_order_none_location);

        defaultOrderView.setOnClickListener(this);
        cityDefineView.setOnClickListener(this);
        cityView.setOnClickListener(this);

        // Starts from the stored setting so the current choice is highlighted when the panel
        // opens.
        orderType = RoomSettingManager.getRoomType();
        cityName = RoomSettingManager.getRoomTypeName();

        refreshOrderViews();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_order_default:
                orderType = 0;
                refreshOrderViews();
                finish();
                break;
            case R.id.room_order_city:
                orderType = 2;
                refreshOrderViews();
                finish();
                break;
            case R.id.room_order_city_define:
                // The panel stays open while the dialog is up. It closes only when both a parent
                // and a child region are picked, which sets type 1 with the child's name.
                RegionDialog dialog = new RegionDialog(this, cityName, new RegionDialog.OnRegionSelectedListener() {
                    @Override
                    public void onSelected(ParentItem parent, ChildItem child) {
                        if (null != parent && null != child) {
                            cityName = child.getName();
                            orderType = 1;
                            refreshOrderViews();
                            finish();
                        }
                    }
                });
                dialog.show();
                break;
            default:
                refreshOrderViews();
                finish();
                break;
        }
    }

    private void refreshOrderViews() {
        defaultOrderView.setSelected(orderType == 0);
        cityView.setSelected(orderType == 2);
        cityDefineView.setSelected(orderType == 1);
        // Falls back to the fixed label when no city name is stored.
        cityDefineView.setText(TextUtils.isEmpty(cityName) ? "城市" : cityName);

        // Both city options need a location; without one they are disabled and the hint view is
        // shown.
        boolean hasLocation = !TextUtils.isEmpty(LocationHelper.getInstance().getLocation());
        cityView.setEnabled(hasLocation);
        cityDefineView.setEnabled(hasLocation);
        noLocationView.setVisibility(hasLocation ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // setRoomType reports whether the stored value changed.
        boolean modified = RoomSettingManager.setRoomType(orderType);
        if (orderType == 1) {
            // setRoomTypeName sits before the || so it always runs; the reverse order would skip
            // saving the city whenever the type had already changed.
            modified = RoomSettingManager.setRoomTypeName(cityName) || modified;
        }
        // Nothing is refreshed or broadcast when the panel closes with nothing changed.
        if (modified) {
            RoomListManager.refreshSecondaryTabs();
            MessageProxy.sendEmptyMessage(40120237);
        }
    }
}
