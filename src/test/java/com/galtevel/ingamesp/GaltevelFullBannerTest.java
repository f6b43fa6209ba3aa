/*
 * Robolectric tests for showFullBanner with promotions held in InGameEndpoints. Each call asks
 * /promotion/Promotion/Info, stores the items in the SDK's SQLite table galtevel_item and fetches
 * each image. The banner is shown in a ScrollView on the main layout and the showing is logged to
 * /log/common. Listener callbacks are recorded as move:, nothing: or user: followed by their data.
 * The helpers bannerImage, todayCheck and stored read the screen and the database directly to
 * check the result of a call.
 */
package com.galtevel.ingamesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.galtevel.core.common.CoreConstants;
import com.galtevel.ingamesp.banner.FullBannerListener;
import com.galtevel.sdk.GaltevelSDK.InGameSP;
import com.galtevel.server.InGameEndpoints;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaltevelFullBannerTest extends InGameTestBase {
	private final List<String> mEvents = new ArrayList<String>();
	private final FullBannerListener mListener = new FullBannerListener() {
		public void onMoveInGame(String data) {
			mEvents.add("move:" + data);
		}

		public void closeFullBannerNothing(String data) {
			mEvents.add("nothing:" + data);
		}

		public void closeFullBannerUser(String data) {
			mEvents.add("user:" + data);
		}
	};

	@Test
	public void showFullBannerStoresShowsLogsAndClosesOnBack() throws Exception {
		// The user key must reach the info request as UK.
		CoreConstants.USER_KEY = "u-1";
		InGameEndpoints.hold("F", "V", 101, 1, "http://127.0.0.1/promo");
		// Promotions 101 (V) and 109 (H) are held; the base game is portrait and the request must
		// ask for IT V. The test expects promotion 101 to be stored and logged.
		InGameEndpoints.hold("F", "H", 109, 1, "http://127.0.0.1/landscape");
		InGameSP.showFullBanner("12_F", mListener);
		settle();

		JSONObject info = new JSONObject(mServer.received("/promotion/Promotion/Info").get(0).body);
		assertEquals("F", info.getString("BT"));
		assertEquals("V", info.getString("IT"));
		assertEquals("12", info.getString("GID"));
		assertEquals("u-1", info.getString("UK"));
		// The stored ImageURL for promotion 101 must point at the image path on this server's
		// root.
		assertEquals(mServer.getRoot() + "/promotion/image/101.png", stored(101, "ImageURL"));
		BitmapDrawable shown = (BitmapDrawable) bannerImage().getDrawable();
		// The shown bitmap must be as wide as the screen in pixels.
		assertEquals(mGame.getResources().getDisplayMetrics().widthPixels, shown.getBitmap().getWidth());
		JSONObject log = new JSONObject(received("/log/common", 1).get(0).body).getJSONArray("Contents").getJSONObject(0);
		// For the full banner the log's ServiceType is 1, whereas the exit popup logs 3; EventType
		// 2 is the log sent on showing.
		assertEquals("1/101/2", log.getInt("ServiceType") + "/" + log.getInt("ContentsId") + "/" + log.getInt("EventType"));

		// closeFullBanner returns true while a banner is shown and reports user:F. After idle, the
		// container that is the main layout's first child must be empty, and a second close must
		// return false.
		assertTrue(InGameSP.closeFullBanner());
		idle();
		assertEquals("[user:F]", mEvents.toString());
		assertEquals(0, ((ViewGroup) mainLayout().getChildAt(0)).getChildCount());
		assertFalse(InGameSP.closeFullBanner());
	}

	@Test
	public void inGameLinkCallsOnMoveInGameAndLogsTheClick() throws Exception {
		// Holding link type 3 with data stage=7: a banner tap must first call onMoveInGame with
		// that data and then close the banner with user:F. The second log is the click, with
		// EventType 3.
		InGameEndpoints.hold("F", null, 102, 3, "stage=7");
		InGameSP.showFullBanner("12_F", mListener);
		settle();
		bannerImage().performClick();
		assertEquals("[move:stage=7, user:F]", mEvents.toString());
		JSONObject click = new JSONObject(received("/log/common", 2).get(1).body).getJSONArray("Contents").getJSONObject(0);
		assertEquals(102, click.getInt("ContentsId"));
		assertEquals(3, click.getInt("EventType"));
	}

	@Test
	public void dontShowTodayHidesTheItemForTheDay() throws Exception {
		InGameEndpoints.hold("F", "V", 103, 1, "http://127.0.0.1/a");
		InGameEndpoints.hold("F", "V", 104, 1, "http://127.0.0.1/b");
		InGameSP.showFullBanner("12_F", mListener);
		settle();
		// Waits until promotion 104 is stored too, so the "don't show today" tap has a next item
		// to move to.
		waitFor(() -> stored(104, "ImageURL") != null);
		// Ticking "today" on promotion 103 must store today's yyyyMMdd in its DoNotShow column and
		// move on to 104, whose image is fetched, without any listener call.
		todayCheck().performClick();
		settle();
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), stored(103, "DoNotShow"));
		assertFalse(mServer.received("/promotion/image/104.png").isEmpty());
		assertTrue(mEvents.isEmpty());

		// After the server reset, showing again must skip 103 for the day, since its image is not
		// requested. Ticking "today" on 104 leaves nothing more to show and gives user:F; a third
		// call then finds nothing and reports nothing:F.
		mServer.reset();
		InGameSP.showFullBanner("12_F", mListener);
		settle();
		assertTrue(mServer.received("/promotion/image/103.png").isEmpty());
		todayCheck().performClick();
		settle();
		assertEquals("[user:F]", mEvents.toString());
		InGameSP.showFullBanner("12_F", mListener);
		settle();
		assertEquals("[user:F, nothing:F]", mEvents.toString());
	}

	@Test
	public void nothingToShowSkippedFirstCallAndFailuresCloseWithNothing() throws Exception {
		// With IsBannerVisibleOnAppStarted false, the first call reports nothing with the full
		// "12_F" and sends no request under /promotion at all. The second call asks the server,
		// finds nothing held, and reports nothing:F.
		CoreConstants.IsBannerVisibleOnAppStarted = false;
		InGameSP.showFullBanner("12_F", mListener);
		assertEquals("[nothing:12_F]", mEvents.toString());
		assertTrue(mServer.received("/promotion").isEmpty());

		InGameSP.showFullBanner("12_F", mListener);
		settle();
		assertEquals(1, mServer.received("/promotion/Promotion/Info").size());
		assertEquals("[nothing:12_F, nothing:F]", mEvents.toString());

		// A held promotion whose image answers 404, and then an info request that answers 500,
		// must each end in nothing:F. No banner is shown after either, so closeFullBanner returns
		// false.
		InGameEndpoints.hold("F", "V", 105, 1, "http://127.0.0.1/c");
		mServer.fail("/promotion/image/", 404);
		InGameSP.showFullBanner("12_F", mListener);
		settle();
		mServer.fail("/promotion/Promotion/Info", 500);
		InGameSP.showFullBanner("12_F", mListener);
		settle();
		assertEquals("[nothing:12_F, nothing:F, nothing:F, nothing:F]", mEvents.toString());
		assertFalse(InGameSP.closeFullBanner());
	}

	@Test
	public void destroyReleasesTheShownBanner() throws Exception {
		InGameEndpoints.hold("F", "V", 106, 1, "http://127.0.0.1/d");
		InGameSP.showFullBanner("12_F", mListener);
		settle();
		// destroy must recycle the shown bitmap straight away, with no idle in between.
		Bitmap shown = ((BitmapDrawable) bannerImage().getDrawable()).getBitmap();
		InGameSP.destroy();
		assertTrue(shown.isRecycled());
	}

	private ImageView bannerImage() {
		// The banner is taken as the first child of the first ScrollView under the main layout.
		return (ImageView) find(mainLayout(), ScrollView.class).get(0).getChildAt(0);
	}

	private ImageView todayCheck() {
		// Looks for the ImageView whose tag is Boolean.FALSE; returns null when there is none, and
		// the caller's click then throws.
		for (ImageView v : find(mainLayout(), ImageView.class)) {
			if (Boolean.FALSE.equals(v.getTag())) {
				return v;
			}
		}
		return null;
	}

	private String stored(int pid, String column) {
		// Opens the SDK's database file by name. The column name is put into the SQL text as
		// given, and the method returns null when no row matches. It also returns null when the
		// query throws a RuntimeException such as SQLiteException, for example before the table
		// exists, which lets waitFor poll stored() safely. The finally block always closes the
		// database.
		SQLiteDatabase db = mGame.openOrCreateDatabase("galtevel_db.db", 0, null);
		try {
			Cursor c = db.rawQuery("SELECT " + column + " FROM galtevel_item WHERE PromotionID=" + pid, null);
			String value = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			return value;
		} catch (RuntimeException e) {
			return null;
		} finally {
			db.close();
		}
	}
}
