/*
 * Builds the scrollable properties panel for CSS rules: a column of collapsible sections whose
 * contents come from CSSFormProvider for the selection's common base class, with a style/skin
 * toggle toolbar and an optional back button above them. Each call to switchDisplayAttributeList
 * decides whether the form is visible and sets the toolbar from the model, then renderForm saves
 * each section's expanded flag, disposes the old sections and builds new ones. Expanded state is
 * kept per section title in sectionInfo, which outlives the sections and goes to and from dialog
 * settings as a list of collapsed titles. createAssociatedToolbar must run before the first
 * switch, because switching and rendering read and set the toolbar's buttons. PropertyContent lays
 * out one section's property controls in one of the three grid modes named by LayoutMode.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.form;

import com.adobe.flexbuilder.css.editor.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editorcore.ui.pi.form.NaturalHeightScrollable;
import com.adobe.flexbuilder.editorcore.ui.pi.form.Section;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CSSForm implements IAttributesPanel
{
    /**
     * Settings key under which saveSettings stores the titles of collapsed sections and
     * restoreSettings reads them back.
     */
    private static final String SETTING_COLLAPSED_SECTIONS = "collapsedSections";

    private CSSPropertiesModel model;
    private ScrolledComposite scrollPane;
    private Composite form;
    private ArrayList<Section> sections;

    /**
     * Per-title state that survives across renders, because Section widgets are disposed and
     * rebuilt on every render.
     */
    private static class SectionInfo
    {
        boolean expanded;
    }
    
    /**
     * Keyed by section title; entries are only ever added or replaced, never removed, so a title
     * keeps its expanded flag across mode switches and selection changes.
     */
    private HashMap<String,SectionInfo> sectionInfo;
    /**
     * Shown instead of sections when the provider returns none; it is disposed at the start of the
     * next render.
     */
    private Label noSectionsLabel;
    /**
     * Null until createAssociatedToolbar runs; switchDisplayAttributeList and populateSections
     * both dereference it.
     */
    private ButtonBar styleSkinButtons;
    private static final String ID_STYLE = "style"; //$NON-NLS-1$
    private static final String ID_SKIN = "skin"; //$NON-NLS-1$
    /**
     * Recreated on every visible switch so its label matches the model's current back target.
     */
    private Button backButton;

    /**
     * The model is cast to CSSPropertiesModel here, so any other model type fails at construction
     * with a ClassCastException.
     */
    public CSSForm(Composite parent, IPropertiesModel model)
    {
        super();
        this.model = (CSSPropertiesModel)model;
        this.sections = new ArrayList<Section>();
        this.sectionInfo = new HashMap<String,SectionInfo>();

        scrollPane = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        this.form = new NaturalHeightScrollable(scrollPane, SWT.NONE, 256);
        // The form is the scrolled content; expanding it horizontally and vertically makes it
        // stretch to fill the viewport when it is smaller than the viewport.
        scrollPane.setContent(form);
        scrollPane.setExpandHorizontal(true);
        scrollPane.setExpandVertical(true);
        FormUtilities.setFormScrollbarIncrements(scrollPane);
        FormUtilities.attachEditorActions(form);
                
        // A default GridLayout has one column, so the spacer, the back button and the sections
        // stack vertically with no margins.
        GridLayout sectionsLayout = new GridLayout();
        sectionsLayout.marginHeight = 0;
        sectionsLayout.marginWidth = 0;
        sectionsLayout.horizontalSpacing = 2;
        sectionsLayout.verticalSpacing = 0;
        form.setLayout(sectionsLayout);
        // Small fixed-size spacer above the sections.
        new org.eclipse.swt.widgets.Label(form, SWT.NONE) {
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed)
            {
                // The spacer always asks for 1x6 pixels whatever hints the layout passes.
                return new Point(1, 6);
            }
            @Override
            protected void checkSubclass()
            {
                // Otherwise subclassing of SWT widget prohibited
            }
        };
    }
    
    /**
     * Callers get the outer scroll pane, not the form, so they place and size the whole scrolling
     * area.
     */
    public Control getControl() { return scrollPane; }
    
    /**
     * The two toggle buttons live in a radio bar, so exactly one mode is selected; a click on
     * either one re-renders the form through handleModeSwitch.
     */
    public Composite createAssociatedToolbar(Composite parent)
    {
        // Create a ButtonBar in the title area.
        styleSkinButtons = new ButtonBar(parent, SWT.RADIO);
        // This must be a GridData because setButtonsVisible casts the layout data to GridData to
        // set its exclude flag.
        styleSkinButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
        styleSkinButtons.addToggleButton(
            ID_STYLE,
            FlexImageDatabase.get("btnStyleModeUp.png"), //$NON-NLS-1$
            FlexImageDatabase.get("btnStyleModeDn.png"), //$NON-NLS-1$ 
            CSSFormMessages.getString("FormMode.Style")); //$NON-NLS-1$
        styleSkinButtons.addToggleButton(
            ID_SKIN,
            FlexImageDatabase.get("btnSkinModeUp.png"), //$NON-NLS-1$
            FlexImageDatabase.get("btnSkinModeDn.png"), //$NON-NLS-1$
            CSSFormMessages.getString("FormMode.Skin")); //$NON-NLS-1$
        styleSkinButtons.create();

        styleSkinButtons.addClickListener(handleModeSwitch);
        return styleSkinButtons;
    }

    /**
     * Formats the StyleName.Back pattern with MessageFormat, passing target as argument {0}, and
     * adds an indented button that calls model.goBack when pressed.
     */
    private void createBackButton(Composite parent, String target)
    {
        backButton = new Button(parent, SWT.NONE);
        backButton.setImage(FlexImageDatabase.get("C_Prev_Style_md.png")); //$NON-NLS-1$
        String text = CSSFormMessages.getString("StyleName.Back"); //$NON-NLS-1$
        text = MessageFormat.format(text, new String[] { target });
        backButton.setText(text);
        backButton.addSelectionListener(handleBack);

        GridData gd = new GridData();
        gd.horizontalIndent = 20;
        backButton.setLayoutData(gd);
        // moveAbove(null) makes the button the first child of the form, and GridLayout lays
        // children out in that order, so the button sits above the spacer and the sections.
        backButton.moveAbove(null);
    }

    public void dispose()
    {
        // The scroll pane goes first and takes its child widgets with it; purgeSections then calls
        // dispose on each Section object still held in the list.
        scrollPane.dispose();
        purgeSections();
    }
    
    public void setFocus()
    {
        // Tell the Properties Viewer that the current document is the
        // focus object of the document (as opposed to the Outline view).
        // This ensures that any check of the current global focus object
        // (such as those done to test Cut/Copy/Paste state) uses the correct
        // object.
        PropertiesView.useDocumentActions();
        // PropertiesView.useDocumentActions runs before the focus moves, so the global focus
        // object is already set when focus arrives.
        scrollPane.forceFocus();
    }
    
    public void setDisplayAttributeList(AttributeItem[] inDisplayAttributes)
    {
        this.switchDisplayAttributeList(inDisplayAttributes);
    }
    
    public void switchDisplayAttributeList(AttributeItem[] inAttributes)
    {
        // The form is shown only for a non-empty attribute list while bit 0x20 of the display
        // state is set; for example, a state of 0x21 shows it and 0x01 hides it.
        boolean isVisible = inAttributes != null && inAttributes.length > 0 &&
            (model.getDisplayState() & 0x20) > 0;
        form.setVisible(isVisible);

        if( isVisible )
        {
            // Skin mode is offered only for base classes the provider accepts, and the selected
            // toggle follows whether the model currently uses a graphical skin; populateSections
            // later reads that selection to pick the section set.
            if(CSSFormProvider.hasSkinMode(model.getCommonBaseClass()))
            {
                setButtonsVisible(styleSkinButtons, true);

                boolean skinMode = CSSFormProvider.isGraphicalSkin(model);
                if (skinMode) {
                    styleSkinButtons.setButtonSelected(ID_SKIN, true);
                }
                else {
                    styleSkinButtons.setButtonSelected(ID_STYLE, true);
                }
            }
            else
            {
                // When the toolbar is hidden, Style is still forced on so that populateSections
                // builds the style sections.
                setButtonsVisible(styleSkinButtons, false);
                styleSkinButtons.setButtonSelected(ID_STYLE, true);
            }

            // The old button is disposed first so that a selection with no back target
            // (goBackTarget returns null) ends up with no button at all.
            if (backButton != null) backButton.dispose();
            String goBackTarg = model.goBackTarget();
            if (goBackTarg != null)
                createBackButton(form, goBackTarg);

            renderForm();
        }
        else
        {
            // When hidden, the existing sections are left in place; they are only rebuilt on the
            // next visible switch.
            setButtonsVisible(styleSkinButtons, false);
        }
    }

    public void switchDisplayAttributeList(AttributeItem[] inAttributes, boolean showStyleSection)
    {
        // showStyleSection is ignored; this does the same as the single-argument overload.
        this.switchDisplayAttributeList(inAttributes);
    }
        
    public void updateAttribute(IAttributeHolder inAttribute)
    {
    }
    
    public void applyEditorValue()
    {
    }
    
    public void setPropertiesModel(IPropertiesModel model)
    {
        // A CSSForm stays bound to the model it was built with; rebinding it always throws.
        throw new UnsupportedOperationException("CSSForm should not be shared between properties models"); //$NON-NLS-1$
    }
    
    private void setButtonsVisible(ButtonBar buttons, boolean visible)
    {
        // Setting exclude alongside visibility stops the hidden bar from taking space in its
        // parent's GridLayout.
        buttons.setVisible(visible);
        ((GridData)buttons.getLayoutData()).exclude = !visible;
    }
    
    private void renderForm()
    {
        // Redraw stays off while sections are disposed and rebuilt, and is turned back on after
        // the re-layout.
        form.setRedraw(false);

        // This must run before purgeSections, because it reads getExpanded from the live sections;
        // after purging, their state would be lost.
        recordExpandCollapseState();
        this.purgeSections();

        if (noSectionsLabel != null)
            noSectionsLabel.dispose();
        
        populateSections();

        // populateSections has already made sure that each title has a SectionInfo entry, so every
        // section gets its saved expanded state back.
        if (sections.size() != 0)
        {
            // Restore the expanded state of each section.
            for (int i = 0; i < sections.size(); i++)
            {
                final Section sec = sections.get(i);
                SectionInfo info = getInfo(sec);
                sec.setExpanded(info.expanded);
            }
        }
        else
        {
            // A wrapping label that fills the form shows the unknown-type message in place of the
            // sections.
            noSectionsLabel = new Label(form, SWT.WRAP);
            noSectionsLabel.setText(CSSFormMessages.getString("FormMode.UnknownType")); //$NON-NLS-1$
            noSectionsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }

        form.layout(true);  // Force a re-layout.
        form.setRedraw(true);
        // Redrawing the parent repaints the area around the form, whose size may have changed with
        // the new sections.
        form.getParent().redraw();
    }
    
    private void populateSections()
    {
        // The sections were already disposed by purgeSections; clearing the list here drops the
        // references to them.
        sections.clear();
        
        // These checks only take effect when assertions are enabled; otherwise a model with no
        // items reaches the provider unchecked.
        assert model.getDisplayItemCount() > 0;
        assert model.getDesignModel() != null;

        boolean isSkinMode = styleSkinButtons.getButtonSelected(ID_SKIN);

        // Get the section contents from the form provider using the current selection's
        // baseClass as the key.
        ArrayList<?> secContents =
            CSSFormProvider.getFormSections(model.getCommonBaseClass(), isSkinMode);

        Iterator<?> it = secContents.iterator();
        while (it.hasNext())
        {
            // Create the actual section
            PropertyContent content = (PropertyContent)it.next();
            // The title serves both as the section heading and as the sectionInfo key, so two
            // sections with the same title share one expanded flag.
            String title = content.title;
            Section sec = new Section(form, title, content, model);
            sec.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            sections.add(sec);

            SectionInfo info = sectionInfo.get(title);
            // A title seen for the first time starts expanded, while a title already marked
            // collapsed by restoreSettings or an earlier render keeps its flag.
            if (info == null)
            {
                info = new SectionInfo();
                info.expanded = true;
                sectionInfo.put(title, info);
            }
        }
    }

    /**
     * Disposes all current sections.
     */
    private void purgeSections()
    {
        // Disposes the sections without clearing the list; populateSections empties it before
        // adding new ones.
        for (int i = 0; i < sections.size(); i++)
        {
            final Section sec = sections.get(i);
            sec.dispose();
        }
    }

    private void recordExpandCollapseState()
    {
        // Copies each live section's expanded flag into the entry for its heading, which is the
        // same key populateSections used when it stored the title.
        if (sections != null)
        {
            for (int i = 0; i < sections.size(); i++)
            {
                final Section sec = sections.get(i);
                SectionInfo info = getInfo(sec);
                info.expanded = sec.getExpanded();
            }
        }
    }

    private SectionInfo getInfo(Section sec)
    {
        // Returns null for a heading that has no entry; populateSections adds an entry for every
        // section it builds.
        return sectionInfo.get(sec.getHeading());
    }

    private final IClickListener handleModeSwitch = new IClickListener()
    {
        public void clicked(AbstractButton button)
        {
            // The toolbar's selection has already changed by the time this runs, so
            // populateSections builds the sections for the newly chosen mode.
            renderForm();   // Re-render the form.
        }

        public void doubleClicked(AbstractButton button)
        {
            // nothing to do.
        }
    };

    private final SelectionListener handleBack = new SelectionListener()
    {
        public void widgetSelected(SelectionEvent e)
        {
            model.goBack();
        }
        
        public void widgetDefaultSelected(SelectionEvent e)
        {
            // Default selection, such as pressing Enter on the button, acts the same as a click.
            widgetSelected(e);
        }
    };
    
    /**
     * A fixed set of three instances that applyGridLayout tells apart by identity, with a private
     * constructor so no other instances can be created.
     */
    public static class LayoutMode
    {
        public static LayoutMode fromString(String name)
        {
            // "2col" gives TwoCol_Aligned and "1col" gives OneCol_Aligned; any other string falls
            // back to TwoCol_Simple, and a null name throws NullPointerException.
            if (name.equals("2col"))
                return TwoCol_Aligned;
            else if (name.equals("1col"))
                return OneCol_Aligned;
            return TwoCol_Simple;
        }
            
        private LayoutMode() {}
        public static LayoutMode OneCol_Aligned = new LayoutMode();
        public static LayoutMode TwoCol_Aligned = new LayoutMode();
        public static LayoutMode TwoCol_Simple = new LayoutMode();
    }
    
    /**
     * One section's body: it holds the property controls and builds their composite once, on first
     * request, in the grid mode chosen at construction.
     */
    public static class PropertyContent implements ISectionContent
    {
        /**
         * This empty default is always replaced by the array passed to the constructor.
         */
        private IProperty[] formElements = new IProperty[0];
        private Composite content;
        private LayoutMode layoutMode;
        
        public String title;
        
        public PropertyContent(String title, LayoutMode mode, IProperty[] formElements) 
        {
            this.title = title;
            this.formElements = formElements;
            this.layoutMode = mode;
        }
        
        public Composite createContent(Composite inParent, IPropertiesModel inModel)
        {
            // The composite is built once and cached; later calls return the same instance, which
            // must belong to the same parent.
            if (content == null)
            {
                content = new Composite(inParent, SWT.NONE);
                applyGridLayout(content, inModel);
                
                // Make any Property inputs enabled/disabled as appropriate...
                for (int i = 0; i < formElements.length; i++)
                {
                    if (formElements[i] instanceof Property)
                    {
                        final Property elem = (Property)formElements[i];
                        // A Property is enabled only if the model has an attribute with the same
                        // id; if getAttributeByName returns null for that id, the control is
                        // disabled.
                        boolean enabled = inModel.getAttributeByName(elem.getId()) != null;
                        elem.setEnabled(enabled);
                    }
                }
                
                content.layout(true);
            }
            else
            {
                // Verify that we're dealing with the same composite as
                // the one we used for our layout operation.
                assert content.getParent() == inParent;
            }                
                    
            return content;
        }
        
        /**
         * Each element's connect call appends its controls to content, so the last child right
         * after a connect is that element's final control; all three modes rely on this.
         */
        private void applyGridLayout(Composite content, IPropertiesModel inModel)
        {
            if (layoutMode == LayoutMode.OneCol_Aligned)
            {
                // Two columns, each element taking one row across the two columns.
                GridLayout grid = FormControlBuilder.createGridLayout(2);
                grid.makeColumnsEqualWidth = false;
                grid.marginWidth = 8;
                content.setLayout(grid);

                // Connect each Element's input(s) to our section content composite.
                for (int formI = 0; formI < formElements.length; formI++)
                {                
                    formElements[formI].connect(content, inModel);
                    
                    if (formElements[formI].isFullWidth())
                    {
                        // This Element spans all columns, so mark the Input control's grid data appropriately.
                        Control[] children = content.getChildren();
                        GridData gd = getGridData(children[children.length - 1]);
                        // For example, getFullWidthColumns of 1 gives a span of 2 and a value of 2
                        // gives a span of 1, so the last control is stretched to finish the row.
                        gd.horizontalSpan = 2 - formElements[formI].getFullWidthColumns() + 1;
                    }
                }
            }
            else if (layoutMode == LayoutMode.TwoCol_Simple)
            {
                GridLayout grid = FormControlBuilder.createGridLayout(2);
                grid.horizontalSpacing = 8;
                // Two equal-width columns; unlike the aligned modes, each element's last control
                // gets fresh FILL_HORIZONTAL layout data, replacing any it had.
                grid.makeColumnsEqualWidth = true;
                grid.marginWidth = 8;
                content.setLayout(grid);
                
                // Connect each Element's input(s) to our section content composite.
                for (int formI = 0; formI < formElements.length; formI++)
                {                                
                    formElements[formI].connect(content, inModel);            
                    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
                    if (formElements[formI].isFullWidth())
                    {
                        // This Element spans all columns, so mark the Input control's grid data appropriately.
                        gd.horizontalSpan = 2 - formElements[formI].getFullWidthColumns() + 1;
                    }
                    Control[] children = content.getChildren();
                    (children[children.length - 1]).setLayoutData(gd);
                }
            }
            else if (layoutMode == LayoutMode.TwoCol_Aligned)
            {
                // Four columns hold two element pairs per row; leftCol tracks whether the next
                // element that is not full-width starts a new row.
                GridLayout grid = FormControlBuilder.createGridLayout(4);
                grid.makeColumnsEqualWidth = false;
                grid.marginWidth = 8;
                content.setLayout(grid);
            
                boolean leftCol = true;
                
                for (int formI = 0; formI < formElements.length; formI++)
                {                
                    // A full-width element that arrives in the middle of a row first gets a blank
                    // two-column label to finish the row, so it always starts at the left.
                    if (formElements[formI].isFullWidth() && !leftCol)
                    {
                        // Fill the rest of the row so the full-width element starts on a new row.
                        FormControlBuilder.createLabel(content, "", 2); //$NON-NLS-1$
                        leftCol = true;
                    }
                
                    formElements[formI].connect(content, inModel);
                
                    Control [] children = content.getChildren();
                    if (formElements[formI].isFullWidth())
                    {
                        assert leftCol;
                        // This Element spans all columns, so mark the Input control's grid data appropriately.
                        GridData gd = getGridData(children[children.length -1]);
                        // For example, getFullWidthColumns of 1 gives a span of 4 and a value of 3
                        // gives a span of 2.
                        gd.horizontalSpan = 4 - formElements[formI].getFullWidthColumns() + 1;
                    }
                    else
                    {
                        // For a right-hand element, the control just before its last one is
                        // indented by 10 pixels to set the right pair apart from the left.
                        if (!leftCol)
                        {
                            // Indent the element in the right column.
                            GridData gd = getGridData(children[children.length -2]);
                            gd.horizontalIndent = 10;
                        }
                        leftCol = !leftCol;
                    }
                }
            }
        }
        
        /**
         * Reuses the control's GridData if it has one, or attaches a new one so the span or indent
         * set by the caller takes effect.
         */
        private GridData getGridData(Control control)
        {
            // Get the existing grid data for the input, or create a new one.
            GridData gd = (GridData)control.getLayoutData();
            if (gd == null)
            {
                gd = new GridData();
                control.setLayoutData(gd);
            }
            return gd;
        }
        
        public int getHeight()
        {
            // Get the preferred size of the content and add a little bit of padding.
            // content may be null if this section has never been opened...
            if (content == null)
                return 0;
            // Passing -1 for both hints asks for the preferred size; 5 pixels of padding are
            // added, and a section that was never opened reports 0.
            return content.computeSize(-1, -1).y + 5;
        }
        
        /**
         * Tells whether this section content should be shown for the given model.
         * 
         * @param inModel - The properties model.
         * @return always true.
         */
        public boolean isVisible(IPropertiesModel inModel)
        {
            // By default, always expand this element
            return true;
        }
        
        /**
         * Disposes the content composite and the form elements, if the content was created.
         */
        public void dispose()
        {
            // Elements are disposed only if the content was built, since connect is called only
            // while the content is being built.
            if (content != null)
            {
                content.dispose();
                for (int i = 0; i < formElements.length; i++)
                {
                    formElements[i].dispose();
                }
            }
        }        
    }

    /** Stores the ids of the collapsed sections in the settings. */
    public void saveSettings(IDialogSettings inSettings)
    {
        // The live sections are recorded first so that changes made since the last render are
        // included; every collapsed title in sectionInfo is stored, even titles not on screen now.
        recordExpandCollapseState();
        ArrayList<String> collapsedSections = new ArrayList<String>();
        for (Iterator<?> iter = sectionInfo.keySet().iterator(); iter.hasNext();)
        {
            String sectionId = (String)iter.next();
            SectionInfo info = sectionInfo.get(sectionId);
            if (!info.expanded)
            {
                collapsedSections.add(sectionId);
            }
        }
    
        inSettings.put(SETTING_COLLAPSED_SECTIONS,
            collapsedSections.toArray(new String[0]));
    }

    public void restoreSettings(IDialogSettings inSettings)
    {
        String[] collapsedSections =
            inSettings.getArray(SETTING_COLLAPSED_SECTIONS);
        // Each stored title is marked collapsed, replacing any entry it had; titles not listed
        // keep their current entries, or start expanded when first built.
        if (collapsedSections != null)
        {   
            for (int i = 0; i < collapsedSections.length; i++)
            {
                String sectionId = collapsedSections[i];
                SectionInfo info = new SectionInfo();
                info.expanded = false;
                sectionInfo.put(sectionId, info);
            }
        }
    }
}
