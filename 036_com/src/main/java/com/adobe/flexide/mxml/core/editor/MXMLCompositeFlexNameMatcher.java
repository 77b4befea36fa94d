/*
 * Prefix composite name matcher that splits names at a colon, as in s:Button; the no-argument
 * constructor passes false.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.matching.PrefixCompositeFlexNameMatcher;

public class MXMLCompositeFlexNameMatcher extends PrefixCompositeFlexNameMatcher {
	
	public MXMLCompositeFlexNameMatcher( boolean trigger ) {
		super( trigger ) ;
	}
	
	public MXMLCompositeFlexNameMatcher( ) {
		super( false ) ;
	}
	
	protected String getPrefixSeparator() {
		return ":";
	}
}
