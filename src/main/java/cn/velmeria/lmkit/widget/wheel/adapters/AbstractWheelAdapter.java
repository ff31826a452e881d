/*
 * Base adapter that supplies the item count and views for a wheel, plus a small observer list that
 * wheels register with to hear data changes.
 */
package cn.velmeria.lmkit.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的数据与项视图.
 */
public abstract class AbstractWheelAdapter {

    /**
     * Created on first registration, so an adapter nobody watches allocates nothing.
     */
    private List<DataSetObserver> observers;

    public abstract int getItemsCount();

    /**
     * @param cacheView 可复用的视图, 可为 null
     */
    public abstract View getItem(int index, View cacheView, ViewGroup parent);

    /**
     * The default yields no view, which leaves padding slots empty; subclasses may override it to
     * show placeholders.
     */
    public View getEmptyItem(View cacheView, ViewGroup parent) {
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    protected void notifyDataChangedEvent() {
        if (observers != null) {
            // A copy is iterated so an observer may unregister during its own callback.
            for (DataSetObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }
    }

    protected void notifyDataInvalidatedEvent() {
        if (observers != null) {
            for (DataSetObserver observer : new ArrayList<>(observers)) {
                observer.onInvalidated();
            }
        }
    }
}
