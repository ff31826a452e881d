/*
 * Lists countries with their name and "+" followed by the calling code, inflating or reusing a row
 * per item. A row shows a letter header only when letterIndex maps some letter to that row's
 * position, so the map must hold, for each letter, the position of its first item in the same list
 * the adapter was given.
 */
package login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import cn.jiubanapp.android.R;
import common.model2.PinyinItem;
import common.ui.BaseListAdapter;

/**
 * Country names with their calling codes; the first entry of each index letter shows the letter
 * above it.
 */
public class CountryCodeAdapter extends BaseListAdapter<PinyinItem> {

    /**
     * Letter to list position; searched by value on every bind.
     */
    private final Map<String, Integer> letterIndex;

    public CountryCodeAdapter(Context context, List<PinyinItem> items, Map<String, Integer> letterIndex) {
        super(context, items);
        this.letterIndex = letterIndex;
    }

    @Override
    public View getView(PinyinItem item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_country_code, parent, false);
        }
        TextView letterView = (TextView) convertView.findViewById(R.id.country_letter);
        String letter = null;
        // A full scan of the map per row; if two letters share a position, the first one met in
        // the map's iteration order is shown.
        for (Map.Entry<String, Integer> entry : letterIndex.entrySet()) {
            // The Integer is unboxed, so this compares values rather than references.
            if (entry.getValue() == position) {
                letter = entry.getKey();
                break;
            }
        }
        // Set both ways because rows are recycled: a row reused from position 0 with header "A"
        // must hide it at a position no letter maps to.
        letterView.setVisibility(letter == null ? View.GONE : View.VISIBLE);
        letterView.setText(letter);
        ((TextView) convertView.findViewById(R.id.country_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.country_code)).setText("+" + item.getCode());
        return convertView;
    }
}
