/*
 * Integer state codes for play and control events. The two groups reuse 1, 2 and -1, so a value is
 * only meaningful together with the notify method or message type that carries it.
 */
package com.pelvevik.lgplayer;

public class LGErrorCode {
	public static final int PLAY_PREPARE = 1; // 准备播放
	public static final int PLAY_START = 2; // 开始播放
	public static final int PLAY_STOP = 3; // 停止播放
	public static final int PLAY_SETIMAGECLARITY = 4; // 切换清晰度
	public static final int PLAY_NO_UPDATE = 5; // 网络阻塞
	public static final int PLAY_ERROR = -1; // 播放错误

	public static final int CTRL_CONNECT_START = 1; // 准备连接控制
	public static final int CTRL_CONNECT_STOP = 2;
	public static final int CTRL_CONNECT_FAIL = -1; // 控制连接错误
}
