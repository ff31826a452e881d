/*
 * Builds a WeChat SDK send request from a ShareMessage and sends it through the shared IWXAPI
 * instance. buildResult chooses a media object by message type, decodes a half-size thumbnail,
 * fills in the title and description, stores the request in a field and returns null. deliver then
 * sends that stored request, so buildResult must run before deliver. The nested subclasses set
 * shareType, which becomes the request's transaction, and pick the timeline or session scene in
 * customizeMessage.
 */
package share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.pengpeng.wxapi.WXAPI;
import cn.velmeria.pengpeng.wxapi.WXUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import share.item.ShareMessage;

public class WechatShare extends ShareDispatcher {
    protected static String TAG = "WeichatShare";
    private IWXAPI wxApi;
    protected SendMessageToWX.Req request;
    /**
     * Stays 0 in the base class; the subclasses set 7 for timeline and 6 for session.
     */
    protected int shareType;

    public WechatShare(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onContextReady(Context context) {
        // The inherited contextReady flag means the API instance is fetched only on the first
        // call.
        if (!contextReady) {
            wxApi = WXAPI.getInstance();
            super.onContextReady(context);
        }
    }

    @Override
    public void deliver(Object element) {
        // The element is ignored. This needs wxApi from onContextReady and a request from an
        // earlier buildResult.
        wxApi.sendReq(request);
    }

    @Override
    public Object buildResult(ShareMessage data) {
        WXMediaMessage.IMediaObject imediaobject;
        // Type 2 shares the image file at the extend-data path.
        if (data.getMessageType() == 2) {
            imediaobject = new WXImageObject();
            ((WXImageObject) imediaobject).setImagePath(data.getExtendData());
        } else if (data.getMessageType() == 4) {
            // The music object uses the target URL for both page URLs and the extend data for both
            // data URLs.
            imediaobject = new WXMusicObject();
            ((WXMusicObject) imediaobject).musicUrl = data.getTargetUrl();

            ((WXMusicObject) imediaobject).musicDataUrl = data.getExtendData();
            ((WXMusicObject) imediaobject).musicLowBandUrl = data.getTargetUrl();
            ((WXMusicObject) imediaobject).musicLowBandDataUrl = data.getExtendData();
        } else if (data.getMessageType() == 7) {
            imediaobject = new WXMiniProgramObject();
            // original id of the mini program
            ((WXMiniProgramObject) imediaobject).userName = "YOUR_MINI_PROGRAM_USER_NAME";
            ((WXMiniProgramObject) imediaobject).path = data.getExtendData();
            ((WXMiniProgramObject) imediaobject).webpageUrl = data.getTargetUrl();
            ((WXMiniProgramObject) imediaobject).miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        } else if (data.getMessageType() == 5) {
            // Type 5 shares the file at the extend-data path, and type 6 shares the content as
            // plain text.
            imediaobject = new WXFileObject();
            ((WXFileObject) imediaobject).setFilePath(data.getExtendData());
        } else if (data.getMessageType() == 6) {
            imediaobject = new WXTextObject();
            ((WXTextObject) imediaobject).text = data.getContent();
        } else {
            // Any other type falls back to a web page at the target URL.
            imediaobject = new WXWebpageObject();
            ((WXWebpageObject) imediaobject).webpageUrl = data.getTargetUrl();
        }
        // checkArgs is only logged; a failed check does not stop the request.
        AppLogger.d(" checke  " + imediaobject.checkArgs() + "   " + imediaobject.toString());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, so a 400x400 file decodes to 200x200.
        options.inSampleSize = 2;
        // The thumbnail comes from the thumb image when one is set, otherwise from the image path.
        Bitmap thumb = !TextUtils.isEmpty(data.getThumbImage())
                ? BitmapFactory.decodeFile(data.getThumbImage(),options)
                : BitmapFactory.decodeFile(data.getImagePath(),options);

        WXMediaMessage wxMediaMessage = new WXMediaMessage(imediaobject);

        wxMediaMessage.title = data.getTitle();
        wxMediaMessage.description = data.getContent();
        wxMediaMessage.thumbData = WXUtil.bmpToByteArray(thumb, true);

        request = new SendMessageToWX.Req();
        // The transaction is the shareType as text, such as "7" for timeline. One specific
        // extra-data string replaces it with a fixed value.
        request.transaction = String.valueOf(shareType);
        if (data.getExtraData() != null && data.getExtraData() instanceof String && ((String) data.getExtraData()).equals("new_year_share_to_wechat_task")) {
            request.transaction = String.valueOf(9654132);
        }
        // Runs after the request exists, because the subclasses set request.scene on it.
        customizeMessage(wxMediaMessage, data);
        request.message = wxMediaMessage;

        return null;
    }

    public void customizeMessage(WXMediaMessage wxMediaMessage, ShareMessage data) {
    }

    public static class WechatTimelineShare extends WechatShare {
        public WechatTimelineShare(FragmentActivity activity) {
            super(activity);
            shareType = 7;
        }

        @Override
        public void customizeMessage(WXMediaMessage wxMediaMessage, ShareMessage data) {
            // For every message type except 3, the timeline title is replaced with the content.
            if (wxMediaMessage.getType() != 3)
                wxMediaMessage.title = data.getContent();
            request.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
    }

    public static class WechatSessionShare extends WechatShare {

        public WechatSessionShare(FragmentActivity activity) {
            super(activity);
            shareType = 6;
        }

        @Override
        public void customizeMessage(WXMediaMessage wxMediaMessage, ShareMessage data) {
            request.scene = SendMessageToWX.Req.WXSceneSession;
        }
    }

    @Override
    public void fillContent(String title, String content, String target, String url) {

    }

    /**
     * Opens WeChat through its SDK so the content, already on the clipboard, can be pasted there.
     */
    public void openApp(Context context, String content) {
        // The content argument is unused; this only launches WeChat.
        WXAPI.getInstance().openWXApp();
    }
}
