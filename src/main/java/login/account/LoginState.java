/*
 * A mutable bean with a getter and a setter for each field; type is 0, name is null and loggedIn
 * is false until the setters run.
 */
package login.account;

/**
 * The server's answer on whether an account is registered: the response code as the type, the
 * timestamp as the name, and whether the account is valid.
 */
public class LoginState {

    private int type;
    private String name;
    private boolean loggedIn;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
