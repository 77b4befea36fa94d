/*
 * Editor action that brings the documentation view forward and refreshes it from the installed
 * editor's selection. install must be called before run, since run dereferences fEditor.
 */
package com.adobe.flexbuilder.as.editor.ui.asdoc;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;

public class ShowInAsDocAction extends Action 
{
	private IFlexEditor fEditor;

	public void install(IFlexEditor editor) {
		fEditor = editor;
	}
	
	public void uninstall() {
		fEditor = null;
	}

	public void run() 
	{
		IViewPart view = null;
		// An existing reference is restored with getView(true) and activated. Otherwise showView
		// opens the view. If that fails, the failure is logged and view stays null, so no update
		// follows.
		IViewReference viewReference = fEditor.getEditorSite().getPage().findViewReference("com.adobe.flexbuilder.as.editor.asdocviewer");
		
		if (viewReference != null)
		{
			view = viewReference.getView(true);
			if (view instanceof ASDocViewer)
			{
				fEditor.getEditorSite().getPage().activate(view);
			}
		}
		else
		{
			try
			{
				view = fEditor.getEditorSite().getPage().showView("com.adobe.flexbuilder.as.editor.asdocviewer");
			}
			catch (PartInitException e)
			{
				ActionScriptPlugin.log("Failed to open ASDoc View", e);
			}
		}
		
		// update ignores the link setting, so the view refreshes even when it is not following
		// selections.
		if (view instanceof ASDocViewer)
		{
			((ASDocViewer) view).update();
		}
		
	}

	/**
	 * Event-driven invocations share the same path as run.
	 */
	public void runWithEvent(Event event) 
	{
		run();
	}

}
