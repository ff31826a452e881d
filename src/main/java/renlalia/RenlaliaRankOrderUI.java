/*
 * A popup for choosing the ranking order: default (0), a city picked in a region dialog (1), or
 * the city from the current location (2). It loads the current type and city from
 * RenlaliaRankManager when its view is built. On finish it writes both back and sends message
 * 40160011 if either one changed, which makes the rank list fragments reload. Both city options
 * are disabled, and a no-location notice is shown, while LocationHelper has no location.
 */
package renlalia;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.location.LocationHelper;
import common.model2.ChildItem;
import common.model2.ParentItem;
import common.ui.RegionDialog;

import home.widget.OrderUI;

import renlalia.manager.RenlaliaRankManager;

/**
 * 排序选择界面
 */
public class RenlaliaRankOrderUI extends OrderUI implements View.OnClickListener {

    private TextView defaultOption;
    private TextView cityDefineOption;
    private TextView cityOption;
    private TextView noLocationText;

    /**
     * 0, 1 or 2, matching the default, picked-city and located-city options in refreshSelection.
     */
    private int orderType;
    /**
     * The manager's rank key; replaced by the city picked in the region dialog.
     */
    private String cityName;

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_renlalia_rank_order, null);
        defaultOption = (TextView) view.findViewById(R.id.room_order_default);
        cityDefineOption = (TextView) view.findViewById(R.id.room_order_city_define);
        cityOption = (TextView) view.findViewById(R.id.room_order_city);
        noLocationText = (TextView) view.findViewById(R.id.room_order_none_location);
        defaultOption.setOnClickListener(this);
        cityDefineOption.setOnClickListener(this);
        cityOption.setOnClickListener(this);
        // Starting from the manager's stored values makes the popup show the last choice again.
        orderType = RenlaliaRankManager.getCurrentType();
        cityName = RenlaliaRankManager.getRankKey();
        refreshSelection();
        return view;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_order_city:
                orderType = 2;
                break;
            case R.id.room_order_city_define:
                // The dialog opens on the current city. This case returns without finishing, so
                // the popup stays open until a city is actually picked.
                RegionDialog regionDialog = new RegionDialog(this, cityName, new RegionDialog.OnRegionSelectedListener() {
                    @Override
                    public void onSelected(ParentItem provinceItem, ChildItem cityItem) {
                        // A cancelled or partial pick leaves the order type and city unchanged.
                        if (provinceItem == null || cityItem == null) {
                            return;
                        }
                        cityName = cityItem.getName();
                        orderType = 1;
                        refreshSelection();
                        finish();
                    }
                });
                regionDialog.show();
                return;
            case R.id.room_order_default:
                orderType = 0;
                break;
        }
        refreshSelection();
        finish();
    }

    private void refreshSelection() {
        defaultOption.setSelected(orderType == 0);
        cityOption.setSelected(orderType == 2);
        cityDefineOption.setSelected(orderType == 1);
        // A fixed placeholder label is used when no city has been chosen yet.
        cityDefineOption.setText(!TextUtils.isEmpty(cityName) ? cityName : "城市");
        // Location availability is checked again on every refresh, not only once when the view is
        // built.
        boolean locationAvailable = !TextUtils.isEmpty(LocationHelper.getInstance().getLocation());
        cityOption.setEnabled(locationAvailable);
        cityDefineOption.setEnabled(locationAvailable);
        noLocationText.setVisibility(locationAvailable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Both setters run before the two results are combined, so the city is stored even when
        // the type also changed. Example: same type and a new city gives false and true, and the
        // reload message is sent.
        boolean diffType = RenlaliaRankManager.setCurrentTypeIfChanged(orderType);
        boolean diffCityName = RenlaliaRankManager.setRankKeyIfChanged(cityName);
        if (diffType || diffCityName) {
            MessageProxy.sendEmptyMessage(40160011);
        }
    }
}
