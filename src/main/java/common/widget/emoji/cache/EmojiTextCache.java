/*
 * Caches emoji-parsed spannable text and shows it in TextViews. showText builds a key from the
 * source and color and tags the view with it. On a cache hit it sets the cached spannable at once.
 * On a miss it shows the plain source, then posts the parsing onto the main-looper handler; the
 * result is cached and sent back as a message, and it is applied only if the view's tag still
 * equals the key. Both paths hide the view when its trimmed text is empty. One shared instance is
 * created lazily through the holder class.
 */
package common.widget.emoji.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

public final class EmojiTextCache {
	private LruCache<CharSequence, SpannableStringBuilder> cache;
	/**
	 * Bound to the main looper, so both the deferred parsing runnable and the result message run
	 * there, in the order they were queued.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PendingText text = (PendingText) msg.obj;
			// A view reused for another text has already been re-tagged by a newer showText call,
			// so a stale result is dropped here and cannot overwrite the newer text.
			if (text.key != null && text.key.equals(text.view.getTag(R.id.id_text_key))) {
				// Sets a fresh builder copied from the cached spannable rather than the cached
				// instance itself.
				SpannableStringBuilder faceString = new SpannableStringBuilder(text.text);
				text.view.setText(faceString);

				// 处理空白文字问题
				int visibility;
				if (TextUtils.isEmpty(text.view.getText().toString().trim())) {
					visibility = View.GONE;
				} else {
					visibility = View.VISIBLE;
				}
				text.view.setVisibility(visibility);
			}
		}
	};

	private static class InstanceHolder {
		private static final EmojiTextCache INSTANCE = new EmojiTextCache();
	}

	private EmojiTextCache() {
		// Capacity is 2 * 1024 * 1024 = 2,097,152 units as measured by sizeOf, which is the byte
		// length of the plain text in the default charset; spans are not counted. For example,
		// "hi" costs 2 units.
		cache = new LruCache<CharSequence, SpannableStringBuilder>(1024 * 1024 * 2) { // 2M
			@Override
			protected int sizeOf(CharSequence key, SpannableStringBuilder value) {
				return byteSize(key, value);
			}

			protected int byteSize(CharSequence key, SpannableStringBuilder value) {
				return value.toString().getBytes().length;
			}
		};
	}

	public static EmojiTextCache getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * @param faceSource
	 *            使用表情的文本
	 * @param faceColor
	 *            文本颜色，为空时不着色
	 */
	public void showText(final Context context, final CharSequence faceSource, final CharSequence faceColor, final TextView view) {
		// Example: "abc" with color "#ff0000" gives the key "abc_#ff0000"; an empty color gives
		// the source itself as the key.
		final CharSequence text = makeKey(faceSource, faceColor);
		// The tag is set before anything is posted, so the message handler always compares against
		// the latest request for this view.
		view.setTag(R.id.id_text_key, text);
		SpannableStringBuilder spannable = getCache(text);
		if (spannable == null) {
			// Showing the raw source immediately keeps the view from being blank until the parsed
			// result arrives.
			view.setText(faceSource);
			post(new Runnable() {
				@Override
				public void run() {
					SpannableStringBuilder faceString = ParseIOSEmoji.getContainFaceString(context, faceSource, ParseIOSEmoji.EmojiType.SMALL);
					// When a color is given, the uncolored parse is replaced by the colored one,
					// and that is what gets cached under the colored key.
					if (!TextUtils.isEmpty(faceColor)) {
						faceString = ParseIOSEmoji.getContainFaceColorString(context, faceSource.toString(), faceColor.toString(),
								ParseIOSEmoji.EmojiType.SMALL);
					}

					PendingText pending = new PendingText();
					pending.view = view;
					// Recomputed from the same inputs, so it equals the tag set above.
					pending.key = makeKey(faceSource, faceColor);
					pending.text = faceString;
					putCache(pending.key, faceString);

					Message message = Message.obtain();
					message.obj = pending;
					handler.sendMessage(message);

				}
			});
		} else {
			view.setText(spannable);
			// Applies the same blank-text rule as the handler, so a whitespace-only string is
			// hidden on both paths.
			view.setVisibility(TextUtils.isEmpty(view.getText().toString().trim()) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * @param faceSource
	 *            使用表情的文本
	 */
	public void showText(final Context context, final CharSequence faceSource, final TextView view) {
		// An empty color means no coloring, and the key is then the source itself.
		showText(context, faceSource, "", view);
	}

	private CharSequence makeKey(CharSequence text, CharSequence color) {
		if (TextUtils.isEmpty(color)) {
			return text;
		}
		return text + "_" + color;
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private static class PendingText {
		TextView view;
		SpannableStringBuilder text;
		CharSequence key;
	}

	private void putCache(CharSequence key, SpannableStringBuilder value) {
		// LruCache rejects null keys and values with a NullPointerException, so nulls are skipped
		// here.
		if (key != null && value != null) {
			cache.put(key, value);
		}
	}

	private SpannableStringBuilder getCache(CharSequence key) {
		// A null key short-circuits to a miss, because LruCache.get throws on a null key.
		return (key == null) ? null : cache.get(key);
	}
}
