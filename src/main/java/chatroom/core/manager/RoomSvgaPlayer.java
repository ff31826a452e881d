/*
 * Starts SVGA animations through SvgaManager by pairing a download URL with a local file path.
 * Gift animations build a product URL from the gift id and its availability. Pet animations first
 * load pet details asynchronously, then choose a path and URL from the notification's version and
 * the pet's grade and level.
 */
package chatroom.core.manager;

import cn.velmeria.lmkit.debug.AppLogger;

import api.request.CommonWebApi;
import api.request.PetApi;

import common.svga.SvgaManager;
import common.svga.SvgaManager.SvgaAnimationCallback;
import common.util.StoragePaths;

import gift.model.GiftProfile;

import message.data.GiftNotifyData;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.model.PetDetailInfo;

public class RoomSvgaPlayer {

    public static void playGiftSvga(GiftProfile gift, SvgaAnimationCallback callback) {
        AppLogger.e("RoomGiftSVGAManager startPlaySVGA called");
        String url = CommonWebApi.buildCallUrl("product", String.valueOf(gift.getId()), gift.isAvailable());
        String dest = StoragePaths.getGiftSvgaFile(gift.getId());
        SvgaManager.getInstance().startAnimation(url, dest, callback);
    }

    public static void playPetSvga(GiftNotifyData data, SvgaAnimationCallback callback) {
        // Pet details are looked up by the bonus product id with refresh set to false, and the
        // animation starts only when the details arrive.
        PetInfoCache.loadPetInfoWithRefresh(data.getBonusProductId(), false, info -> playPetAnimation(data, callback, info));
    }

    private static void playPetAnimation(GiftNotifyData data, SvgaAnimationCallback callback, PetDetailInfo petInfo) {
        // Without pet details no animation starts, and the SVGA callback is never invoked.
        if (petInfo == null) return;
        String url = "";
        String dest = "";
        // Version 3 uses the beckon path with the type-3 image URL, and version 2 uses the give
        // path with the type-4 URL.
        if (data.getVersion() == 3) {
            dest = PetResManager.getBeckonSvgaPath(petInfo.getGrade(), petInfo.getLevel());
            url = PetApi.getPetImageUrlType3(petInfo.getGrade(), petInfo.getLevel());
        } else if (data.getVersion() == 2) {
            dest = PetResManager.getGiveSvgaPath(petInfo.getGrade(), petInfo.getLevel());
            url = PetApi.getPetImageUrlType4(petInfo.getGrade(), petInfo.getLevel());
        }
        SvgaManager.getInstance().startAnimation(url, dest, callback);
    }
}
