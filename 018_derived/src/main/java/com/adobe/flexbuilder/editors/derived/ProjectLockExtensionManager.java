/*
 * Supplies one shared project lock manager, taken from the first contribution to the
 * projectLockManager extension point or, when none can be built, a fallback that reports every
 * project unlocked. Callers go through getInstance and then getProjectLockManager, and the
 * registry lookup runs once, on first use.
 */
package com.adobe.flexbuilder.editors.derived;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ProjectLockExtensionManager {

	private static ProjectLockExtensionManager instance = null;
	private static String LOCK_MANAGER_EXT_POINT = "com.adobe.flexbuilder.editors.derived.projectLockManager";
	private static String LOCK_MANAGER_CLASS_ATTR = "class";
	
	private IProjectLockManager projectLockManager;
	
	public static ProjectLockExtensionManager getInstance() {
		if (instance == null) {
			instance = new ProjectLockExtensionManager();
		}
		return instance;
	}
	
	// Get the extension for the project lock manager
	private ProjectLockExtensionManager() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(LOCK_MANAGER_EXT_POINT);
		// Only the first contribution is used, and any further contributions are ignored.
		if (elements != null && elements.length >= 1) {
			try {
				projectLockManager = (IProjectLockManager) elements[0].createExecutableExtension(LOCK_MANAGER_CLASS_ATTR);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		// This is reached when nothing is registered or creation threw a CoreException, so
		// getProjectLockManager never returns null.
		if (projectLockManager == null) {
			projectLockManager = new IProjectLockManager() {
				public boolean isLocked(IProject project) {
					return false;
				}
				public boolean openLockedProject(IProject project) {
					return false;
				}
			};
		}
	}
	
	public IProjectLockManager getProjectLockManager(){
		return projectLockManager;
	}
}
