/*
 * Serializable record of a device's OS, network, identity, ownership, status and product fields,
 * plus deepCopy, which builds a new instance field by field.
 */
package com.tencent.device.datadef;

import java.io.Serializable;

/**
 * 设备接入SDK native 层填写的设备信息，字段名由 native 按名字读写，不能改。
 * 与 appsdk.DeviceInfo 字段相同，但必须是另一个类（InnerTypeConvertUtil 的重载靠它区分）。
 */
public class DeviceInfo implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public String osPlatform;
    public String osVersion;
    public int netType;
    public String netDetail;
    public String netAddress;
    public String netAPN;
    public String name;
    public String remark;
    /** 显示名：有备注时为备注，否则为设备名 */
    public String displayName;
    public String type;
    public String serialNum;
    public int productId;
    public String appSecret;
    public long din;
    public int isAdmin;
    public short status;
    public short userStatus;
    public int productType;
    public int productVer;
    public int SSOBid_Platform;
    public String SSOBid_Version;

    /**
     * Copies all 21 fields into a new instance. Strings are shared references, which is harmless
     * because String is immutable. A field added to the class must also be added here, or copies
     * will silently lose it.
     */
    public DeviceInfo deepCopy() {
        DeviceInfo d = new DeviceInfo();
        d.osPlatform = osPlatform; d.osVersion = osVersion; d.netType = netType; d.netDetail = netDetail;
        d.netAddress = netAddress; d.netAPN = netAPN; d.name = name; d.remark = remark; d.displayName = displayName; d.type = type;
        d.serialNum = serialNum; d.productId = productId; d.appSecret = appSecret; d.din = din;
        d.isAdmin = isAdmin; d.status = status; d.userStatus = userStatus; d.productType = productType;
        d.productVer = productVer; d.SSOBid_Platform = SSOBid_Platform; d.SSOBid_Version = SSOBid_Version;
        return d;
    }
}
