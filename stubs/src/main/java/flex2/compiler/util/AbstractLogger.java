/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.util;

import flash.localization.LocalizationManager;
import flex2.compiler.ILocalizableMessage;
import flex2.compiler.Logger;

/** Base of the loggers: the localization manager of the thread and the detail of a message. */
public abstract class AbstractLogger implements Logger
{
	private LocalizationManager localizationManager;

	public void setLocalizationManager(LocalizationManager lm)
	{
		localizationManager = lm;
	}

	public LocalizationManager getLocalizationManager()
	{
		if (localizationManager != null)
			return localizationManager;
		LocalizationManager lm = ThreadLocalToolkit.getLocalizationManager();
		if (lm == null)
		{
			lm = new LocalizationManager();
			ThreadLocalToolkit.setLocalizationManager(lm);
		}
		return lm;
	}

	/** The cause of a message that is an exception with one, as ": text"; else empty. */
	protected String formatExceptionDetail(ILocalizableMessage msg, LocalizationManager lm)
	{
		if (msg instanceof Throwable)
		{
			Throwable cause = ((Throwable) msg).getCause();
			if (cause != null && cause.getMessage() != null)
				return ": " + cause.getMessage(); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
}
