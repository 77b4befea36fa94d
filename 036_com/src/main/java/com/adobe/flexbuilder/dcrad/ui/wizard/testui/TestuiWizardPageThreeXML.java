/*
 * Builds and drives the return-type step of the test wizard for HTTP operations. When the page is
 * shown, doSetVisible checks whether the last response was XML. If it was, the page shows a tree
 * combo of the response's nodes plus an is-array check box; otherwise it collapses those controls
 * and offers only primitive types in a read-only combo. Picking a tree node pushes it into the
 * model, syncs the array flag, enables or disables the new-type and existing-type options and then
 * revalidates, showing any error message. getModel casts the inherited model to the HTTP model
 * once and caches it.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.internal.MergeConflictException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.derived.ui.TreeCombo;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The page in the Test Service Wizard where the user specifies the return type
 * of an HTTP/XML operation. For an XML response the user can select a node of
 * the response tree, mark it as an array and choose to create a new type or
 * use an existing one; otherwise a primitive type can be chosen.
 * 
 * @see AbstractTestuiWizardPageThree
 */
public class TestuiWizardPageThreeXML extends AbstractTestuiWizardPageThree
{

	/**
	 * Creates the page.
	 * 
	 * @param pageName
	 *            the name of the page.
	 */
	public TestuiWizardPageThreeXML(String pageName)
	{
		super(pageName);
	}

	/**
	 * Lays out two groups, each spanning both parent columns: the top one holds the create-new and
	 * use-existing options, the bottom one the node selector and the tree viewer. The page starts
	 * marked incomplete.
	 */
	@Override
	protected void createComplexResultComposite(Composite parent)
	{
		Group optionsGroup = new Group(parent, SWT.NONE);
		GridData gd0 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd0.widthHint = TestuiWizardConstants.MAX_WIDTH + 75;
		optionsGroup.setLayoutData(gd0);
		optionsGroup.setLayout(new GridLayout(2, false));
		optionsGroup.setText(Messages.getString("TestuiWizardPageThreeXML.TopGroupName")); //$NON-NLS-1$

		createCreateNewTypeOptionControls(optionsGroup);
		createAddToExistingTypeOptionControls(optionsGroup);

		Group resultGroup = new Group(parent, SWT.NONE);
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd1.widthHint = TestuiWizardConstants.MAX_WIDTH + 75;
		resultGroup.setLayoutData(gd1);
		resultGroup.setLayout(new GridLayout(2, false));
		resultGroup.setText(Messages.getString("TestuiWizardPageThreeXML.BottomGroupName")); //$NON-NLS-1$

		// 183 is the pixel width hint for the tree combo; doSetVisible reapplies the same width
		// when it rebuilds the layout data.
		createSelectNodeControl(resultGroup, 183);

		createTreeViewer(resultGroup, true);

		setPageComplete(false);

	}

	/**
	 * Builds the label for a non-XML response and a read-only combo of primitive types. Picking an
	 * item sets the model's return type from the item's text, not from a tree node.
	 */
	@Override
	protected void createSimpleResultLabel(Composite parent)
	{
		_simpleResponseLabel = new Link(parent, SWT.WRAP);

		GridData gd = new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1);
		gd.horizontalIndent = 4;
		_simpleResponseLabel.setLayoutData(gd);

		_simpleResponseLabel.setText("halo");

