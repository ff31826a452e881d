/*
 * Shows a guide layout as a full-screen dialog that the user closes by tapping it.
 */
package cn.velmeria.withu.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.device.VersionHelper;

import common.widget.YWBaseDialog;

public class WithuGuideDialog extends YWBaseDialog {

	public WithuGuideDialog(Context context) {
		super(context, R.style.NoDimDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.jiubanapp.android.R.layout.withu_guide_layout);

		// SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat on, so older devices skip these
		// flags and keep their navigation bar.
		if (VersionHelper.hasKitKat()) {
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// hide navigation bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}

		// The window attributes are changed after setContentView so that the dialog fills the
		// screen in both directions instead of wrapping its content.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);

		// A click on the view with this id dismisses the dialog, and this class offers no other
		// way to close it.
		findViewById(cn.jiubanapp.android.R.id.withu_guide_layout_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
