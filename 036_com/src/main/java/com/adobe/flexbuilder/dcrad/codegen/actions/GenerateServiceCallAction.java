/*
 * Generates a call to a service operation and then selects the generated invocation in code view.
 * run takes the operation from the services tree selection, and execute reads it from the services
 * view. Both pass it to generate. generate opens a UIAuthoringDialog when no operation is given.
 * It then builds a call responder, a service declaration, an invocation and a wrapping function on
 * one CodeGenerator, applies them, and highlights the invocation text inside the inserted
 * function.
 */
package com.adobe.flexbuilder.dcrad.codegen.actions;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerator;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerator.ComponentWrapper;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerator.FunctionInserter;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerator.ServiceInvocation;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.dcrad.views.IOperationNode;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;
import com.adobe.flexbuilder.dcrad.views.internal.actions.ServiceExplorerBaseAction;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class GenerateServiceCallAction extends ServiceExplorerBaseAction implements IHandler
{
   public GenerateServiceCallAction()
    {
    }
    
    public GenerateServiceCallAction(ServiceExplorerView parent)
    {
        super(parent);
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.dcrad.views.internal.actions.ServiceExplorerBaseAction#run()
     */
    public void run()
    {
        // fTreeViewer comes from the base action, which this constructor path receives through the
        // parent view.
        IStructuredSelection selection = (IStructuredSelection) fTreeViewer.getSelection();
        
        Object selObj = selection.getFirstElement();
        // The assert runs only when assertions are enabled; the instanceof check below still
        // guards non-operation selections.
        assert selObj instanceof IOperationNode;
        
        if (selObj instanceof IOperationNode)
        {
            IFlexServiceOperation operation = ((IOperationNode)selObj).getFlexOperation();
            // Passing a null service is acceptable here because a non-null operation skips the
            // dialog in generate.
            generate(null, operation);
        }
    }
    /**
     * Handler listeners and disposal need no work, so these three methods are empty.
     */
    public void addHandlerListener(IHandlerListener handlerListener) {
           
    }

    public void dispose() {
           
    }

    public void removeHandlerListener(IHandlerListener handlerListener) {
           
    }

    
    public Object execute(ExecutionEvent e) throws ExecutionException
    {
           // These start as null so that a failure to reach the view still calls generate, which
           // then asks for an operation through the dialog.
           IFlexService service = null;
           IFlexServiceOperation operation = null;
           try{
                   IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                   IViewPart viewPart = activePage.findView("com.adobe.flexbuilder.dcrad.views.DataServicesView");
                   ServiceExplorerView serviceExplorerView = (ServiceExplorerView)viewPart;
                   operation = serviceExplorerView.getSelectedOperation();
                   if ( operation == null ) {
                           service = serviceExplorerView.getSelectedService();
                                   
                   } else {
                           service = operation.getService();
                   }
           }catch(Exception ex){
                   // The failure is only logged; generation continues with whatever was read
                   // before the exception.
                   DCRADPlugin.log("Couldn't access Services view ", ex);
           }
           generate(service, operation);
           return null;
    }
    private void generate(IFlexService service, IFlexServiceOperation op) 
    {
        if (!CodeGenerationUtility.checkForSanity())
            return;
        
        boolean noerror = true;
        IFlexServiceOperation operation = op;
        String title = ""; //$NON-NLS-1$
        UIAuthoringDialog dlg = null;
        
        // With no operation, the user picks one in a dialog that is seeded with the service
        // (possibly null) and no component.
        if (operation == null)
        {
            title = Messages.getString("UIAuthoringWizard.generateServiceCall"); //$NON-NLS-1$
            dlg = new UIAuthoringDialog(null, service, operation, title);
            // Return-type configuration, existing call result and grouping options are hidden,
            // because only an operation is chosen here.
            dlg.showConfigureReturnType(false);
            dlg.showExistingCallResult(false);
            dlg.showInGroup(false);
            
            // OK adopts the dialog's operation; cancel sets noerror to false and generation stops.
            if (dlg.open() == Dialog.OK)
                operation = dlg.fOperation;
            else
                noerror = false;
        }
        
        if (!noerror)
            return;
        
        CodeGenerator generator = new CodeGenerator();
        ComponentWrapper responderWrapper = generator.insertCallResponder(operation);
        ComponentWrapper serviceWrapper = generator.insertService(operation);
        // The invocation is built from the responder and service wrappers, so both must be created
        // first. insertFunction then wraps that invocation.
        ServiceInvocation invocation = generator.createServiceInvocation(operation, responderWrapper, serviceWrapper, false);
        FunctionInserter functionInserter = generator.insertFunction(operation, invocation);
        
        try
        {
            // ModelEditException from apply is reported in an error dialog; the selection step
            // runs only when apply returns.
            generator.apply();
            
            //Select the inserted code
            MXMLDocument document = CodeGenerationUtility.getDocument(); 
            int offset = functionInserter.getInsertedRegion().getOffset();
            String call = document.get(offset, functionInserter.getInsertedRegion().getLength());
            // The search uses the last occurrence of the invocation string within the inserted
            // text. For example, with an inserted region at offset 500 and the invocation last
            // found at index 40, the selection starts at 540 and spans the invocation's length.
            int last_offset = call.lastIndexOf(invocation.getInvocationString());
            CodeGenerationUtility.selectInCodeView(new Region(offset + last_offset, invocation.getInvocationString().length()));
        }
        catch (ModelEditException e)
        {
            DCRADPlugin.log(e.getLocalizedMessage(), e);
            // The dialog appends the exception's localized message after a newline, or nothing
            // when that message is null.
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
                                    Messages.getString("CodeGeneration.Error"), //$NON-NLS-1$
                                    Messages.getString("CodeGeneration.ErrorMessage") + "\n" + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$                     
        }
        catch (BadLocationException e)
        {
        }        
    }   

}
