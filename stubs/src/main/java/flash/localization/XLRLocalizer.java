/* Stand-in for the localization library of the legacy SDK (not served on Maven Central): looks up a
 * message text for a compiler object by its class name through the localizers added. */
package flash.localization;

import java.util.Locale;

public class XLRLocalizer implements ILocalizer {
	/** The SDK's XLR message files are not part of this build, so no text is found here. */
	public String getLocalizedText(Locale locale, String id) {
		return null;
	}
}
