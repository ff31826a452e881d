package task.data;

public class TaskProgress {
}
