/*
 * Holds an id and a text, both fixed at construction.
 */
package common.model2;

public class IdTextHolder {
    private int id;
    private String text;

    public IdTextHolder(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
