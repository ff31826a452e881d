package cn.velmeria.phoneplus.audioadapter.model;

/**
 * 按名字创建对 AudioManager 的设置.
 */
public class AudioFunctionFactory {

    /**
     * @param name  setSpeakerphoneOn, setMode, setMicrophoneMute 或 setBluetoothScoOn
     * @param value 参数, 布尔设置以非 0 为真
     * @return 对应的设置, 未知的名字返回 null
     */
    public static AudioFunction create(final String name, final int value) {
        switch (name) {
            case "setSpeakerphoneOn":
                return (config, audioManager) -> audioManager.setSpeakerphoneOn(value != 0);
            case "setMode":
                return (config, audioManager) -> audioManager.setMode(value);
            case "setMicrophoneMute":
                return (config, audioManager) -> audioManager.setMicrophoneMute(value != 0);
            case "setBluetoothScoOn":
                return (config, audioManager) -> audioManager.setBluetoothScoOn(value != 0);
            default:
                AudioAdapter.logE("unknown audio function: " + name);
                return null;
        }
    }
}
