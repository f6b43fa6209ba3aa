/*
 * Checks that InGameSP.sendLogForOfferWall sends launch logs to /log/offerwall. Each log body is a
 * quoted string of encrypted JSON. logs() strips the quotes, decrypts every request and keys the
 * results by RunningTypeId, so the test can wait for two logs and inspect each one.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.Utils;
import com.galtevel.sdk.GaltevelSDK.InGameSP;
import com.galtevel.server.GaltevelServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaltevelOfferWallTest extends InGameTestBase {

	@Test
	public void launchLogsOfTheStartAndOfACallReachTheServerEncrypted() throws Exception {
		Common.setUserInfo("u-6", "luna", 4, 7, "c-8");
		InGameSP.sendLogForOfferWall(3);
		waitFor(() -> logs().size() == 2);
		// initCore with publishType 2 sent RunningTypeId 1
		assertEquals("2/3", logs().get(1).getInt("PublishID") + "/" + logs().get(1).getInt("PlatformID"));
		JSONObject log = logs().get(3);
		// RunningTypeId 3 is the argument to sendLogForOfferWall, PublishID 2 and PlatformID 3
		// come from the base setup, and UserKey u-6, WorldCode 4, ServerCode 7 and CharKey c-8
		// come from setUserInfo.
		assertEquals("3/2/3/u-6/4/7/c-8", log.getInt("RunningTypeId") + "/" + log.getInt("PublishID") + "/" + log.getInt("PlatformID")
				+ "/" + log.getString("UserKey") + "/" + log.getInt("WorldCode") + "/" + log.getInt("ServerCode") + "/" + log.getString("CharKey"));
		assertEquals(Utils.getInstance().getUUID(mGame), log.getString("UUID"));
	}

	/** The launch logs received so far, decrypted, by RunningTypeId. */
	private Map<Integer, JSONObject> logs() {
		// A later log with the same RunningTypeId replaces an earlier one. Every request must
		// carry the x-sdk-version header made of "A." and the SDK Version. Checked decrypt and
		// JSON exceptions are wrapped in AssertionError because logs() is also called inside
		// waitFor's BooleanSupplier, which cannot throw them.
		Map<Integer, JSONObject> logs = new HashMap<Integer, JSONObject>();
		for (GaltevelServer.Request got : mServer.received("/log/offerwall")) {
			assertEquals("A." + GaltevelInGameSP.Version, got.headers.get("x-sdk-version"));
			assertTrue(got.body, got.body.startsWith("\"") && got.body.endsWith("\""));
			try {
				JSONObject log = new JSONObject(new Crypto().decryptWebAESToString(got.body.substring(1, got.body.length() - 1)));
				logs.put(log.getInt("RunningTypeId"), log);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return logs;
	}
}
