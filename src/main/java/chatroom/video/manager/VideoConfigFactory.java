/*
 * Packs the raw resource ids of two bundled model files into the width and height fields of a new
 * LMVideoMgr.CaptureSize and returns it.
 */
package chatroom.video.manager;

import cn.jiubanapp.android.R;

import com.velmeria.video.chat.LMVideoMgr;

public class VideoConfigFactory {

    public static LMVideoMgr.CaptureSize createBeautifyConfig() {
        LMVideoMgr.CaptureSize configs = new LMVideoMgr.CaptureSize();
        configs.width  = R.raw.mgbeautify_1_2_4_model;
        configs.height = R.raw.megviifacepp_0_5_2_model;
        return configs;
    }
}
