/*
 * A catalog entry for a product, covering title, price, discount, buy limits, sales, icon and sort
 * order. Instances sort by price through compareTo, which delegates to comparePrice, so a sorted
 * list puts the cheapest item first.
 */
package shop.order;

import java.io.Serializable;

/**
 * Implements raw Comparable, so compareTo takes an Object and sorting a list mixed with other
 * types fails at the cast.
 */
public class ProductItem implements Serializable, Comparable {
    private static final long serialVersionUID = -4330761498115075058L;

    private int index;
    private String title;
    private int count;
    private double discount;
    private double price;
    private String description;
    private int minBuy;
    private int maxBuy;
    private int sales;
    private int weight;
    private int level;
    private int state;
    private String iconUrl;
    private int sortOrder;


    /**
     * Casts the argument to ProductItem, which throws ClassCastException for any other type and
     * NullPointerException later for null. The order is price only, with sortOrder and index
     * playing no part.
     */
    @Override
    public int compareTo(Object o) {
        int result = comparePrice((ProductItem) o);
        return result;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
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

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMinBuy(int minBuy) {
        this.minBuy = minBuy;
    }

    public void setMaxBuy(int maxBuy) {
        this.maxBuy = maxBuy;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Gives 1, -1 or 0 by price. For example, 9.9 against 19.9 gives -1, so the cheaper item sorts
     * first. If either price is NaN both tests fail and the result is 0, so NaN items compare
     * equal to everything.
     */
    public int comparePrice(ProductItem productItem) {
        if (price > productItem.getPrice()) {
            return 1;
        } else if (price < productItem.getPrice()) {
            return -1;
        } else {
            return 0;
        }
    }
}
