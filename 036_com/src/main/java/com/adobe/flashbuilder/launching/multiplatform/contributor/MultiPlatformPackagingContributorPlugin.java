/*
 * Bundle activator that keeps the running instance and the bundle context in static fields and
 * tracks which projects want debug host info packaged. Each key maps to a list of project names,
 * and a project counts as included while any key lists it. Packaging code checks
 * isIncludeDebugInfo. cleanUpDebugUtility removes the generated DebugHostInfo.xml from an output
 * folder once no key lists the project.
 */
package com.adobe.flashbuilder.launching.multiplatform.contributor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class MultiPlatformPackagingContributorPlugin implements BundleActivator {

	private static BundleContext context;
	
	public final static String PLUGIN_ID = "com.adobe.flashbuilder.launching.multiplatform.contributor";
	
	/**
	 * Created lazily on the first enable; while it is null, every project is reported as not
	 * included.
	 */
	private static Map<String, List<String>> debugUtilityManager;
	
	private static MultiPlatformPackagingContributorPlugin plugin;
	
	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		MultiPlatformPackagingContributorPlugin.plugin = this;
		MultiPlatformPackagingContributorPlugin.context = bundleContext;
	}

	public void stop(BundleContext bundleContext) throws Exception {
		MultiPlatformPackagingContributorPlugin.plugin = null;
		MultiPlatformPackagingContributorPlugin.context = null;
	}
	
	public static MultiPlatformPackagingContributorPlugin getDefault(){
		return plugin;
	}
	
	public synchronized void enableDebugUtility(String key, String project){
		if(debugUtilityManager == null){
			debugUtilityManager = new HashMap<String, List<String>>();
		}
		if(debugUtilityManager.containsKey(key)){
			List<String> list = debugUtilityManager.get(key);
			// A project is stored at most once per key, so several enables for the same key are
			// undone by one disable.
			if(!list.contains(project)){
				list.add(project);
			}
		}
		else{
			List<String> list = new ArrayList<String>();
			list.add(project);
			debugUtilityManager.put(key, list);
		}
	}
	
	public synchronized void disableDebugUtility(String key, String project){
		
		if(debugUtilityManager == null){
			return;
		}
		if(debugUtilityManager.containsKey(key)){
			List<String> list = debugUtilityManager.get(key);
			if(list.contains(project)){
				list.remove(project);
			}
		}
	}
	
	/**
	 * For example, if key a lists P1 and key b lists P1 and P2, disabling P1 under a still returns
	 * true for P1 because b still lists it.
	 */
	public boolean isIncludeDebugInfo(String project){
		
		if(debugUtilityManager == null){
			return false;
		}
		
		boolean isRequired = false;
		Set<Entry<String, List<String>>> set = debugUtilityManager.entrySet();
		Iterator<Entry<String, List<String>>> i = set.iterator();
		while(i.hasNext()){
			Entry<String, List<String>> map = i.next();
			List<String> list =  map.getValue();
			
			if(list.contains(project)){
				isRequired = true;
				break;
			}
		}
		
		return isRequired;
	}
	
	/**
	 * For a project that is not included, returns true when the file was deleted or was already
	 * absent. For an included project, it leaves the file in place and returns true only if the
	 * file does not exist.
	 */
	public boolean cleanUpDebugUtility(String projectName, IPath outputFolderPath){
		
		if(!isIncludeDebugInfo(projectName)){
			File outFile = new File(outputFolderPath.append(CreateXMLUtility.XML_FILE_NAME).toOSString());
			if(outFile.exists()){
				return outFile.delete();
			}
			else{
				return true;
			}
		}
		else{
			File outFile = new File(outputFolderPath.append(CreateXMLUtility.XML_FILE_NAME).toOSString());
			return !outFile.exists();
		}
	}
}
