// Stand-in for the app server's feedback service of the settings screens.
package com.dramelor.stub;

import org.json.JSONObject;

/**
 * Endpoints of the settings screens (center area): the feedback form. Table:
 * center_suggestions (each submitted suggestion). The update check is StartEndpoints' getNewVersion.
 */
class MoreEndpoints {

	private MoreEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();

		// 投诉建议: POST {"language","type","memberid","memberaccount","name","contentdesc","mobile"} -> {"code":0};
		// empty content refused
		server.on(StartEndpoints.APP_HOSTS, "/ws/v1/cmsHelpServicesWs/cmsHelpSuggestComplainInsert", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				if (r.param("contentdesc").trim().length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no content"));
				}
				data.insert("center_suggestions", "id", new JSONObject(r.param().toString()));
				return StubReply.encrypted(new JSONObject().put("code", 0));
			}
		});
	}
}
