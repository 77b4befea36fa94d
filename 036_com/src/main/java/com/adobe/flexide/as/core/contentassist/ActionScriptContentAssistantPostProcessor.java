/*
 * After an ActionScript completion proposal is applied, either replaces the inserted short name
 * with its qualified name or adds an import for it, all within one sequential document rewrite
 * session. postProcess finds the inserted text by stepping back from the caret by the replacement
 * length. It checks the code-model node at that spot while holding the shared code-model lock. It
 * falls back to the import only when no qualified replacement was attempted. hasPostProcessAction
 * reports whether a proposal asks for this step at all.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexContentAssistantPostProcessListener;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;

public class ActionScriptContentAssistantPostProcessor implements
		IFlexContentAssistantPostProcessListener {

	@Override
	public void postProcess(ITextViewer iViewer,
			IFlexCompletionProposal iProposal) {
		if (iProposal instanceof ActionScriptCompletionProposal) {
			IDocument doc = iViewer.getDocument();
			if (doc instanceof IASModel) {
				boolean doImport = true;
				((ActionScriptCompletionProposal) iProposal).prepareToPostProcess();

				// The cast assumes the IASModel document also implements IDocumentExtension4. The
				// finally block always stops the session, even on the early return below.
				IDocumentExtension4 docExt = (IDocumentExtension4) doc;
				DocumentRewriteSession session = docExt
						.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);

				try {
					try {
						// Start of the inserted text: with the caret at 20 after inserting
						// "Button" (length 6), the offset is 14.
						int offset = iViewer.getSelectedRange().x
								- iProposal.getReplacementString().length();

						if (((ActionScriptCompletionProposal) iProposal)
								.shouldInsertQualifiedName((IASModel) doc, offset)) {
							int len = iProposal.getReplacementString().length();

							char c = doc.getChar(iViewer.getSelectedRange().x);

							if (!CMFactory.getASIdentifierAnalyzer()
									.isValidIdentifierPart(c)) {
								offset--;
							}

							String str = doc.get(offset, len);
							// The qualified name goes in only if the document still holds exactly
							// the proposal text there and the node at that offset is a NAME
							// identifier.
							if (str != null
									&& str.compareTo(iProposal
											.getReplacementString()) == 0) {
								boolean shouldReplace = false;
								synchronized (CMFactory.getLockObject()) {
									IASNode root = ((IASModel) doc)
											.getBaseFileNode();
									ASOffsetInformation ai = new ASOffsetInformation(
											offset, root);
									IASNode node = ai.getContainingNode();

									if (node instanceof IIdentifierNode) {
										if (((IIdentifierNode) node)
												.getIdentifierType() == IIdentifierNode.IdentifierType.NAME)
											shouldReplace = true;

									}
								}

								if (shouldReplace)
									doc.replace(
											offset,
											len,
											((ActionScriptCompletionProposal) iProposal)
													.getQualifiedName());
								// Once the text matches, the import is skipped whether or not the
								// replacement was made.
								doImport = false;
							}
						}
					} catch (BadLocationException e) {
						// Ignore this and try the import operation.
					}

					if (doImport) {
						int offset = iViewer.getSelectedRange().x
								- iProposal.getReplacementString().length();

						synchronized (CMFactory.getLockObject()) {
							IASNode root = ((IASModel) doc).getBaseFileNode();
							ASOffsetInformation ai = new ASOffsetInformation(
									offset, root);

							IASNode node = ai.getContainingNode();
							// No import is added when the inserted text sits inside an import
							// statement.
							if ((node != null) && (node.getAncestorOfType(IImportNode.class) != null)) {
								return;
							}
						}

						((ActionScriptCompletionProposal) iProposal).applyImport(
								iViewer.getSelectedRange().x, (IASModel) doc);
					}
				} finally {
					// Stop the session
					((IDocumentExtension4) doc).stopRewriteSession(session);
				}
			}
		}
	}

	@Override
	public boolean hasPostProcessAction(ITextViewer iViewer,
			IFlexCompletionProposal iProposal) {
		boolean retVal = false;
		// Other proposal types never get post-processing.
		if (iProposal instanceof ActionScriptCompletionProposal) {
			retVal = ((ActionScriptCompletionProposal) iProposal)
					.hasPostProcessBehavior();
		}

		return retVal;
	}

}
