package com.adobe.flexbuilder.dcrad.core.generation;

import com.adobe.flexbuilder.DCDService.core.persistence.ModelResolveException;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;

/**
 * This class works with the other classes like ServicesGenerator to generate
 * the ASVOs and/or ActionScript3 services for the FML file present 
 * in the .model folder of the project.
 */
public class ServicesGenerationManager
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ServicesGenerationManager servicesCreationManager = new ServicesGenerationManager(); 
	
	private ServicesGenerationManager()
	{
	}
	
	public static ServicesGenerationManager getInstance()
	{
		return servicesCreationManager;
	}

	/**
	 * Loads the services for this project. Creates ASVOs if necessary.
	 * 
	 * @param project
	 * @throws ModelResolveException 
	 * @throws InvalidFMLException 
	 */
	public void loadProjectServices(IActionScriptProject project)
		throws ModelResolveException, InvalidFMLException
	{		
		// If there is no .model folder then don't continue.
		File modelFolder = new File(project.getProject().getLocation().toString() + 
			"/.model/");		
		// Projects without a .model folder are skipped silently rather than reported as errors.
		if (!modelFolder.exists()) {return;}

		// the project's FML file; only generate if it exists on disk
		File fml = ServicesManager.getInstance().getFMLFileForProject(project).getLocation().toFile();
		// A missing FML file also returns silently; no properties file is passed to the generator.
		if (fml.exists()) {ServicesGenerator.generate(fml, null, project);}
	}
}
