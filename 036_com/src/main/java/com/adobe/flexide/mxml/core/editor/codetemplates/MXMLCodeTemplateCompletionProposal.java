/*
 * Applies an evaluated MXML template to the document, re-indents it and starts linked editing of
 * its variables. apply evaluates the template in its context and works out the range to replace,
 * then inserts the text. It registers a document position for the exit point and one for each
 * variable occurrence, so the indentation pass moves them along with the text. Those positions go
 * to applyLinkedPositions and are removed afterwards. getSelection reports fSelectedRegion, which
 * apply resets to fRegion on failure. indentProposalInfo re-indents preview text in a scratch
 * document.
 */
package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.as.core.codetemplates.CodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Code Template completions for MXML editors 
 */
public class MXMLCodeTemplateCompletionProposal extends
		CodeTemplateCompletionProposal 
{
	public MXMLCodeTemplateCompletionProposal(Template template,
			TemplateContext context, IRegion region, Image image, int relevance) 
	{
		super(template, context, region, image, relevance);
	}

	/**
	 * Both this and getHintType report TEMPLATES, so the proposal is classed as a template in MXML
	 * content assist.
	 */
	public MXMLCompletionProposal.HintClassification getClassification( ) 
	{
		return MXMLCompletionProposal.HintClassification.TEMPLATES;
	}

	public MXMLCompletionProposal.HintType getHintType( ) 
	{
		return MXMLCompletionProposal.HintType.TEMPLATES;
	}

	// Applies the template, keeping the indentation correct when the template
	// contains a line selection variable.
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		final IFlexDocument document = (IFlexDocument) viewer.getDocument();
		try {
			//reopen the context for further editing
			getContext().setReadOnly(false);

			// store the replacement offset as set by the context
			int oldReplaceOffset = getReplaceOffset();

			TemplateBuffer templateBuffer;
			try {
				// shift below is how far evaluation moved the context's replace offset; it is zero
				// if it did not move.
				templateBuffer= getContext().evaluate(getTemplate());
			} catch (TemplateException x) {
				// On evaluation failure the document is untouched and the selection falls back to
				// the original region.
				fSelectedRegion= fRegion;
				return;
			}

			final TemplateVariable[] variables= templateBuffer.getVariables();

			int start= getReplaceOffset();
			int shift = start - oldReplaceOffset;
			// end is the later of the context's end and the shifted caret; with start 10, no
			// shift, replace end 14 and caret 16, end is 16 and the length is 6.
			int end= Math.max(getReplaceEndOffset(), offset + shift);

			final String text= templateBuffer.getString();
			int replacementLength= end - start;

			boolean lineSelectionVariablePresent = false;
			for (int i = 0; i < variables.length; i++)
			{
				if (variables[i].getType().equals("line_selection"))
				{
					lineSelectionVariablePresent = true;
					break;
				}
			}

			// When the range would run past the document end, or a line_selection variable exists
			// and start is not the caret, the length is cut to end at the shifted caret: start 10,
			// caret 13, shift 0 gives 3.
			final boolean isFullReplacement = start + replacementLength > document.getLength();
			if (isFullReplacement || lineSelectionVariablePresent && start != offset)
			{
				// With a line selection variable the 'end' offset is not used: the
				// currently selected text is not replaced by the template code.
				replacementLength = offset + shift - start;
			}

			document.replace(start, replacementLength, text);

			// Positions registered with the document are updated by later edits, so after
			// indenting, this one still marks where the inserted text begins.
			final Position endPosition= new Position(start);

			document.addPosition(endPosition);

			final Map<TemplateVariable, Position[]> variablePositionInfo= new HashMap<TemplateVariable, Position[]>();
			for (int i= 0; i != variables.length; i++) {
				final TemplateVariable variable= variables[i];
				final int[] offsets= variable.getOffsets();
				final int length= variable.getLength();

				final Position[] positions= new Position[offsets.length];
				for (int j= 0; j < offsets.length; j++) {
					// Variable offsets are relative to the template buffer; adding start makes
					// them document offsets.
					positions[j]= new Position(offsets[j] + start, length);

					document.addPosition(positions[j]);
				}

				variablePositionInfo.put(variable, positions);
			}

			// correct the indentation of the inserted template text
			applyDefaultIndent(document, start, text.length());

			// Runs after indenting, so the offsets passed here already include the inserted
			// whitespace.
			applyLinkedPositions(viewer, templateBuffer, variablePositionInfo, endPosition.getOffset());

			// remove the positions used to track the variables
			for (Position[] positions : variablePositionInfo.values()) {
				for (int i= 0; i < positions.length; i++)
					document.removePosition(positions[i]);
			}

			// Removing the tracking positions stops the document from updating them on later
			// edits.
			document.removePosition(endPosition);
		} catch (BadLocationException e) {
			MXMLCorePlugin.log("MXMLCodeTemplateCompletionProposal - error while applying the proposal", e); //$NON-NLS-1$
			// After a bad location only part of the steps may have run; the selection falls back
			// to the original region.
			fSelectedRegion = fRegion;
		}
	}

	@Override
	public Point getSelection( IDocument document )
	{
		// Relies on fSelectedRegion having been set, either by the superclass or by apply on
		// failure.
		return new Point(fSelectedRegion.getOffset(), fSelectedRegion.getLength());
	}

	/**
	 * Preview text is copied into a new Flex document and every line, 0 to line count minus 1, is
	 * re-indented with the MXML indenter. If the context has no Flex document or indenting throws,
	 * the text is returned unchanged.
	 */
	@Override
	protected String indentProposalInfo(String info)
	{
		TemplateContext context = getContext();
		if (context instanceof DocumentTemplateContext)
		{
			IDocument iDocument = ((DocumentTemplateContext)context).getDocument();
			if (iDocument instanceof IFlexDocument)
			{
				BaseAutoIndent indenter= new MXMLAutoIndent();
				try {
					iDocument = ((IFlexDocument)iDocument).createInstance(info);

					final int endLine = iDocument.getNumberOfLines();
					indenter.correctIndentation((IFlexDocument)iDocument, 0, endLine - 1);

					info = iDocument.get();
				}
				catch (BadLocationException e) { }
			}
		}
		return info;
	}
}
