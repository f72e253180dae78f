/*
 * Plain holder of a file's key, channel and type, with no logic.
 */
package com.tencent.device.appsdk;

/** 文件下载信息：文件key、通道(1 FTN, 2 URL, 3 mini)、文件类型。 */
public class FileDownloadInfo {
    public String fileKey;
    public int fileChanel;
    public int fileType;

    public FileDownloadInfo() {
    }
}
