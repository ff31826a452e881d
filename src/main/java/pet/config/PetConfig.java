/*
 * Holds the result of one parse: a token, at most one action file per type name, and actions keyed
 * by numeric action id.
 */
package pet.config;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class PetConfig {
    private int token;
    private final SparseArray<PetResAction> actions;

    private final Map<String,PetActionFile> actionFiles=new HashMap<>();

    public PetConfig() {
        actions = new SparseArray<>();
    }

    /**
     * Both collections are returned live, so callers can change them. A put with an existing key
     * replaces the earlier entry.
     */
    public Map<String, PetActionFile> getActionFiles() {
        return actionFiles;
    }

    public void putActionFile(String type,PetActionFile f){
        actionFiles.put(type,f);
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public SparseArray<PetResAction> getActions() {
        return actions;
    }

    public void putAction(int xid, PetResAction a){
        actions.put(xid,a);
    }

}
