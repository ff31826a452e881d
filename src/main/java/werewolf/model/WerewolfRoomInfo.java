package werewolf.model;

public class WerewolfRoomInfo {
}
