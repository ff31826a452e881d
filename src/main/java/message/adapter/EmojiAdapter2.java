/*
 * Fills an emoji grid from the drawable ids that FaceList.getBThumbIds() returns. When the page is
 * -1 the grid shows every id in the list. Otherwise a page shows 21 cells: up to 20 emojis
 * starting at index page*20, then a delete icon in the last cell. getView reuses the convertView,
 * holding its ImageView in the view tag.
 */
package message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.model.FaceList;

public class EmojiAdapter2 extends BaseAdapter {
    private Context mContext;
    private int mPage;

    public EmojiAdapter2(Context context, int page) {
        mContext = context;
        this.mPage = page;
    }

    public int getCount() {
        // Page -1 means a single unpaged grid whose size is the whole id list, with no delete
        // cell.
        if(mPage == -1) {
            return FaceList.getBThumbIds().length;
        }

        return 20+1;
    }

    public Object getItem(int position) {
        if(mPage == -1) {
            return FaceList.getBThumbIds()[position];
        }

        // For page 2, position 5 the index is 45, which is in range only if the list holds at
        // least 46 ids. Past the end, -1 is returned in place of an id.
        if(mPage * 20 + position + 1 > FaceList.getBThumbIds().length) {
            return -1;
        }

        return FaceList.getBThumbIds()[mPage * 20 + position];
    }

    public long getItemId(int position) {
        return position;
    }

    private int getThumbId(int position) {
        if(mPage * 20 + position + 1 > FaceList.getBThumbIds().length) {
            return -1;
        }

        return FaceList.getBThumbIds()[mPage * 20 + position];
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // The ImageView is stored as the tag so a recycled view skips findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_emoji, null);
            imageView = (ImageView)convertView.findViewById(R.id.emoji);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView)convertView.getTag();
        }

        if(mPage == -1) {
            imageView.setImageResource(FaceList.getBThumbIds()[position]);
            return convertView;
        }

        // Position 20 is the 21st cell, which getCount adds for the delete button on every
        // numbered page.
        if (position == 20) {
            imageView.setImageResource(R.drawable.message_emoji_delete);
        } else {
            if (getThumbId(position) != -1) {
                imageView.setImageResource(getThumbId(position));
            }
        }

        return convertView;
    }
}
