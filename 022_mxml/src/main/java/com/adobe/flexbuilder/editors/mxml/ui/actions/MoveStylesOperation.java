/*
 * Carries out a style move prepared by MoveStylesAction. It copies the local style properties into
 * a destination rule, or into a new rule in a CSS model when no rule was given. It then strips
 * those properties from each selected component, sets their styleName, and links the CSS file from
 * the MXML file when needed. The constructor reads the lists and models from the StyleState, and
 * execute must supply the owning action, which receives moveComplete after a move and the failure
 * dialog when the deferred path fails. If the active CSS editor's design view is not ready yet,
 * the move waits for a listener.
 */
package com.adobe.flexbuilder.editors.mxml.ui.actions;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.IMultiPageListener;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.StyleState;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Moves local style properties into a style rule
 *
 */
class MoveStylesOperation 
{
	/**
	 * Each of these properties is copied into the rule and also removed by name from every
	 * selected component.
	 */
	private ArrayList fLocalStyleProps;
	private ArrayList fSelectedComps;
	private IMXMLModel fSelectedFile;
	private IMXMLModel fSelectedApp;
	/**
	 * Null means a new rule is made from fNewStyleRuleSelector in fNewCSSModel, and performMove
	 * then stores that rule here.
	 */
	private IStyleRule fDest;
	private String		fNewStyleRuleSelector;
	private ICSSModel	fNewCSSModel;
	/**
	 * Set by execute; performMove and DVListener both call back into it.
	 */
	private MoveStylesAction fAction;
	
	
	MoveStylesOperation( StyleState state, IMXMLModel appModel, IStyleRule dest, String selector, ICSSModel destModel )
	{
		fDest = dest;
		fLocalStyleProps = state.getLocalStyles();
		fSelectedComps = state.getSelectedComponents();
		fSelectedFile = state.getSelectedModel();
		fSelectedApp = appModel;
		fNewStyleRuleSelector = selector;
		fNewCSSModel = destModel;
	}
	
	void execute( MoveStylesAction action ) throws ModelEditException
	{
		assert action != null;
		fAction = action;
		doMoveStyle( );
	}
	
	private void doMoveStyle() throws ModelEditException
	{
		assert fDest != null || ( fNewStyleRuleSelector != null && fNewCSSModel != null );
		
		CodeAndDesignEditor editor = (CodeAndDesignEditor)EditorUtility.getActiveEditor();
		// The move is deferred only for a CSS editor whose design mode exists but is not ready.
		// The design page is activated and the move runs later in designViewReady.
		if( editor instanceof CSSEditor && editor.isDesignModeAvailable() && !editor.isDesignViewReady() )
		{
			// Wait for the design view to be ready before moving the styles.
			editor.addMultiPageListener( new DVListener() );
			editor.activateDesignEditor();
		}
		else
		{
			performMove();
			
			// Select the dest rule in the design view
			if( fDest != null )
				fDest.getDesignModel().getSelectionProvider().setSelection( new StructuredSelection( fDest ) );
			
			// A CSS editor ends on its design page; any other editor ends on its code page.
			if( editor instanceof CSSEditor )
				editor.activateDesignEditor();
			else
				editor.activateCodeEditor();
		}
	}
	
	private class DVListener implements IMultiPageListener
	{
		public void editorAboutToDispose( CodeAndDesignEditor editor )
		{
		}

		public void pageAboutToChange( CodeAndDesignEditor editor, int page )
		{
		}

		public void pageChanged( CodeAndDesignEditor editor, int page )
		{
		}

		/**
		 * No caller can catch errors on this path, so they go to the action's dialog. The finally
		 * block removes the listener so that a later ready event does not repeat the move.
		 */
		public void designViewReady( CodeAndDesignEditor editor )
		{
			try
			{
				performMove();
				
				// Select the dest rule in the design view
				if( fDest != null )
					fDest.getDesignModel().getSelectionProvider().setSelection( new StructuredSelection( fDest ) );
			}
			catch( ModelEditException e )
			{
				fAction.doMoveStylesFailDialog( e );
			}
			finally
			{
				editor.removeMultiPageListener( this );
			}
		}
	}
	
