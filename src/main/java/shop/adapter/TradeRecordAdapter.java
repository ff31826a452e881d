/*
 * Shows coin trade records, with an expiry note on gains. Each PayRecord row gets a reason from
 * the trade-reason config, or the other user's name for channel 308, plus its message as the date
 * and a signed amount. The constructor reads the expiry month count and the never-expiring channel
 * list from config, and getTradeView uses both to build a gain's expiry text. For channel 308 the
 * holder also acts as a user-card listener, so a later user-info reply can replace the name shown.
 */
package shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;

import common.config.TradeReasonConfig;
import common.config.table.ConfigTableManager;
import common.config2.ConfigKey;
import common.model.UserCardListener;
import common.model.WeakUserInfoCallback;
import common.ui.BaseListAdapter;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import java.util.Date;
import java.util.List;

public class TradeRecordAdapter extends BaseListAdapter {

    // 不限期彭币交易渠道
    private int[] indefiniteCodes = new int[] { 1, 2, 3, 4, 17, 18, 21, 31, 32, 35, 36 };
    /**
     * Starts at 6 and is replaced in the constructor from config, which falls back to the same 6.
     */
    private int expireMonths = 6;

    public TradeRecordAdapter(Context context, List objects) {
        super(context, objects);
        expireMonths = ConfigKey.getInt(ConfigKey.COINS_EXPIRE_MONTH, 6);
        // This runs in the constructor, before any row is bound, because isIndefinite reads
        // indefiniteCodes for every gain.
        loadIndefiniteCodes();
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        return getTradeView((shop.order.PayRecord) object, position, convertView, parent);
    }

    public View getTradeView(shop.order.PayRecord payRecord, int position, View convertView, ViewGroup parent) {
        if (payRecord == null)
            return null;

        View v = null;
        TradeRecordHolder holder = null;
        if (convertView == null) {
            v = getLayoutInflater().inflate(R.layout.trade_record_item, null);

            holder = new TradeRecordHolder();
            holder.reasonView = (TextView) v.findViewById(R.id.trade_record_reason);
            holder.dateView = (TextView) v.findViewById(R.id.trade_record_date);
            holder.changeView = (TextView) v.findViewById(R.id.trade_record_change);
            holder.expireTipView = (TextView) v.findViewById(R.id.trade_record_expire_tip);
            holder.redEnvelopLayout = (LinearLayout) v.findViewById(R.id.ll_red_envelop);
            holder.redEnvelopNameView = (TextView) v.findViewById(R.id.trade_red_envelop_name);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (TradeRecordHolder) v.getTag();
        }

        String result = ConfigTableManager.getTable(TradeReasonConfig.class).getReason(payRecord.getPayChannel());
        // Both visibilities are reset on every bind because a recycled row may last have shown a
        // channel 308 record with the reason hidden.
        holder.reasonView.setVisibility(View.VISIBLE);
        holder.redEnvelopLayout.setVisibility(View.GONE);
        
        // 红包渠道显示对方用户名
        if (payRecord.getPayChannel() == 308) {
            holder.reasonView.setVisibility(View.GONE);
            holder.redEnvelopLayout.setVisibility(View.VISIBLE);

            // The name returned by UserCardManager is shown at once; the query below can later
            // update it through the holder.
            ViewHelper.setEllipsize(holder.redEnvelopNameView, UserCardManager.getUserName(payRecord.getStatus()), 112f);

            // For this channel the record's status field holds the other user's id. It is stored
            // on the holder so getUserID reports which user the row is waiting for.
            holder.setUserId(payRecord.getStatus());
            UserViewHelper.queryUserInfo(payRecord.getStatus(), new WeakUserInfoCallback(holder));
        } else {
            holder.reasonView.setText(result);
        }

        // The message is shown as the date and is also parsed by calcExpireDate in yyyy-MM-dd
        // HH:mm:ss form.
        holder.dateView.setText(payRecord.getMessage());
        // Negative amounts are spends and hide the expiry note. Zero or positive amounts are gains
        // and show either the never-expires text or an expiry date.
        if (payRecord.getAmount() < 0) {
            holder.changeView.setTextColor(getContext().getResources().getColor(R.color.trade_text_red));
            holder.changeView.setText(getContext().getString(R.string.shop_symbol_minus)
                    + (int) Math.abs(payRecord.getAmount()));
            holder.expireTipView.setVisibility(View.GONE);
        } else {
            holder.expireTipView.setVisibility(View.VISIBLE);
            // Channels in indefiniteCodes get grey never-expires text; any other gain gets a red
            // expiry date built from its message.
            if (isIndefinite(payRecord.getPayChannel())) {
                holder.expireTipView.setTextColor(getContext().getResources().getColor(
                        cn.velmeria.lmkit.R.color.v5_font_level_2_color));
                holder.expireTipView.setText(R.string.shop_wallet_indefinite_duration);
            } else {
                holder.expireTipView.setTextColor(getContext().getResources().getColor(R.color.trade_text_red));
                String expireStr = String.format(getString(R.string.shop_wallet_expire_str), calcExpireDate(payRecord.getMessage()));
                holder.expireTipView.setText(expireStr);
            }
            holder.changeView.setTextColor(getContext().getResources().getColor(R.color.trade_text_green));
            holder.changeView.setText(getContext().getString(R.string.shop_symbol_add)
                    + (int) Math.abs(payRecord.getAmount()));
        }

        updateBackground(v, position);
        return v;
    }

