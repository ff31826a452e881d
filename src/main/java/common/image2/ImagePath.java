package common.image2;

/**
 * Mutable key holding a local file path and a web URL for one image. It does not override equals
 * or hashCode, so two instances with the same paths are unequal under Object equality.
 */
public class ImagePath {

    private String localPath;
    private String webPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String path) {
        this.localPath = path;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String path) {
        this.webPath = path;
    }

    @Override
    public String toString() {
        // Nulls print as "null", for example {localPath:null, webPath:x}.
        return "{" +
                "localPath:" + localPath +
                ", webPath:" + webPath +
                '}';
    }
}
