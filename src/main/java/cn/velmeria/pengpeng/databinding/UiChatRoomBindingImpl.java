/*
 * Wires the chat room screen's views and presenters together. The public constructor walks the
 * root view into a 55-slot array using the two static tables. The private constructor hands those
 * slots to the superclass as typed views, an included header binding and seven stub proxies.
 * Setters and onFieldChange record which inputs changed as bits in mDirtyFlags, and requestRebind
 * schedules a pass that runs executeBindings. That pass clears the bits under the lock, pushes the
 * room title presenter into the header when needed, then executes the header and every inflated
 * stub binding so they follow this binding's pass.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.widget.RedPacketView;
import chatroom.core.presenters.MusicShareSubPresenter;
import chatroom.core.presenters.RoomSeatSubPresenter;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.widget.ChatRoomScrawlToolBar;
import chatroom.core.widget.DanmakuInputBox;
import chatroom.core.widget.DynamicMessageView;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.MagicFingerView;
import chatroom.core.widget.RoomMessageView;
import chatroom.core.widget.ScrawlDotsView;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import com.opensource.svgaplayer.SVGAImageView;

import common.svga.YWSVGAView;
import common.widget.OrnamentAvatarView;
import common.widget.RippleView;
import common.widget.danmaku.DanmakuView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

/**
 * Concrete binding whose local field slots are 0 music share, 1 room avatar, 2 room title and 3
 * the header binding; dirty bits 0x1, 0x2, 0x4 and 0x8 match those slots, and 0x10 means
 * everything must be rebound.
 */
public class UiChatRoomBindingImpl extends UiChatRoomBinding  {

