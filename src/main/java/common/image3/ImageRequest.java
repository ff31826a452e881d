/*
 * Carries what one image load needs: a main URI, an optional low-resolution URI, an optional URI
 * list, options, an auto-play flag and a Context. It is filled through chained setters that return
 * the same request, and ImageRequest.of starts a request from a String or Uri.
 */
package common.image3;

import android.content.Context;
import android.net.Uri;

import cn.velmeria.lmkit.graphics.ImageOptions;

import com.facebook.drawee.interfaces.DraweeController;

import java.util.Arrays;
import java.util.List;

public class ImageRequest {

    private Context context;
    private Uri uri,lowResUri;
    private boolean autoPlay;
    private ImageOptions options;
    private List<Uri> multiUris;
    DraweeController controllerBuilder;

    public static ImageRequest of(Object uri) {
        ImageRequest request = new ImageRequest();
        request.setUri(uri);
        return request;
    }

    public ImageRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public ImageRequest setUri(Object uri) {

        // Null and any type other than String or Uri are ignored and the current value is kept, so
        // of(Integer) gives a request whose URI is null.
        if (uri == null)
            return this;

        if (uri instanceof String) {
            // Strings are parsed as URIs without checking that they are well formed.
            this.uri = Uri.parse((String) uri);
        } else if (uri instanceof Uri) {
            this.uri = (Uri) uri;
        }
        return this;
    }

    public Uri getLowResUri() {
        return lowResUri;
    }

    public ImageRequest setLowResUri(Object lowResUri) {

        if (lowResUri==null){
            return this;
        }
        if(lowResUri instanceof String){
            // Uses the same conversion rules as setUri.
            this.lowResUri = Uri.parse((String)lowResUri);
        }else if(lowResUri instanceof Uri){
            this.lowResUri = (Uri)lowResUri;
        }
        return this;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public ImageRequest setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public ImageOptions getOptions() {
        return options;
    }

    public ImageRequest setOptions(ImageOptions options) {
        this.options = options;
        return this;
    }

    public ImageRequest setControllerBuilder(DraweeController controllerBuilder) {
        this.controllerBuilder = controllerBuilder;
        return this;
    }

    public ImageRequest setMultiUris(Uri... multiUris) {
        // The list is backed by the argument array and has a fixed size. A call with no arguments
        // still gives a non-null empty list, which sends FrescoImageLoader down its multi-URI
        // branch.
        this.multiUris = Arrays.asList(multiUris);
        return this;
    }

    public List<Uri> getMultiUris() {
        return multiUris;
    }
}
