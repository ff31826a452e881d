/*
 * Static helpers for chat media and text: JPEG photo compression into the external cache, image
 * aspect ratios, thumbnails, long-text files, level-based view widths and @-mention spans built
 * from AltData items. The async compression and local-image helpers share one pattern. Their work
 * is wrapped in a Runnable that runs on a new thread when called from the UI thread and inline
 * otherwise, so callbacks arrive on whichever thread did the work. Saved files are named from the
 * current user's id and the current time in milliseconds. Results go through small callback
 * interfaces, with a null name and path when decoding fails.
 */
package message.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import chatroom.daodao.text.TagSpan;
import common.time.TimeFormatter;
import common.util.StoragePaths;
import common.util.UserCardManager;
import friend.manager.FriendManager2;
import message.data.AltData;
import message.data.AltData.AltItem;
import message.data.Message2;
import message.widget.TextStyler;
import moment.data.MomentMediaUtils;

public class MessageImageUtils {
    public interface ImageCompleteCallback {
        void onCompleted(String imgName, String imgPath);
    }

    /**
     * Uses quality 90 and, through compressPhotoWithSize, the 1080 by 1920 decode bound.
     */
    public static void compressPhoto(String filePath, ImageCompleteCallback imageCompleteCallback) {
        compressPhotoWithSize(filePath, 90, imageCompleteCallback);
    }

    /**
     * 按指定质量压缩图片。
     */
    public static void compressPhotoWithSize(String imagePath, int imageJpegQuality, ImageCompleteCallback imageCompleteCallback) {
        compressPhotoSizedAsync(imagePath, imageJpegQuality, 1080, 1920, imageCompleteCallback);
    }

    /**
     * Quality is fixed at 90. fileSuffix is an int appended to the file name, so suffix 2 gives a
     * name ending in the millisecond time followed by 2.
     */
    public static void compressPhotoToQuality(String imagePath, int fileSuffix, ImageCompleteCallback imageCompleteCallback) {
        compressPhotoAsync(imagePath, 90, 1080, 1920, fileSuffix, imageCompleteCallback);
    }

