// Stand-in for RobotPajamas Blueteeth (com.robotpajamas.blueteeth, not on Maven Central): result of a GATT operation.
package com.robotpajamas.blueteeth;

public enum BlueteethResponse {
    NO_ERROR, BUSY, NOT_CONNECTED, ERROR
}
