/*
 * Backs an Android list with a List that the adapter holds by reference. Count and items come
 * straight from that list, and the framework's getView(position, ...) looks up the item and hands
 * it to the subclass's typed getView. The setters replace the list and call notifyDataSetChanged.
 * Changes made through getItems() are not announced, so the caller must notify the adapter itself.
 */
package common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items; subclasses build each row in getView(item, ...).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null once built, because both the constructor and setItems swap a null argument for an
     * empty list.
     */
    protected List<T> mItems;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list is kept as an empty one, so getCount never fails.
        this.mItems = items != null ? items : new ArrayList<T>();
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public List<T> getItems() {
        return mItems;
    }

    /**
     * Replaces the items and redraws the list.
     */
    public void setItems(List<T> items) {
        this.mItems = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * The last item, or null when there is none.
     */
    public T getLastItem() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Bridges to the typed method, passing the item at this position.
        return getView(getItem(position), position, convertView, parent);
    }

    public abstract View getView(T data, int position, View convertView, ViewGroup parent);
}
