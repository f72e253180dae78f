// Stand-in for the LiteAV live-streaming SDK (com.tencent.rtmp), written from the app's calls.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
