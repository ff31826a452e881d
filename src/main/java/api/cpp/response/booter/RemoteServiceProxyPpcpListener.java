/*
 * Logs each incoming remote-service callback, identified by its function name, result code and
 * JSON payload, then hands it to PpcpResponseMapper.invoke and returns that call's boolean. Two
 * static name sets, filled once when the class loads, decide for each callback whether nothing is
 * logged, the whole payload is logged, or the payload first goes through DebugLogger.maskSecret
 * with a pattern for its content field. initResponses registers twenty-six response classes with
 * PpcpResponseMapper, each paired with an executor service from either the CommonThreadPool or the
 * SingleThreadPool.
 */
package api.cpp.response.booter;

import api.cpp.response.CallResponse;
import api.cpp.response.ZalviRaResponse;
import api.cpp.response.ChatRoomMusicResponse;
import api.cpp.response.ChatRoomResponse;
import api.cpp.response.CommonResponse;
import api.cpp.response.CoupleResponse;
import api.cpp.response.CurrencyResponse;
import api.cpp.response.ValbeVoResponse;
import api.cpp.response.EmojiResponse;
import api.cpp.response.FriendResponse;
import api.cpp.response.GiftResponse;
import api.cpp.response.GroupResponse;
import api.cpp.response.InvitationResponse;
import api.cpp.response.MatchGameResponse;
import api.cpp.response.MessageResponse;
import api.cpp.response.MomentResponse;
import api.cpp.response.OrnamentResponse;
import api.cpp.response.PetResponse;
import api.cpp.response.PrivilegeResponse;
import api.cpp.response.TaskResponse;
import api.cpp.response.UserCardResponse;
import api.cpp.response.WereWolfResponse;

import cn.velmeria.common.torvedor.thread.CommonThreadPool;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.thread.SingleThreadPool;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.signin.manager.SignInResponse;
import cn.velmeria.withu.manager.WithuResponse;

import com.obdefen.manger.PpcpListener;

import common.debug.bubblemgr.DebugLogger;

import java.util.HashSet;
import java.util.Set;

public class RemoteServiceProxyPpcpListener implements PpcpListener {

    /**
     * Callback names that are never logged. Lookups are exact and case-sensitive, so func must
     * match an entry character for character to be skipped.
     */
    private static Set<String> sIgnoreLogResponse = new HashSet<>();
    /**
     * Callback names whose payload is logged only after maskSecret. Each entry needs its own
     * branch in onRecvData, because a name in this set with no matching branch is not logged at
     * all.
     */
    private static Set<String> sMaskContentLogResponse = new HashSet<>();

    static {
        sIgnoreLogResponse.add("onMemberSpeaking");
        sIgnoreLogResponse.add("onMemberMaskedBallSpeaking");
        sIgnoreLogResponse.add("onMemberGroupVoiceSpeaking");
        sIgnoreLogResponse.add("onSelfMusicTime");
        sIgnoreLogResponse.add("onWerewolfMemberSpeaking");
        sIgnoreLogResponse.add("onPcsAliveDelay");
        sIgnoreLogResponse.add("onWerewolfPcsAliveDelay");
        sIgnoreLogResponse.add("onValbeVoMemberSpeaking");
        sIgnoreLogResponse.add("onValbeVoPcsAliveDelay");
        sIgnoreLogResponse.add("onGetPayKey");
        sIgnoreLogResponse.add("onMdsAliveDelay");
        // Read once when the class loads, so changing the debug setting afterwards does not change
        // either set. With debug off, five more callbacks go unlogged and six are masked; with
        // debug on, those six are logged in full.
        if (!DebugConfig.isEnabled()) {
            sIgnoreLogResponse.add("onQueryUserCard");
            sIgnoreLogResponse.add("onQueryRoomPropertyInfo");
            sIgnoreLogResponse.add("onGetGKCfg");
            sIgnoreLogResponse.add("onGetWebCfg");
            sIgnoreLogResponse.add("onGKUnreachable");
            sMaskContentLogResponse.add("onMemberNotification");
            sMaskContentLogResponse.add("onRecvMsg");
            sMaskContentLogResponse.add("onMemberDaoDaoSMS");
            sMaskContentLogResponse.add("onRecvGroupSms");
            sMaskContentLogResponse.add("onGetMsgCache");
            sMaskContentLogResponse.add("onGetGroupHistorySms");
        }

    }

