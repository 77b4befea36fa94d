/*
 * Picks the test-UI model class for a service operation, first by the service type and then, for
 * HTTP operations, by HTTP method and POST content type. RemoteObject and DataService share the
 * AMF model and WebService gets the WS model. HTTP GET, form-encoded POST and XML POST each get
 * their own HTTP model. Any other combination reaches an Eclipse Assert.isTrue(false, ...), which
 * throws AssertionFailedException instead of returning a model.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

import org.eclipse.core.runtime.Assert;

public class TestuiModelFactory
{
    public static ITestuiModel createTestuiModel(IFlexServiceOperation operation)
    {
        switch(operation.getService().getServiceType())
        {
            case RemoteObject:
            case DataService:
                return new TestuiModelAMF(operation);
            case WebService:
                return new TestuiModelWS(operation);
            case HTTPMultiService:
            {
                // HTTPMultiService operations are cast to HTTPServiceOperation to read their
                // method and content type.
                HTTPServiceOperation op = (HTTPServiceOperation) operation;
                String method = op.getMethod();
                                
                // The method string is matched against the enum constant's toString(), so "GET"
                // must match exactly, including case.
                if (method.equals(DCRADServiceUtility.HTTPMethodTypes.GET.toString()))
                {
                    return new TestuiModelHTTPGet(operation);
                }
               
                if (method.equals(DCRADServiceUtility.HTTPMethodTypes.POST.toString()))
                {
                    String contentType = op.getContent();
                    // Only form-encoded and XML bodies are recognised; the POST content type is
                    // compared with each HTTPPostTypes typeName().
                    if (contentType.equals(DCRADServiceUtility.HTTPPostTypes.FormEncoded.typeName()))
                    {
                        return new TestuiModelHTTPPostForm(operation);                    
                    }
                    else if (contentType.equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName()))
                    {
                        return new TestuiModelHTTPPostXml(operation);
                    }
                    
                    // This throws, so the break below is only reached if assertions stop throwing.
                    Assert.isTrue(false, "Unsupported HTTP POST Content Type '" + contentType + "'"); //$NON-NLS-1$ //$NON-NLS-2$ 
                    
                    break;                 
                }
                
                Assert.isTrue(false, "Unsupported HTTP Method '" + method + "'"); //$NON-NLS-1$ //$NON-NLS-2$                   
                break;
            }
        }
        
        // Reached for service types with no case above and after the HTTP asserts; because Assert
        // throws here, the null return is not expected to be reached.
        Assert.isTrue(false, "Unsupported service type: '" + operation.getService().getServiceType() + "'."); //$NON-NLS-1$ //$NON-NLS-2$
        
        return null;        
    }
}
