package com.adobe.flexbuilder.editors.mxml.ui.actions;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.ui.dialogs.SaveStyleDialog;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.StyleState;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Move styles from local to named styles.
 *
 */
public class MoveStylesAction extends Action 
{
	private IMXMLModel 		fSrcModel;
	private IDesignModel 	fDestModel;
	private IMXMLModel 		fAppModel;
	private StyleState 		fState;
	private String			fNewStyleRuleSelector;
	private IFile 			fDestFile;
	private Shell			fShell;
	
	public MoveStylesAction( IMXMLModel srcModel, IMXMLModel appModel, StyleState state, Shell shell )
	{
		super();
		fSrcModel = srcModel;
		fState = state;
		fAppModel = appModel;
		fDestModel = null;
		fNewStyleRuleSelector = null;
		fDestFile 	= null;
		fShell = shell;
	}
	
	/**
	 * The entry point for the operation
	 *
	 */
	public void run()
	{
		// All editors are saved first; if the user cancels the save, nothing is moved.
		if ( ! MXMLPlugin.getDefault().getWorkbench().saveAllEditors( true ) )
			return;
		
		ArrayList styles = fState.getApplyingStyleRules();
		IStyleRule target = null;
		if ( fState.selectedShareStyleName() )
			target = getTargetRule( styles, fState.getSelectedStyleName());
		
		// A snapshot of the style state is taken before any dialog can change the current
		// selection.
		StyleState state = (StyleState)fState.clone();
		if ( target == null )
		{
			// This dialog sets fNewStyleRuleSelector, fDestModel and fDestFile on OK; the selector
			// stays null on cancel.
			doNewStyleDialog();
			
			// If the user hit cancel, return
			if ( fNewStyleRuleSelector == null )
				return;
			
			// If the chosen destination already has a rule with this selector, that rule is
			// reused; a null result makes the operation create a new rule.
			target = findRule();
		}
		else
		{
			target = getRuleForEditing( target );
			if ( target == null )
			{
				doMoveStylesFailDialog( null );
				return;
			}
		}
		
		// A conflict only asks the user; answering no aborts without changes.
		if ( target != null && state.stylesConflict( target ) )
		{
			if ( ! doStylesConflictDialog() ) 
				return;
		} 
		
		// Checked after the dialogs because fDestModel is only known once they or
		// getRuleForEditing have run.
		if ( ! preconditionsOK() )
		{
			doPreconditionFailDialog();
			return;
		}
		
		// The CSS model is passed only when the destination is a CSS file, since the operation
		// creates new rules only there.
		ICSSModel cssModel = (fDestModel instanceof ICSSModel) ? (ICSSModel)fDestModel : null;
		try
		{
			(new MoveStylesOperation( state, fAppModel, target, fNewStyleRuleSelector, cssModel)).execute( this );
		} 
		catch( ModelEditException e)
		{
			doMoveStylesFailDialog( e );
		}
	}
	
	private boolean preconditionsOK()
	{
		if( fSrcModel == null || ! fSrcModel.isEditable() )
			return false;
		if( fDestModel == null || ! fDestModel.isEditable() )
			return false;
		// A null app model is allowed; only a non-editable one blocks the move.
		if( fAppModel != null && ! fAppModel.isEditable() )
			return false;
		
		return true;
	}
	
	private boolean doNewStyleDialog()
	{
		SaveStyleDialog dialog = new SaveStyleDialog( fShell, EditorUtility.getActiveEditor(), fSrcModel );
		if ( dialog.open() == Window.OK )
		{
			fNewStyleRuleSelector = dialog.getStyleName();
			// Clicking OK without a destination block is treated as a failure: the error dialog is
			// shown and false is returned.
			if ( dialog.getDestinationBlock() != null )
			{
				fDestModel = dialog.getDestinationBlock().getDesignModel();
				fDestFile = fDestModel.getTextProvider().getFile();
				return true;
			}
			else
				doMoveStylesFailDialog( null );
		}
		return false;
	}

	/**
	 * Finds the last rule in the destination model matching the
	 * new style name, or null if none. For an MXML destination the
	 * Style blocks are searched from the last one backwards.
	 *
	 * @return last rule matching the selector (or null)
	 */
	private IStyleRule findRule()
	{
		List rules = null;
		if ( fDestModel instanceof ICSSModel )
			rules = ((ICSSModel)fDestModel).getRoot().findRules( fNewStyleRuleSelector );
		else if ( fDestModel instanceof IMXMLModel )
		{
			// look through each Style tag in the mxml, starting with the last one
			List children = fDestModel.getRootItem().getChildren();
			// The iterator starts at the end so the last Style block with a match wins.
			for ( ListIterator i = children.listIterator(children.size()); i.hasPrevious(); )
			{
				Object prev = i.previous();
				if ( prev instanceof IStyle )
				{
					rules = ((IStyle)prev).findRules( fNewStyleRuleSelector );
					if ( ! rules.isEmpty() )
						break;
				}
			}
		}
		
		// return the last matching rule
		if ( rules != null && ! rules.isEmpty() )
			return (IStyleRule)rules.get( rules.size()-1 );
		
		// no rule
		return null;
	}

