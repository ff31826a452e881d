/*
 * Builds the body and buttons of a custom dialog from a list of elements, each wrapping one view:
 * an edit box, a text, an image or any caller-supplied view. Callers add elements and set flags
 * here, and attach then appends each element's view to the dialog's content container in the order
 * it was added and gives the element this controller. Elements keep their own state and reach
 * dialog-wide settings, such as textChangeEnabled, through that controller, which they only hold
 * once attach has run. Positive, neutral and negative buttons are described by ButtonElements and
 * applied to TextViews passed in through the on…Click methods. Events are passed by key to a
 * single DialogEventListener.
 */
package common.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import home.support.TextWatcherBinder;
import home.widget.MaxLengthFilter;

import java.util.ArrayList;
import java.util.List;

public class CustomDialogController {
	private Context context;

	public CustomDialogController(Context context) {
		this.context = context;
		elements = new ArrayList<>();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Kept in addElement order, which is the order the views are stacked in the container; the
	 * list is never cleared, so every attach walks all elements ever added.
	 */
	private List<DialogElement> elements;
	private ViewGroup container;
	private CustomDialog dialog;

	/**
	 * Safe to call more than once: elements already marked added are skipped, so a later call only
	 * appends elements added since the last one. An element added after the last attach stays off
	 * screen until attach runs again.
	 */
	public void attach(CustomDialog dialog) {
		this.dialog = dialog;
		this.container = dialog.getContentView();


		for (DialogElement element : elements) {
			if (!element.isAdded())
			{
				// getView runs before attachController, so work done inside getView cannot see
				// this controller yet; for ViewElement this is where its stored layout params are
				// applied.
				container.addView(element.getView());
				element.attachController(this);
				element.markAdded();
			}
		}
	}

	/**
	 * Linear scan, so with duplicate keys the earliest added element wins. A null key always gives
	 * null, and elements whose key is null never match.
	 */
	public DialogElement findElement(String key) {
		for (DialogElement element : elements) {
			if (key != null && key.equals(element.getKey())) {
				return element;
			}
		}
		return null;
	}

	public void dispatchEvent(String key, Object extra) {
		// Events are dropped without error when no listener is set or the key is null or empty;
		// extra is passed through as given.
		if (eventListener != null && !TextUtils.isEmpty(key)) {
			eventListener.onRecvEvent(this, key, extra);
		}
	}

	protected void setEventListener(DialogEventListener eventListener) {
		this.eventListener = eventListener;
	}

	private DialogEventListener eventListener;
	private int width = 0;
	private int height = 0;
	private int[] rootPadding = null;
	private int[] buttonMargins = null;
	/**
	 * -1 is the default, standing for no background set.
	 */
	private int positiveButtonBackground = -1;
	private boolean autoFocus = false;
	/**
	 * Read by every EditTextElement's text watcher when text changes, so text-change listeners
	 * stay silent until this is set to true, and it can be switched at any time.
	 */
	private boolean textChangeEnabled = false;
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = true;
	private boolean autoDismiss = true;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setRootPadding(int[] rootPadding) {
		this.rootPadding = rootPadding;
	}

	public int[] getRootPadding() {
		return rootPadding;
	}

	public void setButtonMargins(int[] buttonMargins) {
		this.buttonMargins = buttonMargins;
	}

	public int[] getButtonMargins() {
		return buttonMargins;
	}

	public void setPositiveButtonBackground(int positiveButtonBackground) {
		this.positiveButtonBackground = positiveButtonBackground;
	}

	public int getPositiveButtonBackground() {
		return positiveButtonBackground;
	}

	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}

