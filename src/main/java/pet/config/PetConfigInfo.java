/*
 * Plain holder for a pet's id, name, price, grade level, token and checksum string. Name and price
 * have setters only, so from outside they can be read back only through toString.
 */
package pet.config;

public class PetConfigInfo {
    private int mId;
    private String mName;
    private int mPetPrice;
    private int mGradeLevel;
    private int mToken;
    /**
     * Starts empty rather than null, so getMd5 returns an empty string until setMd5 is called.
     */
    private String mMd5="";

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getToken() {
        return mToken;
    }

    public void setToken(int mToken) {
        this.mToken = mToken;
    }

    public String getMd5() {
        return mMd5;
    }

    public void setMd5(String mMd5) {
        this.mMd5 = mMd5;
    }

    public int getGradeLevel() {
        return mGradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.mGradeLevel = gradeLevel;
    }

    public void setPrice(int mPetPrice) {
        this.mPetPrice = mPetPrice;
    }

    @Override
    public String toString() {
        // Builds a one-line debug form such as PetConfigInfo{mId:3, mGradeLevel:1, mName:null,
        // ...}; a name that was never set prints as null.
        return "PetConfigInfo{" +
                "mId:" + mId +
                ", mGradeLevel:" + mGradeLevel +
                ", mName:" + mName +
                ", mPetPrice:" + mPetPrice +
                ", mToken:" + mToken +
                ", mMd5:" + mMd5 +
                '}';
    }
}
