/*
 * Shows saved accounts in a BaseQuickAdapter list that starts empty, drawing each row with
 * AccountListAdapter.bindAccount on the shared row layout. A tap hands that row's account to
 * whichever listener is set at tap time.
 */
package login.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import cn.jiubanapp.android.R;
import common.model.ContactInfo;

/**
 * The saved password accounts in the login page's drop-down; a tap hands the account to the
 * listener.
 */
public class MultiAccountAdaper extends BaseQuickAdapter<ContactInfo, BaseViewHolder> {

    public interface AccountActionListener {
        void onAccountSelected(ContactInfo account);
    }

    private AccountActionListener listener;

    public MultiAccountAdaper() {
        super(R.layout.item_login_account, new ArrayList<>());
    }

    public void setListener(AccountActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactInfo item) {
        AccountListAdapter.bindAccount(helper.itemView, item);
        // This list marks no current account, so the check mark of the shared layout is always
        // hidden.
        helper.setVisible(R.id.account_checked, false);
        // The listener is read when the tap happens, so setListener may be called after rows are
        // bound; with none set, taps do nothing.
        helper.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAccountSelected(item);
            }
        });
    }
}
