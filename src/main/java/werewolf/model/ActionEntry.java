package werewolf.model;

public class ActionEntry {
}
