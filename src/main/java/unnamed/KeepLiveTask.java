/*
 * Starts keep-alive services only when the stored account is valid. The music service starts on
 * every API level, but the notification and screen services start only below Android O. It always
 * reports success.
 */
package unnamed;

import android.os.Build;

import com.tencent.iot.base.CommonApplication;
import com.tencent.iot.keeplive.BuildNotificationService;
import com.tencent.iot.keeplive.PlayerMusicService;
import com.tencent.iot.keeplive.ScreenLiveService;
import com.tencent.iot.utils.LoginUtil;

public class KeepLiveTask extends AbstractTask {

    @Override
    public boolean execute() {
        if (LoginUtil.getAccountInfo(CommonApplication.application).isValid()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                BuildNotificationService.start(CommonApplication.application);
                ScreenLiveService.start(CommonApplication.application);
            }
            PlayerMusicService.start(CommonApplication.application);
        }
        return true;
    }
}
