/*
 * Fills each row of the switch-account list from one saved ContactInfo, reusing row views and
 * drawing avatar, name and type icon through bindAccount, which MultiAccountAdaper also calls so
 * both lists look alike. Only the row whose account equals the one given to the constructor shows
 * the check mark.
 */
package login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import common.image.AvatarOrnamentHelper;
import common.model.ContactInfo;
import common.ui.BaseListAdapter;

/**
 * The saved accounts on the switch-account page; the account in use is marked.
 */
public class AccountListAdapter extends BaseListAdapter<ContactInfo> {

    /**
     * Matched against each row with ContactInfo.equals, so which row is checked depends on how
     * that class defines equality.
     */
    private final ContactInfo currentAccount;

    public AccountListAdapter(Context context, List<ContactInfo> accounts, ContactInfo currentAccount) {
        super(context, accounts);
        this.currentAccount = currentAccount;
    }

    @Override
    public View getView(ContactInfo account, int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle; a recycled row still carries
        // the previous account's check mark and icon.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_login_account, parent, false);
        }
        bindAccount(convertView, account);
        ImageView checkView = (ImageView) convertView.findViewById(R.id.account_checked);
        // Set both ways on every bind, because a recycled row that was checked would otherwise
        // stay checked.
        checkView.setVisibility(account.equals(currentAccount) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Avatar, name and login type icon of one account row.
     */
    static void bindAccount(View itemView, ContactInfo account) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.login_logo_new);
        builder.showImageOnFail(R.drawable.login_logo_new);
        // The same logo shows while the avatar loads and if loading fails.
        AvatarOrnamentHelper.loadAvatar(account.getUserId(), (RecyclingImageView) itemView.findViewById(R.id.account_avatar), builder.build());
        ((TextView) itemView.findViewById(R.id.account_name)).setText(account.getAlias() != null ? account.getAlias() : account.getName());
        ImageView typeIcon = (ImageView) itemView.findViewById(R.id.account_type_icon);
        // Kinds 1, 2 and 3 are WeChat, QQ and Weibo, as on the account safety page.
        switch (account.getKind()) {
            case 1:
                typeIcon.setImageResource(R.drawable.icon_user_login_account_type_wechat);
                break;
            case 2:
                typeIcon.setImageResource(R.drawable.icon_user_login_account_type_qq);
                break;
            case 3:
                typeIcon.setImageResource(R.drawable.icon_user_login_account_type_weibo);
                break;
            default:
                // Resource 0 clears the icon, so a recycled row with an unlisted kind keeps no
                // earlier account's icon.
                typeIcon.setImageResource(0);
                break;
        }
    }
}
