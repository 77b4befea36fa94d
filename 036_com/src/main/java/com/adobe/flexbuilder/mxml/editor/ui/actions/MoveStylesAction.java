package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.ui.dialogs.SaveStyleDialog;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.StyleState;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/*
 * An Action that initiates the move of some in-file styles to a new location, either by creating a new "shared" block, 
 * or by adding to an existing "shared" block. (If any named style rule exists for the corresponding set of components,
 * add to that.)

 * Note it's able to take no action if some incidental conditions aren't
 * met (a model to change is read-only, etc.)
 */

public class MoveStylesAction extends Action
{
	private IMXMLModel fAppFile;
	private IMXMLModel fSrcModel;
	private IDesignModel fDestModel;
	private IFile fDestFile;
	private StyleState fState;
	private ISelectorFullName fNewStyleRuleSelector;
	private Shell fShell;

	public MoveStylesAction(IMXMLModel srcModel,
			IMXMLModel appFile, StyleState state, Shell shell)
	{
		fSrcModel = srcModel;
		fState = state;
		fAppFile = appFile;
		fDestModel = null;
		fNewStyleRuleSelector = null;
		fDestFile = null;
		fShell = shell;
	}

	public void run()
	{
		// Editors are saved first so the move works on current disk state; if the user cancels the
		// save, nothing is moved.
		if (!MXMLPlugin.getDefault().getWorkbench().saveAllEditors(true))
		{
			return;
		}
		ArrayList<IStyleRule> styles = fState.getApplyingStyleRules();
		IStyleRule target = null;
		if (fState.selectedShareStyleName())
		{
			target = getTargetRule(styles, fState.getSelectedStyleName());
		}

		// Work on a copy of the style state
		StyleState state = (StyleState) fState.clone();

		if (target == null)
		{
			doNewStyleDialog();

			// A null selector means the dialog was cancelled or gave no destination, so the action
			// stops.
			if (fNewStyleRuleSelector == null)
			{
				return;
			}
			// An existing editable rule with the chosen selector is reused; null means the
			// operation creates a new rule.
			target = findRule();
		}
		else
		{
			target = getRuleForEditing(target);
			if (target == null)
			{
				doMoveStylesFailDialog(null);
				return;
			}
		}

		// Conflicting styles are moved only if the user confirms.
		if (target != null && state.stylesConflict(target))
		{
			if (!doStylesConflictDialog())
			{
				return;
			}

		}

		// Checked after the dialogs, because fDestModel is only set by doNewStyleDialog or
		// getRuleForEditing.
		if (!preconditionsOK())
		{
			doPreconditionFailDialog();
			return;
		}

		ICSSModel cssModel = null;
		if (fDestModel instanceof ICSSModel)
			cssModel = (ICSSModel) fDestModel;

		try
		{
			MoveStylesOperation op = new MoveStylesOperation(state, fAppFile, target,
					fNewStyleRuleSelector, cssModel);
			op.execute(this);
		}
		catch (ModelEditException e)
		{
			doMoveStylesFailDialog(e);
		}
	}

