package com.adobe.flexide.as.core;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Point;

/**
 * Region allowing to keep track of the hover offset and the potential selection range
 */
public class FlexHoverRegion extends Region
{
  // The selection aware hover region is the region that should be used when
  // taking action on the hover region. This is either the selection range
  // or this hover region itself if no selection exists.
  private final IRegion m_selectionAwareRegion;

  public FlexHoverRegion(ITextViewer textViewer, int offset)
  {
    super(offset, 0);

    // Check if the current text viewer has a selection. If so, this selection
    // should be taken into account and the selection-aware region should return
    // the selection range.
    Point prevSelectionRange = textViewer.getSelectedRange();
    // The selection is used only when it contains the hover offset. The end is exclusive, so for a
    // selection at 10 with length 5, offsets 10 to 14 qualify. An empty selection never matches.
    if ((prevSelectionRange.x <= offset) && (prevSelectionRange.x + prevSelectionRange.y > offset))
    {
      m_selectionAwareRegion = new Region(prevSelectionRange.x, prevSelectionRange.y);
    }
    else
    {
      m_selectionAwareRegion = this;
    }
  }

  public IRegion getSelectionAwareHoverRegion() 
  {
    return m_selectionAwareRegion;
  }
}