	public boolean isAutoFocus() {
		return autoFocus;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isCanceledOnTouchOutside() {
		return canceledOnTouchOutside;
	}

	public boolean isAutoDismiss() {
		return autoDismiss;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	/**
	 * Nulls are ignored. The same element added twice sits in the list twice, but its view is
	 * appended only once because the added flag is set after the first append.
	 */
	public void addElement(DialogElement element) {
		if (element != null) {
			elements.add(element);
		}
	}

	/**
	 * Each is created on first use in the matching on…Click method when none was set, and a fresh
	 * ButtonElement is hidden (GONE) until setText is called on it.
	 */
	private ButtonElement positiveButton;
	private ButtonElement neutralButton;
	private ButtonElement negativeButton;

	public void setPositiveButton(ButtonElement btn){
		this.positiveButton = btn;
	}

	public void setNeutralButton(ButtonElement btn){
		this.neutralButton = btn;
	}

	/**
	 * Despite the name, this applies the stored button settings to btn rather than handling a
	 * click. Result example: with no positive button set, a default element is made, btn is set to
	 * GONE and false is returned; after setText("OK") the result is true.
	 */
	protected boolean onPositiveClick(TextView btn) {
		if (positiveButton == null)
			positiveButton = new ButtonElement(context);


		boolean result = positiveButton.bindView(dialog, btn);
		return result;
	}

	protected boolean onNegativeClick(TextView btn) {
		if (negativeButton == null)
			negativeButton = new ButtonElement(context);

		boolean result = negativeButton.bindView(dialog, btn);
		return result;

	}

	protected boolean onNeutralClick(TextView btn) {
		if (neutralButton == null)
			neutralButton = new ButtonElement(context);

		boolean result = neutralButton.bindView(dialog, btn);
		return result;
	}

	/**
	 * Returns the TextView handed to the most recent onPositiveClick.
	 */
	public TextView getPositiveView()
	{
		return positiveButton.getTextView();
	}

	public void setTextChangeEnabled(boolean textChangeEnabled) {
		this.textChangeEnabled = textChangeEnabled;
	}

	public static interface ImageViewInitializer {
		public void initialize(RecyclingImageView imageView, CustomDialogController controller);
	}

	public static interface EditTextChangeListener {
		public void onEditTextChanged(String text, CustomDialogController controller);
	}

	public static interface DialogEventListener {
		public void onRecvEvent(CustomDialogController controller, String key, Object extra);
	}

	public static interface RadioCheckListener {
		public void onRadioChecked(RadioGroup group, int checkedId, CustomDialogController controller);
	}

	/**
	 * Contract for anything attach can place in the container: getView gives the view to append,
	 * markAdded and isAdded guard against appending it twice, getKey is matched by findElement,
	 * and attachController hands over the controller after the view is appended.
	 */
	public static interface DialogElement<T extends View> {
		T getView();

		void markAdded();

		boolean isAdded();

		String getKey();

		void attachController(CustomDialogController controller);
	}

	public static class ViewElement implements DialogElement<View> {
		Context context;
		CustomDialogController controller;
		View view;
		LinearLayout.LayoutParams layoutParams;

		/**
		 * Wraps a view supplied by the caller; the layout params used later are chosen here.
		 */
		public ViewElement(Context context, View view) {
			this.context = context;
			this.view = view;
			// reuse the view's own LinearLayout params when it already has them
			if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				// When reused, setMargins and setLayoutGravity change the same params object the
				// view already holds, so they take effect even before getView.
				layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			} else {
				// Without LinearLayout params the view defaults to wrap_content in both directions
				// with no margins or gravity.
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		public ViewElement setLayoutGravity(int gravity) {
			layoutParams.gravity = gravity;
			return this;
		}

		public ViewElement setMargins(int left, int top, int right, int bottom) {
			layoutParams.setMargins(left, top, right, bottom);
			return this;
		}

		@Override
		public View getView() {
			view.setLayoutParams(layoutParams);
			return view;
		}

		@Override
		public void markAdded() {
			added = true;
		}

		@Override
		public boolean isAdded() {
			return added;
		}

		boolean added = false;

		/**
		 * Starts empty rather than null, unlike the other element types.
		 */
		String key = "";

		public ViewElement setKey(String key) {
			this.key = key;
			return this;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public void attachController(CustomDialogController controller) {
			this.controller = controller;
		}

		/**
		 * controller is read when a check happens, not when the listener is set, so checks after
		 * attach receive the controller and earlier ones receive null. A null group leaves things
		 * unchanged; this replaces any check listener the group already had.
		 */
		public ViewElement setRadioCheckListener(RadioGroup group, final RadioCheckListener listener) {
			if (group == null)
				return this;
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					if (listener != null)
						listener.onRadioChecked(radioGroup, checkedId, controller);
				}
			});
			return this;
		}
	}

	/**
	 * getView returns the TextView last passed to bindView, so it is null until the controller
	 * binds this button.
	 */
	public static class ButtonElement implements DialogElement {
		Context context;

		public ButtonElement(Context context) {
			this.context = context;
		}

		String text = "";
		boolean enabled = true;
		boolean added = false;
		CustomDialog.ButtonClickListener clickListener;
		/**
		 * GONE until either setText overload runs; bindView reports the button as visible only
		 * when this is VISIBLE.
		 */
		int visibility = View.GONE;
		/**
		 * -1 means the bound view's own background is left unchanged.
		 */
		int backgroundRes = -1;
		int[] margins;
		String key;//不适用

		CustomDialogController controller;

		@Override
		public void attachController(CustomDialogController controller) {
			this.controller = controller;
		}

		public ButtonElement setText(String text) {
			this.text = text;
			this.visibility = View.VISIBLE;
			return this;
		}

		public ButtonElement setText(int resId) {
			this.text = context.getString(resId);
			this.visibility = View.VISIBLE;
			return this;
		}

		public ButtonElement setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public ButtonElement setClickListener(CustomDialog.ButtonClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		TextView textView;

		/**
		 * Applies text, enabled state, background, visibility and margins to the given view, then
		 * returns whether the button is visible. A null view is only recorded; the return value
		 * still follows visibility. Margins are four values ordered left, top, right, bottom and
		 * require the view to have LinearLayout params. A click listener is installed only when
		 * one is set, so with none the view keeps whatever listener it had; the installed listener
		 * passes the dialog, not the view.
		 */
		private boolean bindView(final CustomDialog dialog, TextView button) {
			boolean visible = true;
			this.textView = button;
			if (textView != null) {
				textView.setText(text);
				textView.setEnabled(enabled);
				if (backgroundRes != -1)
					textView.setBackgroundResource(backgroundRes);
				textView.setVisibility(visibility);
				if (margins != null) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
					lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
				}
				if (clickListener != null) {
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickListener.onClick(dialog);
						}
					});
				}
			}
			if (visibility != View.VISIBLE)
				visible = false;
			return visible;
		}

		public TextView getTextView() {
			return this.textView;
		}

		@Override
		public View getView() {
			return getTextView();
		}

		@Override
		public void markAdded() {
			added = true;
		}

		@Override
		public boolean isAdded() {
			return added;
		}

		@Override
		public String getKey() {
			return key;
		}
	}

	public static class EditTextElement implements DialogElement<View> {
		Context context;
		CustomDialogController controller;

		public EditTextElement(Context context) {
			// The inflated root must be the EditText itself. It gets full width, 10dp top and
			// bottom margins and multi-line text input.
			editText = (EditText) LayoutInflater.from(context).inflate(R.layout.edit_custom_dialog, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, ViewHelper.dp2px(context, 10), 0, ViewHelper.dp2px(context, 10));
			editText.setLayoutParams(lp);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			this.context = context;
		}

		@Override
		public void attachController(CustomDialogController controller) {
			this.controller = controller;
		}

		EditText editText;

		public EditTextElement setHint(int resId) {
			editText.setHint(resId);
			return this;
		}

		/**
		 * setFilters replaces any filters already on the edit box with the single length filter.
		 * textWatcher is read only inside the watcher given to TextWatcherBinder here, so a
		 * listener set through setTextChangeListener depends on this method having run; the two
		 * may be called in either order because the field is read when text changes.
		 */
		public EditTextElement setMaxLength(int maxLength)
		{
			editText.setMaxEms(maxLength);
			editText.setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});
			new TextWatcherBinder().bindInputWithCallback(editText, maxLength, null, new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(textWatcher!=null)
						textWatcher.onTextChanged(s, start, before, count);
				}
			});
			return this;
		}

		/**
		 * Pixels, written straight into the existing layout params; this matters only before the
		 * view is laid out, which is the case when called before attach.
		 */
		public EditTextElement setHeight(int height) {
			editText.getLayoutParams().height = height;
			return this;
		}

		public EditTextElement setWidth(int width) {
			editText.getLayoutParams().width = width;
			return this;
		}

		public EditTextElement setGravity(int gravity) {
			editText.setGravity(gravity);
			return this;
		}

		public EditTextElement setLayoutGravity(int gravity) {
			((LinearLayout.LayoutParams) editText.getLayoutParams()).gravity = gravity;
			return this;
		}

		/**
		 * Besides setting the size in sp, this also hides the soft keyboard when the element was
		 * built with an Activity context.
		 */
		public EditTextElement setTextSizeSp(int sizeSp) {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
			if (context instanceof Activity)
				ActivityHelper.hideSoftInput((Activity) context);
			return this;
		}

		/**
		 * Takes a color resource id and resolves it against the application context, unlike
		 * TextViewElement.setTextColor, which takes a resolved color value.
		 */
		public EditTextElement setTextColor(@ColorRes int color)
		{
			editText.setTextColor(ContextCompat.getColor(AppUtils.getContext(), color));

			return this;
		}

		private SimpleTextWatcher textWatcher;

		/**
		 * Replaces any earlier listener. Callbacks pass only while the element is attached and the
		 * controller's textChangeEnabled is true, so text typed before that is not reported.
		 */
		public EditTextElement setTextChangeListener(final EditTextChangeListener listener) {
			textWatcher = new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (controller != null && controller.textChangeEnabled)
						listener.onEditTextChanged(s.toString(), controller);
				}
			};
			return this;
		}

		public EditText getEditText() {
			return this.editText;
		}

		@Override
		public View getView() {
			return getEditText();
		}

		@Override
		public void markAdded() {
			added = true;
		}

		@Override
		public boolean isAdded() {
			return added;
		}

		boolean added = false;
		boolean hidden = false;

		String key;

		public EditTextElement setKey(String key) {
			this.key = key;
			return this;
		}

		@Override
		public String getKey() {
			return key;
		}
	}

	public static class TextViewElement implements DialogElement<View> {
		Context context;
		CustomDialogController controller;

		public TextViewElement(Context context) {
			// Inflated like EditTextElement: the layout root must be a TextView, and it gets full
			// width and 10dp top and bottom margins.
			textView = (TextView) LayoutInflater.from(context).inflate(R.layout.text_custom_dialog, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, ViewHelper.dp2px(context, 10), 0, ViewHelper.dp2px(context, 10));
			textView.setLayoutParams(lp);
			this.context = context;
		}

		public TextViewElement setMargins(int left, int top, int right, int bottom) {
			((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(left, top, right, bottom);
			return this;
		}

		@Override
		public void attachController(CustomDialogController controller) {
			this.controller = controller;
		}

		TextView textView;

		public TextViewElement setText(String text) {
			textView.setText(text);
			return this;
		}

		public TextViewElement setTextRes(int resId) {
			textView.setText(resId);
			return this;
		}

		public TextViewElement setTextColor(int color) {
			textView.setTextColor(color);
			return this;
		}

		public TextViewElement setTextSize(float sizeSp) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
			return this;
		}

		public TextViewElement setCentered(boolean isCentered) {
			// false gives left/start alignment rather than keeping the layout's gravity.
			textView.setGravity(isCentered ? Gravity.CENTER : Gravity.LEFT | Gravity.START);
			return this;
		}

		public TextView getTextView() {
			return this.textView;
		}

		@Override
		public View getView() {
			return getTextView();
		}

		@Override
		public void markAdded() {
			added = true;
		}

		@Override
		public boolean isAdded() {
			return added;
		}

		boolean added = false;

		String key;

		@Override
		public String getKey() {
			return this.key;
		}
	}

	public static class ImageViewElement implements DialogElement<View> {
		Context context;
		CustomDialogController controller;

		public ImageViewElement(Context context) {
			// Built in code rather than inflated: wrap_content size, 10dp top and bottom margins,
			// centered in the container.
			imageView = new RecyclingImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, ViewHelper.dp2px(context, 10), 0, ViewHelper.dp2px(context, 10));
			imageView.setLayoutParams(lp);
			// Setting gravity after setLayoutParams still works because the view holds this same
			// params object.
			lp.gravity = Gravity.CENTER;
			this.context = context;
		}

		@Override
		public void attachController(CustomDialogController controller) {
			this.controller = controller;
		}

		RecyclingImageView imageView;

		ImageViewInitializer initializer;

		/**
		 * Sizes are in dp; zero or negative keeps the current value. Example: setSize(48, 0) gives
		 * a width of 48dp converted to pixels and leaves the height at wrap_content.
		 */
		public ImageViewElement setSize(float width, float height) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			if (width > 0)
				lp.width = ViewHelper.dp2px(context, width);
			if (height > 0)
				lp.height = ViewHelper.dp2px(context, height);
			imageView.setLayoutParams(lp);
			return this;
		}

		public ImageViewElement setMargins(int left, int top, int right, int bottom) {
			((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(left, top, right, bottom);
			return this;
		}

		public ImageViewElement setImageResource(int resId) {
			imageView.setImageResource(resId);
			return this;
		}

		/**
		 * Runs the initializer on every call, including the getView call from attach, which comes
		 * before attachController, so on a first attach it receives a null controller.
		 */
		public RecyclingImageView getImageView() {
			if (initializer != null) {
				initializer.initialize(imageView, controller);
			}
			return this.imageView;
		}

		@Override
		public View getView() {
			return getImageView();
		}

		@Override
		public void markAdded() {
			added = true;
		}

		@Override
		public boolean isAdded() {
			return added;
		}

		boolean added = false;

		String key;

		@Override
		public String getKey() {
			return this.key;
		}
	}
}
