/*
 * Builds and drives a property page for one data grid column. createPage lays out a data binding
 * group, a general properties group and, unless the Spark flag is set, a text format group, all
 * made of wrapper controls that extend DgControl. Each wrapper binds to one DGColumnProperty of
 * the current DataGridColumnConfigTreeNode through connect: it registers as that property's change
 * listener, shows the current value, and sends user edits back through valueUpdated. setSelection
 * and addColumn swap in a new node, and refresh reconnects every wrapper to that node's
 * properties, which does nothing until the widgets exist. The item renderer combo and its toolbar
 * are built only when the project allows them, and are disabled while the column's renderer is
 * inline.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.PopUpSlider;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.SliderValueFormatter;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.TextFieldListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ToolItemSelectionListener;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.IItemRendererCreationHandler;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexbuilder.utils.osnative.PopupSliderButton;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;
import com.adobe.flexide.editorcore.ui.controls.ColorSwatch;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;
import com.adobe.flexide.editorcore.ui.controls.IColorChangedListener;
import com.adobe.flexide.editorcore.ui.controls.ToggleButton;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Section whose widgets are built once in createPage and then rebound to whatever column node
 * setSelection or addColumn supplies.
 */
public class StandardSection extends SectionBase
{

    /**
     * Free-text fields for the column's headerText and width properties; setEnabled disconnects
     * and blanks both before refresh binds them again.
     */
    private DgText headerText;
    private DgText widthText;

    private CLabel generealPropHeader;
    private CLabel widthLabel;

    private DgCheckBox isEditable;
    private DgCheckBox isResizableChkBox;
    private DgCheckBox isSortableChkBox;

    /**
     * Holds either a DgCombo listing the known field names or a plain DgText;
     * createDataBindingControl picks one based on whether getProperties returns any names.
     */
    private DgControl dataBinding;
    /**
     * Text format controls; built only when isSpark is false at createPage time, and only that
     * path calls refresh or setEnabled on them.
     */
    private FontSection fontUI;

    /**
     * Column node the controls are bound to; null until setSelection or addColumn runs, and
     * getProperty returns null while it is null.
     */
    private DataGridColumnConfigTreeNode data;
    /**
     * Guards refresh and setEnabled so they do nothing before createPage has created the widgets
     * they touch.
     */
    private boolean isUICreated = false;
    /**
     * Kept from createPage so setSelection can copy the parent's enabled state onto the controls.
     */
    private Composite parent;

    /**
     * Stays null when the project does not allow item renderers, so every use of it checks for
     * null first.
     */
    private DgCombo itemRendererCombo;
    private ToolBar fToolBar;
    private Action createItemRendererAction;
    /**
     * Must be set before createPage, since it decides whether the text format group is built and
     * how far getParent indents each group.
     */
    private boolean isSpark;

    /**
     * True when the column's itemRenderer value is one of the two inline markers; it drives
     * setItemRendererEnabled and is copied onto the node there.
     */
    private boolean isInlineItemRenderer = false;
    /**
     * Tag values that mark the item renderer as written inline; a match on either one disables the
     * renderer combo and toolbar.
     */
    private final String FXCOMPONENT = "fx:Component";
    private final String EDITINCODE = "<edit in code>";

    public static final int DEFAULT_FIELD_WIDTH = 55;

    public void setIsSpark(boolean isSpark)
    {
        this.isSpark = isSpark;
    }

    /**
     * Binds the section to a new column node and reconnects the controls; unlike setSelection, it
     * leaves the enabled state and the inline renderer flag as they are.
     */
    public void addColumn(DataGridColumnConfigTreeNode node)
    {
        data = node;
        this.refresh();
    }

    /**
     * The order matters: createDataBinding creates dataBinding and the item renderer controls,
     * then the general properties follow, and only after every group exists is isUICreated set so
     * refresh and setEnabled may touch the widgets.
     */
    @Override
    public Composite createPage(Composite parent)
    {
        this.parent = parent;
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(1, true);
        composite.setLayout(layout);

        createDataBinding(composite);
        createGeneralProperties(composite);
        // The text format group, and with it fontUI, exists only for non-Spark pages.
        if (!isSpark)
        {
            createTextProperties(composite);
        }

        isUICreated = true;
        return composite;
    }

    @Override
    public void dispose()
    {

    }

    /**
     * Requires node to be a DataGridColumnConfigTreeNode because of the cast. The steps run in
     * order: set the enabled state, which unbinds and clears the text fields, then refresh to bind
     * everything to the new node, then recheck whether the renderer is inline.
     */
    @Override
    public void setSelection(Object node)
    {
        this.data = (DataGridColumnConfigTreeNode) node;
        // The controls follow the parent's enabled state; before createPage there is no parent, so
        // disable runs, which changes nothing until the UI exists.
        if (parent != null && parent.getEnabled())
        {
            enable();
        }
        else
        {
            disable();
        }
        // Must come after setEnabled, because setEnabled disconnects the header and width fields
        // and only refresh reconnects them.
        refresh();

        // An itemRenderer value equal to either marker means the renderer is written inline; the
        // combo then shows the edit-in-code marker and both the combo and the toolbar are
        // disabled.
        if (getProperty("itemRenderer").getTagValue()
            .equals(FXCOMPONENT)
            || getProperty("itemRenderer").getTagValue()
                .equals(EDITINCODE))
        {
            if (itemRendererCombo != null)
                itemRendererCombo.setValue(EDITINCODE);
            this.isInlineItemRenderer = true;
        }
        else
        {
        	this.isInlineItemRenderer = false;
        }
        // Controls are enabled exactly when the renderer is not inline; the call also stores the
        // flag on the node.
        setItemRendererEnabled(!this.isInlineItemRenderer);
    }

    private void disable()
    {
        setEnabled(false);
    }

    private void enable()
    {
        setEnabled(true);
    }

    /**
     * The two text fields are disconnected before they are blanked: DgText writes every
     * modification to its bound property, so clearing them while still bound would store empty
     * header and width values on the old node.
     */
    private void setEnabled(boolean enabled)
    {
        if (isUICreated)
        {
            headerText.setEnabled(enabled);
            headerText.disconnect();
            headerText.setText("");

            widthText.setEnabled(enabled);
            widthText.disconnect();
            widthText.setText("");

            this.generealPropHeader.setEnabled(enabled);
            this.widthLabel.setEnabled(enabled);

            this.isEditable.setEnabled(enabled);

            dataBinding.setEnabled(enabled);
            if (itemRendererCombo != null)
                itemRendererCombo.setEnabled(enabled);
            if (fToolBar != null)
            {
                fToolBar.setEnabled(enabled);
            }

            // On the Spark path no text format group was built, so fontUI is dropped instead of
            // being enabled or disabled.
            if (!isSpark) {
            	fontUI.setEnabled(enabled);
            } else {
            	fontUI = null;
            }
        }
    }

    /**
     * Reconnects each control to the property of the same name on the current node; connect itself
     * drops the old property's listener first, pushes the new value into the widget and registers
     * for later changes.
     */
    private void refresh()
    {
        if (data != null && isUICreated)
        {
            this.isResizableChkBox.connect(data
                .getProperty("resizable"),
                ViewMessages.getString("StandardView.tooltip.resizable"));//$NON-NLS-1$
            this.isSortableChkBox.connect(data
                .getProperty("sortable"),
                ViewMessages.getString("StandardView.tooltip.sortable"));//$NON-NLS-1$
            this.isEditable.connect(data
                .getProperty("editable"),
                ViewMessages.getString("StandardView.tooltip.editable"));//$NON-NLS-1$
            this.headerText.connect(data
                .getProperty("headerText"),
                ViewMessages.getString("StandardView.tooltip.headerText"));//$NON-NLS-1$
            this.widthText.connect(data
                .getProperty("width"),
                ViewMessages.getString("StandardView.tooltip.width"));//$NON-NLS-1$
            this.dataBinding.connect(
                data
                    .getProperty("dataField"),
                ViewMessages.getString("StandardView.tooltip.bindtofield"));//$NON-NLS-1$

            // Bound only when the project allowed the item renderer row to be built.
            if (itemRendererCombo != null)
                itemRendererCombo.connect(
                    getProperty("itemRenderer"),
                    ViewMessages.getString("StandardView.tooltip.customItemRenderer"));//$NON-NLS-1$
            
            // Font controls exist only on non-Spark pages, matching the check in createPage.
            if (!isSpark) {
            	this.fontUI.refresh();
            }
        }
    }

