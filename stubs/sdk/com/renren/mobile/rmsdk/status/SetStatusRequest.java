/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.status;

import com.renren.mobile.rmsdk.core.base.RequestBase;

/** 发表一条状态 */
public class SetStatusRequest extends RequestBase<SetStatusResponse> {
	private SetStatusRequest(String status) {
		super("status.set", SetStatusResponse.class);
		param("status", status);
	}

	public static class Builder {
		private final String status;

		public Builder(String status) {
			this.status = status;
		}

		public SetStatusRequest create() {
			return new SetStatusRequest(status);
		}
	}
}
