/*
 * Presents a two-wheel province and city picker in an AlertDialog, fed by RegionManager. The
 * constructor preselects from a text that holds either a province and a city separated by
 * whitespace, or a single name. A single name is searched among the cities of provinces whose
 * isEnabled() is false. Moving the province wheel refills the city wheel, deferred to the end of a
 * scroll. The OK button checks both positions before passing the chosen pair to the listener.
 */
package common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.widget.wheel.AbstractWheel;
import cn.velmeria.lmkit.widget.wheel.OnWheelChangedListener;
import cn.velmeria.lmkit.widget.wheel.OnWheelScrollListener;
import cn.velmeria.lmkit.widget.wheel.WheelVerticalView;
import cn.velmeria.lmkit.widget.wheel.adapters.AbstractWheelTextAdapter;

import common.country.RegionManager;
import common.model2.ChildItem;
import common.model2.NamedItem;
import common.model2.ParentItem;

import java.util.ArrayList;
import java.util.List;

public class RegionDialog extends AlertDialog implements View.OnClickListener {

    private WheelVerticalView provinceWheel;
    private WheelVerticalView cityWheel;
    private List<ParentItem> provinces;
    private RegionAdapter provinceAdapter;
    private RegionAdapter cityAdapter;
    private OnRegionSelectedListener listener;

    private String initialRegion;
    /**
     * True from the start to the end of a province scroll, so intermediate changes do not rebuild
     * the city list; onScrollingFinished applies the final position once.
     */
    private boolean ignoreScrollChange;

