/*
 * Holds one entry of id, image resource, price and name, all set once in the constructor and read
 * through getters. There are no setters, so a changed item has to be built anew.
 */
package chatroom.accompanyroom.model;

/**
 * 魔指: a magic finger the user can use on someone in an accompany room, with its image, its price
 * in coins and its name.
 */
public class MagicFingerItem {
    private int id;
    private int imageRes;
    private int price;
    private String name;

    public MagicFingerItem(int id, int imageRes, int price, String name) {
        this.id = id;
        this.imageRes = imageRes;
        this.price = price;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }
}