    /**
     * Declares that slot 0, the root, contains one included layout whose binding goes in slot 6;
     * the table is sized for all 55 slots.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view ID in the layout to its slot in the bindings array; slots 0, 1 and 6 have no
     * entry here, 0 being the root and 6 the included header.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(55);
        sIncludes.setIncludes(0,
                new String[] {"view_normal_room_header_layout"},
                new int[] {6},
                new int[] {R.layout.view_normal_room_header_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_room_shrink_avatar_layout, 2);
        sViewsWithIds.put(R.id.chat_room_music_play_min_layout, 3);
        sViewsWithIds.put(R.id.chat_room_recording_time_control, 4);
        sViewsWithIds.put(R.id.chat_room_movie_play_time_control, 5);
        sViewsWithIds.put(R.id.chat_room_background, 7);
        sViewsWithIds.put(R.id.chat_room_rank_layout, 8);
        sViewsWithIds.put(R.id.chat_room_like_rank, 9);
        sViewsWithIds.put(R.id.chat_room_wealth_rank, 10);
        sViewsWithIds.put(R.id.chat_room_message_view, 11);
        sViewsWithIds.put(R.id.chat_room_content, 12);
        sViewsWithIds.put(R.id.chat_room_avatar_layout, 13);
        sViewsWithIds.put(R.id.chat_room_owner_voice_anim_view, 14);
        sViewsWithIds.put(R.id.chat_room_owner_avatar, 15);
        sViewsWithIds.put(R.id.chat_room_owner_offline, 16);
        sViewsWithIds.put(R.id.stub_chat_room_owner_action_view, 17);
        sViewsWithIds.put(R.id.stub_chat_room_expression_operation, 18);
        sViewsWithIds.put(R.id.stub_chat_room_owner_dice, 19);
        sViewsWithIds.put(R.id.chat_room_owner_magic_animation, 20);
        sViewsWithIds.put(R.id.chat_room_owner_live_video, 21);
        sViewsWithIds.put(R.id.chat_room_owner_vote, 22);
        sViewsWithIds.put(R.id.chat_room_owner_gift, 23);
        sViewsWithIds.put(R.id.chat_room_owner_forbid, 24);
        sViewsWithIds.put(R.id.chat_room_owner_solo, 25);
        sViewsWithIds.put(R.id.chat_room_owner_name_layout, 26);
        sViewsWithIds.put(R.id.chat_room_owner_name, 27);
        sViewsWithIds.put(R.id.chat_room_scrawl_dots, 28);
        sViewsWithIds.put(R.id.layout_topic, 29);
        sViewsWithIds.put(R.id.chat_room_topic_label, 30);
        sViewsWithIds.put(R.id.chat_room_topic_text, 31);
        sViewsWithIds.put(R.id.danmaku_view_root, 32);
        sViewsWithIds.put(R.id.danmaku_view, 33);
        sViewsWithIds.put(R.id.chat_room_view_flag, 34);
        sViewsWithIds.put(R.id.chat_room_dynamic_msg, 35);
        sViewsWithIds.put(R.id.pet_room_layout, 36);
        sViewsWithIds.put(R.id.chat_room_seat_layout, 37);
        sViewsWithIds.put(R.id.chat_room_operation_active, 38);
        sViewsWithIds.put(R.id.stub_chat_room_warning, 39);
        sViewsWithIds.put(R.id.stub_chat_room_gift_anim_layer, 40);
        sViewsWithIds.put(R.id.stub_all_room_receive_gift_anim, 41);
        sViewsWithIds.put(R.id.chat_room_play_beckon_pet_svga, 42);
        sViewsWithIds.put(R.id.danmaku_input_box, 43);
        sViewsWithIds.put(R.id.chat_room_scrawl_tool_bar, 44);
        sViewsWithIds.put(R.id.chat_room_like_view, 45);
        sViewsWithIds.put(R.id.chat_room_red_packet, 46);
        sViewsWithIds.put(R.id.room_magic_finger_layout, 47);
        sViewsWithIds.put(R.id.chat_room_magic_finger_view, 48);
        sViewsWithIds.put(R.id.stub_chat_room_note_info_layout, 49);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_layout, 50);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_a, 51);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_div, 52);
        sViewsWithIds.put(R.id.daodao_spread_command_tips, 53);
        sViewsWithIds.put(R.id.chat_room_monuts_svga, 54);
    }

    public UiChatRoomBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills the array before the private constructor runs, so every slot already
        // holds its view when the superclass fields are assigned; 55 must cover every index used
        // below, the highest being 54.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 55, sIncludes, sViewsWithIds));
    }
    private UiChatRoomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local field slots, matching the four cases in onFieldChange; each
        // slot is cast in the order the superclass constructor declares its parameters, and each
        // ViewStub is wrapped in a ViewStubProxy so its binding can be reached after inflation.
        super(bindingComponent, root, 4
            , (RelativeLayout) bindings[13]
            , (View) bindings[7]
            , (RelativeLayout) bindings[12]
            , (DynamicMessageView) bindings[35]
            , (ViewNormalRoomHeaderLayoutBinding) bindings[6]
            , (ImageView) bindings[9]
            , (DaodaoLikeView) bindings[45]
            , (MagicFingerView) bindings[48]
            , (RelativeLayout) bindings[1]
            , (RoomMessageView) bindings[11]
            , (YWSVGAView) bindings[54]
            , (View) bindings[5]
            , (View) bindings[3]
            , (ImageView) bindings[38]
            , (OrnamentAvatarView) bindings[15]
            , (ImageButton) bindings[24]
            , (RecyclingImageView) bindings[23]
            , (ImageView) bindings[21]
            , (ImageView) bindings[20]
            , (TextView) bindings[27]
            , (RelativeLayout) bindings[26]
            , (ImageView) bindings[16]
            , (ImageButton) bindings[25]
            , (RippleView) bindings[14]
            , (TextView) bindings[22]
            , (SVGAImageView) bindings[42]
            , (LinearLayout) bindings[8]
            , (View) bindings[4]
            , (RedPacketView) bindings[46]
            , (RelativeInputSmoothSwitchRoot) bindings[0]
            , (ScrawlDotsView) bindings[28]
            , (ChatRoomScrawlToolBar) bindings[44]
            , (SeatViewLinearLayout) bindings[37]
            , (View) bindings[2]
            , (TextView) bindings[30]
            , (TextView) bindings[31]
            , (View) bindings[34]
            , (ImageView) bindings[10]
            , (DanmakuInputBox) bindings[43]
            , (DanmakuView) bindings[33]
            , (LinearLayout) bindings[32]
            , (TextView) bindings[53]
            , (TextView) bindings[51]
            , (View) bindings[52]
            , (RelativeLayout) bindings[50]
            , (LinearLayout) bindings[29]
            , (FrameLayout) bindings[36]
            , (GiftMessageBulletinAnimGroupLayout) bindings[47]
            , new ViewStubProxy((ViewStub) bindings[41])
            , new ViewStubProxy((ViewStub) bindings[18])
            , new ViewStubProxy((ViewStub) bindings[40])
            , new ViewStubProxy((ViewStub) bindings[49])
            , new ViewStubProxy((ViewStub) bindings[17])
            , new ViewStubProxy((ViewStub) bindings[19])
            , new ViewStubProxy((ViewStub) bindings[39])
            );
        // Slots 1 and 0 are located without ID entries, so their tags are cleared here once the
        // views are held in fields.
        this.chatRoomMainMusicAndRecordIcon.setTag(null);
        this.chatRoomRootLayout.setTag(null);
        // Each proxy gets this binding as its container, so a binding produced when its stub
        // inflates belongs to this one and is reached by executeBindings.
        this.stubAllRoomReceiveGiftAnim.setContainingBinding(this);
        this.stubChatRoomExpressionOperation.setContainingBinding(this);
        this.stubChatRoomGiftAnimLayer.setContainingBinding(this);
        this.stubChatRoomNoteInfoLayout.setContainingBinding(this);
        this.stubChatRoomOwnerActionView.setContainingBinding(this);
        this.stubChatRoomOwnerDice.setContainingBinding(this);
        this.stubChatRoomWarning.setContainingBinding(this);
        // setRootTag links the root view back to this binding; invalidateAll comes last so the
        // first pass sees every field already set.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 0x10 rather than OR-ing, since 0x10 alone already forces
     * every update in executeBindings; the included header is invalidated too so its state is
     * rebuilt, then a rebind is requested.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        chatRoomHeader.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if this binding has any dirty bit or the included header has pending
     * bindings; its own flags are read under the lock, the header's outside it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (chatRoomHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches by numeric variable ID: 6 is music share, 2 room avatar, 5 room title; any other
     * ID returns false so the caller knows this layout has no such variable, and a non-null value
     * of the wrong type for a known ID fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            setMusicShare((MusicShareSubPresenter) variable);
        }
        else if (2 == variableId) {
            setRoomAvatar((RoomSeatSubPresenter) variable);
        }
        else if (5 == variableId) {
            setRoomTitle((RoomTitleSubPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * executeBindings reads only mRoomTitle, so storing the presenter is all this setter does: no
     * bit is set and no rebind is requested.
     */
    @Override
    public void setMusicShare(MusicShareSubPresenter MusicShare) {
        this.mMusicShare = MusicShare;
    }

