/*
 * Computes content-assist proposals for CSS. While holding the code model lock, it finds the rule
 * set, declaration and nearest token at the caret, then chooses either property names or property
 * values from the project's style property index. It then filters those by the text already typed
 * and wraps each match as a proposal. offset_modified marks where the replaced text starts, so the
 * text between it and the caret is both the filter and the span each proposal replaces. The
 * context-information hooks return null, and the auto-activation characters come from the plugin
 * preference store.
 */
package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.css.CSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.CSSToken;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;

import java.util.Arrays;

import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class CSSCompletionProcessor implements IContentAssistProcessor
{
	protected String[] getPropertyNames(IStyleAttributeIndex index)
	{
		return index.getStyleProperties();
	}
	
	protected String[] getPropertyValues( CSSDeclarationData decl, IStyleAttributeIndex index )
	{
		String propName = decl.getName();
		// An empty declaration name gives an empty array without querying the index.
		if( propName.length() > 0 )
			return index.getStyleValues( propName );
		else
			return new String[]{};
		
	}
	
	protected ICompletionProposal[] buildProposals( IDocument doc, String[] items, int offset, int offset_modified, String cssSection)
	{
		// Sorts the caller's array in place, so proposals come out in alphabetical order, and the
		// filter below keeps that order.
		Arrays.sort(items);

		int proposalSize = items.length;
		try
		{
			// The filter is the text between the replacement start and the caret, in lower case.
			// For example, with offset_modified 10, the caret at 13 and the text "Col", the filter
			// is "col", which keeps "color".
			String filter = doc.get(offset_modified, offset-offset_modified).toLowerCase();
			if( filter.length() > 0 )
			{
				// Matches are packed at the front of an array sized for every item, so
				// proposalSize counts them, not the array length.
				String[] filteredItems = new String[items.length];
				int filteredItemsIndex = 0;
				for(int i=0; i<items.length; i++)
				{
					if( items[i].toLowerCase().startsWith(filter))
					{
						filteredItems[filteredItemsIndex++] = items[i];
					}
				}
				items = filteredItems;
				proposalSize = filteredItemsIndex;
			}
		}
		catch( BadLocationException e )
		{
		}

		ICompletionProposal[] returnVal = null;
		// When no items remain, the result is null rather than an empty array. If reading the
		// filter range throws, every item is proposed unfiltered.
		if( (items != null) && (proposalSize > 0) )
		{
			returnVal = new ICompletionProposal[proposalSize];			

			for (int i = 0; i < proposalSize; i++)
			{
				// Each proposal replaces offset-offset_modified characters starting at
				// offset_modified, leaves the cursor at the end of the item, and takes its icon
				// from the section name.
				returnVal[i] = new CSSCompletionProposal( offset, //offset
						items[i], //literal
						offset_modified, //offset_modified
						offset-offset_modified, //modifiedLength
						items[i].length(), //position cursor
						FlexImageDatabase.get(cssSection), //icon
						items[i], //display name
						null, //context info
						null  //additional info
						);
			}
		}
		
		return returnVal;
	}

	
	public ICompletionProposal[] computeCompletionProposals( ITextViewer textviewer, int offset )
	{
		String[] items = new String[0];
		int offset_modified = offset;
		String cssSection = ""; //icons are retained from this: iconfilename
		IProject aProject;

		IDocument doc = textviewer.getDocument();
		
		// The CSS data and all offset lookups run under the CMFactory lock object, but the
		// proposals are built after the lock is released.
		synchronized(CMFactory.getLockObject())
		{
			CSSData cssData = null;
		
			if (doc instanceof ICSSDataProvider)
			{
				cssData = ((ICSSDataProvider) doc).getCSSData(offset);
			}

			if (cssData == null)
			{
				Assert.isTrue(false, "Unable to get CSSData in CSSCompletionProcessor");
				return null;
			}
	
			CSSOffsetInformation cssOffsetInfo = new CSSOffsetInformation(offset, cssData);
			aProject = CMFactory.getManager().getProjectForDocument(textviewer.getDocument());
			IStyleAttributeIndex styleAttrIndex = null;
			if (aProject != null )
				styleAttrIndex = (IStyleAttributeIndex)aProject.getIndex( "styleProperties" );
			
			if (styleAttrIndex == null)
			{
				// possibly a non-Flex project
				return null;
			}
	
			CSSRuleSetData ruleSet = cssOffsetInfo.getRuleSet();
			if (ruleSet != null)
			{
				CSSDeclarationData declData = cssOffsetInfo.getDeclaration();
		
				if (declData != null)
				{
					CSSToken closestToken = cssOffsetInfo.getClosestToken();
					// Falls back to the declaration's name token so that the switch always has a
					// token to inspect.
					if( closestToken == null)
						closestToken = declData.getNameToken();
					
		    	    // Type 5 gives values for this declaration's property. Type 1 gives values
		    	    // only when it is the declaration's first value token. Type 4 gives property
		    	    // names. Any other type leaves items empty.
		    	    switch(closestToken.getTokenType()) 
		    	    {
	      	        	case 5:
							items = getPropertyValues( declData, styleAttrIndex );
							cssSection = "cssValue";
							break;
							
						case 1:
						{
							if (closestToken == declData.getFirstValueToken())
							{
								// Moving offset_modified back to the token start makes a partly
								// typed value both the filter and the replaced text.
								offset_modified = closestToken.getLocation().getStart();
					            items = getPropertyValues(declData, styleAttrIndex);
					            cssSection = "cssValue";
							}
							break;
						}
						
						case 4:
						{
							items = getPropertyNames( styleAttrIndex );
							offset_modified = closestToken.getLocation().getStart();
							cssSection = "cssProp";
							break;
						}
						
						default:
						{
							break;
						}
					} 
				}
				else if (ruleSet.getLBraceToken() != null && ruleSet.getLBraceToken().getLocation().getEnd() <= offset)
				{
					// The caret is after a rule's opening brace but in no declaration, so every
					// property name is offered and offset_modified stays at the caret, which means
					// nothing is replaced.
					items = getPropertyNames(styleAttrIndex);		
					cssSection = "cssProp";
				}
			}
		}

	    // When no case chose any items, items is still empty here, and buildProposals turns that
	    // into null.
	    return buildProposals( doc, items, offset, offset_modified, cssSection );

	}

	public IContextInformation[] computeContextInformation( ITextViewer textviewer, int offset )
	{
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() 
	{
		// Each character of the "autoChars" preference string triggers auto-activation.
		return CSSEditorPlugin.getDefault().getPreferenceStore().getString("autoChars").toCharArray();
	}

	public char[] getContextInformationAutoActivationCharacters() 
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() 
	{
		return null;
	}

	public String getErrorMessage() 
	{
		return null;
	}
}
