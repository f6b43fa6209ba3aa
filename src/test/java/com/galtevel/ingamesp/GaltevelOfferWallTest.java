package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtevel.core.common.Common;
import com.galtevel.core.common.Crypto;
import com.galtevel.core.common.Utils;
import com.galtevel.server.GaltevelServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaltevelOfferWallTest extends InGameTestBase {

	@Test
	public void launchLogReachesTheServerEncryptedWithTheIdsSent() throws Exception {
		Common.setUserInfo("u-6", "luna", 4, 7, "c-8");
		mInGame.sendLogForOfferWall(3);
		GaltevelServer.Request got = received("/log/offerwall", 1).get(0);
		assertEquals("A." + GaltevelInGameSP.Version, got.headers.get("x-sdk-version"));
		assertTrue(got.body, got.body.startsWith("\"") && got.body.endsWith("\""));
		JSONObject log = new JSONObject(new Crypto().decryptWebAESToString(got.body.substring(1, got.body.length() - 1)));
		assertEquals("3/2/3/u-6/4/7/c-8", log.getInt("RunningTypeId") + "/" + log.getInt("PublishID") + "/" + log.getInt("PlatformID")
				+ "/" + log.getString("UserKey") + "/" + log.getInt("WorldCode") + "/" + log.getInt("ServerCode") + "/" + log.getString("CharKey"));
		assertEquals(Utils.getInstance().getUUID(mGame), log.getString("UUID"));
	}
}
