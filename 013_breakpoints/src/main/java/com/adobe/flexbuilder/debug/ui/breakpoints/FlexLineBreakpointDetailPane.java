package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointConditionEvaluationException;
import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.debug.ui.FlexDebugUISWTFactory;
import com.adobe.flexbuilder.debug.ui.propertypages.Messages;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.expression.ValueExp;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class FlexLineBreakpointDetailPane extends FlexAbstractDetailPane
{
    private Button fHitCountButton;
    
    private Text fHitCountText;
    private Button fEnableConditionButton;
    private Text fConditionEditor;
    private Button fConditionIsTrueButton;
    private Button fConditionHasChangedButton;
    public static String DETAIL_PANE_FLASH_LINE_BREAKPOINT = FlexDebugPlugin.getUniqueIdentifier()
        + ".DETAIL_PANE_FLASH_LINE_BREAKPOINT";

    // Main composite inside of the detail pane
    private Composite mainComposite;

    /**
     * Custom property IDs passed through setDirty(int) to identify which control changed; they are
     * compared only within this class.
     */
    private static final int PROP_HIT_COUNT_ENABLED = 8193;
    private static final int PROP_HIT_COUNT = 8194;
    private static final int PROP_CONDITION_ENABLED = 8195;
    private static final int PROP_CONDITION = 8196;
    private static final int PROP_SUSPEND_TRUE = 8197;
    private static final int PROP_SUSPEND_CHANGE = 8198;

    /**
     * Creates a composite with a grid layout and sets a given number of columns, a number of horizontal
     * cells the composite will span and whether to style the composite with no margins.
     * 
     * @param comp
     *            - the parent
     * @param collumns
     *            - the number of columns of the grid layout
     * @param hspan
     *            - the number of columns to span
     * @param fill
     *            - the GridData style
     * @param zeroMargin
     *            - force no margin.
     * @return - the created composite.
     */
    public static Composite createComposite(Composite comp, int collumns, int hspan, int fill,
        boolean zeroMargin)
    {
        Composite objComposite = new Composite(comp, SWT.NONE);
        objComposite.setFont(comp.getFont());
        GridLayout gridLayout = new GridLayout(collumns, false);
        if (zeroMargin)
        {
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
        }
        objComposite.setLayout(gridLayout);
        setHSpan(objComposite, hspan, fill);
        return objComposite;
    }

    /**
     * Sets the horizontal span of a control to be associated with a GridData object
     * 
     * @param control
     *            the control being set
     * @param span
     *            the horizontal span of the control
     */
    private static void setHSpan(Control control, int span, int fill)
    {
        GridData gd = new GridData(fill);
        gd.horizontalSpan = span;
        control.setLayoutData(gd);
    }

    /**
     * Works out per control whether the edit differs from the stored breakpoint, applies some
     * changes straight to the breakpoint, and only then updates the overall dirty flag.
     */
    @Override
    protected void setDirty(int propertyID)
    {
        IFlexLineBreakpoint breakpoint = (IFlexLineBreakpoint)getBreakpoint();
        boolean dirty = false;
        boolean ignoreChanges = false;
        try
        {
            switch (propertyID)
            {
                case PROP_HIT_COUNT_ENABLED:
                    isHitCountEnabledDirty = false;
                    // A hit count of -1 means disabled, so this compares the stored enabled state
                    // with the check box.
                    if ((breakpoint.getHitCount() != -1) != fHitCountButton.getSelection())
                    {
                        // If we are disabling the hit count by unselecting the hit count button
                        // we don't need to ask the user to confirm.
                        if (!fHitCountButton.getSelection())
                        {
                            // Turning the hit count off is written to the breakpoint at once; the
                            // text is cleared with notifications suppressed so the modify listener
                            // does not re-dirty the pane.
                            breakpoint.setHitCount(-1);
                            setSupressChanges(true);
                            fHitCountText.setText("");
                            setSupressChanges(false);
                            ignoreChanges = true;
                        }
                        else
                        {
                            dirty = true;
                            isHitCountEnabledDirty = true;
                        }
                    }

                    // When the enabled state needs no save, any typed count is discarded so stale
                    // text cannot be saved later.
                    if (!this.isHitCountEnabledDirty)
                    {
                        isHitCountDirty = false;
                        if (fHitCountText.getText().length() > 0)
                        {
                            setSupressChanges(true);
                            fHitCountText.setText("");
                            setSupressChanges(false);
                        }
                    }
                    break;
                case PROP_HIT_COUNT:
                    try
                    {
                        // Whitespace is trimmed, so " 5 " matches a stored 5.
                        if (breakpoint.getHitCount() != Integer.parseInt(fHitCountText
                            .getText()
                            .trim()))
                        {
                            isHitCountDirty = true;
                            dirty = true;
                        }
                        else
                        {
                            isHitCountDirty = false;
                        }
                    }
                    catch (NumberFormatException e)
                    {
                    }
                    // Unparsable or empty text leaves both the field flag and the overall dirty
                    // state unchanged.
                    break;
                case PROP_CONDITION_ENABLED:
                    isConditionEnabledDirty = false;
                    if (breakpoint.isConditionEnabled() != fEnableConditionButton.getSelection())
                    {
                        // Setting the condition enabled is special if there's only the condition
                        // enabled/disable element changed, if the condition is not valid.
                        if (isConditionValid())
                        {
                            // With the box checked and non-empty text, enabling applies at once
                            // and skips the dirty flag.
                            breakpoint.setConditionEnabled(true);
                            ignoreChanges = true;
                            break;
                        }

                        // If we are disabling the condition by unselecting the condition button
                        // we don't need to ask the user to confirm.
                        if (!fEnableConditionButton.getSelection())
                        {
                            // Disabling is written straight to the breakpoint, yet dirty stays
                            // false, so the overall flag may be cleared unless another field is
                            // pending.
                            breakpoint.setConditionEnabled(false);
                            break;
                        }

                        dirty = true;
                        isConditionEnabledDirty = true;
                        break;
                    }
                    break;
                case PROP_CONDITION:
                    // The editor text is compared untrimmed, while storeBreakpointProperties saves
                    // it trimmed.
                    if (!fConditionEditor.getText().equals(breakpoint.getCondition()))
                    {
                        dirty = true;
                        isConditionDirty = true;
                        break;
                    }
                    isConditionDirty = false;
                    break;
                case PROP_SUSPEND_TRUE:
                    // Only a real switch from "has changed" to "is true" counts; reselecting the
                    // current mode does nothing.
                    if (!breakpoint.getSuspendWhen())
                    {
                        // If we are only changing the breakpoint suspend mode, and the condition is valid "apply" the change directly
                        if (!isConditionDirty && isConditionValid())
                        {
                            // A clean, enabled, non-empty condition lets the suspend mode be
                            // applied without a save.
                            breakpoint.setSuspendWhen(true);
                            ignoreChanges = true;
                            break;
                        }
                        dirty = true;
                    }
                    break;
                case PROP_SUSPEND_CHANGE:
                    if (breakpoint.getSuspendWhen())
                    {
                        // If we are only changing the breakpoint suspend mode, and the condition is valid "apply" the change directly
                        if (!isConditionDirty && isConditionValid())
                        {
                            breakpoint.setSuspendWhen(false);
                            ignoreChanges = true;
                            break;
                        }
                        dirty = true;
                    }
                    break;
            }
        }
        catch (CoreException e)
        {
            GlobalLog.log("Error while computing dirty status: " + propertyID, e);
        }

        // If changes are being ignored, don't set the dirty flag.
        if (ignoreChanges)
            return;

        // If the element no longer is dirty, but the another element is dirty
        // don't clear the overall dirty since we are using the "immediate on focus lost" save of the detail pane model.
        if (!dirty && isDirtyElementPending())
        {
            return;
        }

        // Set the overall dirty flag based on focus lost.
        super.setDirty(dirty);
    }

    private boolean isDirtyElementPending()
    {
        // True while any of the four field flags is still set.
        if ((isConditionDirty) || isConditionEnabledDirty || isHitCountEnabledDirty
            || isHitCountDirty)
        {
            return true;
        }
        return false;
    }

    private boolean isConditionValid()
    {
        // If there's a condition than we need to be enabled to do an immedidate apply,
        if (this.fEnableConditionButton.getSelection()
            && this.fConditionEditor.getText().trim().length() > 0)
            return true;
        else
            return false;
    }

    @Override
    public Control createControl(Composite parent)
    {
        // One column filling the width; the condition controls sit in a nested three-column
        // composite with no margins.
        mainComposite = createComposite(parent, 1, 1, GridData.HORIZONTAL_ALIGN_FILL
            | GridData.FILL_HORIZONTAL, false);
        try
        {
            createHitCountComposite(mainComposite);
            Composite conditionComposite = createComposite(mainComposite, 3, 1, GridData.HORIZONTAL_ALIGN_FILL
                | GridData.FILL_HORIZONTAL, true);
            createConditionComposite(conditionComposite);
        }
        catch (CoreException e)
        {
            // A breakpoint read failure is logged and the partly built composite is still
            // returned.
            GlobalLog.log("Error creating breakpoint properties dialog", e);
        }

        return mainComposite;
    }

    /**
     * Creates the conditional breakpoint component of the propery dialog.
     * 
     * @param conditionComposite
     *            the composite to create the contents for
     * @throws CoreException
     */
    protected void createConditionComposite(Composite conditionComposite) throws CoreException
    {
        IFlexLineBreakpoint breakpoint = (IFlexLineBreakpoint)getBreakpoint();

        fEnableConditionButton = FlexDebugUISWTFactory.createCheckButton(conditionComposite,
            Messages.getString("FlexLineBreakpointPropertiesPage_1"), null, false, 1); //$NON-NLS-1$

        fConditionIsTrueButton = FlexDebugUISWTFactory.createRadioButton(conditionComposite,
            Messages.getString("FlexLineBreakpointPropertiesPage_3"), 1); //$NON-NLS-1$

        fConditionHasChangedButton = FlexDebugUISWTFactory.createRadioButton(conditionComposite,
            Messages.getString("FlexLineBreakpointPropertiesPage_4"), 1); //$NON-NLS-1$

        fConditionEditor = FlexDebugUISWTFactory
            .createText(conditionComposite, SWT.BORDER,
                "", 3, GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL); //$NON-NLS-1$

        fConditionEditor.setData("name", Messages.getString("FlexBreakpointPropertiesPage.ConditionEditor.PropertyName")); //$NON-NLS-1$
        fConditionIsTrueButton.setData("name",
            Messages.getString("FlexBreakpointPropertiesPage.ConditionIsTrue.PropertyName")); //$NON-NLS-1$
        fConditionHasChangedButton
            .setData("name", Messages.getString("FlexBreakpointPropertiesPage.ConditionHasChanged.PropertyName")); //$NON-NLS-1$

        // Must run before the listeners below are added; the suppression inside also guards later
        // re-initialisation.
        initializeLineBreakpointUI(breakpoint);

        fEnableConditionButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // Enables the dependent controls first so the text and enabled-state checks see
                // the new state.
                conditionEnabledChanged();
                conditionTextChanged();
                setDirty(PROP_CONDITION_ENABLED);

                if (fEnableConditionButton.getSelection())
                    fConditionEditor.setFocus();
            }
        });

        fConditionEditor.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                conditionTextChanged();
            }
        });

        fConditionIsTrueButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                setDirty(PROP_SUSPEND_TRUE);
            }
        });

        fConditionHasChangedButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                setDirty(PROP_SUSPEND_CHANGE);
            }
        });

        // Tab order covers only the check box and editor; the radio buttons are left out.
        conditionComposite.setTabList(new Control[] {fEnableConditionButton, fConditionEditor});
    }

    /**
     * Initialize controls used for configuring line breakpoints.
     * 
     * @param breakpoint
     * @throws CoreException
     */
    private void initializeLineBreakpointUI(IFlexLineBreakpoint breakpoint) throws CoreException
    {
        // Set the supress changes to true so any listeners that are modifying the values
        // don't accidently dirty the properties page
        setSupressChanges(true);

        // Everything from here to the reset runs with suppression on, so setText and setSelection
        // cannot dirty the pane.
        boolean conditionEnabled = breakpoint.isConditionEnabled();
        fEnableConditionButton.setSelection(conditionEnabled);

        boolean suspendWhen = breakpoint.getSuspendWhen();
        fConditionIsTrueButton.setSelection(suspendWhen);
        fConditionHasChangedButton.setSelection(!suspendWhen);

        fConditionEditor.setText(breakpoint.getCondition());

        fConditionEditor.setEnabled(conditionEnabled);
        fConditionIsTrueButton.setEnabled(conditionEnabled);
        fConditionHasChangedButton.setEnabled(conditionEnabled);

        setSupressChanges(false);
    }

    /**
     * Notifies the dialog that the text of the condition has changed.
     */
    private void conditionTextChanged()
    {
        setDirty(PROP_CONDITION);
    }

    /**
     * Notifies the dialog that the condition has been enabled or disabled. The editor and the suspend options are enabled/disabled accordingly.
     */
    private void conditionEnabledChanged()
    {
        fConditionEditor.setEnabled(fEnableConditionButton.getSelection());
        fConditionIsTrueButton.setEnabled(fEnableConditionButton.getSelection());
        fConditionHasChangedButton.setEnabled(fEnableConditionButton.getSelection());
    }

    /**
     * Create controls for setting hit counts for any breakpoint.
     * 
     * @param mainComposite
     * @throws CoreException
     */
    private void createHitCountComposite(Composite mainComposite) throws CoreException
    {
        IFlexBreakpoint breakpoint = getBreakpoint();

        Composite hitComposite = FlexDebugUISWTFactory.createComposite(mainComposite, 2, 1,
            GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);

        fHitCountButton = FlexDebugUISWTFactory.createCheckButton(hitComposite,
            Messages.getString("FlexBreakpointPropertiesPage_3"), null, false, 1); //$NON-NLS-1$

        fHitCountText = FlexDebugUISWTFactory.createText(hitComposite, SWT.SINGLE | SWT.BORDER,
            "", 1); //$NON-NLS-1$

        // Ten characters covers the full range of positive int values; Integer.parseInt still
        // throws on anything larger.
        fHitCountText.setTextLimit(10);
        fHitCountText.setData("name", Messages.getString("FlexBreakpointPropertiesPage.HitCount.PropertyName")); //$NON-NLS-1$

        initializeHitCountUI(breakpoint);

        fHitCountButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // The text field follows the check box so a count can only be typed while enabled.
                fHitCountText.setEnabled(fHitCountButton.getSelection());
                if (fHitCountButton.getSelection())
                    fHitCountText.setFocus();
                setDirty(PROP_HIT_COUNT_ENABLED);
            }
        });

        fHitCountText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                setDirty(PROP_HIT_COUNT);
            }
        });
    }

    /**
     * Initialize the switches around enabling a hit count.
     * 
     * @param breakpoint
     * @throws CoreException
     */
    private void initializeHitCountUI(IFlexBreakpoint breakpoint) throws CoreException
    {
        // Set the supress changes to true so any listeners that are modifying the values
        // don't accidently dirty the properties page
        setSupressChanges(true);

        // Only a positive count shows as enabled, so 0 and -1 both appear as no hit count.
        if (breakpoint.getHitCount() > 0)
        {
            fHitCountText.setEnabled(true);
            fHitCountButton.setSelection(true);
            fHitCountText.setText(String.valueOf(breakpoint.getHitCount()));
        }
        else
        {
            fHitCountButton.setSelection(false);
            fHitCountText.setEnabled(false);
            fHitCountText.setText(""); //$NON-NLS-1$
        }

        setSupressChanges(false);
    }

    /**
     * Initializes controls in the dialog based on breakpoint state and preferences for a FlashBreakpoint. Any GUI state associated with the breakpoint should be set up in this method.
     */
    @Override
    protected void initializeBreakpointUI()
    {
        IFlexLineBreakpoint breakpoint = (IFlexLineBreakpoint)getBreakpoint();
        try
        {
            initializeHitCountUI(breakpoint);
            initializeLineBreakpointUI(breakpoint);
        }
        catch (CoreException e)
        {
            GlobalLog.log("Error initializing line breakpoint detail pane: ", e);
        }
    }

    /**
     * Stores properties of the dialog to the breakpoint.
     */
    protected void storeBreakpointProperties()
    {
        IFlexLineBreakpoint breakpoint = (IFlexLineBreakpoint)getBreakpoint();

        try
        {
            // Condition settings are written before the hit count, so a bad hit count return below
            // still leaves them stored.
            breakpoint.setConditionEnabled(fEnableConditionButton.getSelection());
            breakpoint.setCondition(fConditionEditor.getText().trim());
            breakpoint.setSuspendWhen(fConditionIsTrueButton.getSelection());

            if (!fHitCountButton.getSelection())
            {
                // -1 is the disabled marker; it is written only when a positive count is actually
                // stored.
                if (breakpoint.getHitCount() > 0)
                    breakpoint.setHitCount(-1);
            }
            else
            {
                int hitCount = -1;
                try
                {
                    String hitText = fHitCountText.getText();
                    hitText = hitText.trim();
                    hitCount = Integer.parseInt(hitText);
                }
                catch (NumberFormatException e)
                {
                    GlobalLog.log("Error parsing hit count", e);

                    // An error in parsing the hit count is an error from the user.
                    // Stop without storing the hit count.
                    return;
                }

                breakpoint.setHitCount(hitCount);
            }
        }
        catch (CoreException e)
        {
            GlobalLog.log("Error saving breakpoint changes:", e);
        }

        setDirty(false);
    }

    @Override
    public void display(IStructuredSelection selection)
    {

        // Field flags are reset before switching breakpoints so pending edits of the previous one
        // do not hold the new one dirty.
        if (selection != null && selection.getFirstElement() instanceof IFlexLineBreakpoint)
        {
            setFieldDirtyState(false);
            setBreakpoint((IFlexBreakpoint)selection.getFirstElement());
            initializeBreakpointUI();
        }

        // A non-line-breakpoint selection keeps the pane visible with the previous breakpoint's
        // values.
        if (selection == null)
            mainComposite.setVisible(false);
        else
            mainComposite.setVisible(true);
    }

    @Override
    public boolean setFocus()
    {
        return false;
    }

    @Override
    public String getID()
    {
        return DETAIL_PANE_FLASH_LINE_BREAKPOINT;
    }

    @Override
    public String getName()
    {
        return "FlexBreakpointDetailPane";
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    /**
     * Determines the validity of the condition expression in the condition editor.
     * 
     * @return Returns <code>null</code> if the condition is disabled or valid without an assignment. Returns "1" if there was an assignment. On error,
     * returns the string containing an error message.
     */
    protected String checkConditionExpression()
    {
        // The string "1" is a marker for a valid expression containing an assignment, checked by
        // doSave.
        if (fEnableConditionButton.getSelection())
        {
            try
            {
                ValueExp parsedExpr = ((IFlexLineBreakpoint)getBreakpoint())
                    .parseConditionExpression(fConditionEditor.getText());

                if (parsedExpr.containsAssignment())
                    return "1"; //$NON-NLS-1$
            }
            catch (FlexBreakpointConditionEvaluationException e)
            {
                return Messages.getString("FlexLineBreakpointPropertiesPage.ErrorMessage_1");
            }

            return null;
        }
        else
        {
            return null;
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
        IStatusLineManager manager = getStatusLineManager();

        // The save brings errors in two ways. Either an error dialog pops up, or the status bar
        // displays an error. Always turn off the status error.
        if (manager != null)
            manager.setErrorMessage(null);

        // If the condition button is enabled and condition text is empty give an error.
        if (fEnableConditionButton.getSelection() && fConditionEditor.getText().trim().length() == 0)
        {
            if (manager != null)
                manager.setErrorMessage(Messages.getString("FlexLineBreakpointPropertiesPage.ErrorMessage_2"));

            // Save canceled.
            return;
        }

        // Check for condition expressions.
        if (fEnableConditionButton.getSelection())
        {
            String conditionErr = checkConditionExpression();

            // Without a status line manager, errors and the assignment prompt are both skipped and
            // the save proceeds.
            if ((manager != null) && (conditionErr != null))
            {
                // If the case is valid, but it has an assignment, ask if the user meant to
                // actually do an assignment. If they say no, don't save and give the user a chance
                // to fix it.
                if (!conditionErr.equals("1"))
                {
                    // Otherwise set the status to error and don't save.
                    manager.setErrorMessage(conditionErr);
                    return;
                }
                else if (isConditionDirty)
                {
                    boolean confirm = MessageDialog
                        .openQuestion(
                            null,
                            Messages.getString("FlexLineBreakpointPropertiesPage.Assignment.Title"),
                            Messages.getString("FlexLineBreakpointPropertiesPage.Assignment.Message"));
                    if (!confirm)
                        return;

                }
            }
        }

        // Check for hit count entries.
        if (fHitCountButton.getSelection())
        {
            // Hit count has be populated with an value > 0 if check box is enabled
            if (fHitCountText.getText().trim().length() == 0)
            {
                if (manager != null)
                    manager.setErrorMessage(Messages.getString("FlexBreakpointPropertiesPage.ErrorMessage_0"));
                return;
            }

            int hitcount = -1;

            try
            {
                // Unparsable text maps to -1, so it fails the same < 1 check as 0 or negatives.
                hitcount = Integer.parseInt(fHitCountText.getText().trim());
            }
            catch (NumberFormatException e)
            {
                hitcount = -1;
            }

            if (hitcount < 1)
            {
                if (manager != null)
                    manager.setErrorMessage(Messages.getString("FlexBreakpointPropertiesPage.ErrorMessage_0"));
                return;
            }
        }

        // There were no errors so reset all the dirty flags.
        setFieldDirtyState(false);

        storeBreakpointProperties();
    }

    // Track which individual fields still hold unsaved changes, so the overall
    // dirty flag is not cleared while another field is pending.
    private boolean isHitCountEnabledDirty;
    private boolean isConditionEnabledDirty;
    private boolean isConditionDirty;
    private boolean isHitCountDirty;

    /**
     * Sets the dirty field state of the various properties in the detail pane.
     * 
     * @param isDirty
     */
    private void setFieldDirtyState(boolean isDirty)
    {
        isHitCountDirty = isDirty;
        isHitCountEnabledDirty = isDirty;
        isConditionEnabledDirty = isDirty;
        isConditionDirty = isDirty;
    }
}
