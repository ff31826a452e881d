/*
 * Inflates one visitor privilege row per entry and appends it to the given parent; the work
 * happens in the constructor, so creating the object fills the parent.
 */
package privilege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import java.util.List;

import privilege.model.PrivilegeIconText;

public class VisitorItemInflater {

    private LayoutInflater inflater;

    public VisitorItemInflater(Context context, ViewGroup parent, List<PrivilegeIconText> privileges) {
        inflater = LayoutInflater.from(context);
        addItemViews(parent, privileges);
    }

    private void addItemViews(ViewGroup parent, List<PrivilegeIconText> privileges) {
        for (PrivilegeIconText privilege : privileges) {
            // Inflating with attachToRoot false applies the parent's layout params without
            // attaching, so the explicit addView below attaches each row once.
            View v = inflater.inflate(R.layout.item_privilege_visitor, parent, false);
            RecyclingImageView icon = (RecyclingImageView) v.findViewById(torvedor.base.R.id.icon);
            TextView content = (TextView) v.findViewById(R.id.content);
            icon.setImageResource(privilege.getIconRes());
            content.setText(privilege.getText());
            parent.addView(v);
        }
    }
}
