/*
 * Builds a dimmed dialog that lists the privileges for the given identity and has one button,
 * which opens the coin-buying screen and then closes the dialog.
 */
package privilege.visitor;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.widget.YWBaseDialog;

import privilege.adapter.PrivilegeItemFactory;
import privilege.adapter.VisitorItemInflater;

import shop.BuyCoinActUI;

public class VisitorPermissionDialog extends YWBaseDialog {
    public VisitorPermissionDialog(Context context, int identity) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.dialog_visitor_permission);
        LinearLayout llAll = (LinearLayout) findViewById(cn.velmeria.lmkit.R.id.container);
        findViewById(R.id.bt).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                BuyCoinActUI.start(getContext());
                dismiss();
            }
        });

        // The inflater is given the container and the privilege list built for identity. The
        // instance is not kept afterwards.
        new VisitorItemInflater(context,llAll, PrivilegeItemFactory.createPrivileges(context,identity));
    }
}
