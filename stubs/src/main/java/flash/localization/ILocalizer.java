/* Stand-in for the localization library of the legacy SDK (not served on Maven Central): looks up a
 * message text for a compiler object by its class name through the localizers added. */
package flash.localization;

import java.util.Locale;

public interface ILocalizer {
	/** The text for the id, or null when this localizer has none. */
	String getLocalizedText(Locale locale, String id);
}
