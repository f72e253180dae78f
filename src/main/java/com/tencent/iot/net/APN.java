/*
 * Lists network access-point kinds, from undetected and no network to WAP/NET variants.
 */
package com.tencent.iot.net;

/**
 * 接入点(网络)类型
 */
public enum APN {
    UN_DETECT, NO_NETWORK, WIFI, CMWAP, CMNET, UNIWAP, UNINET, WAP3G, NET3G, WAP4G, NET4G, CTWAP, CTNET, UNKNOWN, UNKNOW_WAP
}