    /**
     * Builds a group holding a two-column label and field grid for header text and width, followed
     * by a two-column row with the resizable and sortable check boxes.
     */
    private void createGeneralProperties(Composite composite)
    {

        // getParent wraps the group in its own indented container composite.
        Group columnGroup = new Group(getParent(composite), SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginRight = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginBottom = 10;
        gridLayout.marginTop = 15;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 0;

        columnGroup.setText(ViewMessages
            .getString("StandardSection.GeneralProperties.Heading"));
        columnGroup.setLayout(gridLayout);

        GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
        griddata.horizontalIndent = 10;
        griddata.verticalIndent = 10;

        columnGroup.setLayoutData(griddata);

        Composite nonCheckBoxComposite = new Composite(columnGroup, SWT.NONE);
        GridLayout nonCheckboxCompositeGridLayout = new GridLayout();
        nonCheckboxCompositeGridLayout.numColumns = 2;
        nonCheckboxCompositeGridLayout.marginLeft = 0;
        nonCheckBoxComposite.setLayout(nonCheckboxCompositeGridLayout);

        GridData nonCheckboxCompositeGridData = new GridData(
            GridData.FILL_HORIZONTAL);
        griddata.horizontalIndent = 0;
        griddata.verticalIndent = 0;

        nonCheckBoxComposite.setLayoutData(nonCheckboxCompositeGridData);

        // Labels are right-aligned so they line up against their fields in the first column.
        GridData lableGriddata = new GridData(GridData.HORIZONTAL_ALIGN_END);

        generealPropHeader = new CLabel(nonCheckBoxComposite, SWT.NONE);
        generealPropHeader.setText(ViewMessages
            .getString("StandardSection.GeneralProperties.HeaderText"));
        generealPropHeader.setLayoutData(lableGriddata);

        // The header field fills the remaining width of the second column and is centred
        // vertically against its label.
        GridData textGridData = new GridData(SWT.FILL, GridData.CENTER, true,
            false);

        headerText = new DgText(nonCheckBoxComposite);
        headerText.setLayoutData(textGridData);
        // When no node is bound yet getProperty returns null, so this connect only sets the
        // tooltip; refresh binds the real property later.
        headerText.connect(getProperty("headerText"),
            ViewMessages.getString("StandardView.tooltip.headerText"));//$NON-NLS-1$

        lableGriddata = new GridData(GridData.HORIZONTAL_ALIGN_END
            | GridData.FILL_VERTICAL);

        widthLabel = new CLabel(nonCheckBoxComposite, SWT.NONE);
        widthLabel
            .setText(ViewMessages.getString("StandardSection.GeneralProperties.Width"));
        widthLabel.setLayoutData(lableGriddata);

        textGridData = new GridData(GridData.FILL_BOTH);
        widthText = new DgText(nonCheckBoxComposite);
        widthText.setLayoutData(textGridData);
        widthText
            .connect(getProperty("width"),
                ViewMessages.getString("StandardView.tooltip.width"));//$NON-NLS-1$

        // Check boxes go into a separate two-column composite below the label and field grid, so
        // they sit side by side.
        Composite checkBoxComposite = new Composite(columnGroup, SWT.NONE);
        GridLayout chkBoxGridLayout = new GridLayout();
        chkBoxGridLayout.numColumns = 2;
        chkBoxGridLayout.marginLeft = 0;
        checkBoxComposite.setLayout(chkBoxGridLayout);

        checkBoxComposite.setData(nonCheckboxCompositeGridData);

        // The true flag asks DgCheckBox to create a hidden info label next to the box.
        isResizableChkBox = new DgCheckBox(checkBoxComposite, true);

        isResizableChkBox.setText(ViewMessages
            .getString("StandardSection.GeneralProperties.Resizable"));
        isResizableChkBox.connect(
            getProperty("resizable"),
            ViewMessages.getString("StandardView.tooltip.resizable"));//$NON-NLS-1$
        isSortableChkBox = new DgCheckBox(checkBoxComposite, true);
        isSortableChkBox.setText(ViewMessages
            .getString("StandardSection.GeneralProperties.Sortable"));
        isSortableChkBox.connect(
            getProperty("sortable"),
            ViewMessages.getString("StandardView.tooltip.sortable"));//$NON-NLS-1$
    }

    /**
     * Builds the data binding group: the bind-to-field label and selector, the optional item
     * renderer row in the same two-column grid, then the editable check box underneath.
     */
    private void createDataBinding(Composite composite)
    {

        Group columnGroup = new Group(getParent(composite), SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginRight = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginBottom = 10;
        gridLayout.marginTop = 15;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 0;

        columnGroup.setText(ViewMessages
            .getString("StandardSection.DataBinding.Heading"));
        columnGroup.setLayout(gridLayout);

        GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
        griddata.horizontalIndent = 10;
        griddata.verticalIndent = 10;

        columnGroup.setLayoutData(griddata);

        Composite nonCheckBoxComposite = new Composite(columnGroup, SWT.NONE);
        GridLayout nonCheckboxCompositeGridLayout = new GridLayout();
        nonCheckboxCompositeGridLayout.numColumns = 2;
        nonCheckboxCompositeGridLayout.marginLeft = 0;
        nonCheckBoxComposite.setLayout(nonCheckboxCompositeGridLayout);

        GridData nonCheckboxCompositeGridData = new GridData(
            GridData.FILL_HORIZONTAL);
        griddata.horizontalIndent = 0;
        griddata.verticalIndent = 0;

        nonCheckBoxComposite.setLayoutData(nonCheckboxCompositeGridData);

        GridData lableGriddata = new GridData(GridData.HORIZONTAL_ALIGN_END);

        CLabel labelName = new CLabel(nonCheckBoxComposite, SWT.NONE);
        labelName.setText(ViewMessages
            .getString("StandardSection.DataBinding.bindToFieldLabel"));
        labelName.setLayoutData(lableGriddata);

        // Adds one widget that fills the second column next to the label just created.
        createDataBindingControl(nonCheckBoxComposite);

        // Adds a label and control pair as another row of the same grid, or nothing when item
        // renderers are not allowed.
        createItemRendererControl(nonCheckBoxComposite);

        // chkbox composite
        Composite checkBoxComposite = new Composite(columnGroup, SWT.NONE);
        GridLayout chkBoxGridLayout = new GridLayout();
        chkBoxGridLayout.numColumns = 2;
        chkBoxGridLayout.marginLeft = 0;
        checkBoxComposite.setLayout(chkBoxGridLayout);
        GridData chkBoxGridData = new GridData(SWT.FILL, SWT.CENTER, true,
            false);

        checkBoxComposite.setLayoutData(chkBoxGridData);

        // The editable check box is created here, in the data binding group, not with the general
        // properties check boxes.
        this.isEditable = new DgCheckBox(checkBoxComposite, true);
        this.isEditable.setText(ViewMessages
            .getString("StandardSection.DataBinding.Editable"));
        this.isEditable.connect(getProperty("editable"), ViewMessages
            .getString("StandardView.tooltip.editable"));
    }

    /**
     * Adds a label and a combo with a drop-down toolbar only when
     * RendererUtility.allowedForProject is true; otherwise nothing is created and
     * itemRendererCombo and fToolBar stay null, which every later use checks.
     */
    private void createItemRendererControl(Composite parent)
    {

        if (RendererUtility.allowedForProject())
        {
            GridData itemRendererLabelGd = new GridData(GridData.HORIZONTAL_ALIGN_END);
            CLabel itemRendererLabel = new CLabel(parent, SWT.NONE);
            itemRendererLabel.setText(ViewMessages
                .getString("StandardSection.DataBinding.itemRendererLabel"));
            itemRendererLabel.setLayoutData(itemRendererLabelGd);

            // The combo and toolbar share one two-column cell composite with no side margin, so
            // together they fill the grid's second column.
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayout gl = new GridLayout(2, false);
            gl.marginWidth = 0;
            composite.setLayout(gl);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));

            GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
            // Sets a preferred width of 350 pixels for the combo while still letting it grow with
            // the cell.
            gridData.widthHint = 350;

            itemRendererCombo = new DgCombo(composite);
            itemRendererCombo.setLayoutData(gridData);

            // Lists every name from getItemRenderers; DgCombo.add skips names that are already
            // present.
            for (String property : getItemRenderers())
            {
                itemRendererCombo.add(property);
            }
            itemRendererCombo
                .connect(
                    getProperty("itemRenderer"),
                    ViewMessages.getString("StandardView.tooltip.customItemRenderer"));

            // The manager creates a flat horizontal toolbar that holds the single drop-down item
            // added by createToolItem.
            ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT
                | SWT.HORIZONTAL);
            fToolBar = toolBarManager.createControl(composite);
            createToolItem(toolBarManager, this.fToolBar);
            this.fToolBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
                false, false));
            toolBarManager.update(false);

            // Same inline check as setSelection, except that here the combo shows a localized
            // non-editable message instead of the edit-in-code marker.
            if (getProperty("itemRenderer").getTagValue()
                .equals(FXCOMPONENT)
                || getProperty("itemRenderer")
                    .getTagValue().equals(EDITINCODE))
            {
                itemRendererCombo
                    .setValue(ViewMessages
                        .getString("standardView.NonEditable.message"));
                this.isInlineItemRenderer = true;
            }
            else
            {
            	this.isInlineItemRenderer = false;
            }
            // Disables the combo and toolbar when the renderer is inline, and records the flag on
            // the node.
            setItemRendererEnabled(!this.isInlineItemRenderer);

        }
    }

    /**
     * When an inline item renderer is detected these controls are disabled:
     * the user cannot create a new item renderer or change the value of the
     * combo.
     * @param enabled
     */
    public void setItemRendererEnabled(boolean enabled)
    {
        // Copies the current inline flag onto the node, so this needs a bound node; the enabled
        // argument only affects the widgets, each of which may be null.
        this.data.setIsInlineItemRenderer(this.isInlineItemRenderer);
        if (this.itemRendererCombo != null)
        {
            this.itemRendererCombo.setEnabled(enabled);
        }
        if (fToolBar != null)
        {
            fToolBar.setEnabled(enabled);
        }
    }

    /**
     * Starts item renderer creation later on the UI thread through Display.asyncExec. The handler
     * stores the created file name as the itemRenderer value, appends it to the combo's items if
     * missing, and selects it; a null name or one equal to the current value changes nothing.
     */
    protected void createNewItemRenderer()
    {
        // On macOS focus is first moved to the item renderer combo.
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            this.setFocus();
        }

        Display display = PlatformUI.getWorkbench().getDisplay();
        // Nothing is scheduled when the workbench display is missing or already disposed.
        if (null != display && !display.isDisposed())
        {
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    RendererUtility.createItemRenderer(getComponent(), false,
                        false, new IItemRendererCreationHandler()
                        {

                            @Override
                            public void handle(String createdFile)
                            {
                                String curValue = getProperty("itemRenderer")
                                    .getTagValue();

                                // Example: the current value is R1 and the created file is R2; the
                                // tag becomes R2, the items [R1] become [R1, R2], and the loop
                                // selects index 1.
                                if (createdFile != null
                                    && !createdFile.equals(curValue))
                                {
                                    getProperty("itemRenderer")
                                        .setTagValue(createdFile);

                                    // The combo's items are replaced with a copy that also holds
                                    // the new name, unless the name is already listed.
                                    String[] newValues = addToArray(
                                        itemRendererCombo.getItems(),
                                        createdFile);
                                    itemRendererCombo.setItems(newValues);

                                    // Looks up the index of the new name so it can be shown as the
                                    // selected entry.
                                    for (int i = 0; i < newValues.length; i++)
                                    {
                                        if (newValues[i].equals(createdFile))
                                        {
                                            itemRendererCombo.select(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        });
                }
            });
        }
    }

    /**
     * Returns the same array when s already occurs in it (compared with equals), otherwise a new
     * array one element longer with s at the end. Example: [A, B] with C gives [A, B, C]; [A, B]
     * with A returns the input unchanged.
     */
    private String[] addToArray(String[] array, String s)
    {
        for (String item : array)
        {
            if (item.equals(s))
            {
                return array;
            }
        }

        String[] ans = new String[array.length + 1];
        System.arraycopy(array, 0, ans, 0, array.length);
        ans[ans.length - 1] = s;

        return ans;
    }

    /**
     * Reached in this class only from createNewItemRenderer through the toolbar action, and the
     * toolbar is created only together with itemRendererCombo, so the combo is set on that path.
     */
    protected void setFocus()
    {
        itemRendererCombo.setFocus();
    }

    /**
     * Adds one drop-down tool item whose action list holds a single action that runs
     * createNewItemRenderer; the item, manager and list go to a ToolItemSelectionListener, which
     * handles its clicks.
     */
    protected void createToolItem(ToolBarManager toolBarManager, ToolBar toolbar)
    {
        final ToolItem item = new ToolItem(toolbar, SWT.DROP_DOWN);
        item.setImage(FlexImageDatabase.get("P_ItemRendererMxmlEdit_Sm_N.png"));
        item.setData("name", "GenerateDropDownButton");

        List<IAction> actions = new LinkedList<IAction>();
        createItemRendererAction = new Action()
        {
            public void run()
            {
                createNewItemRenderer();
            }

            // The action's label comes from the localized create-new-item-renderer message each
            // time it is asked for.
            @Override
            public String getText()
            {
                return CommonMessages
                    .getString("InlineItemRendererProperty.createNewItemRenderer");
            }
        };
        actions.add(createItemRendererAction);
        ToolItemSelectionListener listener = new ToolItemSelectionListener(
            toolBarManager, item, actions);
        item.addSelectionListener(listener);

    }

    /**
     * Builds the text format group with no outer margins and a two-column grid that holds the font
     * row; it is only called for non-Spark pages.
     */
    private void createTextProperties(Composite composite)
    {

        Group columnGroup = new Group(getParent(composite), SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginTop = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 3;

        columnGroup.setText(ViewMessages
            .getString("StandardSection.TextFormat.Heading"));
        columnGroup.setLayout(gridLayout);

        GridData griddata = new GridData(GridData.FILL_HORIZONTAL);
        griddata.horizontalIndent = 0;
        griddata.verticalIndent = 0;

        columnGroup.setLayoutData(griddata);

        Composite colorGrid = new Composite(columnGroup, SWT.NONE);
        gridLayout = new GridLayout(2, false);
        gridLayout.marginRight = 5;
        colorGrid.setLayout(gridLayout);
        colorGrid.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        createFontStyleRow(colorGrid);

    }

    /**
     * Field width plus a platform padding: 55 + 6 = 61 pixels on macOS, 55 + 12 = 67 pixels
     * elsewhere.
     */
    public static final int DEFAULT_SWATCH_WIDTH = DEFAULT_FIELD_WIDTH
        + (NativeControl.isMacOSX() ? 6 : 12);

    /**
     * Creates the font controls inside a one-column row and stores them in fontUI, which refresh
     * and setEnabled then use.
     */
    private void createFontStyleRow(Composite composite)
    {
        fontUI = new FontSection();
        fontUI.connect(getRow(composite, 1, false));
    }

    /**
     * Makes a row composite with the given number of columns, 13-pixel side margins, no top or
     * bottom margin, and 20 or 5 pixel spacing depending on large; it fills the width but not the
     * height.
     */
    private Composite getRow(Composite composite, int columns, boolean large)
    {
        Composite row2 = new Composite(composite, SWT.NONE);
        GridLayout row2Layout = new GridLayout(columns, false);
        row2Layout.marginWidth = 13;
        row2Layout.marginHeight = 0;
        row2Layout.horizontalSpacing = large ? 20 : 5;
        row2.setLayout(row2Layout);
        row2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        return row2;
    }

    /**
     * With a non-empty list from getProperties the field becomes a combo listing those names; with
     * a null or empty list it is a free text field. Either way it is bound to the dataField
     * property.
     */
    private void createDataBindingControl(Composite nonCheckBoxComposite)
    {

        GridData textGridData = new GridData(SWT.FILL, GridData.CENTER, true,
            false);

        if (getProperties() != null && getProperties().size() > 0)
        {
            this.dataBinding = new DgCombo(nonCheckBoxComposite);
            for (String property : getProperties())
            {
                ((DgCombo) dataBinding).add(property);
            }

        }
        else
        {
            this.dataBinding = new DgText(nonCheckBoxComposite);
        }

        dataBinding.setLayoutData(textGridData);
        dataBinding.connect(
            getProperty("dataField"),
            ViewMessages.getString("StandardView.tooltip.bindtofield"));//$NON-NLS-1$
    }

    /**
     * Lookup that tolerates no bound node by returning null, which DgControl.connect treats as no
     * property and only sets the tooltip.
     */
    private DataGridColumnConfigTreeNode.DGColumnProperty getProperty(
        String propertyName)
    {
        if (data == null)
            return null;
        return data.getProperty(propertyName);
    }

    /**
     * Creates a new child of layoutComp to act as the indented container for one section group;
     * Spark pages get a 20-pixel top indent instead of 10.
     */
    private Composite getParent(Composite layoutComp)
    {
        Composite comp = new Composite(layoutComp, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginRight = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginBottom = 10;
        gridLayout.marginTop = 5;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.verticalSpacing = 3;

        comp.setLayout(gridLayout);

        GridData griddata = new GridData(SWT.FILL, SWT.CENTER, true,
            false);
        griddata.horizontalIndent = 10;
        griddata.verticalIndent = 10;
        if (isSpark)
        {
            griddata.verticalIndent = 20;
        }
        comp.setLayoutData(griddata);
        return comp;
    }

    /**
     * Holds the text format controls. connect builds them in a three-column grid and refresh
     * rebinds them to the current node; the strikeout button is built disabled and never
     * connected, so refresh and setEnabled leave it alone.
     */
    class FontSection
    {
        private DgCombo fontFamily;
        private DgScale fontSize;
        private DgColor fontColor;
        private DgCheckBox wordWrap;
        private DgButtonBar.DgToggleButton boldButton, italicButton,
            underlineButton, strikeoutButton;

        /**
         * Rebinds every connected font control to the same-named property of the current node;
         * connect drops each old binding first.
         */
        public void refresh()
        {
            fontSize.connect(getProperty("fontSize"),
                ViewMessages.getString("StandardView.tooltip.fontsize"));//$NON-NLS-1$
            fontColor
                .connect(
                    getProperty("color"),
                    ViewMessages.getString("StandardView.tooltip.fontcolor"));//$NON-NLS-1$
            fontFamily.connect(
                getProperty("fontFamily"),
                ViewMessages.getString("StandardView.tooltip.fontfamily"));//$NON-NLS-1$

            wordWrap
                .connect(
                    getProperty("wordWrap"),
                    ViewMessages.getString("StandardView.tooltip.wordwrap"));//$NON-NLS-1$

            this.italicButton
                .connect(
                    getProperty("fontStyle"),
                    ViewMessages.getString("StandardView.tooltip.italic"));//$NON-NLS-1$
            this.boldButton
                .connect(
                    getProperty("fontWeight"),
                    ViewMessages.getString("StandardView.tooltip.bold"));//$NON-NLS-1$
            this.underlineButton
                .connect(
                    getProperty("textDecoration"),
                    ViewMessages.getString("StandardView.tooltip.underline"));//$NON-NLS-1$
        }

        /**
         * Toggles the same seven controls that refresh binds; the strikeout button keeps the
         * disabled state set when it was built.
         */
        private void setEnabled(boolean enabled)
        {
            fontSize.setEnabled(enabled);
            fontColor.setEnabled(enabled);
            fontFamily.setEnabled(enabled);
            wordWrap.setEnabled(enabled);
            this.italicButton.setEnabled(enabled);
            this.boldButton.setEnabled(enabled);
            this.underlineButton.setEnabled(enabled);
        }

        /**
         * Puts the font family combo in its own one-column composite so it fills its cell of the
         * three-column grid.
         */
        private void createFontCombo(Composite container)
        {
            Composite composite = new Composite(container, SWT.NONE);
            int size = 1;
            composite.setLayout(FormControlBuilder.createInternalGridLayout(size));
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            composite.setLayoutData(gd);

            fontFamily = new DgCombo(composite);
            fontFamily.setLayoutData(gd);
            fontFamily.combo.setData("name", "fontFamilyCombo");//$NON-NLS-1$ //$NON-NLS-2$

            fontFamily
                .connect(
                    getProperty("fontFamily"),
                    ViewMessages.getString("StandardView.tooltip.fontfamily"));//$NON-NLS-1$
        }

        /**
         * The color swatch gets its own one-column composite as its cell in the three-column grid.
         */
        private void createColorSwatch(Composite container)
        {
            Composite composite = new Composite(container, SWT.NONE);
            int size = 1;
            composite.setLayout(FormControlBuilder.createInternalGridLayout(size));

            fontColor = new DgColor(composite);
            fontColor
                .connect(
                    getProperty("color"),
                    ViewMessages.getString("StandardView.tooltip.fontcolor"));//$NON-NLS-1$
        }

        /**
         * Builds a font size editor with a slider range of 6 to 36 in steps of 1. The label flag
         * is switched off afterwards, but the DgScale constructor already forces it off before it
         * builds its controls.
         */
        private void createFontSize(Composite container)
        {
            fontSize = new DgScale(
                container,
                "fontSize",
                ViewMessages
                    .getString("StandardSection.TextFormat.FonSize"), 6, 36, 1);//$NON-NLS-1$

            fontSize.setShouldDisplayLabel(false);

            fontSize
                .connect(
                    getProperty("fontSize"),
                    ViewMessages.getString("StandardView.tooltip.fontsize"));//$NON-NLS-1$
        }

        /**
         * The false flag means this check box gets no info label.
         */
        private void createWordWrap(Composite container)
        {
            wordWrap = new DgCheckBox(container, false);

            DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty = getProperty("wordWrap"); //$NON-NLS-1$
            wordWrap
                .connect(
                    dgColumnProperty,
                    ViewMessages.getString("StandardView.tooltip.wordwrap"));//$NON-NLS-1$

            wordWrap.setText(ViewMessages
                .getString("StandardSection.TextForma.WordWrap")); //$NON-NLS-1$
        }

        /**
         * Children are added in this order, and the grid places three per row. Each create method
         * connects its control right away, so before a node is bound they only receive tooltips.
         */
        public void connect(Composite container)
        {
            Composite parent = new Composite(container, SWT.NONE);
            parent.setLayoutData(new GridData(GridData.FILL_BOTH));
            GridLayout layout = new GridLayout(3, false);
            layout.marginTop = 0;
            layout.marginBottom = 10;
            layout.marginWidth = 0;
            parent.setLayout(layout);

            createFontCombo(parent);
            createFontSize(parent);
            createColorSwatch(parent);
            createButtonBar(parent);
            createWordWrap(parent);
        }

        /**
         * Each toggle is keyed by the style name it edits and given up, down and disabled images.
         * buttonBar.create runs only after all four are added, and the three active toggles are
         * then bound to fontStyle, fontWeight and textDecoration.
         */
        private void createButtonBar(Composite parent)
        {
            DgButtonBar buttonBar = new DgButtonBar(parent);

            boldButton = buttonBar.addToggleButton(
                "fontWeight",
                FlexImageDatabase.get("C_Bold_md.png"),//$NON-NLS-1$
                FlexImageDatabase.get("C_Bold_md_down.png"),//$NON-NLS-1$
                FlexImageDatabase.get("C_Bold_md_D.png"),//$NON-NLS-1$
                CommonMessages.getString("StyleContent.bold"));//$NON-NLS-1$
            boldButton.setData("name", "fontStyleButtonBold");//$NON-NLS-1$ //$NON-NLS-2$

            italicButton = buttonBar.addToggleButton(
                "fontStyle",
                FlexImageDatabase.get("C_Italics_md.png"),//$NON-NLS-1$
                FlexImageDatabase.get("C_Italics_md_down.png"),//$NON-NLS-1$
                FlexImageDatabase.get("C_Italics_md_D.png"),//$NON-NLS-1$
                ViewMessages.getString("StyleContent.italic"));//$NON-NLS-1$
            italicButton.setData("name", "fontStyleButtonItalic");//$NON-NLS-1$ //$NON-NLS-2$

            underlineButton = buttonBar
                .addToggleButton(
                    "textDecoration",
                    FlexImageDatabase.get("C_Underline_md.png"),//$NON-NLS-1$
                    FlexImageDatabase.get("C_Underline_md_down.png"),//$NON-NLS-1$
                    FlexImageDatabase.get("C_Underline_md_D.png"),//$NON-NLS-1$
                    ViewMessages.getString("StyleContent.underline"));//$NON-NLS-1$
            underlineButton
                .setData("name", "fontStyleButtonUnderline");//$NON-NLS-1$ //$NON-NLS-2$

            strikeoutButton = buttonBar.addToggleButton(
                "lineThrough",
                FlexImageDatabase.get("C_Strikeout_md.png"),//$NON-NLS-1$
                FlexImageDatabase.get("C_Strikeout_md_down.png"),//$NON-NLS-1$
                FlexImageDatabase.get("C_Strikeout_md_D.png"),//$NON-NLS-1$
                ViewMessages.getString("StyleContent.strikeout"));//$NON-NLS-1$
            strikeoutButton
                .setData("name", "fontStyleButtonStrikeout");//$NON-NLS-1$ //$NON-NLS-2$
            // The strikeout toggle is shown but stays disabled; no property is ever connected to
            // it.
            strikeoutButton.setEnabled(false);
            buttonBar.create();

            this.italicButton
                .connect(
                    getProperty("fontStyle"),
                    ViewMessages.getString("StandardView.tooltip.italic"));//$NON-NLS-1$
            this.boldButton
                .connect(
                    getProperty("fontWeight"),
                    ViewMessages.getString("StandardView.tooltip.bold"));//$NON-NLS-1$
            this.underlineButton
                .connect(
                    getProperty("textDecoration"),
                    ViewMessages.getString("StandardView.tooltip.underline"));//$NON-NLS-1$
        }
    }

    public void beforeSave()
    {

    }

    /**
     * Base class for every bound widget: subclasses implement valueUpdated from IChangeListener to
     * show a model value, and send user edits to dgColumnProperty.valueUpdated. dgColumnProperty
     * is null while nothing is bound, and subclasses check for that before writing.
     */
    public abstract class DgControl implements DataGridColumnConfigTreeNode.IChangeListener
    {

        protected DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty;

        /**
         * Order: drop the old property's listener; then, for a non-null property, let the
         * initializer registered for its tag name set up this control, register as a listener,
         * show the current tag value and validate it. The tooltip is set even when the property is
         * null, which leaves the control unbound.
         */
        public void connect(
            DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty,
            String description)
        {
            disconnect();

            if (dgColumnProperty != null)
            {
                this.dgColumnProperty = dgColumnProperty;
                DgControlInitializer
                    .getInitializer(dgColumnProperty.getTagName()).initialise(
                        dgColumnProperty, this);
                dgColumnProperty.addListener(this);
                valueUpdated(dgColumnProperty.getTagValue());
                dgColumnProperty.validate();
            }

            setToolTip(description);
        }

        /**
         * Safe to call repeatedly; after it runs, edits in the widget no longer reach any
         * property.
         */
        public void disconnect()
        {
            if (this.dgColumnProperty != null)
                this.dgColumnProperty.removeListener(this);

            dgColumnProperty = null;
        }

        public abstract void setLayoutData(Object data);

        public abstract void setEnabled(boolean data);

        public abstract void setToolTip(String toolTipText);

    }

    /**
     * Wraps a ButtonBar so each toggle it holds can be bound to a property as a DgToggleButton.
     */
    public class DgButtonBar
    {

        ButtonBar buttonBar;

        public DgButtonBar(Composite parent)
        {
            buttonBar = new ButtonBar(parent, SWT.PUSH);
        }

        public void create()
        {
            buttonBar.create();
        }

        public DgToggleButton addToggleButton(String id, Image upImage,
            Image downImage, Image disabledImage, String toolTip)
        {

            // The id is passed to the ButtonBar together with the up, down and disabled images and
            // the tooltip.
            ToggleButton toggleButton = buttonBar.addToggleButton(id, upImage,
                downImage, disabledImage, toolTip);
            return new DgToggleButton(toggleButton);

        }

        /**
         * A click sends the literal TOGGLEUP or TOGGLEDOWN to the property. Incoming model values
         * go through the converter for the tag name, which is expected to produce the same tokens.
         */
        class DgToggleButton extends DgControl
        {

            private ToggleButton toggleButton;

            public DgToggleButton(final ToggleButton toggleButton)
            {
                this.toggleButton = toggleButton;
                this.toggleButton.addClickListener(new IClickListener()
                {

                    public void clicked(AbstractButton button)
                    {
                        // Clicks made while no property is bound are ignored.
                        if (dgColumnProperty != null)
                        {
                            // state 0 is the "up" state of the toggle button
                            if (toggleButton.getState() == 0)
                            {
                                dgColumnProperty.valueUpdated("TOGGLEUP", this);//$NON-NLS-1$
                            }
                            else
                            {
                                dgColumnProperty.valueUpdated("TOGGLEDOWN", this);//$NON-NLS-1$
                            }
                        }
                    }

                    public void doubleClicked(AbstractButton button)
                    {
                    }

                });
            }

            /**
             * Only a converted value of exactly TOGGLEUP shows the button up; null or any other
             * result shows it down. Example: if the converter maps the model value to TOGGLEUP,
             * the up state is set.
             */
            public void valueUpdated(String value)
            {
                String val = (String) ConverterFactory.getConverter(
                    dgColumnProperty.getTagName()).convertFromModeltoUI(
                    dgColumnProperty.getTagName(), value);
                if ("TOGGLEUP".equals(val))//$NON-NLS-1$
                {
                    toggleButton.setState(ToggleButton.UP);
                }
                else
                {
                    toggleButton.setState(ToggleButton.DOWN);
                }
            }

            /**
             * Sets widget data on the underlying ToggleButton, such as the name keys used in
             * createButtonBar.
             */
            public void setData(String key, String value)
            {
                toggleButton.setData(key, value);
            }

            @Override
            public void setLayoutData(Object data)
            {
                this.toggleButton.setLayoutData(data);
            }

            @Override
            public void setEnabled(boolean data)
            {
                this.toggleButton.setEnabled(data);
            }

            @Override
            public void setToolTip(String toolTipText)
            {
                this.toggleButton.setToolTip(toolTipText);
            }

        }

    }

    /**
     * Check box placed in its own one-column composite, optionally with an info label beneath it
     * that starts out hidden; each selection writes true or false to the bound property.
     */
    public class DgCheckBox extends DgControl
    {
        private Button checkbox;
        private Label infoLabel = null;

        public DgCheckBox(Composite comp, boolean createInfoTip)
        {
            Composite composite = new Composite(comp, SWT.NULL);
            GridLayout gl = new GridLayout();
            gl.numColumns = 1;
            gl.marginLeft = 0;
            composite.setLayout(gl);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            composite.setData(gd);

            checkbox = new Button(composite, SWT.CHECK);

            if (createInfoTip)
            {
                infoLabel = new Label(composite, SWT.NULL);
                infoLabel.setVisible(false);
            }

            // Both selection callbacks send the checked state as the string true or false, and
            // only while a property is bound.
            checkbox.addSelectionListener(new SelectionListener()
            {
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    if (dgColumnProperty != null)
                    {
                        dgColumnProperty.valueUpdated(Boolean
                            .toString(checkbox.getSelection()), this);
                    }
                }

                public void widgetSelected(SelectionEvent e)
                {
                    widgetDefaultSelected(e);
                }
            });
        }

        /**
         * Only the exact strings true and false change the box; any other value, such as True or
         * an empty string, leaves the current selection as it is.
         */
        public void valueUpdated(String val)
        {
            if (val.equals(Boolean.TRUE.toString()))
            {
                this.checkbox.setSelection(Boolean.TRUE);
            }
            else if (val.equals(Boolean.FALSE.toString()))
            {
                this.checkbox.setSelection(Boolean.FALSE);
            }
        }

        public void setSelection(Boolean value)
        {
            this.checkbox.setSelection(value);
        }

        public void setText(String s)
        {
            this.checkbox.setText(s);
        }

        @Override
        public void setLayoutData(Object data)
        {
            this.checkbox.setLayoutData(data);
        }

        @Override
        public void setEnabled(boolean data)
        {
            checkbox.setEnabled(data);
        }

        @Override
        public void setToolTip(String toolTipText)
        {
            checkbox.setToolTipText(toolTipText);
        }

        /**
         * Does nothing when the box was built without an info label; null hides the label, and any
         * other text is shown in it.
         */
        public void setInfo(String info)
        {
            if (infoLabel == null)
                return;
            if (info == null)
            {
                infoLabel.setVisible(false);
            }
            else
            {
                infoLabel.setVisible(true);
                infoLabel.setText(info);
            }
        }
    }

    /**
     * Single bordered text field; every modification, including programmatic setText calls, is
     * written to the bound property while one is connected.
     */
    public class DgText extends DgControl
    {
        private Text text;

        public DgText(Composite parent)
        {
            text = new Text(parent, SWT.BORDER);
            text.addModifyListener(new ModifyListener()
            {

                public void modifyText(ModifyEvent e)
                {
                    if (dgColumnProperty != null)
                        dgColumnProperty.valueUpdated(text.getText(), DgText.this);
                }
            });
        }

        public void setText(String text)
        {
            this.text.setText(text);
        }

        /**
         * Showing a model value also fires the modify listener, which sends the same text straight
         * back to the property.
         */
        public void valueUpdated(String value)
        {
            this.text.setText(value);
        }

        @Override
        public void setLayoutData(Object data)
        {
            this.text.setLayoutData(data);
        }

        /**
         * Switches editability instead of the enabled state, so a disabled field can still take
         * focus and have its text selected.
         */
        @Override
        public void setEnabled(boolean data)
        {
            text.setEditable(data);
        }

        @Override
        public void setToolTip(String toolTipText)
        {
            text.setToolTipText(toolTipText);
        }

        public void setTextLimit(int limit)
        {
            this.text.setTextLimit(limit);
        }
    }

    /**
     * Editable combo that registers itself for key, focus, selection, dispose and modify events on
     * connect and removes them on disconnect. It commits its text on focus loss, on key presses,
     * and on selections not made with the arrow keys, and it shows a default value in a distinct
     * font and color while it is empty and unfocused.
     */
    public class DgCombo extends DgControl
        implements FocusListener, KeyListener, SelectionListener,
        DisposeListener, ModifyListener
    {

        Combo combo;

        public DgCombo(Composite parent)
        {
            combo = new Combo(parent, 2053);

        }

        public void select(int i)
        {
            combo.select(i);
        }

        public void setItems(String[] newValues)
        {
            combo.setItems(newValues);
        }

        /**
         * super.connect calls the overridden disconnect first, so the five listeners are removed
         * before being added again and never double up. Because they are added after the initial
         * value is pushed, that push does not come back as a user edit.
         */
        @Override
        public void connect(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, String description)
        {
            super.connect(dgColumnProperty, description);
            combo.addKeyListener(this);
            combo.addFocusListener(this);
            combo.addSelectionListener(this);
            combo.addDisposeListener(this);
            combo.addModifyListener(this);
        }

        public void setFocus()
        {
            combo.setFocus();
        }

        public String[] getItems()
        {
            return combo.getItems();
        }

        public void setTextLimit(int limit)
        {
            combo.setTextLimit(limit);
        }

        /**
         * setValue shows the value or the placeholder default; a non-empty value is then selected
         * if it is one of the items, otherwise it is set as free text. Example: with items [a, b],
         * value b selects index 1; value c shows c without adding it to the list.
         */
        public void valueUpdated(String value)
        {
            setValue(value);
            if (value == null || value.equals(""))
                return;
            if (combo.indexOf(value) == -1)
            {
                combo.setText(value);
            }
            else
            {
                combo.select(combo.indexOf(value));
            }
        }

        /**
         * Keeps the item list free of duplicates by skipping values already present.
         */
        public void add(String value)
        {
            if (combo.indexOf(value) == -1)
            {
                combo.add(value);
            }
        }

        @Override
        public void setLayoutData(Object data)
        {
            combo.setLayoutData(data);
        }

        @Override
        public void disconnect()
        {
            super.disconnect();
            combo.removeKeyListener(this);
            combo.removeDisposeListener(this);
            combo.removeSelectionListener(this);
            combo.removeFocusListener(this);
            combo.removeModifyListener(this);
        }

        @Override
        public void setEnabled(boolean data)
        {
            combo.setEnabled(data);
        }

        /**
         * The combo text stored when the focus was gained or the last
         * selection was committed.
         */
        private String fStoredValue = "";

        /**
         * Set while the up/down arrow key is pressed, so that a selection
         * change made with the arrows is not applied immediately.
         */
        private boolean fArrowPressed = false;

        /**
         * This property is set to true while the combo has the focus
         */
        private boolean hasFocus = false;
        /**
         * True while the combo shows a placeholder instead of a real value: the default while
         * unfocused, or an empty text while focused. modifyText skips writing to the property
         * while it is set, so the placeholder is never stored as a value.
         */
        private boolean isShowingDefault = false;

        /**
         * This method responds on the change by notifying the outside world of
         * the change. It should be overriden to provide specific behavior for
         * the specific object
         */
        protected void handleChange(String oldStr, String newStr)
        {
            // The old and new strings are not used; the combo's current text is what gets sent.
            if (dgColumnProperty != null)
            {
                dgColumnProperty.valueUpdated(combo.getText(), this);
            }
        }

        /**
         * The default value of the widget to be used when the property has no
         * value overriden by the subclassing objects.
         */
        protected String getDefaultValue()
        {
            // Asks the initializer registered for the bound property's tag name, so it needs a
            // connected property.
            return DgControlInitializer.getInitializer(
                dgColumnProperty.getTagName()).getDefaultValue();
        }

        /**
         * Sets the value to be viewed by the user. An empty value is shown as
         * the default value in the default font and color while the combo has
         * no focus.
         */
        public void setValue(String value)
        {
            assert (!combo.isDisposed());
            // A disposed combo is left alone.
            if (combo.isDisposed())
                return;
            // Example: unfocused, with an empty value and a default X, the combo shows X in the
            // default font and color and sets the placeholder flag. Focused with an empty value,
            // it shows an empty text in the normal font but keeps the flag, so losing focus brings
            // the placeholder back.
            if (!hasFocus && (value == null || value.length() == 0)
                && getDefaultValue() != null)
            {
                combo.setFont(Property.getDefaultValueFont(combo));
                combo.setForeground(Property.getDefaultValueColor(combo));
                value = getDefaultValue();
                isShowingDefault = true;
            }
            else
            {
                combo.setFont(Property.getNormalValueFont(combo));
                combo.setForeground(Property.getNormalValueColor(combo));
                if (hasFocus && (value == null || value.length() == 0))
                {
                    isShowingDefault = true;
                }
                else
                {
                    isShowingDefault = false;
                }

            }
            // Null is shown as an empty text.
            combo.setText(value == null ? "" : value);
        }

        /**
         * If the text differs from the one stored when focus was gained, it is committed through
         * handleChange, and an empty text sets the placeholder flag. With the flag set, setValue
         * with an empty string redraws the default now that hasFocus is false.
         */
        public void focusLost(FocusEvent e)
        {
            hasFocus = false;
            String value = combo.getText();
            if (!fStoredValue.equals(value))
            {
                isShowingDefault = (value.length() == 0) ? true : false;
                handleChange(fStoredValue, value);
            }

            if (isShowingDefault)
            {
                setValue("");
            }
        }

        /**
         * Clears a shown default so the user starts from an empty field, then records the text as
         * the baseline for later change checks.
         */
        public void focusGained(FocusEvent e)
        {
            hasFocus = true;
            if (isShowingDefault)
            {
                setValue("");
            }
            fStoredValue = combo.getText();
            ((Composite) e.widget).setFocus();
        }

        /**
         * Arrow up or down sets fArrowPressed so widgetSelected skips the selection change those
         * keys cause; any other key clears it. The text is then compared with the baseline and
         * committed as in focusLost.
         */
        public void keyPressed(KeyEvent e)
        {
            if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN)
            {
                fArrowPressed = true;
            }
            else
            {
                fArrowPressed = false;
            }

            String value = combo.getText();
            if (!fStoredValue.equals(value))
            {
                isShowingDefault = (value.length() == 0) ? true : false;
                handleChange(fStoredValue, value);
            }

            if (isShowingDefault)
            {
                setValue("");
            }
        }

        /**
         * Any key release ends the arrow state, so later mouse selections are handled again.
         */
        public void keyReleased(KeyEvent e)
        {
            fArrowPressed = false;
        }

        /**
         * A selection made with the arrow keys is not committed here; the baseline is left
         * unchanged, so focusLost still sees the difference.
         */
        public void widgetSelected(SelectionEvent e)
        {
            if (!fArrowPressed)
            {
                widgetDefaultSelected(e);
            }
        }

        /**
         * Commits the text unconditionally and clears the placeholder flag. Then, if the combo and
         * its parent are still there, it stores the text as the new baseline, selects all of it
         * and moves focus to the parent.
         */
        public void widgetDefaultSelected(SelectionEvent e)
        {
            String value = combo.getText();
            handleChange(fStoredValue, value);
            isShowingDefault = false;

            if (combo.isDisposed() || combo.getParent().isDisposed())
                return;
            fStoredValue = value;

            // This is done to "select" the range of text instead of the
            // position 0
            combo.setSelection(new Point(0, value.length()));
            // Move the focus away from the combo to its parent.
            combo.getParent().forceFocus();
        }

        /**
         * On macOS a combo that is not yet disposed when this event arrives has drawing turned off
         * and is moved to (-100, -100).
         */
        public void widgetDisposed(DisposeEvent e)
        {
            if (Platform.getOS().equals(Platform.OS_MACOSX) && combo != null
                && !combo.isDisposed())
            {
                combo.setRedraw(false);
                combo.setLocation(-100, -100);
            }
        }

        /**
         * Typing is written to the property on every change, except while a placeholder is shown.
         */
        public void modifyText(ModifyEvent e)
        {
            if (this.dgColumnProperty != null && !this.isShowingDefault)
            {
                this.dgColumnProperty.valueUpdated(combo.getText(), this);
            }
        }

        @Override
        public void setToolTip(String toolTipText)
        {
            combo.setToolTipText(toolTipText);
        }

    }

    /**
     * Wraps a ColorSwatch. Model values arrive through setValue, while user changes are written
     * straight to the property with setTagValue instead of valueUpdated.
     */
    public class DgColor extends DgControl
    {
        protected ColorSwatch fChooser;

        protected Label fPropertyLabel = null;

        protected Label fIconLabel = null;

        protected boolean fShouldDisplay;
        protected Image fImage;
        protected String fName;

        private Composite fComposite;

        /**
         * Needs a bound property, since it writes to it directly. When the chooser is cleared,
         * meaning it has no value and the new string is empty, the swatch shows the default color
         * string again, while the empty value is what is stored.
         */
        private IColorChangedListener colorChangedListener = new IColorChangedListener()
        {
            public void colorChanged(String newValue)
            {
                dgColumnProperty.setTagValue(newValue);
                // the color was cleared, so show the default color again
                if ((!fChooser.hasValue() && newValue.length() == 0))
                {
                    fChooser.setStringValue(getDefaultValue());
                }
            }
        };

        public DgColor(Composite parent)
        {
            fName = "";
            fShouldDisplay = true;
            createControl(parent);
        }

        /**
         * On macOS the swatch sits in an extra composite with a 4-pixel margin on each side;
         * elsewhere it goes straight into parent.
         */
        private void createControlInternal(Composite parent)
        {
            Composite swatchContainer = parent;
            if (NativeControl.isMacOSX())
            {
                swatchContainer = new Composite(parent, SWT.NONE);
                GridLayout layout = new GridLayout(1, false);
                layout.marginWidth = 4;
                layout.marginHeight = 4;
                swatchContainer.setLayout(layout);
            }
            fChooser = new ColorSwatch(swatchContainer);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            fChooser.setLayoutData(gd);
            fChooser.setToolTipText(fName);
            fChooser.addColorChangedListener(colorChangedListener);
        }

        /**
         * A null or empty text shows the default color without a frame; any other text is shown as
         * given with the frame on.
         */
        public void setValue(String text)
        {
            if (fChooser != null)
            {
                if (text == null || text.length() == 0)
                {
                    fChooser.setStringValue(getDefaultValue());
                    fChooser.showFrame(false);
                }
                else
                {
                    fChooser.setStringValue(text);
                    fChooser.showFrame(true);
                }
            }
        }

        /**
         * Both accessors read the chooser directly, so they require the swatch to have been
         * created.
         */
        public boolean hasValue()
        {
            return fChooser.hasValue();
        }

        public String getValue()
        {
            return fChooser.getStringValue();
        }

        /**
         * The default value of the widget to be used when the property has no
         * value overriden by the subclassing objects.
         */
        String getDefaultValue()
        {
            return "#010101";
        }

        private void createControl(Composite parent)
        {
            createControlInternal(parent);
        }

        public void setLayoutData(Object layoutData)
        {
            fComposite.setLayoutData(layoutData);
        }

        public void valueUpdated(String value)
        {
            setValue(value);
        }

        @Override
        public void setEnabled(boolean data)
        {
            fChooser.setEnabled(data);
        }

        @Override
        public void setToolTip(String toolTipText)
        {
            fChooser.setToolTipText(toolTipText);
        }
    }

    /**
     * Font size editor made of a text field and a button that opens a vertical PopUpSlider in a
     * popup. Moving the slider copies its value into the text and, with fLiveUpdate on, straight
     * into the property; typing is committed on every key release.
     */
    public class DgScale extends DgControl
        implements SelectionListener, MouseListener
    {
        // decides whether the label will be displayed or not
        protected boolean fShouldDisplayLabel = true;
        protected AttributeItem fItem;
        protected PopUpSlider fScale;
        protected Text fText;
        protected TextFieldListener textProxy;

        protected int fMax;
        protected int fMin;
        protected int fIncrement;

        private PopupSliderButton fButton;
        private Object fTextData;
        private SliderValueFormatter fFormatter;
        protected boolean fIsDouble;

        protected boolean fLiveUpdate = true;

        protected Composite fInternal;

        // the value when the text field got the focus
        protected String fFocusValue;

        protected boolean fShouldLoseFocus = true;

        /**
         * min, max and increment are stored before createControl because it reads them; id and
         * description are not used by the constructor.
         */
        public DgScale(Composite parent, String id, String description, int min,
            int max, int increment)
        {
            this.fShouldDisplayLabel = false;
            this.fMax = max;
            this.fMin = min;
            this.fIncrement = increment;

            createControl(parent);
        }

        /**
         * Values that are data binding expressions go only to the text field. Other non-null
         * values must parse as numbers to move the slider; the slider is set before the text, so a
         * NumberFormatException leaves both unchanged. Null is ignored.
         */
        public void setValue(String text)
        {
            try
            {
                if (text != null)
                {
                    if (!AttributeItem.valueIsADataBinding(text))
                    {
                        updateFScale(text);
                        updateFText(text);
                    }
                    else
                    {
                        textProxy.setValue(text);
                    }
                }
            }
            catch (NumberFormatException e)
            {
                // values that are not numbers are ignored
            }
        }

        /**
         * An empty text moves the slider to the default 12. Example: an empty string sets 12 and
         * 18 sets 18; on the integer path, which is used while fIsDouble is false, 18.5 throws
         * NumberFormatException.
         */
        protected void updateFScale(String text)
        {
            if (text.length() == 0)
            {
                text = getDefaultValue();
            }
            if (fIsDouble)
            {
                fScale.setSelectionFromDouble(Double.parseDouble(text));
            }
            else
            {
                fScale.setSelection(Integer.parseInt(text));
            }
        }

        private String getDefaultValue()
        {
            return "12";
        }

        protected void updateFText(String text)
        {
            textProxy.setValue(text);
        }

        public void setShouldDisplayLabel(boolean display)
        {
            this.fShouldDisplayLabel = display;
        }

        /**
         * Builds a two-column composite with the text field and the popup button. The slider is
         * created on the shell rather than in the layout, so it appears only when the button opens
         * it. A preset fTextData replaces the default text layout with its 80-pixel width hint.
         */
        protected void createControl(Composite parent)
        {
            if (fShouldDisplayLabel)
            {
                FormControlBuilder.createLabel(parent, "fontSize", 1);// $NON-NLS-1$
            }

            this.fInternal = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout(2, false);
            // macOS gets no gap between the text field and the button; other platforms get 1
            // pixel.
            layout.horizontalSpacing = NativeControl.isMacOSX() ? 0 : 1;
            layout.marginWidth = 0;
            layout.verticalSpacing = 0;
            layout.marginHeight = 0;
            this.fInternal.setLayout(layout);
            this.fInternal.setLayoutData(new GridData(SWT.FILL,
                SWT.FILL, true, true));
            fScale = new PopUpSlider(this.fInternal.getShell(), SWT.VERTICAL,
                "fontSize");
            if (fFormatter != null)
            {
                fScale.setValueFormatter(fFormatter);
            }
            fScale.addSelectionListener(this);
            fScale.setIncrement(fIncrement);
            fScale.setIsDouble(fIsDouble);
            fScale.setMaximum(fMax);
            fScale.setMinimum(fMin);
            fScale.addMouseListener(this);

            // text field for font size
            fText = new Text(this.fInternal, SWT.BORDER | SWT.SINGLE);
            fText.setData("name", "fontSizeTxt");//$NON-NLS-1$ //$NON-NLS-2$
            fText
                .setToolTipText(ViewMessages.getString("StandardView.tooltip.fontsize"));//$NON-NLS-1$
            if (fTextData != null)
            {
                fText.setLayoutData(fTextData);
            }
            else
            {
                GridData gridData = new GridData(SWT.FILL, SWT.FILL,
                    true, false);
                gridData.widthHint = 80;
                fText.setLayoutData(gridData);
            }

            // Every key release commits the current text, and commitValue commits as well; the
            // proxy's focus and key-press handling is turned off.
            textProxy = new TextFieldListener(fText)
            {

                @Override
                protected void commitValue(String value)
                {
                    updateValue(value);
                }

                @Override
                protected String getDefaultValue()
                {
                    return DgScale.this.getDefaultValue();
                }

                @Override
                protected void handleFocusGained()
                {
                    // noop
                }

                @Override
                protected void handleFocusLost()
                {
                    // noop
                }

                @Override
                public void keyPressed(KeyEvent e)
                {
                    // noop
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                    updateValue(getValue());
                }
            };

            fButton = new PopupSliderButton(this.fInternal, SWT.NONE);
            fButton.setData("name", "fontSizeBtn");//$NON-NLS-1$ //$NON-NLS-2$
            fButton
                .setToolTipText(ViewMessages.getString("StandardView.tooltip.fontsize"));//$NON-NLS-1$
            fButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
                false));
            fButton.addSelectionListener(new SelectionListener()
            {
                /*
                 * (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionListener#
                 * widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    widgetSelected(e);
                }

                /*
                 * (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionListener#widgetSelected
                 * (org.eclipse.swt.events.SelectionEvent)
                 */
                public void widgetSelected(SelectionEvent e)
                {
                    // Opens the popup at the button's screen position. Example: parent at screen
                    // (300, 200) and button location (100, 20): toDisplay gives (500, 240), minus
                    // (100, 20) gives (400, 220), the button's top-left on screen, with a 40 by 10
                    // rectangle.
                    if (!e.widget.isDisposed())
                    {
                        Point where = ((PopupSliderButton) e.widget)
                            .getLocation();
                        Point point = ((PopupSliderButton) e.widget)
                            .toDisplay(where);
                        Rectangle buttonBounds = new Rectangle(point.x
                            - where.x, point.y - where.y, 40, 10);
                        fScale.open(buttonBounds);
                    }
                }
            });
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org
         * .eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent e)
        {
            widgetSelected(e);
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse
         * .swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e)
        {
            // If we already get a dispose event we cannot set the font size
            if (!e.widget.isDisposed())
            {
                // make sure the text field hasn't been disposed of
                // because of a dispose event
                if (!fText.isDisposed())
                    updateFTextFromFScale();
                // fLiveUpdate starts true, so each slider move is written to the property
                // immediately.
                if (fLiveUpdate)
                    updateValue(textProxy.getValue());
            }
        }

        /**
         * Copies the slider position into the text field as a decimal or an integer string,
         * depending on fIsDouble.
         */
        public void updateFTextFromFScale()
        {
            if (fIsDouble)
            {
                textProxy.setValue(String.valueOf(fScale
                    .getSelectionAsDouble()));
            }
            else
            {
                textProxy.setValue(String.valueOf(fScale.getSelection()));
            }
        }

        /**
         * Stores the layout for createControl if the text field does not exist yet, otherwise
         * applies it at once.
         */
        public void setLayoutDataOnText(Object layoutData)
        {
            if (null == fText)
            {
                this.fTextData = layoutData;
            }
            else
            {
                this.fText.setLayoutData(layoutData);
            }
        }

        /**
         * Gives the text field a fixed preferred width, left-aligned; it is stored for later when
         * the field does not exist yet.
         */
        public void setTextSize(int width)
        {
            GridData gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            gd.widthHint = width;
            if (fText != null)
            {
                fText.setLayoutData(gd);
            }
            else
            {
                fTextData = gd;
            }
        }

        /**
         * Only the button and the text field are toggled; the slider can only be reached through
         * the button.
         */
        @Override
        public void setEnabled(boolean data)
        {
            this.fButton.setEnabled(data);
            this.fText.setEnabled(data);
        }

        public void mouseDoubleClick(MouseEvent e)
        {
        }

        public void mouseDown(MouseEvent e)
        {
        }

        public void mouseUp(MouseEvent e)
        {
        }

        /**
         * Needs a bound property; the text or slider value is sent unchanged.
         */
        public void updateValue(String value)
        {
            this.dgColumnProperty.valueUpdated(value, this);
        }

        @Override
        public void valueUpdated(String value)
        {
            setValue(value);
        }

        @Override
        public void setLayoutData(Object data)
        {
        }

        @Override
        public void setToolTip(String toolTipText)
        {
            fText.setToolTipText(toolTipText);
        }

    }

}
