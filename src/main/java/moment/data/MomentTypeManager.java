/*
 * Keeps a static registry of moment-list loaders, each found by its loader id, and routes list
 * reads, load requests and loading-state queries to the matching loader, falling back to the
 * AllMomentLoader singleton for an unknown id. initTypes fills the registry, and clearAll resets
 * and empties it, so between clearAll and the next initTypes every lookup falls back. The update
 * methods ignore a null moment and run their work on Dispatcher's common thread. That work changes
 * matching entries in every loader's list in place, passes the moment to MomentManager and
 * broadcasts a message.
 */
package moment.data;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import moment.loader.AllMomentLoader;
import moment.loader.CityMomentLoader;
import moment.loader.FriendMomentLoader;
import moment.loader.LatestMomentLoader;
import moment.loader.MomentLoader;
import moment.loader.NearbyMomentLoader1000;
import moment.loader.NearbyMomentLoader200;
import moment.loader.NearbyMomentLoader500;
import moment.loader.NearbyMomentUpLoader1000;
import moment.loader.PictureMomentLoader;
import moment.loader.RecommendMomentLoader;
import moment.loader.RecommendTopicLoader;
import moment.loader.RecordMomentLoader;
import moment.loader.VideoMomentLoader;
import moment.loader.WonderfulMomentList;

import moment.model.MomentInfo;
import moment.model.copy.PowerTypeCopier;
import moment.model.copy.CommentCountCopier;
import moment.model.copy.FieldCopier;
import moment.model.copy.ListCopier;
import moment.model.copy.LikeInfoCopier;
import moment.model.copy.RewardCopier;

/**
 * 动态条目管理器
 */

public class MomentTypeManager {

    /**
     * Registered loaders in registration order; copy-on-write, so each loop here walks the
     * snapshot taken when it began even if initTypes or clearAll change the contents meanwhile.
     */
    private static List<MomentLoader> typeList = new CopyOnWriteArrayList<>();
    /**
     * Kept outside typeList: findType never returns it, and clearAll resets it through onReset
     * rather than reset.
     */
    private static RecommendTopicLoader helper = new RecommendTopicLoader();


    /**
     * Builds the full list first and then swaps it in, so the registry ends up with exactly these
     * thirteen loaders in this order; a repeated call replaces them rather than adding duplicates.
     * Only the friend loader is reset here; the others keep any moments they already hold.
     */
    public static void initTypes(){
        List<MomentLoader> loaderList = new ArrayList<>();
        loaderList.add(AllMomentLoader.getInstance());
        loaderList.add(RecommendMomentLoader.getInstance());
        loaderList.add(RecordMomentLoader.getInstance());
        loaderList.add(PictureMomentLoader.getInstance());
        loaderList.add(VideoMomentLoader.getInstance());
        loaderList.add(FriendMomentLoader.getInstance());
        loaderList.add(CityMomentLoader.getInstance());
        loaderList.add(NearbyMomentLoader200.getInstance());
        loaderList.add(NearbyMomentLoader500.getInstance());
        loaderList.add(NearbyMomentLoader1000.getInstance());
        loaderList.add(NearbyMomentUpLoader1000.getInstance());
        loaderList.add(LatestMomentLoader.getInstance());
        loaderList.add(WonderfulMomentList.getInstance());

        FriendMomentLoader.getInstance().reset();

        // Between clear and addAll a concurrent reader sees an empty registry, and findType then
        // falls back to AllMomentLoader.
        typeList.clear();
        typeList.addAll(loaderList);
    }

    /**
     * Scans for the first loader whose getLoaderId equals index, so with duplicate ids the earlier
     * one wins; with no match, including an empty registry, the AllMomentLoader singleton is
     * returned instead of null. Example: getItems(-1) with no loader of id -1 returns the
     * all-moments list.
     */
    public static MomentLoader findType(int index) {
        MomentLoader result = null;
        for (MomentLoader info : typeList){
            if (info.getLoaderId() == index){
                result = info;
                break;
            }
        }
        if (result == null){
            result = AllMomentLoader.getInstance();
        }
        return result;
    }

    public static List<MomentInfo> getItems(int index){
        return findType(index).getMoments();
    }

    /**
     * Passes refresh and count straight to loadData and returns its result; an unknown id loads
     * the all-moments list.
     */
    public static boolean applyFlags(int index, boolean refresh, boolean count){
        return findType(index).loadData(refresh,count);
    }

    /**
     * Removes the moment from every registered loader and, after each removal, sends a message
     * carrying that loader's id and true, so each list can be refreshed on its own.
     */
    public static void notifyUpdate(MomentInfo momentInfo){
        for (MomentLoader info : typeList) {
            info.removeMoment(momentInfo);
            MessageProxy.sendMessage(40200022, info.getLoaderId(), true);
        }
    }

    /**
     * Reads getLoading of the resolved loader; isLocked below reads getLoaded in the same way.
     */
    public static boolean isActive(int index){
        return findType(index).getLoading();
    }

