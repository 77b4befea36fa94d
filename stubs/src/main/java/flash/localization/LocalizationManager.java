/* Stand-in for the localization library of the legacy SDK (not served on Maven Central): looks up a
 * message text for a compiler object by its class name through the localizers added. */
package flash.localization;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizationManager {
	private final List<ILocalizer> localizers = new ArrayList<ILocalizer>();

	public void addLocalizer(ILocalizer localizer) {
		localizers.add(localizer);
	}

	public String getLocalizedTextString(Object object) {
		return getLocalizedTextString(Locale.getDefault(), object);
	}

	/** The text for the object's class, with ${field} replaced by the object's public fields; else the exception message or the class name. */
	public String getLocalizedTextString(Locale locale, Object object) {
		String id = object.getClass().getName();
		for (ILocalizer localizer : localizers) {
			String text = localizer.getLocalizedText(locale, id);
			if (text != null)
				return replaceFields(text, object);
		}
		if (object instanceof Throwable && ((Throwable) object).getMessage() != null)
			return ((Throwable) object).getMessage();
		return id;
	}

	private static String replaceFields(String text, Object object) {
		for (Field f : object.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			try {
				text = text.replace("${" + f.getName() + "}", String.valueOf(f.get(object))); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalAccessException e) {
				// leave the placeholder
			}
		}
		return text;
	}
}
