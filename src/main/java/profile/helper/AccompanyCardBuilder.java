/*
 * Builds colour-highlighted text lines for a companionship detail card. buildCardTexts turns one
 * WithuCard into seven lines, each mixing plain resource strings with values appended through
 * appendHighlight. appendHighlight colours only the segment it adds. buildCpText makes a separate
 * line from ProfileMetrics. Public builders return null when the context or data is null. Time
 * values are handled as whole seconds and reduced by integer division, so results truncate.
 */
package profile.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.withu.model.WithuCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import profile.label2.ProfileMetrics;

public class AccompanyCardBuilder {
     //构建陪伴详情卡数据
    public static List<SpannableStringBuilder> buildCardTexts(Context context, WithuCard card) {
        if (card == null || context == null)
            return null;
        List<SpannableStringBuilder> labels = new ArrayList<>();
        labels.add(buildAccompanyText(context, card));
        labels.add(buildMeetText(context, card));
        labels.add(buildRoomText(context, card));
        labels.add(buildCallText(context, card));
        labels.add(buildSmsText(context, card));
        labels.add(buildFootprintText(context, card));
        labels.add(buildLastInteractText(context, card));
        return labels;
    }

    //CP关系 聊天次数
    public static SpannableStringBuilder buildCpText(Context context, ProfileMetrics metrics) {
        if (context == null || metrics == null)
            return null;
        SpannableStringBuilder firstSSB = new SpannableStringBuilder();
        firstSSB.append(context.getString(R.string.profile_accompany_cp_times));
        appendHighlight(firstSSB, String.valueOf(metrics.getSpacing()), context);
        appendHighlight(firstSSB, context.getString(R.string.profile_accompany_times), context);
        return firstSSB;
    }

    /**
     * Elapsed seconds are current time minus last interaction, clamped at zero. Under 60 seconds
     * always reads "1" with the minute unit. Under 3600 gives whole minutes, under 86400 whole
     * hours, otherwise whole days. For example, 7300 seconds gives 2 hours and 90000 seconds gives
     * 1 day.
     */
    private static SpannableStringBuilder buildLastInteractText(Context context, WithuCard card) {
        SpannableStringBuilder lastIntentText = new SpannableStringBuilder();
        lastIntentText.append(context.getString(R.string.profile_accompany_last_times));
        int lastInteractionTime = card.getLastInteractDT();
        int curTime = card.getCurDT();
        int second = curTime - lastInteractionTime;
        // A last-interaction time after the current time would give a negative difference;
        // clamping sends it to the under-a-minute case.
        if (second < 0) second = 0;
        String time;
        String timeUnit;
        if (second < 60) {
            time = "1";
            timeUnit = context.getString(R.string.profile_accompany_time);
        } else if (second < 60 * 60) {
            time = String.valueOf(second / 60);
            timeUnit = context.getString(R.string.profile_accompany_time);
        } else if (second < 60 * 60 * 24) {
            time = String.valueOf(second / 60 / 60);
            timeUnit = context.getString(R.string.profile_accompany_last_times_hour);
        } else {
            time = String.valueOf(second / 60 / 60 / 24);
            timeUnit = context.getString(R.string.profile_accompany_last_times_day);
        }
        appendHighlight(lastIntentText, time, context);
        appendHighlight(lastIntentText, timeUnit, context);
        lastIntentText.append(context.getString(R.string.profile_accompany_last_times_before));
        return lastIntentText;
    }

    private static SpannableStringBuilder buildFootprintText(Context context, WithuCard card) {
        SpannableStringBuilder footprintText = new SpannableStringBuilder();
        // The footprint count is read from getBeFocusedTimes.
        String masterFootprintTimes = String.valueOf(card.getBeFocusedTimes());
        footprintText.append(context.getString(R.string.profile_accompany_footprint_times));
        appendHighlight(footprintText, masterFootprintTimes, context);
        appendHighlight(footprintText, context.getString(R.string.profile_accompany_foot), context);
        footprintText.append(context.getString(R.string.profile_accompany_footprint_));
        return footprintText;
    }

    private static SpannableStringBuilder buildSmsText(Context context, WithuCard card) {
        SpannableStringBuilder smsText = new SpannableStringBuilder();
        String smsTimes = String.valueOf(card.getSmsTimes());
        smsText.append(context.getString(R.string.profile_accompany_smsTimes_first));
        appendHighlight(smsText, smsTimes, context);
        appendHighlight(smsText, context.getString(R.string.profile_accompany_smsTimes_in), context);
        smsText.append(context.getString(R.string.profile_accompany_smsTimes_end));
        return smsText;
    }

    /**
     * Call duration in seconds becomes whole minutes. Any value from 1 to 59 shows as 1, so a
     * short call never reads as zero. 0 shows 0, and 125 truncates to 2.
     */
    private static SpannableStringBuilder buildCallText(Context context, WithuCard card) {
        SpannableStringBuilder callText = new SpannableStringBuilder();
        int callDur = card.getCallDur();
        String times;
        if (callDur > 0 && callDur < 60) {
            times = String.valueOf(1);
        } else {
            times = String.valueOf(callDur / 60);
        }
        callText.append(context.getString(R.string.profile_accompany_calldur_first));
        appendHighlight(callText, times, context);
        appendHighlight(callText, context.getString(R.string.profile_accompany_calldur_Time), context);
        return callText;
    }

