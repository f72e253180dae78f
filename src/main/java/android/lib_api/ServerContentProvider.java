/*
 * A content provider whose only working entry point is call, through which a non-main process
 * swaps Messenger binders with the main process. EventManager.init in a non-main process calls
 * "transfer" with its own binder and pid. The provider records that binder in EventManager and
 * returns the local server Messenger's binder under "server_binder". Query, insert, getType,
 * update and delete do nothing and return null or zero.
 */
package android.lib_api;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.lib_api.event.EventManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public class ServerContentProvider extends ContentProvider{

    private static final int CODE = 1;

    private static UriMatcher uriMatcher;

    // 使用一个静态的匹配器去匹配请求的uri是否合法，若不合法返回UriMatcher.NO_MATCH
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.tencent.xiaowei.event.provider", "#" , CODE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @TargetApi(18)
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Log.e("EventManager","ServerContentProvider call ");
        // Only "transfer" registers a client; any other method name still receives the server
        // binder in the result.
        if (method.equals("transfer")) {
            // These keys match the ones EventManager.init puts into the bundle it sends.
            IBinder clientBinder = extras.getBinder("client_binder");
            int pid = extras.getInt("client_binder_id");
            Log.e("EventManager","ServerContentProvider call clientPid: "+pid+" ; main process id: "+android.os.Process.myPid());
            EventManager.getInstance().setClientMessenger(pid,clientBinder);
        }
        android.os.Bundle result = new android.os.Bundle();
        // Relies on EventManager.init having already run in this process as the main process,
        // since that is where the server Messenger is created.
        result.putBinder("server_binder",EventManager.getInstance().getMainMessenger().getBinder());
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
