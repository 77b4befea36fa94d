/*
 * Inserts components into the active MXML editor through the shared logic of
 * CommonComponentInsertionManager, adding a pre-check for placeholder components and logging of
 * insertion failures. One instance is created eagerly and handed out by getInstance. For direct
 * insertion, getModel adapts the active editor to IMXMLModel, and the model's current selection
 * becomes the insertion point. For parameter-based insertion, two placeholder class names first
 * pass a FlashLaunchAndEdit check; a failure is stored, shown in an error dialog, and stops the
 * insertion. Insertion exceptions on either path are logged and do not reach the caller.
 */
package com.adobe.flexbuilder.mxml.editor.views.components;

import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.ComponentInsertionException;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;
import com.adobe.flexide.externaleditors.FlashDocumentException;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.mxml.core.ui.components.CommonComponentInsertionManager;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;

import org.eclipse.jface.dialogs.MessageDialog;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of the component insertion
 */
public class ComponentInsertionManager extends CommonComponentInsertionManager implements IComponentInsertionManager
{
	/**
	 * Last exception raised by the placeholder check in insertComponent; it is set there and never
	 * cleared in this class.
	 */
	protected FlashDocumentException exception;

	/**
	 * Get the single instance of this class
	 */
	public static ComponentInsertionManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Built when the class initializes, so getInstance never returns null and needs no locking.
	 */
	private static ComponentInsertionManager instance = new ComponentInsertionManager();
	
	private IMXMLModel getModel() 
	{
		try
		{
			// A null anywhere in the window, page or editor chain throws and is caught below, so
			// the method returns null instead of failing.
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			IEditorPart editor = page.getActiveEditor();
	        return editor.getAdapter(IMXMLModel.class);
		}
		catch (Exception  e)
		{
			MXMLPlugin.log("Couldn't get MXML Model",e);
		}
    	return null;
	}

	/**
	 * Inserts the component into the active MXML document without a style name.
	 */
	public void insertComponentIntoActiveDocument(ComponentDescriptor component)
	{
		insertComponentIntoActiveDocument(component, null);
	}

	/**
	 * Inserts the component at the current selection of the active MXML document.
	 */
	public void insertComponentIntoActiveDocument(ComponentDescriptor component, String styleName) 
	{
		IMXMLModel model = getModel();
		// A null component or an active editor that gives no MXML model makes the call a silent
		// no-op.
		if (component != null && model != null)
		{
			try
			{
				DesignModelSelection currentSelection = model.getSelectionProvider().getSelection();
				insertComponent(component, styleName, model, currentSelection);
			} catch (ComponentInsertionException cie)
			{
				handleInsertionError(component, cie);
			}
		}
	}

	@Override
	public void insertComponent(ComponentInsertParams data, boolean showDialog)
	{
		// Only these two exact class names trigger the check; every other component goes straight
		// to the superclass.
		if ((data.getComponentDescriptor().getFullyQualifiedClassName().equals("FlashComponentPlaceholder") || 
		data.getComponentDescriptor().getFullyQualifiedClassName().equals("FlashContainerPlaceholder")))
		{
			try 
			{
				FlashLaunchAndEdit.getInstance().checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
			}
			catch (FlashDocumentException ex)
			{
				// The failure is kept in the field, its localized message is shown, and the method
				// returns before anything is inserted.
				exception = ex;
				MessageDialog.openError(new Shell(65664), 
						Messages.getString("ComponentInsertionManager.errorDialogTitle"), 
						ex.getLocalizedMessage());
				
				return;
			}
		}
		
		try
		{
			super.insertComponent(data, showDialog);
		} catch (ComponentInsertionException cie)
		{
			// Insertion errors are logged and swallowed, so callers of this override never see a
			// ComponentInsertionException.
			handleInsertionError(data.getComponentDescriptor(), cie);
		}
	}
	
    /**
     * Logs an error raised while inserting a component.
     * 
     * @param cie
     */
    private void handleInsertionError(ComponentDescriptor component, Throwable cie)
    {
		MXMLPlugin.log("ComponentInsertionManager.insertComponentIntoActiveDocument: erorr while inserting component " 
				+ component.getDisplayName(), cie);
    }
}
