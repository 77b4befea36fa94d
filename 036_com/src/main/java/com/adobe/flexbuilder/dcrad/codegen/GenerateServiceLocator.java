/*
 * Generates an ActionScript service locator class from the FreeMarker template ServiceLocator.ftl,
 * found in the templates directory of the com.adobe.flexbuilder.dcrad bundle.
 * createServiceLocatorFile sets up the FreeMarker configuration and a ServiceLocatorModel that
 * holds the name and package. generateServiceLocator then renders the template into a file under
 * the project's source folder. I/O and template errors are logged, not thrown.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

/**
 *
 * This class generates the external singleton that is used to add services
 *
 */
public class GenerateServiceLocator
{
	/**
	 * Writes <source>/<packageName>/<locatorName>.as from ServiceLocator.ftl; the dots of
	 * packageName are turned into path separators, giving nested package directories.
	 */
	public File createServiceLocatorFile(IActionScriptProject actionScriptProject, String locatorName, String packageName)
	{
        // First setup the template engine
		Configuration cfg =  new Configuration();

		try{
            URL installURL = Platform.getBundle("com.adobe.flexbuilder.dcrad").getEntry("/");
            // The root entry is resolved to a local file path, and "templates" is appended without
            // a separator. If resolution fails, the error is logged and the configuration carries
            // on without a template directory, so getTemplate later fails and is logged too.
            String location = FileLocator.resolve(installURL).getFile();
			cfg.setDirectoryForTemplateLoading(new File(location + "templates"));
		}
		catch(IOException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}

		// Now expose our datastructure to the template engine
		cfg.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);


		ServiceLocatorModel model = new ServiceLocatorModel();
		model.setName(locatorName);
		model.setPackage(packageName);

		return generateServiceLocator(actionScriptProject, cfg, model);
	}

	private File generateServiceLocator(IActionScriptProject project, Configuration cfg,
			ServiceLocatorModel model)
	{
        Template temp;
        Map<String, Object> root = new HashMap<String, Object>();
        File file = null;
        try
		{
        	temp = cfg.getTemplate("ServiceLocator.ftl");
        // merge data-model with template
            root.put("model", model);
            // The template receives true when the project is either a mobile or a Spark-only
            // project.
            boolean isMobileOrSparkProject = CodeGenerationUtility.isMobileProject() || CodeGenerationUtility.isSparkOnlyProject();
            root.put("isMobileOrSparkProject", isMobileOrSparkProject);

            // 1st create the file
            String path = DCRADUtility.getSourceContainerLocation(project);
            // Dots in the package become directories: with source path /proj/src, package
            // com.example and name Locator, this yields /proj/src/com/example/Locator.as. mkdirs
            // creates any missing package directories.
            file = new File(path + File.separator + model.getPackage().replace('.', File.separatorChar) + File.separator + model.getName() + ".as");
            file.getParentFile().mkdirs();
            // createNewFile only returns false if the file already exists; FileWriter then
            // truncates it, so an existing locator is overwritten.
            file.createNewFile();

            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            temp.process(root, writer);
            writer.close();
 		}
		catch (IOException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
	   	}
		catch (TemplateException e)
		{

			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}

		// The returned file is null only if something failed before it was built; after that it is
		// returned even when writing failed, possibly empty or partial.
		return file;
	}

}
