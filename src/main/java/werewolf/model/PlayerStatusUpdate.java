package werewolf.model;

public class PlayerStatusUpdate {
}
