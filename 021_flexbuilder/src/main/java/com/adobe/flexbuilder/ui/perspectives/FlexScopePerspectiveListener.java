package com.adobe.flexbuilder.ui.perspectives;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * This class listens for perspective activation and adds the context to the
 * context service when one of the Flex development, debug or profiling
 * perspectives is chosen.
 */
public class FlexScopePerspectiveListener implements IPerspectiveListener
{

    /**
     * Private constructor for this singleton.
     */
    private FlexScopePerspectiveListener()
    {

    }

    /**
     * Creates the single instance on first call. Synchronized so two threads racing on the first
     * call cannot each build a listener.
     */
    public synchronized static FlexScopePerspectiveListener Instance()
    {
		if (fInstance == null)
            fInstance = new FlexScopePerspectiveListener();

		return fInstance;
	}

    /**
     * Add as a listener to the workbench window, but only if it has
     * not already been added.
	 *
	 * @param window
     *      The workbench window.
	 */
    synchronized public void install(IWorkbenchWindow window)
    {
        // Only the first non-null window gets the listener. Later windows are ignored until
        // dispose clears fInstalled, so the same listener is never added twice.
        if (!fInstalled && window != null)
        {
			window.addPerspectiveListener(this);
            fInstalled = true;
		}
	}

    /**
     * Remove self from the workbench window and dispose of any resources
     * acquired during installation.  This should be called instead of
     * removePerspectiveListener directly.
     *
     * @param window
     *      The workbench window.
     */
    synchronized public void dispose(IWorkbenchWindow window)
    {
		if (window == null)
            return;

		IWorkbench workbench = window.getWorkbench();
		// While the workbench is closing, the listener is not removed and fInstalled stays true.
		if (workbench == null || workbench.isClosing() || window == null)
            return;
		
        window.removePerspectiveListener(this);

		fInstalled = false;
	}

    /**
     * This call is part of the IPerspectiveListener interface, it is
     * called (by definition) on perspective activation. In our class, this method is
     * used to activate a context so that our specialized key bindings are enabled.
     * These bindings can be disabled by deactivating the context, which is done when
     * our perspectives are de-activated. See <code>IContextService</code> for more details.
     * <p>
     * @param page the workbench page
     * @param perspective the new perspective
     */
    public void perspectiveActivated(IWorkbenchPage page,
                                     IPerspectiveDescriptor perspective)
    {
        // Get the context service
		Object contextService = page.getWorkbenchWindow().getWorkbench().getAdapter
									 (IContextService.class);
		
        // No context service?
        if (contextService == null)
            return;

        // Determine the perspective
        if (fPerspectives.contains(perspective.getId()))
        {
            // One activation at most. Switching between two of the Flex perspectives keeps the
            // existing activation instead of stacking a second one.
            if (fActivation == null)
                fActivation = ((IContextService)contextService).
                              activateContext("com.adobe.flexbuilder.ui.globalScopeContext");
        }
        // We're not one of our perspectives?  See if we have to remove our context
        else if (fActivation != null)
        {
            ((IContextService)contextService).deactivateContext(fActivation);
            // Cleared so the next activation of a Flex perspective creates a fresh context
            // activation.
            fActivation = null;
        }
    }

    /**
     * We don't really care about this kind of perspective change at the moment.
     */
    public void perspectiveChanged(IWorkbenchPage 		   page,
                                   IPerspectiveDescriptor perspective,
                                   String changeId)
    {
        // Ignore
    }                                               

    private boolean				  	fInstalled = false;
    private IContextActivation    	fActivation;
    static private final Set<String> 	   	fPerspectives;
    static private FlexScopePerspectiveListener fInstance = null;

    static
    {
        // Add our perspectives to a HashSet, it doesn't change and is used
        // to determine whether our context needs to be added or removed.
        HashSet<String> perspectives = new HashSet<String>();
        // These three IDs are the same as the default perspective shortcuts in ShortcutRegistry.
        perspectives.add("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development");
        perspectives.add("com.adobe.flexbuilder.debug.ui.perspectives.debug");
        perspectives.add("com.adobe.flash.profiler.ui.ProfilingPerspective");

        // Make it un-modifiable.
        fPerspectives = Collections.unmodifiableSet(perspectives);
    }

}
