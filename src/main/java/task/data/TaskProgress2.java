package task.data;

public class TaskProgress2 {
}
