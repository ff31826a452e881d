/*
 * Lists mode names and marks one as chosen. selectedPosition decides which row shows its check
 * mark. A click moves the mark and reports the row to the optional ChooseAdapterListener. Clicks
 * only arrive if the adapter is also set as the list's OnItemClickListener.
 */
package setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import cn.jiubanapp.android.R;
import common.ui.BaseListAdapter;

/**
 * The video orientation modes of the camera test page; the selected one is marked. It is also
 * the list's item click listener.
 */
public class ChooseAdapter extends BaseListAdapter<String> implements AdapterView.OnItemClickListener {

    public interface ChooseAdapterListener {
        void onItemChoose(View view, int pos);
    }

    private ChooseAdapterListener chooseListener;
    /**
     * -1 matches no position, so no row is marked at first.
     */
    private int selectedPosition = -1;

    public ChooseAdapter(Context context, List<String> modes) {
        super(context, modes);
    }

    public void setChooseListener(ChooseAdapterListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws the rows so the mark moves at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(String mode, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view. A recycled row is refilled
            // below, check mark included, so no stale mark stays.
            convertView = getLayoutInflater().inflate(R.layout.item_video_choose_mode, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.video_mode_name);
        nameView.setText(mode);
        // INVISIBLE, unlike GONE, keeps the mark's space, so names line up whether checked or not.
        convertView.findViewById(R.id.video_mode_checked).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is updated before the listener is told.
        setSelectedPosition(position);
        if (chooseListener != null) {
            chooseListener.onItemChoose(view, position);
        }
    }
}
