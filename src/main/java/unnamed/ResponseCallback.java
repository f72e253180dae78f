/*
 * Single-method callback that takes any object as the result.
 */
package unnamed;

/** JS 桥的回调：把结果交回给调用方。 */
public interface ResponseCallback {
    void respond(Object data);
}
