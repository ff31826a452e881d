/*
 * Binds files and folders into music-picker rows, where tapping a row's check area queues that
 * file or whole folder in MusicFileScanner's static pending list. Each row's tick is read back
 * from that list by path prefix, so ticking a folder shows every file and subfolder beneath it as
 * ticked too. Files whose path is among the explorer's selected paths show an old-selection marker
 * and a disabled checkbox. For folders, the checkbox is disabled once MusicFileScanner counts them
 * as excluded.
 */
package common.music.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.music.MusicExplorerUI;
import common.music.scan.MusicFileScanner;
import common.ui.BaseListAdapter;

import java.io.File;
import java.util.ArrayList;

public class MusicFileAdapter extends BaseListAdapter {

    private MusicExplorerUI explorer;

    /**
     * The list starts empty and fills through the base adapter; getView casts every item to File,
     * so only File items may be added.
     */
    public MusicFileAdapter(MusicExplorerUI explorer) {
        super(explorer, new ArrayList<>());
        this.explorer = explorer;
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        return getFileView((File) object, position, convertView, parent);
    }

    public View getFileView(final File file, int position, View convertView, ViewGroup parent) {
        FileViewHolder viewHolder = null;
        // Child views are looked up only on first inflation; a recycled row reuses the holder
        // stored in its tag, so each bind must reset every view state it changes.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_all_file, null);
            viewHolder = new FileViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            viewHolder.checkLayout = convertView.findViewById(R.id.file_checkbox_layout);
            viewHolder.arrow = convertView.findViewById(R.id.file_arrow);
            viewHolder.oldSelect = convertView.findViewById(R.id.file_oldselect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }

        // Folders show an icon and a drill-in arrow, while plain files hide both.
        if (file.isDirectory()) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.name.setText(file.getName());
            viewHolder.arrow.setVisibility(View.VISIBLE);
            // Folders never carry the old-selection marker, so a recycled file row must have it
            // hidden here.
            viewHolder.oldSelect.setVisibility(View.GONE);
        } else {
            viewHolder.name.setText(file.getName());
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.GONE);
        }

        //判断是否是旧的选中的歌曲
        if (file.isFile()) {
            // Paths are compared as exact strings from File.getPath(), so two different spellings
            // of the same file do not match.
            if (explorer.getSelectedPaths().contains(file.getPath())) {
                viewHolder.checkBox.setEnabled(false);
                viewHolder.icon.setSelected(false);
                viewHolder.oldSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.oldSelect.setVisibility(View.GONE);
                viewHolder.checkBox.setEnabled(true);
                viewHolder.icon.setSelected(true);
            }
        } else {
            boolean isExcluded = MusicFileScanner.isExcluded(file);
            viewHolder.checkBox.setEnabled(!isExcluded);
        }
        // Runs after the branches above, so the scanner's pending state overrides the icon state
        // set there; e.g. with folder /a pending, file /a/b.mp3 shows checked because its path
        // starts with /a plus the separator.
        viewHolder.checkBox.setChecked(MusicFileScanner.containsFile(file));
        viewHolder.icon.setSelected(MusicFileScanner.containsFile(file));

        FileViewHolder finalHolder = viewHolder;

        // A fresh listener is attached on every bind so it captures this row's file rather than
        // the one the recycled view showed before.
        viewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled rows ignore taps; the listener is on the surrounding layout, not on the
                // checkbox itself.
                if (!finalHolder.checkBox.isEnabled()) {
                    return;
                }

                if (finalHolder.checkBox.isChecked()) {
                    finalHolder.checkBox.setChecked(false);
                    finalHolder.icon.setSelected(false);
                    // Removing a folder also drops any pending entries inside it.
                    MusicFileScanner.removeFile(file);
                } else {
                    finalHolder.checkBox.setChecked(true);
                    finalHolder.icon.setSelected(true);
                    MusicFileScanner.addFile(file);
                }
            }
        });

        return convertView;
    }


    private static class FileViewHolder {
        TextView name;
        ImageView icon;
        CheckBox checkBox;
        View oldSelect;
        View checkLayout;
        View arrow;
    }
}
