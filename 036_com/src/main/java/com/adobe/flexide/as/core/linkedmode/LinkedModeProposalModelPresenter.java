package com.adobe.flexide.as.core.linkedmode;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.link.ProposalPosition;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

/**
 * Puts a text viewer into linked mode for a {@link LinkedModeProposalModel}: the positions of each
 * group are edited together, and groups with proposals show them as choices.
 */
public class LinkedModeProposalModelPresenter
{
    public void enterLinkedMode(ITextViewer viewer, LinkedModeProposalModel model) throws BadLocationException
    {
        IDocument document = viewer.getDocument();
        LinkedModeModel linkedModel = new LinkedModeModel();
        boolean hasPositions = false;

        for (LinkedModeProposalPositionGroup group : model.getPositionGroups())
        {
            // Empty groups are dropped, because a linked group needs at least one position.
            if (group.getPositions().isEmpty())
                continue;
            LinkedPositionGroup linkedGroup = new LinkedPositionGroup();
            ICompletionProposal[] proposals = group.getProposals();
            for (LinkedModeProposalPositionGroup.SequencedPosition sp : group.getPositions())
            {
                Position pos = sp.position;
                // Every position of the group shares the same proposal array; a group with no
                // proposals uses plain linked positions.
                if (proposals.length > 0)
                    linkedGroup.addPosition(new ProposalPosition(document, pos.getOffset(), pos.getLength(), sp.sequence, proposals));
                else
                    linkedGroup.addPosition(new LinkedPosition(document, pos.getOffset(), pos.getLength(), sp.sequence));
            }
            linkedModel.addGroup(linkedGroup);
            hasPositions = true;
        }

        // With no positions there is nothing to link, so the viewer is left as it is.
        if (!hasPositions)
            return;

        // forceInstall makes any conflicting linked mode on the document exit instead of failing.
        linkedModel.forceInstall();

        LinkedModeUI ui = new EditorLinkedModeUI(linkedModel, viewer);
        Position end = model.getEndPosition();
        if (end != null)
            ui.setExitPosition(viewer, end.getOffset(), 0, model.getSequence());
        // Tab wraps from the last stop to the first, unless this session is nested in another one.
        ui.setCyclingMode(LinkedModeUI.CYCLE_WHEN_NO_PARENT);
        ui.enter();
    }
}
