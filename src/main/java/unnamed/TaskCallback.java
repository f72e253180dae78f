/*
 * Hooks a task calls when it starts, succeeds and fails.
 */
package unnamed;

public interface TaskCallback {
    void onStart(Task task);

    void onComplete(Task task);

    void onError(Task task);
}
