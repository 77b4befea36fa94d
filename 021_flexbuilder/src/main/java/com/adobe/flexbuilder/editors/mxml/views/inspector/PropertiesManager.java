package com.adobe.flexbuilder.editors.mxml.views.inspector;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.PropertiesModel;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The PropertiesManager is a static factory class for creating IPropertiesModels for 
 * IWorkbenchPages. It is also responsible for maintaining a pool of models.
 */
public class PropertiesManager
{

	//	List of models.
	private ArrayList myModelList = new ArrayList();

	// Page management.
	private PageListener myPageListener = new PageListener();

	/**
	 * Lazily created singleton; getManager assigns it on first use and the private constructor
	 * also stores itself here.
	 */
	private static PropertiesManager ourManager;

	/**
	 * Only pageClosed does work; the other callbacks exist to satisfy IPageListener.
	 */
	private class PageListener implements IPageListener
	{
		public void pageActivated(IWorkbenchPage inPage)
		{
		}

		public void pageClosed(IWorkbenchPage inPage)
		{
			// This listener is really just here to remove dead PropertiesModels.
			removeModelForPage(inPage);
		}

		public void pageOpened(IWorkbenchPage inPage)
		{
		}
	}

	private PropertiesManager()
	{
		ourManager = this;
	}

	/**
	 * Not synchronized, so the lazy creation assumes callers are on one thread, such as the UI
	 * thread.
	 */
	private static PropertiesManager getManager()
	{
		if (ourManager == null)
		{
			ourManager = new PropertiesManager();
		}
		return ourManager;
	}

	/**
	 * Creates an IPropertiesModel to associate with an IWorkbenchPage. If
	 * a model already exists for the page, then that model is returned;
	 * otherwise, a new model is created.
	 */
	public static IPropertiesModel getModelForPage(IWorkbenchPage inPage)
	{
		PropertiesManager manager = getManager();

		// Check if a model is already associated with the page.
		for (int i = 0; i < manager.myModelList.size(); i++)
		{
			PropertiesModel theModel = (PropertiesModel) manager.myModelList.get(i);
			if (theModel.isAssociatedWithPage(inPage))
			{
				return theModel;
			}
		}

		// Otherwise create a new model and return it.
		PropertiesModel newModel = new PropertiesModel(inPage);

		manager.myModelList.add(newModel);
		// The same listener instance is added once for each new model, so a window with several
		// models gets one add per model, matched by one remove per disposed model.
		inPage.getWorkbenchWindow().addPageListener(manager.myPageListener);
		return newModel;
	}

	/**
	 * Removes an IPropertiesModel that was previously associated with an IWorkbenchPage.
	 * This should be called whenever a page is closed.
	 */
	public static void removeModelForPage(IWorkbenchPage inPage)
	{
		PropertiesManager manager = getManager();

		// Read through models and find the model associated with
		// the page.
		PropertiesModel theModel = null;
		// The size is cached, which is fine because the loop breaks right after the single remove.
		int modelCount = manager.myModelList.size();
		for (int i = 0; i < modelCount; i++)
		{
			PropertiesModel candidate = (PropertiesModel) manager.myModelList.get(i);
			if (candidate.isAssociatedWithPage(inPage))
			{
				theModel = candidate;
				manager.myModelList.remove(i);
				break;
			}
		}

		// If a model was found, dispose it and remove the page listener.
		if (theModel != null)
		{
			theModel.dispose();
			// Removing the listener only happens when a model was found, so closing a page that
			// never had a model leaves the window's listeners untouched.
			inPage.getWorkbenchWindow().removePageListener(manager.myPageListener);
		}
	}

	/**
	 * Shows an informational dialog when an attribute is cleared. This method is asynchronous.
	 */
	public static void showAttributeClearedDialog(final String tagName, final StringBuffer newValue)
	{
		// The dialog is posted with asyncExec, so callers on any thread return at once; a missing
		// or disposed display silently drops the message.
		Display display = PlatformUI.getWorkbench().getDisplay();

		//	Show message dialog.
		if (display == null || display.isDisposed())
		{
			return;
		}

		display.asyncExec(new Runnable()
		{
			public void run()
			{
				String title = InspectorMessages.getString("AttributeClearedDialog.Title");
				String text = MessageFormat.format(InspectorMessages.getString("AttributeClearedDialog.Text"), tagName, newValue.toString());

				// The shell comes from the active window at run time, not at call time.
				MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title, text);
			}
		});

	}
}
