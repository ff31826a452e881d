package ornament.model;

public class OrnamentCategory {
}
