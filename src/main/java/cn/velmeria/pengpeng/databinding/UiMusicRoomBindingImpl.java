/*
 * Binds the music room screen's views to typed fields in the base binding. It also wires in an
 * included header binding and two lazily inflated view stubs. It evaluates no expressions of its
 * own. Binding work is passed down to the header, and to whichever stub bindings exist, in
 * executeBindings. Pending work is tracked in three dirty bits, all guarded by the binding's own
 * lock: bit 0 for the header, bit 1 for roomTitle, and bit 2 for a full invalidation.
 */
package cn.velmeria.pengpeng.databinding;

import android.view.View;

public class UiMusicRoomBindingImpl extends UiMusicRoomBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The includes table has 39 slots, the same count passed to mapBindings below, so every
        // binding index from 0 to 38 has a place.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(39);
        // Records that the root view at slot 0 contains one include, tagged view_music_header,
        // whose binding goes into slot 1 and is built from that layout.
        sIncludes.setIncludes(0, 
            new String[] {"view_music_header"},
            new int[] {1},
            new int[] {cn.velmeria.pengpeng.R.layout.view_music_header});
        // Maps view ids to binding slots 2 through 38. Slots 0 (the root) and 1 (the included
        // header) are left out because they are found through the includes table instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_rank_layout, 2);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_like_rank, 3);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_wealth_rank, 4);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_message_view, 5);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_content_layout, 6);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_music_name, 7);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_share_user_name_layout, 8);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_share_user_name_tip, 9);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_share_user_name, 10);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_share_layout, 11);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.shadow_image, 12);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_share_avatar, 13);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_empty_img, 14);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_ground_glass_img, 15);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_layout_topic, 16);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_topic_label, 17);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_topic, 18);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.danmaku_view_root, 19);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.danmaku_view, 20);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_operation_active, 21);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.danmaku_input_box, 22);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_seat_layout, 23);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_like_view, 24);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_red_packet, 25);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.my_bulletin, 26);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.public_bulletin, 27);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.periscope_layout, 28);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.stub_chat_room_gift_anim_layer, 29);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.pet_room_layout, 30);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.stub_all_room_receive_gift_anim, 31);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_play_beckon_pet_svga, 32);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.daodao_spread_command_tips_layout, 33);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.daodao_spread_command_tips_a, 34);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.daodao_spread_command_tips_div, 35);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.daodao_spread_command_tips, 36);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_dynamic_msg, 37);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_monuts_svga, 38);
    }

    public UiMusicRoomBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree under root and returns a 39-entry array, with each found
        // view or included binding at its slot index; the private constructor then reads that
        // array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private UiMusicRoomBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The localFieldCount of 2 matches the two observable slots dispatched in onFieldChange: 0
        // for the header and 1 for roomTitle. Slots 29 and 31 hold ViewStubs, which are wrapped in
        // proxies so their layouts can be inflated later.
        super(bindingComponent, root, 2
            , (chatroom.core.widget.DynamicMessageView) bindings[37]
            , (android.widget.ImageView) bindings[3]
            , (chatroom.daodao.widget.DaodaoLikeView) bindings[24]
            , (chatroom.core.widget.RoomMessageView) bindings[5]
            , (common.svga.YWSVGAView) bindings[38]
            , (android.widget.ImageView) bindings[21]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[32]
            , (android.widget.LinearLayout) bindings[2]
            , (chatroom.common.widget.RedPacketView) bindings[25]
            , (android.widget.ImageView) bindings[4]
            , (chatroom.core.widget.DanmakuInputBox) bindings[22]
            , (common.widget.danmaku.DanmakuView) bindings[20]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[34]
            , (android.view.View) bindings[35]
            , (android.widget.RelativeLayout) bindings[33]
            , (common.widget.inputbox.RelativeInputSmoothSwitchRoot) bindings[0]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[14]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[15]
            , (cn.velmeria.pengpeng.databinding.ViewMusicHeaderBinding) bindings[1]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (chatroom.seatview.widget.SeatViewLinearLayout) bindings[23]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[13]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (chatroom.core.widget.GiftMessageBulletinAnimGroupLayout) bindings[26]
            , (chatroom.core.widget.PeriscopeLayout) bindings[28]
            , (android.widget.FrameLayout) bindings[30]
            , (chatroom.core.widget.GiftMessageBulletinAnimGroupLayout) bindings[27]
            , (chatroom.musicroom.widget.ShadowImageView) bindings[12]
            , new android.databinding.ViewStubProxy((android.view.ViewStub) bindings[31])
            , new android.databinding.ViewStubProxy((android.view.ViewStub) bindings[29])
            );
        // Clears the root view's tag before setRootTag stores this binding on root, so the view
        // can later be mapped back to this binding.
        this.msuicRoomRootLayout.setTag(null);
        // Each stub proxy is told its parent binding, so a binding created when the stub inflates
        // is linked to this one.
        this.stubAllRoomReceiveGiftAnim.setContainingBinding(this);
        this.stubChatRoomGiftAnimLayer.setContainingBinding(this);
        setRootTag(root);
        // Marks everything dirty and schedules the first binding pass as soon as the binding is
        // built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any earlier bits with just the
                // full-invalidation bit (bit 2).
                mDirtyFlags = 0x4L;
        }
        // The included header keeps its own dirty state, so it must be invalidated separately for
        // a full rebind to reach it.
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
        // Pending work in the header counts as pending here too, because executeBindings pushes
        // binding down into it.
        if (musicRoomHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 5 is accepted, and it is routed to setRoomTitle. Any other id returns
        // false, telling the caller the variable does not belong to this layout.
        if (5 == variableId) {
            setRoomTitle((chatroom.core.presenters.RoomTitleSubPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRoomTitle(chatroom.core.presenters.RoomTitleSubPresenter RoomTitle) {
        // Only stores the presenter. It registers no observer, sets no dirty bit and requests no
        // rebind.
        this.mRoomTitle = RoomTitle;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow the slot numbers given to the base constructor. Any unknown slot
        // returns false, so no rebind is triggered.
        switch (localFieldId) {
            case 0 :
                return onChangeMusicRoomHeader((cn.velmeria.pengpeng.databinding.ViewMusicHeaderBinding) object, fieldId);
            case 1 :
                return onChangeRoomTitle((chatroom.core.presenters.RoomTitleSubPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMusicRoomHeader(cn.velmeria.pengpeng.databinding.ViewMusicHeaderBinding MusicRoomHeader, int fieldId) {
        // Only field id 0 is accepted. It sets bit 0 and returns true, which asks for a rebind;
        // any other field id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRoomTitle(chatroom.core.presenters.RoomTitleSubPresenter RoomTitle, int fieldId) {
        // Handled the same way as the header, but sets bit 1 (0x2).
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
        // The flags are copied and cleared under the lock, so a change that arrives while binding
        // runs sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the header's pending bindings immediately, as part of this binding pass.
        executeBindingsOn(musicRoomHeader);
        // A stub has no binding until it is inflated, so each stub is checked for null before its
        // binding is executed.
        if (stubAllRoomReceiveGiftAnim.getBinding() != null) {
            executeBindingsOn(stubAllRoomReceiveGiftAnim.getBinding());
        }
        if (stubChatRoomGiftAnimLayer.getBinding() != null) {
            executeBindingsOn(stubChatRoomGiftAnimLayer.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): musicRoomHeader
        flag 1 (0x2L): roomTitle
        flag 2 (0x4L): null
    flag mapping end*/
}