    public static boolean isLocked(int index){
        return findType(index).getLoaded();
    }

    public static RecommendTopicLoader getHelper(){
        return helper;
    }

    /**
     * Resets each loader before dropping it from the registry, then resets the topic helper.
     */
    public static void clearAll(){
        for (MomentLoader type : typeList) {
            type.reset();
        }
        typeList.clear();
        helper.onReset();
    }

    /**
     * Null is dropped; otherwise doUpdateItem runs later on the common thread, after this method
     * has returned.
     */
    public static void updateItem(final MomentInfo moment){
        if (moment != null){
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateItem(moment);
                }
            });
        }
    }

    /**
     * For each loader, finds the first list entry equal to moment and refills that entry's child
     * list in place, so the entry and its list object stay the same. The identity check skips the
     * refill when both share one list, where clear would empty the source before addAll.
     */
    private static void doUpdateItem(final MomentInfo moment){
        for (MomentLoader info : typeList){
            List<MomentInfo> list = info.getMoments();
            for (int i = 0; i < list.size(); i ++){
                MomentInfo item = list.get(i);
                if (moment.equals(item)){
                    if (item.getChildMoments() != moment.getChildMoments()){
                        item.getChildMoments().clear();
                        item.getChildMoments().addAll(moment.getChildMoments());
                    }
                    break;
                }
            }
        }
        // Unlike the copier-based updates below, the caller's moment itself, not a deep copy, goes
        // to MomentManager and the message.
        MomentManager.updateMoment(moment);
        MessageProxy.sendMessage(40200025, moment);
    }

    /**
     * Calls copier.copy(item, moment) on the first equal entry of each loader's list; the break
     * leaves later equal entries in the same list unchanged. The lists themselves are modified,
     * not replaced.
     */
    private static void replaceMatching(MomentInfo moment, FieldCopier copier){
        for (MomentLoader info : typeList) {
            List<MomentInfo> list = info.getMoments();
            for (MomentInfo item : list) {
                if (moment.equals(item)) {
                    copier.copy(item, moment);
                    break;
                }
            }
        }
    }

    /**
     * Same scheduling as updateItem: null is ignored and the like update runs on the common
     * thread.
     */
    public static void updateLikeItem(final MomentInfo moment){
        if (moment != null){
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateLikeItem(moment);
                }
            });
        }
    }

    /**
     * Works on a deep copy taken on the common thread, so the object copied into lists, handed to
     * MomentManager and broadcast is detached from the caller's instance; LikeInfoCopier decides
     * which fields move into matching entries.
     */
    private static void doUpdateLikeItem(final MomentInfo moment){
        final MomentInfo copied = moment.deepCopy();
        replaceMatching(copied, LikeInfoCopier.getInstance());
        MomentManager.updateMomentLikeInfo(copied);
        MessageProxy.sendMessage(40200002, copied);
    }

    public static void updateRewardItem(final MomentInfo moment){
        if (moment != null){
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateRewardItem(moment);
                }
            });
        }
    }

    /**
     * Same steps as doUpdateLikeItem, with RewardCopier, MomentManager.updateMomentReward and its
     * own message code.
     */
    private static void doUpdateRewardItem(final MomentInfo moment){
        final MomentInfo copied = moment.deepCopy();
        replaceMatching(copied, RewardCopier.getInstance());
        MomentManager.updateMomentReward(copied);
        MessageProxy.sendMessage(40200034, copied);
    }

    public static void updatePowerTypeItem(final MomentInfo moment){
        if (moment != null){
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    doUpdatePowerTypeItem(moment);
                }
            });
        }
    }

    /**
     * Same steps again, with PowerTypeCopier and the power-type update.
     */
    private static void doUpdatePowerTypeItem(final MomentInfo moment){
        final MomentInfo copied = moment.deepCopy();
        replaceMatching(copied, PowerTypeCopier.getInstance());
        MomentManager.updateMomentPowerType(copied);
        MessageProxy.sendMessage(40200060, copied);
    }

    public static void updateCommentCountItem(final MomentInfo moment){
        if (moment != null){
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateCommentCountItem(moment);
                }
            });
        }
    }

    /**
     * Same steps, with CommentCountCopier and the comment-count update.
     */
    private static void doUpdateCommentCountItem(final MomentInfo moment){
        final MomentInfo copied = moment.deepCopy();
        replaceMatching(copied, CommentCountCopier.getInstance());
        MomentManager.updateMomentCommentCount(copied);
        MessageProxy.sendMessage(40200014, copied);
    }

    public static void updateListItem(final MomentInfo moment){
        if (moment != null){
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    doUpdateListItem(moment);
                }
            });
        }
    }

    /**
     * Same steps, with ListCopier and MomentManager.updateMomentList.
     */
    private static void doUpdateListItem(final MomentInfo moment){
        final MomentInfo copied = moment.deepCopy();
        replaceMatching(copied, ListCopier.getInstance());
        MomentManager.updateMomentList(copied);
        MessageProxy.sendMessage(40200004, copied);
    }
}