	private boolean doStylesConflictDialog()
	{
		return MessageDialog.openQuestion( fShell, Messages.getString( "MoveStylesAction.StyleConflictTitle"), Messages.getString( "MoveStylesAction.StyleConflictMessage"));
	}
	
	private void doPreconditionFailDialog()
	{
		MessageDialog.openError( fShell, Messages.getString( "MoveStylesAction.StyleMoveErrorTitle"), Messages.getString( "MoveStylesAction.StylePreconditionFailMessage"));
	}
	
	public void doMoveStylesFailDialog( ModelEditException e)
	{
		MessageDialog.openError( fShell, Messages.getString( "MoveStylesAction.StyleMoveErrorTitle"), Messages.getString( "MoveStylesAction.StyleMoveErrorMessage"));
		if ( e != null ) 
			e.printStackTrace();
	}
		
	public void moveComplete()
	{
		if( fDestModel instanceof ICSSModel )
		{
			// For a CSS destination the active editor's code page is saved; this cast assumes the
			// active editor is a CodeAndDesignEditor.
			CodeAndDesignEditor editor = (CodeAndDesignEditor)EditorUtility.getActiveEditor();
			editor.getCodeEditorPart().doSave(null);
		}
		
		try
		{
			if ( fAppModel != null )
				DesignModelPlugin.getDefault().saveDiskModel( fAppModel );
		} catch (ModelEditException e)
		{
			e.printStackTrace();
		} catch (CoreException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Finds the <code>IStyleRule</code> to use for the specified style name.<br/>
	 * A rule with a component-qualified selector ("Class.name") whose class comes
	 * earliest in the common ancestry of the selection is preferred; otherwise the
	 * first rule with the plain ".name" selector is returned.
	 * 
	 * @param styles The list of applying style rules.
	 * @param name The style name for which a matching style rule is to be found.
	 * @return The matching <code>IStyleRule</code> or <code>null</code> if not found.
	 */
	private IStyleRule getTargetRule(ArrayList styles,
			String name) 
	{
		Iterator i = styles.iterator();
		IStyleRule firstNamed = null;
		
		String[] classes = fState.getCommonAncestry();
		IStyleRule highestCompSpecific = null;
		// Starts past the last ancestry index, so a qualified selector whose class is not in the
		// ancestry is still taken over a plain ".name" rule when no better match exists.
		int compSpecificIndex = classes.length;
		
		while( i.hasNext() )
		{
			IStyleRule rule = (IStyleRule)i.next();
			String[] sels = rule.getSelectors();
			
			for( int j = 0; j < sels.length; j++ ) 
			{
				if( sels[j].equals( "."+name ))
				{
					if( firstNamed == null )
						firstNamed = rule;
				}
				else if ( sels[j].indexOf(".") != -1 && sels[j].endsWith( "."+name) )
				{
					// For "Button.big" the class is "Button"; a lower ancestry index beats a
					// higher one, and a tie keeps the rule seen first.
					String className = sels[j].substring( 0, sels[j].indexOf("."));
					int k;
					for( k = 0; k < classes.length; k++ )
					{
						if( className.equals( classes[k]))
							break;
					}
					if( k < compSpecificIndex )
					{
						compSpecificIndex = k;
						highestCompSpecific = rule;
					}
				}
			}
		}
		return (highestCompSpecific != null) ? highestCompSpecific : firstNamed;
	}

	private IStyleRule getRuleForEditing(IStyleRule target) 
	{
		// the fDestFile might already be set
		if ( fDestFile == null )
			fDestFile = fState.getFileForStyle( target );
			
		try
		{
			// The two files are compared by reference, not with equals.
			if( fDestFile == fSrcModel.getTextProvider().getFile() )
			{
				fDestModel = fSrcModel;
				return target;
			}
			
			EditorUtility.openIFileInEditor( fDestFile );
			fDestModel = DesignModelPlugin.getDefault().getEditorOrDiskModelForFile( fDestFile, false );
			assert DesignModelPlugin.isEditorModel( fDestModel );
			// In another file, the equivalent rule in the opened editor model is edited, not the
			// rule from the applying list.
			return StyleState.getEquivRule( target, fDestModel, Integer.MAX_VALUE );
			
		} catch (Exception e)
		{
			// Any failure results in null, which makes run show the error dialog and stop.
			e.printStackTrace();
			return null;
		} 
	}

}
