package werewolf.role2;

/**
 * Stage 11 handler; always ready regardless of the seat or the game state.
 */
public class GuardRole extends ActiveStartRole {
    GuardRole(werewolf.game.role.Role game) {
        super(game);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
