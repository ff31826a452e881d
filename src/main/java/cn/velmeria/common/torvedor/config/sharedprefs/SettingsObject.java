/*
 * Wraps one named SharedPreferences file with typed getters and setters, and lets callers
 * subscribe to changes of single keys. The constructor opens the file and registers this object as
 * its change listener. Each change then reaches onSharedPreferenceChanged, which finds that key's
 * subscribers and passes each one the new value, read with the type its interface declares. Writes
 * use apply, so the new value is readable at once while the disk write finishes later.
 */
package cn.velmeria.common.torvedor.config.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsObject implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String mName;
    private Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * Maps each key to its subscribers in the order they were added; a list can stay empty after
     * lookups or removals.
     */
    private Map<String, List<ValueSubscriber>> subscribers = new HashMap<>();

    public SettingsObject(Context context, String name) {
        this.mName = name;
        this.mContext = context;
        this.sharedPreferences = getSharedPreferences();
        // Android holds preference listeners weakly, so change callbacks stop once nothing else
        // references this object.
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(mName, Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    public Map<String,?> getAll() {
        return sharedPreferences.getAll();
    }

    public int getInt(String key, int defVal) {
        // A key stored with a different type makes the getter throw ClassCastException instead of
        // returning the default.
        return sharedPreferences.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return sharedPreferences.getLong(key, defVal);
    }

    public boolean getBoolean(String key, boolean defVal) {
        return sharedPreferences.getBoolean(key, defVal);
    }

    public String getString(String key, String defVal) {
        return sharedPreferences.getString(key, defVal);
    }

    public void setInt(String key, int val) {
        getEditor().putInt(key, val).apply();
    }

    public void setLong(String key, long val) {
        getEditor().putLong(key, val).apply();
    }

    public void setBoolean(String key, boolean val) {
        getEditor().putBoolean(key, val).apply();
    }

    public void setString(String key, String val) {
        getEditor().putString(key, val).apply();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        List<ValueSubscriber> list = subscribers.get(key);
        if (null == list) {
            list = new ArrayList<>();
            subscribers.put(key, list);
        }
        // Only the four typed sub-interfaces are matched, and a subscriber implementing just
        // ValueSubscriber gets no call. A removed key reads as the typed default, e.g. 0 for an
        // IntValueSubscriber or "" for a StringValueSubscriber.
        for (ValueSubscriber subscriber : list) {
            if (subscriber instanceof IntValueSubscriber) {
                subscriber.onValueChange(key,sharedPreferences.getInt(key, 0));
            }else if (subscriber instanceof LongValueSubscriber) {
                subscriber.onValueChange(key, sharedPreferences.getLong(key, 0));
            }else if (subscriber instanceof BooleanValueSubscriber) {
                subscriber.onValueChange(key, sharedPreferences.getBoolean(key, false));
            }else if (subscriber instanceof StringValueSubscriber) {
                subscriber.onValueChange(key, sharedPreferences.getString(key, ""));
            }
        }
    }

    public synchronized void addSubscriber(String key, ValueSubscriber subscriber) {
        List<ValueSubscriber> list = subscribers.get(key);
        if (null == list) {
            list = new ArrayList<>();
            subscribers.put(key,list);
        }
        // Duplicates are judged by equals, so adding the same subscriber twice for one key still
        // gives one callback per change.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void removeSubscriber(String key, ValueSubscriber subscriber) {
        List<ValueSubscriber> list = subscribers.get(key);
        if (null == list) {
            list = new ArrayList<>();
            subscribers.put(key,list);
        }
        // Removing from an unknown key leaves an empty list for that key and changes nothing else.
        if (list.contains(subscriber)) {
            list.remove(subscriber);
        }
    }

    /**
     * Callback type for one key; the typed sub-interfaces below decide which getter supplies val.
     */
    public interface ValueSubscriber<T> {
        void onValueChange(String key, T val);
    }

    public interface IntValueSubscriber extends ValueSubscriber<Integer>{

    }

    public interface LongValueSubscriber extends ValueSubscriber<Long>{

    }

    public interface BooleanValueSubscriber extends ValueSubscriber<Boolean>{

    }

    public interface StringValueSubscriber extends ValueSubscriber<String>{

    }

}