	private void performMove() throws ModelEditException
	{
		// The edit batches open before any change, and the finally block below ends the dest
		// model's batch and the selected file's batch.
		if( fDest != null )
			fDest.getDesignModel().beginEditBatch();
		
		fSelectedFile.beginEditBatch();
		
		String styleSel = (fDest == null) ? fNewStyleRuleSelector : fDest.getSelectors()[0];
		// Example: selector 'Button.big' or '.big' gives 'big'. A selector with no dot, such as
		// 'Button', leaves this null, so styleName is not touched. For an existing rule, only its
		// first selector is used.
		String destStyleName = null;
		
		// Get the style name for the styleAttribute of the component tags
		if( styleSel.indexOf( "." ) != -1 )
			destStyleName = styleSel.substring( styleSel.lastIndexOf(".")+1);
		try
		{
			if( fDest == null )
			{
				assert fNewCSSModel != null;
				assert fNewStyleRuleSelector != null;
				fNewCSSModel.beginEditBatch();
				fDest = fNewCSSModel.getRoot().newRule( fNewStyleRuleSelector, -1 );
			}
			
			assert fDest != null;
			assert !fLocalStyleProps.isEmpty();
			
			Iterator i = fLocalStyleProps.iterator();
			while( i.hasNext() )
			{
				IProperty prop = (IProperty)i.next();
				String propValue = prop.getStringValue(); 
				
				// A property without a value is not moved to the dest style
				if( propValue == null )
					continue;
				
				// Remove the [ ] surrounding a value
				if( propValue.startsWith("[") )
				{
					// lastIndexOf keeps inner brackets: '[a,[b]]' becomes 'a,[b]'. A value with
					// '[' but no ']' is kept as it is.
					int closeBracket = propValue.lastIndexOf("]");
					if( closeBracket != -1 )
						propValue = propValue.substring( 1, closeBracket);
				}
				
				fDest.setProperty( prop.getName().getName(), propValue );
			}
			
			i = fSelectedComps.iterator();
			while( i.hasNext() )
			{
				IComponentInstance comp = (IComponentInstance)i.next();
				
				// remove the set properties on the component
				Iterator j = fLocalStyleProps.iterator();
				while( j.hasNext() )
				{
					String name = ((IProperty)j.next()).getName().getName();
					// This loop also removes properties that the copy loop skipped for having a
					// null value.
					comp.getProperty( name ).remove();
				}
				
				// styleName is written only when it is missing or differs, which avoids a
				// redundant edit.
				IProperty styleProp = comp.getProperty( "styleName" );
				
				// Add in the styleName for a comp
				if( destStyleName != null && (styleProp == null || !destStyleName.equals(styleProp.getStringValue())) )
					comp.setProperty("styleName", destStyleName );
				
			}
			// fDest may be the rule newly created above.
			addStyleLinkIfNeeded( fDest );
		}
		finally
		{
			if( fDest != null )
				fDest.getDesignModel().endEditBatch();
			fSelectedFile.endEditBatch();
		}
		
		// notify the action that the move is done
		fAction.moveComplete();
	}
	
	private void addStyleLinkIfNeeded( IStyleRule style ) throws ModelEditException
	{
		// check if the app reference it, if not add it
		IMXMLModel toLinkWith = (fSelectedApp == null) ? fSelectedFile : fSelectedApp;
		
		// The link goes into the application model when one was given; otherwise it goes into the
		// selected file.
		IFile appFile = toLinkWith.getTextProvider().getFile();
		// Only a rule held in a CSS model, in a file other than the linking MXML file, needs a
		// Style source link.
		if ( ! style.getDesignModel().getTextProvider().getFile().equals( appFile ) && (style.getDesignModel() instanceof ICSSModel) )
		{
			IFile cssFile = style.getDesignModel().getTextProvider().getFile();
			assert cssFile != null;
			List items = toLinkWith.getRoot().getChildren();
			Iterator i = items.iterator();
			IStyle lastStyle = null;
			while( i.hasNext() )
			{
				IMXMLItem next = (IMXMLItem)i.next();
				if ( next instanceof IStyle )
				{
					IFile file = next.getTag().getSourceFile();
					// A Style tag already sourced from this CSS file means the link exists, so
					// nothing is edited.
					if ( file != null && file.equals( cssFile ) )
						return;
					lastStyle = (IStyle)next;
				}
			}
			// This position is used only when no Style tag exists; otherwise it is replaced by the
			// position after the last Style tag.
			IDesignModel.IModelPosition pos = toLinkWith.getRoot().getPosition( 2 );
			
			// there's a style, place a new <Style reference after the last one
			if ( lastStyle != null )
			{
				pos = lastStyle.getPosition( 1 );
			}
			ITag styleTag = toLinkWith.newChildTag( new XMLName( "http://www.adobe.com/2006/mxml", "Style"), 1, pos );
			
			// find the relative path
			IPath cssPath = cssFile.getFullPath();
			IPath mxmlPath = appFile.getFullPath();
			
			// Get the commmon portion of the two paths
			int commonSegs = cssPath.matchingFirstSegments( mxmlPath );
			String mxmlToCSS = "";
			// Example: css /proj/styles/a.css and mxml /proj/src/app/Main.mxml give commonSegs 1
			// and mxmlDirs 4-1-1=2, so the source is '../../styles/a.css'.
			int mxmlDirs = mxmlPath.segmentCount() - commonSegs - 1; // don't want to include file.mxml!
			for( int j = 0; j < mxmlDirs; j++ )
				mxmlToCSS += "../";
			mxmlToCSS += cssPath.removeFirstSegments(commonSegs).toString();
			styleTag.setAttribute( "source", mxmlToCSS);
		}
	}
}
