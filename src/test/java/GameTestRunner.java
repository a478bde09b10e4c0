import java.util.stream.Stream;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import com.jalrorel.game.AppRunner;

/**
 * The program's own J2ME layer is loaded in the sandbox (AppRunner). The engine classes that read
 * the clock are instrumented, so their System.currentTimeMillis gives Robolectric's clock, which
 * GameHost advances frame by frame.
 */
public class GameTestRunner extends AppRunner {

	/**
	 * Only these classes are instrumented; a clock read in any other class still gets wall time,
	 * which is why some tests sleep instead of running frames.
	 */
	private static final String[] CLOCK = { "MG_ENGINE", "MenuNewAward", "Utility" };

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** The device's sound pool and media player: GameHost.SoundPoolShadow and MediaPlayerShadow. */
	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		// Appends to the base runner's shadows rather than replacing them, so those stay in
		// effect.
		return Stream.concat(Stream.of(super.getExtraShadows(method)),
				Stream.of(GameHost.SoundPoolShadow.class, GameHost.MediaPlayerShadow.class))
				.toArray(Class<?>[]::new);
	}

	@Override
	protected String[] instrumentedClasses() {
		return CLOCK;
	}
}
