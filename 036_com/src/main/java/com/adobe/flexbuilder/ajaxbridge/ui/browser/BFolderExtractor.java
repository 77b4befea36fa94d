/*
 * Filters workspace elements for the folder browser. isValid keeps an element only when it is a
 * folder outside the current ActionScript project's source containers, is not its own project's
 * output container, and has no name listed in namesToSkip. The constructor empties the inherited
 * filters, then registers a BFileExtractor, whose isValid rejects every element, and this instance
 * itself.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.extract.SFolderExtractor;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

/**
 * Special Extractor that returns folders that do not contain src,
 * are not bin, and do not have 'reserved' names such as deeplinking
 * and .settings
 *
 */
public class BFolderExtractor extends SFolderExtractor {
	
	
	/**
	 * Matched against a folder's own name without regard to case, so ".Settings" is skipped too.
	 */
	public static final String[] namesToSkip = {".settings",
		"deeplinking"};
	
	
	public BFolderExtractor( ) {
		clearAllExtractFilters();
		init();
	}
	
	public boolean isValid(Object element) {
		
		if (AjaxBridge.isFolder(element)) {
			IContainer container = (IContainer)  element;
			boolean isSrcRelated = AjaxBridge.getCurrentActionScriptProject().
				isDescendentOfSourceContainer(container);
			// Any one of the three tests is enough to reject the folder.
			if (isSrcRelated || isBin(container) || !hasValidName(container)) {
				return false;
			}
			return true;
		}
		else return false;
	}
	
	private boolean hasValidName(IContainer container) {
		int i;
		for (i=0; i<namesToSkip.length; i++) {
			String currName = container.getName();
			if (currName.equalsIgnoreCase(namesToSkip[i])) return false;
		}
		return true;
	}
	
	private void init() {
		BFileExtractor legacyFileExtractor = new BFileExtractor();
		BFolderExtractor legacyFolderExtractor = this;
		addExtractFilter(legacyFileExtractor);
		addExtractFilter(legacyFolderExtractor);
	}
	
	private boolean isBin(IContainer container) {
		IProject project = container.getProject();
		// The project model lookup runs while holding the code model's shared lock object.
		synchronized (CMFactory.getLockObject()) {
	        IActionScriptProject asProj = FlexProjectManager.getActionScriptOrFlexProject(project);
	        IContainer bin = asProj.getOutputContainer();
	        if (bin != null)
	        	return bin.equals(container);
	        else return false;
		}    
	}

}
