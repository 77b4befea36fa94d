/*
 * Shares one mark-occurrences toggle across MXML editors. A lazily created singleton reads the
 * "markMXMLOccurences" preference and gives each editor a new action with that state. It also
 * listens to each action, records any "checked" change, and forwards it to the registered actions.
 * destoryAction saves the state back to the preference and disposes that editor's action.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.ui.actions.MarkOccurencesAction;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.ITextEditor;

public class MXMLMarkOccurencesActionFactory implements IPropertyChangeListener 
{
	private static MXMLMarkOccurencesActionFactory fInstance;
	/**
	 * Maps each editor to its action; calling createAction again for the same editor replaces the
	 * stored entry.
	 */
	private HashMap fActions = new HashMap();
	private boolean fChecked = false;
	/**
	 * Set while a change is being forwarded, so an event that comes back to this listener does not
	 * start another round.
	 */
	private boolean fIsUpdating = false;

	public static MXMLMarkOccurencesActionFactory getFactory()
	{
		if(fInstance == null)
		{
			fInstance = new MXMLMarkOccurencesActionFactory();
		}
		return fInstance;
	}

	private MXMLMarkOccurencesActionFactory()
	{
		fChecked = MXMLPlugin.getDefault().getPreferenceStore().getBoolean("markMXMLOccurences"); //$NON-NLS-1$
	}

	public Action createAction(ITextEditor editor)
	{
		Action markOccurences = new MXMLMarkOccurencesAction(Messages.getResourceBundle(),
    			"markOccurences", //$NON-NLS-1$
    			editor,
    			fChecked);
		markOccurences.setActionDefinitionId("com.adobe.flexbuilder.editors.actionscript.mark.references");//$NON-NLS-1$
		markOccurences.setImageDescriptor(FlexImageDatabase.getDescriptor("markOccurrences")); //$NON-NLS-1$
		markOccurences.addPropertyChangeListener(this);

		fActions.put(editor,markOccurences);

		return markOccurences;
	}

	public void destoryAction(ITextEditor editor)
	{
		// Written whenever any editor's action is destroyed, so the preference holds the latest
		// shared state.
		MXMLPlugin.getDefault().getPreferenceStore().setValue("markMXMLOccurences",fChecked); //$NON-NLS-1$
		
		Object remove = fActions.remove(editor);
		if(remove instanceof MarkOccurencesAction)
		{
			((MarkOccurencesAction)remove).dispose();
		}
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		if(!fIsUpdating)
		{
			if(event.getProperty().equals("checked")) //$NON-NLS-1$
			{
				try
				{
					fChecked = ((Boolean)event.getNewValue()).booleanValue();
					fIsUpdating = true;

					Iterator it = fActions.keySet().iterator();
					while(it.hasNext())
					{
						Object next = it.next();
						if(next != event.getSource())
						{
							((IPropertyChangeListener)fActions.get(next)).propertyChange(event);
						}
					}
				}
				finally
				{
					// Reset in finally so that an exception from one action does not cause later
					// changes to be ignored.
					fIsUpdating = false;
				}
			}
		}
	}	
}
