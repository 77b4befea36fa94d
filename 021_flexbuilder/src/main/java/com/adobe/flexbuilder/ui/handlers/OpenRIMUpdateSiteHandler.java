package com.adobe.flexbuilder.ui.handlers;

import com.adobe.flexbuilder.util.LocalizationUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Provides the functionality for opening the RIM update site.
 */
public class OpenRIMUpdateSiteHandler extends AbstractHandler
{
	private static final String RIM_URL = 
		"http://developer.blackberry.com/air/downloads/flashbuilder/4.7"; //$NON-NLS-1$
	
	/**
	 * Constructor.
	 */
	public OpenRIMUpdateSiteHandler()
	{
	}

	/**
	 * Called when the RIM update site menu item is selected.
	 * The URL is localized using LocalizationUtil before being launched. 
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent arg0) throws ExecutionException 
	{							
		IEvaluationContext context = (IEvaluationContext)arg0.getApplicationContext();
		// The window is read from the context but the launch does not depend on it.
		IWorkbenchWindow window = (IWorkbenchWindow)context.getVariable(
				"activeWorkbenchWindow");
		
		// The URL is passed through LocalizationUtil first and then opened with the system's
		// default handler for it.
		Program.launch(LocalizationUtil.localizeGoURL(RIM_URL));
		
		return null;
	}
}
