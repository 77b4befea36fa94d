/*
 * Content Composite for a ScrolledComposite. On every layout it sets the parent's minimum size to
 * a fixed width and to the content's natural height, so the parent scrolls once the content grows
 * taller than the view.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public class NaturalHeightScrollable extends Composite
{
    private int minWidth;

    public NaturalHeightScrollable(ScrolledComposite inParent, int inStyles, int inFixedMinWidth)
    {
        super(inParent, inStyles);
        minWidth = inFixedMinWidth;
    }

    @Override
    public void layout(boolean inFlush, boolean inAll)
    {
        ScrolledComposite theParent = (ScrolledComposite)this.getParent();
        // The minimum size is set before the children are laid out.
        theParent.setMinSize(minWidth, this.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        super.layout(inFlush, inAll);
    }
}
