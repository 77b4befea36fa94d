package com.adobe.flexbuilder.standalone;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.IDEWorkbenchAdvisor;

/**
 * This workbench advisor creates the window advisor.
 */
public class FlexBuilderWorkbenchAdvisor extends IDEWorkbenchAdvisor
{
	/**
	 * Holds the advisor for the most recently created window, so postWindowCreate reaches only
	 * that window.
	 */
	private FlexBuilderWorkbenchWindowAdvisor m_windowAdvisor;
    
	//--------------------------------------------------------------------------
	//
	// Methods
	//
	//--------------------------------------------------------------------------
	
    /**
     * {@inheritDoc}
     */
	/* Override this method to provide a reference to a `FlexBuilderWorkbenchWindowAdvisor` */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		m_windowAdvisor = new FlexBuilderWorkbenchWindowAdvisor(this, configurer);
		return m_windowAdvisor;
	}

    public void postWindowCreate()
    {
    	// Throws if called before any window advisor has been created.
    	m_windowAdvisor.postWindowCreate();
    }
}
