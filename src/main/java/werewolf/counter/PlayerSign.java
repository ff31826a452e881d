package werewolf.counter;

public class PlayerSign {
}
