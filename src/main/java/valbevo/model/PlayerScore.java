package valbevo.model;

public class PlayerScore {
}
