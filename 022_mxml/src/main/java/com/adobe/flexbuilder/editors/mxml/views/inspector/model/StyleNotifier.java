package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.StyleProperty;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Coordination class between StyleProperties and lines in MXML Inspector. Has
 * two main purposes: (1) Holds a collection of all the styleProperties, and thus notifies them when
 * the selection changes. This is a singleton that should be registered and deregistered to; (2)
 * Computes all the relevant state, for avoiding recomputing style data
 * constantly. This is global across all the style lines, in order for them to match
 * up. Should be notified of a new selection.
 */
public class StyleNotifier {
	
	// Singleton pattern.
	private static StyleNotifier fInstance;

	// The collection of styles to hold.
	private ArrayList fStyleProps;

	// The relevant state.
	private StyleState fState;

	/**
	 * Constructor. Note, must be singleton.
	 */
	private StyleNotifier() {
		fStyleProps = new ArrayList();
		fState = new StyleState();
	}

	/**
	 * Get a singleton instance of this.
	 */
	public static StyleNotifier getInstance() {
		// Created lazily without synchronization, so the first call is expected on one thread.
		if (fInstance == null) {
			fInstance = new StyleNotifier();
		}
		return fInstance;
	}

	/**
	 * A new style line. Must register at some point.
	 */
	public void register(StyleProperty prop) {
		assert (prop != null);
		fStyleProps.add(prop);
	}

	/**
	 * When a style line goes away, should deregister.
	 */
	public void deregister(StyleProperty prop) {
		// The assertion only runs when assertions are enabled; otherwise an unknown prop is
		// removed as a no-op.
		assert (fStyleProps.contains(prop));
		fStyleProps.remove(prop);
	}

	/**
	 * Notify all the style lines that the selection has changed.
	 */
	public void doNotify(IMXMLModel model, PropertiesModel propModel) {
		if (model == null) {
			return;
		}
		// The shared state is updated before any line refreshes, so every line reads the same
		// selection.
		fState.setSelection(model, propModel);
		for (Iterator i = fStyleProps.iterator(); i.hasNext();) {
			((StyleProperty) i.next()).refresh();
		}
	}
	
	/**
	 * Clean up the style notifier. Releases the state.
	 */
	public void cleanup() {
		if (fState != null) {
			fState.cleanup();
		}
	}

	/**
	 * Return the current selection state. Style lines should call this to
	 * figure out what to do.
	 */
	public StyleState getState() {
		return fState;
	}

	/**
	 * Display the style and select the rule for this line
	 */
	public void displayStyle(int styleIndex) {
		// styleIndex must be a valid index into the current applying rules list, or get throws.
		displayStyle((IStyleRule) fState.getApplyingStyleRules().get(styleIndex));
	}
	
	/**
	 * Display a style rule in an editor. If the rule is in an open editor, find the equivalent rule there
	 * and reveal it in the code view. If the rule is only on disk, just open its file.
	 * 
	 * @param rule the style rule to display.
	 */
	private void displayStyle(IStyleRule rule) {
	    IFile file = fState.getFileForStyle(rule);
	    try {
    	    IDesignModel model = DesignModelPlugin.getDefault().getEditorOrDiskModelForFile(file, false);
    	    // A model read from disk is disposed right away. Only a model from an open editor is
    	    // searched for the matching rule, and a missing match shows an error without opening
    	    // anything.
    	    if (!DesignModelPlugin.isEditorModel(model)) {
                model.dispose();
    	    } else {
    	        rule = fState.getEquivRule(rule, model);
    	        if (rule == null) {
    	            MessageDialog.openError(EditorUtility.getActiveEditor().getSite().getShell(), ModelMessages.getString("StyleNotifier.StyleNotFoundTitle"), ModelMessages.getString("StyleNotifier.StyleNotFoundMessage")); //$NON-NLS-1$ //$NON-NLS-2$
    	            return;
    	        }
    	    }
	    } catch (Exception e) {
	        // There was an error parsing or something. Just open the style anyways and don't make a rule selection.
	        e.printStackTrace();
	        // On any exception the file is still opened, but no rule is selected.
	        rule = null;
	    }
	    EditorUtility.openIFileInEditor(file);
        CodeAndDesignEditor editor = (CodeAndDesignEditor)EditorUtility.getActiveEditor();
	    if (rule != null) {
	        editor.selectAndRevealInCodeView(rule.getOffset(), rule.getLength(), false);
	    }
        // CSS files end up in their design view, and all other files in the code view.
        if ((Object) editor instanceof CSSEditor) {
            editor.activateDesignEditor();
        } else {
        	editor.activateCodeEditor();
        }
	}
}
