package com.adobe.flexide.as.core.linkedmode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Position;

/**
 * The position groups of one linked mode session and the position the caret goes to when the
 * session is left.
 */
public class LinkedModeProposalModel
{
    private List<LinkedModeProposalPositionGroup> fGroups = new ArrayList<LinkedModeProposalPositionGroup>();
    /**
     * Null leaves linked mode without an exit position.
     */
    private Position fEndPosition;
    /**
     * Until it is set, the exit position sorts after every stop in the tab order.
     */
    private int fSequence = Integer.MAX_VALUE;

    public void addPositionGroup(LinkedModeProposalPositionGroup group)
    {
        fGroups.add(group);
    }

    /**
     * Sets the exit position of linked mode.
     */
    public void setEndPosition(Position position)
    {
        fEndPosition = position;
    }

    /**
     * Sets the place of the exit position in the tab order.
     */
    public void setSequence(int sequence)
    {
        fSequence = sequence;
    }

    List<LinkedModeProposalPositionGroup> getPositionGroups()
    {
        // The live list, in the order the groups were added; the presenter installs them in that
        // order.
        return fGroups;
    }

    Position getEndPosition()
    {
        return fEndPosition;
    }

    int getSequence()
    {
        return fSequence;
    }
}
