/*
 * Full-screen guide dialog with three guide images. A tap on the root layout or on any image
 * dismisses it, and some taps first clear an image.
 */
package chatroom.roomlist.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jiubanapp.android.R;

import common.widget.YWBaseDialog;

public class RoomListGuidePopupWindow extends YWBaseDialog implements View.OnClickListener {
    private ImageView searchGuide, changeGuide, createGuide;
    private View guideView;
    private Context context;

    public RoomListGuidePopupWindow(Context context) {
        // The RoomListGuideStyle theme is applied to the dialog window.
        super(context, R.style.RoomListGuideStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        guideView = inflater.inflate(R.layout.dialog_room_list_guide, null);
        setContentView(guideView);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, once the window exists, and stretches the dialog to fill the screen
        // both ways.
        Window window = getWindow();
        WindowManager.LayoutParams params =window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initViews() {
        searchGuide = findViewById(R.id.guide_room_list_search);
        changeGuide = findViewById(R.id.guide_room_change_lsit);
        createGuide = findViewById(R.id.guide_room_list_create);
        // The root also takes clicks, so a tap outside the images dismisses the guide.
        findViewById(R.id.layout).setOnClickListener(this);
        searchGuide.setOnClickListener(this);
        changeGuide.setOnClickListener(this);
        createGuide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Root and search taps clear and hide the search image. Change and create taps clear only
        // the create image's background. Every listed id dismisses.
        switch (v.getId()) {
            case R.id.layout:
            case R.id.guide_room_list_search:
                searchGuide.setBackground(null);
                searchGuide.setVisibility(View.GONE);
                dismiss();
                break;
            case R.id.guide_room_change_lsit:
            case R.id.guide_room_list_create:
                createGuide.setBackground(null);
                dismiss();
                break;
            default:
                break;
        }
    }
}
