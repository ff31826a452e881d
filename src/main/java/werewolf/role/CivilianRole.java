package werewolf.role;

/**
 * Type 0 role with no action; every onRoleAction call is ignored, including the base dead and
 * speak handling.
 */
public class CivilianRole extends Role {

    public CivilianRole(int seat) {
        super(seat);
    }

    @Override
    public void onRoleAction(int to, int id) {
        // Civilians have no role action.
    }
}
