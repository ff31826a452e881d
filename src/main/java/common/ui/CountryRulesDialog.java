/*
 * Shows a single wheel of country rule items from CountryRulesManager inside an AlertDialog. It
 * preselects the entry whose code matches the string given to the constructor. On the OK button it
 * hands the entry at the wheel position to the listener. The constructor builds the view and fills
 * the wheel at once, so the starting item is fixed at construction.
 */
package common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.widget.wheel.WheelVerticalView;
import cn.velmeria.lmkit.widget.wheel.adapters.AbstractWheelTextAdapter;

import common.country.CountryRulesManager;
import common.model2.PinyinItem;

import java.util.ArrayList;
import java.util.List;

public class CountryRulesDialog extends AlertDialog implements View.OnClickListener {

    private WheelVerticalView countryWheel;
    private List<PinyinItem> countries;
    private CountryAdapter adapter;
    private OnCountrySelectedListener listener;

    private String countryName;

    public CountryRulesDialog(Context context, String countryname, OnCountrySelectedListener listener) {
        super(ViewCompat.getLightContextThemeWrapper(context));
        this.countryName = countryname;
        this.listener = listener;
        init();
    }

    /**
     * Only stores the value; the wheel's position was already chosen in the constructor and this
     * does not move it.
     */
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.countryrules_ok: {
                int countryPosi = countryWheel.getCurrentItem();
                if (null != listener) {
                    // Reads the item from CountryRulesManager again by position, which relies on
                    // its list being in the same order as the one loaded into the adapter. The
                    // dialog closes only when a listener is set.
                    listener.onCountrySelected(CountryRulesManager.getCountryRules().get(countryPosi));
                    cancel();
                }
                break;
            }
        }

    }

    private void init() {
        initViews();
        populateCountries();
    }

    private void initViews() {
        setTitle(R.string.common_countryrules_set);

        View parent = LayoutInflater.from(getContext()).inflate(R.layout.ui_countryrules_dialog, null);
        setView(parent);

        countryWheel = (WheelVerticalView) parent.findViewById(R.id.countryrules);
        parent.findViewById(R.id.countryrules_ok).setOnClickListener(this);
    }

    private void populateCountries() {
        countries = CountryRulesManager.getCountryRules();
        // The adapter keeps its own list, filled by copying the manager's entries.
        adapter = new CountryAdapter(getContext(), new ArrayList<PinyinItem>());
        adapter.getItems().addAll(countries);
        countryWheel.setViewAdapter(adapter);

        if (!TextUtils.isEmpty(countryName)) {

            for (PinyinItem p : countries) {
                // Matches on the code, ignoring case; if nothing matches, the wheel position is
                // left as it is.
                if (p.getCode().equalsIgnoreCase(countryName)) {
                    countryWheel.setCurrentItem(countries.indexOf(p));
                    return;
                }
            }

        } else {
            countryWheel.setCurrentItem(0);
        }
    }

    private static class CountryAdapter extends AbstractWheelTextAdapter {

        private List<PinyinItem> items;

        protected CountryAdapter(Context context, List<PinyinItem> items) {
            super(context, R.layout.item_countryrules_dialog, R.id.item_countryrules_text);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            String str = items.get(index).getName() + "(+" + items.get(index).getCode() + ")";
            // Example: a 25-character name with code 44 gives 30 characters, so the first 27 are
            // kept (the name plus "(+") and "..." follows.
            if (str.length() > 27) {
                str = str.substring(0, 27) + "...";
            }
            return str;
        }

        public List<PinyinItem> getItems() {
            return items;
        }
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(PinyinItem item);
    }

}
