/*
 * Bottom-anchored filter sheet that lets the user pick all, male or female and applies the choice
 * only when it differs from the current mode. A tapped button maps to mode 0, 5 or 6, which is
 * stored through RenlaliaStatus; then RenlaliaManager is reset and message 40160009 is broadcast
 * so RenlaliaUI redraws its filter icons. Cancel only closes the sheet.
 */
package renlalia;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;
import common.ui.BaseCustomDialog;

import renlalia.manager.RenlaliaManager;
import renlalia.manager.RenlaliaStatus;

/**
 * 玩友筛选弹框
 * 从底部以弹框形式展现
 */
public class RenlaliaFilterDialog extends BaseCustomDialog implements View.OnClickListener {

    private TextView allButton;
    private View maleButton;
    private View femaleButton;
    private View cancelButton;

    public RenlaliaFilterDialog(BaseActivity context) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.ui_renlalia_filter_dialog);
        // Anchors the window at the bottom and stretches it to full screen width, while its height
        // follows the layout content.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void prepareLayout() {
        allButton = findViewById(R.id.renlalia_filter_all);
        maleButton = findViewById(R.id.renlalia_filter_male);
        femaleButton = findViewById(R.id.renlalia_filter_female);
        cancelButton = findViewById(R.id.renlalia_filter_cancel);

        allButton.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // -1 means nothing was chosen, so the cancel button, which matches none of the ids, skips
        // the update.
        int selected = -1;
        int id = v.getId();
        if (id == R.id.renlalia_filter_all) {
            selected = 0;
        } else if (id == R.id.renlalia_filter_male) {
            selected = 5;
        } else if (id == R.id.renlalia_filter_female) {
            selected = 6;
        }
        // The && short-circuits, so setModeIfChanged is never called for cancel, and the reset and
        // broadcast run only when it returns true; for example, tapping male while already in mode
        // 5 just closes the sheet.
        if (selected != -1 && RenlaliaStatus.setModeIfChanged(selected)) {
            RenlaliaManager.resetAll();
            // 刷新UI（仅在变更时）
            MessageProxy.sendEmptyMessage(40160009);
        }
        dismiss();
    }
}
