package com.adobe.flexbuilder.services.CFService;

import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;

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

public class GenerateTemplateCode {

	public void createCFCFile(String serviceName, String path, ServerCodeGenModel model)
	{
		// If the template folder cannot be resolved the error is only logged, and getTemplate
		// below then fails and is logged as well.
		Configuration cfg = new Configuration();
		try {
			URL installURL = Platform.getBundle( "com.adobe.flexbuilder.services.CFService" ).getEntry( "/" );//$NON-NLS-1$ 
			String location = FileLocator.resolve( installURL ).getFile();
			// The bundle root URL ends in "/", so "templates" becomes a folder directly under the
			// plug-in install.
			cfg.setDirectoryForTemplateLoading( new File( location + "templates" ) ); //$NON-NLS-1$ 
		} catch (IOException e) {
			CFPlugin.log( e.getLocalizedMessage(), e);
		}
		
		cfg.setObjectWrapper( ObjectWrapper.BEANS_WRAPPER );
		
		generateCFC(cfg, serviceName, DCRADPathResolverUtility.resolvePath( path ).toString(), model);
	}
	
	private void generateCFC(Configuration cfg, String serviceName, String path, ServerCodeGenModel model)
	{
		Map<String, Object> root = new HashMap<String, Object>();
		// A non-null model picks the database template and is exposed to it as "model"; null gives
		// the plain CFC template.
		if(model != null)
			root.put("model", model);
		root.put("service", new Service(serviceName));
		try {
			Template temp;
			if(model != null)
				temp = cfg.getTemplate("CFCDB.ftl");
			else
				temp = cfg.getTemplate("CFC.ftl");
			File file = new File(path);
			// Creates any missing parent folders; a path with no parent would throw here.
			file.getParentFile().mkdirs();
			file.createNewFile();
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			// IO and template errors are logged, so a failed write leaves no file or a partial
			// one and is reported in the log; the writer is not closed on failure.
			temp.process(root, writer);
			writer.close();
		} catch (IOException e) {
			CFPlugin.log( e.getLocalizedMessage(), e);
		} catch (TemplateException e) {
			CFPlugin.log( e.getLocalizedMessage(), e);
		}
	}
}
