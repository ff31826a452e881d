/*
 * Provides a RecyclerView that accepts AdvancedAdapter instances and keeps the static registry
 * from view-type keys to ListItem interfaces, which AdvancedAdapter.getItemViewType searches;
 * three built-in types are registered when the class loads.
 */
package common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;

public class AdvancedRecyclerView extends RecyclerView {
    private static final ItemFactory itemFactory = new ItemFactory();
    /**
     * Maps view type to item class, shared by all instances; getItemViewType returns the key.
     */
    static SparseArray<Class<? extends ListItem>> typeRegistry = new SparseArray<>();

    static {
        // 注册内置的Item类型
        registerType(65536, LoadMoreItem.class);
        registerType(65537, HeaderItem.class);
        registerType(65538, ContentItem.class);
    }

    public static ItemFactory getItemFactory() {
        return itemFactory;
    }

    /**
     * Package-private, and rejects a key already in the registry, so two item classes can never
     * share a view type.
     */
    static void registerType(int type, Class<? extends ListItem> itemClass) {
        if (typeRegistry.get(type) != null) {
            throw new IllegalArgumentException("type " + type + " has been registered");
        }
        typeRegistry.put(type, itemClass);
    }

    public AdvancedRecyclerView(Context context) {
        this(context, null, 0);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @Deprecated
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Overload resolution picks this method whenever the argument's static type is
        // RecyclerView.Adapter, so such calls always throw; an AdvancedAdapter reference selects
        // the overload below.
        throw new IllegalArgumentException("use setAdapter(BaseAdapter adapter) instead");
    }

    public void setAdapter(AdvancedAdapter adapter) {
        super.setAdapter(adapter);
    }
}
