package unnamed;

import com.tencent.xiaoweitest.EarPhoneInfoInBle;

/** 耳机连接状态变化（在主线程回调）。 */
public interface EarphoneStatusListener {
    void onEarphoneStateChanged(int state, int pid, EarPhoneInfoInBle earphoneInfo);
}
