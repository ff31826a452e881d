/*
 * Binds the music room header layout. It observes a roomTitle presenter and applies two click
 * listeners taken from it to the limit-speak and limit-join views. setRoomTitle registers the
 * presenter in local slot 0, sets dirty bit 0 and schedules a rebind; executeBindings then reads
 * and applies the listeners. Dirty bit 1 marks a full invalidation. All dirty bits are read and
 * written under the binding's own lock.
 */
package cn.velmeria.pengpeng.databinding;

import android.view.View;

public class ViewMusicHeaderBindingImpl extends ViewMusicHeaderBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No includes: this layout embeds no other bound layouts.
        sIncludes = null;
        // Slots 1 and 2 are missing from this id map. Those are the two views that receive
        // listeners, and their tags are cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_minimize, 3);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_exit_btn, 4);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_room_name, 5);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_invite_btn, 6);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_reconnect_loading, 7);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.music_room_message, 8);
        sViewsWithIds.put(cn.velmeria.pengpeng.R.id.chat_room_pcs_alive_dots, 9);
    }

    public ViewMusicHeaderBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Ten binding slots, 0 through 9; slot 0 is the root RelativeLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ViewMusicHeaderBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, which setRoomTitle and onFieldChange use for roomTitle.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (cn.velmeria.lmkit.widget.DrawableCenterTextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags on the bound views and on the root, so none keeps a tag once the views
        // are mapped.
        this.chatRoomMainTimeLimitSpeakView.setTag(null);
        this.chatRoomToolsLimitJoin.setTag(null);
        this.musicRoomHeader.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any bits with the full-invalidation bit (0x2), which also passes the
                // 0x3 mask checked in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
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
        // Moves the change registration in slot 0 to the new presenter; passing null clears the
        // slot.
        updateRegistration(0, RoomTitle);
        this.mRoomTitle = RoomTitle;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 5 is the same id that setVariable routes to setRoomTitle. Observers of this
        // binding hear of the replacement before the rebind is scheduled.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRoomTitle((chatroom.core.presenters.RoomTitleSubPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRoomTitle(chatroom.core.presenters.RoomTitleSubPresenter RoomTitle, int fieldId) {
        // Only field id 0 sets bit 0 and triggers a rebind; changes reported under other field ids
        // are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and cleared under the lock, so changes made while binding runs set
        // fresh bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        chatroom.core.presenters.RoomTitleSubPresenter roomTitle = mRoomTitle;
        // The listeners default to null, so if roomTitle is null the views get null listeners,
        // which clears any earlier ones.
        android.view.View.OnClickListener roomTitleOnLimitJoinClickListenerAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener roomTitleOnLimitSpeakClickListenerAndroidViewViewOnClickListener = null;

        // Mask 0x3 covers bit 0 (roomTitle) and bit 1 (full invalidation). For example, right
        // after construction the flags are 0x2, and 0x2 & 0x3 = 0x2 is nonzero, so the listeners
        // are read.
        if ((dirtyFlags & 0x3L) != 0) {



                if (roomTitle != null) {
                    // read roomTitle.onLimitSpeakClickListener
                    roomTitleOnLimitSpeakClickListenerAndroidViewViewOnClickListener = ((android.view.View.OnClickListener)roomTitle.get("onLimitSpeakClickListener"));
                    // read roomTitle.onLimitJoinClickListener
                    roomTitleOnLimitJoinClickListenerAndroidViewViewOnClickListener = ((android.view.View.OnClickListener)roomTitle.get("onLimitJoinClickListener"));
                }
        }
        // Uses the same mask, so the views are updated exactly when the listeners were just read.
        if ((dirtyFlags & 0x3L) != 0) {

            this.chatRoomMainTimeLimitSpeakView.setOnClickListener(roomTitleOnLimitSpeakClickListenerAndroidViewViewOnClickListener);
            this.chatRoomToolsLimitJoin.setOnClickListener(roomTitleOnLimitJoinClickListenerAndroidViewViewOnClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): roomTitle
        flag 1 (0x2L): null
    flag mapping end*/
}
