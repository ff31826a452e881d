package renlalia.model;

public class RankUser {
}
