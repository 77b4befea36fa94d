package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Arrays;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content assist for CSS: proposes the project's style names inside a rule body, and the values
 * of a style after its name.
 */
public class CSSCompletionProcessor implements IContentAssistProcessor
{
	protected String[] getPropertyNames(IStyleAttributeIndex index)
	{
		return index.getStyleProperties();
	}

	protected String[] getPropertyValues(ICSSDeclarationData decl, IStyleAttributeIndex index)
	{
		String propName = decl.getName();
		// An empty property name yields no values instead of querying the index.
		if (propName != null && propName.length() > 0)
			return index.getStyleValues(propName);
		return new String[0];
	}

	/**
	 * Sorts items, then keeps those starting case-insensitively with the text between
	 * replacementOffset and offset. For example, typed "Co" keeps "color" but drops "border".
	 * Returns null when nothing remains.
	 */
	protected ICompletionProposal[] buildProposals(IDocument doc, String[] items, int offset, int replacementOffset, String imageKey)
	{
		if (items == null || items.length == 0)
			return null;
		// The sort works on a copy, so the caller's array is never reordered.
		items = items.clone();
		Arrays.sort(items);

		String filter = ""; //$NON-NLS-1$
		try
		{
			// The caller passes a replacementOffset no greater than offset, so this length is
			// never negative.
			filter = doc.get(replacementOffset, offset - replacementOffset).toLowerCase();
		}
		catch (BadLocationException e)
		{
			// no filter
		}

		java.util.List<ICompletionProposal> proposals = new java.util.ArrayList<ICompletionProposal>();
		for (int i = 0; i < items.length; i++)
		{
			// An empty filter, as right after a colon, keeps every item.
			if (filter.length() > 0 && !items[i].toLowerCase().startsWith(filter))
				continue;
			proposals.add(new FlexCompletionProposal(offset, items[i], replacementOffset, offset - replacementOffset,
				items[i].length(), FlexImageDatabase.get(imageKey), items[i], null, null));
		}
		if (proposals.isEmpty())
			return null;
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * The items, the start of the replaced text and the image are chosen by where the caret sits.
	 * When no case applies, the empty items make buildProposals return null.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer textviewer, int offset)
	{
		String[] items = new String[0];
		int replacementOffset = offset;
		String imageKey = ""; //$NON-NLS-1$

		IDocument doc = textviewer.getDocument();

		// The code model lock is held while reading the CSS data and the index so they stay
		// consistent with each other.
		synchronized (CMFactory.getLockObject())
		{
			if (!(doc instanceof ICSSDataProvider))
				return null;
			ICSSData cssData = ((ICSSDataProvider)doc).getCSSData(offset);
			if (cssData == null)
				return null;

			CSSOffsetInformation cssOffsetInfo = new CSSOffsetInformation(offset, cssData);
			IProject project = CMFactory.getManager().getProjectForDocument((IFlexDocument)doc);
			IStyleAttributeIndex styleAttrIndex = null;
			if (project != null)
				styleAttrIndex = (IStyleAttributeIndex)project.getIndex("styleProperties"); //$NON-NLS-1$

			// possibly a non-Flex project
			if (styleAttrIndex == null)
				return null;

			ICSSRuleSetData ruleSet = cssOffsetInfo.getRuleSet();
			if (ruleSet != null)
			{
				ICSSDeclarationData declData = cssOffsetInfo.getDeclaration();
				if (declData != null)
				{
					ICSSToken closestToken = cssOffsetInfo.getClosestToken();
					// Falls back to the declaration's name token when no token is near the offset.
					if (closestToken == null)
						closestToken = declData.getNameToken();

					switch (closestToken.getTokenKind())
					{
						// after the colon: values are proposed from the caret itself
						case COLON:
							items = getPropertyValues(declData, styleAttrIndex);
							imageKey = "cssValue"; //$NON-NLS-1$
							break;

						// on the first value: its text is replaced
						case VALUE:
							// Only the first value of a declaration gets proposals. With the caret
							// on a later value, as in "border: 1px so", nothing is proposed.
							if (closestToken == declData.getFirstValueToken())
							{
								// Starting the replacement at the token makes the typed part of
								// the value both the filter and the text that is replaced.
								replacementOffset = closestToken.getStart();
								items = getPropertyValues(declData, styleAttrIndex);
								imageKey = "cssValue"; //$NON-NLS-1$
							}
							break;

						// on the name: the partly typed name is replaced
						case NAME:
							items = getPropertyNames(styleAttrIndex);
							replacementOffset = closestToken.getStart();
							imageKey = "cssProp"; //$NON-NLS-1$
							break;

						default:
							break;
					}
				}
				else if (ruleSet.getLBraceToken() != null && ruleSet.getLBraceToken().getEnd() <= offset)
				{
					// Past the opening brace but outside any declaration, property names are
					// inserted at the caret with an empty filter.
					items = getPropertyNames(styleAttrIndex);
					imageKey = "cssProp"; //$NON-NLS-1$
				}
			}
		}

		// Math.min keeps the filter length, offset - replacementOffset, from going negative when a
		// token starts after the caret.
		return buildProposals(doc, items, offset, Math.min(replacementOffset, offset), imageKey);
	}

	public IContextInformation[] computeContextInformation(ITextViewer textviewer, int offset)
	{
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// The characters are read from the editor core preference store on each call, under the
		// key "autoChars".
		return EditorCore.getDefault().getPreferenceStore().getString("autoChars").toCharArray(); //$NON-NLS-1$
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
