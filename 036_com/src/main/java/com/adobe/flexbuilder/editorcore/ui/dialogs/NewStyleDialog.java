/*
 * Shows a modal dialog in which the user builds a style selector for a Flex style block by
 * choosing a selector kind, a component from the current project's visible component classes and
 * an optional style name. Every change to the radio buttons, the component combo or the name field
 * goes to one shared ErrorCheckingListener. That listener rebuilds the selector from the widgets,
 * reports a clash with an existing rule in the style block, and enables OK only when the selector
 * is valid, non-empty and not a duplicate. When OK is pressed the full selector name is stored,
 * and getStyleName returns it; it stays null if the dialog is cancelled.
 */
package com.adobe.flexbuilder.editorcore.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.ISelectorFullName;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.ui.widgets.IRadioGroupChangeListener;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class NewStyleDialog extends Dialog {
	
	/**
	 * Values attached to the four radio buttons; both the enablement listener and generateSelector
	 * compare getSelectedValue against them to decide the selector shape.
	 */
	private static final String TYPE_GLOBAL = "global";
	private static final String TYPE_COMPONENT_CLASS = "componentClass";
	private static final String TYPE_COMPONENT_DEFAULT = "componentDefault";
	private static final String TYPE_CLASS = "class";

	protected RadioGroup fSelectorTypeGroup;
	
	protected Button fGlobalBtn, fClassBtn, fCompBtn, fCompClassBtn;
	
	protected Text fNameField;
	protected Label fNameLabel;
	
	protected Combo fComponentList;
	protected Label fComponentLabel;

	protected Label fErrorImgLabel, fErrorLabel;
	
	protected IFlexEditor fEditor;
	protected IStyleBlock fStyles;
	
	private ISelectorFullName fNewStyleName;
	
	/**
	 * When false, choosing either component selector kind leaves the component combo in its
	 * current enabled state instead of enabling it.
	 */
	protected boolean fCanChangeComponentType = true;
	
	/**
	 * Orders classes by base name only, ignoring the package, so the combo reads alphabetically by
	 * short name.
	 */
	public class ClassComparator implements Comparator<IClassDefinition>
	{
		public int compare(final IClassDefinition a, final IClassDefinition b)
		{
			return a.getBaseName().compareTo(b.getBaseName());
		}
	}
	
	protected class ErrorCheckingListener implements Listener {
		/**
		 * Gates only event-driven checks; doCheck can still be called directly while this is
		 * false.
		 */
		private boolean fCheck = true;
		public void handleEvent(Event e) {
			if (fCheck){
				doCheck();
			}
		}
		
		/**
		 * Needs the OK button to exist, so it is valid only after createButtonsForButtonBar has
		 * run; the same method runs after every widget event.
		 */
		public void doCheck(){
			String err = getErrorString();
			setError(err);
			getButton(IDialogConstants.OK_ID).setEnabled(isComplete() && err == null);		
		}
		
		public void enableErrorChecking(boolean enable){
			fCheck = enable;
		}
		
		/**
		 * Fails for a selector the model reports as invalid, and for one whose full name prints as
		 * an empty string.
		 */
		protected boolean isComplete(){
			IStyleSelector selector = generateSelector();
			if(!selector.isValid())
				return false;
			
			ISelectorFullName styleName = selector.getFullName();
			return !styleName.toString().equals("");
		}
		
		/**
		 * Returns null when no rule with the same full name exists in fStyles; otherwise the
		 * message is the clashing name followed by a localized suffix.
		 */
		protected String getErrorString(){
			String errorString = null;
			
			ISelectorFullName styleName = generateStyleName();
			if(fStyles.findRule(styleName) != null) {
				errorString =  styleName + Messages.getString("NewStyleDialog.StyleAlreadyExists");
			}
			return errorString;
		}
	}
	
	protected ErrorCheckingListener fErrorListener = new ErrorCheckingListener();
	
	/**
	 * Construct a new NewStyleDialog.
	 * 
	 * @param parent the parent
	 * @param editor The editor (used to resolve the component class reference)
	 * @param styles The IStyleBlock (used to ensure that the new style name is unique)
	 */
	public NewStyleDialog(Shell parent, IFlexEditor editor, IStyleBlock styles) {
		super(parent);
		// Closable, resizable and application-modal, so the rest of the application is blocked
		// until the dialog closes.
		this.setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		fEditor = editor;
		fStyles = styles;
	}

	protected Control createDialogArea(Composite parent) {
		return createDialogArea(parent, false);
	}
	
	/**
	 * With hasBorder the contents go inside a titled Group and the outer vertical margin drops to
	 * 0; without it they sit in a plain composite with a 10 pixel margin.
	 */
	protected Control createDialogArea(Composite parent, boolean hasBorder) {
		Composite fContainer = (Composite)super.createDialogArea(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.CreateStyleRuleDialog");

		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 10;
		mainLayout.numColumns = 1;
		
		Composite contentLayout;
		if(hasBorder) {
			mainLayout.marginHeight = 0;
			
			Group grp = new Group(fContainer, SWT.NONE);
			grp.setText(Messages.getString("NewStyleDialog.GroupLabel"));
			contentLayout = grp;
		} else {
			mainLayout.marginHeight = 10;
			contentLayout = new Composite(fContainer, SWT.NONE);
		}
		// Replaces the layout that the superclass gave the dialog area, so the margins chosen
		// above take effect.
		fContainer.setLayout(mainLayout);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		// Two columns so each create method adds a label in the first column and its control in
		// the second; the call order below therefore sets the row order.
		gridLayout.numColumns = 2;
		
		contentLayout.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.CENTER);
		contentLayout.setLayoutData(gridData);
		
		createSelectorGroup(contentLayout);

		createComponentList(contentLayout);
		populateComponentList();
		// Attached after the combo is filled and its first item selected, so checking starts only
		// once the list is in place.
		fComponentList.addListener(SWT.Modify, fErrorListener);
		createNameControl(contentLayout);
		// Placed in the outer container, so the error row spans the full width below the
		// two-column grid.
		createErrorLabel(fContainer);
		// The component default button starts selected, and that kind uses no name, so the name
		// row begins disabled to match what the change listener would set.
		fNameField.setEnabled(false);
		fNameLabel.setEnabled(false);
		
		return fContainer;
	}
	
	protected String[] fQualifiedComponentNames;
	
	private void populateComponentList() {
		// Reads the code model's indices while holding its shared lock, so the model is not read
		// while other holders of that lock are using it.
		synchronized (CMFactory.getLockObject())
		{
			final IProject cmProject = CMFactory.getManager().getProjectForDocument(fEditor.getCurrentActiveDocument());
			final IVisibleComponentIndex index = (IVisibleComponentIndex)cmProject.getIndex("visibleComponent");
			final IClassNameIndex classNameIndex = (IClassNameIndex) cmProject.getIndex("className");

			final IClassDefinition[] classes = index.getComponentClasses();
			final ArrayList<IClassDefinition> testCases = new ArrayList<IClassDefinition>(classes.length);
			// Qualified names dropped from the list even though the index reports them as
			// components.
			final HashSet<String> excludedFQNs = new HashSet<String>();
			excludedFQNs.add("FlashComponentPlaceholder");
			excludedFQNs.add("FlashContainerPlaceholder");
			excludedFQNs.add("mx.flash.FlexContentHolder");
			excludedFQNs.add("MyFlexContentHolder");
			for (IClassDefinition curClass : classes)
			{
				final String qualifiedName = curClass.getQualifiedName();
				if (!excludedFQNs.contains(qualifiedName))
					testCases.add(curClass);
			}
			
			// Application is added by lookup in the class-name index; when that lookup finds
			// nothing, the list holds only the filtered components.
			final IClassDefinition appClass = classNameIndex.getByQualifiedName("mx.core.Application");
			if (appClass != null)
				testCases.add(appClass);
			
			Collections.sort(testCases, new ClassComparator());
			
			// Kept parallel to the combo items, so item i's qualified name is
			// fQualifiedComponentNames[i]; for example mx.controls.Button shows as "Button -
			// mx.controls" and is stored as "mx.controls.Button".
			fQualifiedComponentNames = new String[testCases.size()];
			
			for (int i = 0; i < testCases.size(); ++i)
			{
				final IClassDefinition iclass = testCases.get(i);
				fComponentList.add(iclass.getBaseName() + " - " + iclass.getPackageName());
				fQualifiedComponentNames[i] = iclass.getQualifiedName();
			}
		}
		
		fComponentList.select(0);
		fComponentList.setFocus();
	}

	protected boolean fCanEditComponentField = true;
	
	protected void createComponentList(Composite contentLayout) {
		fComponentLabel = new Label(contentLayout, SWT.NONE);
		fComponentLabel.setText(Messages.getString("NewStyleDialog.ComponentLabel")); //$NON-NLS-1$
		GridData labelData = new GridData(SWT.END, SWT.CENTER, false, false);
		
		fComponentLabel.setLayoutData(labelData);

		// When editing is allowed the user may type text that matches no item;
		// getSelectedComponent then sees index -1.
		if (fCanEditComponentField)
			fComponentList = new Combo(contentLayout, SWT.DROP_DOWN | SWT.BORDER | SWT.V_SCROLL | SWT.CENTER);
		else
			fComponentList = new Combo(contentLayout, SWT.DROP_DOWN | SWT.BORDER | SWT.V_SCROLL | SWT.CENTER | SWT.READ_ONLY);

		GridData listData = new GridData();
		listData.grabExcessHorizontalSpace = true;
		listData.grabExcessVerticalSpace = true;
		listData.horizontalSpan = 1;
		listData.horizontalAlignment = GridData.FILL;
		fComponentList.setLayoutData(listData);
		fComponentList.setVisibleItemCount(10);
	}

	protected void createNameControl(Composite contentLayout) {
		fNameLabel = new Label(contentLayout, SWT.NONE);
		fNameLabel.setText(Messages.getString("NewStyleDialog.NameLabel")); //$NON-NLS-1$
		GridData data = new GridData(SWT.END, SWT.CENTER, false, false);
		fNameLabel.setLayoutData(data);
		
		fNameField = new Text(contentLayout, SWT.BORDER);
		GridData nameData = getTextGridData();
		fNameField.setLayoutData(nameData);
		fNameField.addListener(SWT.Modify, fErrorListener);
	}

	private GridData getTextGridData() {
		GridData nameData = new GridData();
		nameData.grabExcessHorizontalSpace = true;
		nameData.grabExcessVerticalSpace = true;
		nameData.horizontalSpan = 1;
		nameData.horizontalAlignment = GridData.FILL;
		// A small width hint stops the field from sizing itself to its text; grabbing excess space
		// still lets it fill the column.
		nameData.widthHint = 25;
		return nameData;
	}

	protected void createSelectorGroup(Composite parent) {
		Label sLabel = new Label(parent, SWT.NONE);
		sLabel.setText(Messages.getString("NewStyleDialog.SelectorLabel")); //$NON-NLS-1$
		// Aligned to the top so the label lines up with the first radio button rather than the
		// middle of the group.
		GridData data = new GridData(SWT.END, SWT.TOP, false, false);
		sLabel.setLayoutData(data);
		
		fSelectorTypeGroup = new RadioGroup(parent);
		
		fSelectorTypeGroup.setFont(parent.getFont());
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		fSelectorTypeGroup.setLayoutData(gd);
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = true;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		
		fSelectorTypeGroup.setLayout(gl);

		fGlobalBtn = fSelectorTypeGroup.addRadioButton(Messages.getString("NewStyleDialog.GlobalStyle"), TYPE_GLOBAL);
		fGlobalBtn.addListener(SWT.Selection, fErrorListener);
		fClassBtn = fSelectorTypeGroup.addRadioButton(Messages.getString("NewStyleDialog.ClassStyle"), TYPE_CLASS);
		fClassBtn.addListener(SWT.Selection, fErrorListener);
		fCompBtn = fSelectorTypeGroup.addRadioButton(Messages.getString("NewStyleDialog.DefaultStyleForComponent"), TYPE_COMPONENT_DEFAULT);
		fCompBtn.setSelection(true);
		fCompBtn.addListener(SWT.Selection, fErrorListener);
		fCompClassBtn = fSelectorTypeGroup.addRadioButton(Messages.getString("NewStyleDialog.ClassStyleForComponent"), TYPE_COMPONENT_CLASS);
		fCompClassBtn.addListener(SWT.Selection, fErrorListener);
		
		// Enables rows per kind: global disables the name and component rows, component class
		// enables both, component default enables only the component row, and plain class enables
		// only the name row.
		fSelectorTypeGroup.addChangeListener(new IRadioGroupChangeListener() {
			public void valueChange(Button button, Object newValue) {
				String valueStr = (String)newValue;
				if(valueStr.equals(TYPE_GLOBAL)) {
					fNameLabel.setEnabled(false);
					fNameField.setEnabled(false);
					fComponentLabel.setEnabled(false);
					fComponentList.setEnabled(false);
				}
				else if(valueStr.equals(TYPE_COMPONENT_CLASS)) {
					fNameLabel.setEnabled(true);
					fNameField.setEnabled(true);
					fComponentLabel.setEnabled(true);
					if(fCanChangeComponentType)
						fComponentList.setEnabled(true);
				}
				else if(valueStr.equals(TYPE_COMPONENT_DEFAULT)) {
					fNameLabel.setEnabled(false);
					fNameField.setEnabled(false);
					fComponentLabel.setEnabled(true);
					if(fCanChangeComponentType)
						fComponentList.setEnabled(true);
				}
				else {
					fNameLabel.setEnabled(true);
					fNameField.setEnabled(true);
					fComponentLabel.setEnabled(false);
					fComponentList.setEnabled(false);
				}
			}
		});
	}

	private void createErrorLabel(Composite container) {
		Composite errorComp = new Composite(container, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		errorComp.setLayout(layout);
		
		fErrorImgLabel = new Label(errorComp, SWT.NONE);

		fErrorImgLabel.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
		
		fErrorLabel = new Label(errorComp, SWT.NONE);
		
		// Both labels start hidden; setError shows them only when there is a message.
		fErrorLabel.setVisible(false);
		fErrorImgLabel.setVisible(false);
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
	    // create OK and Cancel buttons by default
	    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
		    true);
	    createButton(parent, IDialogConstants.CANCEL_ID,
		    IDialogConstants.CANCEL_LABEL, false);
	    // Runs once the OK button exists, so the initial OK enablement reflects the starting
	    // selection.
	    fErrorListener.doCheck();
	}
	
	protected void okPressed(){	
		// Reads the name from the widgets before super.okPressed closes the dialog and its widgets
		// are disposed.
		ISelectorFullName styleName = generateStyleName();	
		fNewStyleName = styleName;
		super.okPressed();
	}
	
	private ISelectorFullName generateStyleName(){
		return generateSelector().getFullName();
	}
	
	private IStyleSelector generateSelector()
	{
		String flexClass;
		String conditions;
		
		String styleName = fNameField.getText();
		// leading '.' is optional..
		if(styleName.length() > 0 && styleName.startsWith(".") == false)
		{
			styleName = "." + styleName;
		}
		
		// Global gives class "global" with no condition, component class gives the component plus
		// ".name", component default gives the component alone, and plain class gives no class
		// with ".name".
		String selectorType = (String)fSelectorTypeGroup.getSelectedValue();
		if(selectorType.equals(TYPE_GLOBAL)) {
			flexClass = "global";
			conditions = null;
		}
		else if(selectorType.equals(TYPE_COMPONENT_CLASS)) {
			flexClass = getSelectedComponent();
			conditions = styleName;
		}
		else if(selectorType.equals(TYPE_COMPONENT_DEFAULT)) {
			flexClass = getSelectedComponent();
			conditions = null;
		}
		else {
			assert selectorType.equals(TYPE_CLASS);
			flexClass = null;
			conditions = styleName;
		}
		
		return new StyleSelector(null, flexClass, conditions, EditorUtility.getActiveProject());
	}
	
	private String getSelectedComponent()
	{
		int index = fComponentList.getSelectionIndex();

		// An index of -1 means no item is selected, for example when typed text matches no entry,
		// and yields an empty class name.
		if (index != -1)
			return fQualifiedComponentNames[index];
		else
			return "";
	}
	
	/**
	 * Null until OK has been pressed, so callers should read it only after the dialog returns with
	 * OK.
	 */
	public ISelectorFullName getStyleName(){
		return fNewStyleName;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("NewStyleDialog.NewStyleTitle")); 
	}
	
	protected void setError(String msg){
		if(msg != null){
			fErrorLabel.setText(msg);
			// Re-packs the error row so the label grows to fit the new text before it is shown.
			fErrorLabel.getParent().pack(true);
			fErrorLabel.setVisible(true);
			fErrorImgLabel.setVisible(true);
		}
		else{
			fErrorLabel.setVisible(false);
			fErrorImgLabel.setVisible(false);
		}
	}
}
