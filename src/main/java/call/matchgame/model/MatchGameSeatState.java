package call.matchgame.model;

public class MatchGameSeatState {
}
