// Stand-in for the IM SDK (TIM), written from the app's calls: keeps state in memory.
package com.tencent.imsdk;

public enum TIMConversationType {
    Invalid, C2C, Group, System
}
