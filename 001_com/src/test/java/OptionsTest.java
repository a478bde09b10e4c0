import static org.junit.Assert.*;

import com.jalrorel.sdk.Strings;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class OptionsTest {

	/**
	 * Sound off is saved and read back by the start's settings step (Main.InitConfig, as after a
	 * restart); the language button cycles through lang_list of the settings; About opens and
	 * closes.
	 */
	@Test
	public void soundIsKeptLanguageCyclesAboutOpens() throws Exception {
		GameHost host = GameHost.startToMenu();
		host.tapObject(0, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == 3, 50));
		host.tapObject(3, 7);
		assertEquals(0, GameData.Sound);
		assertFalse(MG_ENGINE.Sound.isEnableMusic());
		GameData.Sound = 1;
		MG_ENGINE.MainView.InitConfig();
		assertEquals(0, GameData.Sound);
		assertFalse(MG_ENGINE.Sound.isEnableSound());

		String[] langs = Strings.getLocalizationsShort();
		assertEquals(2, langs.length);
		assertEquals("Language", MG_ENGINE.getTexts(513));
		host.tapObject(3, 11);
		assertEquals(1, Strings.getActiveLocalizationIndex());
		assertEquals("Язык", MG_ENGINE.getTexts(513));
		host.tapObject(3, 11);
		assertEquals(0, Strings.getActiveLocalizationIndex());
		assertEquals("Language", MG_ENGINE.getTexts(513));

		host.tapObject(3, 4);
		assertTrue(host.runUntil(() -> GameHost.top() == 11, 50));
		host.tapObject(11, 7);
		assertTrue(host.runUntil(() -> GameHost.top() == 3, 50));
	}
}
