/*
 * Builds the list of import/export contributors from every element registered at the
 * exportContributor extension point, creating each one from its class attribute.
 */
package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ImportExportContributorFactory {

	private static final String FXP_EXTENSIONPOINT = "com.adobe.flexbuilder.project.exportContributor";

	public static IImportExportContributor[] getContributors() {
		ArrayList<IImportExportContributor> result = new ArrayList<IImportExportContributor>();

		IExtensionRegistry er = Platform.getExtensionRegistry();
		IConfigurationElement[] ce = er.getConfigurationElementsFor(FXP_EXTENSIONPOINT);

		for (int j = 0; j < ce.length; j++) {
			try {
				IConfigurationElement element = ce[j];

				String extensionClass = element.getAttribute("class");
				// An element with an empty class attribute is skipped; any exception while reading
				// or creating an element is logged below and the loop moves on.
				if (extensionClass.length() != 0) {
					Object o = element.createExecutableExtension("class");
					// Objects that do not implement IImportExportContributor are dropped without a
					// log entry.
					if (o != null && o instanceof IImportExportContributor)
						result.add((IImportExportContributor) o);
				}

			} catch (Exception ce2) {
				GlobalLog.log(ce2.getMessage(), ce2);
			}
		}

		// Returns an empty array when nothing is registered or every element failed.
		return result.toArray(new IImportExportContributor[]{});
	}
}
