package com.adobe.flexide.as.core.linkedmode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A named group of document positions that are edited together in linked mode, with the values
 * offered as choices at each of them.
 */
public class LinkedModeProposalPositionGroup
{
    /**
     * A value offered at the positions of a group: choosing it replaces the linked position that
     * holds the caret.
     */
    public static class LinkedModeProposal implements ICompletionProposal, ICompletionProposalExtension2
    {
        private String fDisplayString;
        private String fReplacementString;
        private Image fImage;

        public LinkedModeProposal(String value, Image image)
        {
            // One string, both shown in the popup and inserted.
            this(value, value, image);
        }

        public LinkedModeProposal(String displayString, String replacementString, Image image)
        {
            fDisplayString = displayString;
            fReplacementString = replacementString;
            fImage = image;
        }

        public String getReplacementString()
        {
            return fReplacementString;
        }

        public void apply(IDocument document)
        {
            // only applied through the viewer, where the linked position is known
        }

        public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
        {
            IDocument document = viewer.getDocument();
            // The linked mode installed at the caret; with none, the session has ended and nothing
            // is replaced.
            LinkedModeModel model = LinkedModeModel.getModel(document, offset);
            if (model == null)
                return;
            // A zero-length probe at the caret finds the linked position that includes the caret
            // offset.
            LinkedPosition position = model.findPosition(new LinkedPosition(document, offset, 0, LinkedPositionGroup.NO_STOP));
            if (position == null)
                return;
            try
            {
                document.replace(position.getOffset(), position.getLength(), fReplacementString);
            }
            catch (BadLocationException e)
            {
                // the position left the document: nothing to replace
            }
        }

        public Point getSelection(IDocument document)
        {
            // Null leaves the caret where linked mode puts it after the replacement.
            return null;
        }

        public String getAdditionalProposalInfo()
        {
            return null;
        }

        public String getDisplayString()
        {
            return fDisplayString;
        }

        public Image getImage()
        {
            return fImage;
        }

        public IContextInformation getContextInformation()
        {
            return null;
        }

        public void selected(ITextViewer viewer, boolean smartToggle)
        {
        }

        public void unselected(ITextViewer viewer)
        {
        }

        public boolean validate(IDocument document, int offset, DocumentEvent event)
        {
            // Always valid, so typing does not filter the popup.
            return true;
        }
    }

    /**
     * A document position of the group with its place in the tab order.
     */
    static class SequencedPosition
    {
        final Position position;
        /**
         * NO_STOP for a position that only follows the others; otherwise its place in the tab
         * order.
         */
        final int sequence;

        SequencedPosition(Position position, int sequence)
        {
            this.position = position;
            this.sequence = sequence;
        }
    }

    private String fName;
    private List<SequencedPosition> fPositions = new ArrayList<SequencedPosition>();
    private List<LinkedModeProposal> fProposals = new ArrayList<LinkedModeProposal>();

    public LinkedModeProposalPositionGroup(String name)
    {
        fName = name;
    }

    public String getName()
    {
        return fName;
    }

    /**
     * Adds a position that the tab key does not stop at on its own; it follows the edits of the
     * other positions of the group.
     */
    public void addPosition(Position position)
    {
        addPosition(position, LinkedPositionGroup.NO_STOP);
    }

    /**
     * Adds a position with its place in the tab order.
     */
    public void addPosition(Position position, int sequence)
    {
        fPositions.add(new SequencedPosition(position, sequence));
    }

    public void addProposal(LinkedModeProposal proposal)
    {
        fProposals.add(proposal);
    }

    public void addProposal(String displayString, String replacementString, Image image)
    {
        fProposals.add(new LinkedModeProposal(displayString, replacementString, image));
    }

    List<SequencedPosition> getPositions()
    {
        // The live list, with positions in the order they were added.
        return fPositions;
    }

    ICompletionProposal[] getProposals()
    {
        // A new array on each call; all positions of the group share the same proposals.
        return fProposals.toArray(new ICompletionProposal[fProposals.size()]);
    }
}
