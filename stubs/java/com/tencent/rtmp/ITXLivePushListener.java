// Stand-in for the LiteAV live-streaming SDK (com.tencent.rtmp), written from the app's calls.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
