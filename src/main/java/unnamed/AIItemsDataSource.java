/*
 * Declares the callback-based contract that the network source, the local source and the
 * repository that combines them all implement. Every operation reports its result through a nested
 * single-method callback instead of a return value, so an implementation may answer later or from
 * another thread.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.tencent.iot.model.entity.AIItem;

import java.util.List;

/**
 * 数据源通用接口
 */
public interface AIItemsDataSource {

    /**
     * getType is passed through unchanged; the network source logs 1 as a history fetch and any
     * other value as a fetch of new items.
     */
    void fetchItems(long timestamp, int getNum, int getType, @NonNull FetchCallback callback);

    void countItemsInRange(long startTimestamp, long endTimestamp, RemainCountCallback callback);

    void countUnread(long timestamp, UnreadCountCallback callback);

    void saveItems(@NonNull List<AIItem> items, SaveCallback callback);

    void removeItemsOlderThan(@NonNull TimestampCallback callback);

    void clearAllItems();


    interface FetchCallback {

        void onItemsLoaded(long retTimestamp, int type, int count, List<AIItem> items);

        void onNoData();
    }

    interface RemainCountCallback {

        void onRemainCount(int remainCount);
    }

    interface UnreadCountCallback {

        void onUnreadCount(int count);
    }

    interface SaveCallback {

        void onSaved(boolean success);
    }

    interface TimestampCallback {

        void onTimestamp(long timestamp);
    }
}
