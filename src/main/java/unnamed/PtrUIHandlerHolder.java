/*
 * Singly linked list of holders, each holding one PtrUIHandler, which itself implements
 * PtrUIHandler so a frame calls one object and reaches every handler. create() makes an empty
 * head; addHandler fills the head first and then appends nodes at the tail, ignoring a handler
 * already in the list. Each callback walks from the node it is called on to the tail, calling
 * every non-null handler in the order added.
 */
package unnamed;

import com.tencent.iot.device.pulltorefresh.PtrFrameLayout;

public class PtrUIHandlerHolder implements PtrUIHandler {

    private PtrUIHandler mHandler;
    /**
     * Next node in the chain; null at the tail.
     */
    private PtrUIHandlerHolder mNext;

    public boolean hasHandler() {
        return mHandler != null;
    }

    private PtrUIHandler getHandler() {
        return mHandler;
    }

    /**
     * A null handler or list is ignored. Example: an empty head plus A leaves the head holding A;
     * adding B walks the chain, finds no B and appends a node for B; adding A again stops at the
     * head.
     */
    public static void addHandler(PtrUIHandlerHolder haystack, PtrUIHandler handler) {
        if (handler == null) {
            return;
        }
        if (haystack == null) {
            return;
        }
        if (haystack.mHandler == null) {
            haystack.mHandler = handler;
            return;
        } else {
            PtrUIHandlerHolder current = haystack;
            while (true) {
                // Matches by reference, not equals, so two equal but distinct handlers are both
                // kept.
                if (current.containsHandler(handler)) {
                    // already present, do not add again.
                    return;
                }
                if (current.mNext == null) {
                    break;
                }
                current = current.mNext;
            }
            // The new node's next is null, so it becomes the tail.
            PtrUIHandlerHolder newHolder = new PtrUIHandlerHolder();
            newHolder.mHandler = handler;
            current.mNext = newHolder;
        }
    }

    private boolean containsHandler(PtrUIHandler handler) {
        return mHandler != null && mHandler == handler;
    }

    /**
     * Private, so nodes come only from create() or addHandler.
     */
    private PtrUIHandlerHolder() {
    }

    public static PtrUIHandlerHolder create() {
        return new PtrUIHandlerHolder();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // The do-while visits this node even when it holds no handler, and skips null handlers
        // along the way.
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIReset(frame);
            }
            current = current.mNext;
        } while (current != null);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Only this callback returns early on an empty head; since addHandler fills the head
        // before appending, an empty head means the whole list is empty.
        if (!hasHandler()) {
            return;
        }

        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIRefreshPrepare(frame);
            }
            current = current.mNext;
        } while (current != null);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIRefreshBegin(frame);
            }
            current = current.mNext;
        } while (current != null);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIRefreshComplete(frame);
            }
            current = current.mNext;
        } while (current != null);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
            }
            current = current.mNext;
        } while (current != null);
    }
}
