/*
 * Provides a property page for editing a breakpoint's enabled flag and its hit count. Subclasses
 * can add type-specific controls and errors through two hooks. Validation works through a list of
 * error messages: hitCountChanged adds or removes its message, and each change refreshes the shown
 * error and the page's valid state. performOk refuses to store while any error remains. It then
 * writes the controls back to the breakpoint.
 */
package com.adobe.flexbuilder.debug.ui.propertypages;

import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.ui.FlexDebugUISWTFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;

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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class FlexBreakpointPropertiesPage extends PropertyPage
{
	/**
	 * Each distinct error message appears once in this list. The page is valid only when the list
	 * is empty.
	 */
	private ArrayList<String> fErrorMessages = new ArrayList<String>();
	
    @Override
	protected Control createContents(Composite parent)
	{
		Composite mainComposite = FlexDebugUISWTFactory.createComposite(parent, 1, 1, GridData.FILL_HORIZONTAL); 
				
		setTitle(Messages.getString("FlexBreakpointPropertiesPage_0")); //$NON-NLS-1$

		// Leaves only OK and Cancel, so the breakpoint is written back only by performOk.
		noDefaultAndApplyButton();
		
		// If reading the breakpoint fails, the remaining controls are not created and the failure
		// is only logged.
		try
		{
			createEnabledButton(mainComposite);
			createHitCountComposite(mainComposite);
			createTypeSpecificComposite(mainComposite);
		}
		catch (CoreException e)
		{
			// shouldn't happen when showing this dialog
			GlobalLog.log("Error creating breakpoint properties dialog", e); //$NON-NLS-1$
		}
		
		// Sets the initial valid state once all controls exist. This check reads the hit-count
		// widgets, so it must run after they are built.
		updateIsValid();

		return mainComposite;
	}

	private void createEnabledButton(Composite mainComposite)
			throws CoreException		
	{
		fEnabledButton = FlexDebugUISWTFactory.createCheckButton(
				mainComposite,
				Messages.getString("FlexBreakpointPropertiesPage_2"), //$NON-NLS-1$
				null,
				false,
				1);
		
		fEnabledButton.setSelection(getBreakpoint().isEnabled());
	}

	private void createHitCountComposite(Composite mainComposite)
			throws CoreException
	{
		IFlexBreakpoint breakpoint = getBreakpoint();
		
		Composite hitComposite = FlexDebugUISWTFactory.createComposite(mainComposite, 2, 1, GridData.FILL_HORIZONTAL); 
		fHitCountButton = FlexDebugUISWTFactory.createCheckButton(
				hitComposite,
				Messages.getString("FlexBreakpointPropertiesPage_3"), //$NON-NLS-1$
				null,
				false,
				1);
				
		fHitCountText = FlexDebugUISWTFactory.createText(hitComposite, SWT.SINGLE | SWT.BORDER,
				"",1); //$NON-NLS-1$
		// Ten characters fit the largest int, 2147483647. A longer number like "9999999999" still
		// fails parseInt and is flagged as an error.
		fHitCountText.setTextLimit(10);
		fHitCountText.setData("name", Messages.getString("FlexBreakpointPropertiesPage.HitCount.PropertyName")); //$NON-NLS-1$ //$NON-NLS-2$
		// A positive stored hit count means one is active, so the box is checked and filled in. A
		// count of 0 or -1 shows an unchecked box with a disabled, empty field.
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
		}
		
		// Toggling the box enables or disables the field and revalidates it. Unchecking clears the
		// hit-count error.
		fHitCountButton.addSelectionListener(new SelectionAdapter()
		{
		    @Override
			public void widgetSelected(SelectionEvent e) 
			{
				fHitCountText.setEnabled(fHitCountButton.getSelection());				
				hitCountChanged();
			}
		});
		                                                            
		fHitCountText.addModifyListener(new ModifyListener()
		{
		    @Override
			public void modifyText(ModifyEvent e) 
			{
				hitCountChanged();
			}
		});
	}
	
	/**
	 * Hook for subclasses to add their own controls. It runs last inside createContents.
	 */
	protected void createTypeSpecificComposite(Composite mainComposite) throws CoreException
	{
		// nothing in this base class
	}

	/**
	 * Checked by performOk after the shared error list. A subclass returns true to block storing.
	 */
	protected boolean isAnyTypeSpecificErrors()
	{
		return false;
	}
	
    /**
     * Text that is empty or unchecked clears the error, though updateIsValid still rejects an
     * empty field while the box is checked. Otherwise the trimmed text must parse to at least 1.
     * For example, " 5 " is accepted, while "0" and "abc" each add the error.
     */
    protected void hitCountChanged() 
    {
    	String hitCountErrorMessage = Messages.getString("FlexBreakpointPropertiesPage.ErrorMessage_0"); //$NON-NLS-1$
    	
    	if (!fHitCountButton.getSelection())
    	{
    		removeErrorMessage(hitCountErrorMessage);
    		return;
    	}
    	
    	String hitCountText = fHitCountText.getText();
    	if (hitCountText.equals("")) //$NON-NLS-1$
    	{
    		removeErrorMessage(hitCountErrorMessage);
    		return;
    	}
    	
    	int hitCount = -1;
    	
    	try
    	{
    		// Make sure leading and trailing whitespaces are removed.
    		hitCount = Integer.parseInt(hitCountText.trim());
    	} 
    	catch (NumberFormatException e) 
    	{
    		addErrorMessage(hitCountErrorMessage);
    		return;
    	}
    	
    	if (hitCount < 1)
    	{
    		addErrorMessage(hitCountErrorMessage);
    	} 
    	else 
    	{
    		removeErrorMessage(hitCountErrorMessage);	
    	}
    }

	protected void addErrorMessage(String errorString)
	{
		// Skipping duplicates means one remove call is enough to clear a message that was added on
		// every keystroke.
		if (!fErrorMessages.contains(errorString))
		{
			fErrorMessages.add(errorString);
		}
		updateErrorMessageAndIsValid();
	}
	
	protected void removeErrorMessage(String errorString)
	{
		fErrorMessages.remove(errorString);
		updateErrorMessageAndIsValid();
	}
	
	protected void updateErrorMessageAndIsValid()
	{
		// if more than one error, display last
    	if (fErrorMessages.size() > 0)
    	{
    		// When several errors are pending, the most recently added one is shown.
    		setErrorMessage(fErrorMessages.get(fErrorMessages.size() - 1));
    	}
    	else
    	{
    		setErrorMessage(null);
    	}
    	
    	updateIsValid();
	}
	
	protected void updateIsValid()
	{
    	boolean isValid = fErrorMessages.size() == 0;
    	
    	// hit count composite is enabled and has no text
    	if (isValid && fHitCountButton.getSelection() && fHitCountText.getText().equals("")) //$NON-NLS-1$
    	{
    		isValid = false;
    	}
    	
    	setValid(isValid);
	}
	
	@Override
	public boolean performOk()
	{
		// Guards against OK being reached while errors are pending, even though setValid already
		// blocks it.
		if (fErrorMessages.size() > 0)
		{
			MessageDialog.openError(
					null,
					Messages.getString("FlexBreakpointPropertiesPage.ErrorMessage.Title_0"), //$NON-NLS-1$
                    Messages.getString("FlexBreakpointPropertiesPage.ErrorMessage_1")); //$NON-NLS-1$
			return false;
		}
		
		if (isAnyTypeSpecificErrors())
		{
			return false;
		}
		
		try
		{
			// A CoreException is only logged, and the base performOk still runs, so the dialog
			// closes.
			storeBreakpointProperties();
		} 
		catch (CoreException e)
		{
			// shouldn't happen when showing this dialog
			GlobalLog.log("Error storing breakpoint properties", e); //$NON-NLS-1$
		}
		
		return super.performOk();
	}

	protected void storeBreakpointProperties() throws CoreException
	{
		IFlexBreakpoint breakpoint = getBreakpoint();
		breakpoint.setEnabled(fEnabledButton.getSelection());
		// if hit count is unchecked, hit count is -1
		if (!fHitCountButton.getSelection())
		{
			// Unchecked means no hit count, stored as -1. The value is written only if one is
			// currently set.
			if (breakpoint.getHitCount() > 0) // currently set, remove hit count
			{
				breakpoint.setHitCount(-1);
			}
		}
		else
		{
			// hit count is set
			int hitCount = -1;
	    	
	    	try
	    	{
	    		// The field's text is trimmed the same way as in hitCountChanged. If parsing
	    		// fails, the method returns after the enabled flag has already been written.
	    		hitCount = Integer.parseInt(fHitCountText.getText().trim());
	    	} 
	    	catch (NumberFormatException e) 
	    	{
	    		// the number format is not valid
	    		GlobalLog.log("Error parsing hit count", e); //$NON-NLS-1$
	    		return;
	    	}
	    	
	    	breakpoint.setHitCount(hitCount);
		}
	}

    @Override
	public void createControl(Composite parent)
    {
    	// The help context is attached to the page's top control, which only exists after the base
    	// createControl has run.
    	super.createControl(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
				"com.adobe.flexbuilder.help.FlexDebugConditionalBreakpointsPropertyPage"); //$NON-NLS-1$
    }

    protected IFlexBreakpoint getBreakpoint()
	{
		// The page's element must be an IFlexBreakpoint. Every read and write of breakpoint state
		// goes through this cast.
		return (IFlexBreakpoint)getElement();
	}

	private Button fEnabledButton;

	private Button fHitCountButton;
	private Text fHitCountText;
}
