/*
 * Builds and saves the condition section of a line breakpoint's property page.
 * createTypeSpecificComposite sets the title and a group, then createConditionComposite builds a
 * checkbox, a condition text box and two radio buttons, fills them from the breakpoint and
 * attaches listeners. The listeners keep the text box and radios enabled only while the checkbox
 * is ticked. They also keep an error message registered while the condition is on but blank.
 * isAnyTypeSpecificErrors parses the condition and may ask the user about assignments.
 * storeBreakpointProperties writes the widget state back to the breakpoint returned by
 * getBreakpoint.
 */
package com.adobe.flexbuilder.debug.ui.propertypages;

import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointConditionEvaluationException;
import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.debug.ui.FlexDebugUISWTFactory;

import flash.tools.debugger.expression.ValueExp;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class FlexLineBreakpointPropertiesPage extends FlexBreakpointPropertiesPage
{	
	/**
	 * Checkbox whose selection decides whether the other three widgets are enabled and whether the
	 * condition is validated or reported blank.
	 */
	private Button 				fEnableConditionButton;
	private Text				fConditionEditor;
	private Button 				fConditionIsTrueButton;
	private Button 				fConditionHasChangedButton;
	
    /**
     * Returns true to report an error. With the checkbox off nothing is parsed and the result is
     * false. A parse failure shows an error dialog and returns true. A parsed expression that
     * contains an assignment asks the user. Any other expression falls through to false.
     */
    @Override
	protected boolean isAnyTypeSpecificErrors()
    {
        if (fEnableConditionButton.getSelection())
        {
            try
			{
                ValueExp parsedExpr = getBreakpoint().parseConditionExpression(fConditionEditor.getText());
                if (parsedExpr.containsAssignment())
                {
                	// openQuestion is true when the user answers Yes, so the negation lets an
                	// assignment through on Yes and reports an error on No.
                	return !MessageDialog.openQuestion(null, Messages.getString("FlexLineBreakpointPropertiesPage.Assignment.Title"), //$NON-NLS-1$
                    								   Messages.getString("FlexLineBreakpointPropertiesPage.Assignment.Message")); //$NON-NLS-1$
                }
			}            
			catch (FlexBreakpointConditionEvaluationException e)
			{
                MessageDialog.openError(null,
                						Messages.getString("FlexLineBreakpointPropertiesPage.ErrorMessage.Title_0"),  //$NON-NLS-1$
                                  	    Messages.getString("FlexLineBreakpointPropertiesPage.ErrorMessage_1")); //$NON-NLS-1$
				return true;
			}
        }
        
        return false;
    }

	@Override
	protected void createTypeSpecificComposite(Composite mainComposite)
		throws CoreException 
	{
		setTitle(Messages.getString("FlexLineBreakpointPropertiesPage_0")); //$NON-NLS-1$				
		
		// An empty label acts as a spacer above the one-column group that holds the condition
		// widgets.
		FlexDebugUISWTFactory.createLabel(mainComposite, "", mainComposite.getFont(), 1); //$NON-NLS-1$
		Composite conditionComposite = FlexDebugUISWTFactory.createGroup(mainComposite, "", 1, 1, GridData.FILL_HORIZONTAL);		
		createConditionComposite(conditionComposite);
	}
	
	/**
	 * Widgets are created first, then loaded from the breakpoint, and only then given listeners.
	 * Because of that order, loading the stored condition text does not run conditionTextChanged,
	 * so opening the page raises no blank-condition error.
	 */
	protected void createConditionComposite(Composite conditionComposite) throws CoreException
	{
		IFlexLineBreakpoint breakpoint = getBreakpoint();
		
		fEnableConditionButton = FlexDebugUISWTFactory.createCheckButton(conditionComposite, 
																	 	 Messages.getString("FlexLineBreakpointPropertiesPage_1"),  //$NON-NLS-1$
																		 null,
																		 false, 
																		 1);
		fConditionEditor = FlexDebugUISWTFactory.createText(conditionComposite, 
															SWT.BORDER, 
															"", //$NON-NLS-1$
														   	1, 
														   	GridData.FILL_BOTH);
		fConditionEditor.setData("name", Messages.getString("FlexBreakpointPropertiesPage.ConditionEditor.PropertyName"));	 //$NON-NLS-1$ //$NON-NLS-2$
		
		FlexDebugUISWTFactory.createLabel(conditionComposite, Messages.getString("FlexLineBreakpointPropertiesPage_2"),  //$NON-NLS-1$
														  	  conditionComposite.getFont(), 1);
		Composite suspendComposite = FlexDebugUISWTFactory.createComposite(conditionComposite, 1, 1, GridData.FILL_HORIZONTAL);
		fConditionIsTrueButton = FlexDebugUISWTFactory.createRadioButton(suspendComposite,   
																  		 Messages.getString("FlexLineBreakpointPropertiesPage_3"),  //$NON-NLS-1$
																  		 1);
		fConditionHasChangedButton = FlexDebugUISWTFactory.createRadioButton(suspendComposite,  
																			 Messages.getString("FlexLineBreakpointPropertiesPage_4"), //$NON-NLS-1$
																			 1);
		
		fConditionIsTrueButton.setData("name", Messages.getString("FlexBreakpointPropertiesPage.ConditionIsTrue.PropertyName"));	 //$NON-NLS-1$ //$NON-NLS-2$
		fConditionHasChangedButton.setData("name", Messages.getString("FlexBreakpointPropertiesPage.ConditionHasChanged.PropertyName")); //$NON-NLS-1$ //$NON-NLS-2$
		
		fEnableConditionButton.setSelection(breakpoint.isConditionEnabled());
		// The two radios share suspendComposite, so exactly one is selected: true selects the "is
		// true" radio and false selects the "has changed" radio.
		boolean suspendWhen = breakpoint.getSuspendWhen();
		fConditionIsTrueButton.setSelection(suspendWhen);
		fConditionHasChangedButton.setSelection(!suspendWhen);
		fConditionEditor.setText(breakpoint.getCondition());
		// With the condition stored as disabled, the editor and both radios start greyed out to
		// match the unticked checkbox.
		if (!breakpoint.isConditionEnabled())
		{
			fConditionEditor.setEnabled(false);
			fConditionIsTrueButton.setEnabled(false);
			fConditionHasChangedButton.setEnabled(false);
		}
		
		fEnableConditionButton.addSelectionListener(new SelectionAdapter()
													{
														@Override
														public void widgetSelected(SelectionEvent event)
														{
															// The blank-text error applies only while the
															// checkbox is ticked, so toggling re-checks it. For
															// example, unticking with an empty editor removes
															// the error.
															conditionEnabledChanged();
															conditionTextChanged();
														}
													});
		fConditionEditor.addModifyListener(new ModifyListener()
												{
													public void modifyText(ModifyEvent e) 
													{
														conditionTextChanged();
													} 
												});
		// The radio pair's composite is one tab stop, so Tab goes checkbox, editor, then the
		// radios.
		conditionComposite.setTabList(new Control[]{fEnableConditionButton, fConditionEditor, suspendComposite});
	}
	
	/**
	 * Whitespace-only text counts as empty, so "   " with the checkbox ticked adds the error. The
	 * same message string is used to add and remove it, which pairs the two calls.
	 */
	private void conditionTextChanged()
	{
		if (fConditionEditor.getText().trim().length() <= 0 && fEnableConditionButton.getSelection())
		{
			super.addErrorMessage(Messages.getString("FlexLineBreakpointPropertiesPage.ErrorMessage_2")); //$NON-NLS-1$
		}
		else
		{
			super.removeErrorMessage(Messages.getString("FlexLineBreakpointPropertiesPage.ErrorMessage_2")); //$NON-NLS-1$
		}
	}
	
	private void conditionEnabledChanged()
	{
		fConditionEditor.setEnabled(fEnableConditionButton.getSelection());
		fConditionIsTrueButton.setEnabled(fEnableConditionButton.getSelection());
		fConditionHasChangedButton.setEnabled(fEnableConditionButton.getSelection());
	}
	
	/**
	 * The superclass stores its shared properties first. The condition is trimmed before saving,
	 * matching the trimmed blank check. setSuspendWhen receives true only when the "is true" radio
	 * is selected.
	 */
	@Override
	protected void storeBreakpointProperties()
		throws CoreException 
	{
		super.storeBreakpointProperties();
		
		IFlexLineBreakpoint breakpoint = getBreakpoint();
		
		breakpoint.setConditionEnabled(fEnableConditionButton.getSelection());
		breakpoint.setCondition(fConditionEditor.getText().trim());
		breakpoint.setSuspendWhen(fConditionIsTrueButton.getSelection());
	}
	
	/**
	 * Casts the page's element, so this page relies on being opened for an IFlexLineBreakpoint;
	 * any other element type would fail with a ClassCastException.
	 */
	@Override
	protected IFlexLineBreakpoint getBreakpoint() 
	{ 
		return (IFlexLineBreakpoint)getElement(); 
	}
}
