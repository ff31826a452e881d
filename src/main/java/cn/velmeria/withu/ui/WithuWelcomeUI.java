/*
 * Shows a welcome screen for the accompany feature, with a title that spells today's date and
 * draws its numbers in gold. It waits for a data message with arg1 of 0, then updateUI picks one
 * of two layouts from the old-data flag that WithuUI sets. With old data it shows a beating heart
 * that closes the screen when tapped; without it, buttons that join one of the first rooms of a
 * room list or request anonymous chat. On the first visit the help screen opens on top once.
 * Closing through finish broadcasts a message through MessageProxy.
 */
package cn.velmeria.withu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomList;
import chatroom.roomlist.manage.RoomListManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;

import common.prefs.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.Calendar;
import java.util.Random;

public class WithuWelcomeUI extends BaseActivity implements View.OnClickListener {
    ImageButton mHelp;
    TextView mTitle;
    TextView mWelcomeTip;
    ImageView mBeatingHeart;
    Animation mBeatingHeartAnimation;
    Button mGoRoom;
    Button mGoAnonymousChat;
    /**
     * Read from UserSettings in onInitData; it becomes true once WithuUI has received a non-empty
     * list.
     */
    boolean mHasData = false;
    /**
     * Set only by a successful data response; updateUI does nothing while it is false.
     */
    boolean mNewDataResponsed = false;
    // data response, heart beat tick, and the anonymous chat request
    private int[] mMsg = new int[]{40030020,
            40030022,
            40030032};

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WithuWelcomeUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030020:
                if (msg.arg1 == 0) {
                    mNewDataResponsed = true;
                    updateUI();
                }
                break;
            case 40030022:
                playHeartBeating();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(mMsg);
        setContentView(R.layout.ui_accompany_welcome);
        // The first-visit flag is cleared right after the help screen is opened, so it opens
        // automatically only once; the zero transition ids turn off the opening animation.
        if (UserSettings.isProfileAccompanyFirst()) {
            WithuRankHelpUI.startActivity(this);
            overridePendingTransition(0, 0);
            UserSettings.setProfileAccompanyFirst(false);
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getText(R.string.profile_accompany));
        mHelp = (ImageButton) this.findViewById(R.id.accompany_rank_help_btn);
        mHelp.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.accompany_welcome_title);
        mWelcomeTip = (TextView) findViewById(R.id.welcome_tip);
        mBeatingHeart = (ImageView) findViewById(R.id.accompany_welcome_heart);
        mGoRoom = (Button) findViewById(R.id.accompany_go_room);
        mGoRoom.setOnClickListener(this);
        mGoAnonymousChat = (Button) findViewById(R.id.accompany_go_anonymous_chat);
        mGoAnonymousChat.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, so March yields 2 and the +1 shows 3.
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Each number gets its own gold ForegroundColorSpan over its full length, while the unit
        // strings from resources between them keep the default color.
        SpannableStringBuilder spanString = new SpannableStringBuilder(year);
        ForegroundColorSpan textSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.sign_in_gold));
        spanString.setSpan(textSpan, 0, year.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.append(getText(R.string.profile_accompany_year));
        SpannableString monthStr = new SpannableString(month);
        monthStr.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sign_in_gold)), 0, month.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.append(monthStr);
        spanString.append(getText(R.string.profile_accompany_mon));
        SpannableString dayStr = new SpannableString(day);
        dayStr.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.sign_in_gold)), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.append(dayStr);
        spanString.append(getText(R.string.profile_accompany_day));
        mTitle.setText(spanString);
        // Only the stored flag is read here; the layout changes only when a data response triggers
        // updateUI.
        mHasData = UserSettings.hasProfileAccompanyOldData();
    }

    private void updateUI() {
        if (mNewDataResponsed) {
            // With old data, the heart starts its repeating beat and becomes tappable. Without it,
            // the date title is replaced by a welcome title and both action buttons appear.
            if (mHasData) {
                playHeartBeating();
                mWelcomeTip.setText(R.string.profile_accompany_welcome_tip_has_data);
                mBeatingHeart.setOnClickListener(this);
            } else {
                mTitle.setText(R.string.profile_accompany_welcome_title);
                mGoRoom.setVisibility(View.VISIBLE);
                mGoAnonymousChat.setVisibility(View.VISIBLE);
                // Tab 1's flags are set only when the master id is positive, the device is online
                // and that tab is not already refreshing. gotoRoom later draws its rooms from the
                // same tab's data.
                if (MasterManager.getMasterId() <= 0 || !NetworkHelper.isConnected(this) || RoomListManager.isTabRefreshing(1)) {
                    return;
                }
                RoomListManager.setTabFlags(1, true, true);
            }
        }
    }

    private void playHeartBeating() {
        // At most one tick is ever pending; the tick handled in handleMessage calls this again
        // 1500 ms later, so the larger heart animation replays every 1.5 s.
        if (getHandler().hasMessages(40030022)) {
            getHandler().removeMessages(40030022);
        }
        getHandler().sendEmptyMessageDelayed(40030022, 1500);
        mBeatingHeartAnimation = AnimationUtils.loadAnimation(this, R.anim.profile_accompany_heart_beating);
        mBeatingHeart.startAnimation(mBeatingHeartAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reopens the help screen with no transition animation, the same way onCreate does on
            // the first visit.
            case R.id.accompany_rank_help_btn:
                WithuRankHelpUI.startActivity(this);
                overridePendingTransition(0, 0);
                break;
            case R.id.accompany_welcome_heart:
                // Tapping the heart vibrates for 200 ms and calls super.finish directly, which
                // skips this class's finish override and its broadcast.
                Vibrator vib = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(200);//设置震动   参数是震动时间(long类型)
                super.finish();
                break;
            case R.id.accompany_go_room:
                gotoRoom();
                break;
            case R.id.accompany_go_anonymous_chat:
                // Anonymous chat is requested only by broadcasting the id; this screen stays open.
                MessageProxy.sendEmptyMessage(40030032);
                break;
            default:
                break;
        }
    }

    private void gotoRoom() {
        RoomList roomList = RoomListManager.getRoomDataSet(1);
        // With an empty room list the button does nothing.
        if (roomList.size() > 0) {
            try {
                // Draws index 0, 1 or 2 and falls back to 0 when the draw is past the end. With
                // two rooms, draws 0, 1 and 2 give rooms 0, 1 and 0, so room 0 is picked two times
                // in three.
                int random = new Random().nextInt(3);
                RoomInfo2 roomInfo = null;
                if (random >= 0 && random < roomList.size()) {
                    roomInfo = roomList.getRoom(random);
                } else {
                    roomInfo = roomList.getRoom(0);
                }
                if (roomInfo != null) {
                    RoomJoinManager.requestJoinRoom(this, new JoinRoom(roomInfo, 12));
                }
            } catch (Exception e) {
                // Any exception while reading or joining a room is printed and dropped, and the
                // user stays on this screen.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // The message is sent after super.finish on every close through this method; the heart tap
        // bypasses it.
        super.finish();
        MessageProxy.sendEmptyMessage(40030021);
    }
}
