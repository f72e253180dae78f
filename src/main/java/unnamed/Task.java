package unnamed;

import java.util.List;

/**
 * A unit of startup work run by TaskManager. getOrder() is compared first and getPriority() breaks
 * ties.
 */
public interface Task extends Runnable {

    void setListener(TaskCallback listener);

    /**
     * 判断Task时候是否执行完
     * @return true完成   否则...
     */
    boolean isCompleted();

    /**
     * 返回子任务的集合
     * 在taskmanager中执行完初始任务后，如果有子任务就会立刻执行子任务
     * @return 子任务的集合
     */
    List<Task> getChildren();


    /**
     * 比较器，定义任务执行顺序
     * @return 返回优先级，自定义
     */
    int getPriority();

    /**
     * @return 1 2 3  按照顺序执行
     */
    int getOrder();
}
