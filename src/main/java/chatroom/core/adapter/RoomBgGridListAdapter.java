/*
 * Binds each room background entry into a grid cell and turns a tap into a background change.
 * bindView reuses a cell's holder, and fillItem resets every toggled view before picking one of
 * three layouts from the type id: 0 shows a bundled image, -1 shows the custom picture named by
 * RoomUIManager's cached string, and any other id shows a preset image with up to three magic
 * items. onBgClick compares the tapped id with ChatRoomManager's current id, then requests that
 * background, re-sends the cached custom picture, or opens the gallery through pickCustomBg. One
 * shared options object sets the placeholder and failure image for every network load here.
 */
package chatroom.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.accompanyroom.bulletin.AccompanyRoomManager;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomBackgroundManager;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.MagicInfo;
import chatroom.core.model.RoomBgInfo;

import api.cpp.request.ChatRoomRequest;
import api.request.AvatarBackgroundApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.access.FeatureGate;
import common.config2.ConfigKey;
import common.file.FileUriHelper;
import common.gallery_new.GalleryBuilder;
import common.util.StoragePaths;
import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间背景信息Gridview适配器
 */
public class RoomBgGridListAdapter extends BaseListAdapter {
    /**
     * Built once in the constructor and passed to every image load in this adapter, including each
     * nested RoomBgMagicAdapter.
     */
    private ImageOptions options;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((RoomBgInfo) item, position, convertView, parent);
    }

    public RoomBgGridListAdapter(Context context) {
        super(context);

        // Images stay square, and the same drawable is shown both while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        options = builder.build();
    }

    public View bindView(final RoomBgInfo item, int position, View convertView, ViewGroup parent) {
        View convertViewActual = convertView;
        BgGridItemHolder holder;
        // A fresh cell looks up its views once and keeps them in a holder tag. A recycled cell
        // reuses that tag, so its views still carry the previous item's state until fillItem
        // clears it.
        if (convertViewActual == null) {
            convertViewActual = getLayoutInflater().inflate(R.layout.item_room_bg_gridview, parent, false);
            holder = new BgGridItemHolder();
            holder.titleView = (TextView) convertViewActual.findViewById(torvedor.base.R.id.title);
            holder.bgView = (RecyclingImageView) convertViewActual.findViewById(R.id.bg_view);
            holder.selectedView = (ImageView) convertViewActual.findViewById(R.id.riv_selected);
            holder.loadingView = (ProgressBar) convertViewActual.findViewById(R.id.riv_loading);
            holder.nameView = (TextView) convertViewActual.findViewById(R.id.magic_name);
            holder.memberGridView = (WrapHeightGridView) convertViewActual.findViewById(R.id.magic_list);
            holder.lineView = (ImageView) convertViewActual.findViewById(R.id.line_img);
            holder.customBgView = (RecyclingImageView) convertViewActual.findViewById(R.id.bg_custom_view);
            holder.customMaskView = (RelativeLayout) convertViewActual.findViewById(R.id.bg_custom_mask);
            convertViewActual.setTag(holder);
        } else {
            holder = (BgGridItemHolder) convertViewActual.getTag();
        }
        fillItem(holder, item,position);
        final View finalConvertView = convertViewActual;
        final BgGridItemHolder finalHolder = holder;

        // The listener is set on every bind so that it captures the current item and holder, not
        // those of the item the recycled cell showed before.
        convertViewActual.setOnClickListener(v -> onBgClick(item, finalHolder, finalConvertView));

        return convertViewActual;
    }

    private void onBgClick(RoomBgInfo item, BgGridItemHolder finalHolder, View finalConvertView) {
        // A tap does nothing when the tapped id already equals the current one, unless the current
        // id is 999. For example, current 5 and tapped 5 is ignored, while current 999 and tapped
        // 999 still runs the 999 branch.
        if (ChatRoomManager.getRoomBgId() == 999 || ChatRoomManager.getRoomBgId() != item.getRoomBgId()) {
            if (item.getRoomBgId() != 999) {
                finalHolder.loadingView.setVisibility(View.VISIBLE);
                // Asks the server for the preset background and posts message 40120310 with arg 0
                // and the id. The spinner stays on until the cell is rebound, because
                // resetItemState hides it.
                ChatRoomRequest.setBackground(item.getRoomBgId());
                MessageProxy.sendMessage(40120310, 0, item.getRoomBgId());
            } else {
                // A non-empty cached picture is re-sent with arg 2 when the current id is not 999.
                // Otherwise the gallery opens if the feature gate allows, and if not, a toast is
                // shown.
                if (ChatRoomManager.getRoomBgId() != 999 && !"".equals(RoomUIManager.getCachedString())) {
                    ChatRoomRequest.pictureFight(RoomUIManager.getCachedString());
                    finalHolder.loadingView.setVisibility(View.VISIBLE);
                    MessageProxy.sendMessage(40120310, 2, RoomUIManager.getCachedString());
                    
                } else if (FeatureGate.getInstance().canUseRoomBackground()) {
                    pickCustomBg();
                    finalHolder.loadingView.setVisibility(View.VISIBLE);
                } else {

                    // The toast text is formatted with the configured limit, with 5 as the
                    // fallback passed to getInt.
                    int limit = ConfigKey.getInt(ConfigKey.ROOM_BG_LIMIT, 5);
                    String text = String.format(getContext().getString(R.string.set_custom_room_bg_faild), limit);


                    AppUtils.showToast(text);
                }

            }

        }
    }

    private void fillItem(BgGridItemHolder holder, RoomBgInfo item, int position) {
        holder.titleView.setText(item.getBackgroundName());

        // Runs before any branch so that a recycled cell carries no selection, spinner, mask or
        // hidden row from its previous item.
        resetItemState(holder);
        // Type 0 uses one of two bundled drawables, depending on whether the room is public, and
        // hides the magic row, the divider and the custom image.
        if (item.getBgTypeId() == 0) {
            if (ChatRoomManager.isPublicRoom()) {
                holder.bgView.setImageURI("res://drawable/2131230815");
            } else {
                holder.bgView.setImageURI("res://drawable/2131233408");
            }
            holder.nameView.setVisibility(View.GONE);
            holder.memberGridView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.customBgView.setVisibility(View.GONE);

        } else if (item.getBgTypeId() == -1) {
            holder.customBgView.setVisibility(View.VISIBLE);
            // An empty cached string shows a bundled placeholder without the mask. With the auto
            // flag set, the string is used as a local file path; otherwise it is turned into a
            // download URL.
            if (!"".equals(RoomUIManager.getCachedString())) {
                if (RoomUIManager.isAutoFlag()) {
                    Uri fileUri = Uri.parse("file:/" + "/" + RoomUIManager.getCachedString());
                    holder.customBgView.setImageURI(fileUri);
                } else {
                    RoomBackgroundManager.displayUrl(AvatarBackgroundApi.getImageUrl(RoomUIManager.getCachedString()), holder.customBgView, options);
                }
                holder.customMaskView.setVisibility(View.VISIBLE);
            } else {
                holder.customBgView.setImageURI("res://drawable/2131233407");
            }
            holder.nameView.setVisibility(View.GONE);
            holder.memberGridView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.customBgView.setVisibility(View.GONE);
            RoomBackgroundManager.displayRoomImage(item.getRoomBgId(), holder.bgView, options);
            List<MagicInfo> infolist = item.getMagicInfoList();
            // A new magic adapter is built on every bind. It shows at most three items: a list of
            // five is cut to subList(0, 3), which holds positions 0 to 2.
            if (!infolist.isEmpty()) {
                RoomBgMagicAdapter adapter = new RoomBgMagicAdapter(getContext(), options);

                if (infolist.size() > 3) {
                    adapter.setItems(infolist.subList(0, 3));
                } else {
                    adapter.setItems(infolist);
                }
                holder.memberGridView.setAdapter(adapter);
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.memberGridView.setVisibility(View.GONE);
            }


        }
        // The tick shows only on the cell whose id matches the room's current background.
        if (ChatRoomManager.getRoomBgId() == item.getRoomBgId()) {
            holder.selectedView.setVisibility(View.VISIBLE);
        }
        // The 999 cell shows its spinner again on every rebind while RoomUIManager's flag is on,
        // even though resetItemState hid it.
        if (item.getRoomBgId() == 999) {
            if (RoomUIManager.isFlagAh()) {
                holder.loadingView.setVisibility(View.VISIBLE);
            }

        }
        // The last cell never draws a divider, whatever its type.
        if (position==getCount()-1){
            holder.lineView.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the adapter's context to be an Activity, because the code reads its window and
     * starts the gallery from it. The crop writes to the file at the accompany background path,
     * and the crop rect equals the window's visible frame, so a 1080x1920 frame gives a 1080x1920
     * crop with that aspect. Only one picture can be picked, and the camera is hidden.
     */
    private void pickCustomBg() {
        AccompanyRoomManager.setMode(3);
        Uri uri = FileUriHelper.getUriForFile(getContext(), new File(StoragePaths.getAccompanyBgPath()));
        Rect displayFrame = new Rect();
        Window window = ((Activity) getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayFrame);
        Rect cropRect = new Rect(0, 0, (int) (1.0 * displayFrame.width()), (int) (1.0 * displayFrame.height()));
        ArrayList<String> pictureList = new ArrayList<>();
        GalleryBuilder.newBuilder().setSelectedList(pictureList).setMaxCount(1).setCropWithAspect(uri, cropRect, displayFrame).setShowCamera(false).start(((Activity) getContext()));
       
    }

    /**
     * Restores the default visibility of every view that fillItem toggles. The title and images
     * are overwritten on each bind, so they are not reset here.
     */
    private void resetItemState(BgGridItemHolder holder) {
        holder.selectedView.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.GONE);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.memberGridView.setVisibility(View.VISIBLE);
        holder.lineView.setVisibility(View.VISIBLE);
        holder.customBgView.setVisibility(View.GONE);
        holder.customMaskView.setVisibility(View.GONE);
    }


    private class BgGridItemHolder {

        private TextView titleView;
        private RecyclingImageView bgView;
        private ImageView selectedView;
        private ProgressBar loadingView;
        private TextView nameView;
        private WrapHeightGridView memberGridView;
        private ImageView lineView;
        private RecyclingImageView customBgView;
        private RelativeLayout customMaskView;
    }


}
