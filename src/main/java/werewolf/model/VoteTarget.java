package werewolf.model;

public class VoteTarget {
}
