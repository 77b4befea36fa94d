/* Stand-in for the localization library of the legacy SDK (not served on Maven Central): looks up a
 * message text for a compiler object by its class name through the localizers added. */
package flash.localization;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleLocalizer implements ILocalizer {
	/** Looks the id up as key "SimpleName" in the bundle "package.messages" (nested classes use their outer class's package). */
	public String getLocalizedText(Locale locale, String id) {
		int dot = id.lastIndexOf('.');
		if (dot < 0)
			return null;
		String key = id.substring(dot + 1).replace('$', '.');
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(id.substring(0, dot) + ".messages", locale); //$NON-NLS-1$
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
