/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.util;

import flash.localization.LocalizationManager;
import flex2.compiler.ILocalizableMessage;
import flex2.compiler.Logger;
import flex2.compiler.common.PathResolver;

/** Per-thread state of the compiler: path resolver, logger, localization. */
public final class ThreadLocalToolkit
{
	private static final ThreadLocal<PathResolver> pathResolver = new ThreadLocal<PathResolver>();
	private static final ThreadLocal<Logger> logger = new ThreadLocal<Logger>();
	private static final ThreadLocal<LocalizationManager> localization = new ThreadLocal<LocalizationManager>();

	private ThreadLocalToolkit()
	{
	}

	public static void setPathResolver(PathResolver resolver)
	{
		pathResolver.set(resolver);
	}

	public static PathResolver getPathResolver()
	{
		return pathResolver.get();
	}

	public static void setLogger(Logger l)
	{
		logger.set(l);
	}

	public static Logger getLogger()
	{
		return logger.get();
	}

	public static void setLocalizationManager(LocalizationManager lm)
	{
		localization.set(lm);
	}

	public static LocalizationManager getLocalizationManager()
	{
		return localization.get();
	}

	/** Errors logged so far on this thread (0 without a logger). */
	public static int errorCount()
	{
		Logger l = logger.get();
		return l != null ? l.errorCount() : 0;
	}

	public static void logError(String message)
	{
		Logger l = logger.get();
		if (l != null)
			l.logError(message);
		else
			System.err.println(message);
	}

	public static void logError(String path, int line, String message)
	{
		Logger l = logger.get();
		if (l != null)
			l.logError(path, line, message);
		else
			System.err.println(message);
	}

	public static void log(ILocalizableMessage message)
	{
		Logger l = logger.get();
		if (l != null)
			l.log(message);
		else
			System.err.println(message);
	}
}
