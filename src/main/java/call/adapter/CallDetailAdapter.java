/*
 * Renders the rows of one call-detail list. Each row shows a call's date, time, direction icon and
 * talk length, and a date header appears only where a row's calendar day differs from the row
 * above it. The constructor converts the dp spacing constants into pixels once, and getView hands
 * each CallLog to bindCallDetail. bindCallDetail reuses a cached view holder when the list passes
 * back a recycled row. Because the header decision reads the previous item through getItem, the
 * result for a row depends on the order of the backing list.
 */
package call.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.model.CallLog;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @description：通话详情适配器
 */
public class CallDetailAdapter extends BaseListAdapter {

    /**
     * These flags live on the adapter and not on each row; the special layout of the first row
     * is chosen by its position.
     */
    private boolean firstDateHeader = true; // 是否为第一个日期标题
    private boolean firstItemPending = true; // 是否为第一个条目
    /**
     * The spacing values below are in dp; the constructor converts each one into the pixel field
     * of matching role, since View.layout takes pixel positions.
     */
    private final float headerTopSmall = 13.3f; // 间距
    private final float detailTopSmall = 13.3f; // 间距
    private final float headerTopLarge = 23.3f; // 顶部大间距
    private final float headerTopMedium = 17.3f; // 顶部中间距
    private final float detailTopMedium = 13.3f; // 中间间距
    private final float bottomTitleSize = 22.7f;
    private final float sideMarginSmall = 10f; // 边界间隙
    private final float sideMarginTiny = 10f;
    private final int headerTopPx;
    private final int headerTopFirstPx;
    private final int headerTopLargePx;
    private final int headerTopMediumPx;
    private final int detailTopPx;
    private final int bottomTitlePx;
    private final int sideMarginPx;
    private final int sideMarginTinyPx;
    /**
     * The formatted day string is both the header text and the key for the same-day test, so two
     * calls share a header only when this pattern gives them equal strings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd   EEEE", Locale.CHINA); // 日期格式
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA); // 时间格式

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindCallDetail((CallLog) item, position, convertView, parent);
    }

    /**
     * Pixel sizes depend on the context's display density, so they are computed once here rather
     * than on every bind.
     */
    public CallDetailAdapter(Context context, List list) {
        super(context, list);
        headerTopPx = ViewHelper.dp2px(context, headerTopSmall);
        headerTopFirstPx = ViewHelper.dp2px(context, detailTopSmall);
        headerTopLargePx = ViewHelper.dp2px(context, headerTopLarge);
        headerTopMediumPx = ViewHelper.dp2px(context, headerTopMedium);
        detailTopPx = ViewHelper.dp2px(context, detailTopSmall);
        bottomTitlePx = ViewHelper.dp2px(context, bottomTitleSize);
        sideMarginPx = ViewHelper.dp2px(context, sideMarginSmall);
        sideMarginTinyPx = ViewHelper.dp2px(context, sideMarginTiny);
    }

    public View bindCallDetail(CallLog callDetail, int position, View convertView, ViewGroup parent) {
        CallDetailViewHolder holder;
        // A null convertView means a new row, so it is inflated and its child views are cached in
        // a holder stored as the view's tag; otherwise the holder saved by the earlier inflation
        // is reused.
        if (convertView == null) {
            holder = new CallDetailViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_calllog_detail, null);
            holder.date = (TextView) convertView.findViewById(R.id.tv_call_date);
            holder.type = (TextView) convertView.findViewById(R.id.tv_call_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_call_time);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_talk_time);
            holder.bottomTitle = (TextView) convertView.findViewById(R.id.bottom_title);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.calllog_item);
            convertView.setTag(holder);
        } else {
            holder = (CallDetailViewHolder) convertView.getTag();
        }
        // 获得上一条目，没有时使用空记录
        CallLog aboveItem;
        // Position 0 has no row above it, so it is compared against a newly constructed CallLog.
        if (position - 1 >= 0) {
            aboveItem = (CallLog) getItem(position - 1);
        } else {
            aboveItem = new CallLog();
        }
        // Rank is read as seconds; multiplying by 1000L does the arithmetic in long and matches
        // Date's millisecond constructor.
        Date aboveDate = new Date(aboveItem.getRank() * 1000L); // 获得上一条记录日期
        Date date_time = new Date(callDetail.getRank() * 1000L); // 获得该条记录日期与时间
        String aboveStringDate = dateFormat.format(aboveDate); // 转换为字符串显示
        String stringDate = dateFormat.format(date_time);
        String stringTime = timeFormat.format(date_time);
        // 将时间转换成多少时多少分多少秒
        int duration = callDetail.getStatus();
        // getStatus is treated as a length in seconds; zero hours or minutes are left out, but
        // seconds are always shown. Example: 3725 gives hour 1, temp 125 and minute 2, so the text
        // is "1小时2分5秒"; 45 gives "45秒" and 0 gives "0秒".
        int hour = duration / 3600;
        String strHour = hour == 0 ? "" : hour + "小时";
        int temp = duration % 3600;
        int minute = temp / 60;
        String strMinute = minute == 0 ? "" : minute + "分";
        String strSecond = temp % 60 + "秒";
        // 设置日期与时间,通话时长
        holder.date.setText(stringDate);
        holder.time.setText(stringTime);
        holder.duration.setText(strHour + strMinute + strSecond);
        // 设置图标样式
        switch (callDetail.getDirection()) {
            case 1:
                holder.type.setBackgroundResource(R.drawable.call_log_comming_icon);
                break;
            case 2:
                holder.type.setBackgroundResource(R.drawable.call_log_outgoing_icon);
                break;
            case 3:
                holder.type.setBackgroundResource(R.drawable.call_log_miss_icon);
                break;
        }
        // 判断第一个条目
        if (position == 0) {
            holder.bottomTitle.setVisibility(View.VISIBLE);
            firstItemPending = false;
        } else {
            holder.bottomTitle.setVisibility(View.GONE);
        }
        // 若上下日期不同，意味着开始新的一天
        if (!aboveStringDate.equals(stringDate)) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(stringDate);
            if (position == 0) {
                holder.date.layout(sideMarginPx, headerTopPx, sideMarginTinyPx, headerTopFirstPx);
                firstDateHeader = false;
            } else {
                holder.date.layout(sideMarginPx, headerTopLargePx, sideMarginTinyPx, headerTopMediumPx);
            }
            holder.container.layout(sideMarginPx, detailTopPx, sideMarginTinyPx, bottomTitlePx);
        } else {
            holder.date.setVisibility(View.GONE);
            holder.container.layout(sideMarginPx, bottomTitlePx, sideMarginTinyPx, bottomTitlePx);
        }
        return convertView;
    }

    private class CallDetailViewHolder {
        TextView date; // 日期
        TextView time; // 时间
        TextView type; // 通话类型
        TextView duration; // 通话时间
        TextView bottomTitle; // 底部标题
        RelativeLayout container;
    }
}
