package com.jalrorel.game;

import java.util.ArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the system class loader. The program's own J2ME layer
 * (javax.microedition.lcdui, .midlet, .io) is Android code like the rest (the manifest names its
 * receiver), so it is loaded in the sandbox with the SDK that it calls.
 */
public class AppRunner extends RobolectricTestRunner {

	/**
	 * The trailing dots limit each match to that package and the packages under it.
	 */
	private static final String[] OWN = { "javax.microedition.lcdui.", "javax.microedition.midlet.",
			"javax.microedition.io." };

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** Classes of the program to instrument as well. */
	protected String[] instrumentedClasses() {
		return new String[0];
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Starts from the superclass's configuration so its defaults are kept.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		for (String p : OWN)
			b.addInstrumentedPackage(p);
		for (String c : instrumentedClasses())
			b.addInstrumentedClass(c);
		// Rebuilt through the constructor only to override shouldAcquire. The builder's sets are
		// copied into lists.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				new ArrayList<>(b.instrumentedPackages), new ArrayList<>(b.instrumentedClasses),
				b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// Checked before super, which would leave javax.* to the system loader. Loaded
				// there, these classes could not see the sandboxed SDK they call.
				for (String p : OWN)
					if (name.startsWith(p))
						return true;
				return super.shouldAcquire(name);
			}
		};
	}
}
