/*
 * Lets the user change the type of each input argument of one service operation, through a
 * two-column table whose type cell is a read-only combo of sorted type names. The constructor
 * builds that name list and one ArgumentInfo per input argument. The cell modifier and the macOS
 * branch of okPressed store each choice as an index into the list. On OK,
 * changeOperationInputTypes turns the indexes back into data types and writes them to the
 * operation. It then checks paging and data management settings, asking the user and restoring the
 * old types when a check is refused.
 */
package com.adobe.flexbuilder.dcrad.ui.dialogs;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.ASToFiberTypeMap;
import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility.ValidationErrors;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ConfigureOperationParameterTypes extends Dialog
{
	/**
	 * Appended to a type name to make its array entry in the combo, and stripped again to recover
	 * the base type.
	 */
	private static final String ARRAY_STRING = "[]";
	private static final String EMPTY_STRING = "";
	private static final String OBJECT = "Object";
	/**
	 * The entityName given to arguments whose type is Object.
	 */
	private static final String OPAQUE = "opaque";
	private static final int DIALOG_WIDTH = 400;
	private static final int DIALOG_HEIGHT = 300;

	private ServiceTypeEnum _serviceType;
	/**
	 * The combo choices in sorted order; every ArgumentInfo.comboValue is an index into this
	 * array, so its order must not change once the arguments are built.
	 */
	private String[] _dataTypes = null;
	/**
	 * The viewer input and the source of the changes applied on OK, with one entry per input
	 * argument in the order the operation's map yields them.
	 */
	public List<ArgumentInfo> arguments = new ArrayList<ArgumentInfo>();
	/**
	 * Used as the viewer's column properties; DataTypeCellModifier maps a property back to a
	 * column by its position here, so the order must match the table columns.
	 */
	public String[] argsColumnNames = { 
		Messages.getString("ConfigureOperationParameterTypes.argument"), 
		Messages.getString("ConfigureOperationParameterTypes.type")
	};

	private IFlexServiceOperation operation;
	private Table argsTable;
	private TableViewer argsTableViewer;
	/**
	 * Null unless the operation is an HTTPServiceOperation; arguments named here get no type
	 * editor, and a non-null list adds the info row.
	 */
	private List<String> urlParams;

	/**
	 * Builds _dataTypes before creating any ArgumentInfo, because each ArgumentInfo looks its type
	 * up in that array.
	 */
	public ConfigureOperationParameterTypes(Shell parent,IFlexServiceOperation op)
	{
		super(parent);
		operation = op;
		if(operation instanceof HTTPServiceOperation)
			urlParams = ((HTTPServiceOperation)operation).getUrlParameters();
		this._serviceType = op.getService().getServiceType();

		ServicesManager servicesManager = ServicesManager.getInstance();

		Map<String, String> fiberMap = FiberToASTypeMap.getTypeMap();
		Map<String, IComplexType> allEntities = servicesManager.getAllTypes(servicesManager.getActiveProject());

		String[] simpleTypeNames = null;
		int i = 0;
		HashSet<String> set = new HashSet<String>();
		// Every mapped AS type except the one for the "void" key goes into the set, which drops
		// duplicates when several fiber types map to the same AS type; for HTTPMultiService no
		// array entries are added.
		for(String fiberKey : fiberMap.keySet())
		{
			if(fiberKey.compareTo("void") != 0)
			{
				set.add(fiberMap.get(fiberKey));
				if(_serviceType == ServiceTypeEnum.HTTPMultiService)
					continue;
				set.add(fiberMap.get(fiberKey)+ARRAY_STRING);
			}
		}
		simpleTypeNames = new String[set.size()];
		simpleTypeNames = set.toArray(simpleTypeNames);
		
		// Sized exactly for the set plus one or two entries per entity, matching the loops below;
		// a set of 10 names with 3 entities gives 16 slots, or 13 for HTTPMultiService.
		if(_serviceType == ServiceTypeEnum.HTTPMultiService)
			_dataTypes = new String[set.size() + allEntities.size()];
		else
			_dataTypes = new String[set.size() + allEntities.size() * 2];

		i=0;

		for(String simpleType :simpleTypeNames)
			_dataTypes[i++] = simpleType;

		for(String entityName : allEntities.keySet())
		{
			_dataTypes[i++] = entityName;
			if(_serviceType == ServiceTypeEnum.HTTPMultiService){
								continue;
						}
						else
			    _dataTypes[i++] = entityName+ARRAY_STRING;
		}

		// Locale-aware sort; ArgumentInfo and updatecomboValue treat the entry right after a name
		// as that name's array form.
		Arrays.sort(_dataTypes, Collator.getInstance());

		// A null map leaves the arguments list, and so the table, empty.
		Map<OperationTypeInfo, IDataType> inputArgs = op.getInputTypes();

		if(inputArgs != null)
		{
			for (OperationTypeInfo operationInfo : inputArgs.keySet())
			{
				this.arguments.add(new ArgumentInfo(operationInfo, inputArgs.get(operationInfo)));
			}
		}
	}

	@Override
	protected void okPressed()
	{
		// On macOS, copies the selection of a type editor that is still open into the selected
		// argument before the types are applied, so changeOperationInputTypes reads that choice.
		if (Platform.getOS().equals("macosx")){
			CellEditor[] editors = argsTableViewer.getCellEditors();
			ArgumentInfo arg = (ArgumentInfo)((StructuredSelection)argsTableViewer.getSelection()).getFirstElement();
			if(editors[1].isActivated())
			{
				Integer value = ((CCombo)editors[1].getControl()).getSelectionIndex();
				updatecomboValue(arg,value);
			}
		}
		// The operation is only changed here, before super.okPressed closes the dialog, so Cancel
		// leaves it untouched.
		changeOperationInputTypes();
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ConfigureOperationParameterTypes.DialogTitle"));

	}

	@Override
	protected Point getInitialSize()
	{
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite containerArea = (Composite) super.createDialogArea(parent);

		// define a composite and set its layout, data and properties
		Composite container = new Composite(containerArea, SWT.NONE);

		// Two columns: the label and the operation name share the first row, while the table and
		// the info row span both.
		GridLayout gdLayout = new GridLayout(2, false);

		container.setLayout(gdLayout);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		GridData hLeftTop = new GridData(GridData.BEGINNING, SWT.TOP,
				true, false);
		hLeftTop.widthHint = -1;
		hLeftTop.heightHint = -1;

		Label operationLabel = new Label(container, SWT.NONE);
		operationLabel.setText(Messages.getString("ConfigureOperationParameterTypes.operationLabel")); //$NON-NLS-1$
		operationLabel.setData(hLeftTop);
		
		GridData hFillData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		
		Label operationExpression = new Label(container, SWT.WRAP);
		operationExpression.setText(operation.getName());
		operationExpression.setLayoutData(hFillData);

		createTable(container);
		createTableViewer(container);
		
		// The info row appears only when the operation supplied a URL parameter list, the same
		// list that locks those arguments' type cells.
		if (urlParams != null) {
			Composite infoContainer = new Composite(container, SWT.NONE);
			infoContainer.setLayout(new GridLayout(2, false));
			GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
			gd.horizontalSpan = 2;
			infoContainer.setLayoutData(gd);
			Label info = new Label(infoContainer, SWT.NONE);
			info.setImage(Dialog.getImage("dialog_messasge_info_image"));
			Label infoLabel = new Label(infoContainer, SWT.WRAP);
			GridData layoutData = new GridData(GridData.FILL, SWT.FILL, true, true);
			infoLabel.setLayoutData(layoutData);
			infoLabel.setText(Messages.getString("ConfigureOperationParameterTypes.urlParamsInfoMessage"));
		}

		return containerArea;
	}
	
	private void createTable(Composite composite)
	{
		// Single selection, which okPressed relies on when it takes the first selected element.
		argsTable = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.HIDE_SELECTION);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		argsTable.setLayoutData(gd);
		
		argsTable.setLinesVisible(true);
		argsTable.setHeaderVisible(true);

		TableColumn parameterColumn = new TableColumn(argsTable, SWT.LEFT, 0);
		parameterColumn.setText(Messages.getString("ConfigureOperationParameterTypes.argument"));
		// Two 175-pixel columns fill most of the 400-pixel initial dialog width.
		parameterColumn.setWidth(175);

		TableColumn typeColumn = new TableColumn(argsTable, SWT.LEFT, 1);
		typeColumn.setText(Messages.getString("ConfigureOperationParameterTypes.type"));
		typeColumn.setWidth(175);
	}

	private void createTableViewer(Composite composite)
	{
		argsTableViewer = new TableViewer(argsTable);
		// Hash lookup lets update(arg, null) find a row from its ArgumentInfo.
		argsTableViewer.setUseHashlookup(true);
		argsTableViewer.setColumnProperties(argsColumnNames);
		argsTableViewer.setContentProvider(new ArgsContentProvider());
		argsTableViewer.setLabelProvider(new ArgsLabelProvider());

		TableViewerFocusCellManager focusCellManager= new TableViewerFocusCellManager(argsTableViewer, new FocusCellOwnerDrawHighlighter(argsTableViewer));
		// Editing starts on tab traversal, a click on a selected cell, the space key or a
		// programmatic request; any other event, such as a double click, does not open the editor.
		ColumnViewerEditorActivationStrategy actSupport= new ColumnViewerEditorActivationStrategy(argsTableViewer) {
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {

			if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL ||
				event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION	||
				(event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == ' ') ||
				event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) {
				return true;
			}
				return false;
			}
		};

		// Tab moves across cells and on to neighboring rows, vertical moves are allowed, and the
		// keyboard can activate an editor.
		int feature= ColumnViewerEditor.TABBING_HORIZONTAL |
			ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR |
			ColumnViewerEditor.TABBING_VERTICAL |
			ColumnViewerEditor.KEYBOARD_ACTIVATION;
		
		TableViewerEditor.create(argsTableViewer,focusCellManager,actSupport,feature);

		// The input is the live list; ArgsContentProvider ignores it and reads arguments directly.
		argsTableViewer.setInput(arguments);

		/* Set up cell editors */
		CellEditor[] editors = new CellEditor[2];
	 	// No editor for the name column, so only the type can be edited.
	 	editors[0] = null;
		// The combo's value is the Integer index of the chosen name in _dataTypes.
		ComboCellEditor comboEditor = new ComboCellEditor(argsTable, _dataTypes, SWT.READ_ONLY);
		editors[1] =comboEditor;
		argsTableViewer.setCellEditors(editors);
		argsTableViewer.setCellModifier(new DataTypeCellModifier());
	}

	/**
	 * Stores the chosen index and derives entityName from it; for example, choosing "Customer[]"
	 * sets entityName to "Customer".
	 */
	private void updatecomboValue(ArgumentInfo arg, Integer value)
	{
		arg.comboValue = value;
        
		// Index 0 skips the Object test, which also keeps comboValue - 1 from going negative;
		// otherwise Object or the entry right after it gives "opaque".
		if (arg.comboValue != 0 && (_dataTypes[arg.comboValue].compareTo(OBJECT) == 0 || _dataTypes[arg.comboValue - 1].compareTo(OBJECT) == 0))
		{
			arg.entityName = OPAQUE;
		}

		else
		{
			String selectedType = _dataTypes[arg.comboValue];
			if (selectedType.indexOf(ARRAY_STRING) != -1)
				arg.entityName = selectedType.substring(0, selectedType.length() - ARRAY_STRING.length()); 
			else
				arg.entityName = selectedType;
		}
	}
	
	/**
	 * Applies every changed argument type to the operation, then runs the paging and data
	 * management checks, restoring the old map and removing newly added types when the user
	 * refuses.
	 */
	private void changeOperationInputTypes()
	{
		boolean needsChange = false;
		boolean isNewTypeArray = false;
		Map<OperationTypeInfo, IDataType> inputArgs = operation.getInputTypes();
		Map<OperationTypeInfo, IDataType> oldInputArgs = new LinkedHashMap<OperationTypeInfo, IDataType>();
		
		//Clone the old values.
		for(Map.Entry<OperationTypeInfo, IDataType> entry : inputArgs.entrySet()){
			oldInputArgs.put(entry.getKey().clone(), entry.getValue());
		}
		
		ServicesManager servicesManager = ServicesManager.getInstance();
		IFlexService service = operation.getService();

		Set<IComplexType> entities = new HashSet<IComplexType>();
		
		for (ArgumentInfo arg : arguments)
		{
			String strType;

			// The current base type as a string (the AS name for simple types, the type name
			// otherwise), so it compares with the stripped combo entry.
			if(arg.argumentEntity instanceof ISimpleType)
				strType = ((ISimpleType)arg.argumentEntity).getASType();
			else
				strType = arg.argumentEntity.getName();

			isNewTypeArray = false;
			String selectedType = _dataTypes[arg.comboValue];
			if(selectedType.indexOf(ARRAY_STRING) != -1)
				isNewTypeArray = true;

			String strNewType;
			if (selectedType.indexOf(ARRAY_STRING) != -1)
				strNewType = selectedType.substring(0, selectedType.length() - ARRAY_STRING.length()); 
			else
				strNewType = selectedType;

			// An argument whose base type and array flag are both unchanged is left alone and does
			// not set needsChange.
			if(strType.compareTo(strNewType) == 0 && arg.argumentInfo.getIsArray() == isNewTypeArray)
				continue;

			needsChange = true;
			arg.argumentInfo.setIsArray(isNewTypeArray);
			// Object becomes an unknown type, a name with a fiber mapping becomes a simple type,
			// and any other name is looked up as a project type.
			if (strNewType.compareTo(OBJECT) == 0)
			{
				arg.argumentEntity = ServicesFactory.newUnknownType();
			}
			else
			{
				strType = ASToFiberTypeMap.getFiberType(strNewType);

				if (strType != null)
				{
					arg.argumentEntity = ServicesFactory.newSimpleType(strType);
				}
				else
				{
					arg.argumentEntity = servicesManager.getType(servicesManager.getActiveProject(), strNewType);
					// Only complex types the service does not already hold are collected, so a
					// restore removes just the types this method added.
					if(arg.argumentEntity instanceof IComplexType && service.getTypeByName(strNewType) == null)
						entities.add((IComplexType) arg.argumentEntity);
				}
			}

			// The same key object already in the map, so this replaces its value in place.
			inputArgs.put(arg.argumentInfo, arg.argumentEntity);
		}

		if(needsChange)
		{
			// New types are added before setInputTypes and the checks, which look at the service's
			// types.
			for(IComplexType entity : entities)
			{
				service.addType(entity);
			}

			operation.setInputTypes(inputArgs);

			// A refused paging change restores everything and skips the data management checks.
			if(!verifyAndFixPagingSettingsForInputTypeChanges(operation)){
				//Reset the InputTypes and return.
				operation.setInputTypes(oldInputArgs);
				for(IComplexType entity : entities)
				{
					service.removeType(entity);
				}
				return;

			}
			
			boolean datamanagementErrors = false;
			StringBuffer entityNames  = new StringBuffer();
			for(IComplexType entity : service.getTypes()){

				// NONE and SERVICE_MISMATCH pass; any other result appends the type's name and ",
				// " to the list shown to the user.
				switch(DataManagementUtility.validateDMSettings(entity, service, operation))
				{
					case NONE:
					case SERVICE_MISMATCH:
					break;

					default:
						datamanagementErrors = true;
						entityNames.append(entity.getName() + ", ");
						break;
				}

				// Once any type has failed, the flag stays set, so later types in the loop skip
				// the get-function mapping.
				if(!datamanagementErrors){
					DataManagementUtility dmUtility = new DataManagementUtility(entity);
					if(dmUtility.isGetFunctionRequiresTypeMapping(operation, true))
						dmUtility.addGetFunctionSignature(operation);
				}
			}
			
			if(datamanagementErrors){
				// Drops the trailing ", ", so "A, B, " becomes "A, B".
				entityNames.delete(entityNames.length() - 2, entityNames.length());
				// Cancel restores the old map and removes the added types; OK keeps the new types
				// and fixes the settings of every type in the service.
				if(!MessageDialog.openConfirm(DCRADPlugin.getShell(), 
					Messages.getString("ConfigureOperationParameterTypes.DataManagementSettings"), 
					Messages.getString("ConfigureOperationParameterTypes.DataManagementDisabledMessage", entityNames.toString())))
				{
					//Reset the InputTypes and return.
					operation.setInputTypes(oldInputArgs);
					for(IComplexType entity : entities)
					{
						service.removeType(entity);
					}
				}
				else{
					for(IComplexType entity : service.getTypes()){
						DataManagementUtility.verfiyAndFixDMSettings(entity, service);
					}
				}
			}
		}
	}
	
	/**
	 * Validates the paging settings for the method.
	 * @param op the operation whose input types changed
	 * @return true if change has been accepted, otherwise false.
	*/
	public boolean verifyAndFixPagingSettingsForInputTypeChanges(IFlexServiceOperation op)
	{
		// Each prompt overwrites accept, so the value returned is the answer to the last prompt
		// shown, or true if none was shown.
		boolean accept = true;
		String msgTitle = Messages.getString("ConfigureOperationParameterTypes.SignatureMismatch"); 
		if(op.getIsPagingEnabled())
		{
			//Check for Datamanagement failures, if failed then user needs to comfirm.
			ValidationErrors err =  DataManagementUtility.canPagingBeEnabled(op);
			// If paging can no longer be enabled, accepting removes paging from op; either answer
			// returns at once.
			if(err != ValidationErrors.NONE)
			{
				accept = MessageDialog.openConfirm(DCDServicePlugin.getShell(), 
				msgTitle,
				Messages.getString("ConfigureOperationParameterTypes.PagingDisabled", op.getExpression(false)));
				if(accept)
					op.removePaging();
					
				return accept;
			}
						
			//Check the count operation
			IPageParams pageParams = op.getPageParams();
			// With paging still allowed, the count operation is checked against the new signature;
			// accepting clears it and reapplies the page params.
			err = DataManagementUtility.validateCountOperation(op, pageParams.getCountOperation());
			if(err != ValidationErrors.NONE)
			{
				accept = MessageDialog.openConfirm(DCDServicePlugin.getShell(), 
				msgTitle,
				Messages.getString("ConfigureOperationParameterTypes.CountOperationRemovedFromPaging"));
				if(accept)
				{
					pageParams.setCountOperation(null);
					op.setIsPaged(pageParams);
				}
				return accept;
			}
		}
		
		//Check other paged operations to see if they are using this method as a countoperation.
		List<IFlexServiceOperation> operations = op.getService().getOperations();
		for(IFlexServiceOperation temp : operations)
		{
			if(temp.getIsPagingEnabled())
			{
				IPageParams pageParams = temp.getPageParams();
				if(pageParams.getCountOperation() == op)
				{
					ValidationErrors err =  DataManagementUtility.validateCountOperation(temp, op);
					// Both listed errors clear the count operation of temp when accepted; any
					// other result changes nothing.
					switch(err)
					{
							case COUNT_RETURN_TYPE_ERROR:
							accept = MessageDialog.openConfirm(DCDServicePlugin.getShell(), 
							msgTitle,
							Messages.getString("ConfigureOperationParameterTypes.ReturnValueChanges", temp.getExpression(false)));
							if(accept)
							{
								pageParams.setCountOperation(null);
								temp.setIsPaged(pageParams);
							}
							break;

							case COUNT_PARAMETER_MISMATCH:
							accept = MessageDialog.openConfirm(DCDServicePlugin.getShell(), 
							msgTitle,
							Messages.getString("ConfigureOperationParameterTypes.CountOperationRemoved", temp.getExpression(false)));
							if(accept){
								pageParams.setCountOperation(null);
								temp.setIsPaged(pageParams);
							}
							break;

							default:
							break;
					}
				}
			}
		}
		return accept;
	}
	
	/**
	 * Returns a fresh array of the live arguments list on each call, so inputChanged has nothing
	 * to track.
	 */
	class ArgsContentProvider implements IStructuredContentProvider
	{
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{

		}

		public void dispose()
		{}

		public Object[] getElements(Object parent)
		{
			return arguments.toArray();
		}
	}

	/**
	 * Column 0 shows the argument name and column 1 the combo entry at comboValue; any other
	 * column is empty.
	 */
	class ArgsLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		public String getColumnText(Object element, int columnIndex)
		{
			String result = EMPTY_STRING;
			ArgumentInfo argument = (ArgumentInfo)element;
			switch (columnIndex)
			{
				case 0 :
					result = argument.argumentInfo.getName();
					break;
				case 1 :
					result = _dataTypes[argument.comboValue];
					break;
				default :
					break;
			}
			return result;
		}

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}
	}

	/**
	 * One table row: the argument's key and data type, an entity name derived from the type, and
	 * the index of its type in _dataTypes.
	 */
	public class ArgumentInfo
	{
		IDataType argumentEntity;
		OperationTypeInfo argumentInfo;
		String entityName;
		int comboValue;

		public ArgumentInfo(OperationTypeInfo argumentName, IDataType argumentEntity)
		{
			this.argumentEntity = argumentEntity;
			this.argumentInfo = argumentName;
			this.comboValue = 0;
			String type;
			if(argumentEntity instanceof ISimpleType)
			{
				type = ((ISimpleType)argumentEntity).getASType();
				this.entityName = type;
				// Object-typed simple arguments get "opaque" as entityName, as updatecomboValue
				// does.
				if(type.compareTo(OBJECT) == 0)
					this.entityName = OPAQUE;
			}
			else
				this.entityName = type = argumentEntity.getName();

			// Takes the first entry equal to the type name and moves one further for array
			// arguments, so an array of String gets the index of "String" plus one; if nothing
			// matches, comboValue stays 0, the first sorted entry.
			for(int i=0; i< _dataTypes.length;i++)
			{
				if(type.compareTo(_dataTypes[i]) == 0)
				{
					this.comboValue = i;
					if(argumentName.getIsArray())
						this.comboValue++;
					break;
				}
			}
		}
	}

	/**
	 * Passes the table, the choice list and the style straight to ComboBoxCellEditor.
	 */
	private class ComboCellEditor extends ComboBoxCellEditor
	{
		public ComboCellEditor(Table argsTable, String[] dataTypes, int readOnly)
		{
			super(argsTable, dataTypes, readOnly);
		}

	}

	/**
	 * Each method maps the property string to a column by its position in argsColumnNames, with -1
	 * when nothing matches.
	 */
	public class DataTypeCellModifier implements ICellModifier
	{
		public Object getValue(Object element, String property)
		{
			int columnIndex = -1;

			for (int i = 0; i < argsColumnNames.length; i++)
			{
				if (argsColumnNames[i].equals(property))
				{
					columnIndex = i;
				}
			}

			ArgumentInfo argument = (ArgumentInfo) element;
			Object result = null;

			switch (columnIndex)
			{
				case 0 :
					result = argument.argumentInfo.getName();
					break;
				case 1 :
					// The combo editor expects an Integer index.
					result = argument.comboValue;
					break;
				default :
					break;
			}

			return result;
		}

		public void modify(Object element, String property, Object value)
		{
			int columnIndex = -1;
			
			for (int i = 0; i < argsColumnNames.length; i++)
			{
				if (argsColumnNames[i].equals(property))
				{
					columnIndex = i;
				}
			}

			// Here the viewer passes the TableItem, not the ArgumentInfo, so the row object comes
			// from the item's data.
			TableItem item = (TableItem) element;
			ArgumentInfo arg = (ArgumentInfo) item.getData();
			switch (columnIndex)
			{
				case 0 :
					break;
				case 1 :
					updatecomboValue(arg,(Integer)value);
					break;
				default :
					break;
			}
			// Refreshes the row so the type column shows the new entry.
			argsTableViewer.update(arg, null);
		}

		public boolean canModify(Object element, String property)
		{
			int columnIndex = -1;
			
			for (int i = 0; i < argsColumnNames.length; i++)
			{
				if (argsColumnNames[i].equals(property))
				{
					columnIndex = i;
				}
			}
			
			ArgumentInfo argument = (ArgumentInfo) element;
			
			switch (columnIndex)
			{
				case 1 :
					// Arguments listed in urlParams keep their type; every other cell reports
					// modifiable, and the name column has no editor anyway.
					if(urlParams != null && urlParams.contains(argument.argumentInfo.getName()))
					{
						return false;
					}
					break;
				default :
					break;
			}
			return true;
		}
	}
}
