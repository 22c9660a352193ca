/*
 * Calls the signed API directly, using a request built from fixed settings in which only the
 * secret and the type of the fields value change. The server's request log shows whether a call
 * was sent and that it carried a signature.
 */
package com.tellelio.gaia.android.platform.entagjp.sdk.util.qualefen;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velmetia.android.gg10107.AppTestBase;

import org.junit.Test;

import standin.PlatformServer;

/** The signed Qualefen API call. */
public class QualefenApiTest extends AppTestBase {

	/**
	 * Every setting except the secret is fixed, so a failing case points to the secret or to the
	 * parameters.
	 */
	private HttpRequest request(String secret) {
		HttpRequest request = new HttpRequest(app);
		request.setApiUrl("http://www.portal.example/apl/api");
		request.setAplId("10107");
		request.setKey(PlatformServer.QUALEFEN_KEY);
		request.setSecret(secret);
		request.setUserAgent("TestAgent");
		request.setSessionKeyValue("iai_mtisess=S1");
		return request;
	}

	private Map<String, Object> params(Object value) {
		Map<String, Object> params = new HashMap<>();
		params.put("api", "member/info");
		params.put("fields", value);
		return params;
	}

	@Test
	public void aCorrectlySignedRequestGetsTheAnswer() {
		// A list of strings is accepted as the fields value.
		String answer = request(PlatformServer.QUALEFEN_SECRET)._callQualefenApi(params(Arrays.asList("id", "nickname")));
		assertTrue(answer, answer.contains("<status>OK</status>") && answer.contains("<iai_aplid>10107</iai_aplid>"));
		List<String> requests = server().requests();
		String sent = requests.get(requests.size() - 1);
		// The last logged request is a POST to the API path that carries both the request
		// parameter and the signature parameter.
		assertTrue(sent, sent.startsWith("POST /apl/api ") && sent.contains("iai_req=") && sent.contains("iai_sig="));
	}

	@Test
	public void aBadSecretOrAnUnsupportedValueGivesNull() {
		int before = server().requests().size();
		assertNull(request("")._callQualefenApi(params("id")));
		// An Integer fields value is refused before anything is sent, in the same way as the empty
		// secret.
		assertNull(request(PlatformServer.QUALEFEN_SECRET)._callQualefenApi(params(42)));
		assertTrue("neither was sent", server().requests().size() == before);
		assertNull("refused by the server", request("wrong-secret")._callQualefenApi(params("id")));
	}
}
