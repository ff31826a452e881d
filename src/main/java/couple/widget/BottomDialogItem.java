package couple.widget;

public class BottomDialogItem {
}
