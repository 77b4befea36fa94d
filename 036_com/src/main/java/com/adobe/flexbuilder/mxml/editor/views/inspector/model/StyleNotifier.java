/*
 * Keeps one shared list of registered style properties and a StyleState for the current selection.
 * doNotify stores a new selection in that state and then refreshes every registered property.
 * displayStyle takes a rule from the state's applying-rules list, opens the rule's file in an
 * editor and selects the rule's text.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.StyleProperty;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;

public class StyleNotifier {

	private ArrayList<StyleProperty> fStyleProps;
	private StyleState fState;
	/**
	 * Created on the first getInstance call and reused by every later caller.
	 */
	private static StyleNotifier fInstance;
	
	private StyleNotifier() {
        fStyleProps = new ArrayList<StyleProperty>();
        fState = new StyleState();
	}
	
	public static StyleNotifier getInstance() {
		if(fInstance == null)
			fInstance = new StyleNotifier();
		return fInstance;
	}
	
	public void register(StyleProperty prop) {
		assert(prop != null);
		fStyleProps.add(prop);
	}

	public void deregister(StyleProperty prop) {
		assert(fStyleProps.contains(prop));
		fStyleProps.remove(prop);
	}
	
	public void doNotify(IMXMLModel inputModel, PropertiesModel model) {
		if(inputModel == null)
			return;
		// A null input model returns before the state is changed or any property is refreshed.
		fState.setSelection(inputModel, model);
		// TODO: check if refresh needed?
		for(Iterator<StyleProperty> i = fStyleProps.iterator();i.hasNext();) {
			StyleProperty prop = i.next();
			prop.refresh();
		}
	}
	
	public void cleanup() {
		if(fState != null)
			fState.cleanup();
	}
	
	public StyleState getState() {
		return fState;
	}

	public void displayStyle(int listIndex) {
		// listIndex is a position in the state's applying-rules list; an out-of-range index throws
		// from get.
		IStyleRule item = fState.getApplyingStyleRules().get(listIndex);
		displayStyle(item);
	}
	
	private void displayStyle(IStyleRule rule) {
		IFile editFile = fState.getFileForStyle(rule);

		try {
			IDesignModel model = DesignModelManager.getExistingModel(editFile);
			// If the file already has a design model that is an editor model, the rule is replaced
			// by getEquivRule's result for it; a null result shows an error dialog and opens
			// nothing.
			if (model != null && DesignModelPlugin.isEditorModel(model)) {
				rule = fState.getEquivRule(rule, model);
				if (rule == null) {
					MessageDialog.openError(EditorUtility.getActiveEditor()
							.getSite().getShell(), ModelMessages
							.getString("StyleNotifier.StyleNotFoundTitle"),
							ModelMessages
									.getString("StyleNotifier.StyleNotFoundMessage"));
					return;
				}
			}
		} catch (Exception e) {
			GlobalLog.log(null, e);
			rule = null;
		}

		EditorUtility.openIFileInEditor(editFile);
		CodeAndDesignEditor editor = (CodeAndDesignEditor) EditorUtility
				.getActiveEditor();
		if (rule != null) {
			int offset = rule.getOffset();
			int length = rule.getLength();
			editor.selectAndRevealInCodeView(offset, length, false);
		}
		// A CSS editor switches to its design view; any other editor switches to its code view.
		if (editor instanceof CSSEditor) {
			editor.activateDesignEditor();
		} else {
			editor.activateCodeEditor();
		}
	}
}
