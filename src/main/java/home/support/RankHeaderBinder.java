/*
 * Fills the top-three header of several rank lists, with one slot per list entry. Each public bind
 * method resets all three slots to their no-data state and picks the avatar image options. It then
 * hides or shows the header background and binds entries 0, 1 and 2, where present, into the
 * first, second and third included layouts through a view holder. Couple, room and renlalia
 * headers each have their own binding class. The profile, werewolf, valbevo and invitation methods
 * only convert their records to RankUser and hand them to bindRenlaliaRank with a fixed itemType.
 * The imageOptions field carries the options chosen in a bind call into its item helpers.
 */
package home.support;

import android.databinding.DataBindingUtil;
import android.view.View;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.databinding.HeaderRankCoupleBinding;
import cn.velmeria.pengpeng.databinding.HeaderRankRoomBinding;
import cn.velmeria.pengpeng.databinding.HeaderRankRenlaliaBinding;

import java.util.ArrayList;
import java.util.List;

import chatroom.roomrank.model.RoomRankInfo;
import couple.model.CpValueRecord;
import valbevo.model.RankRecord;
import home.rank.CoupleRankViewHolder;
import home.rank.RoomRankViewHolder;
import home.rank.RenlaliaRankViewHolder;
import invitation.model.item.InvitationRank;
import profile.label2.ColorGroup;
import renlalia.model.RankUser;
import werewolf.model.Order;

/**
 * 排行榜单元头像绑定的工具类
 */

public class RankHeaderBinder {
    /**
     * Rebuilt by each bind call before any item is bound, so every slot in one header shares the
     * same options; round avatars for couple and renlalia headers, corner-rounded for room headers.
     */
    private ImageOptions imageOptions;

    /**
     * 绑定搭档排行的头像
     * @param rootView 头像所在的根试图
     * @param coupleData 头像所在的绑定数据
     */
    public void bindCoupleRank(View rootView,List<CpValueRecord> coupleData){
        // A null view or list returns before any view is touched, so the header keeps whatever a
        // previous bind left in it.
        if(rootView==null||coupleData==null){
            return;
        }
        HeaderRankCoupleBinding roomRankBinding=DataBindingUtil.bind(rootView);
        // With no binding for this root view, nothing is reset or bound.
        if(roomRankBinding==null){
            return;
        }
        // Must be set before the slots are bound, because bindCoupleItem reads the field rather
        // than taking the options as a parameter.
        imageOptions=createFullRoundedOptions();
        // Every slot starts as no-data on each call, so a slot beyond the list's size cannot keep
        // content from an earlier, longer list.
        ViewHelper.setVisibility(true,roomRankBinding.includeFirst.tvNoData,
                roomRankBinding.includeSecond.tvNoData,roomRankBinding.includeThird.tvNoData);
        ViewHelper.setVisibility(false,roomRankBinding.includeFirst.llHaveData,
                roomRankBinding.includeSecond.llHaveData,roomRankBinding.includeThird.llHaveData);
        // An empty list hides the background with INVISIBLE, which keeps its space in the layout,
        // and paints it white; any entry makes it visible and transparent.
        if (coupleData.size()<=0){
            roomRankBinding.rlRankBg.setVisibility(View.INVISIBLE);
            roomRankBinding.rlRankBg.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
        }else {
            roomRankBinding.rlRankBg.setVisibility(View.VISIBLE);
            roomRankBinding.rlRankBg.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
        }
        // Each slot is bound only when the list reaches that size, and entries past the third are
        // ignored; with two records the first and second slots are filled and the third keeps its
        // no-data state.
        if (coupleData.size()>=1){
            // A new view holder is created from the included layout on every call; the index 0, 1
            // or 2 goes to the holder as the slot position.
            bindCoupleItem(CoupleRankViewHolder.create(rootView.findViewById(R.id.includeFirst)),
                    coupleData.get(0),0);
        }
        if (coupleData.size()>=2){
            bindCoupleItem(CoupleRankViewHolder.create(rootView.findViewById(R.id.includeSecond)),
                    coupleData.get(1),1);
        }
        if (coupleData.size()>=3){
            bindCoupleItem(CoupleRankViewHolder.create(rootView.findViewById(R.id.includeThird)),
                    coupleData.get(2),2);
        }
    }
    /**
     * 绑定玩友排行头像
     * @param rootView 头像所在的根试图
     * @param renlaliaData 头像所在的绑定数据
     * @param itemType 绑定试图要显示的类型
     */
    public void bindRenlaliaRank(View rootView, List<RankUser> renlaliaData, int itemType) {
        if (rootView == null || renlaliaData == null){
            return;
        }
        HeaderRankRenlaliaBinding renlaliaRankBinding = DataBindingUtil.bind(rootView);
        if(renlaliaRankBinding == null) {
            return;
        }
        // Renlalia headers use the same fully round avatars as couple headers.
        imageOptions = createFullRoundedOptions();
        ViewHelper.setVisibility(true,renlaliaRankBinding.includeFirst.tvNoData,
                renlaliaRankBinding.includeSecond.tvNoData,renlaliaRankBinding.includeThird.tvNoData);
        // The data container in these slots is named llDataSet rather than llHaveData, because the
        // renlalia binding class has its own item layout.
        ViewHelper.setVisibility(false,renlaliaRankBinding.includeFirst.llDataSet,
                renlaliaRankBinding.includeSecond.llDataSet,
                renlaliaRankBinding.includeThird.llDataSet);
        if (renlaliaData.size()<=0){
            renlaliaRankBinding.rlRankBg.setVisibility(View.INVISIBLE);
            renlaliaRankBinding.rlRankBg.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
        }else {
            renlaliaRankBinding.rlRankBg.setVisibility(View.VISIBLE);
            renlaliaRankBinding.rlRankBg.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
        }

        // The same itemType is passed to all three slots, so one header shows a single display
        // type throughout.
        if (renlaliaData.size() >= 1) {
            bindRenlaliaItem(RenlaliaRankViewHolder.create(rootView.findViewById(R.id.includeFirst)),
                    renlaliaData.get(0), 0,itemType);
        }
        if (renlaliaData.size() >= 2) {
            bindRenlaliaItem(RenlaliaRankViewHolder.create(rootView.findViewById(R.id.includeSecond)),
                    renlaliaData.get(1), 1,itemType);
        }
        if (renlaliaData.size() >= 3) {
            bindRenlaliaItem(RenlaliaRankViewHolder.create(rootView.findViewById(R.id.includeThird)),
                    renlaliaData.get(2), 2,itemType);
        }
    }

