/*
 * Holds ten counters, one for each count the service reports, filled through setters. Only
 * getOnlineCount reads any of them back here.
 */
package call.singlematch.b;

/**
 * The online counts of the match service: users matching and matched, by gender and
 * orientation, and the users in multi and single matching.
 */
public class OnlineStats {
    /**
     * Every count starts at 0 until its setter is called, so an unfilled object reports 0 users.
     */
    private int matchingFemaleCount;
    private int matchingMaleCount;
    private int matchingGayCount;
    private int matchingLesbianCount;
    private int successFemaleCount;
    private int successMaleCount;
    private int successGayCount;
    private int successLesbianCount;
    private int multiCount;
    private int singleCount;

    /** Users matching now of the given gender: 1 male, 2 female. */
    public int getOnlineCount(int gender) {
        // Any gender other than 2 reads the male count: 1, 0 and 3 all return matchingMaleCount.
        // The gay, lesbian, success, multi and single counts never feed this result.
        return gender == 2 ? matchingFemaleCount : matchingMaleCount;
    }

    public void setMatchingFemaleCount(int matchingFemaleCount) {
        this.matchingFemaleCount = matchingFemaleCount;
    }

    public void setMatchingMaleCount(int matchingMaleCount) {
        this.matchingMaleCount = matchingMaleCount;
    }

    public void setMatchingGayCount(int matchingGayCount) {
        this.matchingGayCount = matchingGayCount;
    }

    public void setMatchingLesbianCount(int matchingLesbianCount) {
        this.matchingLesbianCount = matchingLesbianCount;
    }

    public void setSuccessFemaleCount(int successFemaleCount) {
        this.successFemaleCount = successFemaleCount;
    }

    public void setSuccessMaleCount(int successMaleCount) {
        this.successMaleCount = successMaleCount;
    }

    public void setSuccessGayCount(int successGayCount) {
        this.successGayCount = successGayCount;
    }

    public void setSuccessLesbianCount(int successLesbianCount) {
        this.successLesbianCount = successLesbianCount;
    }

    public void setMultiCount(int multiCount) {
        this.multiCount = multiCount;
    }

    public void setSingleCount(int singleCount) {
        this.singleCount = singleCount;
    }
}
