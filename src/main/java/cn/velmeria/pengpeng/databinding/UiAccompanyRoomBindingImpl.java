/*
 * Binds the accompany-room layout's views into one object. A fixed table maps each view id to a
 * slot, the library fills a 40-slot array from the root view, and the private constructor passes
 * each slot, cast to its view type, to the parent class. The constructor then clears three view
 * tags, links three lazily inflated stubs back to this binding, tags the root and marks everything
 * dirty. Rebinding holds no variables of its own: it only forwards execution to whichever stubs
 * have been inflated, using a dirty-flag word guarded by this object's lock.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import cn.velmeria.pengpeng.R;

public class UiAccompanyRoomBindingImpl extends UiAccompanyRoomBinding {

    /**
     * No included layouts are described, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each layout view id to its index in the bindings array. The indexes run from 3 to 39;
     * slots 0, 1 and 2 have no entry here, yet the constructor still reads them.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.accompany_header_layout, 3);
        sViewsWithIds.put(R.id.chat_room_music_play_min_layout, 4);
        sViewsWithIds.put(R.id.chat_room_movie_play_time_control, 5);
        sViewsWithIds.put(R.id.full_video_container, 6);
        sViewsWithIds.put(R.id.accompany_heart_anim_layout, 7);
        sViewsWithIds.put(R.id.accompany_show_view_heart, 8);
        sViewsWithIds.put(R.id.accompany_video_seat_view, 9);
        sViewsWithIds.put(R.id.chat_room_message_view, 10);
        sViewsWithIds.put(R.id.label_layout, 11);
        sViewsWithIds.put(R.id.layout_topic, 12);
        sViewsWithIds.put(R.id.chat_room_topic_label, 13);
        sViewsWithIds.put(R.id.chat_room_topic_text, 14);
        sViewsWithIds.put(R.id.pet_room_layout, 15);
        sViewsWithIds.put(R.id.chat_room_red_packet, 16);
        sViewsWithIds.put(R.id.accompany_danmaku_input_box, 17);
        sViewsWithIds.put(R.id.msg_recycler_view, 18);
        sViewsWithIds.put(R.id.new_msg_remind, 19);
        sViewsWithIds.put(R.id.chat_room_accompany_room_heart, 20);
        sViewsWithIds.put(R.id.chat_room_like_view, 21);
        sViewsWithIds.put(R.id.accompany_doutu_layout, 22);
        sViewsWithIds.put(R.id.chat_room_operation_active, 23);
        sViewsWithIds.put(R.id.stub_chat_room_warning, 24);
        sViewsWithIds.put(R.id.stub_chat_room_gift_anim_layer, 25);
        sViewsWithIds.put(R.id.stub_all_room_receive_gift_anim, 26);
        sViewsWithIds.put(R.id.chat_room_play_beckon_pet_svga, 27);
        sViewsWithIds.put(R.id.room_magic_finger_layout, 28);
        sViewsWithIds.put(R.id.room_heart_fly_anim, 29);
        sViewsWithIds.put(R.id.chat_room_magic_finger_view, 30);
        sViewsWithIds.put(R.id.accompany_video_paster_view, 31);
        sViewsWithIds.put(R.id.accompany_video_paster, 32);
        sViewsWithIds.put(R.id.accompany_video_paster_tips, 33);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_layout, 34);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_a, 35);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_div, 36);
        sViewsWithIds.put(R.id.daodao_spread_command_tips, 37);
        sViewsWithIds.put(R.id.chat_room_dynamic_msg, 38);
        sViewsWithIds.put(R.id.chat_room_monuts_svga, 39);
    }

    public UiAccompanyRoomBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The slot count 40 is one more than the highest index, 39, that the table or the
        // constructor uses, so every cast below stays inside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments are positional and must follow the parent constructor's parameter order exactly.
     * Each cast matches the type at that position, and the 0 is the count of observed local
     * fields, which fits onFieldChange never reacting to a field.
     */
    private UiAccompanyRoomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (chatroom.accompanyroom.widget.AccompanyRoomInputBox) bindings[17]
            , (android.widget.LinearLayout) bindings[22]
            , (android.view.View) bindings[3]
            , (android.widget.RelativeLayout) bindings[7]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[8]
            , (android.widget.ImageView) bindings[32]
            , (chatroom.core.widget.HintBubbleView) bindings[33]
            , (android.widget.RelativeLayout) bindings[31]
            , (chatroom.accompanyroom.widget.AccompanyVideoSeatView) bindings[9]
            , (chatroom.accompanyroom.widget.AccompanyRoomHeartView) bindings[20]
            , (chatroom.core.widget.DynamicMessageView) bindings[38]
            , (chatroom.daodao.widget.DaodaoLikeView) bindings[21]
            , (chatroom.core.widget.MagicFingerView) bindings[30]
            , (android.widget.RelativeLayout) bindings[2]
            , (chatroom.core.widget.RoomMessageView) bindings[10]
            , (common.svga.YWSVGAView) bindings[39]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[23]
            , (com.opensource.svgaplayer.SVGAImageView) bindings[27]
            , (chatroom.common.widget.RedPacketView) bindings[16]
            , (common.widget.inputbox.RelativeInputSmoothSwitchRoot) bindings[0]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[35]
            , (android.view.View) bindings[36]
            , (android.widget.RelativeLayout) bindings[34]
            , (chatroom.video.widget.ChatRoomFullVideoView) bindings[6]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[1]
            , (common.widget.YWInterceptRecyclerView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.FrameLayout) bindings[15]
            , (chatroom.accompanyroom.widget.AccompanyFlyView) bindings[29]
            , (chatroom.core.widget.GiftMessageBulletinAnimGroupLayout) bindings[28]
            , new android.databinding.ViewStubProxy((android.view.ViewStub) bindings[26])
            , new android.databinding.ViewStubProxy((android.view.ViewStub) bindings[25])
            , new android.databinding.ViewStubProxy((android.view.ViewStub) bindings[24])
            );
        // Tags on these three views are cleared once the views have been captured as fields.
        this.chatRoomMainMusicAndRecordIcon.setTag(null);
        this.chatRoomRootLayout.setTag(null);
        this.mainContainer.setTag(null);
        // Each stub proxy learns its owning binding, so a binding created when the stub later
        // inflates is tied to this one.
        this.stubAllRoomReceiveGiftAnim.setContainingBinding(this);
        this.stubChatRoomGiftAnimLayer.setContainingBinding(this);
        this.stubChatRoomWarning.setContainingBinding(this);
        // Stores this binding on the root view so it can be found from that view later;
        // invalidateAll then schedules the first binding pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets the single dirty bit, replacing the all-ones start value; requestRebind is called
        // outside the lock to schedule executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a rebind is still owed; the lock keeps this read consistent
            // with the writes in invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // No variables are kept: any id and value are accepted without being stored, and true is
        // returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step, so an invalidation that arrives while the
        // stubs are processed sets fresh flags for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only inflated stubs carry a binding to execute
        if (this.stubAllRoomReceiveGiftAnim.getBinding() != null) {
            // executeBindingsOn runs the child binding's pending work now, as part of this pass.
            executeBindingsOn(this.stubAllRoomReceiveGiftAnim.getBinding());
        }
        if (this.stubChatRoomGiftAnimLayer.getBinding() != null) {
            executeBindingsOn(this.stubChatRoomGiftAnimLayer.getBinding());
        }
        if (this.stubChatRoomWarning.getBinding() != null) {
            executeBindingsOn(this.stubChatRoomWarning.getBinding());
        }
    }

    /**
     * Starts with every bit set. Field initializers run after the parent constructor returns, and
     * invalidateAll at the end of the constructor then narrows the value to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
