/*
 * Holds the figures of one ranking entry; this is the element type that GiftRankLoader gathers
 * from GiftApi and passes to its listener. Some setters return the record so calls can be chained,
 * and the rest return nothing.
 */
package gift.model;

import java.io.Serializable;

public class GiftRecord implements Serializable {

    /**
     * Fixed so that serialized records stay readable after the class changes, as long as the
     * fields remain compatible.
     */
    private static final long serialVersionUID = 2990381325486014005L;
    private long id;
    private String name;
    private int level;
    private int charm;
    private int count;
    private int score;
    private int heat;
    private int power;
    private int bonus;
    private int cost;
    private int weight;
    private int tier;

    /**
     * The chainable setters are setId, setCharm, setTier, setCount, setLevel, setBonus and
     * setName, as in new GiftRecord().setId(1).setName("a").setCount(3). setWeight, setScore,
     * setHeat, setPower and setCost return void, so they can only be the last call.
     */
    public GiftRecord setId(long id) {
        this.id = id;
        return this;
    }

    public int getCharm() {
        return charm;
    }

    public GiftRecord setCharm(int charm) {
        this.charm = charm;
        return this;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getCount() {
        return count;
    }

    public GiftRecord setTier(int tier) {
        this.tier = tier;
        return this;
    }

    public GiftRecord setCount(int count) {
        this.count = count;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public GiftRecord setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getBonus() {
        return bonus;
    }

    public GiftRecord setBonus(int bonus) {
        this.bonus = bonus;
        return this;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getName() {
        return name;
    }

    public GiftRecord setName(String name) {
        this.name = name;
        return this;
    }
}
