/*
 * Turns each selected Flex variable into an Eclipse watch expression. The workbench calls
 * selectionChanged and setActivePart to record the current selection and part. run then walks the
 * stored selection, creating and registering one expression per variable and binding it to the
 * current debug context. Finally it brings the Expressions view forward unless that view is the
 * active part.
 */
package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class FlexWatchAction implements IObjectActionDelegate {

    /**
     * Set by selectionChanged; stays null until the first selection arrives, in which case run
     * does nothing.
     */
    private IStructuredSelection fSelection;

    // We keep track of the active part here.
    private IWorkbenchPart fTargetPart;

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {

        fTargetPart = targetPart;
    }
    public void run(IAction action)
    {
        if ((fSelection == null)) {
            return;
        }

        Iterator iter = fSelection.iterator();

        while (iter.hasNext()) {
            // Relies on every selected element being an IFlexVariable; each gets its own watch
            // expression.
            IFlexVariable variable = (IFlexVariable)iter.next();
            createExpression(variable);

        }

    }

    private void showExpressionsView()
    {
        // If the action was invoked from the Expressions view itself, it is already visible, so
        // nothing is opened or raised.
        if ((fTargetPart != null) &&
                fTargetPart.getSite().getId().equals(
                        IDebugUIConstants.ID_EXPRESSION_VIEW)) {
            return;
        }

        IWorkbenchPage page = FlexDebugUIPlugin.getActivePage();
        if (page != null) {

            IViewPart expressionView = page
                    .findView(IDebugUIConstants.ID_EXPRESSION_VIEW);
            // Opens the view when it is not yet on the page, otherwise just raises the existing
            // instance.
            if (expressionView == null) {
                try {
                    page.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
                } catch (PartInitException e) {
                    FlexDebugUIPlugin.log(e);
                }
            } else {
                page.bringToTop(expressionView);
            }
        }

    }

    private void createExpression(IFlexVariable variable)
    {
        IExpressionManager exprManager = DebugPlugin.getDefault()
                .getExpressionManager();

        IWatchExpression expression = null;
        try {
            expression = exprManager.newWatchExpression(variable
                    .getExpressionText());
        } catch (DebugException e) {
            FlexDebugUIPlugin.errorDialog(FlexDebugUIPlugin.getShell(), Messages
                    .getString("FlexWatchAction.0"), Messages.getString("FlexWatchAction.1"), //$NON-NLS-1$ //$NON-NLS-2$
                    e);
            // A failed creation shows an error dialog and skips adding the expression and showing
            // the view for this variable.
            return;
        }

        exprManager.addExpression(expression);

        IAdaptable object = DebugUITools.getDebugContext();
        IDebugElement context = null;
        // A debug element is used directly and a launch is reduced to its debug target; any other
        // context leaves the expression's context null.
        if (object instanceof IDebugElement) {
            context = (IDebugElement)object;
        } else if (object instanceof ILaunch) {
            context = ((ILaunch)object).getDebugTarget();
        }
        expression.setExpressionContext(context);
        showExpressionsView();

    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        // Assumes the workbench always delivers a structured selection here.
        fSelection = (IStructuredSelection)selection;

    }
}