    /**
     * 绑定资料排行的玩友头像
     * @param rootView 头像所在的根试图
     * @param richBanks 头像所在的绑定数据
     */
    public void bindProfileRank(View rootView, List<ColorGroup.ColorValue> richBanks) {
        // Each ColorValue becomes a RankUser built from 0, its red value, -1 and its blue value,
        // in that order; itemType -1 marks this source.
        List<RankUser> datas = new ArrayList<>();
        for(ColorGroup.ColorValue colorValue:richBanks){
            datas.add(new RankUser(0,colorValue.getRed(),-1,colorValue.getBlue()));
        }
        // Unlike the other public methods, the null check on rootView happens only inside this
        // call, after the list has been built.
        bindRenlaliaRank(rootView,datas,-1);

    }

    /**
     * 绑定狼人杀排行的玩友头像
     * @param rootView 头像所在的根试图
     * @param orders 头像所在的绑定数据
     * @param rankType 排行的类型
     */
    public void bindWerewolfRank(View rootView,List<Order> orders,int rankType){
        List<RankUser> datas=new ArrayList<>();
        for(Order order:orders){
            // When rankType is 4, getStar supplies the ranked value; any other type uses
            // getRankValue. An order with star 12 under type 4 gives a RankUser holding 12.
            datas.add(new RankUser(0,order.getUserId(),-1,rankType==4?order.getStar():order.getRankValue()));
        }
        // The itemType follows the same test: -2 when rankType is 4, otherwise -3.
        bindRenlaliaRank(rootView,datas,rankType==4?-2:-3);
    }

    /**
     * 绑定你画我猜的玩友排行头像
     * @param rootView 头像所在的根试图
     * @param rankRecordList 头像所在的绑定数据
     */
    public void bindValbeVoRank(View rootView,List<RankRecord> rankRecordList){
        List<RankUser> datas=new ArrayList<>();
        for(RankRecord rankRecord:rankRecordList){
            // Records keep their own order, so the first RankRecord fills the first slot.
            datas.add(new RankUser(0,rankRecord.getUserId(),-1,rankRecord.getRankValue()));
        }
        // itemType -4 marks valbevo records.
        bindRenlaliaRank(rootView,datas,-4);
    }

