package com.adobe.flexbuilder.standalone;

import com.adobe.flexbuilder.standalone.actions.FlexBuilderWorkbenchActionBuilder;
import com.adobe.flexbuilder.ui.actions.OpenStartPageAction;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.ide.IDEWorkbenchWindowAdvisor;

/**
 * The workbench window advisor allow the simple configuration
 * of workbench window appearance.
 */
public class FlexBuilderWorkbenchWindowAdvisor extends IDEWorkbenchWindowAdvisor {

    /**
     * Both fields are set in createActionBarAdvisor. postWindowOpen relies on them being non-null
     * on Mac OS X.
     */
    private IActionBarConfigurer actionBarConfigurer;

    private FlexBuilderWorkbenchActionBuilder actionBuilder;
    
    /**
     * Stays false until the start page has been opened once. After that the page is never opened
     * automatically again.
     */
    private static final String PREF_AFTER_FIRST_LAUNCH = "flexbuilder.afterFirstLaunch"; //$NON-NLS-1$
    

    public FlexBuilderWorkbenchWindowAdvisor(FlexBuilderWorkbenchAdvisor wbAdvisor, IWorkbenchWindowConfigurer configurer)
    {
        super(wbAdvisor, configurer);
    }
    
    /**
     * Use the FlexBuilderWorkbenchActionBuilder to create actionbar
     */
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        actionBarConfigurer = configurer;
        actionBuilder = new FlexBuilderWorkbenchActionBuilder(configurer); 
        return actionBuilder;
    }
    
    
    /**
     * On Mac OS X, removes the menu item images and applies the native debug trigger fix.
     */
    public void postWindowOpen() {
    	if (Platform.getOS().equals(Platform.OS_MACOSX))
    		{
        	actionBuilder.removeMenuItemImages(actionBarConfigurer.getMenuManager());
        	NativeControl.fixDebugLastTrigger();
    		}
    }
    
    /**
     * Opens the start page on the first launch.
     */
    public void postWindowCreate() {
    	super.postWindowCreate();
    	
    	final IPreferenceStore prefStore = FlexBuilderApplicationPlugin.getDefault().getPreferenceStore();
    	boolean isAfterFirstLaunch = prefStore.getBoolean(PREF_AFTER_FIRST_LAUNCH);

    	// The flag is written only after the start page action has run. If run throws, the page is
    	// tried again on the next launch.
    	if (!isAfterFirstLaunch)
    	{
    		// It's the first launch.
            
            OpenStartPageAction action = new OpenStartPageAction();
            action.init(this.getWindowConfigurer().getWindow());
    		action.run(null);
    		
    		prefStore.setValue(PREF_AFTER_FIRST_LAUNCH, true);
    	}
    }
	
}