    @Override
    public boolean onRecvData(int result, String func, String json) {
        // Logging runs on the calling thread, before the callback is handed on.
        if (!sIgnoreLogResponse.contains(func)) {
            if (!sMaskContentLogResponse.contains(func)) {
                AppLogger.fatal("result(" + result + "), func("+ func +"), json=" + json);
            } else {
                // message content is masked before it is logged
                if (func.equalsIgnoreCase("onRecvMsg") || func.equalsIgnoreCase("onGetMsgCache")) {
                    // The pattern matches "_smsContent":" followed by the shortest run of
                    // characters up to the next quote, with the key and the closing quote captured
                    // as separate groups.
                    AppLogger.fatal("name=" + func + ", para=" + DebugLogger.maskSecret(json, "((\"_smsContent\":\").*?(\"{1}))"));
                } else if (func.equalsIgnoreCase("onMemberNotification")) {
                    AppLogger.fatal("name=" + func + ", para=" + DebugLogger.maskSecret(json, "((\"_info\":\").*?(\"{1}))"));
                } else if (func.equalsIgnoreCase("onRecvGroupSms") || func.equalsIgnoreCase("onGetGroupHistorySms")) {
                    // Here the content is an embedded object: the pattern runs lazily from
                    // "sms_content":"{ to the first }" that follows.
                    AppLogger.fatal("name=" + func + ", para=" + DebugLogger.maskSecret(json, "((\"sms_content\":\"\\{).*?((\\}\"){1}))"));
                } else if (func.equalsIgnoreCase("onMemberDaoDaoSMS")) {
                    AppLogger.fatal("name=" + func + ", para=" + DebugLogger.maskSecret(json, "((\"_smsContent\":\"\\{).*?((\\}\"){1}))"));
                }
            }
        }
        // The mapper's result is returned unchanged, whatever was logged.
        return PpcpResponseMapper.invoke(result, func, json);
    }

    /**
     * 初始化消息线程
     */
    public static void initResponses() {
        // The start and Done markers bracket the registrations, so a debug log without the Done
        // line shows that registration stopped partway.
        if (DebugConfig.isEnabled()) {
            AppLogger.d("------- RemoteServiceProxyPpcpListener.initResponse ----------", false);
        }
        // Each class is paired with one pool's executor service: the ChatRoom, App, Register,
        // ChatRoomMusic, WereWolf, ValbeVo and Pet responses use SingleThreadPool, and the other
        // nineteen use CommonThreadPool. Dispatcher.getThreadPool is looked up again for every
        // registration.
        PpcpResponseMapper.register(UserCardResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(ChatRoomResponse.class,
                Dispatcher.getThreadPool(SingleThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(MessageResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(FriendResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(CommonResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(AppResponse.class,
                Dispatcher.getThreadPool(SingleThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(RegisterResponse.class,
                Dispatcher.getThreadPool(SingleThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(ChatRoomMusicResponse.class,
                Dispatcher.getThreadPool(SingleThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(CurrencyResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(CallResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(TaskResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(MatchGameResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(GiftResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(GroupResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(MomentResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(ZalviRaResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(PrivilegeResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(EmojiResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(WereWolfResponse.class,
                Dispatcher.getThreadPool(SingleThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(OrnamentResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(InvitationResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(ValbeVoResponse.class,
                Dispatcher.getThreadPool(SingleThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(PetResponse.class,
                Dispatcher.getThreadPool(SingleThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(WithuResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(SignInResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        PpcpResponseMapper.register(CoupleResponse.class,
                Dispatcher.getThreadPool(CommonThreadPool.class).getExecutorService());
        if (DebugConfig.isEnabled()) {
            AppLogger.d("------- RemoteServiceProxyPpcpListener.initResponse Done -----", false);
        }
    }

}
