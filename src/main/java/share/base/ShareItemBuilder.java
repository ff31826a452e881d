/*
 * Collects share-sheet entries in call order, each an ExtendedShareItem pairing a label resolved
 * through the activity, a drawable, a payload object that performs the share and an integer type.
 * Every add method appends one item and returns the builder, so calls chain, and getLastOption and
 * the setters built on it adjust whichever item was appended most recently. The display fields
 * live on the builder and are copied onto the items only when build() runs, so their setters may
 * be called in any order before it.
 */
package share.base;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.DataUtils;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import share.ZalviRaShare;
import share.ForwardToChatShare;
import share.ForwardToLocalShare;
import share.ForwardToMomentShare;
import share.GroupChatShare;
import share.GroupMemberShare;
import share.InviteCopyShare;
import share.MomentShare;
import share.SaveLocalShare;
import share.ShareBridge;
import share.ShareCopyChannel;
import share.ShareInviteTarget;
import share.ShareListener;
import share.MomentFriendShare;
import share.WechatShare;
import share.item.ExtendedShareItem;
import share.item.ShareItem;

public class ShareItemBuilder {

    /**
     * Resolves every label and is passed into most payloads; it must be non-null before any add
     * method runs, since getString dereferences it.
     */
    private BaseActivity activity;
    /**
     * Handed only to payloads that take a listener (Weibo, QQ, moment forward, friend, delete);
     * the other payloads get none from this builder.
     */
    private ShareListener listener;
    /**
     * These five values keep their defaults unless a setter changes them, and build() writes them
     * onto the items; see build for which item setter receives each one.
     */
    private int columns = -1;
    private int textColor = -13487566;
    private int bgColor = -1;
    private boolean showLabel = true;
    private float textSize = -999.0F;

    /**
     * Holds only ExtendedShareItem objects, since every add method appends that type, which is
     * what lets getLastOption and build cast without a check.
     */
    private List<ShareItem> options = new ArrayList<>();

    public ShareItemBuilder(BaseActivity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The sheets' channels, as ShareDialog numbers its share types: WeChat (6 and 7, whose
     * separator and spacer calls add only markers) and QQ (5) here, Qzone (8) in withHeader and
     * Weibo (9) in withFooter.
     */
    public ShareItemBuilder withDefaults() {
        // Items reach the sheet in append order, so this yields WeChat friends, WeChat timeline,
        // then QQ friends.
        return addWechatFriends().addWechatTimeline().addQQFriends();
    }

    public ShareItemBuilder withHeader() {
        return addQQZone();
    }

