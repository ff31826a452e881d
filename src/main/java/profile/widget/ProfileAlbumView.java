/*
 * Shows one profile status as an album tile, inflated from item_profile_album with an image, a
 * time text and a type icon. bindAlbum formats the status timestamp, then chooses the type icon
 * and the large or small image load from the status flag. The one-argument constructor delegates
 * to the two-argument one for the views, and only then sets context and displayOptions. The
 * two-argument constructor on its own leaves both null.
 */
package profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import moment.data.MomentUtils;

import moment.manager.MomentImageLoader;

import profile.label2.ProfileStatus;

public class ProfileAlbumView extends LinearLayout{

    private ImageOptions displayOptions;

    RecyclingImageView albumImage;

    TextView durationText;

    private ImageView typeIcon;

    private Context context;

    public ProfileAlbumView(Context context) {
        this(context, null);
        // context must be set before getAvatarDisplayOpts runs, because that method uses it for
        // dp2px.
        this.context = context;
        displayOptions = getAvatarDisplayOpts();
    }

    public ProfileAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_profile_album, this);
        albumImage = (RecyclingImageView) findViewById(R.id.publish_album);
        durationText = (TextView) findViewById(R.id.publish_duration);
        typeIcon = (ImageView) findViewById(R.id.iv_pushlish_icon);
    }

    public void bindAlbum(ProfileStatus profileStatus) {
        // The timestamp is formatted by MomentUtils.formatTimeDetail with the flags true and
        // false.
        durationText.setText(MomentUtils.formatTimeDetail(getContext(), profileStatus.getTimestamp(), true, false));
        // Flags 2 and 3 show the record icon and load the large image.
        if (profileStatus.getFlag() == 2 || profileStatus.getFlag() == 3) {
            typeIcon.setImageResource(R.drawable.icon_moment_hot_type_record);
            MomentImageLoader.loadLarge(profileStatus.getMoment(), albumImage, displayOptions);
        }
        // Flags 10 and 6 show the video icon and load the large image. Every other flag
        // reaches the else branch and then loads the small image.
        else if(profileStatus.getFlag() == 10 || profileStatus.getFlag() == 6){
            typeIcon.setImageResource(R.drawable.icon_moment_hot_type_video);
            MomentImageLoader.loadLarge(profileStatus.getMoment(), albumImage, displayOptions);
        } else {
            // This branch casts albumImage to SimpleDraweeView and does not set the type icon, so
            // a reused view keeps its previous icon.
            MomentImageLoader.loadSmall(profileStatus.getMoment(), (SimpleDraweeView) albumImage, displayOptions);
        }

    }


    private ImageOptions getAvatarDisplayOpts() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        // The image corners are rounded to 5dp.
        builder.RoundedRadius(ViewHelper.dp2px(context, 5.0f));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }

}
