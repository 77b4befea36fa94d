package com.adobe.flexbuilder.dcrad.codegen.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.derived.ui.TreeCombo;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiWizard;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.util.Pair;

import fiber.core.api.entity.Property;
import fiber.core.api.type.Type;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class UIAuthoringDialog extends Dialog {

	/**
	 * The number of rows shown in the drop-down of each combo.
	 */
	private final static int VISIBLE_ITEMS_COUNT = 8;
	
	// The component that is being used to create the call
	protected IComponentInstance fComponent;
	
	// The current service selected in the drop down
	public IFlexService fService;

	// The current operation selected in the drop down
	public IFlexServiceOperation fOperation; 
	
	// Combo box containing list of services
	protected Combo fServiceCombo;
	
	// Combo box containing list of operations
	protected Combo fOperationCombo;

	// Combo box containing list of responders
	protected Combo fResponderCombo;
	
	// Button to launch the TestUI wizard.
	protected Button fConfigureReturnTypeButton;
	
	// Link to open the TestUI wizard
	protected Link fChangeReturnTypeLink;
	
	// Stack Layout to display proper control at configure return type section
	protected StackLayout stackLayout;
	
	// Configure return type composite
	protected Composite configureTypeComposite;
	
	// return type container to hold composite
	protected Composite returnTypeContainer;
	
	// whether to show the return type section
	protected boolean showReturnType = true;
	
	// to define whether the operation was selected originally
	private boolean fIsService = false;
	private boolean fIsOperation = false;
	
	// Button to specify whether user wants to create a new call with this component
	protected Button fNewOperationButton;
	
	// Button to specify whether user wants to use an existing call for this component
	protected Button fExistingOperationButton;
	
	// Service/Operation labels
	protected Label fOperationLabel, fServiceLabel, fRequiredLabel;

	private CustomSelectionAdapter fSelectionAdapter;
	
	// boolean to determine if the existing call result should be shown, default is true
	protected boolean showExisting = true;
	
	// title for the dialog
	protected String fTitle;
	
	// name of the responder used to set the value
	public String responderName;

	// icon and text of the status message shown above the buttons
	protected Label fIcon;
	protected Label fMessage;

	// persisted string to preselect binding
	private String dataProperty;

	// Whether to indent the dialog under a group or not.
	protected boolean showGroup = true;
	
	// whether to show the data provider section
	protected boolean showDataProvider = false;
	
	protected Button OKButton;
	
	// The output control combo
	protected TreeCombo fDataProviderCombo;
	
	// The output list control label
	protected  Label fDataProvider;
	
	private EntityInfo fSelectedEntity;
	
	private EntityInfo dummyparent;
	
	private List<String> entitiesInTreeCombo;
	
	/** This class represents entity structures on the tree*/
	private final class EntityInfo {
		
		public EntityInfo(IDataType entity, EntityInfo parent, String name) {

			this.entity = entity;
			this.parent = parent;
			this.name = name;
		}

		public void addChild(EntityInfo child) {
			children.add(child);
		}

		public String getName() {
			return name;
		}
		
		/**
		 *  Initializes children of this node
		 */
		public void initChildren() {
			// Only complex types get children; primitive and unknown nodes keep the empty list.
			if (entity instanceof IComplexType) {
				children = findChildren((IComplexType)entity, this);
			}
		}

		/**
		 * Builds the child nodes for the properties of the {@link IComplexType}.
		 */
		private List<EntityInfo> findChildren(IComplexType entity, EntityInfo parent) {
			List<EntityInfo> children = new ArrayList<EntityInfo>();
			
			Collection<Property> list = entity.getDataAndDerivedProperties();
			Iterator<Property> itr = list.iterator();
			
			// isEntity is reset on each pass; isPropertyArray is set in both branches below, so no
			// value leaks from the previous property.
			boolean isEntity = false;
			boolean isPropertyArray = false;
			Property p = null;
			Type propertyType = null;
			
			String type = "";
			Type leafType = null;
			
			while(itr.hasNext()) {
				
				p = itr.next();
				type = "";
				isEntity = false;
				propertyType = p.getType();
				
				if(propertyType.isEntity()) {
					isEntity = true;
				}

				if(propertyType.isCollectionType()) {
					leafType = propertyType.getLeafType();
					if(leafType.isEntity()) {
						isEntity = true;
					}
					type = leafType.getExpression();
					isPropertyArray = true;
				} else {
					type = propertyType.getExpression();
					isPropertyArray = false;
				}
				
				EntityInfo child = null;
				
				if (isEntity) {
					child = new EntityInfo(ServicesManager.getInstance().getType(type), parent, p.getName());
				} else {
					child = new EntityInfo(ServicesFactory.newSimpleType(type), parent, p.getName());
				}
				
				child.isArray = isPropertyArray;
				
				// checking for recursive entity references. If a type is already initialized 
				// then it is not initialized again.
	
				// Check if this type has already been added to the tree combo
				// This is done for avoiding cases where type A has a reference of type B, 
				// and B has a reference of type A. This would have made a continuous loop
				
				if (isEntity && !entitiesInTreeCombo.contains(type)) {
					
					// this entity has not been initialized, should init this now
					entitiesInTreeCombo.add(type);
					
					// initialize this nodes children
					child.initChildren();
				}
				
				children.add(child);
			}
			
			return children;
		}
		
		private List<EntityInfo> children = new ArrayList<EntityInfo>();
		
		/** The entity object model*/
		private IDataType entity;
		
		/** Whether this node is an array*/
		private boolean isArray = false;

		/** name is the property of parent to which entity maps to*/
		private String name; 
		
		private EntityInfo parent;
	}
	
	private final class CustomContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object parentElement) {
			if(parentElement != null) {
				return ((EntityInfo)parentElement).children.toArray();
			}
			
			// A null input yields null rather than an empty array.
			return null;
		}

		public Object getParent(Object element) {
			// parents are not tracked
			return null;
		}

		public boolean hasChildren(Object element) {
			// Every node reports children, so leaves may still show an expander; getChildren then
			// returns an empty array.
			return true;
		}

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public void dispose() {
			// not required
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// not required
		}
		
	}
	
	public UIAuthoringDialog(IComponentInstance component, IFlexService service, IFlexServiceOperation operation, String title) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	
		fComponent = component;
		fService = service;
		fOperation = operation;
		fTitle = title;
			
		fIsService = service != null;
		fIsOperation = operation != null;
	}

	protected void okPressed() {
		// For an existing call, the service is taken from the responder's operation rather than
		// from the service combo.
		if (showExisting && fExistingOperationButton.getSelection()) {
			responderName = fResponderCombo.getText();
			fService = fOperation.getService();
		}
		super.okPressed();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(fTitle);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite containerArea =(Composite) super.createDialogArea(parent);
		
		Composite container = null;
		if (showGroup) {
			Group group = new Group(containerArea, SWT.NONE);
			group.setText(getGroupTitle());
			container = group;
		} else {
			container = new Composite(containerArea, SWT.NONE);
		}

		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		fSelectionAdapter = new CustomSelectionAdapter();
		
		createNewCallRow(container);
		
		if (showExisting) {
			createExistingCallRow(container);
		}
		
		if(showDataProvider) {
			createDataProvider(containerArea);
		}
		
		return containerArea;
	}
	
	/**
	 * creates the data provider elements
	 * 
	 * @param containerArea container to create this dialog on
	 */
	private void createDataProvider(Composite containerArea) {
		Composite container = new Composite(containerArea, SWT.NONE);
		entitiesInTreeCombo = new ArrayList<String>();
		
		container.setLayout(new GridLayout(2, false));
		
		GridData gdContainer = new GridData(GridData.FILL, GridData.FILL, true, true);
		container.setLayoutData(gdContainer);
		
		fDataProvider = new Label(container, SWT.NONE);
		fDataProvider.setText(getDataProviderLabel());
		
		fDataProviderCombo = new TreeCombo(container, SWT.BORDER | SWT.READ_ONLY); 
		
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		
		fDataProviderCombo.setLayoutData(gd);
		
		fDataProviderCombo.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				String arrayExpression = "";
				String name = ((EntityInfo)element).getName();
				
				// "[]" is added only to named nodes, so a nameless root never shows it even when
				// the result is an array.
				if(((EntityInfo)element).isArray && !name.equals("")) {
					arrayExpression = "[]";
				}
				
				return name+arrayExpression;
			}
		});
		
		fDataProviderCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				EntityInfo selectedNode = (EntityInfo)  ((TreeItem)event.data).getData();
				// Reselecting the same node does nothing, so the binding is not validated again.
				if (fSelectedEntity != selectedNode) {
					fSelectedEntity = selectedNode;
					setMessage(null, IMessageProvider.NONE);
					dataBindingChanged();
				}
			}
		});
		
		fDataProviderCombo.setContentProvider(new CustomContentProvider());
		
		fDataProviderCombo.setVisibleItemCount(10);
	}

	/**
	 * Sets the default selected entity
	 */
	private void setSelectedEntity () {
		
		Pair<IDataType, String> entityPair = DCRADUtility.getEntityForComponent(fComponent, dataProperty);
		
		if (entityPair == null) {
			return;
		}

		IDataType entity = null;
		String propName = "";
		
		// A pair with only the left side selects the entity itself. With both sides, the right
		// side names a property, and if that property is not found nothing is preselected.
		if (entityPair.getLeft() != null && entityPair.getRight() == null) {
			// entity does not map to its property
			entity = entityPair.getLeft();
		} else if (entityPair.getLeft() != null && entityPair.getRight() != null) {
			// entity does map to its property
			entity = entityPair.getLeft();
			Property prop = ((IComplexType) entity).getProperty(entityPair.getRight());
			if (prop == null) {
				entity = null;
			} else {
				propName = prop.getName();
			}
		}
		
		if (entity != null) {
			
			// The match is by type name, so the first node of that type found in depth-first order
			// is chosen.
			TreeItem ti = getTreeItemForEntity(null, entity);
	
			if (ti == null) {
				fSelectedEntity = null;
				return;
			}
			
			// If no child carries the property name, fSelectedEntity is left as it was;
			// createContents then falls back to the root.
			if (!propName.equals("")) {
				
				TreeItem[] items = ti.getItems();
				
				for (int i = 0; i < items.length; i++) {
					if (((EntityInfo) items[i].getData()).getName().equals(propName)) {
						fDataProviderCombo.select(items[i]);
						fSelectedEntity = (EntityInfo) items[i].getData();
						return;
					}
				}
				
			} else {
				fDataProviderCombo.select(ti);
				fSelectedEntity = (EntityInfo) ti.getData();
			}
		}

	}
	
	/**
	 * calling this method would enable the data provider section according to the dialog requirements.
	 * @param show determines whether to show the data provider, default is false.
	 */
	public void showDataProvider(boolean show) {
		this.showDataProvider = show;
	}

	protected Control createContents(Composite parent) {
		
		Composite composite = (Composite) super.createContents(parent);
		OKButton = getButton(IDialogConstants.OK_ID);
	
		// Order matters: the operation list must be filled before initialize, because
		// enableNewCall reads the operation from the combo text.
		fillOperationsList();
		fillRespondersList();
		initialize();
		
		// With no responders the existing-call option cannot be used, so the dialog falls back to
		// a new call.
		if (showExisting && fResponderCombo.getItems().length == 0) {
			fExistingOperationButton.setSelection(false);
			fNewOperationButton.setSelection(true);
			enableExistingCall(false);
			enableNewCall(true);
		}

		if (showDataProvider) {
			
			// The previous value is kept so that validation runs only when preselection actually
			// changed the node.
			EntityInfo prevEntity = fSelectedEntity;
			
			// setting the selected entity to be default or from the previous selection
			setSelectedEntity();

			if (fSelectedEntity == null && dummyparent != null) {
				// default is root
				fSelectedEntity = dummyparent.children.get(0);
			}
			
			// Validation is skipped while OK is disabled, so an error already shown is not
			// overwritten.
			if (prevEntity != fSelectedEntity && OKButton.getEnabled()) {
				dataBindingChanged();
			}
		}
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.adobe.flexbuilder.help.UIAuthoringDialog"); //$NON-NLS-1$
		
		return composite;
	}
	
	protected Control createButtonBar(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		
		GridData gdIndent = new GridData(GridData.FILL, GridData.FILL, true, false);
		gdIndent.horizontalIndent = 7;
		container.setLayoutData(gdIndent);
		
		fIcon = new Label(container, SWT.NONE);
	    fMessage = new Label(container, SWT.WRAP);
	    GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
	    fMessage.setLayoutData(gd);
	    
		return super.createButtonBar(parent);
	}
	
	protected void setMessage(String message, int messageType) {
		
		// OK keeps its current state unless the message is an error, so non-error messages never
		// enable OK.
		boolean okEnabled = OKButton.getEnabled(); 
		
		Image image = null;
		
		if (message != null) {
			switch (messageType) {
			case IMessageProvider.INFORMATION: {
				image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
				break;
			}
			case IMessageProvider.WARNING: {
				image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
				break;
			}
			case IMessageProvider.ERROR: {
				image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
				okEnabled = false;
				break;
			}
			default:
				break;
			}
		}
		
		fIcon.setImage(image);
		fMessage.setText(message == null ? "" : message);
		fMessage.getParent().layout(true);
		
		OKButton.setEnabled(okEnabled);
		
		// The tree combo follows the OK state, but is not touched while its drop-down list is
		// open, so the list is not disabled under the user.
		if (showDataProvider && !fDataProviderCombo.getListVisible()) {
			fDataProviderCombo.setEnabled(okEnabled);
		}
	}
	
	protected String getGroupTitle() {
		return Messages.getString("UIAuthoringWizard.chooseOperationToBindTo");
	}
	
	protected void initialize() {
		// With no preselected service or operation, the existing-call mode is the default when it
		// is shown; otherwise the new-call mode is forced.
		if (!fIsService && !fIsOperation) {
			enableExistingCall(showExisting);
			enableNewCall(!showExisting);
		} else {
			if (showExisting) {
				fNewOperationButton.setSelection(true);
				fExistingOperationButton.setSelection(false);
			}
			enableExistingCall(false);
			enableNewCall(true);
		}
	}
	
	private void enableExistingCall(boolean enabled) {
		
		if (!showExisting) {
			return;
		}
		
		fResponderCombo.setEnabled(enabled);
		if (enabled) {
			responderChanged();
		}
	}

	private void enableNewCall(boolean enabled) {
		fServiceLabel.setEnabled(enabled);
		fServiceCombo.setEnabled(enabled);
		fOperationLabel.setEnabled(enabled);
		fOperationCombo.setEnabled(enabled);
		
		if(showReturnType) {
			fConfigureReturnTypeButton.setEnabled(enabled);
			fRequiredLabel.setEnabled(enabled);
			fChangeReturnTypeLink.setEnabled(enabled);
		}
		
		if (enabled) {
			// The operation is reread from the combo because the responder mode may have replaced
			// fOperation.
			fOperation = (IFlexServiceOperation)fOperationCombo.getData(fOperationCombo.getText());
			returnTypeChanged();
		}
	}
	
	protected void createExistingCallRow(Composite parent) {
		GridData gdSpan2 = new GridData(GridData.FILL, 0, true, false);
		gdSpan2.horizontalSpan = 2;
		
		GridData gd = new GridData(GridData.FILL, 0, true, false);
		gd.widthHint = 200;
	
		// Existing Operation Group
		fExistingOperationButton = new Button(parent, SWT.RADIO);
		fExistingOperationButton.setText(Messages.getString("UIAuthoringWizard.existingCallResult"));
		fExistingOperationButton.setSelection(true);
		
		fResponderCombo = new Combo(parent, SWT.READ_ONLY);
		fResponderCombo.setVisibleItemCount(VISIBLE_ITEMS_COUNT);
		fResponderCombo.setLayoutData(gd);
		
		fExistingOperationButton.addSelectionListener(fSelectionAdapter);
		fResponderCombo.addSelectionListener(fSelectionAdapter);
	}
	
	protected void createNewCallRow(Composite parent) {
		
		// Select New Operation Call
		if(showExisting) {
			GridData gdSpan2 = new GridData(GridData.FILL, 0, true, false);
			gdSpan2.horizontalSpan = 2;
			
			fNewOperationButton = new Button(parent, SWT.RADIO);
			fNewOperationButton.setText(Messages.getString("UIAuthoringWizard.newCall"));
			fNewOperationButton.setLayoutData(gdSpan2);
			
			fNewOperationButton.addSelectionListener(fSelectionAdapter);
		}
		
		GridData gdSpan1 = new GridData(GridData.FILL, SWT.CENTER, true, false);
		
		if (showExisting) {
			gdSpan1.horizontalIndent = 16;
		}
		
		GridData gd = new GridData(GridData.FILL, SWT.CENTER, true, false);
		gd.widthHint = 200;
		
		fServiceLabel = new Label(parent, SWT.NONE);
		fServiceLabel.setText(Messages.getString("SelectComponentPage.sourceLabel"));
		fServiceLabel.setLayoutData(gdSpan1);
		
		fServiceCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN | SWT.H_SCROLL | SWT.V_SCROLL);
		fServiceCombo.setVisibleItemCount(VISIBLE_ITEMS_COUNT);
		fServiceCombo.setLayoutData(gd);
		
		for (IFlexService service: ServicesManager.getInstance().getServices(ServicesManager.getInstance().getActiveProject())) {
			fServiceCombo.add(service.getName());
			fServiceCombo.setData(service.getName(), service);
		}
		
		String[] items = fServiceCombo.getItems();
		Arrays.sort(items, Collator.getInstance());
		fServiceCombo.setItems(items);
		
		// Without a preselected service, the first service in sorted order becomes the default.
		if (!fIsService && items.length > 0) {
			fService = (IFlexService)fServiceCombo.getData(items[0]);
		}
		
		if (fService != null) {
			fServiceCombo.select(fServiceCombo.indexOf(fService.getName()));
		}
		
		fOperationLabel = new Label(parent, SWT.NONE);
		fOperationLabel.setText(Messages.getString("SelectComponentPage.selectedOp"));
		fOperationLabel.setLayoutData(gdSpan1);
	
		fOperationCombo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN | SWT.H_SCROLL | SWT.V_SCROLL);
		fOperationCombo.setVisibleItemCount(VISIBLE_ITEMS_COUNT);
		fOperationCombo.setLayoutData(gd);
		
		fServiceCombo.addSelectionListener(fSelectionAdapter);
		fOperationCombo.addSelectionListener(fSelectionAdapter);
		
		if (showReturnType) {
			
			// empty label for spacing
			Label spaceLabel = new Label(parent, SWT.NONE);
			spaceLabel.setLayoutData(gdSpan1);
			
			stackLayout = new StackLayout();
			
			returnTypeContainer = new Composite(parent, SWT.NONE);
			
			returnTypeContainer.setLayout(stackLayout);
			
			returnTypeContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			// Return Type Configuration Composite
			configureTypeComposite = new Composite(returnTypeContainer, SWT.NONE);
			configureTypeComposite.setLayout(new GridLayout(2, false));
			configureTypeComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			 
			fConfigureReturnTypeButton = new Button(configureTypeComposite, SWT.NONE);
			fConfigureReturnTypeButton.setText(Messages.getString("UIAuthoringWizard.configureReturnType"));
			
			fRequiredLabel = new Label(configureTypeComposite,SWT.BOLD);
			fRequiredLabel.setText(Messages.getString("UIAuthoringWizard.required"));
			
			Font font = fRequiredLabel.getFont();
			
			FontData[] fontDatas = font.getFontData();
			
			for (int i = 0; i < fontDatas.length; i++) {
				fontDatas[i].setStyle(fontDatas[i].getStyle() | SWT.BOLD);
			}
			
			// The bold font is derived from the label's own font data, so the size and face stay
			// the same.
			Font boldLabelFont = new Font(fRequiredLabel.getDisplay(), fontDatas);
			fRequiredLabel.setFont(boldLabelFont);
			
			// Return Type configure link
			fChangeReturnTypeLink = new Link(returnTypeContainer, SWT.NONE);
			fChangeReturnTypeLink.setText(Messages.getString("UIAuthoringWizard.changeReturnType"));
			
			//Add the selection adapter to listen to the configure button
			fConfigureReturnTypeButton.addSelectionListener(fSelectionAdapter);
			fChangeReturnTypeLink.addSelectionListener(fSelectionAdapter);
		}
	}
	
	/**
	 * calling this method would enable the configure return type section according to the dialog requirements.
	 * @param show determines whether to show the configure return type, default is true.
	 */
	public void showConfigureReturnType(boolean show) {
		this.showReturnType = show;
	}
	
	/**
	 * calling this method with false would disable the existing results section according to the dialog requirements.
	 * @param show determines whether to show the existing results section in the UI Authoring Dialog, default is true.
	 */
	public void showExistingCallResult(boolean show) {
		this.showExisting = show;
	}
	
	/**
	 * calling this method with false would disable displaying dialog inside group.
	 * @param show determines whether to show dialog inside the Group, default is true.
	 */
	public void showInGroup(boolean show) {
		this.showGroup = show;
	}
	
	/**
	 * Sets the persisted data property used to preselect the binding.
	 * 
	 * @param dataProperty
	 */
	public void setDataProperty(String dataProperty) {
		this.dataProperty = dataProperty;
	}
	
	class CustomSelectionAdapter extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			if (e.widget == fExistingOperationButton) {
				boolean selection = fExistingOperationButton.getSelection();
				if (selection) {
					enableExistingCall(selection);
					enableNewCall(!selection);
					
					// With no responders, choosing existing call leaves OK and the tree combo
					// disabled.
					if (fResponderCombo.getItems().length == 0) {
						OKButton.setEnabled(false);
						if (showDataProvider) {
							fDataProviderCombo.setEnabled(false);
						}
					}
					
				}
			} else if (e.widget == fNewOperationButton) {
				boolean selection = fNewOperationButton.getSelection();
				if (selection) {
					enableExistingCall(!selection);
					enableNewCall(selection);
				}
			} else if (e.widget == fResponderCombo) {
				responderChanged();
			} else if (e.widget == fServiceCombo) {

				// if we had already received this request, no need to anything
				if ((IFlexService)fServiceCombo.getData(fServiceCombo.getText()) == fService) {
					return;
				}

				// Changing the service drops both preselection flags, so fillOperationsList picks
				// the first operation.
				UIAuthoringDialog.this.fIsOperation = fIsService = false;
				fService = (IFlexService)fServiceCombo.getData(fServiceCombo.getText());
				fillOperationsList();
				returnTypeChanged();
			} else if (e.widget == fOperationCombo) {
				// if we had already received this request, no need to anything
				if ((IFlexServiceOperation)fOperationCombo.getData(fOperationCombo.getText()) == fOperation) {
					return;
				}
				
				UIAuthoringDialog.this.fIsOperation = false;
				fOperation = (IFlexServiceOperation)fOperationCombo.getData(fOperationCombo.getText());
				returnTypeChanged();
			} else if (e.widget == fConfigureReturnTypeButton || e.widget == fChangeReturnTypeLink) {
				
				Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
				
				if (fOperation != null) {
					TestuiWizard.show(fOperation);
					if (TestuiWizard.wasServiceUpdated()) {
						 // refresh the service. Show an error if one occurs
						try {
							ServicesManager.getInstance().updateService(fService);
							
							// update the operation combo
							int index = fOperationCombo.indexOf(fOperationCombo.getText());
							String newName = DCRADServiceUtility.getOperationExpressionForView(fOperation);
							fOperationCombo.setItem(index, newName);
							fOperationCombo.setData(newName, fOperation);
						} catch (Exception e1) {
							DCRADPlugin.log(e1.getLocalizedMessage(), e1);
							MessageDialog.openError(displayShell, Messages.getString("UIAuthoringWizard.testErrorTitle"), 
									Messages.getString("UIAuthoringWizard.testErrorMessage"));
						}
						
						returnTypeChanged();
					}
				}
			}
		}
	}

	/**
	 * Invoked when the return type changes for the operation selected by the user
	 */
	protected void returnTypeChanged() {
		// Order matters: the message is cleared first, enablement is then set, and the tree is
		// rebuilt before validation so validation sees the new root selection.
		setMessage(null, IMessageProvider.NONE);
		setConfigureReturnTypeEnablement();
		setTopControl();
		setTreeCombo();
		validateOperation();
	}

	protected void validateBinding() {
		
		if(showDataProvider) {
			IDataType returnEntity = null;
			
			setMessage(null, IMessageProvider.NONE);
			// OK is enabled first, so only an ERROR message below can leave it disabled.
			OKButton.setEnabled(true);
			
			if (fSelectedEntity != null) {
				returnEntity = fSelectedEntity.entity;
			}
			
			if (returnEntity == null || returnEntity instanceof IPrimitiveType) {
				setMessage(Messages.getString("UIAuthoringWizard.NodeNotSupported"), IMessageProvider.ERROR);
			} else if (returnEntity instanceof IUnknownType) {
				setMessage(Messages.getString("UIAuthoringWizard.NodeUnknownWarning"), IMessageProvider.INFORMATION);
			} else {
				String selectedPath = getSelectedEntityPath();
				// An array result or an indexed path triggers a non-blocking notice that only the
				// first element is bound.
				if (!selectedPath.equals("") && (fOperation.getReturnTypeInfo().getIsArray() || selectedPath.contains("[0]"))) {
					// an array is used in the binding, notify the user about it
					// this is not a blocking error
					setMessage(Messages.getString("UIAuthoringWizard.ArrayUsedWarning"), IMessageProvider.INFORMATION);
				} 
			}
			
			// setMessage may have disabled the combo along with OK; it is enabled again unless the
			// list is open.
			if (!fDataProviderCombo.getListVisible()) {
				//enabling combo since it was disabled by setMessage 
				fDataProviderCombo.setEnabled(true);
			}
				
		}
	}
	
	/**
	 * Invoked when the selection in the tree combo changes 
	 */
	protected void dataBindingChanged() {
		validateBinding();
	}

	/**
	 * populates the tree combo with entites (complex datatypes associated with the return type.
	 */
	private void setTreeCombo() {
		
		if (!showDataProvider || fOperation == null) {
			return;
		} 
		
		// setting the root element
		dummyparent = new EntityInfo(null, null, null);
		EntityInfo parent = null;
		
		IDataType returnEntity = fOperation.getReturnType();
		
		boolean isArray = false;
		
		// clearing the entities initialized currently
		entitiesInTreeCombo.clear();
		
		if (returnEntity instanceof IComplexType) {
			parent = new EntityInfo(returnEntity, dummyparent, ((IComplexType)returnEntity).getExpression());	
			isArray = fOperation.getReturnTypeInfo().getIsArray();
			
			// adding the current return type to the list of entities initialized
			entitiesInTreeCombo.add(((IComplexType)returnEntity).getExpression());
			
			// adding children of this parent
			parent.initChildren();
		} else {
			// A missing return type is shown as a "void" simple node so the tree always has a
			// root; validateBinding then reports it as unsupported.
			if (returnEntity == null) {
				returnEntity = ServicesFactory.newSimpleType("void");
			} else {
				isArray = fOperation.getReturnTypeInfo().getIsArray();
			}
			
			// Non-complex return types get an empty name, so the label provider adds no "[]" and
			// the path stays empty.
			parent = new EntityInfo(returnEntity, dummyparent, "");
		}
		
		parent.isArray = isArray;
		dummyparent.addChild(parent);
		
		fDataProviderCombo.setInput(dummyparent);
		
		// by default selecting the root node
		fSelectedEntity = parent;
		fDataProviderCombo.select(getTreeItemForEntityTreeNode(null, parent));
	}
	
	/**
	 * Helper method that returns the tree item that exists for an entity
	 * 
	 * @param treeItem parent course through the tree from the root
	 * @param node node to search for
	 */
	private TreeItem getTreeItemForEntity(TreeItem treeItem, IDataType node) {
		TreeItem[] items = null;
		
		if (treeItem == null) {
			items = fDataProviderCombo.getItems();
		} else {
			items = new TreeItem[1];
			items[0] = treeItem;
		}
		
		for (int i = 0; i < items.length; i++) {
			if (((EntityInfo) items[i].getData()).entity.getName().equals(node.getName())) {
				return items[i];
			}
			
			TreeItem[] children = items[i].getItems();
			
			for (int j = 0; j < children.length; j++) {
				TreeItem item = getTreeItemForEntity(children[j], node);
				if (item != null) {
					return item;
				}
			}
		}
		
		return null;
	}

	/**
	 * Helper method that returns the tree item that exists for an EntityTreenode
	 * 
	 * @param treeItem parent course through the tree from the root
	 * @param node node to search for
	 */
	private TreeItem getTreeItemForEntityTreeNode(TreeItem treeItem, EntityInfo node) {
		TreeItem[] items = null;
		
		if (treeItem == null) {
			items = fDataProviderCombo.getItems();
		} else {
			items = new TreeItem[1];
			items[0] = treeItem;
		}
		
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() == node) {
				return items[i];
			}
			
			TreeItem[] children = items[i].getItems();
			
			for (int j = 0; j < children.length; j++) {
				TreeItem item = getTreeItemForEntityTreeNode(children[j], node);
				
				if (item != null) {
					return item;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the selecetd entity path
	 * 
	 * @return returns the selected entity expression, not including the operation name.
	 */
	protected String getSelectedEntityPath() {
		if (showDataProvider && fSelectedEntity != null) {
			
			String path = "";
			String parentPath = "";
			
			EntityInfo node = fSelectedEntity;
			EntityInfo parent;
			
			// The return-type node itself maps to an empty path, which the callers read as "bind
			// to the whole result".
			if (node.parent == dummyparent) {
				return "";
			}
			
			path = node.name;
			
			// Walks up until the node's parent is the top-level return-type node, so that node's
			// own name never enters the path. Example: a property "city" under "address[]" under
			// the return type gives "address[0].city".
			while (node.parent.parent != null && node.parent.parent != dummyparent) {
				parent = node.parent;
				
				parentPath = parent.getName();
				
				// Array parents contribute a fixed "[0]" index, so the path always binds to the
				// first element of a collection.
				if (parent.isArray) {
					parentPath += "[0]";
				}
				
				parentPath += ".";
				path = parentPath + path;
				node = parent;
			}
			
			return path;
		}
		
		return "";
	}
	
	/**
	 * Validates the response type
	 */
	protected void validateOperation() {

		if (fOperation == null) {
			setMessage(null, IMessageProvider.NONE);
		} else if (showReturnType && fOperation != null) {
			// An operation whose return type is not configured blocks OK with an error before its
			// type is checked.
			if (!CodeGenerationUtility.getOperationStatus(fOperation)) {
				setMessage(Messages.getString("UIAuthoringWizard.configureReturnTypeRequired"), IMessageProvider.ERROR);
			} else {

				
				IDataType returnEntity = fOperation.getReturnType();
				
				if (returnEntity == null || returnEntity instanceof IPrimitiveType) {
					setMessage(Messages.getString("UIAuthoringWizard.operationNotSupported"), IMessageProvider.ERROR);
				} else if (fOperation.getIsAnalyzed() && returnEntity instanceof IUnknownType) {
					setMessage(Messages.getString("UIAuthoringWizard.returnTypeUnknownWarning"), IMessageProvider.INFORMATION);
				} else {
					dataBindingChanged();
				}
			}
		}
	}
	
	/**
	 * Invoked when the selected responder changes
	 */
	private void responderChanged() {
		fOperation = (IFlexServiceOperation)fResponderCombo.getData(fResponderCombo.getText());
		returnTypeChanged();
	}

	/**
	 * Sets top Control for stack layout to display proper control
	 */
	private void setTopControl() {
		// The stack is switched only while the return-type controls are enabled. When they are
		// disabled the current top control stays.
		if(showReturnType && fChangeReturnTypeLink.isEnabled() && configureTypeComposite.isEnabled()) {
			if(fOperation != null && CodeGenerationUtility.getOperationStatus(fOperation)) {
				stackLayout.topControl = fChangeReturnTypeLink;
			} else {
				stackLayout.topControl = configureTypeComposite;
			}
			returnTypeContainer.layout();
		}
	}
	
	/**
	 * Enables/disables the configure return type controls
	 */
	protected void setConfigureReturnTypeEnablement() {
		
		if(showReturnType){
			// Return-type configuration is offered only for a new call with an operation chosen.
			boolean enable = fOperation != null && !fExistingOperationButton.getSelection();
			fConfigureReturnTypeButton.setEnabled(enable);
			fRequiredLabel.setEnabled(enable);
			fChangeReturnTypeLink.setEnabled(enable);
		}
		
		if (fOperation != null && showReturnType) {
			// The OK and tree-combo states depend on whether the operation status check passes;
			// without the return-type section, any chosen operation enables OK.
			OKButton.setEnabled(CodeGenerationUtility.getOperationStatus(fOperation));
			if (showDataProvider) {
				fDataProviderCombo.setEnabled(CodeGenerationUtility.getOperationStatus(fOperation));
			}
		} else if (fOperation == null) {
			OKButton.setEnabled(false);
			
			if (showDataProvider) {
				fDataProviderCombo.setEnabled(false);
			}
		} else {
			OKButton.setEnabled(true);
			if (showDataProvider) {
				fDataProviderCombo.setEnabled(true);
			}
		}
	}
	
	protected void fillRespondersList() {
		
		if (!showExisting) {
			return;
		}
		
		fResponderCombo.removeAll();
		
		// Populate the responder list
		List<String> respondersList = DCRADUtility.getResponders();
		if (respondersList.size() > 0) {
			for (String responderName : respondersList) {
				IFlexServiceOperation op = DCRADUtility.getOperationForResponder(responderName);
				// Responders with no resolvable operation are left out.
				if (op != null) {
					fResponderCombo.add(responderName);
					fResponderCombo.setData(responderName, op);
				} 
			}
		}

		String[] items = fResponderCombo.getItems();
		if (items.length > 0) {
			Arrays.sort(items, Collator.getInstance());
			fResponderCombo.setItems(items);
			
			String responderID = DCRADUtility.getResponderForComponent(fComponent, dataProperty);

			int index = -1;
			if (responderID != null) {
				index = fResponderCombo.indexOf(responderID);
			}
			// The component's stored responder is preselected when it is still listed; otherwise
			// the first in sorted order is used.
			if (index != -1) {
				fResponderCombo.select(index);
			} else {
				fResponderCombo.select(0);
			}
		}
	}
	
	/**
	 * Populate operations list
	 */
	protected void fillOperationsList() {
		fOperationCombo.removeAll();
		
		// Operations are listed only when a service is set; with no services at all fService is null here.
		if (fService != null) {
			for (IFlexServiceOperation op: fService.getOperations()) {
				String exp = DCRADServiceUtility.getOperationExpressionForView(op);
				fOperationCombo.add(exp);
				fOperationCombo.setData(exp, op);
			}
		}
	
		String[] items = fOperationCombo.getItems();
		Arrays.sort(items, Collator.getInstance());
		fOperationCombo.setItems(items);
		// A preselected operation is kept once, until the user changes the service or operation,
		// which clears fIsOperation.
		if (!fIsOperation) {
			if (items.length > 0) {
				fOperation = (IFlexServiceOperation)fOperationCombo.getData(items[0]);
			} else {
				fOperation = null;
			}
		}
		
		if (fOperation != null) {
			// Selection is by display expression, so an operation missing from the list gives
			// index -1 and nothing is selected.
			fOperationCombo.select(fOperationCombo.indexOf(DCRADServiceUtility.getOperationExpressionForView(fOperation)));
		}
	}

	/**
	 * Returns the text that the tree combo will be labelled with
	 */
	protected String getDataProviderLabel() {
		return Messages.getString("UIAuthoringWizard.DefaultDataProviderLabel");
	}

	/**
	 * Returns the selected entity of the tree combo
	 */
	public IDataType getSelectedEntity() {
		if (fSelectedEntity == null) {
			return null;
		}
		
		return fSelectedEntity.entity;
	}
	
	/**
	 * returns whether the selected entity is an array or not.
	 */
	protected boolean isSelectedEntityArray() {
		if (fSelectedEntity == null) {
			return false;
		}
		
		return fSelectedEntity.isArray;
	}
}
