/*
 * Holds one candidate file for an action type and the inclusive min-to-max version range in which
 * the parser accepts it; the file name defaults to empty.
 */
package pet.config;

public class PetActionFile {
    private int minVer;
    private int maxVer ;
    private String file ="";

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

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