    /**
     * Quality and bounds are reordered on the way into compressPhotoSizedSync, which takes width
     * and height before quality.
     */
    public static void compressPhotoSizedAsync(String imagePath, int imageJpegQuality,
                                               int photoOutputWidth, int photoOutputHeight, ImageCompleteCallback imageCompleteCallback) {
        Runnable runnable = () -> MessageImageUtils.compressPhotoSizedSync(imagePath, photoOutputWidth,
                photoOutputHeight, imageJpegQuality, imageCompleteCallback);
        // Off the UI thread the work runs inline, so the caller blocks until the callback has
        // fired.
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnNewThread(runnable);
        } else {
            runnable.run();
        }
    }

    private static void compressPhotoSizedSync(String imagePath, int photoOutputWidth,
                                               int photoOutputHeight, int imageJpegQuality, ImageCompleteCallback imageCompleteCallback) {
        // decodeSampledFile bounds the decode by the given width and height; a null bitmap yields
        // onCompleted(null, null) and no file is written.
        Bitmap bitmap = ImageUtil.decodeSampledFile(imagePath, photoOutputWidth, photoOutputHeight, false);
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The JPEG bytes are buffered in memory and passed to StorageUtil.write as an input
            // stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, imageJpegQuality, out);
            byte[] data = out.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // The name is the master id, an underscore and the millisecond time, with no
            // extension; the callback gets both this bare name and the full cache path.
            String fileName = MasterManager.getMasterId() + "_" + System.currentTimeMillis();
            String savePath = StoragePaths.getExternalCachePath() + "/" + fileName;
            StorageUtil.write(savePath, bais);
            if (imageCompleteCallback != null) {
                imageCompleteCallback.onCompleted(fileName, savePath);
            }
        } else if (imageCompleteCallback != null) {
            imageCompleteCallback.onCompleted(null, null);
        }
    }

    public static void compressPhotoAsync(String imagePath, int imageJpegQuality,
                                          int photoOutputWidth, int photoOutputHeight, int fileSuffix, ImageCompleteCallback imageCompleteCallback) {
        Runnable runnable = () -> compressPhotoSync(imagePath, photoOutputWidth, photoOutputHeight, imageJpegQuality, fileSuffix, imageCompleteCallback);
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnNewThread(runnable);
        } else {
            runnable.run();
        }
    }

    private static void compressPhotoSync(String imagePath, int photoOutputWidth,
                                          int photoOutputHeight, int imageJpegQuality, int fileSuffix, ImageCompleteCallback imageCompleteCallback) {
        Bitmap bitmap = ImageUtil.decodeSampledFile(imagePath, photoOutputWidth, photoOutputHeight, false);
        if (bitmap != null) {
            // Unlike compressPhotoSizedSync, this path rotates the bitmap by the angle
            // getPhotoDegree reports, when that angle is positive.
            int degree = ImageUtil.getPhotoDegree(imagePath);
            if (degree > 0) {
                bitmap = ImageUtil.rotate(bitmap, degree);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, imageJpegQuality, out);
            byte[] data = out.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            String fileName = MasterManager.getMasterId() + "_" + System.currentTimeMillis() + fileSuffix;
            String savePath = StoragePaths.getExternalCachePath() + "/" + fileName;
            StorageUtil.write(savePath, bais);
            if (imageCompleteCallback != null) {
                imageCompleteCallback.onCompleted(fileName, savePath);
            }
        } else if (imageCompleteCallback != null) {
            imageCompleteCallback.onCompleted(null, null);
        }
    }
    /**
     * Only bounds are decoded, so no pixels are loaded. The result is height over width as a
     * percentage, e.g. a 1080 by 1920 image gives 177.
     */
    public static int getImageAspectPercent(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        return (int) ((options.outHeight * 1.0f / options.outWidth) * 100);
    }

    public static int saveThumbnail(String source, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        options.inJustDecodeBounds = false;
        //200 is default thumbnail width
        float ratio = 200f / options.outWidth;
        int thumbHeight = (int) (options.outHeight * ratio);
        Bitmap bitmap = ImageUtil.decodeSampledFile(source, 200, thumbHeight, false);
        StorageUtil.saveImage(bitmap, path, Bitmap.CompressFormat.JPEG, 75, true);
        return (int) ((thumbHeight / 200f) * 100);
    }

    public static String removeLineBreaks(String source) {
        // The escaped pattern matches tabs, carriage returns and line feeds, so "a\r\nb" becomes
        // "ab".
        Pattern pattern = Pattern.compile("\\\t|\\\r|\\\n");
        return pattern.matcher(source).replaceAll("");
    }

    public static boolean isLongText(String message) {
        // Text longer than 70 characters counts as long; null never does.
        return message != null && message.length() > 70;
    }

    public interface TextSaveCallback {
        void onSaved(String imgName, String imgPath, String preText);
    }

    public static void saveTextToFile(final String msg, final String path, final TextSaveCallback callback) {
        // Writes on the common thread, then reports the file name, the path and the first 70
        // characters as preview text.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                String name = StorageUtil.getFileName(path);
                StorageUtil.write(path, new ByteArrayInputStream(msg.getBytes()));
                if (callback != null) {
                    callback.onSaved(name, path, msg.substring(0, 70));
                }
            }
        });
    }

    @Deprecated
    public static String formatTimestamp(Context context, long timestamp) {
        // The timestamp is in seconds and is multiplied by 1000 for the formatter; context is not
        // used.
        return TimeFormatter.fullFormatter().formatTime(timestamp * 1000);
    }

    public static void applyTextStyle(TextView textView) {
        TextStyler.applyStyle(textView);
    }

    public static void setViewWidth(View ruler, int level) {
        // A null view or a non-positive level leaves the width unchanged.
        if (ruler == null || level <= 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = ruler.getLayoutParams();
        layoutParams.width = calcLevelWidth(level);
        ruler.setLayoutParams(layoutParams);
    }

    /**
     * Levels up to 2 get 80dp and levels above 60 get 200dp; in between the width grows linearly
     * over 58 steps. For example, at one pixel per dp, level 31 gives 120/58 × 29 + 80 = 140.
     */
    private static int calcLevelWidth(int level) {
        int Max = ViewHelper.dp2px(AppUtils.getContext(), 200);
        int Min = ViewHelper.dp2px(AppUtils.getContext(), 80);
        if (level <= 2) {
            return Min;
        }
        if (level > 60) {
            return Max;
        }
        double LevelCount = Max - Min;
        return (int) ((LevelCount / 58) * (level - 2)) + Min;
    }

    public static CharSequence buildUserListText(Context context,List<AltItem> itemList,int textColor,Callback<UserCard> userCardCallback){
        if(itemList == null || itemList.isEmpty()){
            return "";
        }
        // Items whose attachId is the current user sort to the front and all other pairs compare
        // equal, so the stable Collections.sort keeps their order. The caller's list is reordered
        // in place.
        Collections.sort(itemList, new Comparator<AltItem>(){
            @Override
            public int compare(AltItem lhs, AltItem rhs) {
                if(lhs.attachId == MasterManager.getMasterId()){
                    return -1;
                }
                if(rhs.attachId == MasterManager.getMasterId()){
                    return 1;
                }
                return 0;
            }
        });

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        AltData.AltItem temp = null;
        for(int i=0;i< itemList.size();i++){
            temp = itemList.get(i);
            // Items with attachId 0 are skipped. The name falls back from the item's own name to
            // FriendManager2, then to the numeric id, and in that last case a card request is
            // started with userCardCallback.
            if(temp.attachId != 0){
                String userName = temp.name;
                if(TextUtils.isEmpty(userName)){
                    userName = FriendManager2.getUserName(temp.attachId);
                }
                if(TextUtils.isEmpty(userName)){
                    UserCardManager.requestCardWithOptions(temp.attachId,userCardCallback,true,false);
                    userName = String.valueOf(temp.attachId);
                }
                CharSequence charSequence = buildMentionSpan(context, temp.attachId,userName,textColor);
                stringBuilder.append(charSequence);
                //如果是最后一个，追加“: ”闭合这块文字段
                if(i == itemList.size() -1){
                    // The separator is added only when the last item has a nonzero id; if the last
                    // item is skipped, no ": " is appended.
                    CharSequence separator = buildSeparator(textColor);
                    stringBuilder.append(separator);
                }
            }
        }
        return stringBuilder;
    }

    public static CharSequence buildSeparator(int textColor){
        // The ": " text is covered by a TagSpan with id 0, so getMentionSpans returns it alongside
        // the user spans.
        SpannableString spannableString = new SpannableString(": ");
        TagSpan tagSpan = new TagSpan(0,": ",textColor);
        spannableString.setSpan(tagSpan,0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static CharSequence buildMentionSpan(Context context,int userId,String userName,int textColor){
        StringBuilder stringBuilder = new StringBuilder("@");
        // The current user is shown as the chat_room_daodao_me string, while the span still stores
        // the given userName. For example, id 42 with a null name yields "@42 " and a span named
        // "42".
        if(userId == MasterManager.getMasterId()) {
            stringBuilder.append(context.getString(R.string.chat_room_daodao_me));
        }else{
            if(userName == null){
                userName= String.valueOf(userId);
            }
            stringBuilder.append(userName);
        }
        stringBuilder.append(" ");
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        TagSpan span = new TagSpan(userId,userName,textColor);
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Returns null if getSpans throws, so callers see either an array (possibly empty) or null.
     */
    public static TagSpan[] getMentionSpans(Spanned spannedString){
        TagSpan[] tagSpans = null;
        try {
           tagSpans =  spannedString.getSpans(0,spannedString.length(),TagSpan.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return tagSpans;
    }

    public static int findMasterInList(Message2 mediaTypeCmdMessage){
        // Returns -1 for a null message, a message from the current user, or one without AltData.
        // Otherwise it scans items from the end, so the result is either -1 or the current user's
        // id.
        if (mediaTypeCmdMessage == null
                || mediaTypeCmdMessage.getUserId() == MasterManager.getMasterId()
                || !mediaTypeCmdMessage.hasData(AltData.class)) {
            return -1;
        }

        AltData altData = mediaTypeCmdMessage.getDataOf(AltData.class);
        if(altData == null){
            return -1;
        }
        List<AltItem> items = altData.getItems();
        for(int i=items.size()-1;i>=0;i--){
            int uid = items.get(i).attachId;
            if(uid == MasterManager.getMasterId()){
                return uid;
            }
        }
        return -1;
    }

    public interface ImageSaveCallback {
        void onImageSaved(String imgName, String imgPath);
    }

    public static void processLocalImage(final int targetId, final String imgPath, final ImageSaveCallback callback){
        // A missing source file returns without ever calling the callback.
        if(!StorageUtil.isExists(imgPath)){
            return;
        }
        Runnable runnable = () -> processLocalImageSync(imgPath, targetId, callback);
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnNewThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The source goes through MomentMediaUtils.extractVideoFrame. That frame is written as a JPEG
     * at quality 90 to a temporary cache file, then decoded again within 1080 by 1920, rotated if
     * needed, and written to the large video thumb path for targetId under the same file name.
     */
    private static void processLocalImageSync(final String localImagePath, final int targetId, final ImageSaveCallback callback){
        String fileName = MasterManager.getMasterId() + "_" + System.currentTimeMillis();
        String oriPath = StoragePaths.getExternalCachePath() + "/" + fileName;
        Bitmap bitmap = MomentMediaUtils.extractVideoFrame(localImagePath);
        ImageUtil.writeBitmapToFile(oriPath,bitmap, Bitmap.CompressFormat.JPEG, 90);
        bitmap = ImageUtil.decodeSampledFile(oriPath, 1080, 1920, false);
        if (bitmap != null) {
            int degree = ImageUtil.getPhotoDegree(oriPath);
            if (degree > 0) {
                bitmap = ImageUtil.rotate(bitmap, degree);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            byte[] data = out.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            String savePath = StoragePaths.getChatVideoThumbLargeFile(targetId, fileName);
            StorageUtil.write(savePath, bais);
            if (callback != null) {
                callback.onImageSaved(fileName, savePath);
            }
        } else if (callback != null) {
            callback.onImageSaved(null, null);
        }
        // The temporary cache file is deleted in both outcomes, after the callback has already
        // run.
        StorageUtil.deleteFile(oriPath);
    }

}
