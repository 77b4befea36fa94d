/*
 * Rule-based scanner for MXML tag text with a single MXMLTagRule, which calls back into this
 * scanner for the prefix map, the core language and the special-tag or component-tag token.
 * setRange must run before a range is scanned because it refreshes the language and prefix map.
 * For a document that is not an MXMLDocument, setRange parses the full text into a new
 * MXMLDocument and falls back to the MXML 2009 language and its default prefix map when the parse
 * supplies none. All tokens come from the "MXML" coloring configuration at construction.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;

public class MXMLTagScanner extends ManagedRuleBasedScanner {
	private IToken defaultToken;
	private IToken tagToken;
	private IToken componentTagToken;
	private IMXMLCoreLanguage fCoreLanguage;
	private PrefixMap fPrefixMap;
	
	public MXMLTagScanner( GraphicsManager manager ) {
		super(manager);
		
		ColoringAndStylingPreferenceManager prefManager = ColoringAndStylingPreferenceManager.getManager();
		MXMLColoringAndStylingConfiguration mxmlColoringConfiguration = 
			(MXMLColoringAndStylingConfiguration)prefManager.getColoringAndStylingConfiguration("MXML");
		
		defaultToken = getToken(mxmlColoringConfiguration.getTextStyleSpec("Default Text"));
		// Returned for any character the tag rule leaves unmatched.
		setDefaultReturnToken(getDefaultToken());
		
		List<IRule> rules = new ArrayList<IRule>();
		
		rules.add(new MXMLTagRule());
		
		setRules(rules.toArray(new IRule[rules.size()]));
		
		// These tokens are read only while scanning, so they can be created after the rule is
		// installed.
		tagToken = getToken(mxmlColoringConfiguration.getTextStyleSpec("Special Tag"));
		componentTagToken = getToken(mxmlColoringConfiguration.getTextStyleSpec("Component Tag"));
	}
	
	public void setRange(IDocument document, int offset, int length)
	{
		if (!(document instanceof MXMLDocument))
		{
			// Built from the whole text, so offset and length keep pointing at the same
			// characters.
			MXMLDocument mxmlDoc = new MXMLDocument(document.get());
			super.setRange(mxmlDoc, offset, length);
			this.fCoreLanguage = mxmlDoc.getCoreMXMLLanguage();
			this.fPrefixMap = mxmlDoc.getPrefixToXmlNamespaceMap();
			
			if (fCoreLanguage == null)
				fCoreLanguage = CMFactory.getMXMLLanguageManager().getLanguageForVersion(MXMLVersion.MXML_2009);
			
			if (fPrefixMap == null)
				fPrefixMap = CMFactory.getMXMLLanguageManager().getLanguageForVersion(
						MXMLVersion.MXML_2009).getDefaultPrefixMap();
		}
		else {
			// No fallback on this path, so a null language or prefix map from the document reaches
			// the tag rule as it is.
			super.setRange(document, offset, length);
			this.fCoreLanguage = ((MXMLDocument)document).getCoreMXMLLanguage();
			this.fPrefixMap = ((MXMLDocument)document).getPrefixToXmlNamespaceMap();		
		}
		
	}
	
	public IMXMLCoreLanguage getCoreLanguage()
	{
		return fCoreLanguage;
	}
	
	public PrefixMap getPrefixMap()
	{
		return fPrefixMap;
	}
	
	public IToken getDefaultToken() {
		return defaultToken;
	}

	public IToken getTagToken() {
		return tagToken;
	}

	public IToken getComponentTagToken() {
		return componentTagToken;
	}

	/**
	 * This is here primarily so that the tag rules can get easy access to our current document.
	 */
	public IDocument getDocument() {
		// fDocument is the inherited scan target; after setRange with a non-MXML document it is
		// the parsed copy.
		return fDocument;
	}
	
	/**
	 * fOffset is the inherited current scan position.
	 */
	public int getOffset() {
	    return fOffset;
	}
}
