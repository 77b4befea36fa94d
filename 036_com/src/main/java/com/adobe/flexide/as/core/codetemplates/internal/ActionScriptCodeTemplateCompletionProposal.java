/*
 * Inserts an ActionScript code template at the completion point and sets up its variables for
 * editing. apply evaluates the template through the ActionScript document context, replaces the
 * target range with the result, and registers document positions for the start and for each
 * variable occurrence. Those positions move with the text while default indentation is applied,
 * and their updated offsets are passed to linked-mode setup before they are removed. The
 * replacement range comes from the context's completion offset and length, or from fRegion for
 * other contexts. indentProposalInfo re-indents preview text in a scratch document.
 */
package com.adobe.flexide.as.core.codetemplates.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.codetemplates.CodeTemplateCompletionProposal;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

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

public class ActionScriptCodeTemplateCompletionProposal extends CodeTemplateCompletionProposal
{
    public ActionScriptCodeTemplateCompletionProposal(Template template, TemplateContext context, IRegion region, Image image, int relevance)
    {
        super(template, context, region, image, relevance);
    }

    public ASType getHintType()
    {
        return ASType.TEMPLATES;
    }

    /**
     * If evaluation fails or a document offset is invalid, nothing is inserted and fSelectedRegion
     * falls back to fRegion.
     */
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
    {
        IFlexDocument document = (IFlexDocument) viewer.getDocument();

        try
        {
            // The offset is read before and after evaluation, and posOffset is the difference
            // between the two. This allows for evaluation, which includes imports, moving the
            // completion point.
            getContext().setReadOnly(false);
            TemplateBuffer buffer;

            // save old offset
            int oldReplaceOffset = getReplacementOffset();

            try
            {
                buffer = ((ActionScriptDocumentTemplateContext) getContext()).evaluateWithImport(getTemplate());
            }
            catch (TemplateException e)
            {
                fSelectedRegion = fRegion;
                return;
            }

            TemplateVariable[] positionVars = buffer.getVariables();
            int oldOffset = getReplacementOffset();

            int posOffset = oldOffset - oldReplaceOffset;
            // Example: the completion starts at 100 with length 3, offset is 103, and evaluation
            // shifts it by 20. Then bufferEnd is max(123, 20 + 103) = 123 and deltaLength is 3.
            int bufferEnd = Math.max(getReplacementEndOffset(), posOffset + offset);
            String bufferString = buffer.getString();
            int deltaLength = bufferEnd - oldOffset;

            boolean lineSelectionVariablePresent = false;
            for (int f = 0; f < positionVars.length; f++)
            {
                if (positionVars[f].getType().equals("line_selection")) //$NON-NLS-1$
                {
                    lineSelectionVariablePresent = true;
                    break;
                }
            }

            // When the range would run past the document end, or a line_selection variable exists
            // and the caller's offset differs from the completion start, only the text up to the
            // shifted caller offset is replaced.
            if (oldOffset + deltaLength > document.getLength() || (lineSelectionVariablePresent && (oldOffset != offset)))
                deltaLength = posOffset + offset - oldOffset;

            document.replace(oldOffset, deltaLength, bufferString);

            // This records the insertion start so its offset stays current after indentation
            // changes the text in front of it.
            Position position = new Position(oldOffset);
            document.addPosition(position);

            Map<TemplateVariable, Position[]> aPositions = new HashMap<TemplateVariable, Position[]>();
            for (int f = 0; f != positionVars.length; f++)
            {
                TemplateVariable aVar = positionVars[f];

                int[] offsets = aVar.getOffsets();
                int length = aVar.getLength();

                Position[] aVarPositions = new Position[offsets.length];
                for (int g = 0; g < offsets.length; g++)
                {
                    // Variable offsets are relative to the buffer, so adding oldOffset makes them
                    // document offsets. All occurrences share one length.
                    aVarPositions[g] = new Position(offsets[g] + oldOffset, length);
                    document.addPosition(aVarPositions[g]);
                }
                aPositions.put(aVar, aVarPositions);
            }

            // Indentation edits the inserted text, and the positions registered above shift with
            // those edits.
            applyDefaultIndent(document, oldOffset, bufferString.length());

            applyLinkedPositions(viewer, buffer, aPositions, position.getOffset());

            // remove positions
            for (Position[] allPos : aPositions.values())
            {
                // Positions are removed only after linked setup has read them, so the document
                // keeps no stale positions.
                for (int f = 0; f < allPos.length; f++)
                {
                    document.removePosition(allPos[f]);
                }
            }
            document.removePosition(position);

        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log("ActionScriptCodeTemplateCompletionProposal - error while applying the proposal", e); //$NON-NLS-1$
            // The failure is logged, and the selection then reverts to the original region.
            fSelectedRegion = fRegion;
        }
    }

    public Point getSelection(IDocument document)
    {
        return new Point(fSelectedRegion.getOffset(), fSelectedRegion.getLength());
    }

    /**
     * This is the completion offset for ActionScript contexts and the region start otherwise.
     * apply calls it both before and after evaluation.
     */
    protected final int getReplacementOffset()
    {
        int result;
        if (getContext() instanceof ActionScriptDocumentTemplateContext)
        {
            ActionScriptDocumentTemplateContext docContext = (ActionScriptDocumentTemplateContext) getContext();

            result = docContext.getCompletionOffset();
        }
        else
        {
            result = fRegion.getOffset();
        }
        return result;
    }

    /**
     * This is the exclusive end, computed as the start plus the length, from the same source as
     * getReplacementOffset.
     */
    protected final int getReplacementEndOffset()
    {
        int result;
        if (getContext() instanceof ActionScriptDocumentTemplateContext)
        {
            ActionScriptDocumentTemplateContext docContext = (ActionScriptDocumentTemplateContext) getContext();

            result = docContext.getCompletionOffset() + docContext.getCompletionLength();
        }
        else
        {
            result = fRegion.getOffset() + fRegion.getLength();
        }
        return result;
    }

    @Override
    protected String indentProposalInfo(String content)
    {
        // Add left indents to the proposal info string while printing it out
        TemplateContext context = getContext();
        if (context instanceof DocumentTemplateContext)
        {
            IDocument document = ((DocumentTemplateContext) context).getDocument();
            if (document instanceof IFlexDocument)
            {
                // The content is copied into a new document built from the current Flex document,
                // then every line from 0 to endLine - 1 is re-indented. Non-Flex documents and bad
                // locations return the text unchanged.
                BaseAutoIndent indenter = new ASAutoIndent();
                try
                {
                    document = ((IFlexDocument) document).createInstance(content);
                    int endLine = document.getNumberOfLines();
                    indenter.correctIndentation((IFlexDocument) document, 0, endLine - 1);
                    content = document.get();
                }
                catch (BadLocationException e)
                {
                    // keep the content unindented
                }
            }
        }
        return content;
    }
}
