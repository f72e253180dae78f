// Stand-in for the LiteAV live-streaming SDK (com.tencent.rtmp), written from the app's calls.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}
