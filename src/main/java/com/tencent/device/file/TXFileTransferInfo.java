/*
 * Holds a file path, extra bytes and a business name, with no logic.
 */
package com.tencent.device.file;

/** 文件传输信息，由 native 层按字段名填写。 */
public class TXFileTransferInfo {
    public String file_path;
    public byte[] buffer_extra;
    public String business_name;
}
