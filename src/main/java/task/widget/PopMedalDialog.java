/*
 * Dialog that shows the pop_medal layout at a fixed size of 224 by 254 dp, converted to pixels for
 * the screen density.
 */
package task.widget;

import android.content.Context;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

public class PopMedalDialog extends TorvedorDialogBase{

	public PopMedalDialog(Context context) {
		super(context);

		setupDialog();
	}

	private void setupDialog() {
		setContentView(R.layout.pop_medal);
		setHeight(ViewHelper.dp2px(mContext, 254));
		setWidth(ViewHelper.dp2px(mContext, 224));
	}

}
