package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 *   Opens the property editor dialog for the Flex breakpoint on the ruler line the user clicked.
 */
public class FlexBreakpointPropertiesRulerAction extends Action implements IUpdate
{
	private final ITextEditor fEditor;
	private final IVerticalRulerInfo fRulerInfo;
	private IFlexBreakpoint fBreakpoint;

	public FlexBreakpointPropertiesRulerAction( ITextEditor editor, IVerticalRulerInfo rulerInfo )
	{
		super( Messages.getString( "FlexBreakpointPropertiesRulerAction.label" ) ); //$NON-NLS-1$
		fEditor = editor;
		fRulerInfo = rulerInfo;
	}

	/**
	 * Finds the Flex breakpoint of the clicked line; the action is enabled only when there is one.
	 */
	public void update()
	{
		fBreakpoint = findBreakpoint();
		setEnabled( fBreakpoint != null );
	}

	@Override
	public void run()
	{
		if ( fBreakpoint == null )
			return;
		PropertyDialogAction propertyAction = new PropertyDialogAction( FlexDebugUIPlugin.getActiveWorkbenchWindow(), new ISelectionProvider()
		{
			public void addSelectionChangedListener( ISelectionChangedListener listener )
			{
			}

			public ISelection getSelection()
			{
				return new StructuredSelection( fBreakpoint );
			}

			public void removeSelectionChangedListener( ISelectionChangedListener listener )
			{
			}

			public void setSelection( ISelection selection )
			{
			}
		} );
		propertyAction.run();
	}

	private IFlexBreakpoint findBreakpoint()
	{
		IResource resource = fEditor.getEditorInput().getAdapter( IResource.class );
		IAnnotationModel model = fEditor.getDocumentProvider().getAnnotationModel( fEditor.getEditorInput() );
		IDocument document = fEditor.getDocumentProvider().getDocument( fEditor.getEditorInput() );
		if ( resource == null || model == null || document == null )
			return null;
		int line = fRulerInfo.getLineOfLastMouseButtonActivity();
		java.util.Iterator<?> it = model.getAnnotationIterator();
		while ( it.hasNext() )
		{
			Object annotation = it.next();
			if ( !( annotation instanceof MarkerAnnotation ) )
				continue;
			IMarker marker = ( (MarkerAnnotation) annotation ).getMarker();
			IBreakpoint breakpoint = DebugPlugin.getDefault().getBreakpointManager().getBreakpoint( marker );
			if ( !( breakpoint instanceof IFlexBreakpoint ) )
				continue;
			Position position = model.getPosition( (MarkerAnnotation) annotation );
			try
			{
				if ( position != null && document.getLineOfOffset( position.getOffset() ) == line )
					return (IFlexBreakpoint) breakpoint;
			}
			catch ( BadLocationException e )
			{
				// the annotation is outside the document
			}
		}
		return null;
	}
}