    private static class TradeRecordHolder implements UserCardListener {
        TextView reasonView;
        TextView dateView;
        TextView changeView;
        TextView expireTipView;

        LinearLayout redEnvelopLayout;
        TextView redEnvelopNameView;

        private int userId;

        @Override
        public void onGetUserCard(UserCard userCard) {
            // TextUtils.isEmpty covers both null and empty names, and either one shows as an empty
            // string.
            String name = TextUtils.isEmpty(userCard.getUserName()) ? "" : userCard.getUserName();
            ViewHelper.setEllipsize(redEnvelopNameView, name, 112f);
        }

        @Override
        public int getUserID() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }

    /**
     * A one-row list gets the single-row background; with more rows, every position gets the
     * bottom-row drawable.
     */
    private void updateBackground(View view, int position) {
        if (getCount() == 1 && position == 0) {
            view.setBackgroundResource(R.drawable.common_option_single_bg_normal);
        } else if (getCount() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            }
        }
    }

    /**
     * 加载配置中的不限期渠道列表
     */
    private void loadIndefiniteCodes() {
        // Only a non-empty config string replaces the built-in defaults, so "5,9" becomes {5, 9}.
        // Each piece goes to Integer.parseInt, so a blank or non-numeric piece throws
        // NumberFormatException out of the constructor.
        if (!ConfigKey.getString(ConfigKey.BUY_COINS_LIST, "").equals("")) {
            String[] coins = ConfigKey.getString(ConfigKey.BUY_COINS_LIST, "").split(",");
            indefiniteCodes = new int[coins.length];
            for (int i = 0; i < coins.length; i++) {
                indefiniteCodes[i] = Integer.parseInt(coins[i]);
            }
        }
    }

    /**
     * 判断是否是不限期渠道
     * 
     * @param channel 渠道
     * @return true 是不限期渠道
     */
    private boolean isIndefinite(int channel) {
        // Scans linearly and returns true on the first matching code; an empty array always gives
        // false.
        for (int i = 0; i < indefiniteCodes.length; i++) {
            if (indefiniteCodes[i] == channel) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算过期日期
     * 
     * @param buyDate 彭币支付交易日期
     * @return 过期日期，格式 yyyy-MM-dd
     */
    private String calcExpireDate(String buyDate) {
        // 2015-04-01之前支付的彭币有效期至2015-11-01
        Long effectiveDate = Long.parseLong(String.valueOf(DateUtil.parseDate("2015-04-01 00:00:00",
                "yyyy-MM-dd HH:mm:ss").getTime()));
        // buyDate is parsed once for its millisecond time to compare with the cutoff, and again as
        // a Date that is then changed in place.
        Long paymentDate = Long.parseLong(String.valueOf(DateUtil.parseDate(buyDate, "yyyy-MM-dd HH:mm:ss").getTime()));
        Date date = DateUtil.parseDate(buyDate, "yyyy-MM-dd HH:mm:ss");
        // Date.getMonth is zero-based, so month runs from 0 to 11.
        int year = date.getYear();
        int month = date.getMonth();

        // Purchases before the cutoff ignore expireMonths and return the fixed string.
        if (paymentDate < effectiveDate) {
            return "2015-11-01";
        } else if (month + expireMonths + 1 > 12) {// 超过12个月,获取月日从1日开始
            date.setYear(year + 1);
            date.setMonth(month + expireMonths + 1 - 12);
            date.setDate(1);
        } else {
            // With month index 3: 3+7=10, so month 10, day 1. At month index 5 the sum is exactly
            // 12, which Date rolls over into month 0 of the next year.
            date.setMonth(month + expireMonths + 1);
            date.setDate(1);
        }

        return String.valueOf(DateUtil.parseString(date, "yyyy-MM-dd"));
    }
}
