/*
 * Supplies mark-occurrences actions for MXML editors through one shared factory, whose commander
 * ties each action's checked state to the MXML plugin preference "markMXMLOccurences". Callers get
 * the factory with getFactory, then create an action for an editor and later destroy it for the
 * same editor.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.as.editor.ui.actions.MarkOccurrencesActionCommander;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Marks occurences action factory
 * 
 */
public class MXMLMarkOccurencesActionFactory
{
	protected static MXMLMarkOccurencesActionFactory fInstance;
	/**
	 * One commander serves every editor, so the create and destroy calls for a given editor reach
	 * the same object.
	 */
	private MXMLMarkOccurrencesActionCommander fCommander = new MXMLMarkOccurrencesActionCommander();

	/**
	 * Concrete implementation of the mark MXML occurrences action handler
	 */
	private class MXMLMarkOccurrencesActionCommander extends MarkOccurrencesActionCommander
	{
		@Override
		protected boolean isChecked()
		{
			return MXMLPlugin.getDefault().getPreferenceStore().getBoolean("markMXMLOccurences"); //$NON-NLS-1$
		}

		@Override
		protected void setPreference()
		{
			// fChecked is held by the base commander; its current value is stored under the same
			// key that isChecked reads back.
			MXMLPlugin.getDefault().getPreferenceStore().setValue("markMXMLOccurences", fChecked); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the instance on the first call and returns that same instance on every later call.
	 */
	public static MXMLMarkOccurencesActionFactory getFactory()
	{
		if (fInstance == null)
			fInstance = new MXMLMarkOccurencesActionFactory();
		return fInstance;
	}

	private MXMLMarkOccurencesActionFactory()
	{

	}

	public Action createAction(ITextEditor editor)
	{
		return fCommander.createAction(editor);
	}

	public void destoryAction(ITextEditor editor)
	{
		fCommander.destoryAction(editor);
	}
}
