/*
 * Adds the expression under the text selection in a Flex source editor as a watch expression and
 * reveals the Expressions view. setActiveEditor moves a listener for event type 35 from the old
 * editor's styled text to the new one, and handleEvent feeds the editor's current range back
 * through selectionChanged. Each selection or editor change calls update, which extracts the
 * expression through FlexDebugHover and enables the action only when it is non-empty. run then
 * adds that cached expression, bound to the current debug context.
 */
package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.debug.ui.variables.FlexDebugHover;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;

/**
 *   Allows adding a watch expression to the Watch panel from a source file.
 * 
 */
public class FlexEditorWatchAction extends ActionDelegate
    implements IEditorActionDelegate, Listener
{
    /**
     * Null whenever the active editor is not a Flex editor; update then disables the action.
     */
    private AbstractFlexEditor m_targetEditor;
    private ITextSelection m_textSelection;
    /**
     * Saved so handleEvent, which receives no action, can still route changes through
     * selectionChanged.
     */
    private IAction m_action;
    /**
     * Set by update and consumed by run, so run adds whatever the last update computed.
     */
    private String m_expression;

    @Override
    public void init( IAction action )
    {
        super.init( action );
        this.m_action = action;
    }



    @Override
    public void dispose()
    {
        // Detaches the listener so the styled text no longer calls back into this disposed
        // delegate.
        if( this.m_targetEditor != null )
        {
            StyledText styledText =
                this.m_targetEditor.getStyledText();
            if( styledText != null )
                styledText.removeListener( 35, this );
        }
        super.dispose();
    }



    @Override
    public void run( IAction action )
    {
        createExpression( this.m_expression );
    }



    @Override
    public void selectionChanged( IAction action, ISelection selection )
    {
        if( selection instanceof ITextSelection )
        {
            this.m_textSelection = ( ITextSelection ) selection;
        }
        else
        {
            this.m_textSelection = null;
        }
        update( action );
    }



    @Override
    public void setActiveEditor( IAction action, IEditorPart targetEditor )
    {
        // Only a different Flex editor moves the listener; activating the editor already tracked
        // leaves it alone, so it is not registered a second time.
        if( ( targetEditor instanceof AbstractFlexEditor )
            && ( targetEditor != this.m_targetEditor ) )
        {
            if( this.m_targetEditor != null )
            {
                StyledText styledText =
                    this.m_targetEditor.getStyledText();
                if( styledText != null )
                    styledText.removeListener( 35, this );
            }
            this.m_targetEditor =
                ( AbstractFlexEditor ) targetEditor;

            StyledText styledText =
                this.m_targetEditor.getStyledText();
            if( styledText != null )
                styledText.addListener( 35, this );
        }
        else if( !( targetEditor instanceof AbstractFlexEditor ) )
        {
            // Switching to a non-Flex editor drops the old listener and clears the target, which
            // leaves the action disabled.
            if( this.m_targetEditor != null )
            {
                StyledText styledText =
                    this.m_targetEditor.getStyledText();
                if( styledText != null )
                    styledText.removeListener( 35, this );
            }
            this.m_targetEditor = null;
        }
        update( action );
    }



    private void createExpression( String expr )
    {
        IExpressionManager exprManager =
            DebugPlugin.getDefault().getExpressionManager();
        IWatchExpression expression = null;
        expression = exprManager.newWatchExpression( expr );
        exprManager.addExpression( expression );
        // Binds the watch to the debug context: a debug element directly, a launch through its
        // debug target, anything else leaves the context null.
        IDebugElement de = null;
        IAdaptable object = DebugUITools.getDebugContext();
		if( object instanceof IDebugElement ) {
			de = ( IDebugElement ) object;
		} else if( object instanceof ILaunch ) {
			de = ( ( ILaunch ) object ).getDebugTarget();
		}
		expression.setExpressionContext( de );
        showExpressionsView();
    }



    protected void update( IAction action )
    {
        if( ( this.m_targetEditor == null )
            || ( this.m_textSelection == null ) )
        {
            action.setEnabled( false );
        }
        else
        {
            // The selection's offset and length form a region, from which the hover helper derives
            // the expression text in the active document.
            this.m_expression =
                FlexDebugHover.getExpression(
                    this.m_targetEditor.getCurrentActiveDocument(),
                    new Region( 
                        this.m_textSelection.getOffset(),
                        this.m_textSelection.getLength() ) );
            // An empty expression disables the action, so a blank watch is not offered.
            action.setEnabled( this.m_expression.length() > 0 );
        }
    }



    private void showExpressionsView()
    {
        // Nothing to reveal when the target part is itself the Expressions view.
        if( ( this.m_targetEditor != null )
            && this.m_targetEditor.getSite().getId().equals(
                "org.eclipse.debug.ui.ExpressionView" ) )
        {
            return;
        }
        IWorkbenchPage workbenchPage =
            FlexDebugUIPlugin.getActivePage();
        if( workbenchPage != null )
        {
            IViewPart part =
                workbenchPage.findView( IDebugUIConstants.ID_EXPRESSION_VIEW );
            // Opens the view when it is absent; otherwise only brings the existing one to the
            // front.
            if( part == null )
            {
                try
                {
                    workbenchPage.showView(
                        IDebugUIConstants.ID_EXPRESSION_VIEW );
                }
                catch( PartInitException e )
                {
                    GlobalLog.log( "Error showing expressions view", e );
                }
            }
            else
            {
                workbenchPage.bringToTop( part );
                return;
            }
        }

    }



    public void handleEvent( Event event )
    {
        TextSelection textSelection = null;
        try
        {
            // The range's x is the offset and y the length, matching TextSelection's arguments.
            Point point = this.m_targetEditor.getSelectedRange();
            textSelection =
                new TextSelection( point.x, point.y );
        }
        catch( IllegalArgumentException e )
        {
        }
        // If building the selection threw IllegalArgumentException, null goes on, which clears the
        // stored selection and disables the action.
        selectionChanged( this.m_action, textSelection );
    }
}
