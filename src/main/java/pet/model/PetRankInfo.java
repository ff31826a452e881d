/*
 * Describes a pet on sale as a mutable bean that orders itself by its list order. Sorting a list
 * of them arranges it by the values given to setOrder, in ascending order.
 */
package pet.model;

/**
 * A pet on sale: its type (rank), name, price (score), list order and image (title). Pets sort by
 * their list order.
 */
public class PetRankInfo implements Comparable<PetRankInfo> {
    private int rank;
    private String name;
    private int score;
    private int order;
    private String title;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(PetRankInfo other) {
        // Integer.compare avoids the overflow that subtracting two orders could hit. Equal orders
        // compare as 0 even when the pets differ, so a stable sort keeps those pets in their input
        // order.
        return Integer.compare(order, other.order);
    }
}
