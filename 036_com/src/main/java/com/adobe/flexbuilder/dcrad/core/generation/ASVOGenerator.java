/*
 * Generates ActionScript code for a model by configuring the model, pairing it with the project's
 * FML file, a build context located at that file and the project's source folder, then running
 * full generation and logging any build errors.
 */
package com.adobe.flexbuilder.dcrad.core.generation;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.utils.DataModelProvider;
import com.adobe.model.core.generators.wrapper.BuildMessage;
import com.adobe.model.core.generators.wrapper.CodeGenerationWrapper;
import com.adobe.model.core.generators.wrapper.EclipseBuildContext;

import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.impl.LocationImpl;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class ASVOGenerator {

	public ASVOGenerator() {

	}

	public Collection<String> generate(Model inputModel,
			IFlexService[] implicitFlexVOs, IActionScriptProject project)
			throws IOException {

		Model model = inputModel;
		// The name is set on the caller's model itself, because model is the same reference as
		// inputModel; a model that already has a name keeps it.
		if (model.getName() == null) {
			model.setName("vo");
		}

		model.setAnnotationItem("ActionScriptGeneration", "UseWeakCollectionTypes", "true");

		IFile fmlFile = DataModelProvider.getFmlFile(project);
		// Build messages are tied to the FML file's workspace path in OS form, so errors from
		// generation point back at that file.
		Location loc = new LocationImpl(fmlFile.getFullPath().toOSString());
		EclipseBuildContext baseContext = new EclipseBuildContext(loc);
		IPath sourcePath = DCRADUtility.getSourceContainer(project).getLocation();

		CodeGenerationWrapper wrapper = new CodeGenerationWrapper(fmlFile,
				model, baseContext, sourcePath);

		wrapper.setDoAutomaticCleanup(true);
		wrapper.setShowCleanupDialog(false);
		wrapper.generateAllCodeForModel(true, true, true);

		// Errors are read from baseContext, the same context handed to the wrapper, and each
		// message goes only to the plugin log.
		if (wrapper.hasErrors()) {
			for (BuildMessage buildMessage : baseContext.getErrors()) {
				DCRADPlugin.log(buildMessage.getMessage(), null);
			}
			return null;
		}

		return null;
	}
}
