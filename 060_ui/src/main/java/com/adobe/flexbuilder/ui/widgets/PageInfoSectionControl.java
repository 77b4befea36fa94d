/*
 * Draws a horizontal strip of page names above a page container, using background images to show
 * which page is current. The constructor inserts the strip into the container's parent directly
 * above the container. It removes the parent's first separator label and keeps its layout data so
 * dispose can put a separator back. The strip's grid holds a left edge cell, one PageInfoControl
 * per name and a right edge cell. setCurrentPage recomputes every cell's state so the cell just
 * before the selected one can draw a matching end image. Fonts made for particular platforms are
 * created lazily, cached in fields and disposed with the strip.
 */
package com.adobe.flexbuilder.ui.widgets;

import com.adobe.flexbuilder.ui.UIPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PageInfoSectionControl extends Composite
{
    /**
     * NEXT_SELECTED marks the cell directly left of the selected one, so its right end image can
     * join the selected cell.
     */
    private enum SelectedState
    {
        NONE, IS_SELECTED, NEXT_SELECTED;
    }

    /**
     * Written and read only by setCurrentPage to derive each cell's state.
     */
    private int currentPageIndex = 0;

    /**
     * Each page cell has two columns: the name label and a 14-pixel-wide section whose background
     * image draws the cell's right end.
     */
    private class PageInfoControl extends Composite
    {
        private Label pageText;
        private Composite rightSection;

        public PageInfoControl(Composite parent, String pageName, SelectedState selectedState)
        {
            super(parent, SWT.NONE);
            
            GridLayout layout = new GridLayout(2, false);
            layout.horizontalSpacing = 0;
            layout.verticalSpacing = 0;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            setLayout(layout);
            
            GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
            gd.heightHint = 24;
            setLayoutData(gd);
            
            // INHERIT_DEFAULT lets the label and the end section show this cell's background
            // image.
            setBackgroundMode(SWT.INHERIT_DEFAULT);
            
            pageText = new Label(this, SWT.NONE);
            pageText.setFont(JFaceResources.getFont(JFaceResources.BANNER_FONT));
            pageText.setText(pageName);
            gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            gd.horizontalIndent = 10;
            pageText.setLayoutData(gd);
            
            rightSection = new Composite(this, SWT.NONE);
            gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            gd.heightHint = 24;
            gd.widthHint = 14;
            gd.horizontalIndent = 10;
            rightSection.setLayoutData(gd);
            
            // The outer image fields are instance initializers, which run before the outer
            // constructor body that creates the cells, so they are already set here. This call
            // also replaces the banner font set above.
            setSelected(selectedState);
        }

        /**
         * The selected cell gets the selected background, the selected end image and the bold
         * label font. Every other cell gets the plain background and either the next-selected or
         * the unselected end image.
         */
        public void setSelected(SelectedState selectedState)
        {
            Image background;
            Image endImage;
            if (selectedState == SelectedState.IS_SELECTED)
            {
                background = BKGND_SELECTED_IMAGE;
                endImage = INFO_RIGHT_SELECTED_IMAGE;
                pageText.setFont(getLabelBoldFont());
            }
            else if (selectedState == SelectedState.NEXT_SELECTED)
            {
                background = BKGND_IMAGE;
                endImage = INFO_RIGHT_NEXT_SELECTED_IMAGE;
                pageText.setFont(getLabelFont());
            } 
            else
            {
                background = BKGND_IMAGE;
                endImage = INFO_RIGHT_NO_SELECTED_IMAGE;
                pageText.setFont(getLabelFont());
            }
            setBackgroundImage(background);
            rightSection.setBackgroundImage(endImage);
            // Font changes alter the label width, so the strip is laid out again to resize the
            // cells.
            getParent().layout();
        }
    }

    private PageInfoControl[] pageInfoControls;

    private Composite beginSection;    
    
    
    /**
     * These fonts are created by this control and so are disposed by it; fonts fetched from
     * JFaceResources are not.
     */
    private Font labelFont = null;
    private Font labelBoldFont = null;

    /**
     * Images come from the plug-in's image registry by key, so the registry owns them and returns
     * null for an unknown key.
     */
    private final Image BKGND_IMAGE = UIPlugin.getDefault().getImageRegistry().get(
        "page_control_bkgnd");
    private final Image BKGND_SELECTED_IMAGE = UIPlugin.getDefault().getImageRegistry().get(
        "page_control_bkgnd_selected");
    private final Image BKGND_IMAGE_RIGHT_EDGE = UIPlugin.getDefault().getImageRegistry().get(
        "page_control_right_edge");
    private final Image BKGND_IMAGE_LEFT_EDGE = UIPlugin.getDefault().getImageRegistry().get(
        "page_control_left_edge");
    private final Image BKGND_IMAGE_LEFT_EDGE_SELECTED = UIPlugin.getDefault().getImageRegistry().get(
        "page_control_left_edge_selected");

    private final Image INFO_RIGHT_SELECTED_IMAGE = UIPlugin.getDefault().getImageRegistry().get(
        "page_info_right_selected");
    private final Image INFO_RIGHT_NEXT_SELECTED_IMAGE = UIPlugin.getDefault().getImageRegistry().get(
        "page_info_right_nextselected");
    private final Image INFO_RIGHT_NO_SELECTED_IMAGE = UIPlugin.getDefault().getImageRegistry().get(
        "page_info_right_noselected");

    /**
     * Non-null only while a separator removed by the constructor still needs restoring; it is
     * cleared after restoration so a second dispose adds nothing.
     */
    private Object savedLayoutData = null;
    private Composite pageContainer;

    public void dispose()
    {
        // Restore the separator removed by the constructor
        if (savedLayoutData != null)
        {
            // The new separator is placed directly above the page container, back between the
            // strip and the pages.
            Label separator = new Label(pageContainer.getParent(), SWT.SEPARATOR | SWT.HORIZONTAL);
            separator.setLayoutData(savedLayoutData);
            separator.moveAbove(pageContainer);
            savedLayoutData = null;
        }
        
        if (labelFont != null && !labelFont.isDisposed())
        {
            labelFont.dispose();
        }

        if (labelBoldFont != null && !labelBoldFont.isDisposed())
        {
            labelBoldFont.dispose();
        }

        super.dispose();
    }

    /**
     * On Windows, a bold copy of the dialog font is built once and cached. Elsewhere the shared
     * banner font is returned and is not owned here.
     */
    private Font getLabelBoldFont()
    {
        if (Platform.getOS().equals(Platform.OS_WIN32))
        {
            if (labelBoldFont == null)
            {
                FontData[] fontData = JFaceResources.getFontRegistry().getFontData(JFaceResources.DIALOG_FONT);
                for (FontData fd : fontData)
                {
                    fd.setStyle(SWT.BOLD);
                }
                labelBoldFont = new Font(getShell().getDisplay(), fontData);
            }
            
            return labelBoldFont;
        }
        else
        {
            return JFaceResources.getFont(JFaceResources.BANNER_FONT);
        }
    }
    
    /**
     * On macOS, a normal-style copy of the banner font is built once and cached. Elsewhere the
     * shared dialog font is used. So only Windows pairs a dialog font with its bold form, and only
     * macOS gives unselected cells a banner-derived font.
     */
    private Font getLabelFont()
    {
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            if (labelFont == null)
            {
                FontData[] fontData = JFaceResources.getFontRegistry().getFontData(JFaceResources.BANNER_FONT);
                for (FontData fd : fontData)
                {
                    fd.setStyle(SWT.NORMAL);
                }
                labelFont = new Font(getShell().getDisplay(), fontData);
            }
            
            return labelFont;
        }
        else
        {
            return JFaceResources.getFont(JFaceResources.DIALOG_FONT);
        }
    }
    
    public PageInfoSectionControl(Composite pageContainer, String[] pageNames)
    {
        // The strip becomes a sibling of the page container rather than its child.
        super(pageContainer.getParent(), SWT.NONE);
        
        this.pageContainer = pageContainer;

        // Remove the first separator of the parent; it is restored on dispose
        Composite parent = pageContainer.getParent();
        // Only the first separator label in the parent is removed. If none exists, or its layout
        // data is null, dispose restores nothing.
        for(Control child : parent.getChildren())
        {
            if (child instanceof Label)
            {
                Label label = (Label)child;
                if ((label.getStyle() & SWT.SEPARATOR) != 0)
                {
                    savedLayoutData = child.getLayoutData();
                    child.dispose();
                    parent.layout();
                    break;
                }
            }
        }

        setBackgroundImage(UIPlugin.getDefault().getImageRegistry().get("page_control_bkgnd"));        
        
        // Two extra columns hold the edge pieces; for example, three page names give five columns:
        // left edge, three cells and right edge.
        GridLayout layout = new GridLayout(pageNames.length + 2, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        
        // Fills the width at the same 24-pixel height as the cells.
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        gd.heightHint = 24;
        gd.verticalIndent = 0;
        setLayoutData(gd);
        
        // Moving above the container places the strip directly before the pages in the parent's
        // layout order.
        moveAbove(pageContainer);
        
        beginSection = new Composite(this, SWT.NONE);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd.heightHint = 24;
        gd.widthHint = 5;
        beginSection.setLayoutData(gd);
        // Starts with the selected left edge because page 0 is selected initially.
        beginSection.setBackgroundImage(BKGND_IMAGE_LEFT_EDGE_SELECTED);
        
        pageInfoControls = new PageInfoControl[pageNames.length];
        for (int i = 0; i < pageNames.length; i++) 
        {
            // Only the first cell starts selected; no cell needs NEXT_SELECTED because nothing
            // precedes index 0.
            pageInfoControls[i] = new PageInfoControl(this, pageNames[i], 
                (i == 0) ? SelectedState.IS_SELECTED : SelectedState.NONE);
        }
        
        Composite endSection = new Composite(this, SWT.NONE);
        // Grabbing excess width pushes the right edge to the far end and stretches the strip's
        // background across the rest.
        gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        gd.heightHint = 24;
        gd.widthHint = 14;
        endSection.setLayoutData(gd);
        endSection.setBackgroundImage(BKGND_IMAGE_RIGHT_EDGE);
    }

    /**
     * For index 2 of four pages, cell 1 becomes NEXT_SELECTED, cell 2 IS_SELECTED, and cells 0 and
     * 3 NONE. Each setSelected call lays the strip out again.
     */
    public void setCurrentPage(int pageIndex)
    {
        currentPageIndex = pageIndex;
        for (int i = 0; i < pageInfoControls.length; i++)
        {
            SelectedState state;
            if (currentPageIndex == i)
            {
                state = SelectedState.IS_SELECTED;
            }
            else if (currentPageIndex == i + 1)
            {
                state = SelectedState.NEXT_SELECTED;
            }
            else
            {
                state = SelectedState.NONE;
            }
            pageInfoControls[i].setSelected(state);
        }

        // The left edge uses its selected image only when the first cell is selected, so that edge
        // joins the selected background.
        beginSection.setBackgroundImage((currentPageIndex == 0) ? BKGND_IMAGE_LEFT_EDGE_SELECTED : BKGND_IMAGE_LEFT_EDGE);
    }
}
