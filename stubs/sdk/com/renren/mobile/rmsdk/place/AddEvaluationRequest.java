/*
 * Stand-in for the Renren mobile SDK (an outside SDK that no registry serves; not part of the app).
 */
package com.renren.mobile.rmsdk.place;

import com.renren.mobile.rmsdk.core.base.RequestBase;

/** 给一个地点发表点评 */
public class AddEvaluationRequest extends RequestBase<AddEvaluationResponse> {
	private AddEvaluationRequest() {
		super("place.addEvaluation", AddEvaluationResponse.class);
	}

	public void setGpsLat(int lat) {
		param("gps_lat", lat);
	}

	public void setGpsLon(int lon) {
		param("gps_lon", lon);
	}

	public static class Builder {
		private final AddEvaluationRequest request = new AddEvaluationRequest();

		public Builder(String pid, long time, String message) {
			request.param("pid", pid).param("time", time).param("message", message);
		}

		public Builder setPoiName(String name) {
			request.param("poi_name", name);
			return this;
		}

		public Builder setPoiAddress(String address) {
			request.param("poi_address", address);
			return this;
		}

		public Builder setPoiType(String type) {
			request.param("poi_type", type);
			return this;
		}

		public AddEvaluationRequest create() {
			return request;
		}
	}
}
