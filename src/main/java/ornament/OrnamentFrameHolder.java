/*
 * Bare RecyclerView holder for view type 1 that keeps no view references.
 */
package ornament;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OrnamentFrameHolder extends RecyclerView.ViewHolder {

    public OrnamentFrameHolder(View itemView) {
        super(itemView);
    }
}