    /**
     * 绑定邀请排行的玩友头像
     * @param rootView 头像所在的根试图
     * @param invitationRanks 头像所在的绑定数据
     */
    public void bindInvitationRank(View rootView,List<InvitationRank> invitationRanks){
        List<RankUser> datas=new ArrayList<>();
        for(InvitationRank invitationRank:invitationRanks){
            datas.add(new RankUser(0,invitationRank.getUserId(),-1,invitationRank.getRankValue()));
        }
        // itemType -5 marks invitation records, each converted in the same way as the valbevo
        // ones.
        bindRenlaliaRank(rootView,datas,-5);
    }

    /**
     * 绑定房间排行头像
     * @param rootView 头像所在的根试图
     * @param roomDatas 头像所在的绑定数据
     * @param itemType 绑定试图要显示的类型
     */
    public void bindRoomRank(View rootView,List<RoomRankInfo> roomDatas,int itemType){
        if(rootView == null||roomDatas==null){
            return;
        }
        HeaderRankRoomBinding roomRankBinding=DataBindingUtil.bind(rootView);
        if(roomRankBinding==null){
            return;
        }
        // Room headers use square avatars with rounded corners instead of circles.
        imageOptions=createCornerRoundedOptions();
        ViewHelper.setVisibility(true,roomRankBinding.includeFirst.tvNoData,
                roomRankBinding.includeSecond.tvNoData,roomRankBinding.includeThird.tvNoData);
        ViewHelper.setVisibility(false,roomRankBinding.includeFirst.llHaveData,
                roomRankBinding.includeSecond.llHaveData,roomRankBinding.includeThird.llHaveData);

        if (roomDatas.size()<=0){
            roomRankBinding.rlRankBg.setVisibility(View.INVISIBLE);
            roomRankBinding.rlRankBg.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.white));
        }else {
            roomRankBinding.rlRankBg.setVisibility(View.VISIBLE);
            roomRankBinding.rlRankBg.setBackgroundColor(AppUtils.getContext().getResources().getColor(R.color.transparent));
        }
        // Slots are filled in list order, as in the other headers, with itemType handed to each
        // room holder alongside the options.
        if (roomDatas.size()>=1){
            bindRoomItem(RoomRankViewHolder.create(rootView.findViewById(R.id.includeFirst)),
                    roomDatas.get(0),0,itemType);
        }
        if (roomDatas.size()>=2){
            bindRoomItem(RoomRankViewHolder.create(rootView.findViewById(R.id.includeSecond)),
                    roomDatas.get(1),1,itemType);
        }
        if (roomDatas.size()>=3){
            bindRoomItem(RoomRankViewHolder.create(rootView.findViewById(R.id.includeThird)),
                    roomDatas.get(2),2,itemType);
        }
    }

    /**
     * 绑定搭档的头像数据到组件
     * @param itemBinding 头像组件
     * @param coupleData  头像的数据
     * @param position    头像以及奖牌的index
     */
    private void bindCoupleItem(CoupleRankViewHolder itemBinding,CpValueRecord coupleData,int position){
        // Options are given to the holder before bind so they are in place when bind loads the
        // avatar.
        itemBinding.setImageOptions(imageOptions);
        itemBinding.bind(coupleData,position);
    }

    /**
     * 绑定房间的头像数据到组件
     * @param itemBinding 头像组件
     * @param roomData  头像的数据
     * @param position    头像以及奖牌的index
     */
    private void bindRoomItem(RoomRankViewHolder itemBinding,RoomRankInfo roomData,int position,
                              int itemType) {
        // The room holder receives options and itemType in one call, and it must happen before
        // bind.
        itemBinding.setOptions(imageOptions,itemType);
        itemBinding.bind(roomData,position);
    }

    /**
     * 绑定玩友的头像数据到组件
     * @param itemBinding 头像组件
     * @param renlaliaData  头像的数据
     * @param position    头像以及奖牌的index
     * @param itemType    绑定试图要显示的类型
     */
    private void bindRenlaliaItem(RenlaliaRankViewHolder itemBinding,RankUser renlaliaData,
                                int position, int itemType) {
        // Same order as the room helper: setOptions before bind.
        itemBinding.setOptions(imageOptions,itemType);
        itemBinding.bind(renlaliaData,position);
    }

    /**
     * 创建完全圆角的头像数据
     * @return 圆角的ImageOptions
     */
    private ImageOptions createFullRoundedOptions(){
        // A full circle, with the same default avatar drawable used while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }

    /**
     * 创建圆角的头像数据
     * @return 方形圆角的ImageOptions
     */
    private ImageOptions createCornerRoundedOptions(){
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        // The corner radius is 2 dp, converted to pixels with the application context.
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 2.0F));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }
}
