package couple.model;

public class CoupleDaysInfo {
}
