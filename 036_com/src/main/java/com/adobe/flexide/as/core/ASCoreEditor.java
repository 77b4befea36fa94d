/*
 * Abstract base for ActionScript editors. The constructor wires in a viewer configuration from the
 * subclass hook, the plugin's shared document provider and the context menu ids. The editor also
 * supplies an outline page through getAdapter, a folding scanner and the plugin preference store.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptOutliner;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.ui.folding.IFoldingScanner;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public abstract class ASCoreEditor extends AbstractFlexEditor {
	public ASCoreEditor()
    {
		// createSourceViewerConfig is called from this constructor, so a subclass override runs
		// before the subclass's own field initializers and constructor body and must not depend on
		// its instance fields.
		setSourceViewerConfiguration(createSourceViewerConfig());
		setDocumentProvider(ASCorePlugin.getDefault().getDocumentProvider());
		setRulerContextMenuId("#com.adobe.flexide.as.core.RulerContext"); //$NON-NLS-1$
		setEditorContextMenuId("#com.adobe.flexide.as.core.ContextMenuContext"); //$NON-NLS-1$
    }
	
	protected String getEditorContext()
	{
		// Scope id under which this editor's key bindings and commands are looked up.
		return "com.adobe.flexide.as.core.flexEditorScope.actionscript";
	}
	
	protected abstract FlexSourceViewerConfiguration createSourceViewerConfig();
	
	public Object getAdapter(Class adapter)
	{
		if (adapter.equals(IContentOutlinePage.class))
		{
            // A new outliner bound to this editor is built on each request; every other adapter
            // type falls through to the superclass.
            return new ActionScriptOutliner(this);
		}   
    	return super.getAdapter(adapter);
	}
	
	protected IFoldingScanner getFoldingScanner(IFlexDocument docu)
	{
		// The cast requires the document to be an ASDocument; any other IFlexDocument throws
		// ClassCastException.
		return new ActionScriptFoldingScanner((ASDocument)docu);
	}

	
	/**
	 * Implemented to return the preference store that will be used for locating
	 * preference values like tab width or smart tab setting.
	 */
	public IPreferenceStore getEditorPreferenceStore()
	{
	    // Same store that ASCoreSourceViewerConfig.getPluginPreferenceStore returns, so editor
	    // settings and viewer settings read one source.
	    return ASCorePlugin.getDefault().getPreferenceStore();
	}
}