    private static SpannableStringBuilder buildRoomText(Context context, WithuCard card) {
        SpannableStringBuilder roomText = new SpannableStringBuilder();
        String roomTimes = String.valueOf(card.getRoomTimes());
        roomText.append(context.getString(R.string.profile_accompany_room_times_first));
        appendHighlight(roomText, roomTimes, context);
        appendHighlight(roomText, context.getString(R.string.profile_accompany_next), context);
        roomText.append(context.getString(R.string.profile_accompany_room_times_end));
        return roomText;
    }

    /**
     * The date is highlighted only when the formatter returns non-empty text. Each meet code 5, 1,
     * 4, 2 or 3 then chooses its own opening, highlighted place word and closing. Any other code
     * falls back to the default sentence.
     */
    private static SpannableStringBuilder buildMeetText(Context context, WithuCard card) {
        SpannableStringBuilder firstMeetText = new SpannableStringBuilder();
        int firstIntent = card.getMeetAddr();
        int firstMeetTime = card.getMeetDT();
        // The stored time is in seconds; multiplying by 1000L makes the product a long, so large
        // values do not overflow int before becoming milliseconds.
        String dateText = DateUtil.parseString(new Date(firstMeetTime * 1000L), context.getString(R.string.common_date_format_year_month_day));
        if (!TextUtils.isEmpty(dateText)) {
            appendHighlight(firstMeetText, dateText, context);
        }
        if (firstIntent == 5) {
            firstMeetText.append(context.getString(R.string.profile_accompany_you_are));
            appendHighlight(firstMeetText, context.getString(R.string.profile_accompany_secret_tree_hole), context);
            firstMeetText.append(context.getString(R.string.profile_accompany_on_first_encounter));
        } else if (firstIntent == 1) {
            firstMeetText.append(context.getString(R.string.profile_accompany_you_are));
            appendHighlight(firstMeetText, context.getString(R.string.profile_accompany_room), context);
            firstMeetText.append(context.getString(R.string.profile_accompany_on_first_meet));
        } else if (firstIntent == 4) {
            firstMeetText.append(context.getString(R.string.profile_accompany_you_are));
            appendHighlight(firstMeetText, context.getString(R.string.profile_accompany_masking_speed), context);
            firstMeetText.append(context.getString(R.string.profile_accompany_on_first_encounter));
        } else if (firstIntent == 2) {
            firstMeetText.append(context.getString(R.string.profile_accompany_room_times_first));
            appendHighlight(firstMeetText, context.getString(R.string.profile_accompany_call), context);
            firstMeetText.append(context.getString(R.string.profile_accompany_on_first_listen));
        } else if (firstIntent == 3) {
            firstMeetText.append(context.getString(R.string.profile_accompany_you_by));
            appendHighlight(firstMeetText, context.getString(R.string.profile_accompany_message), context);
            firstMeetText.append(context.getString(R.string.profile_accompany_on_first_familiar_with));
        } else {
            firstMeetText.append(context.getString(R.string.profile_accompany_meet_default));
        }
        return firstMeetText;
    }

    /**
     * hours is total hours, minutes is total minutes, and residueMinutes is what is left past
     * whole hours. For 0 < s < 60 it shows 1 minute, and 0 shows 0 minutes. For 5400 seconds it
     * shows 90 minutes followed by the hour format filled with "1" and "30".
     */
    private static SpannableStringBuilder buildAccompanyText(Context context, WithuCard card) {
        SpannableStringBuilder accompanyText = new SpannableStringBuilder();
        int accompanySecond = card.getAccompanyDur();
        int hours = accompanySecond / 3600;
        int minutes = accompanySecond / 60;
        int residueMinutes = minutes % 60;
        accompanyText.append(context.getString(R.string.profile_accompany_you_time));
        //hours  == 0
        if(hours==0){
            if (accompanySecond > 0 && accompanySecond < 60) {
                appendHighlight(accompanyText, String.valueOf(1), context);
                appendHighlight(accompanyText, context.getString(R.string.profile_accompany_time), context);
            }else{
                appendHighlight(accompanyText, String.valueOf(minutes), context);
                appendHighlight(accompanyText, context.getString(R.string.profile_accompany_time), context);
            }
        }else{
            appendHighlight(accompanyText, String.valueOf(minutes), context);
            appendHighlight(accompanyText, context.getString(R.string.profile_accompany_time), context);

            appendHighlight(accompanyText
                    , String.format(context.getString(R.string.profile_accompany_data_hh), String.valueOf(hours), String.valueOf(residueMinutes))
                    , context);
        }
        return accompanyText;
    }

    /**
     * Each call wraps only the new segment in a fresh span; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * appended later from taking the highlight colour.
     */
    private static void appendHighlight(SpannableStringBuilder stringBuilder, String str, Context context) {
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.profile_accompany_details_yellow2));
        spannableString.setSpan(highlightSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spannableString);
    }


}
