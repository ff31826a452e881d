package pet.model;

/**
 * A pet award pushed by the server.
 */
public class PetAwardInfo {

}
