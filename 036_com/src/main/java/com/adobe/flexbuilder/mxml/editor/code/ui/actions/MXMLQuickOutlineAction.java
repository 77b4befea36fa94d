/*
 * Opens the ActionScript quick outline dialog on the active shell for whichever MXML editor is
 * active in the workbench. Nothing happens unless that editor is an MXML editor whose text view is
 * showing.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexide.as.core.ui.outliner.QuickActionScriptOutlineDialog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

/**
 * Action for showing the quick outline
 * 
 */
public class MXMLQuickOutlineAction extends Action
{

	public MXMLQuickOutlineAction()
	{
		super(Messages.getString("QuickOutline.label")); //$NON-NLS-1$
	}

	@Override
	public void run()
	{
		IFlexEditor activeEditor = EditorUtility.getActiveEditor();

		// Both checks must pass before the cast below, which takes the text editor from the MXML
		// editor and hands it to the dialog as an MXMLCodeEditor.
		if (activeEditor instanceof IMXMLEditor && ((IMXMLEditor)activeEditor).isTextEditorActive())
		{
			QuickActionScriptOutlineDialog dlg = new QuickActionScriptOutlineDialog(MXMLPlugin.getDefault().getWorkbench().getDisplay()
					.getActiveShell(), (MXMLCodeEditor)(((IMXMLEditor)activeEditor).getTextEditor()));

			dlg.open();
		}
	}

	/**
	 * The event is not used, so this runs exactly the same path as run.
	 */
	public void runWithEvent(Event event)
	{
		run();
	}

}
