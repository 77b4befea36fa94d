/*
 * Generates wrapper and application sources from the plug-in's template folders, one pass per
 * class that owns selected members. generate checks the selection and the destination folder,
 * finds the bundled templates, and asks GeneratorAdapter for one context map per class. For each
 * context it runs the template engine twice on that same map: the gen_fld templates into
 * wrapperHome/className, then the main_src templates into the context's mainSrcPath. Flags are
 * added to the map between the two runs. Both destinations are then refreshed, and a helper MXML
 * application is registered when the context asks for one.
 */
package com.adobe.flexbuilder.ajaxbridge.generate;

import com.adobe.flexbuilder.ajaxbridge.Activator;
import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.tengine.TEngine;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class Generator implements IGenerator {
	
	/**
	 *  @see com.adobe.flexbuilder.ajaxbridge.generate.IGenerator#generate(List selectedNodes, IPath wrapperHome)
	 */
	@Override
	public void generate(List<SAbstractNode> selectedNodes, IPath wrapperHome) throws CoreException {
		// A null or empty selection makes generate return without doing anything.
		boolean sourceIsValid = (selectedNodes != null && selectedNodes.size() > 0);
		// isValidDir may create the folder as a side effect, so it runs even when the selection is
		// empty.
		boolean targetIsValid = isValidDir(wrapperHome);

		if (sourceIsValid && targetIsValid) {
			IPath baseTplPath = obtainTemplatesPath();
			IPath gen_fld_path = baseTplPath.append("gen_fld");
			IPath main_src_path = baseTplPath.append("main_src");

			GeneratorAdapter adapter = new GeneratorAdapter(selectedNodes);
			List<Map<String, Object>> contexts = adapter.querySource();

			for (Iterator<Map<String, Object>> it = contexts.iterator(); it.hasNext();) {
				Map<String, Object> context = it.next();
				String clsName = (String) context.get("classShortName");
				
				boolean haveWrapper = wrapperExists(wrapperHome, clsName);
				// Set before the wrapper run, so the templates can tell whether
				// wrapperHome/Foo/Foo.html is already readable.
				context.put("needWrapper", new Boolean(!haveWrapper));

				IPath wrappers_destination = wrapperHome.append(clsName);

				TEngine wrapperEngine = new TEngine(gen_fld_path, wrappers_destination, context);
				wrapperEngine.run();

				IProject proj = (IProject)AjaxBridge.getCurrentProject().getSource();
				IActionScriptProject asProj = FlexProjectManager.getActionScriptOrFlexProject(proj);
				// This flag goes into the shared context only after the wrapper engine has run.
				context.put("sdk4", new Boolean(MXMLVersion.MXML_2009.isEquivalent(	asProj.getProjectSettings().getFlexSDK().getVersion())));
				
				IPath applications_destination = (IPath) context.get("mainSrcPath");

				TEngine appEngine = new TEngine(main_src_path, applications_destination, context);
				appEngine.run();
				
				AjaxBridge.refreshProjectResource(wrappers_destination);
				AjaxBridge.refreshProjectResource(applications_destination);
				
				// queryClassNode always puts a Boolean under this key, so the unboxing has a value
				// to read.
				boolean needHelper = ((Boolean)context.get("needHelper")).booleanValue();
				
				if (needHelper) {
					String helperName = (String)context.get("helperName");

					// For a helper name such as FooHelper this gives the relative path
					// FooHelper.mxml.
					IPath helperPath = Path.EMPTY.append(helperName).addFileExtension(GeneratorAdapter.MXML); 
					ApplicationList.addApplication(asProj, helperPath, false, null);
				}
			}
		}
	}
	
	/**
	 * Tells whether a readable HTML wrapper already exists for the class
	 * @param genPath
	 * @param clsName
	 * @return
	 */
	private boolean wrapperExists(IPath genPath, String clsName) {
		IPath wPath = genPath.append(clsName).append(clsName).addFileExtension("html");
		File f = wPath.toFile();
		return f.canRead();
	}
	
	/**
	 * Verifies that the wrapper destination is a valid dir
	 * @param dirPath
	 * @return
	 */
	private boolean isValidDir(IPath dirPath) {
		File testFile = dirPath.toFile();
		
		// The path passes only if it already exists as a writable directory. Otherwise mkdir is
		// tried, which creates only the last segment and fails if a file already sits there.
		boolean haveFile = testFile.exists() && testFile.isDirectory() && testFile.canWrite();
		
		if (haveFile) {
			return haveFile;
		} else {
			return testFile.mkdir();
		}
	}

	/**
	 * Obtains a path to the internal templates of the plug-in
	 * @return
	 */
	private IPath obtainTemplatesPath() {
		Bundle thisBundle = Activator.getDefault().getBundle();
		IPath rootPath = Path.fromPortableString("/templates");

		URL location = FileLocator.find(thisBundle, rootPath, null);
		
		try {
			location = FileLocator.toFileURL(location);
			// Turns a URL such as file:/x/templates/ into the OS path /x/templates/.
			String absPath = location.toString().replaceFirst("file:", "");
			return Path.fromOSString(absPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after an I/O failure, which has been printed.
		return null;
	}
}
