/*
 * Binds a chat room header layout to a RoomTitleSubPresenter. setRoomTitle or setVariable
 * registers the presenter for change callbacks, sets a dirty bit and requests a rebind.
 * executeBindings then reads the room name, the online status and three click listeners from the
 * presenter by string key and pushes them onto the header views. Room-name clicks go through a
 * reusable OnClickListenerImpl that forwards to the presenter. All methods share mDirtyFlags under
 * synchronized(this): bit 0x1 marks a presenter change and bit 0x2 a full invalidation.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import chatroom.core.presenters.RoomTitleSubPresenter;

import cn.velmeria.pengpeng.R;

public class ViewNormalRoomHeaderLayoutBindingImpl extends ViewNormalRoomHeaderLayoutBinding  {

    /**
     * There are no included layouts. The id map fills slots 6 to 10 of the bindings array; slots 0
     * to 5 are the root and the five views whose tags the constructor clears.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_room_minimize, 6);
        sViewsWithIds.put(R.id.chat_room_name_layout, 7);
        sViewsWithIds.put(R.id.chat_room_invite_btn, 8);
        sViewsWithIds.put(R.id.chat_room_reconnect_loading, 9);
        sViewsWithIds.put(R.id.chat_room_pcs_alive_dots, 10);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private OnClickListenerImpl mRoomTitleOnRoomNameClickAndroidViewViewOnClickListener;

    public ViewNormalRoomHeaderLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Resolves the 11 views of the inflated tree into an array indexed by slot, which the
        // private constructor hands out by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ViewNormalRoomHeaderLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: slot 0, the presenter registered in
        // setRoomTitle.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (cn.velmeria.lmkit.widget.DrawableCenterTextView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.TextView) bindings[4]
            );
        // Clearing these tags and the root's tag removes the layout markers mapBindings used to
        // find the views, before setRootTag links the root to this binding.
        this.chatRoomExitBtn.setTag(null);
        this.chatRoomMainTimeLimitSpeakView.setTag(null);
        this.chatRoomName.setTag(null);
        this.chatRoomOnlineStatus.setTag(null);
        this.chatRoomToolsLimitJoin.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues a first full bind, so the views are set even before any presenter arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, and 0x2 alone passes the 0x3 mask in
                // executeBindings, so every view is rebound from the current mRoomTitle.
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
        // Only id 5, the same id sent to notifyPropertyChanged in setRoomTitle, is handled here;
        // any other id returns false and changes nothing, and a value of the wrong type makes the
        // cast throw ClassCastException.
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
        // Ties the change callback to local field slot 0, so later property changes on this
        // presenter reach onFieldChange with localFieldId 0.
        updateRegistration(0, RoomTitle);
        this.mRoomTitle = RoomTitle;
        synchronized(this) {
            // Bit 0x1 makes the next executeBindings read the new presenter; a null one clears
            // every listener and both texts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field, so changes reported for any other slot are
                // ignored.
                return onChangeRoomTitle((RoomTitleSubPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRoomTitle(RoomTitleSubPresenter RoomTitle, int fieldId) {
        // Only field id 0 marks the presenter dirty; any other field id returns false and
        // schedules no rebind.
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
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change that arrives while the views
        // are updating sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Object roomTitleOnlineStatus = null;
        java.lang.Object roomTitleOnRoomExitClick = null;
        cn.velmeria.pengpeng.databinding.ViewNormalRoomHeaderLayoutBindingImpl.OnClickListenerImpl roomTitleOnRoomNameClickAndroidViewViewOnClickListener = null;
        java.lang.Object roomTitleRoomName = null;
        java.lang.Object roomTitleOnLimitSpeakClick = null;
        RoomTitleSubPresenter roomTitle = mRoomTitle;
        java.lang.Object roomTitleOnLimitJoinClick = null;

        // Either bit, 0x1 or 0x2, leads here; with a null presenter every local below stays null.
        if ((dirtyFlags & 0x3L) != 0) {



                // Values are looked up by string key and only cast at use, so a value that is not
                // an OnClickListener or CharSequence makes the casts below throw.
                if (roomTitle != null) {
                    // read roomTitle.onlineStatus
                    roomTitleOnlineStatus = roomTitle.get("onlineStatus");
                    // read roomTitle.onRoomExitClickListener
                    roomTitleOnRoomExitClick = roomTitle.get("onRoomExitClickListener");


                    // read (roomTitle)::onRoomNameClick
                    roomTitleOnRoomNameClickAndroidViewViewOnClickListener = (((mRoomTitleOnRoomNameClickAndroidViewViewOnClickListener == null) ? (mRoomTitleOnRoomNameClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mRoomTitleOnRoomNameClickAndroidViewViewOnClickListener).setValue(roomTitle));
                    // read roomTitle.roomName
                    roomTitleRoomName = roomTitle.get("roomName");
                    // read roomTitle.onLimitSpeakClickListener
                    roomTitleOnLimitSpeakClick = roomTitle.get("onLimitSpeakClickListener");
                    // read roomTitle.onLimitJoinClickListener
                    roomTitleOnLimitJoinClick = roomTitle.get("onLimitJoinClickListener");
                }
        }
        // With a null presenter, these calls remove all four click listeners and set both texts to
        // null.
        if ((dirtyFlags & 0x3L) != 0) {

            this.chatRoomExitBtn.setOnClickListener(((android.view.View.OnClickListener) roomTitleOnRoomExitClick));
            this.chatRoomMainTimeLimitSpeakView.setOnClickListener(((android.view.View.OnClickListener) roomTitleOnLimitSpeakClick));
            this.chatRoomName.setOnClickListener(roomTitleOnRoomNameClickAndroidViewViewOnClickListener);
            // TextViewBindingAdapter.setText leaves the room name alone when the text is
            // unchanged, while the online status below is always set directly.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.chatRoomName, ((java.lang.CharSequence) roomTitleRoomName));
            this.chatRoomOnlineStatus.setText(((java.lang.CharSequence) roomTitleOnlineStatus));
            this.chatRoomToolsLimitJoin.setOnClickListener(((android.view.View.OnClickListener) roomTitleOnLimitJoinClick));
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private RoomTitleSubPresenter value;
        /**
         * Returns itself only for a non-null presenter; a null presenter yields no listener rather
         * than one that would throw in onClick.
         */
        public OnClickListenerImpl setValue(RoomTitleSubPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view along, so the presenter can tell which view fired.
            this.value.onViewClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
