/*
 * Holds one parsed action: its name, a numeric id derived from that name, the inclusive version
 * range in which it is accepted, and its file list.
 */
package pet.config;

import java.util.List;

public class PetResAction {
    private int minVer;
    private int maxVer;
    /**
     * Null until setFiles is called. The list is stored as given, not copied.
     */
    private List<String> Files;

    private String mName="";
    private int mId;

    public void setName(String name) {
        this.mName = name;
    }

    public int getMinVer() {
        return minVer;
    }

    public void setMinVer(int minVer) {
        this.minVer = minVer;
    }

    public int getMaxVer() {
        return maxVer;
    }

    public void setMaxVer(int maxVer) {
        this.maxVer = maxVer;
    }

    public List<String> getFiles() {
        return Files;
    }

    public void setFiles(List<String> files) {
        Files = files;
    }

    public int getId() {
        return mId;
    }

    public void setId(int xid) {
        this.mId = xid;
    }

    @Override
    public String toString() {
        // The list's own toString already adds brackets, so files a and b print as [[a, b]] and an
        // unset list prints as [null].
        return "PetResAction{" +
                "mName:" + mName +
                ", mMinVer:" + minVer +
                ", mMaxVer:" + maxVer +
                ", Files:" + "[" + Files + "]" +
                '}';
    }
}