	private boolean preconditionsOK()
	{
		// The source and destination must be present and editable; the app file must be editable
		// only when there is one.
		if (fSrcModel != null && fSrcModel.isEditable() && fDestModel != null
				&& fDestModel.isEditable() && (fAppFile == null || fAppFile.isEditable()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Records the chosen selector and destination model and file; returns true only when a
	 * destination block was picked. When OK gives no block, the error is shown but
	 * fNewStyleRuleSelector stays set.
	 */
	private boolean doNewStyleDialog()
	{
		SaveStyleDialog dialog = new SaveStyleDialog(fShell, EditorUtility.getActiveEditor(),
				fSrcModel);
		if (dialog.open() == Window.OK)
		{
			fNewStyleRuleSelector = dialog.getStyleName();
			if (dialog.getDestinationBlock() != null)
			{
				fDestModel = dialog.getDestinationBlock().getDesignModel();
				fDestFile = fDestModel.getTextProvider().getFile();
				return true;
			}
			doMoveStylesFailDialog(null);
		}
		return false;
	}

	// Look to see if a rule exactly matching the one that had been returned
	// by the dialog already exists
	private IStyleRule findRule()
	{
		List<IStyleRule> rules = null;
		if (fDestModel instanceof ICSSModel)
		{
			rules = ((ICSSModel) fDestModel).getRoot().findRules(fNewStyleRuleSelector);
		}
		else if (fDestModel instanceof IMXMLModel)
		{
			// Start at the end of the children, and look at style blocks
			// until we find one with a matching rule. Then that is the
			// rule we return.
			List<? extends IDesignItem> children = fDestModel.getRootItem().getChildren();
			// Walks backwards so the last style block that has a matching rule wins.
			ListIterator<? extends IDesignItem> i = children.listIterator(children.size());
			while (i.hasPrevious())
			{
				Object prev = i.previous();
				if (prev instanceof IStyle)
				{
					IStyle st = (IStyle) prev;
					rules = st.findRules(fNewStyleRuleSelector);
					if (!rules.isEmpty())
					{
						break;
					}
				}
			}

		}
		if (rules == null || rules.isEmpty())
		{
			return null;
		}

		// Get the last element, unless it's guarded - then go backwards
		// till it's editable
		for (int i = rules.size() - 1; i >= 0; i--)
		{
			IStyleRule rule = rules.get(i);
			if (mayEditRule(rule))
				return rule;
		}

		return null;

	}

	private boolean doStylesConflictDialog()
	{
		return MessageDialog.openQuestion(fShell, Messages
				.getString("MoveStylesAction.StyleConflictTitle"), Messages
				.getString("MoveStylesAction.StyleConflictMessage"));
	}

	private void doPreconditionFailDialog()
	{
		MessageDialog.openError(fShell, Messages
				.getString("MoveStylesAction.StyleMoveErrorTitle"), Messages
				.getString("MoveStylesAction.StylePreconditionFailMessage"));

	}

	public void doMoveStylesFailDialog(ModelEditException e)
	{
		MessageDialog.openError(fShell, Messages
				.getString("MoveStylesAction.StyleMoveErrorTitle"), Messages
				.getString("MoveStylesAction.StyleMoveErrorMessage"));
		
		if (e!=null) GlobalLog.log(null, e);
	}

	// Called by the MoveStylesOperation
	public void moveComplete()
	{

		// Save the style sheet in the active editor
		if (fDestModel instanceof ICSSModel)
		{
			CodeAndDesignEditor editor = (CodeAndDesignEditor) EditorUtility.getActiveEditor();
			editor.getCodeEditorPart().doSave(null);
		}

		try {
			if (fAppFile != null)
				DesignModelManager.saveDiskModel(fAppFile);
		}
		catch (ModelEditException e) {
			GlobalLog.log(null, e);
		}
		catch (CoreException e) {
			GlobalLog.log(null, e);
		}
	}

	// Searches for, and returns a rule in 'styles' that most closely
	// matches 'name'
	private IStyleRule getTargetRule(List<IStyleRule> styles, String name)
	{
		IStyleRule firstNamed = null;
		String classes[] = fState.getCommonAncestry();
		IStyleRule highestCompSpecific = null;
		int compSpecificIndex = classes.length;

		for (IStyleRule rule : styles)
		{
			// Skip rules that may not be edited
			if (!mayEditRule(rule))
			{
				continue;
			}

			IStyleSelector sels[] = rule.getSelectors();

			for (int j = 0; j < sels.length; j++)
			{
				String conditions[] = sels[j].getConditions();
				if (conditions.length == 1
						&& conditions[0].equals("." + name))
				{
					String subject = sels[j].getSubject();
					if (!subject.equals("*"))
					{
						String className = subject;
						boolean isFullyQualified = (className.indexOf('.') != -1);
						int k;

						for (k = 0; k < classes.length; k++)
						{
							boolean classMatches;
							if (isFullyQualified)
							{
								classMatches = classes[k].equals(className);
							}
							else
							{
								classMatches = classes[k].equals(className)
										|| classes[k].endsWith("." + className);
							}
							if (classMatches)
								break;
						}

						// A subject matching no ancestor leaves k equal to classes.length, which
						// never beats the start value, so such rules are ignored.
						if (k < compSpecificIndex)
						{
							compSpecificIndex = k;
							highestCompSpecific = rule;
						}

					}
					else if (firstNamed == null)
					{
						firstNamed = rule;
					}
				}
			}
		}

		return (highestCompSpecific != null) ? highestCompSpecific
				: firstNamed;
	}

	private IStyleRule getRuleForEditing(IStyleRule target)
	{
		// A destination file chosen in the dialog is kept; otherwise the file of the target rule
		// is used.
		if (fDestFile == null)
			fDestFile = fState.getFileForStyle(target);
		try
		{
			// Compared by identity: the same file object means the source model itself is the
			// destination.
			if (fDestFile == fSrcModel.getTextProvider().getFile())
			{
				fDestModel = fSrcModel;
				return target;
			}
			else
			{
				// Ensure the destination file is open, then get
				// its model and extract all the rules from it
				EditorUtility.openIFileInEditor(fDestFile);
				fDestModel = DesignModelManager.getSharedModel(fDestFile);
				assert (DesignModelPlugin.isEditorModel(fDestModel));

				List<? extends IStyleRule> existingRules = null;
				if (fDestModel instanceof ICSSModel)
				{
					existingRules = ((ICSSModel) fDestModel).getRoot().getRules();
				}
				else if (fDestModel instanceof IMXMLModel)
				{
					existingRules = StyleState.getStyleRules((IMXMLModel) fDestModel);
				}
				else
				{
					return null;
				}
				List<IStyleRule> editableRules = new ArrayList<IStyleRule>(existingRules.size());
				for (IStyleRule rule : existingRules)
				{
					if (mayEditRule(rule))
						editableRules.add(rule);
				}

				// Then find rule matching 'target'
				return StyleState.getEquivRule(target, editableRules,
						Integer.MAX_VALUE);
			}
		}
		catch (Exception e)
		{
			GlobalLog.log(null, e);
			return null;
		}
	}

	private boolean mayEditRule(IStyleRule inRule)
	{
		// Only rules without a media query may be edited.
		if (inRule != null && inRule.getMediaQuery().length() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
