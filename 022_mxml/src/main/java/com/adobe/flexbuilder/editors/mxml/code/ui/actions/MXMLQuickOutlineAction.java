/*
 * Opens the ActionScript quick outline popup on the active shell for an MXML editor's code editor.
 * run does nothing unless the active editor is an MXMLEditor whose code view is active, and
 * runWithEvent ignores its event and calls run.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.ui.outliner.ActionScriptQuickOutliner;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

public class MXMLQuickOutlineAction extends Action
{
	public MXMLQuickOutlineAction()
	{
		super();
	}
	
	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		IFlexEditor activeEditor = EditorUtility.getActiveEditor();
		if(activeEditor instanceof MXMLEditor)
		{
			if(((MXMLEditor)activeEditor).isCodeEditorActive())
			{
				ActionScriptQuickOutliner dlg = new ActionScriptQuickOutliner(CommonPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), ((MXMLEditor)activeEditor).getCodeEditor());
				dlg.open();
			}
		}
	}
	
	/**
	 * @see org.eclipse.jface.action.Action#runWithEvent(Event)
	 */
	public void runWithEvent(Event event)
	{
		run();
	}
}
