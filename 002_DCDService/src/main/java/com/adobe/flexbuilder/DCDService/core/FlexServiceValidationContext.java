/*
 * Collects the exceptions and warnings raised while a service is validated, together with a flag,
 * true by default, saying whether the warnings may be authorised. Recording either kind of problem
 * clears the success flag, and nothing in this class sets it back, so isSuccessful stays false
 * once anything has been added.
 */
package com.adobe.flexbuilder.DCDService.core;

import java.util.ArrayList;

/**
 * Helper class for perfoming the validation.
 */
public class FlexServiceValidationContext
{
	
	public boolean isCanAuthorise() {
		return canAuthorise;
	}
	public void setCanAuthorise(boolean canAuthorise) {
		this.canAuthorise = canAuthorise;
	}
	/**
	 * list of all exceptions
	 */
    private ArrayList<FlexServiceValidationException> exceptions = new ArrayList<FlexServiceValidationException>();
    /**
     * list of all warnings
     */
    private ArrayList<FlexServiceValidationWarning> warnings = new ArrayList<FlexServiceValidationWarning>(); 
    /**
     * does the context allow an authorisation to handle these warnings
     */
    private boolean canAuthorise = true;

    /**
     * Did the validation succeed
     */
    private boolean success = true;

    public boolean hasExceptions() 
    {
    	if (exceptions.size() > 0) 
    	{
    		return true;
    	} 
    	else 
    	{
    		return false;
    	}
    }

    public boolean hasWarnings() 
    {
    	if (warnings.size() > 0) 
    	{
    		return true;
    	} 
    	else 
    	{
    		return false;
    	}
    }
    
    /**
     * The live lists are returned, so entries added through them bypass addException and
     * addWarning and leave the success flag unchanged.
     */
    public ArrayList<FlexServiceValidationException> getExceptions() {
		return exceptions;
	}

	public ArrayList<FlexServiceValidationWarning> getWarnings() {
		return warnings;
	}    
    
    public void addException(FlexServiceValidationException flexServiceValidationException) 
    {
    	success = false;
    	this.exceptions.add(flexServiceValidationException);
	}
    
    public void addWarning(FlexServiceValidationWarning flexServiceValidationWarning) 
    {
    	// A warning alone also clears success, so a context holding only warnings reports failure
    	// too; hasExceptions tells that case apart from real errors.
    	success = false;
    	this.warnings.add(flexServiceValidationWarning);
	}    

    public boolean isSuccessful()
    {
        return success;
    }
}
