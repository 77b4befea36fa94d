package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationUIOptions;

/**
 * A plain holder for what the user chose about a service call: which forms to generate, whether
 * they are editable, the input type, and the target service and operations. Every field keeps its
 * Java default (false or null) until a setter is called.
 */
public class ServiceCallOptions
{
    private boolean fCallResultEditable;
    private IFormGenerationUIOptions.FormInputType fInputType;
    private boolean fGenerateOperationInputForm;
    private boolean fGenerateOperationOutputForm;
    private boolean fOperationOutputFormEditable;
    private String fSelectedCallResult;
    private IFlexServiceOperation fCallResultOperation;
    private IFlexServiceOperation fServiceOperation;
    private IFlexService fService;
    
    public ServiceCallOptions()
    {
        
    }
    
    /**
     * Gets whether the call result form is editable or tree form
     * 
     * @return boolean
     *         True if form is editable
     */
    boolean getIsCallResultFormEditable()
    {
        return fCallResultEditable;
    }

    /**
     * Sets whether the call result form should be editable form
     * 
     * @param value:
     *            boolean
     *            True if the form is editable
     */
    public void setCallResultFormEditable(boolean value)
    {
        fCallResultEditable = value;
    }
    
    /**
     * Gets the input type
     * 
     * @return FormInputType
     *         The enum value of the input type
     */
    public IFormGenerationUIOptions.FormInputType getInputType()
    {
        // Returns null until setInputType is called.
        return fInputType;
        
    }

    /**
     * Sets if the input form should be generated
     * 
     * @param value
     *            boolean
     *            True if the input form is to be created
     */
    public void setGenerateOperationInputForm(boolean value)
    {
        fGenerateOperationInputForm = value;
    }

    /**
     * Sets if the output form should be generated
     * 
     * @param value
     *            boolean
     *            True if the output form is to be generated
     */
    public void setGenerateOperationOutputForm(boolean value)
    {
        fGenerateOperationOutputForm = value;
    }
    
    /**
     * Gets whether the output form is an editable
     * 
     * @return boolean
     *         True if the output form is an editable form
     */
    @SuppressWarnings("javadoc")
    public boolean getOperationOutputFormEditable()
    {
        return fOperationOutputFormEditable;
    }
    
    /**
     * Gets if input form is to be generated for the selected call
     * 
     * @return boolean
     *         True if input form is to be generated
     */
    public boolean getGenerateOperationInputForm()
    {
        return fGenerateOperationInputForm;
    }

    /**
     * Gets if output form is to be created
     * 
     * @return boolean
     *         True if output form is to be generated
     */
    public boolean getGenerateOperationOutputForm()
    {
        return fGenerateOperationOutputForm;
    }

    /**
     * Sets the input form type
     * 
     * @param value
     *            FormInputType
     *            New input form type
     */
    public void setInputType(IFormGenerationUIOptions.FormInputType value)
    {
        fInputType = value;
    }

    @SuppressWarnings("javadoc")
    public void setSelectedCallResult(String value)
    {
        fSelectedCallResult = value;
    }

    @SuppressWarnings("javadoc")
    public void setCallResultOperation(IFlexServiceOperation value)
    {
        fCallResultOperation = value;
    }

    @SuppressWarnings("javadoc")
    public void setServiceOperation(IFlexServiceOperation value)
    {
        fServiceOperation = value;
    }

    @SuppressWarnings("javadoc")
    public void setFlexService(IFlexService value)
    {
        fService = value;
    }

    @SuppressWarnings("javadoc")
    public void setOperationOutputFormEditable(boolean value)
    {
        fOperationOutputFormEditable = value;
    }

    @SuppressWarnings("javadoc")
    public IFlexServiceOperation getCallResultOperation()
    {
        return fCallResultOperation;
    }

    @SuppressWarnings("javadoc")
    public IFlexService getService()
    {
        return fService;
    }

    @SuppressWarnings("javadoc")
    public IFlexServiceOperation getServiceOperation()
    {
        return fServiceOperation;
    }

    @SuppressWarnings("javadoc")
    public String getCallResult()
    {
        // Returns null until setSelectedCallResult is called.
        return fSelectedCallResult;
    }

    public boolean getCallResultFormEditable()
    {
        return fCallResultEditable;
    }

}
