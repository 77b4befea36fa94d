package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content assist inside the strings of CSS (for instance <code>ClassReference("...")</code>):
 * proposes the qualified names of the project's classes that start with the text typed after the
 * opening quote, compared ignoring case on the qualified or the short name.
 */
public class CSSClassCompletionProcessor implements IContentAssistProcessor
{
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		IDocument doc = viewer.getDocument();
		if (!(doc instanceof IFlexDocument))
			return null;
		String prefix;
		int start;
		try
		{
			// This is the partition that holds the caret. Passing true gives precedence to a
			// partition still open at the caret, such as a string being typed at its end.
			ITypedRegion partition = TextUtilities.getPartition(doc, IDocumentExtension3.DEFAULT_PARTITIONING, offset, true);
			start = partition.getOffset();
			// the text after the opening quote
			char quote = doc.getChar(start);
			// Skipping the leading quote makes the prefix start after it. For example,
			// ClassReference("mx.co with the caret after "co" gives the prefix "mx.co".
			if (quote == '"' || quote == '\'')
				start++;
			// The caret sits on the opening quote itself, so there is no typed text to match.
			if (start > offset)
				return null;
			// The prefix is lower-cased once here, and each class name is lower-cased before the
			// comparison, so matching ignores case.
			prefix = doc.get(start, offset - start).toLowerCase();
		}
		catch (BadLocationException e)
		{
			return null;
		}

		List<IClassDefinition> matches = new ArrayList<IClassDefinition>();
		// The project, the index and the class definitions are read under the code model lock.
		// Proposals are built inside the lock too, because they read the definitions.
		synchronized (CMFactory.getLockObject())
		{
			IProject project = CMFactory.getManager().getProjectForDocument((IFlexDocument)doc);
			if (project == null)
				return null;
			IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
			if (index == null)
				return null;
			IClassDefinition[] classes = index.getAllClasses();
			for (int i = 0; i < classes.length; i++)
			{
				// A match on either name counts. For example, a typed "button" finds
				// mx.controls.Button through its short name.
				if (classes[i].getQualifiedName().toLowerCase().startsWith(prefix)
					|| classes[i].getBaseName().toLowerCase().startsWith(prefix))
					matches.add(classes[i]);
			}
			// The sort is by case-sensitive qualified name, so the order does not depend on which
			// of the two names matched.
			Collections.sort(matches, new Comparator<IClassDefinition>()
			{
				public int compare(IClassDefinition c1, IClassDefinition c2)
				{
					return c1.getQualifiedName().compareTo(c2.getQualifiedName());
				}
			});

			if (matches.isEmpty())
				return null;
			ICompletionProposal[] result = new ICompletionProposal[matches.size()];
			for (int i = 0; i < result.length; i++)
			{
				IClassDefinition c = matches.get(i);
				String name = c.getQualifiedName();
				// The whole typed text after the quote is replaced by the qualified name, and the
				// caret moves to the end of that name.
				result[i] = new FlexCompletionProposal(offset, name, start, offset - start, name.length(),
					ASDefinitionLabelProvider.getProvider().getImage(c), ASDefinitionLabelProvider.getDialogTypeString(c), null, null);
			}
			return result;
		}
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		return null;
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
