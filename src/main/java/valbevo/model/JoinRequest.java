package valbevo.model;

public class JoinRequest {
}
