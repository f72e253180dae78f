/*
 * Starts a file download through the native engine. Only the mini-transfer channel does work: it
 * maps the message file type to a transfer type code, while other channels return 0 at once.
 */
package com.tencent.device.appsdk.utils;

import com.tencent.device.JNICallCenter.TencentIMEngine;

public class FileDownloadUtil {
	/*
	 * 收文件途径分三种1 ftn 2 http 3 minitransfer
	 */
	public final static int FILE_CHANNEL_FTN = 1;// ftn
	public final static int FILE_CHANNEL_URL = 2;// 外链
	public final static int FILE_CHANNEL_MINI = 3;// minitransfer

	public static final int MINITRANSFER_FILETYPE_AUDIO = 2108;// 语音
	public static final int MINITRANSFER_FILETYPE_VIDEO = 2201;// 视频
	public static final int MINITRANSFER_FILETYPE_IMAGE = 2154;// 图片
	public static final int MINITRANSFER_FILETYPE_OTHER = 2251;// 其它文件
	private static String sTagName = "FileDownloadUtil";

	/**
	 * 下载文件，只有 minitransfer 途径实际发起下载，其它途径直接返回 0
	 */
	public static long downloadFile(String fileInfo, int nChannel, int nFileType) {
		long ret = 0;
		if (nChannel == FILE_CHANNEL_FTN) {
			return ret;
		} else if (nChannel == FILE_CHANNEL_URL) {
			return ret;
        } else if (nChannel == FILE_CHANNEL_MINI) {
			// Returns the engine's result unchanged.
			ret = TencentIMEngine.downloadMiniFile(fileInfo,
					msgFileType2MiniFileChannelFileType(nFileType));
			return ret;
		}
		return ret;
	}

	/**
	 * Message types 1, 2 and 3 map to the image, audio and video codes. Any other value, e.g. 7,
	 * maps to the other-file code.
	 */
	private static int msgFileType2MiniFileChannelFileType(int msgFileType) {
		int fileType = MINITRANSFER_FILETYPE_OTHER;

		switch (msgFileType) {
		case 1:
			fileType = MINITRANSFER_FILETYPE_IMAGE;

			break;
		case 2:
			fileType = MINITRANSFER_FILETYPE_AUDIO;

			break;
		case 3:
			fileType = MINITRANSFER_FILETYPE_VIDEO;

			break;
		default:
			fileType = MINITRANSFER_FILETYPE_OTHER;
		}

		return fileType;
	}

	public static final int MINI_ERR_FILE_TOO_LARGE = -5103058;// 文件长度超限

	public static void setFileRecvLocation(String strFilePath) {
	}

}
