/*
 * Lays out the pre-game seats of a RecyclerView from a list of VipGoldInfo records. The display
 * width read in the constructor sizes every item to a third of the screen. bindSeat positions the
 * row, fills the ReadySeatView and then loads or clears the seat's expression animation, which
 * playExpression shows once loading calls back.
 */
package valbevo.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import chatroom.expression.model.ExpressionItem;

import cn.jiubanapp.android.R;

import valbevo.controller.ValbeVoManager;
import valbevo.model.VipGoldInfo;
import valbevo.widget.ReadySeatView;

import java.util.List;

public class ReadySeatAdapter extends RecyclerView.Adapter {

    private List<VipGoldInfo> seats;

    /**
     * Holds the full display width, not a seat width; bindSeat divides it by three for each item
     * and by six for the indented margin.
     */
    private int seatWidth;

    private Context context;

    private Handler handler = new Handler();

    public ReadySeatAdapter(Context context,List<VipGoldInfo> seats){
        this.seats = seats;
        this.context = context;
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        seatWidth = wm.getDefaultDisplay().getWidth();
    }

    protected static class SeatViewHolder extends RecyclerView.ViewHolder{
        ReadySeatView seatView;

        View root;
        public SeatViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            seatView = (ReadySeatView) itemView.findViewById(R.id.draw_guess_prepare_seat_view);
        }

    }


    /**
     * The view type passed as i is not used, so both types returned by getItemViewType inflate the
     * same layout.
     */
    public SeatViewHolder createSeatViewHolder(ViewGroup parent, int i){
        View view = LayoutInflater.from(context).inflate(R.layout.item_draw_guess_ready_member, parent,false);
        return new SeatViewHolder(view);
    }

    public void bindSeat(SeatViewHolder helper, int adapterPosition){
        VipGoldInfo seatInfo = seats.get(adapterPosition);
        if(seatInfo != null){
            // With a 1080-pixel display each seat is 360 pixels wide; position 3, the fourth seat,
            // gets a 180-pixel left margin, half a seat, while every other position keeps a zero
            // margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(seatWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(adapterPosition == 3){
                params.leftMargin = seatWidth/6;
            }
            else {
                params.leftMargin = 0;
            }
            helper.root.setLayoutParams(params);
            ValbeVoManager.logDebug(seatInfo.toString());
            ReadySeatView seatView = helper.seatView;
            // Clearing the name first keeps a recycled view from showing the previous seat's name
            // before this seat's name is applied.
            seatView.clearName();
            seatView.setSeatInfo(seatInfo);
            seatView.loadAvatar(seatInfo.getMemberId());
            seatView.updateUserName(seatInfo.getMemberId(), seatInfo.getMemberName());
            seatView.initViews();
            seatView.setTag(seatInfo.getMemberId());
            ImageView expressionImageView = (ImageView) seatView.findViewById(R.id.draw_guess_expression);
            // A negative index matches neither branch and leaves the expression image as it was.
            if(seatInfo.getIndex() > 0) {
                ValbeVoManager.getExpressionLoader().loadAnimationById(seatInfo.getIndex(), expressionAnimationDrawable -> playExpression(seatInfo, expressionImageView, expressionAnimationDrawable));
            }
            else if(seatInfo.getIndex() == 0) {
                handler.removeCallbacks((Runnable) expressionImageView.getTag());
                expressionImageView.setImageDrawable(null);
            }

        }
    }

    private static void playExpression(VipGoldInfo seatInfo, ImageView expresssionImage, AnimationDrawable expressionAnimationDrawable){
        ExpressionItem expressionItem = ValbeVoManager.getExpressionRepository().getItemsById().get(seatInfo.getIndex());
        if(expressionItem != null){
            expresssionImage.setImageDrawable(expressionAnimationDrawable);
            expressionAnimationDrawable.run();
        }
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    /**
     * Returns the same list the adapter was built with, so changes made through it alter what
     * getItemCount and bindSeat see.
     */
    public List<VipGoldInfo> getSeats() {
        return seats;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 report type 1 and every later position type 2.
        return position > 2 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSeatViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSeat((SeatViewHolder) holder,position);
    }
}
