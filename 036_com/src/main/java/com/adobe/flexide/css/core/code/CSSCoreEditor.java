package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexide.css.core.CSSCorePlugin;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.css.core.ui.outliner.CSSOutliner;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractModelAwareEditor;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.ui.ICommonHelpIDs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Source editor for CSS files: CSS documents from the CSS core plug-in, the configuration the
 * subclass creates, and an outline of the file's CSS model.
 */
public abstract class CSSCoreEditor extends AbstractModelAwareEditor
{
	public CSSCoreEditor()
	{
		// Calls the abstract createSourceViewerConfig from the constructor, so subclasses must not
		// rely on their own fields being set when it runs.
		setSourceViewerConfiguration(createSourceViewerConfig());
		// The plug-in must be active at this point, since getDefault is dereferenced without a
		// null check.
		setDocumentProvider(CSSCorePlugin.getDefault().getDocumentProvider());
		setHelpContextId(ICommonHelpIDs.CSSEditor);
	}

	protected abstract FlexSourceViewerConfiguration createSourceViewerConfig();

	protected void displayHelp() throws CoreException
	{
		// This uses the same help id as the context id set in the constructor.
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(ICommonHelpIDs.CSSEditor);
	}

	/**
	 * @return the CSS model of the edited file, or null when the document has none
	 */
	public ICSSModel getModel()
	{
		IFlexDocument document = getCurrentActiveDocument();
		if (document instanceof CSSDocument)
			return ((CSSDocument)document).getModel();
		return null;
	}

	/**
	 * This is set once the registration in getDesignModel has run, and it is never reset.
	 */
	private boolean fDesignModelSetupDone = false;

	/**
	 * The CSS model is the design model; the editor is registered with the design model plug-in
	 * once, the first time a model exists.
	 */
	public IDesignModel getDesignModel() throws Exception
	{
		ICSSModel model = getModel();
		// While the document has no model, nothing is registered, and a later call tries again.
		if (model != null && !fDesignModelSetupDone)
		{
			DesignModelPlugin.getDefault().addEditor(model, getSite().getSelectionProvider(), getUndoManager());
			fDesignModelSetupDone = true;
		}
		return model;
	}

	public Object getAdapter(Class adapter)
	{
		// Each request builds a new outline page bound to this editor.
		if (adapter.equals(IContentOutlinePage.class))
			return new CSSOutliner(this);
		return super.getAdapter(adapter);
	}

	/**
	 * Implemented to return the preference store that will be used for locating preference
	 * values like tab width or smart tab setting.
	 */
	public IPreferenceStore getEditorPreferenceStore()
	{
		return CSSCorePlugin.getDefault().getPreferenceStore();
	}
}
