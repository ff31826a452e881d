/*
 * Holds a score record with title, bonus, weight, count, total and extra values, and orders
 * records by score alone through compareTo.
 */
package message.data;

public class ScoreData implements Comparable{
    /**
     * Only a setter exists, and no code in this class reads sortIndex.
     */
    private int sortIndex;

    private String title;
    private int bonus;
    private int score;
    private int weight;
    private int count;
    private int total;
    private int extra;

    /**
     * Casts without a check, so passing anything other than a ScoreData throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareScore((ScoreData)another);
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Orders ascending by score using comparisons rather than subtraction, so extreme values
     * cannot overflow. For example, scores 5 and 3 give 1, and equal scores give 0 whatever the
     * other fields hold.
     */
    public int compareScore(ScoreData data){
        if(score > data.score){
            return 1;
        }else if(score < data.score){
            return -1;
        }else {
            return 0;
        }
    }
}
