/*
 * Plays level 1 to its win result while a local mediation server answers the ad config. The test
 * expects an ad to load on the result screen with no impression sent yet. Two taps on window 13
 * lead to the win map, and only then is one impression for unit 501 of network 50 expected at the
 * server.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.drasavel.LeisureIntegration;
import com.drasavel.networking.ApiConfig;

import standin.MediationServer;

@RunWith(GameTestRunner.class)
public class ResultAdTest {

	private MediationServer server;

	@After
	public void stop() {
		// ApiConfig.server is static, so it is cleared after the server stops; later tests in the
		// same run then do not send requests to a stopped address.
		server.stop();
		ApiConfig.server = null;
	}

	/** Level 2 won and nothing bought: leaving a finished level's result shows a fullscreen ad. */
	@Test
	public void leavingTheResultShowsAnAdOnceBannersAreDue() throws Exception {
		server = new MediationServer("{\"config\":{\"host\":\"https://mediation.example\",\"cacheTimeout\":5,\"networks\":"
				+ "[{\"networkId\":50,\"appId\":\"app50\",\"units\":[{\"id\":\"501\",\"name\":\"n50\",\"unitId\":\"max-unit\"}]}]}}");
		// Set before the game starts, so the SDK asks this server for its config.
		ApiConfig.server = server.address();
		Context app = RuntimeEnvironment.getApplication();
		// Both preferences are written before launch so the game reads them at start; the day of
		// year is taken from the same calendar the test runs on.
		app.getSharedPreferences("apfnfst", 0).edit().putBoolean("nefst", true).commit();
		app.getSharedPreferences("forBTF", 0).edit().putInt("dayOfYear", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
		GameHost host = GameHost.startToMenu();
		// Index 1 is marked gold before the map opens.
		GameData.lvlStatus[1] = GameData.LVL_GOLD;
		host.tapObject(0, 8);
		host.dismiss();
		host.tapObject(10, GameData.lvlID[0]);
		host.dismiss();
		// Tries up to 200 moves; when swapMove returns false, host.dismiss is called instead.
		for (int i = 0; i < 200 && GameHost.top() != Game.winGameResultID; i++)
			if (!host.swapMove())
				host.dismiss();
		assertTrue(host.runUntil(() -> GameHost.top() == Game.winGameResultID, 400));
		// Polls for up to about 3 s (300 rounds of 10 ms, idling the host each time).
		for (int i = 0; i < 300 && !LeisureIntegration.isLoaded(); i++) {
			Thread.sleep(10);
			host.idle();
		}
		assertTrue(LeisureIntegration.isLoaded());
		// While the result is still showing, the server must have seen no impression yet.
		assertFalse(server.received.stream().anyMatch(r -> r.startsWith("/impression")));
		host.tapObject(13, 5);
		host.tapObject(13, 5);
		assertEquals(MenuMap.WinMapID, GameHost.top());
		for (int i = 0; i < 300 && !server.received.contains("/impression {\"unitId\":501,\"networkId\":50}"); i++) {
			Thread.sleep(10);
			host.idle();
		}
		assertTrue(server.received.contains("/impression {\"unitId\":501,\"networkId\":50}"));
	}
}