    public RegionDialog(Context context, String selectedRegion, OnRegionSelectedListener listener) {
        super(ViewCompat.getLightContextThemeWrapper(context));
        // Null becomes empty, which selects the first province and city. Trimming keeps split from
        // producing a leading empty token; " Hubei Wuhan" would otherwise split into three parts
        // and miss the two-part branch.
        initialRegion = null == selectedRegion ? "" : selectedRegion.trim();
        this.listener = listener;
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.region_ok: {
                int provinceId = provinceWheel.getCurrentItem();
                int cityId = cityWheel.getCurrentItem();

                // Leaves the dialog open without notifying when a position falls outside its list.
                // For example, with a province that has no cities, city position 0 is not below
                // size 0.
                if (provinceId < 0 || cityId < 0 || provinceId >= provinces.size() || cityId >= provinces.get(provinceId).getChildren().size()) {
                    return;
                }

                if (null != listener) {
                    listener.onSelected(provinces.get(provinceId),
                            provinces.get(provinceId).getChildren().get(cityId));
                    // The dialog closes only when a listener is set.
                    cancel();
                }
                break;
            }
        }

    }

    private void init() {
        initViews();
        populateRegions();
    }

    private void initViews() {
        setTitle(R.string.common_area_set);

        View parent = LayoutInflater.from(getContext()).inflate(R.layout.ui_region_dialog, null);
        setView(parent);

        provinceWheel = (WheelVerticalView) parent.findViewById(R.id.region_province);
        cityWheel = (WheelVerticalView) parent.findViewById(R.id.region_city);

        parent.findViewById(R.id.region_ok).setOnClickListener(this);

        // Changes reported while no scroll is in progress refill the city wheel immediately.
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldvalue, int newvalue) {
                if (!ignoreScrollChange) {
                    updateCities(newvalue);
                }
            }
        });

        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                ignoreScrollChange = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                ignoreScrollChange = false;
                updateCities(wheel.getCurrentItem());
            }
        });
    }

    private void populateRegions() {
        provinces = RegionManager.getProvinces();
        provinceAdapter = new RegionAdapter(getContext(), new ArrayList<NamedItem>());
        cityAdapter = new RegionAdapter(getContext(), new ArrayList<NamedItem>());
        provinceAdapter.getItems().addAll(provinces);
        provinceWheel.setViewAdapter(provinceAdapter);
        cityWheel.setViewAdapter(cityAdapter);

        if (!TextUtils.isEmpty(initialRegion)) {
            // Splits on runs of whitespace. "Guangdong Shenzhen" gives two tokens, while a
            // one-word text, or a name that itself contains spaces, yields another count and goes
            // to the single-name branch, which uses only the first token.
            String[] selectedRegionInfo = initialRegion.split("\\s{1,}");
            if (2 == selectedRegionInfo.length) {
                for (ParentItem p : provinces) {
                    if (p.getName().equalsIgnoreCase(selectedRegionInfo[0])) {
                        // If the city is not found, the province stays selected and the city wheel
                        // shows its cities.
                        provinceWheel.setCurrentItem(provinces.indexOf(p));
                        for (ChildItem c : p.getChildren()) {
                            if (c.getName().equalsIgnoreCase(selectedRegionInfo[1])) {
                                cityAdapter.getItems().clear();
                                cityAdapter.getItems().addAll(p.getChildren());
                                cityWheel.setViewAdapter(cityAdapter);

                                cityWheel.setCurrentItem(p.getChildren().indexOf(c));
                                return;
                            }
                        }
                        // Stops at the first matching province even when its city was not found;
                        // the fallback below then fills that province's cities.
                        break;
                    }
                }
            } else {//只有省或直辖市的case
                boolean findIt=false;
                for (ParentItem p : provinces) {
                    if (p.isEnabled()) {
                        continue;
                    }
                    for (ChildItem c : p.getChildren()) {
                        if (c.getName().equalsIgnoreCase(selectedRegionInfo[0])) {
                            provinceWheel.setCurrentItem(provinces.indexOf(p));
                            cityAdapter.getItems().clear();
                            cityAdapter.getItems().addAll(p.getChildren());
                            cityWheel.setViewAdapter(cityAdapter);
                            cityWheel.setCurrentItem(p.getChildren().indexOf(c));
                            findIt=true;
                            break;
                        }
                    }
                    if(findIt){
                        break;
                    }
                }
            }
            // Runs whenever no branch filled the city list: an unknown city, an unknown province,
            // or no single-name match. The city wheel then shows the children of whichever
            // province is current, starting at the first.
            if (cityAdapter.getItems().isEmpty() && !provinces.isEmpty()) {
                cityAdapter.getItems().addAll(provinces.get(provinceWheel.getCurrentItem()).getChildren());
                cityWheel.setViewAdapter(cityAdapter);
                cityWheel.setCurrentItem(0);
            }
        } else {
            // An empty text selects the first province and its first city; this path requires the
            // province list to be non-empty.
            provinceWheel.setCurrentItem(0);

            cityAdapter.getItems().clear();
            cityAdapter.getItems().addAll(provinces.get(0).getChildren());
            cityWheel.setViewAdapter(cityAdapter);
            cityWheel.setCurrentItem(0);
        }
    }

    private void updateCities(int position) {
        if (cityAdapter == null) {
            cityAdapter = new RegionAdapter(getContext(), new ArrayList<NamedItem>());
        }

        // The position is used directly as an index into provinces, so it must lie within the
        // province list.
        List<ChildItem> cities = provinces.get(position).getChildren();
        cityAdapter.getItems().clear();
        cityAdapter.getItems().addAll(cities);

        cityWheel.setViewAdapter(cityAdapter);
        // When the province reports a selected child, the wheel moves to that child's index in the
        // refilled list; otherwise it moves to the first city.
        if (null != provinces.get(position).getSelectedChild()) {
            cityWheel.setCurrentItem(cities.indexOf(provinces.get(position).getSelectedChild()));
        } else {
            cityWheel.setCurrentItem(0);
        }
    }

    /**
     * Typed on NamedItem so one adapter class serves both the province list and a city list.
     */
    private static class RegionAdapter extends AbstractWheelTextAdapter {

        private List<NamedItem> items;

        protected RegionAdapter(Context context, List<NamedItem> items) {
            super(context, R.layout.item_region_dialog, R.id.item_region_text);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index).getName();
        }

        public List<NamedItem> getItems() {
            return items;
        }
    }

    /**
     * Receives the province at the province wheel's position and its child at the city wheel's
     * position.
     */
    public interface OnRegionSelectedListener {
        void onSelected(ParentItem parentItem, ChildItem childItem);
    }

}
