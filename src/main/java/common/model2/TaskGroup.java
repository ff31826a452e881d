/*
 * A named group that owns a list of TaskDetail entries. addTask appends a task and points it back
 * at this group, and sortTasks reorders the list in place by each task's order.
 */
package common.model2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 任务分组
 */
public class TaskGroup {
    private int id;
    private String name;
    private List<TaskDetail> tasks;

    public TaskGroup(int id, String name) {
        this.id = id;
        this.name = name;
        tasks = new ArrayList<>();
    }

    public int getId(){
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list; adding to it directly skips the back-link that addTask sets.
     */
    public List<TaskDetail> getTasks() {
        return tasks;
    }

    public void addTask(TaskDetail task){
        tasks.add(task);
        // Sets the back-link that TaskDetail.toString reads; a task added to two groups ends up
        // pointing at the later one.
        task.setGroup(this);
    }

    public void sortTasks(){
        Collections.sort(tasks, new Comparator() {
            public int compare(Object o1, Object o2) {
                TaskDetail c1 = (TaskDetail) o1;
                TaskDetail c2 = (TaskDetail) o2;

                // Sorts ascending by order, e.g. orders 3 and 1 give 2, so the order-1 task comes
                // first. Collections.sort is stable, so tasks with equal orders keep their
                // insertion order.
                return c1.getOrder() - c2.getOrder();
            }
        });
    }

    @Override
    public String toString() {
        return "TaskGroup{" +
                "mId=" + id +
                ", mName='" + name + '\'' +
                ", mTaskList=" + tasks +
                '}';
    }
}