    /**
     * The payload is a ShareCopyChannel, which SharePresenter.dispatchContent handles specially by
     * hooking the activity's new-intent callback before dispatching.
     */
    public ShareItemBuilder withFooter() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_weibo),
                R.drawable.share_sina_ic_normal,
                new ShareCopyChannel(activity, listener),
                9
        ));
        return this;
    }

    /**
     * Copy link and screen shot use the same payload class, each with its own fresh instance; only
     * the label, icon and type (13 versus 16) tell them apart.
     */
    public ShareItemBuilder addCopyLink() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_invite_copy_link),
                R.drawable.share_to_copy_url,
                new InviteCopyShare(activity),
                13
        ));
        return this;
    }

    public ShareItemBuilder addScreenShot() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_invite_screen_shot),
                R.drawable.share_screen_shot,
                new InviteCopyShare(activity),
                16
        ));
        return this;
    }

    /**
     * Separator and spacer append identical items built with the flag true, so the two calls
     * cannot be told apart once built.
     */
    public ShareItemBuilder addSeparator() {
        options.add(new ExtendedShareItem(true));
        return this;
    }

    public ShareItemBuilder addSpacer() {
        options.add(new ExtendedShareItem(true));
        return this;
    }

    /**
     * The three forward variants and addMoment all use type 11 and differ only in payload (chat,
     * moment, local), so code that must tell them apart has to look at the payload, not the type.
     */
    public ShareItemBuilder addMomentForward() {
        options.add(new ExtendedShareItem(
                getString(R.string.moment_forward),
                R.drawable.share_to_forward,
                new ForwardToChatShare(activity, listener),
                11
        ));
        return this;
    }

    public ShareItemBuilder addMomentForwardWithListener() {
        options.add(new ExtendedShareItem(
                getString(R.string.moment_forward),
                R.drawable.share_to_forward,
                new ForwardToMomentShare(activity, listener),
                11
        ));
        return this;
    }

    public ShareItemBuilder addMomentForwardLocal() {
        options.add(new ExtendedShareItem(
                getString(R.string.moment_forward),
                R.drawable.share_to_forward,
                new ForwardToLocalShare(activity),
                11
        ));
        return this;
    }

    public ShareItemBuilder addWechatFriends() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_wechat_friends),
                R.drawable.share_weichat_friends_ic_normal,
                new WechatShare.WechatSessionShare(activity),
                6
        ));
        return this;
    }

    public ShareItemBuilder addWechatTimeline() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_wechat_timeline),
                R.drawable.share_weichat_zone_ic_normal,
                new WechatShare.WechatTimelineShare(activity),
                7
        ));
        return this;
    }

    /**
     * ShareBridge's channels send through QQ: WechatFriendsCallback to a QQ friend (type 5),
     * WechatTimelineCallback to Qzone (type 8).
     */
    public ShareItemBuilder addQQFriends() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_qq_friends),
                R.drawable.share_qq_friends_ic_normal,
                new ShareBridge.WechatFriendsCallback(activity, listener),
                5
        ));
        return this;
    }

    public ShareItemBuilder addQQZone() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_qq_zone),
                R.drawable.share_qq_zone_ic_normal,
                new ShareBridge.WechatTimelineCallback(activity, listener),
                8
        ));
        return this;
    }

    public ShareItemBuilder addMoment() {
        options.add(new ExtendedShareItem(
                getString(R.string.home_moment),
                R.drawable.share_to_moment_normal,
                new ForwardToMomentShare(activity, listener),
                11
        ));
        return this;
    }

    /**
     * Type 1 is the channel for which SharePresenter.showResultToast shows neither toast, and its
     * MomentFriendShare payload is the only kind SharePresenter passes request 5523 to.
     */
    public ShareItemBuilder addTorvedorFriend() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_torvedor_friend),
                R.drawable.share_renlalia_ic_selector,
                new MomentFriendShare(activity, listener),
                1
        ));
        return this;
    }

    /**
     * Same label, icon and type as addTorvedorFriend, but the ShareInviteTarget payload gets no
     * listener from this builder.
     */
    public ShareItemBuilder addTorvedorFriendSimple() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_torvedor_friend),
                R.drawable.share_renlalia_ic_selector,
                new ShareInviteTarget(activity),
                1
        ));
        return this;
    }

    public ShareItemBuilder addGroupChat() {
        options.add(new ExtendedShareItem(
                getString(R.string.share_invite_group_chat),
                R.drawable.share_room_myroom_normal,
                new GroupChatShare(activity),
                2
        ));
        return this;
    }

    /**
     * roomType and roomId go straight to the payload; type 2 is shared with addGroupChat.
     */
    public ShareItemBuilder addGroupMember(int roomType, int roomId) {
        options.add(new ExtendedShareItem(
                getString(R.string.share_invite_group_member),
                R.drawable.share_to_group_member,
                new GroupMemberShare(activity, roomType, roomId),
                2
        ));
        return this;
    }

    public ShareItemBuilder addZalviRa() {
        options.add(new ExtendedShareItem(
                getString(R.string.chat_hall_title),
                R.drawable.share_to_chat_hall,
                new ZalviRaShare(activity),
                3
        ));
        return this;
    }

    public ShareItemBuilder addDelete() {
        options.add(new ExtendedShareItem(getString(R.string.common_delete),
                                                 R.drawable.share_to_delete,
                                                 new MomentShare(activity, listener),
                                                 15
        ));
        return this;
    }

    /**
     * Unlike the other payloads this one gets neither the activity nor the listener, only the file
     * name.
     */
    public ShareItemBuilder addSaveLocal(String fileName) {
        options.add(new ExtendedShareItem(getString(R.string.common_save),
                                                 R.drawable.share_save_local,
                                                 new SaveLocalShare(fileName),
                                                 12
        ));
        return this;
    }

    /**
     * Returns the most recently appended item, so each setLastStyle, setIcon and setLastLabelRes
     * call has to follow the add call it is meant to adjust.
     */
    public ExtendedShareItem getLastOption() {
        return (ExtendedShareItem) DataUtils.getLastOfList(options);
    }

    public ShareItemBuilder setLastStyle(int style) {
        getLastOption().setStyle(style);
        return this;
    }

    /**
     * The item's channel is the icon that the share grid shows.
     */
    public ShareItemBuilder setIcon(int iconRes) {
        getLastOption().setChannel(iconRes);
        return this;
    }

    /**
     * The label is resolved to text at once, so the item stores a string rather than the resource
     * id.
     */
    public ShareItemBuilder setLastLabelRes(int labelRes) {
        getLastOption().setTitle(getString(labelRes));
        return this;
    }

    /**
     * setColumns and setTextSize write the same field, so the later call wins: setColumns(4) then
     * setTextSize(12.7f) leaves columns at 12, the cast dropping the fraction.
     */
    public ShareItemBuilder setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public ShareItemBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * setBgColor and setIconSize likewise share one field, and the later call wins.
     */
    public ShareItemBuilder setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public ShareItemBuilder setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
        return this;
    }

    /**
     * build() hands columns on as the items' label size in pixels, textSize as their width in dp
     * and bgColor as their icon size in pixels.
     */
    public ShareItemBuilder setTextSize(float textSize) {
        this.columns = (int) textSize;
        return this;
    }

    public ShareItemBuilder setItemSize(float itemSize) {
        this.textSize = itemSize;
        return this;
    }

    public ShareItemBuilder setIconSize(int iconSize) {
        this.bgColor = iconSize;
        return this;
    }

    /**
     * Items whose isDismissOnClick() reports true are removed from the list; each item then
     * receives columns through setHeight, textColor through setMaxCount, bgColor through setWidth,
     * showLabel through setEnabled and textSize through setScale. The returned list is the
     * builder's own, so items added after build() also appear in it.
     */
    public List<ShareItem> build() {
        Iterator<ShareItem> it = options.iterator();
        while (it.hasNext()) {
            ExtendedShareItem option = (ExtendedShareItem) it.next();
            if (option.isDismissOnClick()) {
                it.remove();
            }
            option.setHeight(columns);
            option.setMaxCount(textColor);
            option.setWidth(bgColor);
            option.setEnabled(showLabel);
            option.setScale(textSize);
        }
        return options;
    }

    private String getString(int resId) {
        return activity.getString(resId);
    }

}
