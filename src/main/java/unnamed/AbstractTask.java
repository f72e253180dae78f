package unnamed;

import java.util.ArrayList;
import java.util.List;

//一个抽象的类，便于扩展
public abstract class AbstractTask implements Task{
    private TaskCallback listener;
    private List<Task> children=new ArrayList<>();

    /**
     * Starts false and is set true only when execute() returns true, so isCompleted() is false
     * before run() or after execute() returns false or throws.
     */
    private boolean completed=false;

    @Override
    public void setListener(TaskCallback listener) {
        this.listener=listener;
    }


    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public List<Task> getChildren() {
        return children;
    }

    /**
     * A false return from execute() fires neither onComplete nor onError. An exception, including
     * one thrown by onComplete, goes to onError and is not rethrown.
     */
    @Override
    public void run() {
        if (listener!=null){
            listener.onStart(this);
        }
        try {
            if(execute()){
                completed=true;
                if (listener!=null){
                    listener.onComplete(this);
                }
            }
        }catch (Exception e){
            if (listener!=null){
                listener.onError(this);
            }
        }
    }

    /**
     * Return true to report completion. Return false for neither callback.
     */
    public abstract boolean execute();

    @Override
    public int getOrder() {
        return 0;
    }
    @Override
    public int getPriority(){
        return 0;
    }
}
