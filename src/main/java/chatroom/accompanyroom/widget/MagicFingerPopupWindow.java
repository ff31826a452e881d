/*
 * Builds a single-row horizontal picker of magic finger items inside a focusable, full-width
 * PopupWindow. The constructor inflates the content view, fills the list from
 * RoomToolMenus.buildMagicFingerItems, then wraps the view in the popup. Tapping an item sends a
 * start request for that item and closes the popup.
 */
package chatroom.accompanyroom.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import api.cpp.request.ChatRoomRequest;

import chatroom.accompanyroom.adapter.MagicFigureAdapter;
import chatroom.accompanyroom.model.MagicFingerItem;
import chatroom.core.manager.RoomToolMenus;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class MagicFingerPopupWindow {
    private Context context;
    private RecyclerView recyclerView;
    private MagicFigureAdapter adapter;
    private PopupWindow popupWindow;
    private View contentView;


    public MagicFingerPopupWindow(Context context){
        this.context = context;
        initView();
    }
    private  void  initView(){
        contentView= LayoutInflater.from(context).inflate(R.layout.view_magic_figure,null);
        recyclerView=contentView.findViewById(R.id.view_mozhi_recycler);
        // The list must be set up after the recycler view is looked up, since initList uses it.
        initList();
        popupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
    }

    private void  initList(){
        adapter = new MagicFigureAdapter(context, RoomToolMenus.buildMagicFingerItems());
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MagicFingerItem magicFinger = (MagicFingerItem) adapter.getData().get(position);
                ChatRoomRequest.startMagicFinger(magicFinger.getId(), MasterManager.getMasterId());
                MagicFingerPopupWindow.this.dismiss();
            }
        });
        // A grid with one span laid out horizontally gives a single scrolling row.
        GridLayoutManager manager=new GridLayoutManager(context,1,RecyclerView.HORIZONTAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    };
    public   void  dismiss(){
        popupWindow.dismiss();
    }
}
