package cn.velmeria.phoneplus.audioadapter.model;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析音频配置 xml:
 * {@code <config token="" equalizer="" samplingRates="" recordSourceType="" streamType=""
 * ringStreamType="" alarmType="" alarmInterval=""><module name=""><function name="" value=""/>
 * </module></config>}, 缺少的属性保留默认值.
 */
public class ParserConfig {

    public static AudioConfig parse(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        AudioConfig config = new AudioConfig();
        AudioModule module = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "config":
                        config.setToken(intAttr(parser, "token", config.getToken()));
                        config.setEqualizerValue(intAttr(parser, "equalizer", config.getEqualizerValue()));
                        config.setSamplingRates(intAttr(parser, "samplingRates", config.getSamplingRates()));
                        config.setRecordSourceType(intAttr(parser, "recordSourceType", config.getRecordSourceType()));
                        config.setStreamType(intAttr(parser, "streamType", config.getStreamType()));
                        config.setRingStreamType(intAttr(parser, "ringStreamType", config.getRingStreamType()));
                        config.setAlarmType(intAttr(parser, "alarmType", config.getAlarmType()));
                        config.setAlarmInterval(intAttr(parser, "alarmInterval", config.getAlarmInterval()));
                        break;
                    case "module":
                        module = new AudioModule(parser.getAttributeValue(null, "name"));
                        config.addModule(module);
                        break;
                    case "function":
                        if (module != null) {
                            module.addFunction(AudioFunctionFactory.create(parser.getAttributeValue(null, "name"),
                                    intAttr(parser, "value", 0)));
                        }
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && "module".equals(parser.getName())) {
                module = null;
            }
        }
        return config;
    }

    private static int intAttr(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
