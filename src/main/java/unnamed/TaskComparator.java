/*
 * Orders tasks by ascending getOrder, breaking ties by ascending getPriority, each through int
 * subtraction. For example, order 1 sorts before order 2 whatever their priorities.
 */
package unnamed;

import java.util.Comparator;

public class TaskComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareTasks((Task) o1,(Task) o2);
    }

    public int compareTasks(Task task1,Task task2){
        int t1 = task1.getOrder();
        int t2 = task2.getOrder();
        int result = t1-t2;
        return result==0?(task1.getPriority()-task2.getPriority()):result;
    }

}
