/*
 * Immutable group record. getTips and getGreetings return the list object passed to the
 * constructor itself, so edits to that list are seen through both.
 */
package common.model2;

import java.util.ArrayList;

/**
 * Greetings offered for one type of recommended user, under the group's class text.
 */
public class RecommendSayHelloGroup {
    private int type;
    private String classText;
    private ArrayList<String> greetings;

    public RecommendSayHelloGroup(int type, String classText, ArrayList<String> greetings) {
        this.type = type;
        this.classText = classText;
        this.greetings = greetings;
    }

    public int getType() {
        return type;
    }

    public ArrayList<String> getTips() {
        return greetings;
    }

    public ArrayList<String> getGreetings() {
        return greetings;
    }
}
