/*
 * Builds a dialog that lists mode names and reports the tapped row to an OnItemChooseListener.
 * create() inflates the layout, makes a ChooseAdapter over the names and sets it both as the
 * list's adapter and as its item click listener. Taps come back through adapterListener, which
 * reads itemChooseListener at tap time, so the listener may be set before or after create().
 */
package setting.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import common.widget.WrapHeightListView;
import common.widget.YWBaseDialog;

import java.util.List;

import setting.ChooseAdapter;

public class VideoChooseDialog extends YWBaseDialog{

	public VideoChooseDialog(Context context) {
		super(context);
	}

	public VideoChooseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {
		private List<String> modes;
		private Context context;
		/**
		 * Forwards the adapter's choose callback; a tap with no listener set is ignored.
		 */
		private ChooseAdapter.ChooseAdapterListener adapterListener = new ChooseAdapter.ChooseAdapterListener() {
			@Override
			public void onItemChoose(View view, int pos) {
				if (itemChooseListener != null) {
					itemChooseListener.onItemChoose(view,pos);
				}
			}
		};
		/**
		 * Made in initList, which only create() calls, so it is null until then.
		 */
		private ChooseAdapter adapter;
		private OnItemChooseListener itemChooseListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setModes(List<String> modes) {
			this.modes = modes;
			return this;
		}

		private void initList(WrapHeightListView listView) {
			// setModes must be called before create(), since modes is read here.
			adapter = new ChooseAdapter(context, modes);
			adapter.setChooseListener(adapterListener);
			listView.setAdapter(adapter);
		}

		public ChooseAdapter getAdapter() {
			return adapter;
		}

		public interface OnItemChooseListener {
			void onItemChoose(View view, int pos);
		}

		public VideoChooseDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final VideoChooseDialog dialog = new VideoChooseDialog(context, R.style.DialogVideoChoose);
			View layout = inflater.inflate(R.layout.dialog_video_choose_modes, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			WrapHeightListView listView = (WrapHeightListView) layout.findViewById(R.id.dialog_video_choose_modes_listview);
			initList(listView);
			// The adapter itself handles row clicks, which then reach adapterListener.
			listView.setOnItemClickListener(adapter);
			dialog.setContentView(layout);
			return dialog;
		}

		public void setItemChooseListener(OnItemChooseListener listener) {
			this.itemChooseListener = listener;
		}
	}

}
