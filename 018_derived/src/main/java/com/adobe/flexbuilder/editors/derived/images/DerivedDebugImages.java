/*
 * Maps debugger icon keys to ImageLocator entries that point into the plugin bundle's
 * icons/debugger/ folder. The constructor resolves that folder once through FileLocator and
 * registers eight keys, each made of a subfolder prefix plus a gif name. getLocator then answers
 * lookups from that map.
 */
package com.adobe.flexbuilder.editors.derived.images;

import com.adobe.flexbuilder.editors.derived.DerivedPlugin;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class DerivedDebugImages implements IImageProvider {

	/**
	 * Keyed by the same constants that give each icon's path, and left empty when the icons folder
	 * cannot be found.
	 */
	private HashMap<String, ImageLocator>  fMap = new  HashMap<String, ImageLocator> ();
	
	private static final String	T_OBJ16 = "obj16/"; //$NON-NLS-1$
	private static final String	T_OVR16 = "ovr16/"; //$NON-NLS-1$
	
	/**
	 * Each key doubles as the icon's path relative to icons/debugger/, for example
	 * "ovr16/installed_ovr.gif".
	 */
	public static final String IMG_OVR_BREAKPOINT_INSTALLED_ID = T_OVR16 + "installed_ovr.gif"; //$NON-NLS-1$
	public static final String IMG_OVR_BREAKPOINT_INSTALLED_DISABLED_ID = T_OVR16 + "installed_ovr_disabled.gif";	 //$NON-NLS-1$
	
	public static final String IMG_OVR_CONDITIONAL_BREAKPOINT_ID = T_OVR16 + "conditional_ovr.gif";  //$NON-NLS-1$
	public static final String IMG_OVR_WATCHPOINT_ID = T_OVR16 + "watchpoint_ovr.gif"; //$NON-NLS-1$
	
	
	public static final String IMG_OBJ_VARIABLE_MEMBERSCOPE_PUBLIC_ID = T_OBJ16 + "memberpublic_obj.gif"; //$NON-NLS-1$
	public static final String IMG_OBJ_VARIABLE_MEMBERSCOPE_PRIVATE_ID = T_OBJ16 + "memberprivate_obj.gif";  //$NON-NLS-1$
	public static final String IMG_OBJ_VARIABLE_MEMBERSCOPE_PROTECTED_ID = T_OBJ16 + "memberprotected_obj.gif";	 //$NON-NLS-1$
	public static final String IMG_OBJ_VARIABLE_LOCAL_ID = T_OBJ16 + "localvariable_obj.gif"; //$NON-NLS-1$
		

	
	public DerivedDebugImages () {
		
		Path path= new Path("icons/debugger/"); //$NON-NLS-1$
		URL url = FileLocator.find(DerivedPlugin.getDefault().getBundle(), path, null);
		// When the folder is not found in the bundle, the map stays empty and every getLocator
		// call returns null.
		if (url != null) {
			// The folder URL is split into protocol, host and path, and each locator's path is
			// that root plus the key. If root is "/icons/debugger/", the local variable icon gets
			// "/icons/debugger/obj16/localvariable_obj.gif".
			String prot = url.getProtocol();
			String host = url.getHost();
			String root = url.getPath();
			
			fMap.put (IMG_OVR_BREAKPOINT_INSTALLED_ID, new ImageLocator(IMG_OVR_BREAKPOINT_INSTALLED_ID, prot, host, root + IMG_OVR_BREAKPOINT_INSTALLED_ID));
			fMap.put (IMG_OVR_BREAKPOINT_INSTALLED_DISABLED_ID, new ImageLocator(IMG_OVR_BREAKPOINT_INSTALLED_DISABLED_ID, prot, host, root + IMG_OVR_BREAKPOINT_INSTALLED_DISABLED_ID));
			
			fMap.put (IMG_OBJ_VARIABLE_MEMBERSCOPE_PUBLIC_ID, new ImageLocator(IMG_OBJ_VARIABLE_MEMBERSCOPE_PUBLIC_ID, prot, host, root + IMG_OBJ_VARIABLE_MEMBERSCOPE_PUBLIC_ID));
			fMap.put (IMG_OBJ_VARIABLE_MEMBERSCOPE_PRIVATE_ID, new ImageLocator(IMG_OBJ_VARIABLE_MEMBERSCOPE_PRIVATE_ID, prot, host, root + IMG_OBJ_VARIABLE_MEMBERSCOPE_PRIVATE_ID));
			fMap.put (IMG_OBJ_VARIABLE_MEMBERSCOPE_PROTECTED_ID, new ImageLocator(IMG_OBJ_VARIABLE_MEMBERSCOPE_PROTECTED_ID, prot, host, root + IMG_OBJ_VARIABLE_MEMBERSCOPE_PROTECTED_ID));
			fMap.put (IMG_OBJ_VARIABLE_LOCAL_ID, new ImageLocator(IMG_OBJ_VARIABLE_LOCAL_ID, prot, host, root + IMG_OBJ_VARIABLE_LOCAL_ID));
			
			fMap.put (IMG_OVR_CONDITIONAL_BREAKPOINT_ID, new ImageLocator(IMG_OVR_CONDITIONAL_BREAKPOINT_ID, prot, host, root + IMG_OVR_CONDITIONAL_BREAKPOINT_ID));
			fMap.put (IMG_OVR_WATCHPOINT_ID, new ImageLocator(IMG_OVR_WATCHPOINT_ID, prot, host, root + IMG_OVR_WATCHPOINT_ID));
			
		}
	}
	
	/**
	 * Returns null for a key that was never registered. The instanceof test also treats a missing
	 * entry (null) as no match.
	 */
	public ImageLocator getLocator(String key) {
		Object object = fMap.get (key);
		if (object instanceof ImageLocator)
			return (ImageLocator) object;
		return null;
	}
}
