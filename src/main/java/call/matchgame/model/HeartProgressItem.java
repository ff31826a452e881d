package call.matchgame.model;

public class HeartProgressItem {
}
