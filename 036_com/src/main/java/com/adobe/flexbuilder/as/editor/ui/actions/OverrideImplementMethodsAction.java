/*
 * Lets the user choose inherited methods to override or implement, then inserts them into an
 * ActionScript class. createProcessor finds the target class, from the active editor at the caret
 * or from a file selected in a view, and builds the processor under the code-model lock. run lists
 * the available methods, shows the selection dialog, then asks the processor to add the chosen
 * methods with the dialog's location and super-call options. The insertion runs in the UI with
 * progress and uses the model's file as its scheduling rule. Every failure to find a class or a
 * method ends with an information dialog.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.core.OverrideMethodsProcessor;
import com.adobe.flexbuilder.as.editor.ui.dialogs.OverrideMethodsDialog;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OverrideImplementMethodsAction extends Action
{    
    /**
     * Set only by a successful createProcessor. run reads it afterwards for the scheduling rule.
     */
    private IASModel fModel;
    
    public OverrideImplementMethodsAction()
    {
        super();
        setText(Messages.getString("OverrideImplementMethodsAction.text")); //$NON-NLS-1$
    }

    public void run()
    {
        final OverrideMethodsProcessor processor = createProcessor();
        // A null processor means the user has already been told that no class was found.
        if(processor == null)
        	return;
        OverrideMethodsProcessor.OverrideMethodsProcessorNode[] ancestory = null;
        ancestory = processor.getAvailableMethods();
        
        // No inherited methods to offer: the user is informed and the dialog is never shown.
        if(ancestory.length == 0)
        {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            MessageDialog.openInformation(window.getShell(), 
                    com.adobe.flexbuilder.as.editor.core.Messages.getString("OverrideImplementMethods.name"),  //$NON-NLS-1$ 
                    Messages.getString("OverrideImplementMethodsAction.errorNoMethodsFound") //$NON-NLS-1$
                    ); 
            return;
        }
        
        final OverrideMethodsDialog dialog = new OverrideMethodsDialog(Display.getDefault().getActiveShell(), ancestory, processor);
        dialog.create();
        int result = dialog.open();
        // Only CANCEL aborts; any other return code goes on to read the selection.
        if (result == Window.CANCEL)
            return;
                
        Object dialogResults[] =  dialog.getResult();
        int selectedFunctionIndex = 0;
        // The array is sized to every dialog result, but only ASDefinition entries are stored,
        // packed from index 0. For example, 3 results of which 1 is not an ASDefinition fill slots
        // 0 and 1 and leave slot 2 null.
        final ASDefinition[] selectedFunctions = new ASDefinition[dialogResults.length];
        
        for(Object selected : dialog.getResult())
        {
            if ((selected instanceof ASDefinition))
            {
                selectedFunctions[selectedFunctionIndex++] = (ASDefinition)selected;
            }
        }

        
        try
        {
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException
                {
                    processor.addMethods(
                            selectedFunctions, 
                            dialog.getFunctionLocation(), 
                            dialog.getGenerateSuperCall());
                }
            };
            
            IRunnableContext context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // runInUI runs the insertion on the UI thread with a progress display. The model's
            // file is the scheduling rule, so workspace jobs on that file wait until it finishes.
            PlatformUI.getWorkbench().getProgressService().runInUI(context, runnable, fModel.getIFile()); 
        }
        catch (InvocationTargetException e)
        {
            // Both exception types are only logged; the user gets no dialog.
            ActionScriptPlugin.log("Error during override/implement methods", e);
        }
        catch (InterruptedException e)
        {
            ActionScriptPlugin.log("Error during override/implement methods", e);
        }
    }
    
    protected IASModel getModel()
    {
        return fModel;
    }
    
    /**
     * Tries the active editor first, then a file that is the first element of a structured
     * selection. On success it records the model in fModel and returns a processor; otherwise it
     * shows an information dialog and returns null.
     */
    protected OverrideMethodsProcessor createProcessor()
    {
        IASModel model = null;
        OverrideMethodsProcessor processor = null;
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        
        synchronized (CMFactory.getLockObject())
        {
	        IClassDefinition cls = null;
	        // Returns before the dialog at the end, which needs the window's shell, so nothing is
	        // shown.
	        if (window == null)
	            return null;
	        
	        ISelectionService service = window.getSelectionService();
	        if (service == null)
	            return null;
	        
	        ISelection sel = service.getSelection();
	        IFlexEditor editor = EditorUtility.getActiveEditor();
	        // Stays 0 when the class comes from a selected file, so the processor then receives
	        // offset 0.
	        int offset = 0;
	        if (editor != null)
	        {
	            // The active document is cast to IASModel; the caret offset is used to find the
	            // enclosing class.
	            model = (IASModel)editor.getCurrentActiveDocument();
	            offset = editor.getInsertionPointOffset();
	            cls = computeTargetClass(model, offset);
	        }
	        else if (sel instanceof IStructuredSelection)
	        {
	            IStructuredSelection ss = (IStructuredSelection)sel;
	            if (ss.getFirstElement() instanceof IFile)
	            {
	                model = ASModelProvider.getProvider().getModel((IFile)ss.getFirstElement());
	                if (model != null)
	                    cls = computeTargetClassFromFile((IFileNode)model.getBaseFileNode());
	            }
	        }
	            
            if (model != null && cls != null)
            {
                fModel = model;
                processor = new OverrideMethodsProcessor(cls, model, offset);
                return processor;
            }
        }
        
        MessageDialog.openInformation(window.getShell(), 
    			com.adobe.flexbuilder.as.editor.core.Messages.getString("OverrideImplementMethods.name"),  //$NON-NLS-1$ 
                Messages.getString("OverrideImplementMethodsAction.errorNoClassFound") //$NON-NLS-1$
                ); 
        return null;
    }
    
    protected IClassDefinition computeTargetClass(IASModel model, int offset)
    {
        IFileNode fileNode = (IFileNode)model.getBaseFileNode();
        ASOffsetInformation info = new ASOffsetInformation(offset, fileNode);
        // Looks for the innermost class node around the offset. If the caret is outside any class,
        // this is null and the first top-level class of the file is used instead.
        IClassDefinition cls = (IClassDefinition)CodeModelSupport.getDefinition(info.getContainingNodeOfType(IClassNode.class));
        if (cls != null)
        {
            return cls;
        }
        
        return computeTargetClassFromFile(fileNode);
    }
    
    protected IClassDefinition computeTargetClassFromFile(IFileNode fileNode)
    {
        // Returns the first class among the top-level definitions in the order they are returned,
        // or null when the file declares no class.
        IDefinition[] allTopLevelDefinitions = fileNode.getTopLevelDefinitions(false, true); 
        for (IDefinition def : allTopLevelDefinitions)
        {
            if (def instanceof IClassDefinition)
                return (IClassDefinition)def;
        }
        
        return null;
    }
}
