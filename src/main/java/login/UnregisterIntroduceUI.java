/*
 * Acts as the entry page of the unregister flow, shown first by UnregisterUI. Next opens account
 * verification or phone verification, depending on whether the current master has a bound phone.
 * The reminder link opens the important-reminder page. Each following page is added over this one
 * through showFragment, which hides this page and records the step on the back stack so that
 * popping returns here.
 */
package login;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import booter.BaseApplication;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 解约提示
 */

public class UnregisterIntroduceUI extends BaseFragment {
    private Button nextButton;
    private View reminderLinkView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_unregister_introduce, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        // Leaving from the header ends the whole activity instead of popping, because this page
        // was added without a back stack entry and a pop would not remove it.
        if (getActivity() != null)
            getActivity().finish();
    }

    private void setupViews(View view) {
        setupHeader(view, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.unregister_title);

        nextButton = view.findViewById(R.id.introduce_important_next_btn);
        reminderLinkView = view.findViewById(R.id.introduce_important_reminder_link);

        nextButton.setOnClickListener(v -> onNextClick(v));
        reminderLinkView.setOnClickListener(v -> onReminderLinkClick(v));
    }

    private void onNextClick(View v) {
        Master master = MasterManager.getMaster();
        // A null master, a null phone or an empty phone all count as unbound, so "" goes to
        // account verification. Only that page gets the tag UnregisterUI looks up to forward
        // activity results; the phone page gets an empty tag.
        if (master == null || master.getBindPhone() == null || master.getBindPhone().length() <= 0)
            showFragment(new UnregisterAccountVerifyUI(), "UnregisterAccountVerifyUI");
        else
            showFragment(new UnregisterPhoneVerifyUI(), "");
    }

    private void onReminderLinkClick(View v) {
        showFragment(new UnregisterImportantReminderUI(), "");
    }

    private void showFragment(BaseFragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        if (fm == null || fragment == null)
            return;
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding rather than replacing keeps this fragment and its views alive, and because the
        // transaction is on the back stack a pop shows it again.
        ft.hide(UnregisterIntroduceUI.this);
        ft.add(R.id.unregister_container, fragment, tag);
        ft.addToBackStack(null);
        ft.commit();
    }
}
