// Stand-in for the BlueWare APM agent's org.json hooks
// (com.blueware.agent.android.instrumentation.JSONObjectInstrumentation): each call hands on to the
// org.json call it wraps.
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

	private JSONObjectInstrumentation() {
	}

	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static String toString(JSONObject jsonObject) {
		return jsonObject.toString();
	}
}
