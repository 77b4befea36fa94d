/*
 * Wizard page that shows the test class named in the shared FlexUnitClassModel and the classes of
 * its resolved ancestry as a checkable tree, with each class's functions sorted by name.
 * createControl takes the model from the preceding FlexUnitClassPage, and the tree is rebuilt from
 * that model each time the page is shown. Every check change runs doCheckedStateChanged. That
 * method caches the checked elements for getCheckedMethods, writes the unique checked names into
 * the model and updates the count label. It also completes the page once a function is checked.
 * Code-model reads hold the CMFactory lock object.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitClassModel;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class FlexUnitSelectionPage extends WizardPage 
{
	
	public FlexUnitSelectionPage()
	{
		super("Select Methods To Test");
		
		setTitle(Messages.getString("NewFlexUnitTestCaseClassWizard.FlexUnitSelectionPageTitle"));
		setDescription(Messages.getString("NewFlexUnitTestCaseClassWizard.FlexUnitSelectionPageDescription"));
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (!visible)
			return;
		
		// Providers are installed on every show rather than once in createControl, so a test class
		// changed on the previous page yields a fresh content provider built from the current
		// model.
		fMethodsTree.setLabelProvider(labelProvider);
		fMethodsTree.setContentProvider(new MethodsTreeContentProvider(flexUnitClassModel));
		// The content provider ignores the input object; setting it makes the viewer fetch root
		// elements from the new provider.
		fMethodsTree.setInput("");
		// Brings the model's selected names, the count label and page completion in line with the
		// rebuilt tree's checked state.
		doCheckedStateChanged();
	}

	public boolean isCurrentWizardPage()
	{
		return isCurrentPage();
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns: the tree and its button column share a row, while the heading label and the
		// spacer span both columns.
		layout.numColumns = 2;
		container.setLayout(layout);

		// The cast requires the wizard to place a FlexUnitClassPage directly before this page.
		flexUnitClassModel = ((FlexUnitClassPage)getPreviousPage()).getModel();

		createMethodsTreeControls(container);
		
		createSpacer(container);
		
		createButtonChoices(container);
			
		setControl(container);
		// The page starts incomplete; only doCheckedStateChanged enables it, once at least one
		// function is checked.
		setPageComplete(false);
		Dialog.applyDialogFont(container);
	}
	
	private void createButtonChoices(Composite container)
	{
		// prefix column name
		Composite prefixContainer = new Composite(container, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 1;
		prefixContainer.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		prefixContainer.setLayout(layout);
	}
	
	private void createMethodsTreeControls(Composite container)
	{
		Label label = new Label(container, 16449);
		label.setFont(container.getFont());
		label.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.AvailableMethodLabel"));
		GridData gd = new GridData();
		// Spanning both columns puts the tree and buttons on the next row.
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		
		fMethodsTree = new ContainerCheckedTreeViewer(container, SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 180;
		fMethodsTree.getTree().setLayoutData(gd);

		// Level 2 expands the root class nodes so their functions are visible at once.
		fMethodsTree.setAutoExpandLevel(2);
		
		fMethodsTree.addCheckStateListener(new ICheckStateListener()
				{
					public void checkStateChanged(CheckStateChangedEvent event)
					{
						// Fires on user clicks; in a ContainerCheckedTreeViewer checking a class
						// node also checks its functions.
						doCheckedStateChanged();
					}
				});

		Composite buttonContainer = new Composite(container, SWT.NONE);
		gd = new GridData(GridData.FILL_VERTICAL);
		buttonContainer.setLayoutData(gd);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonContainer.setLayout(buttonLayout);
		
		// Select All in the Tree
		fSelectAllButton = new Button(buttonContainer, SWT.PUSH);
		fSelectAllButton.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.SelectAllMethodButtonLabel"));
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
		fSelectAllButton.setLayoutData(gd);
		fSelectAllButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// Checks every root class, and ContainerCheckedTreeViewer carries the
						// check down to each class's functions. setCheckedElements does not notify
						// check-state listeners, so the handler is called directly.
						fMethodsTree.setCheckedElements(((ITreeContentProvider)fMethodsTree.getContentProvider()).getElements(fMethodsTree.getInput()));
						doCheckedStateChanged();
					}
				});
		
		// Deselect All in the Tree
		fDeselectAllButton = new Button(buttonContainer, SWT.PUSH);
		fDeselectAllButton.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.DeselectAllMethodButtonLabel"));
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
		fDeselectAllButton.setLayoutData(gd);
		fDeselectAllButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// An empty array clears every check; the handler is again called by hand
						// because no listener fires.
						fMethodsTree.setCheckedElements(new Object[0]);
						doCheckedStateChanged();
					}
				});

		// Left cell of the last row; its text comes from updateSelectedMethodsLabel.
		fSelectedMethodsLabel = new Label(container, SWT.LEFT);
		fSelectedMethodsLabel.setFont(container.getFont());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		fSelectedMethodsLabel.setLayoutData(gd);
		
		// Fills the right cell of that row so the two-column grid stays aligned.
		Label emptyLabel = new Label(container, SWT.LEFT);
		gd = new GridData();
		gd.horizontalSpan = 1;
		emptyLabel.setLayoutData(gd);		
	}

	private void updateSelectedMethodsLabel() 
	{
		// Counts unique names from the model, not checked tree items: "get x" and "set x" count as
		// 2, while a same-named function checked in two classes counts once.
		fSelectedMethodsLabel.setText(flexUnitClassModel.getSelectedTestMethodNames().size() + " " + Messages.getString("NewFlexUnitTestCaseClassWizard.SelectedMethodCount"));
	}
	
	private void createSpacer(Composite container)
	{
		Label spacer = new Label(container, SWT.NONE);
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		// A 4-pixel empty row separates the tree section from the row below.
		data.heightHint = 4;
		spacer.setLayoutData(data);
	}

	public void setClassUnderTest(IClassDefinition classUnderTest)
	{
	}

	/**
	 * Two passes over the cached checked elements: the first sizes the array and the second fills
	 * it in order, dropping class nodes. For example, checked [TestClass, testA, testB] yields
	 * [testA, testB]. fCheckedObjects is set only by doCheckedStateChanged, so call this after the
	 * page has been shown.
	 */
	public IFunctionDefinition[] getCheckedMethods()
	{
		int methodCount = 0;
		for (int i = 0; i < fCheckedObjects.length; i++)
		{
			if (fCheckedObjects[i] instanceof IFunctionDefinition)
			{
				methodCount++;
			}
		}
		IFunctionDefinition[] checkedMethods = new IFunctionDefinition[methodCount];
		int j = 0;
		for (int i = 0; i < fCheckedObjects.length; i++)
		{
			if (fCheckedObjects[i] instanceof IFunctionDefinition)
			{
				checkedMethods[j] = (IFunctionDefinition) fCheckedObjects[i];
				j++;
			}
		}
		
		return checkedMethods;
	}

	/**
	 * Labels follow the same naming as doCheckedStateChanged: getters and setters get a "get " or
	 * "set " prefix, so both accessors of one property appear as separate entries.
	 */
	private static class MethodsTreeLabelProvider implements ILabelProvider
	{
		public Image getImage(Object element)
		{
			synchronized (CMFactory.getLockObject())
			{
				if (element instanceof IClassDefinition)
				{
					return ASDefinitionLabelProvider.getImageForClass(((IClassDefinition)element));
				}
				else
				if (element instanceof IFunctionDefinition)
				{
					IFunctionDefinition function = (IFunctionDefinition) element;
					// Constructors, getters and setters pass false to getImageForFunction; all
					// other functions pass true.
					if (function.isConstructor() || function instanceof IGetterDefinition || function instanceof ISetterDefinition)
						return ASDefinitionLabelProvider.getImageForFunction(((IFunctionDefinition) element), false);
					else
						return ASDefinitionLabelProvider.getImageForFunction(((IFunctionDefinition) element), true);
				}
				
				return null;
			}
		}

		public String getText(Object element)
		{
			synchronized(CMFactory.getLockObject())
			{
				if (element instanceof IClassDefinition)
				{
					return ((IClassDefinition)element).getBaseName();
				}
				else
				if (element instanceof IFunctionDefinition)
				{
					IFunctionDefinition function = (IFunctionDefinition) element;
					if (function instanceof IGetterDefinition)
						return "get " + function.getBaseName();
					else
					if (function instanceof ISetterDefinition)
						return "set " + function.getBaseName();
					else
						return function.getBaseName();
				}

				// Elements that are neither classes nor functions get no text.
				return null;
			}
		}

		public void addListener(ILabelProviderListener listener)
		{
		}

		public void dispose()
		{
		}

		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void removeListener(ILabelProviderListener listener)
		{
		}
	}


	private static class MethodsTreeContentProvider implements ITreeContentProvider
	{
		/**
		 * Maps each ancestry class to its sorted functions; insertion order keeps classes in the
		 * order resolveAncestry returned them, which is also the order of the root nodes.
		 */
		private LinkedHashMap<IClassDefinition, IFunctionDefinition[]> hashMap;

		
		/**
		 * Builds the whole tree up front under the code-model lock; the viewer's later calls only
		 * read the map.
		 */
		public MethodsTreeContentProvider(FlexUnitClassModel flexUnitClassModel)
		{
			hashMap = new LinkedHashMap<IClassDefinition, IFunctionDefinition[]>();
			
			synchronized (CMFactory.getLockObject())
			{
				String testClassName = flexUnitClassModel.getTestClassName();
				
				IProject project = EditorUtility.getProjectForEclipseProject(flexUnitClassModel.getEclipseProject(), false);
				
				
				if ( project != null)
				{
					// Looks up the test class by its fully qualified name in the "className"
					// index, so the model's name must resolve to a class there.
					IClassNameIndex classNameIndex = (IClassNameIndex)project.getIndex("className");
					
					IClassDefinition testClass = classNameIndex.getByQualifiedName(testClassName);
					
					// Each class in the resolved ancestry becomes one root node, even when it has
					// no functions.
					IClassDefinition[] classes = testClass.resolveAncestry(project.getCompilerProject()); 
					
					for (IClassDefinition c : classes) 
					{
						IFunctionDefinition[] methods = getTestableFunctionSet(c).toArray(new IFunctionDefinition[0]);
						
						if (methods != null) 
						{
							// Case-insensitive by base name: "setUp", "Add" and "check" sort to
							// "Add", "check", "setUp".
							Arrays.sort(methods, new Comparator<IFunctionDefinition>() 
							{
								public int compare(IFunctionDefinition function1, IFunctionDefinition function2) 
								{
									return function1.getBaseName().compareToIgnoreCase(function2.getBaseName());
								}
							});
						}
						hashMap.put(c, methods);
					}
				}
				else
				{
					// With assertions disabled, an unmapped project leaves the map empty and the
					// tree shows no classes.
					assert false : "Builder was passed an Eclipse project that could not be mapped to a code model project";
				}
			}
		}

		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof IClassDefinition)
			{
				// Functions are leaves: they are not class definitions, so they get null here and
				// false from hasChildren.
				return hashMap.get(parentElement);
			}
			
			return null;
		}

		public Object getParent(Object element)
		{
			synchronized(CMFactory.getLockObject())
			{
				if (element instanceof IFunctionDefinition)
				{
					// The parent comes from the code model's enclosing class, not from the map.
					return ((IFunctionDefinition) element).getAncestorOfType(IClassDefinition.class);
				}
				return null;
			}
		}

		public boolean hasChildren(Object element)
		{
			if (element instanceof IClassDefinition )
			{
				// Relies on the viewer asking only about root classes, which are all keys of the
				// map; a class is expandable when it has at least one function.
				if ( hashMap.get(element).length > 0) 
				{
					return true;
				}
				return false;
			}
			
			return false;
		}

		public Object[] getElements(Object inputElement)
		{
			// Roots are the map's keys; the input object is ignored.
			return hashMap.keySet().toArray(new IClassDefinition[0]);
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
		
		
		private Set<IDefinition> getTestableFunctionSet(IClassDefinition ancestor)
		{
			// The LinkedHashSet drops repeated definitions while keeping member order.
			LinkedHashSet<IDefinition> testableFunctionSet = new LinkedHashSet<IDefinition>();
			
			if (ancestor == null) 
			{
				// A null ancestry entry contributes no functions.
				return testableFunctionSet;
			}
			
			// Limits the lookup to the class's own function members.
			ASDefinitionFilter asdf = ASDefinitionFilter.createImmediateMemberFilter(ancestor, ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
			
			IDefinition[] functions = MemberedDefinitionUtils.getAllMembers(ancestor, CMFactory.getManager().getCompilerProjectForDefinition(ancestor), asdf);
			
			if (functions != null) 
			{
				for (IDefinition def : functions)  
				{
					// Members that are not function definitions are skipped.
					if ( def instanceof IFunctionDefinition ) 
					{
						testableFunctionSet.add(def);
					}
				}
			}
			
			return testableFunctionSet;
		}
	}

	/**
	 * Raw checked tree elements, including classes and grayed parents; null until
	 * doCheckedStateChanged first runs.
	 */
	private Object[] fCheckedObjects;
	private boolean fCreateTasks;
	/**
	 * Model taken from the previous page; doCheckedStateChanged stores the selected method names
	 * in it.
	 */
	protected FlexUnitClassModel flexUnitClassModel;
	/**
	 * One instance, reused each time the tree is rebuilt.
	 */
	private MethodsTreeLabelProvider labelProvider = new MethodsTreeLabelProvider();
	private ContainerCheckedTreeViewer fMethodsTree;
	private Button fSelectAllButton;
	private Button fDeselectAllButton;
	private Label fSelectedMethodsLabel;


	public boolean isCreateTasks()
	{
		return fCreateTasks;
	}

	private void doCheckedStateChanged()
	{
		// Includes class nodes and grayed parents; only IFunctionDefinition entries count below.
		Object[] checked = fMethodsTree.getCheckedElements();
		fCheckedObjects = checked;
		
		// Using a LinkedHashSet preserves insertion order and, more importantly, ensures uniqueness.
		LinkedHashSet<String> checkedFunctionNameList = new LinkedHashSet<String>();
		// Counts checked function objects, which can exceed the unique-name count when same-named
		// functions in different classes are checked.
		int checkedMethodCount = 0;
		for (int i = 0; i < checked.length; i++)
		{
			if (checked[i] instanceof IFunctionDefinition)
			{
				checkedMethodCount++;
				IFunctionDefinition function = (IFunctionDefinition)checked[i];
				if (function instanceof IGetterDefinition)
					checkedFunctionNameList.add("get " + function.getBaseName());
				else
				if (function instanceof ISetterDefinition)
					checkedFunctionNameList.add("set " + function.getBaseName());
				else
					checkedFunctionNameList.add(function.getBaseName());
			}
		}
		
		// Replaces the model's selection with a new list each time, so names that were unchecked
		// drop out.
		flexUnitClassModel.setSelectedTestMethodNames(new ArrayList<String>(checkedFunctionNameList));
		updateSelectedMethodsLabel();
		
		// Completion depends on checked functions, not classes: a checked class with no functions
		// leaves the page incomplete.
		if (checkedMethodCount == 0)
		{
			setPageComplete(false);
		}
		else
		{
			setPageComplete(true);
		}
	}

}
