/*
 * Base wheel adapter that turns each index into a text row: subclasses supply the string through
 * getItemText, and this class builds or reuses the row view, finds the TextView in it and styles
 * it. Three resource ids drive it. itemResourceId picks how a row is made: a TextView built in
 * code for the -1 sentinel, inflation for a layout id, or nothing for 0. itemTextResourceId picks
 * the TextView inside that row, and emptyItemResourceId makes the views for empty slots. Color,
 * size and typeface changes show up the next time getItem or getEmptyItem binds a view.
 */
package cn.velmeria.lmkit.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
	/**
	 * Sentinel for the row resource: getView builds a bare TextView instead of inflating, and only
	 * in this mode does configureTextView set color, size, gravity and line count.
	 */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	
	/**
	 * Zero means "no resource": as a text id it makes the row view itself the TextView; as a row
	 * id, getView returns null.
	 */
	protected static final int NO_RESOURCE = 0;
	
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	
	public static final int LABEL_COLOR = 0xFF700070;
	
	/**
	 * Passed to TextView.setTextSize(float), which reads it as scaled pixels (sp).
	 */
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;

	protected LayoutInflater inflater;

	protected int itemResourceId;
	
	protected int itemTextResourceId;
	
	/**
	 * Left at 0 unless set, so getEmptyItem without a cache view gets null from getView.
	 */
	protected int emptyItemResourceId;
	
    private int textColor = DEFAULT_TEXT_COLOR;
    
    private int textSize = DEFAULT_TEXT_SIZE;
    /**
     * Null means configureTextView falls back to bold sans-serif.
     */
    private Typeface textTypeface;
	
	protected AbstractWheelTextAdapter(final Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}
	
	protected AbstractWheelTextAdapter(final Context context, final int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	/**
	 * The inflater is fetched once here and reused by getView for every inflated row.
	 */
	protected AbstractWheelTextAdapter(final Context context, final int itemResource, final int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Set typeFace to be used in textView
     */
	public void setTextTypeface(Typeface textTypeface) {
		this.textTypeface = textTypeface;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(final int textSize) {
		this.textSize = textSize;
	}

	public int getItemResource() {
		return itemResourceId;
	}
	
	public void setItemResource(final int itemResource) {
		itemResourceId = itemResource;
	}
	
	public int getItemTextResource() {
		return itemTextResourceId;
	}
	
	public void setItemTextResource(final int itemTextResource) {
		itemTextResourceId = itemTextResource;
	}

	public int getEmptyItemResource() {
		return emptyItemResourceId;
	}
	
	public void setEmptyItemResource(final int emptyItemResource) {
		emptyItemResourceId = emptyItemResource;
	}

	/**
	 * Returns null for an index outside 0..getItemsCount()-1. A passed-in cacheView is reused as
	 * is and only rebound; when the text id finds no TextView, the view is returned without text.
	 */
	@Override
	public View getItem(final int index, View cacheView, final ViewGroup parent) {
		if (index >= 0 && index < getItemsCount()) {
			if (cacheView == null) {
				cacheView = getView(itemResourceId, parent);
			}
			final TextView textView = getTextView(cacheView, itemTextResourceId);
			if (textView != null) {
				final CharSequence text = getItemText(index);
				// A null item text is shown as an empty string, so a recycled view never keeps the
				// previous item's text.
				textView.setText(text == null ? "" : text);
				
				configureTextView(textView);
			}
			return cacheView;
		}
		return null;
	}

	/**
	 * No range check here; with no cache view and emptyItemResourceId at 0 the result is null, and
	 * the instanceof test also skips styling for null.
	 */
	@Override
	public View getEmptyItem(View cacheView, final ViewGroup parent) {
		if (cacheView == null) {
			cacheView = getView(emptyItemResourceId, parent);
		}
		if (cacheView instanceof TextView) {
			configureTextView((TextView) cacheView);
		}
		
		return cacheView;
	}

	/**
	 * Inflated layouts keep their own color and size from XML; only the typeface is applied to
	 * every view.
	 */
	protected void configureTextView(final TextView view) {
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			view.setTextColor(textColor);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(textSize);
			view.setLines(1);
		}

		if (textTypeface != null) {
			view.setTypeface(textTypeface);
		} else {
			view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		}
	}

	protected abstract CharSequence getItemText(int index);

    /**
     * With NO_RESOURCE, a row that is not itself a TextView gives null; with an id, findViewById
     * may also give null. A cast failure becomes an IllegalStateException.
     */
    private TextView getTextView(final View view, final int textResource) {
		TextView text = null;
		try {
			if (textResource == NO_RESOURCE && view instanceof TextView) {
				text = (TextView) view;
			} else if (textResource != NO_RESOURCE) {
				text = (TextView) view.findViewById(textResource);
			}
		} catch (final ClassCastException e) {
			throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
		}
		
		return text;
	}

	/**
	 * Inflating with attachToRoot false uses parent only for layout params, leaving the wheel to
	 * add the view itself.
	 */
	private View getView(final int resource, final ViewGroup parent) {
		switch (resource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                return inflater.inflate(resource, parent, false);
        }
	}
}
