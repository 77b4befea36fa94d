/*
 * Offers completion of template variables while a file template is edited, with one proposal per
 * variable resolver of a single template context type, inserted as ${type}.
 * computeCompletionProposals looks back from the caret for the last '$'. If it is followed by '{',
 * only resolvers whose type starts with the typed prefix are proposed. When nothing matches or
 * there is no such prefix, every resolver is proposed. Proposals are sorted by type name. apply
 * replaces a partial ${prefix ending at the caret and records where the caret should land.
 */
package com.adobe.flexide.editorcore.filetemplates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Content assist processor proposing the variables of a file template context type.
 */
public class FileTemplateContentAssistProcessor implements IContentAssistProcessor {

	/**
	 * Holds the resolver and the caret offset at which assist was invoked. getSelection returns
	 * the point computed in apply, so it is null until apply has run.
	 */
	class FileTemplateCompletionProposal implements ICompletionProposal,
			Comparable<FileTemplateCompletionProposal> {
		private Point fSelection;
		private int fOffset;
		private TemplateVariableResolver fTemplateVariableResolver;

		public FileTemplateCompletionProposal(
				TemplateVariableResolver templateVariableResolver, int offset) {
			fOffset = offset;
			fTemplateVariableResolver = templateVariableResolver;

		}

		/**
		 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
		 */
		public void apply(IDocument document) {

			String textArea = document.get();
			String beforeOffset = textArea.substring(0, fOffset);
			int offset = 0;

			// Decides where the inserted text starts. For example, with text "a ${da", caret 6 and
			// type "date", the '$' is at 2 and the rest "{da" starts with '{' and has no '}', so
			// the text from 2 is replaced and the result is "a ${date}". A '$' directly before the
			// caret is also replaced.
			offset = beforeOffset.lastIndexOf("$");
			if (offset < 0) {
				offset = fOffset;
			} else if (beforeOffset.length() > offset + 1) {
				String substring = beforeOffset.substring(offset + 1);
				// If the text after "$" does not start with "{" or already holds a closed
				// "${...}", the new variable is inserted at the caret instead of replacing it.
				if (substring.charAt(0) != '{' || substring.contains("}")) {
					offset = fOffset;
				}
			}

			// Rebuilds the full document text; everything from the caret onward is appended
			// unchanged after the inserted variable.
			document.set(textArea.substring(0, offset) + "${"
					+ fTemplateVariableResolver.getType() + "}"
					+ textArea.substring(fOffset));

			// Puts the caret just past the closing brace: the start plus the type length plus 3
			// for '$', '{' and '}'. In the example above, 2 + 4 + 3 = 9, the end of "a ${date}".
			fSelection = new Point(offset + fTemplateVariableResolver.getType().length() + 3, 0);
		}

		public String getAdditionalProposalInfo() {
			return fTemplateVariableResolver.getDescription();
		}

		public IContextInformation getContextInformation() {
			return null;
		}

		public String getDisplayString() {
			return fTemplateVariableResolver.getType();
		}

		public Image getImage() {
			return null;
		}

		public Point getSelection(IDocument document) {
			return fSelection;
		}

		/**
		 * Orders proposals by resolver type for Collections.sort; equal types yield 1 rather than
		 * 0.
		 */
		public int compareTo(FileTemplateCompletionProposal proposal) {
			if (this.getDisplayString().compareTo(proposal.getDisplayString()) < 0) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	private TemplateContextType fTemplateContextType;

	public FileTemplateContentAssistProcessor(
			TemplateContextType templateContextType) {

		fTemplateContextType = templateContextType;

	}

	/**
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer,
	 *      int)
	 */
	public ICompletionProposal[] computeCompletionProposals(
			ITextViewer viewer, int offset) {

		if (fTemplateContextType != null) {
			ArrayList<FileTemplateCompletionProposal> completionProposals = new ArrayList<FileTemplateCompletionProposal>();
			String documentTextData = viewer.getDocument().get();

			int sequentialOffset = 0;
			String functionName = "";

			// Trace for text "${da" with caret 4: the '$' is at 0, the next character is '{', and
			// functionName is "da", so types such as "date" match. With "${" and caret 2 the
			// prefix is empty and every type matches. A '$' immediately before the caret skips
			// this block.
			String substring = documentTextData.substring(0, offset);
			sequentialOffset = substring.lastIndexOf("$");
			if (sequentialOffset != -1 && sequentialOffset + 1 != offset) {
				Character nextChar = documentTextData
						.charAt(sequentialOffset + 1);
				if (nextChar == '{') {
					functionName = documentTextData.substring(sequentialOffset + 2, offset);

					Iterator resolvers = fTemplateContextType.resolvers();
					while (resolvers.hasNext()) {
						TemplateVariableResolver tvr = (TemplateVariableResolver) resolvers
								.next();
						if (tvr.getType().startsWith(functionName)) {
							completionProposals.add(new FileTemplateCompletionProposal(tvr, offset));
						}
					}
				}
			}

			// Falls back to all resolvers when the prefix matched none, the last '$' is not
			// followed by '{', or there is no '$' at all. The result is empty only if the context
			// type has no resolvers.
			if (completionProposals.size() == 0) {
				completionProposals = getAllCompletionProposals(offset);
			}

			Collections.sort(completionProposals);

			return completionProposals
					.toArray(new FileTemplateCompletionProposal[completionProposals.size()]);
		} else {
			// Without a context type, null is returned instead of an empty array.
			return null;
		}
	}

	/**
	 * Every proposal gets the same caret offset; apply later decides how much text before it to
	 * replace.
	 */
	private ArrayList<FileTemplateCompletionProposal> getAllCompletionProposals(
			int offset) {
		ArrayList<FileTemplateCompletionProposal> completionProposals = new ArrayList<FileTemplateCompletionProposal>();

		Iterator resolvers = fTemplateContextType
				.resolvers();
		while (resolvers.hasNext()) {
			TemplateVariableResolver tvr = (TemplateVariableResolver) resolvers
					.next();
			completionProposals.add(new FileTemplateCompletionProposal(tvr,
					offset));
		}
		return completionProposals;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer,
	 *      int)
	 */
	public IContextInformation[] computeContextInformation(
			ITextViewer viewer, int offset) {
		return null;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Typing '$' opens assist automatically. The caret then sits right after that '$', so the
		// prefix block is skipped and all variables are offered.
		return new char[] { '$' };
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
	 */
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
	 */
	public String getErrorMessage() {
		return null;
	}
}
