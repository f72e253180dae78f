/*
 * Callbacks through which login logic reports progress and results to the screen and asks it for
 * animations or dialogs.
 */
package unnamed;

public interface UiCallback {

    void startScaleDownAnimation();

    void showKickOutDialog(String msg);

    void onProviderResult(String provider, String providerId, boolean success);

    void onStatus(String pvd, boolean success);

    void onLoadingChanged(boolean isLoading);

    void onDataLoaded(LoginResult loginResult);

    void startScaleUpAnimation();

    void onCancel();

    void onRetry();
}
