/*
 * Writes a PHP source file from FreeMarker templates kept in the plugin bundle's templates folder.
 * createPHPFile sets up a Configuration that points at that folder and wraps beans, resolves the
 * target path, and passes both to generatePHP. generatePHP picks one of three templates, fills the
 * data model and writes the output. Errors in either step are logged, not thrown.
 */
package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.services.PHPService.serverproto.ServerCodeGenModel;

import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

public class GenerateTemplateCode {
	
	public void createPHPFile(String serviceName, String fileLocation, Boolean bPHPClass, ServerCodeGenModel model) {
		String templateLocation = null;
		Configuration cfg = new Configuration();
		URL installURL;
		try {
			installURL = Platform.getBundle("com.adobe.flexbuilder.services.PHPService").getEntry("/"); //$NON-NLS-1$ //$NON-NLS-2$
			// The resolved bundle path is joined directly with "templates", so the template folder
			// is found only if that path ends in a separator. If resolution fails, the IOException
			// is logged and generation still runs.
			templateLocation = FileLocator.resolve(installURL).getFile();
			cfg.setDirectoryForTemplateLoading(new File(templateLocation + "templates")); //$NON-NLS-1$
		} 
		catch (IOException e) {
			PHPPlugin.log(e.getLocalizedMessage(), e);
		}
		
		// Bean wrapping lets templates read getters on the model and Service objects placed in the
		// root map.
		cfg.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER); 
		generatePHP(cfg, serviceName, DCRADPathResolverUtility.resolvePath(fileLocation).toString(), bPHPClass, model);
		
	}

	@SuppressWarnings("unchecked")
	private void generatePHP(Configuration cfg, String serviceName, String path,
			Boolean bPHPClass, ServerCodeGenModel model) {
		Map root = new HashMap();	
		try {
			Template temp;
			// bPHPClass is unboxed here, so it must not be null, and model must be non-null when
			// it is true. Choice: a class with a DB host uses PHPClassDB.ftl plus the model, a
			// class without one uses PHPClass.ftl, and otherwise PHPFile.ftl gets an empty root
			// map.
			if (bPHPClass) {
				if(model.getDBHost()==null)
				{
					temp = cfg.getTemplate("PHPClass.ftl"); //$NON-NLS-1$
				}
				else
				{
					temp = cfg.getTemplate("PHPClassDB.ftl"); //$NON-NLS-1$
					root.put("model", model);
				}
				
				root.put("service", new Service(serviceName)); //$NON-NLS-1$
			}
			else {
				temp = cfg.getTemplate("PHPFile.ftl"); //$NON-NLS-1$
			}
			
			// The path must have a parent folder. mkdirs creates any missing folders, and
			// FileWriter then truncates an existing file before the template output is written.
			File file = new File(path);
			file.getParentFile().mkdirs();
			file.createNewFile();
			
			Writer out = new BufferedWriter(new FileWriter(file));
			temp.process(root, out);
			out.close();
		} 
		catch (IOException e) {
			PHPPlugin.log(e.getLocalizedMessage(), e);
		}
		catch (TemplateException e) {
			PHPPlugin.log(e.getLocalizedMessage(), e);
		}		
	}

}
