package unnamed;

import java.util.ArrayList;
import java.util.List;

//一个抽象的类，便于扩展
public abstract class AbstractTask implements Task{
    private TaskCallback listener;
    private List<Task> children=new ArrayList<>();

    /**
     * Starts true and run() never sets it false, so isCompleted() is true even before run() or
     * after execute() throws.
     */
    private boolean completed=true;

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
                if (listener!=null){
                    listener.onComplete(this);
                }
                completed=true;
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
