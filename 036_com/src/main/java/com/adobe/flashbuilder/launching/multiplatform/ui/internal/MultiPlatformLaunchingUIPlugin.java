/*
 * Reads launch-handler UI contributions from an extension point when the bundle starts and indexes
 * them two ways: by platform ID then launch handler ID, and by platform ID then parent class. A
 * second pass gives each IMultiPlatformLaunchHandlerUI2 the children whose parentClass matches its
 * getId. start loads the extensions before it publishes the shared instance, so getDefault is null
 * until loading finishes and again after stop. Static helpers find the active workbench window and
 * its shell, which the status handlers use as dialog parents, and stop disposes the cached images.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.internal;

import com.adobe.flashbuilder.launching.multiplatform.ui.IMultiPlatformLaunchHandlerUI;
import com.adobe.flashbuilder.launching.multiplatform.ui.IMultiPlatformLaunchHandlerUI2;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * UI plugin class The central manager for the multi-platform launching.
 * 
 */
public class MultiPlatformLaunchingUIPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.adobe.flashbuilder.launching.multiplatform.ui.internal"; //$NON-NLS-1$

    private static final String UI_EXTENSION_POINT = "com.adobe.flashbuilder.launching.multiplatform.ui.launchHandlerUI"; //$NON-NLS-1$

    // The shared instance.
    private static MultiPlatformLaunchingUIPlugin plugin;

    // A store for the launch handler UI implementations as extended in the extension point.
    private Map<String, Map<String, IMultiPlatformLaunchHandlerUI>> fHandlerUIs;

    // a store for the launch handler UI children mapped by platform ID then parent class
    private HashMap<String, HashMap<String, ArrayList<IMultiPlatformLaunchHandlerUI>>> platformParentChildLaunchHandlerUIMap;

    public static MultiPlatformLaunchingUIPlugin getDefault() {
        return plugin;
    }

    @Override
    public void start( BundleContext context ) throws Exception {
        super.start(context);

        // Runs before plugin is assigned, so any code that calls getDefault while the providers
        // are being created and linked gets null.
        loadLaunchHandlerUIExtensions();

        plugin = this;
    }

    /**
     * Rebuilds fHandlerUIs on each call. An element is skipped if its name is not "ui", if
     * creating its class throws CoreException, or if the created object is not an
     * IMultiPlatformLaunchHandlerUI.
     */
    private void loadLaunchHandlerUIExtensions() {

        fHandlerUIs = new HashMap<String, Map<String, IMultiPlatformLaunchHandlerUI>>();

        // Each platform ID is recorded once, even when shouldAddLaunchHandler later rejects that
        // handler, so the linking pass visits every platform that declared a contribution.
        ArrayList<String> platformIDs = new ArrayList<String>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor(UI_EXTENSION_POINT);
        for (int i = 0; i < elements.length; i++) {

            if (elements[i].getName().equals("ui")) //$NON-NLS-1$
            {
                try {
                    // A CoreException from one element is logged and the loop moves on to the next
                    // element.
                    Object provider = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
                    if (provider != null && (provider instanceof IMultiPlatformLaunchHandlerUI)) {

                        String platformID = elements[i].getAttribute("platformID"); //$NON-NLS-1$

                        if (!platformIDs.contains(platformID)) {
                            platformIDs.add(platformID);
                        }

                        String launchHandlerID = elements[i].getAttribute("launchHandlerID"); //$NON-NLS-1$
                        String parentClass = elements[i].getAttribute("parentClass"); //$NON-NLS-1$

                        // Only handlers accepted by
                        // MultiPlatformLaunchManager.shouldAddLaunchHandler are indexed; the
                        // provider created for a rejected handler is dropped.
                        boolean shouldLoad = MultiPlatformLaunchManager.shouldAddLaunchHandler(launchHandlerID);
                        if (shouldLoad) {
                            addPlatformLaunchHandlerUI(launchHandlerID, platformID, parentClass,
                                    (IMultiPlatformLaunchHandlerUI) provider);
                            // IMultiPlatformLaunchHandlerUI2 providers also receive the parent
                            // class and handler ID they were indexed under.
                            if (provider instanceof IMultiPlatformLaunchHandlerUI2) {
                                ((IMultiPlatformLaunchHandlerUI2) provider).setParentClass(parentClass);
                                ((IMultiPlatformLaunchHandlerUI2) provider).setLaunchHandlerID(launchHandlerID);
                            }
                        }
                    }
                } catch (CoreException e) {
                    GlobalLog.log("Failure when loading launch handler UI extensions.", e); //$NON-NLS-1$
                }
            }
        }

        // populate parent child relationships
        for (int j = 0; j < platformIDs.size(); j++) {

            // Linking starts only after every element has been read, so a child declared before
            // its parent in the registry is still found.
            IMultiPlatformLaunchHandlerUI[] platformLaunchHandlerUIs = getChildLaunchHandlerUIs(platformIDs.get(j));
            if (platformLaunchHandlerUIs == null) {
                continue;
            }
            for (int i = 0; i < platformLaunchHandlerUIs.length; i++) {

                IMultiPlatformLaunchHandlerUI ithLaunchHandlerUI = platformLaunchHandlerUIs[i];
                if (ithLaunchHandlerUI instanceof IMultiPlatformLaunchHandlerUI2) {
                    // Children are looked up by the parent's getId, so a child's parentClass
                    // attribute must equal that ID on the same platform; for example, a child with
                    // parentClass "X" attaches to the parent whose getId returns "X".
                    IMultiPlatformLaunchHandlerUI[] ithLaunchHandlerUIChildren = getChildLaunchHandlerUIs(
                            platformIDs.get(j), ((IMultiPlatformLaunchHandlerUI2) ithLaunchHandlerUI).getId());
                    // setChildLaunchHandlerUIs is never called with null or an empty array;
                    // parents without children are left untouched.
                    if (ithLaunchHandlerUIChildren != null && ithLaunchHandlerUIChildren.length != 0) {
                        ((IMultiPlatformLaunchHandlerUI2) ithLaunchHandlerUI)
                                .setChildLaunchHandlerUIs(ithLaunchHandlerUIChildren);
                    }
                }
            }
        }
    }

    /**
     * A duplicate launchHandlerID on the same platform replaces the earlier entry in fHandlerUIs,
     * while both handlers stay in the parent's child list.
     */
    private void addPlatformLaunchHandlerUI( String launchHandlerID, String platformID, String parentClass,
            IMultiPlatformLaunchHandlerUI launchHandlerUI ) {
        Map<String, IMultiPlatformLaunchHandlerUI> pMap = fHandlerUIs.get(platformID);
        if (pMap == null) {
            pMap = new HashMap<String, IMultiPlatformLaunchHandlerUI>();
            fHandlerUIs.put(platformID, pMap);
        }

        pMap.put(launchHandlerID, launchHandlerUI);

        // Created on the first add, so it remains null when no handler passes
        // shouldAddLaunchHandler.
        if (platformParentChildLaunchHandlerUIMap == null) {
            platformParentChildLaunchHandlerUIMap = new HashMap<String, HashMap<String, ArrayList<IMultiPlatformLaunchHandlerUI>>>();
        }

        // A handler without a parentClass attribute is indexed only by its ID and never appears as
        // another handler's child.
        if (parentClass != null) {
            if (!platformParentChildLaunchHandlerUIMap.containsKey(platformID)) {
                platformParentChildLaunchHandlerUIMap.put(platformID,
                        new HashMap<String, ArrayList<IMultiPlatformLaunchHandlerUI>>()); // parentClass -> array of
                                                                                          // childLaunchHandlerUIs
            }

            HashMap<String, ArrayList<IMultiPlatformLaunchHandlerUI>> parentChildMap = platformParentChildLaunchHandlerUIMap
                    .get(platformID);
            if (!parentChildMap.containsKey(parentClass)) {
                parentChildMap.put(parentClass, new ArrayList<IMultiPlatformLaunchHandlerUI>());
            }

            // add this child to its parent's list
            ArrayList<IMultiPlatformLaunchHandlerUI> childList = parentChildMap.get(parentClass);
            childList.add(launchHandlerUI);
        }
    }

    /**
     * get a list of the Launch handler UI children that belong to a given parent launch handler UI
     * 
     * @param platformId
     *            the platform ID
     * @param parentClass
     *            the parent class ID
     * @return An array of the launch handler children which belong to the passed parent class. Note: This method
     *         returns NULL if there are no children registered.
     */
    public IMultiPlatformLaunchHandlerUI[] getChildLaunchHandlerUIs( String platformId, String parentClass ) {
        // Returns a new array in the order the children were registered, or null when parentClass
        // is null or the platform or parent has no entry.
        HashMap<String, ArrayList<IMultiPlatformLaunchHandlerUI>> childList = platformParentChildLaunchHandlerUIMap
                .get(platformId);
        if (childList != null && parentClass != null && childList.get(parentClass) != null) {
            return childList.get(parentClass).toArray(new IMultiPlatformLaunchHandlerUI[0]);
        }

        return null;
    }

    /**
     * @param platformId
     *            the platform ID
     * @return Platform ID's handlers, or NULL if none are registered
     */
    public IMultiPlatformLaunchHandlerUI[] getChildLaunchHandlerUIs( String platformId ) {
        // The array order follows HashMap iteration, so it is unspecified and need not match the
        // declaration order.
        IMultiPlatformLaunchHandlerUI[] retArray = null;
        Map<String, IMultiPlatformLaunchHandlerUI> handlers = fHandlerUIs.get(platformId);
        if (handlers != null) {
            retArray = handlers.values().toArray(new IMultiPlatformLaunchHandlerUI[0]);
        }

        return retArray;
    }

    /**
     * Returns null when either the platform or the handler ID is unknown.
     */
    public IMultiPlatformLaunchHandlerUI getLaunchHandlerUI( String platformID, String launchHandlerID ) {
        Map<String, IMultiPlatformLaunchHandlerUI> pMap = fHandlerUIs.get(platformID);
        if (pMap != null) {
            return pMap.get(launchHandlerID);
        }
        return null;
    }

    @Override
    public void stop( BundleContext context ) throws Exception {
        plugin = null;
        super.stop(context);

        // Releases the native resources of every cached image after the bundle's own shutdown.
        MultiPlatformLaunchingImages.getDefault().dispose();
    }

    /**
     * get the current UI shell
     * 
     * @return Shell Shell
     */
    public static Shell getShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        if (window != null) {
            return window.getShell();
        }
        return null;
    }

    /**
     * get the current active workbench window
     * 
     * @return IWorkbenchWindow WorkbenchWindow
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            return null;
        }

        // Returns null when no workbench window is active, for example off the UI thread, and
        // getShell then returns null too.
        return workbench.getActiveWorkbenchWindow();
    }

}
