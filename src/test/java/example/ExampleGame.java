/*
 * Drives the example Activity for about eight seconds of wall time. In each 100 ms round it
 * advances the main looper, runs any GCM service the app started, and grants any permission
 * request. It also prints the activities the SDK opened. Afterwards it presses back and prints the
 * Unity messages and the count of server requests per path prefix.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galtevel.core.permission.PermissionActivity;
import com.galtevel.push.GCMIntentService;
import com.galtevel.server.GaltevelServer;
import com.galtevel.server.InGameEndpoints;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game under Robolectric against the stand-in server (galtevel.server points the SDK
 * at it) and prints what reaches the game's listeners, Unity and the server. Not part of `mvn test`:
 * mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void run() throws Exception {
		GaltevelServer server = GaltevelServer.start();
		// A full banner is held under F before the Activity starts, so the showFullBanner("F")
		// call in onCreate finds one.
		InGameEndpoints.hold("F", null, 101, 3, "shop");
		System.out.println("[runner] stand-in server at " + server.getRoot());

		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// idleFor advances the looper clock by 100 ms. The sleep in the loop header gives real
			// time to the server's threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service = shadowOf(game.getApplication()).getNextStartedService();
			if (service != null) {
				// Robolectric does not run started services by itself, so the service is created
				// and given one start command here.
				Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
			}
			Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
			if (started == null) {
				continue;
			}
			// An intent with no component is implicit, such as a URL to view. It is only printed.
			if (started.getComponent() == null) {
				System.out.println("[runner] the SDK opened " + started.getAction() + " " + started.getDataString());
				continue;
			}
			System.out.println("[runner] the SDK opened " + started.getComponent().getShortClassName());
			if (started.getComponent().getClassName().equals(PermissionActivity.class.getName())) {
				grant(started);
			}
		}

		System.out.println("[runner] the player presses back");
		// This goes through the Activity's override, which closes a shown full banner before any
		// default back handling.
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		for (String[] m : UnityPlayer.messages) {
			System.out.println("[unity] " + m[0] + "." + m[1] + "(" + m[2] + ")");
		}
		for (String prefix : new String[] { "/account", "/promotion", "/floating", "/log", "/push" }) {
			System.out.println("[server] " + prefix + ": " + server.received(prefix).size() + " request(s)");
		}
	}

	/** The player reads the description and grants the permission. */
	private static void grant(Intent intent) {
		// setup shows the permission description dialog. Pressing its positive button makes the
		// Activity request the permission, which Robolectric records. The result is then delivered
		// by hand with the recorded permissions and the intent's requestCode, or 0 if it has none.
		ActivityController<PermissionActivity> permission = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String[] asked = shadowOf(permission.get()).getLastRequestedPermission().requestedPermissions;
		permission.get().onRequestPermissionsResult(intent.getIntExtra("requestCode", 0), asked, new int[] { PackageManager.PERMISSION_GRANTED });
		permission.pause().stop().destroy();
	}
}
