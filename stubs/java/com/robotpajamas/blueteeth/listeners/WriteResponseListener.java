// Stand-in for RobotPajamas Blueteeth (com.robotpajamas.blueteeth, not on Maven Central): callback interface.
package com.robotpajamas.blueteeth.listeners;

import com.robotpajamas.blueteeth.BlueteethDevice;
import com.robotpajamas.blueteeth.BlueteethResponse;

import java.util.List;

public interface WriteResponseListener {
    void onWriteResponse(BlueteethResponse response);
}
