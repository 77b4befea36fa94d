/*
 * Base wizard page for creating a new ActionScript element. It builds project, package, visibility
 * and interface-list controls, all bound to an ActionScriptElementModel that subclasses supply
 * through getModel(). init seeds that model from the workbench selection: the project, a root
 * container, and a package name taken from a selected folder. Control listeners write user edits
 * straight back into the model. Edits to the package field re-run validatePage, which sets the
 * flag that isPageComplete reports. Interface additions, interface removals and superclass changes
 * are broadcast to registered ElementModifyListeners.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptElementModel;
import com.adobe.flexbuilder.editors.actionscript.ui.dialogs.OpenTypeDialog;
import com.adobe.flexbuilder.editors.common.ui.project.dialogs.ProjectSelectionDialog;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexbuilder.ui.widgets.RadioGroupChangeListener;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class AbstractActionScriptElementPage extends AbstractNewFlexFileWizardPage {

	/**
	 * Shows the name of the model's project and is rewritten when a project is picked in the
	 * project Browse dialog.
	 */
	protected Label fProject;
	
	/**
	 * Holds the package name; validatePackageName reads this widget's text, not the model, so it
	 * must exist before validatePage runs.
	 */
	protected Text fPackageName;
	protected Text fSuperClass;

	/**
	 * Rows are kept in the same order as the model's interface-name array, because the Remove
	 * handler uses list indices to index that array.
	 */
	protected List fInterfaceList;
	
	/**
	 * Enabled and disabled by setButtonsEnabled, which null-checks it, so a subclass that never
	 * creates it still validates.
	 */
	protected Button fSuperBrowser;
	protected Button fAddButton;
	protected Button fRemoveButton;

	/**
	 * Raw list of listeners; the send methods skip any entry that is not an ElementModifyListener.
	 */
	protected ArrayList fModifyListeners = new ArrayList(); 
	
	/**
	 * Written only through setIsComplete and returned by isPageComplete in place of the superclass
	 * completion state.
	 */
	private boolean fIsComplete = false;
	String fPackageChooseMessage;
	
	/**
	 * Caches the IResource Class looked up by name, shared by getLegalRoot and
	 * getSelectedPackageName so the lookup runs at most once.
	 */
	static Class resourceClass;
	static Class secondClass;
	
	public AbstractActionScriptElementPage(String pageName) {
		super(pageName, null);
	}
	
	/**
	 * The selection is not used here; subclasses pass it to init separately.
	 */
	public AbstractActionScriptElementPage(String pageName, IStructuredSelection selection) {
		this(pageName);
	}
	/**
	 * The project is set before the root, and the package name is overwritten only when the
	 * selection resolves to a folder, so otherwise the model's existing package name stays.
	 */
	protected void init(IStructuredSelection selection) {
		getModel().setEclipseProject(getDefaultEclipseProject(selection));
		getModel().setRoot(getLegalRoot(selection));
		String selectedPackageName = getSelectedPackageName(selection);
		if (selectedPackageName != null)
			getModel().setPackageName(selectedPackageName);
	}
	public abstract void createControl(Composite parent);
	
	/**
	 * Fills four grid columns: a caption (1), the project name (2) and a Browse button (1); the
	 * name is blank while the model has no project.
	 */
	protected void createProjectControl(Composite parent) {
		createLabel(parent, ASMessages.getString("NewActionScriptElementWizard.Project"), 1, false);

		String projectName = ""; //$NON-NLS-1$
		if (getModel().getEclipseProject() != null)
			projectName = getModel().getEclipseProject().getName();

		fProject = createLabel(parent, projectName, 2, false);
		Button browse = createButton(parent, ASMessages.getString("NewActionScriptElementWizard.Browse1"), 1, false); //$NON-NLS-1$
		
		browse.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				ProjectSelectionDialog dialog = new ProjectSelectionDialog(getShell(), getModel().getEclipseProject());
				if (dialog.open() == Window.OK) {
					Object[] result = dialog.getResult();
					// Only the first result is used, and it must be a project; the root is reset
					// to that project, and focus moves to fPackageName, which must already have
					// been created.
					if (result != null && result.length > 0 && result[0] instanceof IProject) {
						IProject ep = (IProject)result[0];
						getModel().setEclipseProject(ep);
						getModel().setRoot(ep);
						fProject.setText(getModel().getEclipseProject().getName());
						// Re-layout is needed so the label resizes to fit the new, possibly longer
						// project name.
						fProject.getParent().layout();
						fPackageName.setFocus();
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
		});
		
	}

	/**
	 * Fills four columns: caption (1), a radio group spanning 2 with its buttons in three equal
	 * columns, and an empty filler (1); the initially checked button mirrors the model's
	 * visibility.
	 */
	protected void createModifierControl(Composite parent) {
		createLabel(parent, ASMessages.getString("NewActionScriptElementWizard.Modifiers"), 1, false); //$NON-NLS-1$
		
		RadioGroup g = new RadioGroup(parent);
		g.setFont(parent.getFont());

		GridData gd = new GridData();
		gd.horizontalSpan = 2;

		g.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = true;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		g.setLayout(gl);

		Button b = g.addRadioButton(ASMessages.getString("NewActionScriptElementWizard.Public"), ActionScriptElementModel.Visibility.PUBLIC); //$NON-NLS-1$
		b.setSelection(getModel().getVisibility() == ActionScriptElementModel.Visibility.PUBLIC);

		b = g.addRadioButton(ASMessages.getString("NewActionScriptElementWizard.Internal"), ActionScriptElementModel.Visibility.INTERNAL); //$NON-NLS-1$
		b.setSelection(getModel().getVisibility() == ActionScriptElementModel.Visibility.INTERNAL);
		
		g.addChangeListener(new RadioGroupChangeListener() {

			// newValue is the Visibility object registered with the chosen button in
			// addRadioButton.
			public void valueChange(Button b, Object newValue) {
				getModel().setVisibility((ActionScriptElementModel.Visibility)newValue);
			}});
		
		createEmptySpace(parent, 1); // add space on the right..
	}
	
	/**
	 * Builds the interface list with an Add/Remove button column beside it; Add starts disabled
	 * and is only enabled by setButtonsEnabled when the project validates, and the model's current
	 * interface names are loaded at the end.
	 */
	protected void createInterfaceControl(Composite parent, String title) {
		createLabel(parent, title, 1, true);

		fInterfaceList = new List(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = SWT.TOP;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalSpan = 2;
		gd.heightHint = 75;
		fInterfaceList.setLayoutData(gd);
		
		fInterfaceList.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}
			// Losing focus with nothing selected disables Remove, so it cannot act on an empty
			// selection.
			public void focusLost(FocusEvent e) {
				if (((List)e.widget).getSelection().length < 1)
					fRemoveButton.setEnabled(false);
			}
			
		});
		fInterfaceList.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Remove is enabled only while at least one row is selected in a non-empty list.
				fRemoveButton.setEnabled(((List)e.widget).getSelection().length > 0
					&& ((List)e.widget).getItemCount() > 0);
			}			
			
		});
		Composite buttons = new Composite(parent, SWT.NONE); 
		GridLayout layout = new GridLayout(); 
		layout.marginWidth = 0; 
		layout.marginHeight = 0; 		
		buttons.setLayout(layout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = false;
		gd.verticalAlignment = SWT.TOP;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalSpan = 1;
		buttons.setLayoutData(gd);
		
		fAddButton = createButton(buttons, ASMessages.getString("NewActionScriptElementWizard.Add"), 1, true); //$NON-NLS-1$ 
		fAddButton.setEnabled(false);
		fAddButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {

				OpenTypeDialog dialog = new OpenTypeDialog(
					ActionScriptPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),
					2,
					null,
					getModel().getEclipseProject());
					
				// The code-model lock is held across resolving the names and the whole modal
				// dialog session.
				synchronized(CMFactory.getLockObject()) {
					// Interfaces already chosen are resolved to definitions and excluded from the
					// dialog so the same one cannot be added twice; the array may be null or hold
					// null entries for names that did not resolve.
					IInterface[] filter = getIInterfaces(getModel().getInterfaceNames());
					dialog.setDefinitionsToExclude(filter);
					if (dialog.open() == Window.OK) {
						Object retVal = dialog.getFirstResult();
						if (retVal != null && retVal instanceof IInterface) {
							IInterface interf = (IInterface)retVal;
							String name = interf.getQualifiedName();
							// The model is updated before the list and before listeners run, so
							// listeners see the new count; with two interfaces, adding a third
							// sends interfaceAdded(name, 3).
							getModel().setInterfaceNames(arrayAdd(getModel().getInterfaceNames(), name));
							addInterfaceToListControl(name, fInterfaceList);
							sendInterfaceAdded(name);
							updateRemoveButton();
						}
					}
				}
			}
		});
		fRemoveButton = createButton(buttons, ASMessages.getString("NewActionScriptElementWizard.Remove"), 1, true); //$NON-NLS-1$
		fRemoveButton.setEnabled(false);
		fRemoveButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			public void widgetSelected(SelectionEvent e) {
				// Indices are consumed from last to first so that each removal leaves the lower
				// indices still valid. For example, with rows 1 and 3 of four selected, row 3 is
				// removed first and then row 1.
				int[] selections = fInterfaceList.getSelectionIndices();
				if (selections.length == 0)
					return;//Should never happen
				
				String[] interfaces = getModel().getInterfaceNames();
				String name = null;
				for (int i=selections.length - 1; i>=0; i--) {
					name = interfaces[selections[i]];
					interfaces = arrayRemove(interfaces, selections[i]);
					fInterfaceList.remove(selections[i]);
				}
				getModel().setInterfaceNames(interfaces);
				updateRemoveButton();
				// One notification is sent, after the model update, carrying the last name removed
				// in the loop (the lowest selected index) and the remaining count.
				sendInterfaceRemoved(name);
			}			
		});
		
		// Each add selects the newly appended row, so after this loop the last interface is
		// selected and Remove is enabled whenever the model already lists interfaces.
		String[] interfaces = getModel().getInterfaceNames();
		for (int i=0; i<interfaces.length; i++) {
			addInterfaceToListControl(interfaces[i], fInterfaceList);
		}
		updateRemoveButton();
	}
	
	/**
	 * Returns a new array with addValue appended; the input array is copied into the list and left
	 * unchanged.
	 */
	private String[] arrayAdd(String[] input, String addValue) {
		ArrayList values = new ArrayList(Arrays.asList(input));
		values.add(addValue);
		return (String[])values.toArray(new String[values.size()]);
	}
	
	
	/**
	 * Returns a new array without the element at index; an index outside the array throws
	 * IndexOutOfBoundsException from the list.
	 */
	private String[] arrayRemove(String[] input, int index) {
		ArrayList values = new ArrayList(Arrays.asList(input));
		values.remove(index);
		return (String[])values.toArray(new String[values.size()]);
	}
	
	private void updateRemoveButton() {
		fRemoveButton.setEnabled(fInterfaceList.getSelection().length > 0);
	}
	
	/**
	 * Names containing a dot are looked up by qualified name, other non-empty names take the first
	 * short-name match, and empty names stay null; e.g. "IFoo" resolves to the first interface
	 * named IFoo. The method returns null when there is no project, no code-model project or no
	 * "interface" index.
	 */
	private IInterface[] getIInterfaces(String[] interfaceNames) {
		if (getModel().getEclipseProject() != null) {
			com.adobe.flexbuilder.codemodel.project.IProject projectFor = CMFactory.getManager().getProjectFor(getModel().getEclipseProject());
			if (projectFor != null) {
				IInterfaceNameIndex iIndex = (IInterfaceNameIndex)projectFor.getIndex("interface");
				if (iIndex != null) {
					IInterface[] result = new IInterface[interfaceNames.length];
					for (int j=0; j<interfaceNames.length; j++) {
						String name = interfaceNames[j];
						if (name.indexOf(".") != -1)
							result[j] = iIndex.getByQualifiedName(name);
						else
						if (name.length()>0) {
							IInterface[] matching = iIndex.getByShortName(name);
							result[j] = (matching.length > 0 ? matching[0] : null);
						}
					}
					return result;
				}
			}
		}
		return null;
	}
	
	/**
	 * Appending also selects only the new row, so a following updateRemoveButton enables Remove.
	 */
	private void addInterfaceToListControl(String name, List listControl) {
		listControl.add(name);
		listControl.deselectAll();
		listControl.select(listControl.getItemCount()-1);	
	}
	
    public void addModifyListener(ElementModifyListener listener) {
    	fModifyListeners.add(listener);
    }
    public void removeModifyListener(ElementModifyListener listener) {
    	fModifyListeners.remove(listener);
    }
    /**
     * Each listener receives the model's interface count at the time of sending, so the model must
     * already be updated.
     */
    protected void sendInterfaceAdded(String item) {
    	for (int i=0; i<fModifyListeners.size(); i++) {
    		if (fModifyListeners.get(i) instanceof ElementModifyListener) {
    			((ElementModifyListener)fModifyListeners.get(i)).interfaceAdded(item, getModel().getInterfaceNames().length);
    		}
    	}
    }
    protected void sendInterfaceRemoved(String item) {
    	for (int i=0; i<fModifyListeners.size(); i++) {
    		if (fModifyListeners.get(i) instanceof ElementModifyListener) {
    			((ElementModifyListener)fModifyListeners.get(i)).interfaceRemoved(item, getModel().getInterfaceNames().length);
    		}
    	}
    }
    protected void sendSuperClassChanged(String superClass) {
    	for (int i=0; i<fModifyListeners.size(); i++) {
    		if (fModifyListeners.get(i) instanceof ElementModifyListener) {
    			((ElementModifyListener)fModifyListeners.get(i)).superClassChanged(superClass);
    		}
    	}
    }
	
	/**
	 * The caption sits in its own one-column composite, followed by the text field (2 columns) and
	 * a Browse button (1).
	 */
	protected void createPackageControl(Composite parent, String chooseMessage) {

		fPackageChooseMessage = chooseMessage;
		
		Composite packageControl = new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout(2, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		packageControl.setLayout(layout);
		packageControl.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		createLabel(packageControl, ASMessages.getString("NewActionScriptElementWizard.Package"), 1, false); //$NON-NLS-1$ 

		fPackageName = createTextField(parent, 2);
		fPackageName.setText(getModel().getPackageName());
		// Every keystroke writes the text into the model and recomputes page completion.
		fPackageName.addModifyListener(new ModifyListener() {
				
			public void modifyText(ModifyEvent e) {
				getModel().setPackageName(((Text)e.widget).getText());
				setPageComplete(validatePage());
			}
			
		});
	
		// package browse button
		Button browse = createButton(parent, ASMessages.getString("NewActionScriptElementWizard.Browse2"), 1, false); //$NON-NLS-1$ 

		browse.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

			//show package dialog
			IResource elementResource = ResourcesPlugin.getWorkspace().getRoot().findMember(getModel().getFolderPath());
				
				IContainer selection;
				if (elementResource instanceof IContainer) 
					selection = (IContainer) elementResource;
				else
					selection = getModel().getEclipseProject();

				// Nothing happens unless the chosen container belongs to an ActionScript or Flex
				// project.
				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(selection);
				if (asProject == null)
					return;
				
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
					new WorkbenchLabelProvider(),
					new WorkbenchContentProvider());
				dialog.setTitle(ASMessages.getString("PackageSelectionDialog.title")); //$NON-NLS-1$
				dialog.setMessage(ASMessages.getString("PackageSelectionDialog.header")); //$NON-NLS-1$
				dialog.setInput(asProject.getSourceContainer());
				dialog.setInitialSelection(selection);
				dialog.setAllowMultiple(false);
				
				// Only folders are shown, which makes only packages selectable; derived folders
				// and the project's .settings folder are hidden.
				dialog.addFilter(new ViewerFilter() {
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						if (element instanceof IFolder) {
							IFolder folder= (IFolder) element;
							if (folder.isDerived()) {
								return false;
							} else if (folder.getProjectRelativePath().equals(new Path(".settings"))) { //$NON-NLS-1$
								// special case
								return false;
							}
							return true;
						}
						return false;
					}
				});

				if (dialog.open() == Window.OK) {
			
					Object[] result = dialog.getResult();
					// A result that is not a folder leaves the package empty, which means the
					// default package.
					String packageName = ""; //$NON-NLS-1$
					if (result != null && result.length > 0 && result[0] instanceof IFolder) {
						IFolder folder = (IFolder)result[0];
						packageName = makePackageFromFilePath(asProject.getSourceContainer(), folder);
					}
					getModel().setPackageName(packageName);
					// SWT fires the modify listener on setText, so the model is set and the page
					// revalidated again before afterPackageSelection runs.
					fPackageName.setText(packageName);
					afterPackageSelection();
				}
			}
						
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
		});
	}

	/**
	 * called when the user chooses a new package via the 'Browse' button
	 *
	 */
	protected abstract void afterPackageSelection(); 
	
	public IPath getMainFilePath() {
		return getModel().getFilePath();
	}

	/**
	 * Pushes the resource's name and then each ancestor's name up to the source container, then
	 * pops them into a dotted name. For example, source /proj/src and folder /proj/src/com/acme
	 * push "acme" then "com" and give "com.acme"; a project's own name is never pushed.
	 */
	protected String makePackageFromFilePath(IContainer sourceContainer, IResource resource) {
		Stack pName = new Stack();
		
		/* walk up resource path until we find parent of sourceContainer node */
		if (resource.getType() != IResource.PROJECT) {
			pName.push(resource.getName());
		}
		while ((resource = resource.getParent()) != null) {
			
			if (resource.equals(sourceContainer))
				break;
			
			// The workspace root has an empty name and is skipped, which matters when
			// sourceContainer is not an ancestor and the walk runs to the top.
			if (!resource.equals(sourceContainer) && resource.getName().length() > 0)
				pName.push(resource.getName());
		}
		
		/* popup path segments off stack to form package name */
		String retVal = ""; //$NON-NLS-1$
		for (; pName.size()>0;) {
			retVal += (String)pName.pop();
			if (pName.size() > 0)
				retVal += "."; //$NON-NLS-1$
		}
		return retVal;
	}
	
    /**
     * Reports the flag set during validation rather than the superclass completion state.
     */
    public boolean isPageComplete() {
    	return fIsComplete;
    }
    
	protected String validateFileName(String filename) {
		return ActionScriptNameValidator.validateFileName(filename);
	}

	public String getMainFileName() {
		return getModel().getFileName();
	}
	
	protected String getFileExtension() {
		return getModel().getFileExtension();
	}
	
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
	}
	/**
	 * With beginning set, the label is aligned to the top of its cell, which suits tall neighbours
	 * such as the interface list.
	 */
	protected Label createLabel(Composite parent, String text, int hSpan, boolean beginning) {
		Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
		label.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = 4;
		gd.horizontalSpan = hSpan;
		if (beginning) {
			gd.verticalAlignment = GridData.BEGINNING;
		}
		label.setLayoutData(gd);
		return label;
	}
	protected Text createTextField(Composite parent, int span) {
		return createTextField(parent, span, true);
	}
	protected Text createTextField(Composite parent, int span, boolean editable) {

		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.setFont(parent.getFont());
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = span;
		text.setLayoutData(gd);	
		text.setEditable(editable);
		return text;
	}
	protected Button createButton(Composite parent, String label, int hSpan, boolean grab) {
		
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);

		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = grab;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = hSpan;
		button.setLayoutData(gd);
		return button;
	}
	
	protected Label createSeperator(Composite parent, int hSpan) {
		
		// add a seperator
		Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		// A one-pixel height keeps the separator as a thin line spanning hSpan columns.
		gd.heightHint = 1;
		gd.horizontalSpan = hSpan;
		label.setLayoutData(gd);
		return label;
	}
	/**
	 * A zero-size label that occupies hSpan grid cells, keeping the column count of each row
	 * aligned.
	 */
	protected Label createEmptySpace(Composite parent, int hSpan) {
		Label label =
			new Label(parent, SWT.LEFT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = hSpan;
		gd.horizontalIndent = 0;
		gd.widthHint = 0;
		gd.heightHint = 0;
		
		label.setLayoutData(gd);
		
		return label;		
	}
	
	/**
	 * Messages are cleared first so stale errors do not linger; the project is checked before the
	 * package, and a package warning alone still leaves the page complete.
	 */
	protected boolean validatePage() {
		setMessage(null);
		setErrorMessage(null);
		
		IActionScriptProject project = getAndValidateProject();
		if (project == null) {
			setIsComplete(false);
			return false;
		}
		
		if (!validatePackageName()) {
			setIsComplete(false);
			return false;
		}

		setIsComplete(true);
		return true;
	}

	/**
	 * A missing project returns null without a message; every other failure sets an error and
	 * disables the superclass browser and Add button, and success re-enables them.
	 */
	protected IActionScriptProject getAndValidateProject() {
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		
		if (getModel().getEclipseProject() == null) {
			return null;
		}

		String filePath = getModel().getEclipseProject().getFullPath().toOSString();
		if (filePath.length() == 0) {
			setErrorMessage(ASMessages.getString("NewActionScriptElementWizard.noLocation")); //$NON-NLS-1$
			setButtonsEnabled(false);
			return null;
		}
		
		// The project's full path is resolved back through the workspace root to confirm that the
		// resource still exists.
		IResource folder = workspace.getRoot().findMember(new Path(filePath));
		if (folder == null) {
			setErrorMessage(ASMessages.getString("NewActionScriptElementWizard.locationNotFound")); //$NON-NLS-1$ 
			setButtonsEnabled(false);
			return null;
		}
		
		String projectName = folder.getProject().getName();
		IProject project = folder.getProject();
		if (!project.exists()) {
			setErrorMessage(ASMessages.format("NewActionScriptElementWizard.noProjectError", new String[] { projectName })); //$NON-NLS-1$
			setButtonsEnabled(false);
			return null;
		}

		IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(project);
		if (actionScriptProject == null) {
			setErrorMessage(ASMessages.format("NewActionScriptElementWizard.notFlexProjectError", new String[] { projectName })); //$NON-NLS-1$
			setButtonsEnabled(false);
			return null;
		}

		setButtonsEnabled(true);
		return actionScriptProject;
	}
	/**
	 * A non-empty name must pass validatePackageName, otherwise its error is shown and false is
	 * returned; an empty name (the default package) only gets an optional warning and stays valid.
	 */
	protected boolean validatePackageName() {
		String pText = fPackageName.getText();
		
		if (pText.length() > 0) {
			String packageError = ActionScriptNameValidator.validatePackageName(pText);
			if (packageError != null) {
				setErrorMessage(packageError);
				return false;
			}
		}
		else {
			String packageWarning = ActionScriptNameValidator.warnPackageName(pText);
			if (packageWarning != null) {
				setMessage(packageWarning, WARNING);
			}
		}
		return true;
	}
	
	protected void setIsComplete(boolean complete) {
		fIsComplete = complete;
	}
	private void setButtonsEnabled(boolean enabled) {
		if (fSuperBrowser != null)
			fSuperBrowser.setEnabled(enabled);
		if (fAddButton != null)
			fAddButton.setEnabled(enabled);
	}
	
	/**
	 * For example, class Foo in package com.acme gives "Foo - com.acme", and in the empty package
	 * the localized default-package name replaces the package.
	 */
	protected String makeDisplayName(IClass element) {
		String clazz = element.getName();
		String pack = element.getPackageName();
		return clazz + " - " + (pack.equals("") ? ASMessages.getString("NewActionScriptElementWizard.DefaultPackageName") : pack); //$NON-NLS-1$
	}
	/**
	 * When the root found is the project itself but the ActionScript project has a different
	 * source container, the source container is used instead.
	 */
	protected IContainer getLegalRoot(IResource resource) {
		IContainer root = getRoot(resource);

		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
		if (asProject != null) {
			IContainer sourceContainer = asProject.getSourceContainer();
			if (root instanceof IProject && root != sourceContainer) {
				root = sourceContainer;
			}
		}
		return root;		
	}
	/**
	 * Only the first selected element is examined; non-resource adaptables are adapted to
	 * IResource, and an empty or unadaptable selection yields null.
	 */
	protected IContainer getLegalRoot(IStructuredSelection selection) {
		IContainer root = null;
		for (Iterator it = selection.iterator(); it.hasNext();) {

			Object selectionObject = it.next();
			if (!(selectionObject instanceof IResource) &&
				selectionObject instanceof IAdaptable) {

				IAdaptable adaptable = (IAdaptable)selectionObject;
				Class c = resourceClass;
				if (c == null)
					try {
						c = Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
						resourceClass = c;
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
				
				IResource resource = (IResource)adaptable.getAdapter(c);
				if (resource != null) {
					root = getLegalRoot(resource);
				}
			} else
			if (selectionObject instanceof IResource) {
				IResource resource = (IResource)selectionObject;
				root = getLegalRoot(resource);
			}
			break; // only deal with first object in selection list
		}
		return root;
	}
	/**
	 * A selected file is replaced by its parent folder; only a folder yields a package name, while
	 * projects, non-resources and empty selections return null.
	 */
	protected String getSelectedPackageName(IStructuredSelection selection) {
		for (Iterator it = selection.iterator(); it.hasNext();) {
			Object object = it.next(); 
			IResource selectedResource = null;
			
			if (object instanceof IResource)
				selectedResource = (IResource)object;
			else
			if (object instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable)object;
				Class c = resourceClass;
				if (c == null)
					try {
						c = Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
						resourceClass = c;
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
								
				selectedResource = (IResource)adaptable.getAdapter(c);
			}
			
			if (selectedResource != null) {
			
				if (selectedResource instanceof IFile) {
					assert(selectedResource.getType() == IResource.FILE);
					selectedResource = selectedResource.getParent();
				}
				
				assert(!(selectedResource instanceof IFile)) : "Files cannot be parents of files"; //$NON-NLS-1$
			
				if (selectedResource instanceof IFolder) 
					return folderToPackageName((IFolder)selectedResource);
			}
			break; // only deal w/ the first object in selection list.
		}
		return null;
	}
	/**
	 * In an ActionScript project the path is made relative to the legal root, and a result equal
	 * to the full path is treated as empty, giving the default package; elsewhere the
	 * project-relative path is used. Segments are joined with dots, so com/acme becomes
	 * "com.acme".
	 */
	private String folderToPackageName(IFolder folder) {
		IPath relativePath = null;
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(folder);
		if (asProject != null) {
			IContainer root = getLegalRoot(folder);
			relativePath = PathUtils.absoluteToRelative(folder.getFullPath(), root.getFullPath());
			if (relativePath.equals(folder.getFullPath()))
				relativePath = new Path(""); //$NON-NLS-1$
		}
		else
			relativePath = folder.getProjectRelativePath();
		
		String[] segments = relativePath.segments();
		IFolder f = folder;
		for (int i=0; i<segments.length-1; i++) {
			assert(f != null);
			if (f != null)
				f = (IFolder)f.getParent();
		}
		
		StringBuffer packageName = new StringBuffer();
		for (int i=0; i<segments.length; i++) {
			String segment = segments[i];
			packageName.append(segment);

			if (i < segments.length - 1)
				packageName.append("."); //$NON-NLS-1$
		}
		return packageName.toString();
	}
	/**
	 * Supplies the model that init, every control handler and validation read and write.
	 */
	protected abstract ActionScriptElementModel getModel();
	
}
