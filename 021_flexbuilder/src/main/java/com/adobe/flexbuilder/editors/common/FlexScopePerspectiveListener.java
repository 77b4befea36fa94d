package com.adobe.flexbuilder.editors.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * Listens to perspectives of type IPerspectiveDescriptor.  It is aware of 
 * a dynamic number of perspectives.
 */
public class FlexScopePerspectiveListener implements IPerspectiveListener {

	/**
	 * Single shared instance, created on first call to Instance().
	 */
	private static FlexScopePerspectiveListener fInstance = null;
	private Map fPerspectives; // Map of key = plugin-object, value = set of perspective-IDs 
	private boolean fInstalled = false;
	private IContextActivation fActivation;
	
	private FlexScopePerspectiveListener(){
	}
	
	/**
	 * Returns the single FlexScopePerspectiveListener.
	 * @return the FlexScopePerspectiveListener
	 */
	public static synchronized FlexScopePerspectiveListener Instance(){
		if (fInstance == null)
			fInstance = new FlexScopePerspectiveListener();
		return fInstance;
	}
	
	/**
	 * Cleans up the window listener for perspectives.
	 */
	public void dispose(){
		IWorkbench iwb = CommonPlugin.getDefault().getWorkbench();
		if(iwb != null && !iwb.isClosing()){
		    IWorkbenchWindow iww = iwb.getActiveWorkbenchWindow();
		    if (iww != null){
			    iww.removePerspectiveListener(this);
		    }
		}
	}
	
	/**
	 * Installs the FlexScope perspective listener on the currently active WorkbenchWindow.
	 */
	public synchronized void install(){
		if (!fInstalled){
			// The trigger map is created only here, so install() must run before
			// addFlexScopeTrigger, removeFlexScopeTrigger or any perspective event. Later calls do
			// nothing.
			fPerspectives = Collections.synchronizedMap(new HashMap(5));
			IWorkbenchWindow iww = CommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			// The listener is attached only to the window that is active at install time.
			iww.addPerspectiveListener(this);
			fInstalled = true;
		}
	}
	
	/**
	 * Adds a perspective id to the listener.
	 * 
	 * @param plugin the plugin the given perspective is related to.
	 * @param perspectiveID the perspective's ID; null IDs are ignored.
	 */
	public synchronized void addFlexScopeTrigger(Plugin plugin, String perspectiveID){
		if (perspectiveID != null){
			if (fPerspectives.containsKey(plugin)){
				Set temp = (Set)fPerspectives.get(plugin);
				temp.add(perspectiveID);
			}else{
				// The sets are synchronized because the perspective callbacks read them without
				// holding this object's lock.
				Set temp = Collections.synchronizedSet(new HashSet(5));
				temp.add(perspectiveID);
				fPerspectives.put(plugin, temp);
			}
		}
	}
	
	/**
	 * Removes a perspective ID from the listener.
	 * 
	 * @param plugin the plugin of the part to remove.
	 * @param perspectiveID the perspective ID to be removed.
	 */
	public synchronized void removeFlexScopeTrigger(Plugin plugin, String perspectiveID){
		if (fPerspectives.containsKey(plugin)){
			Set temp = (Set)fPerspectives.get(plugin);
			temp.remove(perspectiveID);
		}
		fPerspectives.remove(perspectiveID);
	}
	
	public void perspectiveActivated( IWorkbenchPage workbenchPage, IPerspectiveDescriptor iPerspectiveDescriptor){
		
		// The keys are iterated without locking the synchronized map.
		Iterator plugins = fPerspectives.keySet().iterator();
		
		IWorkbench iwb = CommonPlugin.getDefault().getWorkbench();
		Object contextService = iwb.getAdapter(contextServiceClass != null ? contextServiceClass : (contextServiceClass = lookupClass("org.eclipse.ui.contexts.IContextService"))); //$NON-NLS-1$
		
		while (plugins.hasNext()){
			Set perspectives = (Set)fPerspectives.get(plugins.next());
			// The context is activated only when none is held; a non-null fActivation means the
			// scope context is already active.
			if (perspectives.contains(iPerspectiveDescriptor.getId())){
				// This is in the list of interest.  
				
				if (contextService != null && fActivation == null){
					fActivation = ((IContextService)contextService).activateContext( 
							"com.adobe.flexbuilder.editors.common.flexEditorScope"); //$NON-NLS-1$
				}
				// The scope context stays active until a perspective without a trigger is
				// activated or changed.
				return;
			}
		}
		
		// No activation happened.  If we have an active context (fActivation)
		// then we should disable it.
		if (contextService != null && fActivation != null){
			((IContextService)contextService).deactivateContext(fActivation);
			fActivation = null;
		}	
	}
	
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId){

		// Only matters while the scope context is active. If the changed perspective is registered
		// for any plugin, it stays active.
		if (fActivation != null){
			// If the changed perspective is in our list of perspectives,
			// the context stays active.  Otherwise the key binding and
			// context are removed, so the keyboard short cut works only
			// in legitimate perspectives.
			Iterator plugins = fPerspectives.keySet().iterator();
			while (plugins.hasNext()){
				Set perspectives = (Set)fPerspectives.get(plugins.next());
				if (perspectives.contains(perspective.getId())){
					return;
				}
			}
			IWorkbench iwb = CommonPlugin.getDefault().getWorkbench();
			// Same lazy, cached class lookup as in perspectiveActivated.
			Object contextService = iwb.getAdapter(contextServiceClass != null ? contextServiceClass : (contextServiceClass = lookupClass("org.eclipse.ui.contexts.IContextService"))); //$NON-NLS-1$
			if (contextService != null){
				((IContextService)contextService).deactivateContext(fActivation);
				fActivation = null;
			}
		}
	}
	
	static Class contextServiceClass;
	
	static Class lookupClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
