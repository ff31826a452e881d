/*
 * Immutable scene record. getRoles returns the list given to the constructor itself, so edits to
 * that list change the scene's roles.
 */
package common.model2;

import java.util.ArrayList;

/**
 * A match scene and its roles.
 */
public class Scene {
    private int id;
    private String name;
    private ArrayList<IdNameHolder> roles;

    public Scene(int id, String name, ArrayList<IdNameHolder> roles) {
        this.id = id;
        this.name = name;
        this.roles = roles;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<IdNameHolder> getRoles() {
        return roles;
    }
}
