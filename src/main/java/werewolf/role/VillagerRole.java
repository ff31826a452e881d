/*
 * Role type 2 with no overrides, so every action and stage follows Role's defaults.
 */
package werewolf.role;

class VillagerRole extends TeamRole {
    VillagerRole(int seat) {
        super(seat, 2);
    }
}
