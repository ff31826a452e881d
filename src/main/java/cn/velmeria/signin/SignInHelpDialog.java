/*
 * Shows a full-screen list of the sign-in reward settings held by SignInManager, passing the
 * current sign-in days to the adapter; tapping the container closes it.
 */
package cn.velmeria.signin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.jiubanapp.android.R;
import cn.velmeria.signin.adapter.RewardConfigTableAdapter;
import cn.velmeria.signin.manager.SignInManager;

import common.widget.YWBaseDialog;

import java.util.ArrayList;
import java.util.List;

public class SignInHelpDialog extends YWBaseDialog {
	
	public SignInHelpDialog(Context context) {
		super(context, cn.velmeria.lmkit.R.style.NoDimDialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sign_in_help);
		
		// Touches outside the dialog do not close it; the container's tap listener below does.
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		
		ListView listView = (ListView)findViewById(R.id.list);
		List list = new ArrayList();
		// A null table leaves the list empty, but the adapter is still set; values are copied in
		// the table's index order.
		if (SignInManager.getSignInRewardConfigTable() != null) {
			for (int i = 0; i < SignInManager.getSignInRewardConfigTable().size(); i++) {
				list.add(SignInManager.getSignInRewardConfigTable().valueAt(i));
			}
		}
		RewardConfigTableAdapter adapter = new RewardConfigTableAdapter(getContext(), list, SignInManager.getSignInDays());
		listView.setAdapter(adapter);
		
		findViewById(cn.velmeria.lmkit.R.id.container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
