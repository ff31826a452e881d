/*
 * Forwards seat and role type to Role; the Guard, Hunter, Seer, Villager and Witch roles extend
 * it.
 */
package werewolf.role;

class TeamRole extends Role {

    TeamRole(int seat, int role) {
        super(seat, role);
    }
}
