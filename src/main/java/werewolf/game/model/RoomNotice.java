package werewolf.game.model;

public class RoomNotice {
}