    /**
     * Stored only, as with setMusicShare, since executeBindings does not read this field.
     */
    @Override
    public void setRoomAvatar(RoomSeatSubPresenter RoomAvatar) {
        this.mRoomAvatar = RoomAvatar;
    }

    /**
     * Unlike the other two setters, this one observes the presenter and schedules a rebind.
     */
    @Override
    public void setRoomTitle(RoomTitleSubPresenter RoomTitle) {
        // Registers the new presenter in local slot 2, replacing any earlier one, so its change
        // events reach onFieldChange case 2.
        updateRegistration(2, RoomTitle);
        this.mRoomTitle = RoomTitle;
        synchronized(this) {
            // Bit 0x4 makes the next executeBindings push this presenter into the header.
            mDirtyFlags |= 0x4L;
        }
        // Property ID 5 is the same ID setVariable routes to this setter, so listeners on this
        // binding hear of the new title.
        notifyPropertyChanged(5);
        super.requestRebind();
    }


    /**
     * Routes a change event from an observed slot to its handler; slot numbers are those passed to
     * updateRegistration and to the super constructor's count, and an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMusicShare((MusicShareSubPresenter) object, fieldId);
            case 1 :
                return onChangeRoomAvatar((RoomSeatSubPresenter) object, fieldId);
            case 2 :
                return onChangeRoomTitle((RoomTitleSubPresenter) object, fieldId);
            case 3 :
                return onChangeChatRoomHeader((ViewNormalRoomHeaderLayoutBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to field ID 0, a change of the whole object, by OR-ing its slot's
     * bit; any other property ID returns false and leaves the flags alone, so a title event with
     * field ID 0 sets 0x4 while one with field ID 3 sets nothing.
     */
    private boolean onChangeMusicShare(MusicShareSubPresenter MusicShare, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRoomAvatar(RoomSeatSubPresenter RoomAvatar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRoomTitle(RoomTitleSubPresenter RoomTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 is set here but executeBindings does not test it; the header still runs on every
     * pass through executeBindingsOn.
     */
    private boolean onChangeChatRoomHeader(ViewNormalRoomHeaderLayoutBinding ChatRoomHeader, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on a rebind pass: takes and clears the dirty bits, updates the header's title if
     * needed, then runs the header and any inflated stubs.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock means a change arriving mid-pass sets fresh bits for
        // the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The presenter is read once into a local so the header receives one consistent value for
        // this pass.
        RoomTitleSubPresenter roomTitle = mRoomTitle;

        // room title changed or everything invalidated
        if ((dirtyFlags & 0x14L) != 0) {
            // Mask 0x14 is 0x4 | 0x10: after setRoomTitle the flags are 0x4 and 0x4 & 0x14 = 0x4,
            // so the header is updated; flags of 0x8 alone give 0 and skip this, and a null
            // presenter is passed on as is.
            chatRoomHeader.setRoomTitle(roomTitle);
        }
        // Runs the header's pending bindings in this pass whether or not its title changed, so
        // changes inside the header are applied too.
        executeBindingsOn(chatRoomHeader);
        // A proxy has a binding only once its stub is inflated, so stubs not yet inflated are
        // skipped; the same check repeats for each of the seven.
        if (stubAllRoomReceiveGiftAnim.getBinding() != null) {
            executeBindingsOn(stubAllRoomReceiveGiftAnim.getBinding());
        }
        if (stubChatRoomExpressionOperation.getBinding() != null) {
            executeBindingsOn(stubChatRoomExpressionOperation.getBinding());
        }
        if (stubChatRoomGiftAnimLayer.getBinding() != null) {
            executeBindingsOn(stubChatRoomGiftAnimLayer.getBinding());
        }
        if (stubChatRoomNoteInfoLayout.getBinding() != null) {
            executeBindingsOn(stubChatRoomNoteInfoLayout.getBinding());
        }
        if (stubChatRoomOwnerActionView.getBinding() != null) {
            executeBindingsOn(stubChatRoomOwnerActionView.getBinding());
        }
        if (stubChatRoomOwnerDice.getBinding() != null) {
            executeBindingsOn(stubChatRoomOwnerDice.getBinding());
        }
        if (stubChatRoomWarning.getBinding() != null) {
            executeBindingsOn(stubChatRoomWarning.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
}
