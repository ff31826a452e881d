/*
 * Full-screen dialog offering up to two rooms to join, a city room and an opposite-sex room,
 * either of which may be null. A null room hides its image; the spacer between the two images
 * shows only when both rooms exist. Tapping a room image joins it through RoomJoinManager with a
 * JoinRoom built with the value 9, then dismisses. Tapping the surrounding container only
 * dismisses.
 */
package chatroom.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import chatroom.core.manager.RoomJoinManager;
import chatroom.core.model.JoinRoom;
import chatroom.core.model.RoomInfo2;

import cn.velmeria.lmkit.R;
import cn.velmeria.lmkit.device.VersionHelper;

import common.util.UserCardManager;
import common.widget.YWBaseDialog;

public class FindRoomDialog extends YWBaseDialog implements View.OnClickListener {

    private ImageView cityRoomView;
    private ImageView oppositeSexRoomView;
    private View spaceView;
    private RoomInfo2 cityRoom;
    private RoomInfo2 oppositeSexRoom;
    private Context context;

    /**
     * The context must be an Activity, because onClick casts it before joining a room.
     */
    public FindRoomDialog(Context context, RoomInfo2 cityRoom, RoomInfo2 oppositeSexRoom) {
        super(context, R.style.NoDimDialogStyle);
        // On KitKat and later the navigation bar stays hidden with sticky immersive mode while the
        // dialog is shown.
        if (VersionHelper.hasKitKat()) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        this.context = context;
        this.cityRoom = cityRoom;
        this.oppositeSexRoom = oppositeSexRoom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.jiubanapp.android.R.layout.ui_find_room_dialog);
        // The window is stretched to match the parent in both directions so the container covers
        // the whole screen and catches outside taps.
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        refreshRoomViews();
    }

    /**
     * Called once from onCreate, after setContentView, because the findViewById lookups need the
     * inflated layout.
     */
    private void refreshRoomViews(){
        cityRoomView = (ImageView) findViewById(cn.jiubanapp.android.R.id.city_room);
        oppositeSexRoomView = (ImageView) findViewById(cn.jiubanapp.android.R.id.opposite_sex_room);
        spaceView = findViewById(cn.jiubanapp.android.R.id.space);
        // The container id comes from the library R class, while the room ids come from the app's
        // R class.
        findViewById(R.id.container).setOnClickListener(this);
        cityRoomView.setOnClickListener(this);
        oppositeSexRoomView.setOnClickListener(this);

        if (cityRoom != null) {
            cityRoomView.setVisibility(View.VISIBLE);
        }else {
            cityRoomView.setVisibility(View.GONE);
        }

        if (oppositeSexRoom != null){
            oppositeSexRoomView.setVisibility(View.VISIBLE);
            // When the user's card has gender type 2 the image is swapped to the male-room
            // drawable; otherwise the layout's own image stays.
            if (UserCardManager.getMasterCard().getGenderType() == 2){
                oppositeSexRoomView.setImageResource(cn.jiubanapp.android.R.drawable.ic_find_room_male_room);
            }
        }else {
            oppositeSexRoomView.setVisibility(View.GONE);
        }

        if (cityRoom != null && oppositeSexRoom != null){
            spaceView.setVisibility(View.VISIBLE);
        }else {
            spaceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case cn.jiubanapp.android.R.id.city_room:
                // The null checks mirror the visibility rules, so a tap on a hidden room does
                // nothing.
                if (cityRoom != null){
                    RoomJoinManager.checkAndJoinRoom((Activity) context, new JoinRoom(cityRoom, 9));
                    // The dialog is dismissed only after the join request has been handed to
                    // RoomJoinManager.
                    dismiss();
                }
                break;
            case cn.jiubanapp.android.R.id.opposite_sex_room:
                if (oppositeSexRoom != null){
                    RoomJoinManager.checkAndJoinRoom((Activity) context, new JoinRoom(oppositeSexRoom, 9));
                    dismiss();
                }
                break;
            case R.id.container :
                dismiss();
                break;
            default:
                break;
        }
    }
}
