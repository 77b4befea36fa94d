package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.osgi.framework.Version;

/**
 * SDKUtils is a utility class to make it easy to write code for the mxml states view in the 3.0 or 4.0 branches.
 * Version specific functionality in the mxml states view should be moved to this class.
 */
public class SDKUtils {
	/**
	 * Provides a method for checking the current SDK version 
	 * @param version
	 * @return <code>true</code> if you are editing 3.0; <code>false</code> if not
	 */
    public static boolean isFlex3SDK(Version version) {
		 // This is true only for content equivalent to MXML 2006, which is what this view treats
		 // as 3.0.
		 if(MXMLVersion.MXML_2006.isEquivalent(version)) {
		 	return true;
		 }
		 return false;
	}
 
	/**
	 * Provides a method for getting the current SDK version
	 * @return MXMLVersion of current content
	 */
	public static MXMLVersion getVersion() {
		  // The fallback is MXMLVersion.CURRENT, used when there is no active Flex editor or when
		  // its active document does not provide an MXML version.
		  final MXMLVersion modelVersion = MXMLVersion.CURRENT;
		  IFlexEditor fEditor = EditorUtility.getActiveEditor();
			if (fEditor != null) {
				IFlexDocument currentEditor = fEditor.getCurrentActiveDocument();
				if (currentEditor != null && currentEditor instanceof IMXMLDataProvider) { 
						return ((IMXMLDataProvider)currentEditor).getMXMLVersion();
				}
			}
			return modelVersion;
	 }

	/**
	 * Provides a method for getting the current SDK version
	 * @returns <code>true</code> if you are editing 3.0; <code>false</code> if not
	 */
	public static boolean isFlex3SDK() {
			// Reads the version from whatever editor is active at the time of the call, so the
			// answer can change between calls.
			return MXMLVersion.MXML_2006.isEquivalent(getVersion());
	 }	
}
