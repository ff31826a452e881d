/*
 * Keeps five BeautyView toggles showing a single chosen beauty level, saves that level in
 * UserSettings and forwards it to a video component. The constructor looks up the five views once.
 * setBeauty first clears all checks and then checks the matching view. The from value given at
 * construction picks where the level goes: 0 sends it to LMVideoMgr, 1 to RecordManager, and any
 * other value only saves it.
 */
package chatroom.stickers;

import chatroom.stickers.widget.BeautyView;

import cn.jiubanapp.android.R;

import com.velmeria.video.chat.LMVideoMgr;
import com.velmeria.video.record.RecordManager;

import common.prefs.UserSettings;
import common.ui.Presenter;

public class BeautyPresenter extends Presenter<BeautyFragment> {

    private final BeautyView noneView;
    private final BeautyView level1View;
    private final BeautyView level2View;
    private final BeautyView level3View;
    private final BeautyView level4View;

    private int from = -1;

    public BeautyPresenter(BeautyFragment fragment, int from) {
        super(fragment);

        this.from = from;

        noneView = (BeautyView) findView(R.id.beauty_none);
        level1View = (BeautyView) findView(R.id.beauty_1);
        level2View = (BeautyView) findView(R.id.beauty_2);
        level3View = (BeautyView) findView(R.id.beauty_3);
        level4View = (BeautyView) findView(R.id.beauty_4);
    }

    public void setBeauty(int beauty) {
        // Clearing first leaves at most one view checked. A level outside 0 to 4 matches no case,
        // so all five stay unchecked, but that level is still saved and forwarded.
        clearChecked();

        switch (beauty) {
            case 0: {
                noneView.setChecked(true);
                break;
            }

            case 1: {
                level1View.setChecked(true);
                break;
            }

            case 2: {
                level2View.setChecked(true);
                break;
            }

            case 3: {
                level3View.setChecked(true);
                break;
            }

            case 4: {
                level4View.setChecked(true);
                break;
            }
        }

        UserSettings.setVideoBeautyLevel(beauty);

        // From 1 passes the same number as a capture mode. For example, setBeauty(3) with from 1
        // calls setCaptureMode(3).
        if (from == 0) {
            LMVideoMgr.getInstance().setBeautyLevel(beauty);
        } else if (from == 1) {
            RecordManager.getInstance().setCaptureMode(beauty);
        }
    }

    public void clearChecked() {
        noneView.setChecked(false);
        level1View.setChecked(false);
        level2View.setChecked(false);
        level3View.setChecked(false);
        level4View.setChecked(false);
    }
}
