package com.ellaza.android.navi;

/**
 * 事件信息类
 */
public class ProcessEvent {
	/**
	 * Error codes are separate from the process codes below, and both start at 0.
	 */
	public static final int ERRORCODE_NONE = 0;						// 没有错误
	public static final int ERRORCODE_TOO_NEARLY = 1;				// 目的地太近
	public static final int ERRORCODE_ROUTE_CALCULATE_FAILED = 2;	// 路线规划失败
	public static final int ERRORCODE_ROUTE_THESAME_POINT = 3;		// 起点和终点相同

	public static final int PROCESSCODE_DEST_ARRIVED = 0;			// 到达目的地
	public static final int PROCESSCODE_REROUTE_FAILED = 1;			// 偏航重新规划失败
	public static final int PROCESSCODE_ROUTE_FAILED = 2;			// 路线规划失败
	public static final int PROCESSCODE_ROUTE_STARTED = 3;			// 开始计算导航路线
	public static final int PROCESSCODE_REROUTE_STARTED = 4;		// 开始偏航重新规划
	public static final int PROCESSCODE_ROUTE_COMPLETE = 5;			// 路线规划完成
	public static final int PROCESSCODE_REROUTE_COMPLETE = 6;		// 偏航重新规划完成
	public static final int PROCESSCODE_DEST_ARRIVED_SIM = 7;		// 模拟导航到达目的地

	/**
	 * Set only by the constructor, and there is no setter. 0 means ERRORCODE_NONE.
	 */
	private int errorCode = 0;							// 默认无错误

	/**
	 * 获取错误代码
	 * @return 返回错误代码
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 有参构造器
	 * @param errorCode 错误代码
	 */
	public ProcessEvent(int errorCode) {
		this.errorCode = errorCode;
	}
}
