package werewolf.model;

public class PlayerReplacement {
}
