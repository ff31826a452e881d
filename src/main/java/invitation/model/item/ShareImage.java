/*
 * Holder for one share image: a local path, a URL and a size.
 */
package invitation.model.item;

public class ShareImage {

    public String path;
    public String url;
    public long size;
}
