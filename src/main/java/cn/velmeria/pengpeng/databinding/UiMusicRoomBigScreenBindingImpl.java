/*
 * Binds the big-screen variant of the music room layout. The static tables describe the 36 slots
 * that the data binding runtime fills from the inflated view tree, and the private constructor
 * casts each slot into the base class's fields. Changes from the included header binding or the
 * room title presenter set bits in mDirtyFlags while holding a lock on this object.
 * executeBindings clears those bits and then runs the header binding, plus the binding of any view
 * stub that has already been inflated. No view property is set directly in this class.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.widget.RedPacketView;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.widget.DanmakuInputBox;
import chatroom.core.widget.DynamicMessageView;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.PeriscopeLayout;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import com.opensource.svgaplayer.SVGAImageView;

import common.svga.YWSVGAView;
import common.widget.danmaku.DanmakuView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

public class UiMusicRoomBigScreenBindingImpl extends UiMusicRoomBigScreenBinding {

    /**
     * The include sits inside slot 0, which is the root, and the nested binding it creates is
     * stored in slot 1. Because of this table, mapBindings builds a ViewMusicHeaderBinding for
     * that slot instead of returning a plain view.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 2 through 35. Together with slots 0 and 1, this covers every entry of
     * the 36-slot array that mapBindings returns.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(36);
        sIncludes.setIncludes(0, new String[] {"view_music_header"}, new int[] {1}, new int[] {R.layout.view_music_header});
        sViewsWithIds = new SparseIntArray();
        // Example: R.id.danmaku_view maps to 17, so the constructor casts bindings[17] to
        // DanmakuView. If a slot number changes here, the matching cast in the constructor must
        // change too.
        sViewsWithIds.put(R.id.chat_room_like_rank, 2);
        sViewsWithIds.put(R.id.chat_room_wealth_rank, 3);
        sViewsWithIds.put(R.id.music_room_content_layout, 4);
        sViewsWithIds.put(R.id.music_room_music_name, 5);
        sViewsWithIds.put(R.id.music_room_share_user_name_layout, 6);
        sViewsWithIds.put(R.id.music_room_share_user_name_tip, 7);
        sViewsWithIds.put(R.id.music_room_share_user_name, 8);
        sViewsWithIds.put(R.id.music_room_share_layout, 9);
        sViewsWithIds.put(R.id.music_room_share_avatar, 10);
        sViewsWithIds.put(R.id.music_room_empty_img, 11);
        sViewsWithIds.put(R.id.music_room_ground_glass_img, 12);
        sViewsWithIds.put(R.id.music_room_layout_topic, 13);
        sViewsWithIds.put(R.id.music_room_topic_label, 14);
        sViewsWithIds.put(R.id.music_room_topic, 15);
        sViewsWithIds.put(R.id.danmaku_view_root, 16);
        sViewsWithIds.put(R.id.danmaku_view, 17);
        sViewsWithIds.put(R.id.chat_room_operation_active, 18);
        sViewsWithIds.put(R.id.danmaku_input_box, 19);
        sViewsWithIds.put(R.id.music_room_seat_layout, 20);
        sViewsWithIds.put(R.id.chat_room_like_view, 21);
        sViewsWithIds.put(R.id.chat_room_red_packet, 22);
        sViewsWithIds.put(R.id.my_bulletin, 23);
        sViewsWithIds.put(R.id.public_bulletin, 24);
        sViewsWithIds.put(R.id.periscope_layout, 25);
        sViewsWithIds.put(R.id.stub_chat_room_gift_anim_layer, 26);
        sViewsWithIds.put(R.id.pet_room_layout, 27);
        sViewsWithIds.put(R.id.stub_all_room_receive_gift_anim, 28);
        sViewsWithIds.put(R.id.chat_room_play_beckon_pet_svga, 29);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_layout, 30);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_a, 31);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_div, 32);
        sViewsWithIds.put(R.id.daodao_spread_command_tips, 33);
        sViewsWithIds.put(R.id.chat_room_dynamic_msg, 34);
        sViewsWithIds.put(R.id.chat_room_monuts_svga, 35);
    }

    public UiMusicRoomBigScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The runtime calls this after inflation. mapBindings walks root once and returns the
        // 36-element array that the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }
    private UiMusicRoomBigScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 2 as the local field count: one observer slot for the header (id 0) and one for
        // the room title (id 1), matching the cases in onFieldChange. The arguments follow the
        // base constructor's parameter order, not slot order. The two stubs are wrapped in
        // ViewStubProxy so they can be inflated later.
        super(bindingComponent, root, 2
            , (DynamicMessageView) bindings[34]
            , (ImageView) bindings[2]
            , (DaodaoLikeView) bindings[21]
            , (YWSVGAView) bindings[35]
            , (ImageView) bindings[18]
            , (SVGAImageView) bindings[29]
            , (RedPacketView) bindings[22]
            , (ImageView) bindings[3]
            , (DanmakuInputBox) bindings[19]
            , (DanmakuView) bindings[17]
            , (LinearLayout) bindings[16]
            , (TextView) bindings[33]
            , (TextView) bindings[31]
            , (View) bindings[32]
            , (RelativeLayout) bindings[30]
            , (RelativeInputSmoothSwitchRoot) bindings[0]
            , (LinearLayout) bindings[4]
            , (ImageView) bindings[11]
            , (RecyclingImageView) bindings[12]
            , (ViewMusicHeaderBinding) bindings[1]
            , (LinearLayout) bindings[13]
            , (TextView) bindings[5]
            , (SeatViewLinearLayout) bindings[20]
            , (RecyclingImageView) bindings[10]
            , (RelativeLayout) bindings[9]
            , (TextView) bindings[8]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[15]
            , (TextView) bindings[14]
            , (GiftMessageBulletinAnimGroupLayout) bindings[23]
            , (PeriscopeLayout) bindings[25]
            , (FrameLayout) bindings[27]
            , (GiftMessageBulletinAnimGroupLayout) bindings[24]
            , new ViewStubProxy((ViewStub) bindings[28])
            , new ViewStubProxy((ViewStub) bindings[26])
            );
        // Clears the tag the root carried from inflation, before setRootTag below records this
        // binding on root.
        this.msuicRoomRootLayout.setTag(null);
        // Each stub learns its containing binding, so the binding it creates on inflation can be
        // run from executeBindings.
        this.stubAllRoomReceiveGiftAnim.setContainingBinding(this);
        this.stubChatRoomGiftAnimLayer.setContainingBinding(this);
        setRootTag(root);
        // Runs last because it touches musicRoomHeader, which is only assigned once the super
        // constructor has returned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing them, leaving only bit 2, the
                // full-invalidation bit in the mapping at the end of the class.
                mDirtyFlags = 0x4L;
        }
        // The header is invalidated as well, so both bindings rebind on the next pass that
        // requestRebind schedules.
        musicRoomHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (musicRoomHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 5 is accepted and is passed to setRoomTitle. Any other id returns false
        // and stores nothing. A value of the wrong type for id 5 throws ClassCastException at the
        // cast.
        if (5 == variableId) {
            setRoomTitle((RoomTitleSubPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRoomTitle(RoomTitleSubPresenter RoomTitle) {
        // Only stores the presenter. No dirty bit is set and no rebind is requested here.
        this.mRoomTitle = RoomTitle;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot the observed object was registered under: 0 for the header and
        // 1 for the room title. Any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeMusicRoomHeader((ViewMusicHeaderBinding) object, fieldId);
            case 1 :
                return onChangeRoomTitle((RoomTitleSubPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMusicRoomHeader(ViewMusicHeaderBinding MusicRoomHeader, int fieldId) {
        // Only field id 0, a change to the whole object, sets bit 0x1 and returns true. Changes to
        // single properties are ignored.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeRoomTitle(RoomTitleSubPresenter RoomTitle, int fieldId) {
        // Works the same way for the presenter, except that it sets bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and then zeroes the flags inside the lock, so a change that arrives during this
        // pass sets fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The copied flags are not read afterward. The header is executed every time, and a stub's
        // binding is executed only once getBinding returns non-null, which happens after that stub
        // is inflated.
        executeBindingsOn(musicRoomHeader);
        if (stubAllRoomReceiveGiftAnim.getBinding() != null) {
            executeBindingsOn(stubAllRoomReceiveGiftAnim.getBinding());
        }
        if (stubChatRoomGiftAnimLayer.getBinding() != null) {
            executeBindingsOn(stubChatRoomGiftAnimLayer.getBinding());
        }
    }
    /**
     * Starts with every bit set, so the binding reads as pending until the constructor's
     * invalidateAll resets the value to 0x4. Example: a later header change ORs in 0x1, giving
     * 0x5; executeBindings then reads 0x5 and clears the flags to 0.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): musicRoomHeader
        flag 1 (0x2L): roomTitle
        flag 2 (0x4L): null
    flag mapping end*/
}
