/*
 * Plugs the XML static-content service into the import/export extension with no extra behaviour:
 * the FXP export, import-success and resource-packaging callbacks all do nothing, so no resources
 * are added and no post-import steps run.
 */
package com.adobe.flexbuilder.services.StaticContentService.xml.exportimport;

import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.importexport.AbstractImportExportExtension;

import org.eclipse.core.resources.IContainer;

public class XMLExportImportImpl extends AbstractImportExportExtension {

	@Override
	public void notifyFxpExportSuccess(IContainer projectFolder) {
	}

	@Override
	public void notifyImportSuccess(IContainer projectFolder,
			ServerConfiguration config) {
	}

	@Override
	public void packageAdditionalResources(IContainer projectFolder,
			IContainer outputFolder) {
	}

}
