/*
 * Plain holder of one data point's fields, with no behaviour.
 */
package com.tencent.device.appsdk;

/** 对外的数据点：属性id、值、返回码和序号。 */
public class DataPoint {
    public int id;
    public String value;
    public int retCode;
    public int seq;

    public DataPoint() {
    }
}
