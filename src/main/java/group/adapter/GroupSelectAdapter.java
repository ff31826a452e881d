/*
 * Shows groups as selectable rows, each with an avatar, name, area, member count and a checkbox,
 * and tracks which group ids are checked. getView hands each item to bindView. bindView reuses a
 * ViewHolder stored as the row's tag, records the group id in it, and fills the row from
 * GroupInfoManager's cached entry. For a dirty entry it also starts a fetch, whose result is
 * posted through the supplied Handler and applied only if the holder still shows the same group.
 * toggleSelection changes mSelectedIds within the limit from setMaxCount and passes the whole list
 * to the listener; mMaxCount starts at 0, so until it is set every new selection is refused with a
 * toast.
 */
package group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.ui.BaseListAdapter;

import group.GroupIdCallback;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;
import group.photo.GroupAvatarLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class GroupSelectAdapter extends BaseListAdapter {

    /**
     * Checked group ids in the order they were added. getSelectedIds and the listener callback
     * both receive this list object itself, not a copy made here.
     */
    private List<Integer> mSelectedIds = new ArrayList<Integer>();

    private ImageOptions mImageOptions;// 头像加载参数
    /**
     * Built once by getDefaultAvatar, then reused for every row whose info is null or has an empty
     * name.
     */
    private Bitmap mDefaultBitmap;
    private GroupIdCallback mSelectListener;
    /**
     * Selection limit. A value of 1 makes a new pick replace the old one; any other value caps how
     * many ids can be held.
     */
    private int mMaxCount;
    /**
     * Receives the row refreshes produced in the fetch callback of requestGroupInfo, so
     * fillViewHolder runs on this handler's thread.
     */
    private Handler mHandler;

    /**
     * The adapter starts with an empty item list. Avatars are not rounded and show the failure
     * drawable both while loading and on failure.
     */
    public GroupSelectAdapter(Context context, Handler handler) {
        super(context, new ArrayList<GroupInfo>());

        mHandler = handler;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        mImageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        GroupInfo groupInfo = (GroupInfo) item;
        return bindView(groupInfo, position, convertView, parent);
    }

    /**
     * Inflates the row and its holder only when there is no convertView; otherwise it takes the
     * holder back from the view tag.
     */
    public View bindView(GroupInfo groupInfo, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_group_selector, null);
            viewHolder = new ViewHolder();
            viewHolder.mAvatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_group_avatar);
            viewHolder.mNameView = (TextView) convertView.findViewById(R.id.text_room_name);
            viewHolder.mLocationView = (TextView) convertView.findViewById(R.id.text_location);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
            viewHolder.mDescripView = (TextView) convertView.findViewById(R.id.text_group_room_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Storing the id lets the fetch callback detect that this view has since been recycled for
        // another group.
        viewHolder.mGroupId = groupInfo.getGroupId();

        // Cached info is used directly unless it is dirty; a dirty entry is shown as it is and a
        // fetch is triggered to refresh the row when the result arrives.
        GroupInfo group = GroupInfoManager.getGroupInfoOrDefault(groupInfo.getGroupId());
        if (!group.isDirty()) {
            fillViewHolder(viewHolder, group);
        } else {
            fillViewHolder(viewHolder, group);
            // fillViewHolder sets the checkbox only when the info has a name, so without this line
            // a nameless entry would keep the recycled row's checked state.
            viewHolder.mCheckBox.setChecked(mSelectedIds.contains(groupInfo.getGroupId()));
            requestGroupInfo(groupInfo.getGroupId(), viewHolder);
        }

        return convertView;
    }

    /**
     * Asks GroupInfoManager for fresh info. A null result or a timeout leaves the row as it is.
     */
    private void requestGroupInfo(int groupId, final ViewHolder viewHolder) {
        GroupInfoManager.getGroupInfo(groupId, new Callback() {
            @Override
            public void onCallback(int i, int i1, Object o) {
                onInfoLoaded(i, i1, (GroupInfo) o);
            }

            @Override
            public void onTimeout(int i) {

            }

            public void onInfoLoaded(int stateCode, int reason, final GroupInfo groupInfo) {
                if (groupInfo == null) {
                    return;
                }

                // 视图已被复用到其他群组时不再刷新
                if (groupInfo.getGroupId() != viewHolder.mGroupId) {
                    return;
                }

                // The view is filled on the handler's thread rather than on the thread that runs
                // the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fillViewHolder(viewHolder, groupInfo);
                    }
                });
            }

        }, true);
    }

    /**
     * If the info is null or its name is empty, all three text views are hidden, the default
     * avatar is shown and the checkbox is left untouched. Otherwise the texts, checkbox and avatar
     * are filled from the info.
     */
    private void fillViewHolder(ViewHolder viewHolder, final GroupInfo groupInfo) {

        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getName())) {
            viewHolder.mNameView.setVisibility(View.GONE);
            viewHolder.mLocationView.setVisibility(View.GONE);
            viewHolder.mDescripView.setVisibility(View.GONE);

            viewHolder.mAvatarView.setImageBitmap(getDefaultAvatar());

        } else {
            viewHolder.mNameView.setVisibility(View.VISIBLE);
            viewHolder.mLocationView.setVisibility(View.VISIBLE);
            viewHolder.mDescripView.setVisibility(View.VISIBLE);

            if (groupInfo.getName() != null) {
                // The name is run through emoji parsing and ellipsized with a limit of 180.
                ViewHelper.setEllipsize(viewHolder.mNameView, ParseIOSEmoji.getContainFaceString(getContext(), groupInfo.getName(),
                        ParseIOSEmoji.EmojiType.SMALL), 180);
            } else {
                viewHolder.mNameView.setText(groupInfo.getGroupId() + "");
            }

            // The area line is shown only when the area is non-empty, which overrides the VISIBLE
            // set just above.
            if (TextUtils.isEmpty(groupInfo.getArea())) {
                viewHolder.mLocationView.setVisibility(View.GONE);
            } else {
                viewHolder.mLocationView.setVisibility(View.VISIBLE);
                viewHolder.mLocationView.setText(groupInfo.getArea());
            }

            viewHolder.mDescripView.setText(getContext().getString(R.string.group_member_count, groupInfo.getMemberCount()));
            viewHolder.mCheckBox.setChecked(mSelectedIds.contains(groupInfo.getGroupId()));

            GroupAvatarLoader.loadAvatar(groupInfo.getGroupId(), viewHolder.mAvatarView, mImageOptions);
        }
    }

    /**
     * If the id is already held, it is removed and the box unchecked. With mMaxCount 1, a new pick
     * replaces the old one: held [7], tap 12 gives [12], and notifyDataSetChanged redraws the row
     * for 7 as unchecked. With other limits, a pick at capacity shows a toast and returns without
     * calling the listener. For example, limit 3 with 3 ids held refuses the 4th.
     */
    public void toggleSelection(ViewHolder holder, GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        int groupId = groupInfo.getGroupId();

        if (mSelectedIds.contains(groupId)) {
            // The cast selects List.remove(Object). Without it, an id of 5 would remove the
            // element at index 5.
            mSelectedIds.remove((Object) groupId);//注意参数要对象类型
            holder.mCheckBox.setChecked(false);

        } else {
            if (mMaxCount == 1) {
                if (mSelectedIds.size() < mMaxCount) {
                    mSelectedIds.add(groupId);
                    holder.mCheckBox.setChecked(true);
                } else {
                    mSelectedIds.clear();
                    mSelectedIds.add(groupId);
                    holder.mCheckBox.setChecked(true);
                    notifyDataSetChanged();
                }
            } else {
                if (mSelectedIds.size() < mMaxCount) {
                    mSelectedIds.add(groupId);
                    holder.mCheckBox.setChecked(true);
                } else {
                    AppUtils.showToast(getContext().getString(R.string.common_over_max_choice, mMaxCount));
                    return;
                }
            }
        }

        // Runs after every change that is kept, including removals, and passes the live selection
        // list.
        if (mSelectListener != null) {
            mSelectListener.onIdsReceived(mSelectedIds);
        }

    }

    /**
     * Decodes the placeholder resource on the first call and applies the adapter's image options
     * through roundedIfNeeded, then caches the result.
     */
    private Bitmap getDefaultAvatar() {
        if (mDefaultBitmap == null) {
            Resources resources = getContext().getResources();
            Bitmap defaultDrawable = BitmapGenerator.decodeResource(resources, R.drawable.icon_chat_room_decorating);
            mDefaultBitmap = ImageHelper.roundedIfNeeded(getContext().getResources(), defaultDrawable, mImageOptions);
        }
        return mDefaultBitmap;
    }

    public void setSelectListener(GroupIdCallback listener) {
        this.mSelectListener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
    }

    public static class ViewHolder {
        int mGroupId;

        RecyclingImageView mAvatarView;

        TextView mNameView;

        TextView mLocationView;

        TextView mDescripView;

        CheckBox mCheckBox;
    }

    public List<Integer> getSelectedIds() {
        return mSelectedIds;
    }

}
