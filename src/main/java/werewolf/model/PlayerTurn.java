package werewolf.model;

public class PlayerTurn {
}
