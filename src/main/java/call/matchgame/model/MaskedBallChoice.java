package call.matchgame.model;

public class MaskedBallChoice {
}
