/*
 * Maps a small index to a mask drawable resource id.
 */
package call.singlematch.b;

import cn.jiubanapp.android.R;

public class MaskDrawableMapper {
    private int index;

    public MaskDrawableMapper(int index) {
        this.index = index;
    }

    /**
     * -1 yields 0, meaning no resource; 0 through 4 pick mask_0 to mask_4; any other index, say 7,
     * falls back to mask_2.
     */
    public int getMaskResource() {
        switch (index) {
            case -1:
                return 0;
            case 0:
                return R.drawable.mask_0;
            case 1:
                return R.drawable.mask_1;
            case 2:
                return R.drawable.mask_2;
            case 3:
                return R.drawable.mask_3;
            case 4:
                return R.drawable.mask_4;
            default:
                return R.drawable.mask_2;
        }
    }
}
