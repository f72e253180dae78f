/*
 * Runs a blocking GET or POST from NetRequestUtils on TaskRunner's worker. It then hands the
 * response string to a ResultCallback through the main Handler, so onResult may touch views.
 */
package unnamed;

import com.tencent.iot.earphone.utils.HandlerUtils;

public class AsyncRequestUtil {

	public interface ResultCallback {
		void onResult(String str);
	}
	
	public static void getAsync(final String url, final String request, 
			final ResultCallback callback) {
		TaskRunner.getInstance().execute(new Runnable() {
			public void run() {
				final String str = NetRequestUtils.get(url, request);
				// Posting back keeps onResult on the UI thread. The callback receives whatever the
				// request returned, unchecked.
				HandlerUtils.getMainHandler().post(new Runnable() {
					public void run() {
						callback.onResult(str);
					}					
				});				
			}			
		});		
	}

	public static void postAsync(final String url, final String request,
			final ResultCallback callback) {
		TaskRunner.getInstance().execute(new Runnable() {
			public void run() {
				final String str = NetRequestUtils.post(url, request);
				HandlerUtils.getMainHandler().post(new Runnable() {
					public void run() {
						callback.onResult(str);
					}
				});
			}
		});
    }
}
