/*
 * A collapsible group in a properties form: a SectionHeading strip above a body Composite that an
 * ISectionContent fills. Clicking the heading flips the expanded flag and updates the heading's
 * indicator. On expand, the content is asked to create its controls in the body, and the parent is
 * laid out again. SectionLayout sizes the section as the heading height plus, when expanded, the
 * body height last read from the content. The content is disposed together with the section.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Section is a special kind of composite that works within a
 * ScrolledComposite when grouping items. It shows a clickable heading and a
 * body that is filled with its content when the section is expanded.
 *
 */
public class Section extends Composite
{
    SectionHeading myHeading;
    Composite myBody;
    /**
     * Cached content height, refreshed by updateBodyHeight on flushing layouts and after content
     * is created. It is zero until then.
     */
    int myBodyHeight;
    /**
     * False at construction, so a new section shows only its heading.
     */
    boolean myIsExpanded;
    private ISectionContent mySectionContent;
    private IPropertiesModel myModel;

    /**
     * Layout manager for the Section
     */
    private class SectionLayout extends Layout
    {
        /**
         * Ignores the width hint and takes the width from the parent's current width. The height
         * is the heading height plus the body height when expanded. For example, a 20-pixel
         * heading with a 150-pixel body gives 170 expanded and 20 collapsed. A hidden section
         * reports (-1, -1). On any exception the error is logged and the incoming hints are
         * returned.
         */
        protected Point computeSize(Composite inComposite, int inWHint, int inHHint, boolean inFlush)
        {
            try
            {
                // if the section is hidden, still return an empty size
                if (!getVisible())
                {
                    return new Point(-1, -1);
                }
                // refresh the body height when flushing cached sizes
                if (inFlush)
                {
                    updateBodyHeight();
                }
                // the width follows the parent's size
                int theHintWidth = inComposite.getParent().getSize().x;
                int theHeadingHeight = myHeading.computeSize(-1, -1, inFlush).y;
                int theBodyHeight = (myIsExpanded ? myBodyHeight : 0);
                return new Point(theHintWidth, theHeadingHeight + theBodyHeight);
            }
            catch(Exception e)
            {
                FlexBuilderEditorCore.log("Error computing PI section size", e);
            }
            return new Point(inWHint, inHHint);
        }
        
        /**
         * The heading takes the top strip of the client area and the body sits directly below it.
         * When the section is collapsed the body gets zero height, and when it is hidden both
         * parts get zero height.
         */
        protected void layout(Composite inComposite, boolean inFlush)
        {
            try
            {
                if (inFlush)
                {
                    updateBodyHeight();
                }
                Rectangle theBounds = inComposite.getClientArea();
                int theHeadingHeight = (getVisible()) ? myHeading.computeSize(-1, -1, inFlush).y : 0;
                int theBodyHeight = (myIsExpanded && getVisible()) ? myBodyHeight : 0;
                
                myHeading.setBounds(theBounds.x, theBounds.y, theBounds.width, theHeadingHeight);
                myBody.setBounds(theBounds.x, theHeadingHeight, theBounds.width, theBodyHeight);
            }
            catch(Exception e)
            {
                FlexBuilderEditorCore.log("Error laying out PI section", e);
            }
        }
    }

    /**
     * Starts collapsed with no content built. Content is created only through createContent or
     * setExpanded(true). FillLayout makes the Composite the content returns fill the body.
     */
    public Section(Composite inParent, String inHeading, ISectionContent inContent,  IPropertiesModel inModel)
    {
        super(inParent, SWT.NONE);
        
        myHeading = new SectionHeading(this, inHeading);
        myBody = new Composite(this, SWT.NONE);
        myBodyHeight = 0;
        myIsExpanded = false;
        mySectionContent = inContent;
        myModel = inModel;

        setLayout(new SectionLayout());
        myBody.setLayout(new FillLayout());
        
        myHeading.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseUp(MouseEvent inEvent)
            {
                doHeadingClick(inEvent);
            }
        });

        // Lets the content release its own resources when the section is disposed.
        addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e) {
                mySectionContent.dispose();
            }
        });
    }

    /**
     * Null content yields a body height of zero.
     */
    private void updateBodyHeight()
    {
        myBodyHeight  = (mySectionContent != null) ? mySectionContent.getHeight() : 0;
    }

    /**
     * Flips the flag and passes the new value through setExpanded, so the indicator and content
     * creation follow it. Focus moves to the heading, and the parent is laid out again so the new
     * section height takes effect.
     */
    void doHeadingClick(MouseEvent inEvent)
    {
        myIsExpanded = !myIsExpanded;
        setExpanded(myIsExpanded);
        
        myHeading.setFocus();
        getParent().layout(true);
    }

    public boolean getExpanded()
    {
        return myIsExpanded;
    }

    /**
     * Checks visibility again first: a hidden section builds nothing and returns null. Otherwise
     * the content creates its controls in the body, the body height is read once those controls
     * exist, and the parent is laid out again.
     */
    public Control createContent()
    {
        updateVisibility();
        if (!getVisible())
            return null;
        
        Composite content = mySectionContent.createContent(myBody, myModel);
        updateBodyHeight();
        getParent().layout(true);
        return content;
    }

    public String getHeading()
    {
        return myHeading.myTitle;
    }

    /**
     * Passing false only swaps the indicator. The body's controls remain, but the next layout
     * gives the body zero height.
     */
    public void setExpanded(boolean isExpanded)
    {
        myIsExpanded = isExpanded;
        myHeading.setExpanded(myIsExpanded);
        if (myIsExpanded)
        {
            createContent();
        }
    }

    /**
     * Asks the content whether it applies to the model, then applies the answer to the section,
     * the body and the heading alike.
     */
    public void updateVisibility()
    {
        setVisible(mySectionContent.isVisible(myModel));
        myBody.setVisible(getVisible());
        myHeading.setVisible(getVisible());
    }

}
