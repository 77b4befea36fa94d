/*
 * Shows an operation's arguments in a three-column table (name, type, value) where the user picks
 * each argument's type from a combo and enters its value through a text-plus-button cell editor
 * that can open a multiline or file-picking dialog. Every edit goes into the page model through
 * its setters, and any InvalidArgumentException is routed to updateErrors, which sets the page
 * message and recomputes page completion from the model. Values, plus subclass-chosen extra keys,
 * are saved to and restored from a plugin dialog-settings section named project|service|operation.
 * The table and viewer stay null until createArgsTable runs, so the methods that touch them check
 * for that first. On macOS Cocoa both cell editors are wrapped in small composites that shift and
 * enlarge their bounds.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.internal.invokers.JSONValidator;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.FlexValueDialogEditor;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.type.Type;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractTestuiWizardPageTwo extends AbstractTestuiWizardPage
{
	/**
	 * Holds the subclass-supplied help text; created first in createPageControls so it sits above
	 * the subclass controls.
	 */
	private Link _topHelpTextControl  = null;
	// for the GUI
	private Table _argsTable = null;
	private TableViewer _argsTableViewer = null;
	private TypeCellComboBoxEditor _comboBoxTypeCellEditor = null;	
	/**
	 * These names double as the viewer's column properties, and ArgumentsCellModifier turns a
	 * property back into an index by its position here, so reordering this array changes which
	 * column each case handles.
	 */
	public String[] _argsTableColumnNames = {"Argument Name", "Select Type", "Enter Value"};
	
	/**
	 * Created at most once, only on macOS when the argument list is empty, and released in
	 * dispose.
	 */
	private Color macTableColor = null;
		
	/**
	 * True for macOS on any windowing system other than carbon; it selects the wrapping
	 * cell-editor composites and the fixed row height.
	 */
	private static final boolean isCocoa;
	static {
		isCocoa = (Platform.getOS().equals("macosx") && (!Platform.getWS().equals("carbon")));    
	}
	
	/**
	 * Constructor for the class.
	 * 
	 * @param pageName
	 */
	public AbstractTestuiWizardPageTwo(String pageName)
	{
		super(pageName);
		setTitle(Messages.getString("AbstractTestuiWizardPageTwo.CreateNewDataType"));
	}
	
	/**
	 * When the page is shown, sets the description, selects the first row and opens its value
	 * editor, then checks every argument value.
	 */
	public void setVisible(boolean bVisible) 
	{

		super.setVisible(bVisible);
		
		if(bVisible)
		{
			setDescription(getDescriptionMessage());
			
			// The table check matters because the table exists only after createArgsTable; column
			// 2 is the value column.
			if (getModel().getArguments().size() > 0 && _argsTable != null) 
			{
				_argsTable.select(0);
				_argsTable.showColumn(_argsTable.getColumn(0));
				
				// Open the value cell editor for the first argument.
				_argsTableViewer.editElement(getModel().getArguments().get(0), 2); // value
			}
			
			// Only a failure changes the message here; when all values pass, whatever message is
			// already shown stays.
			try 
			{
				getModel().validateAllArgumentValues();				
			} 
			catch (InvalidArgumentException e) 
			{
				updateErrors(e);
				updatePageComplete();
			}
		}
	}
	
	@Override
	protected Layout getMainControlLayout() {
		return null;
	}
	
	@Override
	protected void createPageControls(Composite container )
	{
		// The order matters: the help link comes first so it is laid out above the subclass
		// controls, and settings are restored before the refresh so the restored values appear in
		// the cells.
		createTopHelpTextControl( container );
		
		doCreatePageControls(container);
		
		restoreDialogSettings();
		
		refreshArgumentViewer();
	}
	
	/**
	 * Creates the Operation Label
	 * @param container
	 */
	protected void createOperationLabel(Composite container)
	{
		// Two-column grid: a fixed caption on the left and the operation's expression on the
		// right, limited to a 450-pixel width hint.
		Composite c = new Composite(container, SWT.NONE);
		c.setLayout( new GridLayout(2, false ) ); 
		StyledText operationLabel = SWTUtil.getStyledText(c);
		operationLabel.setText( Messages.getString("OperationInputOutputPage.OperationText")  );
		GridData gridData = new GridData( SWT.BEGINNING, SWT.TOP, true, false );
		gridData.widthHint = -1;
		gridData.heightHint = -1;
		operationLabel.setLayoutData(gridData);
		
		StyledText operationLabel2 = SWTUtil.getStyledText(c);
		
		GridData gd = new GridData( SWT.BEGINNING, SWT.TOP, true, false ); 
		gd.widthHint = 450;
		operationLabel2.setLayoutData(gd);
		
		operationLabel2.setText(DCRADServiceUtility.getOperationExpression( _operation ));						
	}
	
	/**
	 * Reloads every cell from the model, then selects the first row and opens its value editor; it
	 * does nothing when there are no arguments or the table has not been built yet.
	 */
	protected void refreshArgumentViewer()
	{
		if (getModel().getArguments().size() > 0 && getArgsTable() != null )
		{
			getArgsTableViewer().refresh(); // make sure the values are reloaded.					
			getArgsTable().select(0);
			getArgsTableViewer().editElement( getModel().getArguments().get( 0 ), 2 ); // value
		}		
	}
	
	// Implementation below here makes the code modular
	protected abstract String getCustomTopHelpMessage();
	
	protected abstract void doCreatePageControls(Composite container);
	
	protected abstract String getDescriptionMessage();
	
	protected abstract String[] getDialogSettingsKeys();
	
	protected abstract Map<String, String> getDialogSettingsToBeSaved();
	
	protected abstract void setDialogSettingsFromCache(Map<String, String> cache);
	
	/**
	 * A null exception clears the message; in both cases page completion is taken from the model's
	 * enableNext, not from whether an error was passed in.
	 */
	protected void updateErrors( InvalidArgumentException ex )
	{
		if ( ex != null )
		{
			super.setMessage( ex.getMessage(), IMessageProvider.ERROR );
		}
		else
		{
			super.setMessage( null );
		}
		
		setPageComplete( getModel().enableNext() );
	}

	protected Table getArgsTable() 
	{
		return _argsTable;
	}
	
	protected TableViewer getArgsTableViewer() 
	{
		return _argsTableViewer;
	}
	
	protected void createArgsTable(Composite container) 
	{
		
		// Single selection, so the cell editors can treat the viewer's first selected element as
		// the row being edited.
		_argsTable = new Table(container, SWT.SINGLE | SWT.BORDER
				| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.HIDE_SELECTION);
		
		// Fixed table height per platform.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false );
		// Only Windows and macOS get a height hint; every other OS keeps the grid's computed
		// height.
		if ( Platform.getOS().equals( Platform.OS_WIN32 ) )
    		gd.heightHint = 100;
		else if ( Platform.getOS().equals( Platform.OS_MACOSX ) )
    		gd.heightHint = 140;
    	_argsTable.setLayoutData( gd );
    	
    	// On Cocoa every row is measured at 16 pixels through a MeasureItem listener.
    	if (isCocoa)
    	{
    		Listener listener = new Listener() 
    		{
				public void handleEvent(Event event) 
				{
					event.height = 16;
				}
    		};
    		_argsTable.addListener(SWT.MeasureItem, listener );
    	}
    	
		_argsTable.setLinesVisible(true);		
		_argsTable.setHeaderVisible(true);
				
		TableColumn column1 = new TableColumn(_argsTable, SWT.LEFT, 0);
		column1.setText(Messages.getString("AbstractTestuiWizardPageTwo.ArgumentName"));
		column1.setWidth(150);
				
		TableColumn column2 = new TableColumn(_argsTable, SWT.LEFT, 1);
		column2.setText(Messages.getString("AbstractTestuiWizardPageTwo.SelectType"));
		column2.setWidth(100);
		
		TableColumn column3 = new TableColumn(_argsTable, SWT.LEFT, 2);
		column3.setText(Messages.getString("AbstractTestuiWizardPageTwo.EnterValue"));
		column3.setWidth(200);
						
		createArgsTableViewer();
	}
	
	private void createTopHelpTextControl(Composite container)
	{
		_topHelpTextControl = new Link( container, SWT.NONE);
		_topHelpTextControl.setText( getCustomTopHelpMessage() );
		GridData introLinkControlLd = new GridData();
		introLinkControlLd.grabExcessHorizontalSpace = true;
		// The link is given 75 pixels more width than the wizard's shared maximum width.
		introLinkControlLd.widthHint = TestuiWizardConstants.MAX_WIDTH + 75;
		_topHelpTextControl.setLayoutData( introLinkControlLd );
	}

	private void createArgsTableViewer() 
	{
		// Builds the viewer over the table, wires keyboard and mouse cell editing, sets the
		// model's argument list as input and installs one editor per column.
		_argsTableViewer = new TableViewer(_argsTable);
		// With hash lookup the viewer maps elements to rows through a hash table, so ArgumentInfo
		// equality and hashing decide which row an element belongs to.
		_argsTableViewer.setUseHashlookup(true);// optimization
		
		// set editor properties..
		_argsTableViewer.setColumnProperties( _argsTableColumnNames );
		_argsTableViewer.setContentProvider(new ArgsContentProvider());
		_argsTableViewer.setLabelProvider(new ArgsLabelProvider());
		
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(_argsTableViewer, new FocusCellOwnerDrawHighlighter(_argsTableViewer));
	    
	    // An editor opens on double-click, tab traversal, programmatic editElement (used by
	    // setVisible and refreshArgumentViewer) or the space key; a single click alone does not
	    // open one.
	    ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(_argsTableViewer) 
	    {
	        protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) 
	        {
	    		return (((event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) || 
	    				 (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) || 
	    				 (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC) || 
	    				 ((event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) && (event.keyCode == ' '))) ? true : false);
	    	}
	    };
	    
	    // Tab moves across columns and on to neighbouring rows, and the keyboard can activate
	    // editors.
	    int feature = ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION;
	    
	    TableViewerEditor.create( _argsTableViewer, focusCellManager, actSupport, feature );
		
		// The content provider ignores this input and rereads the model's list each time, so a
		// refresh picks up changes to the list.
		_argsTableViewer.setInput( getModel().getArguments());		

	   	// create the cell editors
		CellEditor[] editors = new CellEditor[3];
		// No editor for the name column, so names cannot be edited even though canModify accepts
		// every column.
		editors[0] = null; // name
		
		// Sort the arguments combo data
		Arrays.sort( getModel().getTypesForArguments(), Collator.getInstance() );
		
		_comboBoxTypeCellEditor = new TypeCellComboBoxEditor( _argsTable, getModel().getTypesForArguments(), SWT.READ_ONLY );
		
		editors[1] = _comboBoxTypeCellEditor; // type
		CustomFlexValueDialogEditor editor = new CustomFlexValueDialogEditor(_argsTable);
		editor.setValidator(new ArgumentValidator());
						
		editors[2] = editor; // values
		_argsTableViewer.setCellEditors(editors);		
	
		_argsTableViewer.setCellModifier(new ArgumentsCellModifier());  
		
		// An empty argument list gets a grey background so the table reads as having nothing to
		// edit.
		if (getModel().getArguments().size() == 0)
		{			
			if ("macosx".equals(Platform.getOS()))
			{
				if (macTableColor == null)
				{  	
					// The colour is created only once and reused on later calls.
					macTableColor = SWTUtil.createColor( 209, 209, 209 );
				}
				_argsTable.setBackground(macTableColor);
			}			
			else
			{
				_argsTable.setBackground(SWTUtil.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
			}
		}
	}
	
	// Values are stored as they are; null becomes an empty string.
	protected String encrypt(String value )
	{
		if ( value == null )
		{
			return "";
		}
		
		return value;
	}
	
	/**
	 * The read-side counterpart of encrypt used by restoreDialogSettings, with the same
	 * null-to-empty rule.
	 */
	protected String decrypt(String value )
	{
		if ( value == null )
		{
			return "";
		}
		
		return value;
	}
	
	/**
	 * Reads the section named project|service|operation; without such a section the model fills in
	 * default values and nothing else is restored.
	 */
	private void restoreDialogSettings()
	{
		IActionScriptProject activeProject = ServicesManager.getInstance( ).getActiveProject( );
		String strProjectName = activeProject.getProject().getName();
		String strServiceName = this._operation.getService().getName();
		String strOperationName = this._operation.getName();
		String strSeparator = "|";

		String strKey = strProjectName + strSeparator + strServiceName + strSeparator + strOperationName;

		IDialogSettings settings = DCRADPlugin.getDefault().getDialogSettings().getSection(strKey);
		if (settings == null)
		{
			getModel().fillArgumentsWithDefaultValues();
			return;
		}
		
		// A missing SaveInput key reads as false, so the argument values are skipped while
		// subclass keys are still restored below.
		Boolean bSaveCheck = settings.getBoolean("SaveInput");		
		if (bSaveCheck)
		{
			String args[] = settings.getArray("ArgumentsArray");
			
			// Saved entries come in triples per argument: value, single-line value, blob file
			// name; only the first and third are read back, so with two arguments the second reads
			// entries 3 and 5.
			int nCount = 0;
			if(args != null)
			{
				for (ArgumentInfo argument : getModel().getArguments())
				{
					// Stops once the saved array runs short for the remaining arguments; a 3-entry
					// array with two arguments breaks on the second pass because 3 + 2 > 3, and
					// those arguments keep their current values.
					if (nCount + 2 > args.length)	// incase args[] is smaller
					{
						break;
					}
								
					argument.setArgumentValue( decrypt(args[nCount]) );
					argument.setArgumentBlobFileName( decrypt(args[nCount+2]) );
					nCount += 3;
				}
			}
		}
	
		// Each subclass key is read from the same section, and a key never saved maps to null; the
		// subclass is called only when it declares at least one key.
		Map<String,String> m = new HashMap<String,String>();
		String[] keys = this.getDialogSettingsKeys();
		
		if ((keys != null) && (keys.length > 0))
		{
			for (String k : keys)
			{
				m.put(k, settings.get(k));
			}
		
			this.setDialogSettingsFromCache(m);
		}
	}
	
	/**
	 * Writes this operation's values under the same project|service|operation name that
	 * restoreDialogSettings reads, creating the section on first save.
	 */
	public void saveDialogSettings()
	{
		// Project
		IActionScriptProject activeProject = ServicesManager.getInstance( ).getActiveProject( );
		String prjName = activeProject.getProject().getName();
		String sectionName = prjName + "|" + this._operation.getService().getName() + "|" + this._operation.getName();
		
		IDialogSettings settings = DCRADPlugin.getDefault().getDialogSettings().getSection(sectionName);
		if(settings == null)
		{
			settings = DCRADPlugin.getDefault().getDialogSettings().addNewSection(sectionName);
		}
		
		settings.put("SaveInput", true);
	
		// Three entries per argument, so two arguments give a six-entry array in the order
		// restoreDialogSettings expects.
		String args[] = new String[getModel().getArguments().size() * 3];
		int nCount = 0;
		for (ArgumentInfo argument : getModel().getArguments())
		{
			args[nCount++] = encrypt( argument.getArgumentValue() );
			args[nCount++] = encrypt( argument.getNoNewLineArgumentValue() );
			args[nCount++] = encrypt( argument.getArgumentBlobFileName() );
		}
		settings.put("ArgumentsArray", args);
		
		Map<String,String> m = this.getDialogSettingsToBeSaved();
		if (m != null && m.size() > 0)
		{
			for (Map.Entry<String,String> m2 : m.entrySet())
			{
				settings.put(m2.getKey(), m2.getValue());
			}
		}
		
		// Registers the section under its name in the plugin settings, replacing any section
		// already held under that name.
		DCRADPlugin.getDefault().getDialogSettings().addSection(settings);
	}
	
	
	/**
	 * Read-only combo editor for the type column; the viewer hands it type names, which it turns
	 * into combo indices, and losing focus rechecks the row's value.
	 */
	private class TypeCellComboBoxEditor extends ComboBoxCellEditor
	{
		/**
		 * Assigned only in the Cocoa path of createControl, which is the only place CellLayout is
		 * installed to use it.
		 */
		CCombo comboBox;
		
		private class CellComposite extends Composite
		{
			public CellComposite( Composite parent, int style )
			{
				super( parent, style );
			}
			
			public void setBounds( Rectangle inBounds )
			{
				// Moves the combo cell 3 pixels left and makes it one pixel wider and taller than
				// the cell bounds the viewer gives.
				inBounds.x -= 3;
				
				inBounds.width++;
				inBounds.height++;
				
				super.setBounds( inBounds );
				
				layout();
			}

		}
		
		private class CellLayout extends Layout
		{
			/**
			 * Return the preferred size of the layout.
			 */
			protected Point computeSize( Composite composite, int wHint, int hHint, boolean flushCache ) 
			{
				// A hint of -1 is SWT.DEFAULT; when both hints are given they are returned as they
				// are, otherwise the combo's own preferred size is used.
				if ((wHint != -1) && (hHint != -1))
				{
					return new Point( wHint, hHint );
				}
				
				return comboBox.computeSize( -1, -1, flushCache );
			}
			
			/**
			 * Layout the combo box.
			 */
			protected void layout( Composite composite, boolean flushCache ) 
			{
				// Width takes bounds.x and one more pixel off the client width, height is the
				// combo's preferred height plus one; a client area at x 0 and width 100 gives a
				// 99-pixel combo.
				if (AbstractTestuiWizardPageTwo.isCocoa) 
				{
					Rectangle bounds = composite.getClientArea();
					Point comboSize = comboBox.computeSize( -1, -1, flushCache );
					
					comboBox.setBounds( bounds.x, bounds.y, bounds.width - bounds.x - 1, comboSize.y + 1 );
				}
			}
			
		}
	
		@Override
		protected void focusLost() 
		{
			// The superclass runs first so the type choice can reach the model before the row's
			// stored value is rechecked against it.
			super.focusLost();
			IStructuredSelection sel = (IStructuredSelection) _argsTableViewer
					.getSelection();

			// Relies on the single-selection table having the edited row selected.
			ArgumentInfo arg = (ArgumentInfo) sel.getFirstElement();

			try {
				getModel().validateArgumentValue(arg, arg.getArgumentValue());
				updateErrors(null);
			} catch (InvalidArgumentException e) {
				updateErrors(e);
			}
		}

		/**
		 * Converts the type name to its index in the combo items.
		 */
		@Override
		protected void doSetValue(Object value) {
			// ArrayUtils.indexOf returns -1 for a name not in the type array, which leaves the
			// combo with no selection.
			super.doSetValue(ArrayUtils.indexOf(getModel()
					.getTypesForArguments(), value));
		}

		public TypeCellComboBoxEditor( Table argsTable, String[] dataTypes,
				int readOnly ) {
			super( argsTable, dataTypes, readOnly );
		}

		/*
		 (non-Javadoc)
		 * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createControl(Composite parent)
		{
			// On Cocoa the combo lives inside a CellComposite with CellLayout, and the composite,
			// not the combo, is returned as the editor control.
			if (isCocoa)
			{
				CellComposite cellComp = new CellComposite( parent, SWT.NONE );
				cellComp.setBackground( parent.getBackground() );
				cellComp.setForeground( parent.getForeground() );
				cellComp.setFont( parent.getFont() );
			
				cellComp.setLayout( new CellLayout() );
			
				comboBox = (CCombo)super.createControl( cellComp );
			
				return cellComp;
			}
		
			return super.createControl(parent);
		}
	}
	
	/**
	 * Ignores the viewer input and reads the model's argument list on every call.
	 */
	private class ArgsContentProvider implements IStructuredContentProvider 
	{

		public void inputChanged(Viewer v, Object oldInput, Object newInput) 
		{
		}

		public void dispose() 
		{
		}

		public Object[] getElements(Object parent) {			
			return getModel().getArguments().toArray();
		}
	}
		
	private class ArgsLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * Column 0 shows the argument name, 1 its type, 2 its single-line value; any other index
		 * yields an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) 
		{
			String result = "";

			ArgumentInfo argument = (ArgumentInfo)element;

			switch (columnIndex) 
			{
				case 0 :
					result = argument.getArgumentEntityInfo().getName();
					break;
				case 1 :
					result = argument.getDataType();
					break;
				case 2 :
					result = argument.getNoNewLineArgumentValue(); 
					break;
				default :
					break;
			}
			return result;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
	}
	
	// Trims the value unless the type is string or opaque.
	private String trimValue(String value, String type)
	{
		// Every type except string and opaque drops surrounding whitespace, so " 42 " typed for an
		// int is stored as "42"; string and opaque keep it.
		if (!type.equals("string") && !type.equals("opaque"))
		{
			return value.trim();
		}
		
		return value;
	}
	
	////////////////////////////////////////INNER CLASSES/////////////////////////////////////////////////////////////
	private class ArgumentValidator implements ICellEditorValidator
	{
		/**
		 * Accepts every value; the real checks happen in the model setters and in each editor's
		 * focusLost.
		 */
		public String isValid(Object value) {		
			return null;
		}
	}

	// See the _argsTableColumnNames for the basis of numbers for column index
	protected class ArgumentsCellModifier implements ICellModifier 
	{
		/**
		 * One-property arrays passed to the viewer's update so only the changed column is
		 * refreshed.
		 */
		private String[] valueChanged;
		private String[] typeChanged;
		
		public ArgumentsCellModifier()
		{
			valueChanged = new String[]{_argsTableColumnNames[2]};
			typeChanged = new String[]{_argsTableColumnNames[1]};
		}
		
		@Override
		public Object getValue(Object element, String property) 
		{
			// Maps the property name back to its position in the column names; an unknown name
			// leaves -1 and the method returns null. The type column yields the type name, which
			// TypeCellComboBoxEditor turns into an index.
			int columnIndex = -1;
			for(int i =0; i < _argsTableColumnNames.length; i++)
			{
				if(_argsTableColumnNames[i].equals(property))
				{
					columnIndex = i;
				}
			}
			
			ArgumentInfo argument = (ArgumentInfo)element;
			
			Object result = null;

			switch (columnIndex) 
			{
				case 0 :
					result = argument.getArgumentEntityInfo().getName();
					break;
				case 1 :
					result = argument.getDataType();
					break;
				case 2 :
					result = argument.getNoNewLineArgumentValue();
					break;
				default :
					break;
			}
			
			return result;
		}

		@Override
		public boolean canModify(Object element, String property) 
		{
			return true;
		}

		@Override
		public void modify(Object element, String property, Object value) 
		{
			int columnIndex = -1;
			for(int i =0; i < _argsTableColumnNames.length; i++)
			{
				if(_argsTableColumnNames[i].equals(property))
				{
					columnIndex = i;
				}
			}
			
			// Unlike getValue, modify receives the TableItem rather than the element, so the
			// argument is taken from the item's data.
			TableItem item = (TableItem)element;
			ArgumentInfo argument = (ArgumentInfo)item.getData();

			switch (columnIndex) 
			{
				case 1 :
					try 
					{
						// The value is the combo's Integer index into the sorted type array.
						getModel().setArgumentType( argument, getModel().getTypesForArguments()[ ( ( Integer ) value ).intValue()] );
						updateErrors(null);
					} 
					catch (InvalidArgumentException e) 
					{
						updateErrors(e);
					}
					finally
					{
						// Done in finally so the cell is redrawn whether the model accepted or
						// rejected the change.
						_argsTableViewer.update(argument, typeChanged);
					}
					break;
										
				case 2 :
					try 
					{
						getModel().setArgumentValue( argument, ( String )value );
						updateErrors(null);
					} 
					catch (InvalidArgumentException e) 
					{
						updateErrors(e);
					}
					finally
					{
						_argsTableViewer.update(argument,valueChanged);
					}
					break;
					
				default :
					break;
			}
		}
	}
	
	/**
	 * Value-column editor: a text field with a button from FlexValueDialogEditor; the button opens
	 * MultilineInputDialog, typing on blob arguments is redirected to the button, and losing focus
	 * validates and applies the text.
	 */
	private class CustomFlexValueDialogEditor extends FlexValueDialogEditor
	{
		// delegating control
		Control subControl;
		/**
		 * True except while doSetFocus is inside its own first call.
		 */
		private boolean flag = true;

		private class CellComposite extends Composite
		{
			public CellComposite( Composite parent, int style )
			{
				super( parent, style );
			}
			
			public void setBounds( Rectangle inBounds )
			{
				// Moves the value cell 3 pixels left and one pixel taller; unlike the combo cell
				// its width stays the same.
				inBounds.x -= 3;
				
				inBounds.height++;
				
				super.setBounds( inBounds );
				
				layout();
			}

		}

		public CustomFlexValueDialogEditor(Composite parent)
		{
			super( parent );
		}
		
		protected void doSetFocus() 
		{
			// Select the value text once; the flag guards against re-entry.
			if (flag)
			{
				flag = false;
				selectValueText();
				super.doSetFocus();
				// Reset so the next focus request selects the text again.
				flag = true;
			}
			else
			{
				super.doSetFocus();
			}
		}
		
		/*
		 (non-Javadoc)
		 * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createControl( Composite parent )
		{
			if (isCocoa)
			{
				CellComposite cellComp = new CellComposite( parent, SWT.NONE );
				cellComp.setBackground( parent.getBackground() );
				cellComp.setFont( parent.getFont() );
				cellComp.setForeground( parent.getForeground() );
		
				// The editor's real control sits inside the composite and is sized to its whole
				// client area by the layout below.
				subControl = super.createControl( cellComp );
		
				cellComp.setLayout( new Layout() 
				{  		                                           						                                        						                                           						                                           
					protected void layout( Composite composite, boolean flushCache ) 
					{  		                                           							
						// Layout can run while the cell is being torn down, so a disposed
						// composite is skipped and measures as zero.
						if ( composite.isDisposed() )
						{
							return;
						}
						
						Rectangle bounds = composite.getClientArea();
						subControl.setBounds( bounds );	                    
					}  	               
			
					protected Point computeSize( Composite composite, int wHint, int hHint, boolean flushCache ) 
					{  	                        
						if ( composite.isDisposed() )
						{
							return new Point( 0, 0 );
						}
						
						return subControl.computeSize( -1, -1, flushCache );
					}  	               
				} );
		
				return cellComp;
			}
			else
			{
				return super.createControl( parent );
			}
		}
		
		@Override
		protected Control createContents(Composite cell) 
		{
			Control ctrl = super.createContents(cell);
			// Escape and Enter pass through; for a blob argument any other key calls the button's
			// first Selection listener with a synthesized event instead of editing the text.
			getTextControl().addKeyListener(new KeyAdapter() 
			{
				public void keyPressed(KeyEvent e) 
				{
					if (e.character == '\033')
					{
						return;
					}
					
					if (e.character == '\r')
					{
						return;
					}

					IStructuredSelection sel = (IStructuredSelection)_argsTableViewer.getSelection();
					ArgumentInfo arg = (ArgumentInfo)sel.getFirstElement();
					
	            	// An argument counts as blob when its data type equals the ActionScript type
	            	// mapped from "blob"; the same test is used in the dialog.
	            	if (arg.getDataType().equals(FiberToASTypeMap.getASType( "blob" ) ) ) 
					{
	            		Listener[] listeners = getButtonControl().getListeners( SWT.Selection );
						if (listeners.length != 0)
						{
							Listener l = listeners[ 0 ];
							Event e1 = new Event();
	
							e1.type = SWT.Selection;
							e1.widget = getButtonControl();
							l.handleEvent( e1 );
							
							return;
						}
	            	}
				}
			});
			
			return ctrl;
		}

		@Override
		protected void focusLost() 
		{
			// Runs only while the text field is showing; it validates the typed text, not the
			// stored value, and applies the editor value whether or not validation passed.
			if (getTextControl().getVisible())
			{
				IStructuredSelection sel = (IStructuredSelection) _argsTableViewer.getSelection();

	            ArgumentInfo arg = (ArgumentInfo)sel.getFirstElement();

	            try 
	            {
					getModel().validateArgumentValue( arg, getTextControl().getText() );
					updateErrors(null);
				} 
	            catch (InvalidArgumentException e) 
				{
					updateErrors(e);
				}

	            fireApplyEditorValue();
			}
		}
		
		@Override
		protected void updateContents(Object value)
		{
			// A null value shows as empty text.
			String val = value != null ? value.toString() : "";
			
			getTextControl().setText(val);
		}
		
		// Builds a sample JSON-like value listing the properties of the entity.
		private String constructSampleValueForEntity(IComplexType argumentType, int level)
		{
			IComplexEntityType argumentEntity = (IComplexEntityType)argumentType;
			Collection<DataProperty> dp = argumentEntity.getDataProperties();		
			IActionScriptProject project =  ServicesManager.getInstance( ).getActiveProject( );					
			String strTab = "";
			for ( int i=0 ; i < level ; i ++ )
			{
				strTab += "\t";
			}
			
			// Tabs are repeated level times, the braces are indented one tab less, so level must
			// be at least 1; level 1 puts the opening brace at column 0 and properties one tab in.
			String strValue = strTab.substring( 0,  level - 1 ) + "{\n";
			boolean lastPropertyIsSimple = true;
			
			Type type;
			for (DataProperty p : dp)
			{
				type = p.getType();
				
				// An entity property writes its name and a colon, then a nested block built at the
				// next level from the type that the active project resolves for it.
				if (type.isEntity())
				{
					// Entity Type
					strValue +=  strTab + p.getName() + ":\n" +			
					constructSampleValueForEntity(ServicesManager.getInstance().getType( project, p.getTypeExpression() ),  level + 1);
					lastPropertyIsSimple = false;
				}
				else
				{
					strValue +=  strTab + p.getName() + ":" + "," + "\n";
					lastPropertyIsSimple = true;
				}
			}
			
			// remove "," from last line if last property is simple
			if (lastPropertyIsSimple)
			{
				// Drops the trailing ",\n" of the last simple line; at level 1 with simple
				// properties a and b, "{\n\ta:,\n\tb:,\n" becomes "{\n\ta:,\n\tb:" and the closing
				// line makes it "{\n\ta:,\n\tb:\n}".
				strValue = strValue.substring( 0, strValue.length() - 1 - 1 ) /* -1 is for '\n'*/ ;
			}
			
			return  strValue + "\n" + strTab.substring( 0,  level - 1 ) + "}";

		}
		
		@Override
		protected Object openDialogBox(Control cellEditorWindow) 
		{
			// Picks the dialog's starting text, runs the dialog, writes the result to the model
			// and returns the argument's single-line value for the cell.
			IStructuredSelection sel = (IStructuredSelection)_argsTableViewer.getSelection();
            ArgumentInfo arg = (ArgumentInfo)sel.getFirstElement();
            String strValue = getTextControl().getText();
            
            // A complex argument whose entity type is known and whose text is empty or the "Enter
            // Value" placeholder starts from a generated sample listing its properties.
            if ((arg.isComplex()) && (!( arg.getArgumentEntity() instanceof IUnknownType)) 
            		&& ((strValue.compareTo( "" ) == 0) || (strValue.compareTo( "Enter Value" ) == 0 )))
            {
            	strValue = constructSampleValueForEntity((IComplexEntityType)arg.getArgumentEntity(),  1);
            }
            // Do not set the no new line argument value.
            else if( strValue.compareTo( arg.getNoNewLineArgumentValue() ) == 0 )
        	{
            		// The text field holds the single-line form, so when it is unchanged the
            		// dialog gets the full value with its line breaks instead.
            		strValue = arg.getArgumentValue();
        	}
            
            String strInputText;
            if(!arg.isComplex())
            {
            	strInputText = Messages.getString("OperationInputOutputPage.InputText");
            }
            else
            {
            	strInputText = Messages.getString("OperationInputOutputPage.InputComplexText");
            }
            
            // The JSONValidator wraps the argument; the dialog's constructor reads the argument
            // back from it.
            MultilineInputDialog dialog = new MultilineInputDialog(cellEditorWindow.getShell(),
			                                               Messages.getString("OperationInputOutputPage.InputTitle"),
			                                               strInputText,
			                                               strValue,
			                                               new JSONValidator(arg));

			
            if (dialog.open() == Window.OK) 
			{	
            	try 
            	{
            		// Set binary data in the case of the blob dialog.
            		if (arg.getDataType().equals(FiberToASTypeMap.getASType( "blob" ) ) ) 
            		{
    					// The text value becomes the byte array's default toString, while the
    					// bytes and the chosen file name are stored through
    					// setBinaryArgumentValue.
    					getModel().setArgumentValue(arg, dialog.blobValue.toString());
    					getModel().setBinaryArgumentValue( arg, dialog.blobValue, dialog.blobFileName );
    				}
            		else
            		{
            			// Non-blob values are trimmed by the same type rule used during the
            			// dialog's validation.
            			getModel().setArgumentValue(arg, trimValue( dialog.getValue(), arg.getDataType() ) );
            		}
    				
    				updateErrors( null );
    			} 
            	catch (InvalidArgumentException e) 
    			{
    				updateErrors(e);
    			}
			}
                            
            // All columns are refreshed, whether or not the dialog was confirmed.
            _argsTableViewer.update(sel.getFirstElement(),_argsTableColumnNames);            
            
            return arg.getNoNewLineArgumentValue();
		}
	}
	
	/*
	 * A new input dialog to enable multiple lines in the dialog.
	 */
	private class MultilineInputDialog extends InputDialog 
	{
		// filename to be set when a file is chosen
		public String blobFileName;
	
		// Label to display an example when the complex dialog is opened.
		private StyledText exampleText;
		// True if the argument is complex and needs an example to be displayed
		private final boolean complexArg;
		// Argument to be wrapped
		private ArgumentInfo argumentInfo;
		
		// Controls for a binary input dialog
		private Button browseButton;
		/**
		 * File path field of the blob form; createButtonsForButtonBar focuses it and okPressed
		 * reads it, both only for blob arguments.
		 */
		private Text text;
		
		// the blob data
		public byte[] blobValue;
		
		/**
		 * Constructor
		 * parentShell
		 * dialogTitle - the title of the dialog
		 * dialogMessage - the message that will appear on the dialog, e.g. Input Data
		 * initialValue - the initial value displayed (could be binary data placeholder)
		 */
		public MultilineInputDialog(Shell parentShell, String dialogTitle,
				String dialogMessage, String initialValue, IInputValidator validator) {
			super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
			// The validator must be a JSONValidator, since the argument and its complexity are
			// taken from it here.
			argumentInfo = ((JSONValidator) validator).getArgument();
			complexArg = argumentInfo.isComplex();
		}
				
		protected void validateInput() 
		{
			String errorMessage = null;
			if (getValidator() != null) {
				// Validates the trimmed text, so the check sees the same value that openDialogBox
				// stores.
				errorMessage = getValidator().isValid(trimValue( getText().getText(), argumentInfo.getDataType()));
			}
			
			setErrorMessage(errorMessage);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) 
		{
			Control control;
			GridData gridData = null;
			// Blob arguments get a file-picker form instead of the text area.
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType( "blob" ) ) ) 
			{
				control = createBlobDialogArea(parent);
				gridData = new GridData(GridData.FILL_BOTH);
			} 
			else 
			{	
				control = super.createDialogArea(parent);
				gridData = new GridData(GridData.FILL_BOTH);
				gridData.heightHint = 135;
				gridData.widthHint = 250;
				getText().setLayoutData(gridData);
				
				// Reuses the dialog area's own layout data, widened and heightened further when an
				// example is shown for complex arguments.
				gridData = (GridData) control.getLayoutData();
				
				if(complexArg)
				{					
					exampleText = new StyledText((Composite)control, SWT.WRAP | SWT.READ_ONLY);
					exampleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					exampleText.setBackground(exampleText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
										
					String strExample = Messages.getString("OperationInputOutputPage.Example");								
					exampleText.setText( strExample );
					
					StyleRange styleRange = new StyleRange();
					styleRange.start = 0;
					styleRange.length = strExample.length();
					styleRange.foreground = parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
					exampleText.setStyleRange(styleRange);
					
					gridData.widthHint = 500;
					gridData.heightHint = 420;
				}
				else
				{
					gridData.widthHint = 450;
					gridData.heightHint = 250;
				}
			}
			control.setLayoutData(gridData);
			return control;
		}
		
		@Override
		protected void okPressed() 
		{
			// For blob arguments the path must exist; the whole file is then read into blobValue
			// and blobFileName is set only after a successful read. Any failure shows an error and
			// keeps the dialog open.
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType( "blob" ) ) ) 
			{				
				File file = new File( text.getText() );
				if (! file.exists() )
				{
					MessageDialog.openError( getShell(),Messages.getString("AbstractTestuiWizardPageTwo.SelectFileMessageTitle"), Messages.getString("AbstractTestuiWizardPageTwo.SelectFileMessage") );
					return;
				}
				
				try (RandomAccessFile raFile = new RandomAccessFile( text.getText(), "r"))
				{
					// The file length is cast to int to size the buffer.
					blobValue = new byte[ (int) raFile.length() ];
					raFile.read( blobValue );
					blobFileName = text.getText();
															
				} 
				catch (IOException e) 
				{
					DCRADPlugin.log( e.getLocalizedMessage(), e );
					
					MessageDialog.openError( getShell(),Messages.getString("AbstractTestuiWizardPageTwo.SelectFileMessageTitle"), Messages.getString("AbstractTestuiWizardPageTwo.UnableToReadFileMessage") );
					return;
				}
			}
			
			// Non-blob arguments reach this directly, and the superclass keeps the text as the
			// dialog value.
			super.okPressed();
		}
		
		@Override
		protected void createButtonsForButtonBar(Composite composite)
		{
			// Blob forms get plain OK and Cancel buttons; the file field already exists because
			// the dialog area is created before the button bar.
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType( "blob" ) ) ) 
			{
				createButton( composite, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true );
				
		        createButton( composite, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false );
		        
		        // give focus to the file field
		        text.setFocus();
			}
			else
			{
				super.createButtonsForButtonBar( composite );
			}
		}
		
		@Override
		protected void buttonPressed(int buttonId) 
		{
			// For blob arguments OK goes through this class's okPressed and Cancel closes; any
			// other button id is ignored.
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType( "blob" ) ) ) 
			{
				if (buttonId == IDialogConstants.OK_ID)
				{
					okPressed();
				} 
				
				else if (IDialogConstants.CANCEL_ID == buttonId)
				{
					cancelPressed();
				}
			}			
			else
			{
				super.buttonPressed( buttonId );
			}
		}
	

		/**
		 * Three-column grid: a wrapped message spanning all columns, then a label, the file path
		 * field and a Browse button on one row.
		 */
		private Control createBlobDialogArea(Composite parent) 
		{
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout( 3, false );
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			applyDialogFont(composite);
	
			Label labelDialogMessage = new Label( composite, SWT.WRAP );
			labelDialogMessage.setText( Messages.getString("AbstractTestuiWizardPageTwo.SelectFileLabel") ); //$NON-NLS-1$
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			data.horizontalSpan = 3;
			labelDialogMessage.setLayoutData(data);
			labelDialogMessage.setFont( parent.getFont() );
	
			Label label = new Label( composite, SWT.WRAP );
			label.setText( Messages.getString("AbstractTestuiWizardPageTwo.SelectFile") ); //$NON-NLS-1$
			label.setFont( parent.getFont() );
	
			text = new Text( composite, SWT.SINGLE | SWT.BORDER );
			// Starts with the argument's previously chosen file name.
			text.setText( argumentInfo.getArgumentBlobFileName() );
	
			GridData textData = new GridData(GridData.GRAB_VERTICAL
					| GridData.VERTICAL_ALIGN_CENTER);
			textData.widthHint = 300;
			text.setLayoutData(textData);
					
			browseButton = new Button(composite,SWT.NONE);
			browseButton.setText(Messages.getString("AbstractTestuiWizardPageTwo.Browse")); //$NON-NLS-1$
			
			browseButton.addSelectionListener(new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e) 
				{
					browseForFile();
				}
			});
										
			applyDialogFont(composite);
	
			return composite;
		}
		
		private void browseForFile()
		{
			FileDialog dialog = new FileDialog( getShell(), SWT.OPEN );
			// The file dialog opens in the active project's absolute output folder.
			dialog.setFilterPath( DCRADUtility.getActiveProjectSettings().get( ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER ) );
			
			String result = dialog.open();
			// Cancelling returns null and leaves the field unchanged; a chosen path is written in
			// the operating system's form.
			if (result != null)
			{
				Path path = new Path(result);
				text.setText( path.toOSString() );
			}
		}

		@Override
		protected int getInputTextStyle() 
		{
			// Multi-line wrapped text with both scroll bars, so complex values can span several
			// lines.
			return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP;
		}
	}


	
	/*
	 * Call when the container is disposed, to ensure resources are clean up 
	 */
	 public void dispose()
	 { 
		 // The grey macOS colour is the only resource this page creates itself, and it exists only
		 // if the argument table was empty on macOS.
		 if ((macTableColor != null) && (! macTableColor.isDisposed()))
		 {
			 macTableColor.dispose();
		 }
		 		 
		 super.dispose();
	 }
}
