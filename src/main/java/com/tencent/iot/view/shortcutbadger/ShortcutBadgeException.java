/*
 * Checked exception that carries a message and, optionally, the exception that caused it.
 */
package com.tencent.iot.view.shortcutbadger;

public class ShortcutBadgeException extends Exception{

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception cause) {
        super(message, cause);
    }
}
