package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard which is the main class for testing the operations.
 */
public class TestuiWizard extends Wizard
{
    /**
     * Instance of the wizard.
     */
    private static TestuiWizard _wizard = null;
    /**
     * Page 2 of the wizard.
     */
    private AbstractTestuiWizardPageTwo _page2 = null;
    /**
     * Page 3 of the wizard.
     */
    private AbstractTestuiWizardPageThree _page3 = null;    
    /**
     * Page 1 of the wizard.
     */
    private TestuiWizardPageOne _page1 = null;

    /**
     * The underlying model of the wizard.
     */
    private ITestuiModel _model = null;
    
    /** 
     * Flag that indicates if the service had to be updated or not.     
     */    
    private static boolean _serviceUpdated = false;
    
    /**
     * Constructor
     * @param operation   Current operation for which testui is being launched.
     */
    private TestuiWizard(final IFlexServiceOperation operation)
    {
        // The factory chooses the model subclass for the operation; later casts in this wizard
        // depend on that choice.
        _model = TestuiModelFactory.createTestuiModel(operation);
        
        setWindowTitle(Messages.getString("TestOperationWizard.testOperation")); //$NON-NLS-1$
        
        // Set wizard image
        setDefaultPageImageDescriptor(DCRADUtility.getImageDescriptor("P_ServiceOperationTesting_60x60_N.png")); //$NON-NLS-1$
    }
    
