/*
 * Keeps the process in the foreground while a chat room, call or match screen is running. Creation
 * binds AssistService, and when that connection callback fires the service calls startForeground,
 * then unbinds and drops the connection, so the foreground step happens asynchronously after
 * onCreate. The foreground id and the notification are both chosen from the same manager state
 * checks. The notification's title and tap target come from the first matching branch in a fixed
 * priority order. Destroying the service removes the notification.
 */
package chatroom.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import call.CallUI;
import call.callcontrol.CallManager;
import call.matchgame.MatchGameUI;
import call.matchgame.controller.MatchGameManager;
import call.singlematch.manager.SingleMatchManager;
import call.singlematch.ui.SingleMatchNewUI;

import chatroom.accompanyroom.AccompanyRoomFrameworkUI;
import chatroom.core.RoomFrameworkUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo2;
import chatroom.musicroom.MusicRoomFrameworkUI;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.VersionHelper;

import common.util.NotificationHelper;

import valbevo.ValbeVoUI;
import valbevo.controller.ValbeVoManager;

import werewolf.WerewolfUI;
import werewolf.event.WerewolfManager;

public class RoomForegroundService extends Service {
    private final String logTag = "RoomForegroundService";

    private class AssistConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLogger.e(logTag, ": onServiceConnected");

            // Uses the same priority as the first branches of buildNotification: 3 when
            // isSingleMatchBlocked is true, else 1 while a call is active, else 1000002. For
            // example, with no blocked match and a live call the id is 1. All three values are
            // nonzero, as startForeground requires.
            int foregroundType = ChatRoomManager.isSingleMatchBlocked() ? 3 :
                    (CallManager.isCallActive() ? 1 : 1000002);
            startForeground(foregroundType, buildNotification());
            // After startForeground the binding has no further use; nulling the field lets a later
            // bindAssistService create a fresh connection.
            unbindService(connection);
            connection = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the bound process is lost, not on unbindService, and
            // here it is only logged.
            AppLogger.e(logTag, ": onServiceDisconnected");
        }
    }

    private AssistConnection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.d(logTag, "RoomForegroundService.onCreate");
        // Entering the foreground waits for this bind to complete, so it does not happen inside
        // onCreate itself.
        bindAssistService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.d(logTag, "RoomForegroundService.onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so clients binding to this service get no connection.
        return null;
    }

    @Override
    public void onDestroy() {
        AppLogger.d(logTag, "RoomForegroundService.onDestroy");
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Reuses any existing connection, and BIND_AUTO_CREATE starts AssistService if it is not
     * already running.
     */
    public void bindAssistService() {
        if (connection == null) {
            connection = new AssistConnection();
        }
        Intent intent = new Intent(this, AssistService.class);
        bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    /**
     * Branches are tried in order: blocked single match (room), active call, match game, werewolf,
     * ValbeVo, single match, and the first true one sets the title, ticker and target activity. If
     * none matches, intent stays null, no PendingIntent is made and tapping opens nothing, while
     * the default room strings are kept.
     */
    private Notification buildNotification() {
        Context context = AppUtils.getContext();
        String contentTitle = context.getString(R.string.notification_in_chat_room);
        String contentText = context.getString(R.string.common_notification_back);
        String tickerText = context.getString(R.string.chat_room_notification_in_chat_room);
        Intent intent = null;
        RemoteViews remoteViews = null;
        // In the room branch the target activity follows the room type, and if none of the three
        // type checks passes, intent stays null. Only this branch builds a custom RemoteViews
        // layout.
        if (ChatRoomManager.isSingleMatchBlocked()) {
            if (ChatRoomManager.isNormalRoom()) {
                intent = new Intent(context, RoomFrameworkUI.class);
            } else if (ChatRoomManager.isPrivateRoomType()) {
                intent = new Intent(context, MusicRoomFrameworkUI.class);
            } else if (ChatRoomManager.isPublicRoom()) {
                intent = new Intent(context, AccompanyRoomFrameworkUI.class);
            }
            RoomInfo2 roomInfo = ChatRoomManager.getRoomInfo();
            remoteViews = new RemoteViews(AppUtils.getContext().getPackageName(), R.layout.custom_notification_chat_room);
            remoteViews.setTextViewText(R.id.chat_room_notification_room_name, contentTitle);
            remoteViews.setImageViewBitmap(R.id.chat_room_notification_avatar, RoomAvatarLoader.getRoomBitmap(roomInfo));
        } else if (CallManager.isCallActive()) {
            // Non-room branches replace the title and ticker but keep the shared content text, and
            // they leave remoteViews null, so the standard layout is used.
            contentTitle = "通话中";
            tickerText = "正在通话中";
            intent = new Intent(context, CallUI.class);
            intent.putExtra("PPCallUI.StartType", 1);
        } else if (MatchGameManager.isSupported()) {
            contentTitle = "假面速配中";
            tickerText = "正在假面速配中";
            intent = new Intent(context, MatchGameUI.class);
        } else if (WerewolfManager.isJoining()) {
            contentTitle = "狼人杀中";
            tickerText = "正在狼人杀中";
            intent = new Intent(context, WerewolfUI.class);
        } else if (ValbeVoManager.isReady()) {
            contentTitle = "你画我猜中";
            tickerText = "正在你画我猜中";
            intent = new Intent(context, ValbeVoUI.class);
        } else if (SingleMatchManager.isMatching()) {
            contentTitle = "秘密树洞中";
            tickerText = "正在秘密树洞匹配中";
            intent = new Intent(context, SingleMatchNewUI.class);
            intent.putExtra("current_page_sate", 2);
        }
        PendingIntent pendingIntent = null;
        if (intent != null) {
            // Fixed request code 1000001 with FLAG_UPDATE_CURRENT: every rebuild reuses the same
            // PendingIntent and replaces its extras with the newest intent's.
            pendingIntent = PendingIntent.getActivity(AppUtils.getContext(), 1000001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        final Notification notification;
        int smallIcon = R.drawable.notification_transparent_icon;
        // Android O and later require a channel, so channel 0x002 is created with high importance
        // before the builder uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "0x002";
            String channelName = "房间及直播";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationHelper.createNotificationChannel(channelId, channelName, importance);
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setSmallIcon(VersionHelper.hasKitKat() ? smallIcon : R.drawable.notification_icon);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setCustomContentView(remoteViews);
            builder.setContentIntent(pendingIntent);
            // Ongoing stops the user from swiping it away, and alert-once keeps rebuilds from
            // sounding again.
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setTicker(tickerText);
            notification = builder.build();
        } else {
            // Before O the compat builder ignores the channel id; setContent is the older form of
            // setCustomContentView.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "0x002");
            builder.setSmallIcon(VersionHelper.hasKitKat() ? smallIcon : R.drawable.notification_icon);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setContent(remoteViews);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setTicker(tickerText);
            notification = builder.build();
        }
        return notification;
    }
}
