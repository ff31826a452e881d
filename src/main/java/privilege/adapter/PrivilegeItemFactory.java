/*
 * Builds icon-and-text rows for one aptitude by pairing a fixed icon list and the visitor_rules
 * format strings, by position, with config values from the repository the transaction manager
 * returns for that aptitude.
 */
package privilege.adapter;

import android.content.Context;

import cn.jiubanapp.android.R;

import common.model2.ConfigItem;
import common.config.ConfigRepository;

import java.util.ArrayList;
import java.util.List;

import privilege.model.PrivilegeIconText;

import profile.loader.TransactionManager2;

public class PrivilegeItemFactory {

    private static final int[] iconResIds = new int[]{
            R.drawable.icon_wealth_level_1,
            R.drawable.icon_wealth_level_2,
            R.drawable.icon_wealth_level_11,
            R.drawable.icon_wealth_level_20,
            R.drawable.renlalia_black_card_1,
            R.drawable.renlalia_emperor_card_1
    };

    public static List<PrivilegeIconText> createPrivileges(Context context, int aptitude) {
        List<PrivilegeIconText> privileges = new ArrayList<>();
        ConfigRepository repository = TransactionManager2.getInstance().getDataSource(aptitude);
        String[] contentFormats = context.getResources().getStringArray(R.array.visitor_rules);

        // A null repository yields an empty list.
        if (repository != null) {
            int dataSize = repository.getCount();
            List<ConfigItem> items = repository.getItems();
            // A non-null first config item is dropped before pairing, so config item 1 feeds row
            // 0.
            if (repository.getItem(0) != null) {
                dataSize--;
                items.remove(0);
            }
            int len1 = contentFormats.length;
            int len2 = iconResIds.length;
            int len3 = dataSize;

            // Clamping to the shortest of the three sources keeps every index in range; for
            // example 5 formats, 6 icons and 7 items (6 after the drop) give 5 rows.
            int minLen = Math.min(len1, len2);
            minLen = Math.min(minLen, len3);

            for (int i = 0; i < minLen; i++) {
                privileges.add(new PrivilegeIconText(iconResIds[i], String.format(contentFormats[i], items.get(i).getValue())));
            }
        }
        return privileges;
    }
}
