package ornament.model2;

public class OrnamentDetail {
}
