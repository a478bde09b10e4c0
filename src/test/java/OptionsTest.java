import static org.junit.Assert.*;

import com.jalrorel.sdk.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class OptionsTest {

	/**
	 * The menu track (1 s) loops in the main menu and a button clicks; sound off stops the music
	 * and the clicks, sound on starts the music again. Sound off is saved and read back by the
	 * start's settings step (Main.InitConfig, as after a restart); the language button cycles
	 * through lang_list of the settings; About opens and closes.
	 */
	@Test
	public void soundIsKeptLanguageCyclesAboutOpens() throws Exception {
		GameHost host = GameHost.startToMenu();
		assertEquals("snd/menu.ogg", GameHost.music());
		// These frames run past the end of the 1 s track, so the same track still playing shows
		// that it loops.
		host.frames(50);
		assertEquals("snd/menu.ogg", GameHost.music());
		// the sound pool plays nothing in its first 2 s (SoundPoolManager.init)
		Thread.sleep(2100);
		// Options button 4 clicks, now that the sound pool's first 2 s have passed in wall time.
		host.tapObject(0, 4);
		assertTrue(GameHost.played().contains("snd/click.ogg"));
		assertTrue(host.runUntil(() -> GameHost.top() == 3, 50));
		// Object 7 of options toggles sound: off here, and on again at the end of the test.
		host.tapObject(3, 7);
		assertEquals(0, GameData.Sound);
		assertFalse(MG_ENGINE.Sound.isEnableMusic());
		assertNull(GameHost.music());
		// The result is discarded; the call is made so that the later played() check covers only
		// what happens after sound off.
		GameHost.played();
		// Changed in memory only, so reading 0 back proves that InitConfig took the value from the
		// saved settings.
		GameData.Sound = 1;
		MG_ENGINE.MainView.InitConfig();
		assertEquals(0, GameData.Sound);
		assertFalse(MG_ENGINE.Sound.isEnableSound());

		String[] langs = Strings.getLocalizationsShort();
		// Two localizations, so the button goes 0, 1 and back to 0.
		assertEquals(2, langs.length);
		assertEquals("Language", MG_ENGINE.getTexts(513));
		host.tapObject(3, 11);
		// With sound off, the language button makes no click.
		assertFalse(GameHost.played().contains("snd/click.ogg"));
		assertEquals(1, Strings.getActiveLocalizationIndex());
		assertEquals("Язык", MG_ENGINE.getTexts(513));
		host.tapObject(3, 11);
		assertEquals(0, Strings.getActiveLocalizationIndex());
		assertEquals("Language", MG_ENGINE.getTexts(513));

		host.tapObject(3, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == 11, 50));
		host.tapObject(11, 7);
		assertTrue(host.runUntil(() -> GameHost.top() == 3, 50));
		host.tapObject(3, 7);
		assertEquals("snd/menu.ogg", GameHost.music());
	}
}