    @Override
    public void createPageControls(final Composite pageContainer)
    {
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer.getParent(), "com.adobe.flexbuilder.help.TestOperationWizard"); //$NON-NLS-1$
    }
    
    /**
     * This function creates the first page only once depending on the
     * Argument count of the method represented by the current wizard.
     */
    @Override
    public final void addPages()
    {
        // Local file static content services skip the start page and the arguments page, so only
        // the result page is added.
        if(!isLocalFileStaticContentService())
        {
            _page1 = new TestuiWizardPageOne("START_PAGE");
            addPage(_page1);
        }
        
        // HTTP services get an arguments page even with no arguments, because that page also
        // offers the URL and sample response options.
        if((_model.getArguments().size() > 0 || _model.getServiceType() == ServiceTypeEnum.HTTPMultiService) && !isLocalFileStaticContentService())
        {
            // Pages are added in order one, two, three; that order matches the
            // TestuiWizardPageEnum values that canFinish switches on.
            _page2 = createEnterArgumentsPage(_model.getOperation());
            addPage(_page2);
        }
        
        _page3 = createModifyResultPage(_model.getOperation());
        addPage(_page3);
    }
    
    /**
     * Creates the page 3 depending on the model.
     * @param operation   Current operation.
     * @return the page 3.
     */
    private AbstractTestuiWizardPageThree createModifyResultPage(final IFlexServiceOperation operation)
    {
        AbstractTestuiWizardPageThree page3 = null;

        if(operation.getService().getServiceType() == ServiceTypeEnum.HTTPMultiService)
        {
            page3 = new TestuiWizardPageThreeXML("VIEW_RESULT_PAGE");
        }
        else
        {
            page3 = new DefaultTestuiWizardPageThree("VIEW_RESULT_PAGE");
        }
        
        return page3;
    }

    /**
     * Creates the page 2 depending on the model.
     * @param operation   Current operation.
     * @return the page 2.
     */
    private AbstractTestuiWizardPageTwo createEnterArgumentsPage(final IFlexServiceOperation operation)
    {
        // For a service type with no case, the switch falls through to the assertion below and the
        // method returns null.
        switch(operation.getService().getServiceType())
        {
            case WebService:
                return new TestuiWizardPageTwoWS("ENTER_ARGUMENTS_PAGE");
                
            case RemoteObject:
            case DataService:
                return new TestuiWizardPageTwoAMF("ENTER_ARGUMENTS_PAGE");
                
            case HTTPMultiService:
            {
                HTTPServiceOperation op = (HTTPServiceOperation) operation; 
                // GET is checked before POST; a method that is neither reaches the unsupported
                // method assertion.
                if(op.getMethod().equals(DCRADServiceUtility.HTTPMethodTypes.GET.toString()))
                {
                    return new TestuiWizardPageTwoHTTPGet("ENTER_ARGUMENTS_PAGE");
                }
                if(op.getMethod().equals(DCRADServiceUtility.HTTPMethodTypes.POST.toString()))
                {
                    if(op.getContent().equals(DCRADServiceUtility.HTTPPostTypes.FormEncoded.typeName()))
                    {
                        return new TestuiWizardPageTwoHTTPPostForm("ENTER_ARGUMENTS_PAGE");
                    }
                    if(op.getContent().equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName()))
                    {
                        final List<String> urlParameters = op.getUrlParameters();
                        // A null list and an empty list both count as having no URL parameters.
                        if(urlParameters == null || urlParameters.size() == 0)
                        {
                            return new TestuiWizardPageTwoHTTPPostXml("ENTER_ARGUMENTS_PAGE");
                        }
                        else
                        {
                            return new TestuiWizardPageTwoHTTPPostXmlWithURLParam("ENTER_ARGUMENTS_PAGE");
                        }
                    }
                    Assert.isTrue(false, "Unsupported HTTP POST Content Type'" + op.getContent() + "'.");
                    break;
                }
                Assert.isTrue(false, "Unsupported HTTP Method'" + op.getMethod() + "'.");
                break;
            }
            default:
            
            break;
        }
        
        Assert.isTrue(false, "Unsupported service type '" + _model.getServiceType() + "'.");
        
        return null;
    }

    /**
     * This function determines if the user can click the finish button
     * or not depending on the page he is currently on and model state.
     * @return   if user can click the finish button.
     */
    @Override    
    public final boolean canFinish()
    {
        // On the first two pages, finishing depends only on the model; on the result page, the
        // normal page-complete checks apply.
        switch(getModel().getState().getCurrentPage())
        {
            case START_PAGE:
                return _model.enableFinishPage();
            case ENTER_ARGUMENTS_PAGE:
                return _model.enableFinishPage();
            case VIEW_RESULT_PAGE:
                return super.canFinish();                
            default:                
                Assert.isTrue(false, "Looks like a new page has been added to the wizard and the enums have not been updated. Should not reach this piece of code.");                
            break;
        }
        
        return false;
    }
     
    /**
     * This function performs the finish functionality.
     * @return   true if finish is a success, else false.
     */    
    @Override
    public final boolean performFinish()
    {            
        // Set before saving, so wasServiceUpdated reports true even when saveChanges fails.
        _serviceUpdated = true;            
        
        return _model.saveChanges();                            
    }
    
    /**
     * This function performs the cancel functionality.
     * @return   true if cancel is a success, else false.
     */
    @Override
    public final boolean performCancel()
    {
        // The call with true appears to report whether there is anything to save; only after the
        // user confirms is the save done with false.
        final boolean saved = _model.saveArgumentType(true);

        if(saved)
        {
            final boolean yesPressed = MessageDialog.openQuestion(getShell(), 
                                                                  Messages.getString("OperationInputOutputPage.ConfirmationForSavingInCancelTitle"), //$NON-NLS-1$
                                                                  Messages.getString("OperationInputOutputPage.ConfirmationForSavingInCancel")); //$NON-NLS-1$
            if(yesPressed)
            {
                _model.saveArgumentType(false);
                _serviceUpdated = true;
            }
            else
            {
                // Restore the argument types if the user does not want to save them
                _model.restoreArgumentTypes();
                _serviceUpdated = false;
            }
        }
        else
        {
            _serviceUpdated = false;
        }
        
        // The data model settings are checked only when types were saved; any failure is logged
        // and shown, and cancel still goes ahead.
        if(_serviceUpdated)
        {
            try 
            {
                _model.verifyAndFixDMSettings();
            } catch (Exception e) 
            {
                DCRADPlugin.log("An error while trying to resolve model.", e);
                MessageDialog.openError(DCRADPlugin.getShell(), Messages.getString("TestuiWizard.Error"), Messages.getString("TestuiWizard.UnableToUpdateModel"));
            }
        }
        
        // Cancel always closes the wizard, whatever the save or verification result.
        return super.performCancel();
    }
    
    /**
     * Used to get if DDCP was updated or not.
     * @return if DDCP was updated or not.
     */
    public static boolean wasServiceUpdated()
    {
        // The flag is static, so it holds the result of the last wizard run, not of a particular
        // instance.
        return _serviceUpdated;
    }
    
    /**
     * Returns the TestUiModel associated with current wizard.
     * @return   TestUiModel associated with current wizard.
     */
    protected final ITestuiModel getModel()
    {
        return _model;
    }
    
    /**
     * Displays the wizard with the operation provided.
     * @param operation    the operation for which the wizard needs to appear.
     * @return    test op wizard
     */
    public static TestuiWizard show(final IFlexServiceOperation operation)
    {
        boolean success = true;
        // The static field always points to the most recently created wizard.
        _wizard = new TestuiWizard(operation);
        
        // Operations with a byte array array argument get only an information message, but the
        // wizard is still created and returned.
        if(!operation.hasByteArrayArrayArgument())
        {
            final TestuiWizardDialog testOperationWizardDialog = new TestuiWizardDialog(SWTUtil.getShell(), _wizard);
            
            // Only open the dialog if the wizard was prepared successfully
            if(_wizard.isLocalFileStaticContentService())
            {
            	// For a local file service, the operation is invoked before the dialog opens; if
            	// that fails, the dialog is never opened.
            	success = _wizard.prepareForStaticContentService(operation, testOperationWizardDialog);
            }
            
            if(success){
            	testOperationWizardDialog.open();
            }                        
        }
        else
        {
        	MessageDialog.openInformation(DCRADPlugin.getShell(), 
        			                      Messages.getString("TestuiWizard.Information"), 
        			                      Messages.getString("TestuiWizard.CannotCRTForByteArrayArray"));
        }
        
        return _wizard;
    }
    
    /**
     * Prepares the wizard for a static content service: the content
     * of the local file is used as the sample response and the
     * operation is invoked.
     * @param operation   currently selected operation.
     * @param testOperationWizardDialog   dialog which invokes the operation.
     * @return return if the preparation was done successfully or
     *         not.
     */
    private boolean prepareForStaticContentService(final IFlexServiceOperation operation, 
                                                   final TestuiWizardDialog testOperationWizardDialog)
    {
        // This cast holds because isLocalFileStaticContentService is true only for "XML" servers,
        // whose operations are HTTP operations.
        final TestuiModelHTTP model = (TestuiModelHTTP) getModel();        
        
        model.fillArgumentsWithDefaultValues();        
        
        if(model instanceof TestuiModelHTTPGet)
        {
            ((TestuiModelHTTPGet)model).getState().setSelectedInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.
                                                                          ENTER_SAMPLE_RESPONSE);   
        }
        else
        {
            ((TestuiModelHTTPPost)model).getState().setSelectedInputOption(TestuiStateHTTPPost.TestuiHttpPostOptionEnum.
                                                                           ENTER_SAMPLE_RESPONSE);
        }
        
        model.getState().setSelectedOption(TestuiState.StartPageOptionEnum.AUTO_DETECT_RETURN_TYPE);         
        
        try 
        {                                              
            // Got the base file path now
            File file = null;
            
            final String url = ((HTTPServiceOperation) operation).getCompleteUrl();
            
                        
            // A file: URL is turned into a path through URI first; if the URI form is rejected,
            // the path part of the URL is used instead.
            if (url.toLowerCase().startsWith("file:/"))
            {                
                try
                {
                    file = new File(new URI(url));
                    
                } catch (IllegalArgumentException e)
                {                    
                    file = new File(new URL(url).getFile());
                } catch (URISyntaxException e)
                {
                    file = new File(new URL(url).getFile());
                }
            }
            else
                file = new File(url);
            
            // If the file does not exist, the sample response is left unset and the invoke below
            // still runs.
            if (file.exists())
            {
                // Reading the contents of the file
                final BufferedReader in = new BufferedReader(new FileReader(file));
                final StringBuffer buffer = new StringBuffer();
                String str;
                while ((str = in.readLine()) != null) {
                    // Each line gets the platform line separator, so line endings may change and
                    // the last line always ends with a separator.
                    buffer.append(str + System.getProperty("line.separator"));
                }
                in.close();
                
                // Setting the contents as the sample response
                model.setSampleResponse(buffer.toString());
            }
            
        } catch (Throwable t) 
        {
            // The sample response is left unset if the file cannot be read
        }    
        
        // Invoke the operation; the dialog is only opened if this succeeds
        if (!testOperationWizardDialog.invokeOperation()){
        	return false;
        }
        
        return true;
    }
    
    /**
     * Is HTTP URL - this basically means that the service is an 'HTTP'
     * based remoting service
     * @param httpOperation the current HTTP operation (can be get/post)
     * @return <code>True</code> if it is an HTTP URL
     */
    private static boolean isHttpURL(final HTTPServiceOperation httpOperation)
    {
    	// first look in the annotations
    	final String option = httpOperation.getInfo("url group", "isUrl");
    	
    	// if it is not in the annotation, look at the URL as a backup
    	if (!StringUtils.isEmpty(option)){
    		// An annotation value overrides the URL scheme check; any value other than "true",
    		// ignoring case, means it is not an HTTP URL.
    		return Boolean.parseBoolean(option);
    	}
    	
    	// URL definition
    	final String url = httpOperation.getCompleteUrl();
    	
    	// should start with http or https
        if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) 
        	return false;
        
		return true;
    }
    
    /**
     * returns if the current service is hosting a local service or not. static
     * content service is only applicable to XML services - so any other server
     * type will return false automatically.
     *
     * @return <code>Boolean</code> if current service is static-content service. 
     */
    private boolean isLocalFileStaticContentService()
    {
    	// get service
    	if (this.getModel().getService().getServerType().equals("XML"))
    	{
    		// Only "XML" servers reach this cast; any other server type is never treated as a
    		// static content service.
    		final HTTPServiceOperation operation = (HTTPServiceOperation) this.getModel().getOperation();
    		return (!isHttpURL(operation));
    	}
    	
    	return false;
    }
}
