/*
 * Displays one chat-room dynamic message as an icon, an optional title and text content.
 * showMessage picks between a styled member-wealth banner, used when the message's
 * MemberWealthInfo requests it, and a plain icon-and-text row. The banner takes its background,
 * title color and user-name color from the wealth level found in WealthLevelConfig. After showing
 * a banner, it clears the request flag and detaches the member info, so showing the same message
 * again falls back to the plain row or to hidden.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.model.DynamicMessageInfo;
import chatroom.core.model.MemberWealthInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import common.config.WealthLevelConfig;
import common.model2.MediaResource;
import common.config.table.ConfigTableManager;

public class DynamicMessageView extends RelativeLayout {

    private ImageView   iconView;
    private TextView    titleView;
    private TextView    contentView;
    /**
     * Rebuilt from the message content each time a banner is styled; only the latest result is
     * kept.
     */
    private StringBuffer contentBuffer;
    private SpannableStringBuilder coloredContent; //颜色文字处理后的结果

    public DynamicMessageView(Context context) {
        this(context, null);
    }

    public DynamicMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_message, this);
        iconView = findViewById(R.id.msg_icon);
        titleView = findViewById(R.id.wealth_title);
        contentView = findViewById(R.id.msg_content);
    }

    public void showMessage(DynamicMessageInfo msg) {
        // A null message hides the view but keeps its layout space, as INVISIBLE does.
        if (msg == null) {
            setVisibility(INVISIBLE);
            return;
        }
        // Padding and gravity are reset on every non-null call, whichever branch follows.
        this.setPadding(0, 0, 0, 0);
        this.setGravity(Gravity.CENTER);
        MemberWealthInfo memberMsgInfo = msg.getMemberMsgInfo();

        CharSequence messageContent = msg.getMessageContent();
        AppLogger.i("startDynamicMessage  : "+ msg.toString());
        AppLogger.i("startDynamicMessage ==== : "+(memberMsgInfo != null) + "-----" +(memberMsgInfo != null && memberMsgInfo.isShowDynamicMessage()));
        if (memberMsgInfo != null && memberMsgInfo.isShowDynamicMessage()) {
            setVisibility(VISIBLE);
            WealthLevelConfig config = ConfigTableManager.getTable(WealthLevelConfig.class);
            // The band below is chosen from the MediaResource id for this wealth, while the title
            // is looked up by the wealth truncated to int.
            MediaResource levelMeida = config.getLevel(memberMsgInfo.getWealth());
            String title = config.getLevelTitle((int) memberMsgInfo.getWealth());
            int level = levelMeida.getId();
            //下面的是判断是否显示title，如果是会员，则不用显示title
            boolean isShowTitle = memberMsgInfo.getMemberShipState() == 1;
            if(isShowTitle){
                titleView.setVisibility(GONE);
            }else{
                titleView.setVisibility(VISIBLE);
            }
            AppLogger.i("startDynamicMessage  levelVal: " + level + ",isVip: " + isShowTitle);
            AppLogger.i("vip_test", "---------------------------- 应该显示会员 ---------------------------- ");
            // Level ids fall into four bands of nine: 11–19, 20–28, 29–37 and 38–46. For example,
            // id 25 takes the second band. Ids outside these bands, such as 0–10 or above 46,
            // reach the final else.
            if (level >= 11 && level <= 19) {
                iconView.setVisibility(GONE);
                contentBuffer = new StringBuffer(messageContent);
                coloredContent = new SpannableStringBuilder(contentBuffer);
                // Two passes over the same builder: first with the whole content as the target at
                // #FFFFFF, then with the user name in the band's name color, which here depends on
                // membership state.
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, coloredContent.toString(), Color.parseColor("#FFFFFF"));
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, msg.getUserName(), Color.parseColor(isShowTitle?"#ffff00":"#ffd832"));
                this.titleView.setText(title);
                this.titleView.setTextColor(Color.parseColor("#fff2ad"));
                // Any previous background is cleared before the band's drawable is applied.
                this.setBackground(null);
                this.setBackgroundResource(isShowTitle ? R.drawable.vip_t_golden: R.drawable.icon_chat_room_wealth_gold);

            } else if (level >= 20 && level <= 28) {
                iconView.setVisibility(GONE);
                contentBuffer = new StringBuffer(messageContent);
                coloredContent = new SpannableStringBuilder(contentBuffer);
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, coloredContent.toString(), Color.parseColor("#FFFFFF"));
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, msg.getUserName(), Color.parseColor(isShowTitle?"#ee9dff":"#ffcb93"));
                this.titleView.setText(title);
                titleView.setTextColor(Color.parseColor("#fedcff"));
                this.setBackground(null);
                this.setBackgroundResource(isShowTitle ? R.drawable.vip_t_diamond : R.drawable.icon_chat_room_wealth_drill);
            } else if (level >= 29 && level <= 37) {
                iconView.setVisibility(GONE);
                contentBuffer = new StringBuffer(messageContent);
                coloredContent = new SpannableStringBuilder(contentBuffer);
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, coloredContent.toString(), Color.parseColor("#FFFFFF"));
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, msg.getUserName(), Color.parseColor(isShowTitle?"#4f52c9":"#ffb400"));
                this.titleView.setText(title);
                titleView.setTextColor(Color.parseColor("#ffffff"));
                this.setBackground(null);
                this.setBackgroundResource(isShowTitle ? R.drawable.vip_t_black : R.drawable.icon_chat_room_wealth_black_card);
            } else if (level >= 38 && level <= 46) {
                iconView.setVisibility(GONE);
                contentBuffer = new StringBuffer(messageContent);
                coloredContent = new SpannableStringBuilder(contentBuffer);
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, coloredContent.toString(), Color.parseColor("#FFFFFF"));
                // In this band the name color is the same for members and non-members.
                coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, msg.getUserName(), Color.parseColor("#3f9aee"));
                this.titleView.setText(title);
                titleView.setTextColor(Color.parseColor("#ffffff"));
                this.setBackground(null);
                this.setBackgroundResource(isShowTitle ? R.drawable.vip_t_emperor: R.drawable.icon_chat_room_wealth_emperor);
            } else{
                // Outside the bands, only members get a banner, and it uses the default vip
                // background.
                if(isShowTitle){
                    AppLogger.i("vip_test", "++++++++++++++++++++++++++++ 显示了会员 ++++++++++++++++++++++++++++ ");
                    iconView.setVisibility(GONE);
                    contentBuffer = new StringBuffer(messageContent);
                    coloredContent = new SpannableStringBuilder(contentBuffer);
                    coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, coloredContent.toString(), Color.parseColor("#FFFFFF"));
                    coloredContent = ParseIOSEmoji.getColorStringEx(coloredContent, msg.getUserName(), Color.parseColor("#dc4bb6" ));
                    this.titleView.setText(title);
                    this.titleView.setTextColor(Color.parseColor("#ffffff"));
                    this.setBackground(null);
                    this.setBackgroundResource(R.drawable.vip_t_default);

                }else{
                    // Non-members outside the bands get the plain row. Only the flag is cleared,
                    // and the member info stays attached to the message.
                    this.setBackground(null);
                    this.iconView.setVisibility(VISIBLE);
                    this.setVisibility(VISIBLE);
                    this.titleView.setText("");
                    this.contentView.setText(messageContent);
                    memberMsgInfo.setShowDynamicMessage(false);
                    return;
                }


            }
            contentView.setText(coloredContent);
            // With the flag cleared and the member info detached, a repeat call with this message
            // skips the banner branch and shows the plain row or hides the view.
            memberMsgInfo.setShowDynamicMessage(false);
            msg.setMemberMsgInfo(null);
        } else if (TextUtils.isEmpty(messageContent)) {
            setVisibility(INVISIBLE);
        } else {
            this.setBackground(null);
            this.iconView.setVisibility(VISIBLE);
            this.setVisibility(VISIBLE);
            this.titleView.setText("");
            this.contentView.setText(messageContent);
        }
    }
}
