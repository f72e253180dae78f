/*
 * Singleton that queues tasks by TaskComparator and runs them one after another on a TaskRunner
 * thread. It is the listener of every task it enqueues. A completed task leaves the queue, and its
 * children run right away on the same thread. A failed task leaves the queue and its children are
 * cleared, so they never run.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class TaskManager implements TaskCallback {
    private static TaskManager instance;

    private PriorityBlockingQueue<Task> queue;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private TaskManager(){
        queue = new PriorityBlockingQueue<>(5,new TaskComparator());
    }

    public void enqueue(Task task){
        // contains uses equals, so a task already queued is not added twice.
        if (task!=null&&!queue.contains(task)){
            task.setListener(this);
            queue.add(task);
        }
    }

    public void runAll(){
        if (queue.size()<=0){
            return;
        }
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The loop walks a sorted snapshot of the queue, so removals made in
                // onComplete or onError during this loop do not disturb it.
                Task[] tasks = queue.toArray(new Task[0]);
                // The array from toArray is not in priority order, so it is sorted with the
                // queue's comparator before running.
                Arrays.sort(tasks, queue.comparator());
                for (Task task:tasks){
                    if (task!=null){
                        task.run();
                    }
                    try{
                        Thread.sleep(20);
                    }catch (Exception e){
                    }
                }
            }
        });
    }


    @Override
    public void onComplete(Task task) {
        // Children run inside this callback, so a parent's run returns only after all its children
        // have run. Children are not enqueued, so this manager does not become their listener.
        if (task!=null&&task.isCompleted()){
            queue.remove(task);
            List<Task> children = task.getChildren();
            if (children.size()>0){
                for (Task child:children){
                    if (child!=null){
                        child.run();
                    }
                    try{
                        Thread.sleep(20);
                    }catch (Exception e){
                    }
                }
            }
        }
    }

    @Override
    public void onError(Task task) {
        if (task!=null){
            queue.remove(task);
            task.getChildren().clear();
        }
    }

    @Override
    public void onStart(Task task) {

    }
}
