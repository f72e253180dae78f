/*
 * A daemon worker thread, started by its constructor, that runs timer jobs named by class. enqueue
 * adds a name and wakes the thread. The thread waits while the list is empty, then runs every
 * queued name in order and clears the list, all while holding the same lock.
 */
package unnamed;

import com.tencent.iot.timer.TimerJob;

import java.util.LinkedList;

public class TimerJobQueue extends Thread {

    private LinkedList<String> classNames = new LinkedList<String>();
    private Object lock = new Object();


    public TimerJobQueue() {
        setName("Thread_TimerJobQueue");
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (true) {
            synchronized (lock) {
                while (classNames.size() == 0) {
                    try {
                        // An interrupt is logged and the wait resumes, so interrupting does not
                        // stop the thread.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Jobs run under the lock, so an enqueue from another thread blocks until the
                // whole batch finishes.
                for (String className : classNames) {
                    runJob(className);
                }
                classNames.clear();
            }
        }
    }

    public void enqueue(String className) {
        synchronized (lock) {
            classNames.add(className);
            lock.notify();
        }
    }

    /**
     * Loads the named class, creates an instance through its no-argument constructor, and executes
     * it only if it is a TimerJob whose isRepeatable returns true. Any failure is printed and the
     * batch continues.
     */
    private void runJob(String className) {
        try {
            Class<?> cls = Class.forName(className);
            if (cls.newInstance() instanceof TimerJob) {
                TimerJob job = (TimerJob) cls.newInstance();
                if (job != null) {
                    if (job.isRepeatable()) {
                        job.execute();
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
