/*
 * Reads an animation-group XML stream with an XmlPullParser and builds an XmlAnimModel holding
 * image entries and an AnimationGroupModel of step models. parse walks every event once. An
 * animation tag sets the group repeat settings, an image tag adds an ImageModel, and any other
 * start tag goes to parseBaseAnim, which builds an alpha, scale, rotate or translate model and
 * takes the shared timing from getBaseAnimModel. Tag nesting is not tracked, so steps are
 * collected in the order they appear wherever they sit. Numeric attributes go through lenient
 * helpers that return 0 for missing or malformed text.
 */
package cn.velmeria.lmkit.animgroup.utils;

import android.util.Xml;

import cn.velmeria.lmkit.animgroup.model.AlphaAnimModel;
import cn.velmeria.lmkit.animgroup.model.AnimationGroupModel;
import cn.velmeria.lmkit.animgroup.model.BaseAnimModel;
import cn.velmeria.lmkit.animgroup.model.ImageModel;
import cn.velmeria.lmkit.animgroup.model.RotateAnimModel;
import cn.velmeria.lmkit.animgroup.model.ScaleAnimModel;
import cn.velmeria.lmkit.animgroup.model.TranslateAnimModel;
import cn.velmeria.lmkit.animgroup.model.XmlAnimModel;
import cn.velmeria.lmkit.debug.AppLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AnimGroupXmlParser {

    private static final String TAG = "AnimGroupXmlParser";

    /**
     * Returns after END_DOCUMENT with steps and images in document order. Errors from setInput or
     * next propagate as the thrown Exception, and the stream is not closed here.
     */
    public static XmlAnimModel parse(InputStream stream) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, "UTF-8");
        int eventType = parser.getEventType();
        // All four containers stay null until the START_DOCUMENT event, which is the first event a
        // freshly set-up pull parser reports. The code after the loop relies on that.
        AnimationGroupModel animadroup = null;
        List<BaseAnimModel> baseAnimModelList = null;
        XmlAnimModel xmlAnimModel = null;
        List<ImageModel> imageModelList = null;
        // Each pass handles the current event and then advances with next. Only start tags do
        // work: end tags are just logged and text is ignored.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    xmlAnimModel = new XmlAnimModel();
                    baseAnimModelList = new ArrayList<>();
                    imageModelList = new ArrayList<>();
                    animadroup = new AnimationGroupModel();
                    break;
                case XmlPullParser.START_TAG:
                    AppLogger.i(TAG," 开始解析");
                    // 如果是animation开始去解析
                    if (parser.getName().equals("animation")) {
                        // A missing or non-numeric repeatCount counts as 0.
                        int mRepeatCount = parseInt(parser.getAttributeValue(null, "repeatCount"));
                        String repeatMode = parser.getAttributeValue(null, "repeatMode");
                        // Group repeat mode is 1 for restart or missing and 2 for reverse, and any
                        // other text keeps 1.
                        int mRepeatModel = 1;
                        if (repeatMode == null) {
                            mRepeatModel = 1;
                        } else if (repeatMode.equals("restart")) {
                            mRepeatModel = 1;
                        } else if (repeatMode.equals("reverse")) {
                            mRepeatModel = 2;
                        }
                        // 次数大于等于1时减1
                        if(mRepeatCount >= 1) {
                            // Counts of 1 or more lose one: repeatCount="3" stores 2 and "1"
                            // stores 0. A count of 0 or a negative such as -1 is stored unchanged.
                            // The working counter starts equal to the stored count.
                            mRepeatCount -= 1;
                            animadroup.setRepeatCount(mRepeatCount);
                            animadroup.setRepeatTempCount(mRepeatCount);
                        } else {
                            animadroup.setRepeatCount(mRepeatCount);
                            animadroup.setRepeatTempCount(mRepeatCount);
                        }
                        animadroup.setRepeatModel(mRepeatModel);
                        // 如果是图片
                    } else if (parser.getName().equals("image")) {
                        // Duration and src go in unchanged, with duration 0 when missing. Images
                        // are kept in a list separate from the steps.
                        ImageModel imageModel = new ImageModel();
                        imageModel.setDuration(parseInt(parser.getAttributeValue(null, "duration")));
                        imageModel.setImgName(parser.getAttributeValue(null, "src"));
                        imageModelList.add(imageModel);
                        // 基础动画
                    } else {
                        // Any other tag name lands here, known or not. Names other than the four
                        // step types add nothing.
                        parseBaseAnim(parser, baseAnimModelList);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    AppLogger.i(TAG," 结束解析");
                    break;
            }
            eventType = parser.next();
        }
        // The group and image list are attached only after the whole document is read, so a
        // failure midway returns no partial result.
        animadroup.setAnimModelList(baseAnimModelList);
        xmlAnimModel.setAnimationGroupModel(animadroup);
        xmlAnimModel.setImageModelList(imageModelList);
        return xmlAnimModel;
    }

    /**
     * Builds at most one model for the current start tag, using only its attributes. Each branch
     * reads its own values, applies the shared timing through getBaseAnimModel, logs the result
     * and appends it.
     */
    private static void parseBaseAnim(XmlPullParser parser, List<BaseAnimModel> baseAnimModelList) {
        BaseAnimModel baseAnimModel;
        // 透明度
        if (parser.getName().equals("alpha")) {
            float fromAlpha = parseFloat(parser.getAttributeValue(null, "fromAlpha"));
            float toAlpha = parseFloat(parser.getAttributeValue(null, "toAlpha"));
            AlphaAnimModel alphaAnimModel = new AlphaAnimModel();
            getBaseAnimModel(parser, alphaAnimModel);
            alphaAnimModel.setFromAlpha(fromAlpha);
            alphaAnimModel.setToAlpha(toAlpha);
            baseAnimModel = alphaAnimModel;
            AppLogger.i(TAG, baseAnimModel.toString());
            baseAnimModelList.add(baseAnimModel);
            // 缩放
        } else if (parser.getName().equals("scale")) {
            // Each factor missing from the tag becomes 0.
            float fromXScale = parseFloat(parser.getAttributeValue(null, "fromXScale"));
            float fromYScale = parseFloat(parser.getAttributeValue(null, "fromYScale"));
            float toXScale = parseFloat(parser.getAttributeValue(null, "toXScale"));
            float toYScale = parseFloat(parser.getAttributeValue(null, "toYScale"));
            ScaleAnimModel scaleAnimModel = new ScaleAnimModel();
            getBaseAnimModel(parser, scaleAnimModel);
            scaleAnimModel.setFromXScale(fromXScale);
            scaleAnimModel.setFromYScale(fromYScale);
            scaleAnimModel.setToXScale(toXScale);
            scaleAnimModel.setToYScale(toYScale);
            baseAnimModel = scaleAnimModel;
            AppLogger.i(TAG, baseAnimModel.toString());
            baseAnimModelList.add(baseAnimModel);
            // 旋转
        } else if (parser.getName().equals("rotate")) {
            float fromDegrees = parseFloat(parser.getAttributeValue(null, "fromDegrees"));
            float toDegrees = parseFloat(parser.getAttributeValue(null, "toDegrees"));
            // Pivots are read as plain numbers, so text like 50% throws inside parseFloat and
            // yields 0.
            String pivotX = parser.getAttributeValue(null, "pivotX");
            String pivotY = parser.getAttributeValue(null, "pivotY");
            float mPivotX = parseFloat(pivotX);
            float mPivotY = parseFloat(pivotY);
            RotateAnimModel rotateAnimModel = new RotateAnimModel();
            getBaseAnimModel(parser, rotateAnimModel);
            rotateAnimModel.setFromDegrees(fromDegrees);
            rotateAnimModel.setToDegrees(toDegrees);
            rotateAnimModel.setPivotX(mPivotX);
            rotateAnimModel.setPivotY(mPivotY);
            baseAnimModel = rotateAnimModel;
            AppLogger.i(TAG, baseAnimModel.toString());
            baseAnimModelList.add(baseAnimModel);
            // 偏移
        } else if (parser.getName().equals("translate")) {
            float fromXDelta = parseFloat(parser.getAttributeValue(null, "fromXDelta"));
            float fromYDelta = parseFloat(parser.getAttributeValue(null, "fromYDelta"));
            float toXDelta = parseFloat(parser.getAttributeValue(null, "toXDelta"));
            float toYDelta = parseFloat(parser.getAttributeValue(null, "toYDelta"));
            TranslateAnimModel translateAnimModel = new TranslateAnimModel();
            getBaseAnimModel(parser, translateAnimModel);
            translateAnimModel.setFromXDelta(fromXDelta);
            translateAnimModel.setFromYDelta(fromYDelta);
            translateAnimModel.setToXDelta(toXDelta);
            translateAnimModel.setToYDelta(toYDelta);
            baseAnimModel = translateAnimModel;
            AppLogger.i(TAG, baseAnimModel.toString());
            baseAnimModelList.add(baseAnimModel);
        }
    }

    /**
     * Copies the six shared attributes onto the given model and maps text codes to integers. Unset
     * or unknown values fall back as below instead of failing.
     */
    private static void getBaseAnimModel(XmlPullParser parser, BaseAnimModel baseAnimModel) {
        String duration = parser.getAttributeValue(null, "duration");
        String fillMode = parser.getAttributeValue(null, "fillMode");
        String repeatCount = parser.getAttributeValue(null, "repeatCount");
        String repeatMode = parser.getAttributeValue(null, "repeatMode");
        String easingFunction = parser.getAttributeValue(null, "easingFunction");
        String beginTime = parser.getAttributeValue(null, "beginTime");

        // Duration and beginTime must be whole numbers: 300 reads as 300, while 300ms or 1.5 read
        // as 0.
        long mDuration = parseLong(duration);
        int mFillMode;
        int mRepeatCount;
        int mRepeatModel = 1;
        int mEasingFunction = 0;
        long mBeginTime;

        // Unlike repeat mode, an unrecognised fillMode is kept distinct as -1 instead of falling
        // back to the default 1.
        if (fillMode == null) {
            mFillMode = 1;
        } else if (fillMode.equals("forwards")) {
            mFillMode = 1;
        } else if (fillMode.equals("backwards")) {
            mFillMode = 2;
        } else {
            mFillMode = -1;
        }
        // A step's repeat count is stored as written, without the subtraction of one applied to
        // the group tag.
        mRepeatCount = parseInt(repeatCount);
        if (repeatMode == null) {
            mRepeatModel = 1;
        } else if (repeatMode.equals("restart")) {
            mRepeatModel = 1;
        } else if (repeatMode.equals("reverse")) {
            mRepeatModel = 2;
        }
        // Matching is case-sensitive, so easein or EaseIn stays 0.
        if (easingFunction != null) {
            if (easingFunction.equals("easeIn")) {
                mEasingFunction = 1;
            } else if (easingFunction.equals("easeOut")) {
                mEasingFunction = 2;
            } else if (easingFunction.equals("easeInOut")) {
                mEasingFunction = 3;
            } else if (easingFunction.equals("default")) {
                mEasingFunction = 0;
            }
        }
        // The beginTime attribute becomes the start offset.
        mBeginTime = parseLong(beginTime);

        baseAnimModel.setDuration(mDuration);
        baseAnimModel.setFillMode(mFillMode);
        baseAnimModel.setRepeatCount(mRepeatCount);
        baseAnimModel.setRepeatMode(mRepeatModel);
        baseAnimModel.setEasingFunction(mEasingFunction);
        baseAnimModel.setStartOffset(mBeginTime);
    }


    /**
     * Returns 0 for null, empty or non-integer text, printing the stack trace instead of throwing.
     * For example, "12" gives 12 and "12.5" gives 0.
     */
    private static int parseInt(String s) {
        int num = 0;
        try {
            if (s != null) {
                if (!s.isEmpty()) {
                    num = Integer.parseInt(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Follows the same lenient rule as parseInt for long values: null, empty or malformed text
     * gives 0L.
     */
    private static long parseLong(String s) {
        long num = 0L;
        try {
            if (s != null) {
                if (!s.isEmpty()) {
                    num = Long.parseLong(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Boolean.parseBoolean itself does not throw, and any text other than true, ignoring case,
     * gives false.
     */
    @SuppressWarnings("unused")
    private static boolean parseBoolean(String s) {
        boolean isTrue = false;
        try {
            if (s != null) {
                if (!s.isEmpty()) {
                    isTrue = Boolean.parseBoolean(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTrue;
    }

    /**
     * Accepts anything Float.parseFloat does, such as 0.5 or 1e-2. Null, empty or malformed text
     * gives 0.0f.
     */
    private static float parseFloat(String s) {
        float num = 0.0f;
        try {
            if (s != null) {
                if (!s.isEmpty()) {
                    num = Float.parseFloat(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

}
