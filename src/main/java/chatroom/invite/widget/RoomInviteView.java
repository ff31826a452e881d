/*
 * A tappable row for one share channel: it inflates a layout holding an icon, a title and an
 * arrow, shows the bound ShareItem, and hands that item to an InviteClickListener on every tap.
 * setModel stores the item and fills the views. The click handler calls the listener with no null
 * check, so setClickInvite has to run before the row can be clicked.
 */
package chatroom.invite.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.RoundImageButton;

import share.item.ShareItem;

public class RoomInviteView extends RelativeLayout{
    private RoundImageButton shareIcon;
    private ShareItem model;
    private TextView title;
    private InviteClickListener inviteListener;
    private ImageView arrow;


    public RoomInviteView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.custom_room_invite, this);
        shareIcon = findViewById(R.id.share_icon);
        title = findViewById(R.id.share_title);
        arrow = findViewById(R.id.arrow);
        // The whole row is the touch target. The icon and the arrow get no handlers of their own.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Passes whatever setModel stored last. That is null if setModel has not been
                // called yet.
                inviteListener.onInvite(model);
            }
        });
    }

    public ShareItem getModel() {
        return model;
    }

    /**
     * The model is stored before the views are filled, so a tap always reports the item now on
     * screen.
     */
    public void setModel(ShareItem model) {
        this.model = model;
        title.setText(model.getTitle());
        // Explicit button options win over the channel icon. The channel only picks the icon when
        // getButton() is null.
        if (model.getButton() != null) {
            shareIcon.setOptions(model.getButton());
        } else {
            shareIcon.setIcon(model.getChannel());
        }
    }

    public void setClickInvite(InviteClickListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getArrow() {
        return arrow;
    }

    public interface InviteClickListener{

        void onInvite(ShareItem model);
    }
}
