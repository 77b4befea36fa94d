/*
 * Builds the scrollable property form: a container inside a ScrolledComposite holding three
 * collapsible Section widgets (general, style and layout), stacked top to bottom by a custom
 * layout. populateSections creates content only for expanded sections and reruns whenever a
 * non-null attribute list arrives; a null list hides the container instead. Expanded states are
 * saved to and restored from dialog settings keyed by each section's heading. Focus changes on the
 * container and calls to setFocus switch the editor to document actions.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.EditorActions;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;

public class FormSections implements IAttributesPanel {

    private ScrolledComposite myScroller;
    Composite myContainer;
    Section[] mySections;
    private AttributeItem[] myAttributes;
    private EditorActions myEditorActions;

    /**
     * Stacks the sections vertically at their preferred sizes. Both methods iterate
     * ourSectionCount sections, which must match the entries in mySections; if anything throws,
     * computeSize falls back to the hints and layout stops at the failing step.
     */
    private class ContainerLayout extends Layout {

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
         */
        @Override
        protected Point computeSize(Composite inComposite, int inWHint, int inHHint, boolean inFlush) {
            try {

                // Width starts at MINIMUM_WIDTH, is capped by the parent's current width, then
                // raised to the widest section; a 200-pixel parent with sections preferring 180
                // and 300 gives 300, while sections all narrower than 200 give 200.
                int maxWidth = FormSections.MINIMUM_WIDTH;

                Composite parent = inComposite.getParent();
                Point parentSize = parent.getSize();

                if (parentSize.x < maxWidth)
                    maxWidth = parentSize.x;

                // Height is the sum of the sections' preferred heights, since they are stacked
                // with no gaps.
                int height = 0;
                // XXX Get vertical size of each child.
                for (int i = 0; i < ourSectionCount; i++) {

                    // Get the width of each child.
                    Point theSectPreferredSize = mySections[i].computeSize(-1, -1, inFlush);

                    // Add the height.
                    height += theSectPreferredSize.y;

                    // Max the width.
                    if (theSectPreferredSize.x > maxWidth)
                        maxWidth = theSectPreferredSize.x;
                }

                return new Point(maxWidth, height);
            } catch (Exception e) {

            }

            return new Point(inWHint, inHHint);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
         */
        @Override
        protected void layout(Composite inComposite, boolean inFlush) {
            try {

                Rectangle theContainerRect = inComposite.getClientArea();

                // XXX Set position of each child.
                int yCoord = theContainerRect.y;

                for (int i = 0; i < ourSectionCount; i++) {

                    Point theSectionSize = mySections[i].computeSize(-1, -1, inFlush);

                    mySections[i].setBounds(theContainerRect.x, yCoord, theSectionSize.x, theSectionSize.y);

                    yCoord += theSectionSize.y;
                }

                // After the sections are placed, the container is resized to its client width and
                // the total stacked height, which gives the scroller the extent it scrolls over.
                myContainer.setSize(theContainerRect.width, yCoord);
            } catch (Exception e) {

            }
        }

    }

    public static final int MINIMUM_WIDTH = 253;

    /**
     * Must equal the number of sections the constructor creates; the layout loops use this
     * constant while the other loops use mySections.length.
     */
    private static final int ourSectionCount = 3;
    private static final int SCROLL_SIZE = 20;
    private static final int PAGE_SCROLL_SIZE = 50;

    // The content margin from the left/right edge.
    public static final int CONTENT_MARGIN = 10 + 3;

    /**
     * Order matters here. The sections must exist before populateSections and the layout use them.
     * The container is sized by computeSize last, after the layout is installed, with its width
     * then forced to MINIMUM_WIDTH.
     */
    public FormSections(Composite inParent, IPropertiesModel inModel, EditorActions inEditorActions) {

        myScroller = new ScrolledComposite(inParent, SWT.V_SCROLL | SWT.H_SCROLL);

        myContainer = new Composite(myScroller, SWT.NONE);

        mySections = new Section[ourSectionCount];

        mySections[0] = new Section(myContainer, FormMessages.getString("FormSections.General"), new GeneralContent(), inModel);

        mySections[1] = new Section(myContainer, FormMessages.getString("FormSections.Style"), new StyleContent(), inModel);

        mySections[2] = new Section(myContainer, FormMessages.getString("FormSections.Layout"), new LayoutContent(), inModel);

        myEditorActions = inEditorActions;

        populateSections();

        myContainer.setLayout(new ContainerLayout());

        // Gaining focus and losing focus both switch the editor to document actions.
        myContainer.addFocusListener(new FocusAdapter() {

            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.FocusAdapter#focusGained(org.eclipse.swt.events.FocusEvent)
             */
            @Override
            public void focusGained(FocusEvent e) {
                myEditorActions.useDocumentActions();
            }

            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt.events.FocusEvent)
             */
            @Override
            public void focusLost(FocusEvent e) {
                myEditorActions.useDocumentActions();
            }

        });

        myScroller.setContent(myContainer);

        // With horizontal expansion on, the scroller stretches the container to the visible width
        // but not below 256 pixels; narrower views get a horizontal scrollbar.
        myScroller.setMinWidth(256);
        myScroller.setExpandHorizontal(true);

        ScrollBar vScroll = myScroller.getVerticalBar();
        // Each scrollbar is null-checked because SWT returns null when the control has none; arrow
        // clicks move 20 pixels and page clicks 50.
        if (vScroll != null) {
            vScroll.setIncrement(SCROLL_SIZE);
            vScroll.setPageIncrement(PAGE_SCROLL_SIZE);
        }

        ScrollBar hScroll = myScroller.getHorizontalBar();
        if (hScroll != null) {
            hScroll.setIncrement(SCROLL_SIZE);
            hScroll.setPageIncrement(PAGE_SCROLL_SIZE);
        }

        Point mySize = myContainer.computeSize(-1, -1);
        mySize.x = MINIMUM_WIDTH;
        myContainer.setSize(mySize);
    }

    /**
     * Initialize all of the property sections.
     */
    private void populateSections() {

        // Redraw is suspended while section content is created, so the container repaints once
        // afterwards instead of after each control is added.
        myContainer.setRedraw(false);
        for (int i = 0; i < ourSectionCount; i++) {

            // Only create contents for visible sections.
            if (mySections[i].getExpanded()) {
                mySections[i].createContent();
            }
        }

        myContainer.setRedraw(true);

        // Redraw the parent.
        myContainer.getParent().redraw();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel#getControl()
     */
    public Control getControl() {

        // Don't return handle if disposed.
        return !myScroller.isDisposed() ? myScroller : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel#setFocus()
     */
    public void setFocus() {
        myScroller.forceFocus();
        myEditorActions.useDocumentActions();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel#setDisplayAttributeList(com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem[])
     */
    public void setDisplayAttributeList(AttributeItem[] inAttributes) {

        // A null list hides the form; any other list, including an empty one, shows it and
        // rebuilds the content of the expanded sections.
        myAttributes = inAttributes;

        if (myAttributes == null) {

            myContainer.setVisible(false);
        } else {

            myContainer.setVisible(true);
            populateSections();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel#updateAttribute(com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder)
     */
    public void updateAttribute(IAttributeHolder inHolder) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel#applyEditorValue()
     */
    public void applyEditorValue() {
    }

    /**
     * Refresh the content for visible forms.
     */
    public void switchDisplayAttributeList(AttributeItem[] inAttributes) {
        myAttributes = inAttributes;

        if (myAttributes == null) {

            // Unlike setDisplayAttributeList, this checks that the container is not disposed
            // first, so a call after disposal does nothing.
            if (!myContainer.isDisposed())
                myContainer.setVisible(false);
        } else {

            if (!myContainer.isDisposed()) {
                myContainer.setVisible(true);
                populateSections();
            }
        }
    }

    /**
     * Dispose of the control.
     */
    public void dispose() {

        // Sections are disposed before the container and the scroller that hold them.
        for (int i = 0; i < mySections.length; i++) {
            mySections[i].dispose();
        }

        myContainer.dispose();
        myScroller.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel#saveSettings(org.eclipse.jface.dialogs.IDialogSettings)
     */
    public void saveSettings(IDialogSettings inSettings) {

        // Save the sections heading and expanded states.
        for (int i = 0; i < mySections.length; i++) {
            // Keys are the section headings, which come from the message bundle, so saved states
            // follow the localized heading text.
            inSettings.put(mySections[i].getHeading(), mySections[i].getExpanded());
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel#restoreSettings(org.eclipse.jface.dialogs.IDialogSettings)
     */
    public void restoreSettings(IDialogSettings inSettings) {

        for (int i = 0; i < mySections.length; i++) {

            // A section with no saved entry defaults to expanded.
            if (inSettings.get(mySections[i].getHeading()) != null) {
                mySections[i].setExpanded(inSettings.getBoolean(mySections[i].getHeading()));
            } else {
                mySections[i].setExpanded(true);
            }
        }
    }
}