		Composite selectTypeComposite = new Composite(parent, SWT.NONE);
		selectTypeComposite.setLayout(new GridLayout(2, false));
		selectTypeComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));

		_selectTypeLabel = new Label(selectTypeComposite, SWT.WRAP);
		_selectTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		_selectTypeLabel.setText(Messages.getString("TestuiWizardPageThreeXML.ChangeHttpXmlPrimitiveTypeTo")); //$NON-NLS-1$

		_selectTypeControl = new Combo(selectTypeComposite, SWT.BORDER | SWT.READ_ONLY);
		_selectTypeControl.setItems(getModel().getPrimitiveTypes());
		_selectTypeControl.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		_selectTypeControl.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				getModel().setReturnTypeManually(_selectTypeControl.getText());
			}
		});

	}

	/**
	 * Creates the controls that allow the user to select a node in the given
	 * tree structure. Also provides a check box that allows the user to
	 * specify if the return type is an array of the selected type.
	 * 
	 * @param parent
	 * @param widthHint
	 */
	private void createSelectNodeControl(Composite parent, int widthHint)
	{
		_selectNodeComposite = new Composite(parent, SWT.NONE);
		// Five columns fit label, combo and check box once doSetVisible gives the combo a span of
		// 3: 1 + 3 + 1 = 5.
		_selectNodeComposite.setLayout(new GridLayout(5, false));
		GridData gd0 = new GridData(SWT.FILL, SWT.CENTER, true, true);
		gd0.horizontalSpan = 2;
		_selectNodeComposite.setLayoutData(gd0);
		_selectNodeLabel = new Label(_selectNodeComposite, SWT.NONE);
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		_selectNodeLabel.setLayoutData(gd1);
		_selectNodeLabel.setText(Messages.getString("EntityDefinitionPage.SelectNode")); //$NON-NLS-1$

		_treeCombo = new TreeCombo(_selectNodeComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gd2.widthHint = widthHint;
		_treeCombo.setLayoutData(gd2);
		_treeCombo.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				// Every tree element is cast to EntityTreeNode, so any other element type fails
				// here with a ClassCastException.
				return ((EntityTreeNode) element).getName();
			}
		});

		_treeCombo.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{

				// The selected TreeItem arrives in event.data, and the node it shows is its data.
				setSelectedReturnType((EntityTreeNode) ((TreeItem) event.data).getData());

				// The check box and the model's array flag both follow the node's own isArray.
				// isArrayCheckboxClicked writes that flag back to the node, so selecting a node
				// again restores its earlier choice.
				setIsArrayChecked(getModel().getSelectedReturnType().isArray());
				getModel().setReturnTypeIsArray(getModel().getSelectedReturnType().isArray());

				// Identity comparison with the root node. For the root, the option choice is saved
				// and restored around initReturnTypeNameComposite so that rebuilding the name
				// controls keeps it, and the array check box is disabled.
				if (getModel().getSelectedReturnType() == getModel().getRootNode())
				{
					saveLastSelectedOption();
					initReturnTypeNameComposite();
					restoreLastSelectedOption();
					_isArrayCheckBox.setEnabled(false);
				}
				else
				{
					saveLastSelectedOption();
					
					// a leaf node cannot be turned into a new or existing type
					if( getModel().getSelectedReturnType().getChildren() == null )
					{
						// Only a null children value counts as a leaf here; a node with an empty
						// children collection takes the else branch and keeps both options
						// enabled.
						enableCreateNewOption(false, false);
						enableUseExistingTypeOption(false, false);
					}
					else
					{
						enableCreateNewOption(true, false);
						enableUseExistingTypeOption(true, false);
					
						initReturnTypeNameComposite();
					
						restoreLastSelectedOption();
					}
					
					
					_isArrayCheckBox.setEnabled(true);
				}

				try
				{
					// Validation runs after the options and array state are settled, so it checks
					// the final combination. Each of the three exceptions only shows its message,
					// and success clears the error display.
					getModel().validateReturnType();

					updateErrorDisplay(null);
				}
				catch (MergeConflictException e)
				{
					updateErrorDisplay(e.getMessage());
				}
				catch (InvalidNameException e)
				{
					updateErrorDisplay(e.getMessage());
				}
				catch (IncompatibleTypeException e)
				{
					updateErrorDisplay(e.getMessage());
				}
			}
		});

		_treeCombo.setContentProvider(getTreeContentProvider());

		_treeCombo.setVisibleItemCount(10);

		_isArrayCheckBox = new Button(_selectNodeComposite, SWT.CHECK);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
		_isArrayCheckBox.setLayoutData(gridData);

		_isArrayCheckBox.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				isArrayCheckboxClicked(_isArrayCheckBox.getSelection());
			}
		});

		_isArrayCheckBox.setText(Messages.getString("EntityDefinitionPage.IsArrayControl")); //$NON-NLS-1$
		// The check box stays disabled until a non-root node is selected in the tree combo.
		_isArrayCheckBox.setEnabled(false);
	}

	protected void setIsArrayChecked(boolean isReturnTypeArray)
	{
		// Sets only the widget state; programmatic setSelection fires no selection event, so
		// callers update the model separately.
		_isArrayCheckBox.setSelection(isReturnTypeArray);
	}// setIsArrayChecked(boolean)

	@Override
	public void doSetVisible(boolean visible)
	{
		// Work happens only when the page is shown; hiding it does nothing. The existing-type list
		// is refilled first, in both branches.
		if (visible)
		{
			getUseExistingTypeInputCntrl().setItems(getModel().getTypesForReturnType());
			if (getModel().isLastResponseAnXML())
			{
				_selectTypeControl.setItems(getModel().getPrimitiveTypes());
				// The tree is rebuilt from the current tree input each time the page is shown.
				_treeCombo.setInput(getTreeInput());
				_treeCombo.setEnabled(true);
				_treeCombo.setVisible(true);
				_selectNodeLabel.setVisible(true);
				_isArrayCheckBox.setVisible(true);

				// Layout data is replaced, not edited: the combo spans 3 of the composite's 5
				// columns at 183 pixels, and the label and check box get default data.
				GridData gd = new GridData();
				gd.widthHint = 183;
				gd.horizontalSpan = 3;
				_treeCombo.setLayoutData(gd);

				GridData gd1 = new GridData();
				_selectNodeLabel.setLayoutData(gd1);
				_isArrayCheckBox.setLayoutData(gd1);

				GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
				gridData1.horizontalSpan = 4;
				_selectNodeComposite.setLayoutData(gridData1);
				// The parent must be laid out again for the replaced layout data to take effect.
				_selectNodeComposite.getParent().layout();
				_treeCombo.setFocus();
				initReturnTypeNameComposite();
			}
			else
			{
				// Without an XML response, the root node's array flag decides between the array
				// and the plain primitive type lists.
				if (getModel().getRootNode().isArray())
					_selectTypeControl.setItems(getModel().getPrimitiveArrayTypes());
				else
					_selectTypeControl.setItems(getModel().getPrimitiveTypes());

				_treeCombo.setEnabled(false);
				_treeCombo.setVisible(false);
				_selectNodeLabel.setVisible(false);
				_isArrayCheckBox.setVisible(false);

				// collapse the hidden node selection controls
				GridData gd = new GridData();
				// A zero height hint together with pack keeps the hidden widgets from reserving
				// vertical space in the grid.
				gd.heightHint = 0;
				gd.horizontalSpan = 3;
				_treeCombo.setLayoutData(gd);
				_treeCombo.pack(true);

				GridData gd1 = new GridData();
				gd1.heightHint = 0;
				_selectNodeLabel.setLayoutData(gd1);
				_selectNodeLabel.pack(true);
				// The label and the check box share a single GridData instance.
				_isArrayCheckBox.setLayoutData(gd1);
				_isArrayCheckBox.pack(true);

				GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
				gridData1.horizontalSpan = 4;
				gridData1.grabExcessHorizontalSpace = true;
				_selectNodeComposite.setLayoutData(gridData1);
				_selectNodeComposite.getParent().layout();
			}
			// The array suffix follows the root node: a return type named Item on an array root is
			// shown as Item[].
			_selectTypeControl.setText(getModel().getReturnTypeName() + (getModel().getRootNode().isArray() ? "[]" : ""));
			initReturnTypeNameComposite();
		}
	}

	// Getters and setters.
	private ITestuiModelHTTP _m = null;

	@Override
	protected ITestuiModelHTTP getModel()
	{
		// Casts the inherited model on the first call and caches it; a model that is not an
		// ITestuiModelHTTP fails there with a ClassCastException.
		if (_m == null)
			_m = (ITestuiModelHTTP) super.getModel();
		return _m;
	}

	/**
	 * @param returnType
	 */
	private void setSelectedReturnType(EntityTreeNode returnType)
	{
		try
		{
			// Errors from the model are displayed, not rethrown, and setTreeInput runs even when
			// the model rejected the node.
			getModel().setSelectedReturnType(returnType);
			updateErrorDisplay(null);
		}
		catch (IncompatibleTypeException e)
		{
			updateErrorDisplay(e.getMessage());
		}
		catch (MergeConflictException e)
		{
			updateErrorDisplay(e.getMessage());
		}
		catch (InvalidNameException e)
		{
			updateErrorDisplay(e.getMessage());
		}
		
		setTreeInput(returnType);
	}

	private void refreshTreeCombo()
	{
		// Reloads the tree and reselects the model's current return type; the item lookup yields
		// null when no item holds that node.
		if (_treeCombo != null)
		{
			_treeCombo.setInput(getTreeInput());
			_treeCombo.select(getTreeItemForEntityTreeNode(null, _wizard.getModel().getSelectedReturnType()));
		}
	}

	// //////Internal Variables////////////////

	private TreeCombo _treeCombo;
	private Label _selectNodeLabel;
	
	private Composite _selectNodeComposite;
	private Button _isArrayCheckBox;
	private Label _selectTypeLabel;
	private Combo _selectTypeControl;

	protected void isArrayCheckboxClicked(boolean check)
	{
		// Writes the flag to both the model and the selected node so the node keeps it when
		// selected again; a node must already be selected, or the second call has nothing to
		// update.
		getModel().setReturnTypeIsArray(check);
		getModel().getSelectedReturnType().setArray(check);
	}
	
	/**
	 * Finds the tree item holding the given node, searching below the given
	 * item, or the whole tree combo if the item is null.
	 */
	private TreeItem getTreeItemForEntityTreeNode(TreeItem treeItem, EntityTreeNode node) {
		TreeItem[] items = (TreeItem[])null;

		// With no starting item, the search covers every top-level item of the combo.
		if (treeItem == null)
			items = _treeCombo.getItems();
		else
		{
			items = new TreeItem[1];
			items[0] = treeItem;
		}//else

		// Depth-first search that compares nodes by identity, not equals; it returns the first
		// matching item, or null when no item holds the node.
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].getData() == node)
				return items[i];

			TreeItem[] children = items[i].getItems();
			for (int j = 0; j < children.length; j++)
			{
				TreeItem retItem = getTreeItemForEntityTreeNode(children[j], node);
				if (retItem != null)
					return retItem;

			}//for
		}//for
		return null;
	}//getTreeItemForEntityTreeNode(..)

}
