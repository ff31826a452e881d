/*
 * Shows a full-screen popup that lists magic finger items in a three-column grid along with the
 * current user's coin total, aimed at the target id given to the constructor. initView inflates
 * the content, wires a tap on the root layout to close the popup, and fills the list before
 * creating the focusable popup. Tapping an item checks the price through CoinManager and may send
 * a start request for the target. dismiss sends empty message 40500006 through MessageProxy before
 * closing.
 */
package chatroom.accompanyroom.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.accompanyroom.adapter.MagicFigureAdapter;
import chatroom.accompanyroom.model.MagicFingerItem;
import chatroom.core.manager.RoomToolMenus;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.chad.library.adapter.base.BaseQuickAdapter;

import common.widget.SpaceItemDecoration;

import shop.wallet.CoinManager;

public class MagicFingerShopWindow {
    private Context context;
    private RecyclerView recyclerView;
    private MagicFigureAdapter adapter;
    private PopupWindow popupWindow;
    private View contentView;
    private TextView coinText;
    private int targetId;
    public MagicFingerShopWindow(Context context, int targetId){
        this.context = context;
        this.targetId = targetId;
        initView();
    }
    private  void  initView(){
        contentView= LayoutInflater.from(context).inflate(R.layout.view_send_magic_finger,null);
        recyclerView=contentView.findViewById(R.id.view_mozhi_recycler);
        contentView.findViewById(R.id.root_layout).setOnClickListener(view -> onRootClick(view));
        coinText = contentView.findViewById(R.id.magic_my_coin);
        initList();
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
    }

    private void onRootClick(View view){
        dismiss();
    }
    private void  initList(){
        // The coin total is read once, when the window is built.
        coinText.setText(String.format(context.getString(R.string.shop_my_coin), MasterManager.getMaster().getTotalCoinCount()));
        adapter = new MagicFigureAdapter(context, RoomToolMenus.buildMagicFingerItems());
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener((adapter, view, position) -> handleItemClick(adapter, view,position));
        GridLayoutManager manager=new GridLayoutManager(context,3,RecyclerView.VERTICAL, false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(16, 1));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    };

    private void handleItemClick(BaseQuickAdapter adapter, View view, int position){
        MagicFingerItem magicFinger = (MagicFingerItem) adapter.getData().get(position);
        int qty = magicFinger.getPrice();
        // The request, the message and the close happen only when CoinManager.checkCoinEnough
        // returns false; otherwise the tap leaves the window open. On this path message 40500006
        // goes out twice, once here and once inside dismiss.
        if (!CoinManager.checkCoinEnough(context, qty)) {
            ChatRoomRequest.startMagicFinger(magicFinger.getId(), targetId);
            MessageProxy.sendEmptyMessage(40500006);
            dismiss();
        }
    }
    public void showAtBottom(View view){
        popupWindow.setTouchable(true);
        // A ColorDrawable of 0 gives a fully transparent background behind the content.
        ColorDrawable colorDrawable=new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(colorDrawable);
        // The passed view only locates the window; the popup sits at its bottom centre with no
        // offset.
        popupWindow.showAtLocation(view,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }
    public   void  dismiss(){
        MessageProxy.sendEmptyMessage(40500006);
        popupWindow.dismiss();
    }
}
