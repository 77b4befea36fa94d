/*
 * Keeps a user name, a password and two flags per project and service for the current session,
 * held only in memory in two static maps, one for remote credentials and one for basic
 * credentials, each keyed by project name and then by service name. A single instance is created
 * when the class loads and is registered as a service listener and as a workspace resource
 * listener, so that entries are dropped when a service is deleted or a project event arrives. The
 * getters return defaults when no entry exists: an empty string for names and passwords, false for
 * "required" and true for "save". The setters create the entry the first time it is needed, so any
 * combination of set calls leaves one holder per project and service.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.dcrad.core.IServiceChangeListener;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The public API is static; the private instance exists only to receive listener callbacks and to
 * own PasswordHolder objects.
 */
public class AuthenticationManager implements IServiceChangeListener,
		IResourceChangeListener {

	/**
	 * Singleton used as the listener target and as the enclosing instance that the inner
	 * PasswordHolder class needs.
	 */
	private static final AuthenticationManager passwordManager = new AuthenticationManager();

	// structure to hold a username passwrod combo in memory for this session
	private class PasswordHolder
	{
		/**
		 * Initial values match the getters' not-found defaults, so a freshly created holder and a
		 * missing one read the same.
		 */
		public String username = ""; //$NON-NLS-1$
		public String password = ""; //$NON-NLS-1$
		public boolean isPasswordRequired = false;
		public boolean isSavePassword = true;
	}
	
	//map <projectName, map<serviceName, remote/basic passwordholder>>
	private static Map<String, Map<String, PasswordHolder>> remotePasswordMap;
	/**
	 * Same two-level layout as the remote map, but for basic authentication credentials.
	 */
	private static Map<String, Map<String, PasswordHolder>> basicPasswordMap;
	
	/**
	 * Registration and map creation run once, the first time the class is used, through any static
	 * call.
	 */
	static
	{
		ServicesManager.getInstance().registerServiceListener(passwordManager);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(passwordManager);
		
		remotePasswordMap = new HashMap<String, Map<String, PasswordHolder>>();
		basicPasswordMap = new HashMap<String, Map<String, PasswordHolder>>();
	}

	private AuthenticationManager() {
	}
	
	/**
	 * Lookup without creation; a missing project or service is signalled by a plain Exception,
	 * which the getters catch and turn into defaults.
	 */
	private static PasswordHolder findPasswordHolder(Map<String, Map<String, PasswordHolder>> map, IActionScriptProject project, IFlexService service) throws Exception{
		
		String projectName = project.getProject().getName();
		String serviceName = service.getName();
		
		if(map.containsKey(projectName) && map.get(projectName).containsKey(serviceName))
		   return map.get(projectName).get(serviceName); 
		    
		throw new Exception();
	}
	
	/**
	 * Returns the existing holder, or creates one, adding a new inner map when the project has
	 * none yet; e.g. for project "P" and service "S" on an empty map, it ends with {"P": {"S": new
	 * holder}}.
	 */
	private static PasswordHolder findOrCreatePasswordHolder(Map<String, Map<String, PasswordHolder>> map, IActionScriptProject project, IFlexService service){
		
		String projectName = project.getProject().getName();
		String serviceName = service.getName();
		
		if(map.containsKey(projectName))
		{
		   if(map.get(projectName).containsKey(serviceName))
		      return map.get(projectName).get(serviceName);
		   else
		   {
			  // The inner class needs an outer instance, which the singleton supplies.
			  PasswordHolder ph = passwordManager.new PasswordHolder();
			  map.get(projectName).put(serviceName, ph);
			  return ph;
		   }
		}
		
		Map<String, PasswordHolder> serviceMap = new HashMap<String, PasswordHolder>();
		PasswordHolder ph = passwordManager.new PasswordHolder();
		serviceMap.put(serviceName, ph);
		map.put(projectName, serviceMap);
		return ph;
	}
	
	private static void setUsernamePassword(Map<String, Map<String, PasswordHolder>> map, IActionScriptProject project, IFlexService service, String username, String password){
		
		// The name and password are replaced together; the two flags on the holder are left
		// unchanged.
		PasswordHolder phDCRAD = findOrCreatePasswordHolder(map, project, service);	
						
		phDCRAD.username = username;
		phDCRAD.password = password;
	}
	
	private static void setIsPasswordRequired(Map<String, Map<String, PasswordHolder>> map, IActionScriptProject project, IFlexService service, boolean isPasswdRequired){
		
		PasswordHolder phDCRAD = findOrCreatePasswordHolder(map, project, service);
			
		phDCRAD.isPasswordRequired = isPasswdRequired;
	}
	
	private static void setIsSavePassword(Map<String, Map<String, PasswordHolder>> map, IActionScriptProject project, IFlexService service, boolean isSavePasswd){
		
		PasswordHolder phDCRAD = findOrCreatePasswordHolder(map, project, service);
		
		phDCRAD.isSavePassword = isSavePasswd;
	}
	
	/**
	 * Returns "" when no remote entry exists for this project and service.
	 */
	public static String getRemoteUsername(IActionScriptProject project, IFlexService service){

		try {
			PasswordHolder phRetrieved = findPasswordHolder(remotePasswordMap, project, service);		
			return phRetrieved.username;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getBasicUsername(IActionScriptProject project, IFlexService service){
		
		try {
			PasswordHolder phRetrieved = findPasswordHolder(basicPasswordMap, project, service);		
			return phRetrieved.username;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getRemotePassword(IActionScriptProject project, IFlexService service){
		
		try {
			PasswordHolder phRetrieved = findPasswordHolder(remotePasswordMap, project, service);		
			return phRetrieved.password;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getBasicPassword(IActionScriptProject project, IFlexService service){
		
		try {
			PasswordHolder phRetrieved = findPasswordHolder(basicPasswordMap, project, service);		
			return phRetrieved.password;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Defaults to false when no entry exists, the same as a new holder.
	 */
	public static boolean getIsRemotePasswordRequired(IActionScriptProject project, IFlexService service){
		
		try {
			PasswordHolder phRetrieved = findPasswordHolder(remotePasswordMap, project, service);		
			return phRetrieved.isPasswordRequired;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean getIsBasicPasswordRequired(IActionScriptProject project, IFlexService service){
		
		try {
			PasswordHolder phRetrieved = findPasswordHolder(basicPasswordMap, project, service);		
			return phRetrieved.isPasswordRequired;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Defaults to true when no entry exists, the same initial value as a new holder.
	 */
	public static boolean getIsSaveRemotePassword(IActionScriptProject project, IFlexService service){
		
		try {
			PasswordHolder phRetrieved = findPasswordHolder(remotePasswordMap, project, service);		
			return phRetrieved.isSavePassword;
		} catch (Exception e) {
			return true;
		}
	}
	
	public static boolean getIsSaveBasicPassword(IActionScriptProject project, IFlexService service){
		
		try {
			PasswordHolder phRetrieved = findPasswordHolder(basicPasswordMap, project, service);		
			return phRetrieved.isSavePassword;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Creates the remote entry when it is missing, then replaces its name and password.
	 */
	public static void setRemoteUsernamePassword(IActionScriptProject project, IFlexService service, String username, String password){
		
		setUsernamePassword(remotePasswordMap, project, service, username, password);
	}
	
	public static void setBasicUsernamePassword(IActionScriptProject project, IFlexService service, String username, String password){
		
		setUsernamePassword(basicPasswordMap, project, service, username, password);
	}
	
	/**
	 * Like the other setters, this creates the entry when it is missing, so the flag can be set
	 * before any credentials.
	 */
	public static void setIsRemotePasswordRequired(IActionScriptProject project, IFlexService service, boolean isPasswordRequired){
		
		setIsPasswordRequired(remotePasswordMap, project, service, isPasswordRequired);	
	}
	
	public static void setIsBasicPasswordRequired(IActionScriptProject project, IFlexService service, boolean isPasswordRequired){
		
		setIsPasswordRequired(basicPasswordMap, project, service, isPasswordRequired);
	}
	
	public static void setIsSaveRemotePassword(IActionScriptProject project, IFlexService service, boolean isSavePassword){
		
		setIsSavePassword(remotePasswordMap, project, service, isSavePassword);
	}
	
	public static void setIsSaveBasicPassword(IActionScriptProject project, IFlexService service, boolean isSavePassword){
		
		setIsSavePassword(basicPasswordMap, project, service, isSavePassword);
	}

	/**
	 * Removes only this service's holders from both maps; the project's inner map stays, even if
	 * it is now empty.
	 */
	public void serviceDeleted(IActionScriptProject project, IFlexService flexService) {
		
		if(basicPasswordMap.containsKey(project.getProject().getName()))
			basicPasswordMap.get(project.getProject().getName()).remove(flexService.getName());
		
		if(remotePasswordMap.containsKey(project.getProject().getName()))
			remotePasswordMap.get(project.getProject().getName()).remove(flexService.getName());
	}

	public void resourceChanged(IResourceChangeEvent event) {
		
		// The event type is tested against the delta's REMOVED and CHANGED bit values; getResource
		// is not set for every event kind, hence the null check below.
		if((event.getType() & IResourceDelta.REMOVED) != 0 || (event.getType() & IResourceDelta.CHANGED) != 0)
		{
			IResource resource = event.getResource();
			if(resource != null && resource instanceof IProject)
			{
				// Only Flex or ActionScript projects map to a project; for those, every credential
				// of the project is dropped from both maps.
				IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
				
				if(project != null) {
					basicPasswordMap.remove(project.getProject().getName());
					remotePasswordMap.remove(project.getProject().getName());
				}				
			}
		}
	}
}
