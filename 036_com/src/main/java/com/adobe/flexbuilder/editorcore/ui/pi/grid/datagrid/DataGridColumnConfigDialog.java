/*
 * Shows a resizable dialog for editing the columns of a data grid design item. The left pane lists
 * column nodes and has add, delete, up and down buttons. The right pane stacks either the standard
 * and advanced sections in tabs, or a message shown when there are no columns. The constructor
 * sets the grid kind (MX, advanced or Spark) from the component's class name, passes the data
 * provider's field names and the available renderers to both sections, and looks up the column
 * tag's attributes. Edits change only the in-memory modelNodes and deletedNodes lists; OK runs a
 * code generator that writes them back, while the Mediator and MessageArea inner classes tie the
 * sections and the validation messages to the list.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.ColumnConfigContentManager;
import com.adobe.flexbuilder.editorcore.ui.pi.IColumnConfigContentProvider;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.SWCIconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.dialogs.DialogMessageArea;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DataGridColumnConfigDialog extends TrayDialog
{
	/**
	 * Attribute names for column tags and for the grid. Only DG_DATAPROVIDER is read here, when
	 * initialise asks the content provider for the data provider's field names. These fields are
	 * public and not final, so any code can reassign them.
	 */
	public static String DG_COLUMN_DATAFIELD = "dataField"; //$NON-NLS-1$
	public static String DG_COLUMN_HEADERTEXT = "headerText"; //$NON-NLS-1$
	public static String DG_COLUMN_ID = "id"; //$NON-NLS-1$
	public static String DG_COLUMN_DATATIPFIELD = "dataTipField"; //$NON-NLS-1$
	public static String DG_DATAPROVIDER = "dataProvider"; //$NON-NLS-1$
	
	/**
	 * Width hint for the column list, returned by getLastRightWidth and applied in
	 * layoutTreeAreaControl. It is static, so every dialog instance shares it, and nothing here
	 * changes it from 120.
	 */
	private static int lastTreeWidth = 120;
	
	private ColumnViewer sourceEditorViewer = null; 
	/**
	 * Builds the dialog on the active workbench window's shell. create runs before open so that
	 * the list widget exists; selecting row 0 both in the SWT list and through the mediator makes
	 * the sections show the first column when the dialog appears. With no columns,
	 * createListContents has already given the sections a dummy node.
	 */
	public static void show(IDesignItem designItem, ColumnViewer sourceEditorViewer)
	{
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		DataGridColumnConfigDialog dataGridColumnDialog = new DataGridColumnConfigDialog(activeShell, designItem);
		// When a source editor viewer is given, okPressed cancels its in-place editing before
		// generating code.
		if(sourceEditorViewer != null)
			dataGridColumnDialog.setSourceEditorViewer(sourceEditorViewer);
		dataGridColumnDialog.create();
		org.eclipse.swt.widgets.List list = dataGridColumnDialog.listViewer.getList();
		if (list.getItemCount() > 0)
		{
			dataGridColumnDialog.listViewer.getList().select(0);
			dataGridColumnDialog.mediator.setSelection(dataGridColumnDialog.listViewer.getElementAt(0));
		}
		dataGridColumnDialog.open();
	}
	
	/**
	 * Opens the dialog with no source editor viewer to cancel.
	 */
	public static void show(IDesignItem designItem)
	{
		show(designItem, null);
	}
	
	public void setSourceEditorViewer(ColumnViewer sourceEditorViewer)
	{
		this.sourceEditorViewer = sourceEditorViewer;
	}
	
	/**
	 * Names of the columns in use, which calculateColumnCounter searches to find the first free
	 * number. Filled on the Spark path of createDataGridModel and by addColumn; deleteColumn
	 * removes the first match of a deleted node's name.
	 */
	private ArrayList<String> usedColumnNames = new ArrayList<String>();
	
	/**
	 * Captured only once, on the first constrainShellSize or shell activation, whichever comes
	 * first.
	 */
	private Point lastShellSize;
	/**
	 * Icon of the grid's component class, loaded in fillColumnAttributes. The constructor runs
	 * before configureShell, so the icon is set by the time the shell takes it.
	 */
	private Image dialogIcon;

	/**
	 * Rows of the list viewer, in display order; this order is the column order that the code
	 * generator receives on OK.
	 */
	private List<DataGridColumnConfigTreeNode> modelNodes;
	/**
	 * Nodes removed in the dialog and handed to the code generator on OK; only deleteColumn adds
	 * to this list.
	 */
	private List<DataGridColumnConfigTreeNode> deletedNodes = new ArrayList<DataGridColumnConfigTreeNode>();
	
	private IComponentInstance datagridItem;
	/**
	 * MX path only: the grid's "columns" array, read in createDataGridModel and passed to the MX
	 * generator.
	 */
	private IArray columnArray;
	/**
	 * Spark path only: the children found under the columns ArrayList's source property, passed to
	 * the Spark generator.
	 */
	private List<? extends IMXMLItem> columnList;
	private IProject activeProject;
	/**
	 * Attribute definitions of the column tag, looked up once in fillColumnAttributes and passed
	 * to every node built here.
	 */
	private ITagAttribute[] columnAttributes;
	/**
	 * Sorted and de-duplicated field names of the grid's data provider. It stays null when there
	 * is no content provider or when the provider returns null.
	 */
	private TreeSet<String> voProperties;

	private CTabFolder tabFolder;

	private Button okButton;

	private ListViewer listViewer;
	
	/**
	 * Set in the constructor by exact class name. Because isSpark stays false for an advanced
	 * grid, it follows the MX path, using a different column tag name.
	 */
	private boolean isADG = false;
	private boolean isSpark = false;

	private Mediator mediator = new Mediator();
	private Map<String, Image> imagesCache = new HashMap<String, Image>();
	
	private DialogMessageArea dialogMessageArea;
	
	private MessageArea messageArea = new MessageArea();
	/**
	 * The last element that the post-selection listener pushed to the sections, so repeated events
	 * for the same row are ignored. close resets it.
	 */
	private Object selectedColumn = null;
	
	/**
	 * The stack in pageAreaComposite shows defaultViewComposite (message area and tabs) when
	 * columns exist, and zeroColumnsComposite otherwise.
	 */
	private StackLayout stackLayout;
	private Composite defaultViewComposite;
	private Composite zeroColumnsComposite;
	private Composite pageAreaComposite;
	
	/**
	 * Forwards each call to the advanced section, then the standard section. Outside this class,
	 * the dialog reaches a section directly only to create its tab page.
	 */
	private class Mediator
	{
		private ISection advancedSection = new AdvancedSection();
		private ISection standardSection = new StandardSection();

		private void setSelection(Object selection)
		{
			advancedSection.setSelection(selection);
			standardSection.setSelection(selection);
		}
		
		/**
		 * Only the standard section can turn the item renderer on or off. The cast holds because
		 * the field initialiser always makes standardSection a StandardSection.
		 */
		public void setItemRendererEnabled(boolean enabled)
		{
			((StandardSection)standardSection).setItemRendererEnabled(enabled);
		}
		
		private void addColumn(DataGridColumnConfigTreeNode column)
		{
			advancedSection.addColumn(column);
			standardSection.addColumn(column);
		}

		public void beforeSave()
		{
			advancedSection.beforeSave();
			standardSection.beforeSave();
		}

		public void beforeCancel()
		{
			advancedSection.beforeCancel();
			standardSection.beforeCancel();
		}

		public void dispose()
		{
			advancedSection.dispose();
			standardSection.dispose();	
		}

		public ISection getStandardControl()
		{
			return standardSection;
		}

		public ISection getAdvancedControl()
		{
			return advancedSection;
		}

		public void initialise(SectionData sectionData)
		{
			advancedSection.initialise(sectionData);
			standardSection.initialise(sectionData);
		}

		public void setIsSpark(boolean isSpark)
		{
			advancedSection.setIsSpark(isSpark);
			standardSection.setIsSpark(isSpark);
		}
	}
	
	/**
	 * Passed to every column node as its validation listener. It keeps separate error and warning
	 * lists, each entry tagged with the validator that raised it. Any error outranks all warnings,
	 * and the newest entry of a list is the one shown. Errors disable OK and warnings leave it
	 * enabled. Notifications that arrive before createMessageArea sets dialogMessageArea are
	 * dropped, so validation run while the dialog is being built leaves no entries.
	 */
	private class MessageArea implements IValidationListener
	{
		private class Message
		{
			Validator validator;
			String message;
			
			Message(String message, Validator validator)
			{
				this.message = message;
				this.validator = validator;
			}
			
			public Validator getValidator()
			{
				return validator;
			}
			
			public String getMessage()
			{
				return message;
			}
		}
		
		ArrayList<Message> errors = new ArrayList<Message>();
		ArrayList<Message> warnings = new ArrayList<Message>();

		/**
		 * A null message is ignored, so it is neither shown nor kept for later removal.
		 */
		public void notifyValidatedWithErrors(String message, Validator validator)
		{
			if(dialogMessageArea != null)
				if(message != null)
				{
					errors.add(new Message(message, validator));
					displayNextMessage();
				}
		}

		public void notifyValidatedWithWarnings(String message, Validator validator)
		{
			if(dialogMessageArea != null)
				if(message != null)
				{
					warnings.add(new Message(message, validator));
					displayNextMessage();
				}
		}

		/**
		 * Clears every error and warning from this validator, then shows the newest remaining
		 * message, or the title if none remain. Example: validator A reports an error, then B
		 * reports one; success from B shows A's error again and OK stays disabled.
		 */
		public void notifyValidationSuccess(Validator validator)
		{
			if(dialogMessageArea != null)
			{
				removeErrorsForValidator(validator);
				removeWarningsForValidator(validator);
				displayNextMessage();
			}
		}
		
		/**
		 * Showing the last element of the list makes the most recent message visible. Errors are
		 * checked before warnings.
		 */
		private void displayNextMessage()
		{
			if(errors.size() > 0)
			{
				dialogMessageArea.updateText(errors.get(errors.size() - 1).getMessage(), IMessageProvider.ERROR);
				setOkButtonEnable(false);
			}
			else if(warnings.size() > 0)
			{
				dialogMessageArea.updateText(warnings.get(warnings.size() - 1).getMessage(), IMessageProvider.WARNING);
				setOkButtonEnable(true);
			}
			else
			{
				dialogMessageArea.restoreTitle();
				setOkButtonEnable(true);
			}
		}

		/**
		 * okButton is null until createButtonsForButtonBar runs, which comes after the dialog area
		 * is built, so messages raised before then change only the text.
		 */
		private void setOkButtonEnable(boolean canEnable)
		{
			if(okButton != null)
			{
				okButton.setEnabled(canEnable);
			}
		}

		/**
		 * Matches by equals on the validator and removes every message it raised, not just the
		 * newest. Iterator.remove allows removing entries while iterating.
		 */
		private void removeErrorsForValidator(Validator validator)
		{
			Iterator<Message> iterator = errors.iterator();
			while(iterator.hasNext())
			{
				Message message = iterator.next();
				if(message.getValidator().equals(validator))
				{
					iterator.remove();
				}
			}			
		}

		private void removeWarningsForValidator(Validator validator)
		{
			Iterator<Message> iterator = warnings.iterator();
			
			while(iterator.hasNext())
			{
				Message message = iterator.next();
				if(message.getValidator().equals(validator))
				{
					iterator.remove();
				}
			}			
		}
	}
	
	/**
	 * @param shell
	 *            the parent shell, or <code>null</code> to create a top-level
	 *            shell.
	 * @param designItem
	 *            the design Item
	 */
	public DataGridColumnConfigDialog(Shell shell, IDesignItem designItem)
	{
		// The design item must be an IComponentInstance, or this cast throws. The flags are set
		// before fillColumnAttributes because they choose the column tag name there, and
		// mediator.setIsSpark runs last.
		super(shell);	
		this.datagridItem = (IComponentInstance) designItem;
		// The comparison is an exact class-name match; any other grid class takes the MX path with
		// the plain DataGridColumn tag.
		if (datagridItem.getAsClass().equals("mx.controls.AdvancedDataGrid")) //$NON-NLS-1$
		{
			isADG = true;
		}
		if (datagridItem.getAsClass().equals("spark.components.DataGrid")) //$NON-NLS-1$
		{
			isSpark = true;
		}
		initialise();
		fillColumnAttributes();
		mediator.setIsSpark(isSpark);
	}
		
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId)
	{
		// super.buttonPressed is not called, so only OK and Cancel have an effect; Help and any
		// other id just return.
		switch (buttonId)
		{
			case IDialogConstants.OK_ID:
				okPressed();
				return;
			case IDialogConstants.CANCEL_ID:
				cancelPressed();
				return;
			case IDialogConstants.HELP_ID:
				return;
			default:
				return;
		}
	}
	
	/**
	 * This method is invoked when the 'Cancel' button is pressed. It lets the
	 * sections clean up, sets the cancel return code and closes the dialog.
	 */ 
	protected void cancelPressed()
	{
		// The sections get a chance to clean up before the dialog closes. The model is not written
		// on cancel, because only okPressed runs the code generators.
		mediator.beforeCancel();		 
		setReturnCode(CANCEL);
		close();
	}

	/**
	 * Disposes the column list and the sections, then closes this dialog.
	 * 
	 * @return <code>true</code> if the window was successfully closed, and
	 *         <code>false</code> if it is still open
	 * 
	 */
	public boolean close()
	{
		// SafeRunner handles any exception thrown while disposing the list or the sections, so
		// super.close still runs.
		SafeRunnable runnable = new SafeRunnable()
		{
			public void run() throws Exception
			{
				listViewer.getList().dispose();
				mediator.dispose();
			}
		};
		
		SafeRunner.run(runnable);
		selectedColumn = null;
		return super.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);		
		
		String title = ViewMessages.getString("ColumnConfig.Heading"); //$NON-NLS-1$
		newShell.setText(title);
		newShell.setImage(dialogIcon);
		
		// remember the shell size the first time it is activated
		newShell.addShellListener(new ShellAdapter()
		{
			public void shellActivated(ShellEvent event)
			{
				if (lastShellSize == null)
					lastShellSize = getShell().getSize();			
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#constrainShellSize()
	 */
	protected void constrainShellSize()
	{
		// Records the size after JFace has fitted the shell to the display, unless activation has
		// already recorded one.
		super.constrainShellSize();
		if (lastShellSize == null)
			lastShellSize = getShell().getSize();
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Making OK the default button lets Enter in the dialog trigger it.
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
			true);
		getShell().setDefaultButton(okButton);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
			false);
	}
	
	/**
	 * Builds the whole dialog under a busy cursor, because building it reads the model and creates
	 * both sections' pages. The one-element array carries the result out of the Runnable, since a
	 * local variable captured by the anonymous class must be final.
	 */
	protected Control createContents(final Composite parent)
	{
		final Control[] control = new Control[1];
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() 
			{
				control[0] = DataGridColumnConfigDialog.super.createContents(parent);				
			}				
		});
		return control[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		// Super's composite uses a GridLayout; clearing its margins and spacing lets the sash fill
		// the area edge to edge.
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = (GridLayout)composite.getLayout();
		
		gridLayout.numColumns = 1;
		
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
					
		SashForm sash = createSashForm(composite, 0, null, SWT.SMOOTH);
		sash.setOrientation(SWT.HORIZONTAL);
		sash.setLayout(new FillLayout());
					
		// Runs createListContents, which builds modelNodes, before stackLayout exists. The stack
		// switch inside createDataGridModel is therefore skipped, and the check at the end of this
		// method chooses the page instead.
		createListButtonGroup(sash);
			
		// Assigns the field here; createListButtonGroup has a local variable with the same name.
		pageAreaComposite = new Composite(sash, SWT.BORDER);
		GridData pageAreaContainerGridData = new GridData(GridData.FILL_BOTH);
		pageAreaComposite.setLayoutData(pageAreaContainerGridData);
		stackLayout = new StackLayout();
		pageAreaComposite.setLayout(stackLayout);
		
		defaultViewComposite = new Composite(pageAreaComposite, SWT.NONE);
		GridLayout pageAreaLayout = new GridLayout(1, true);
		pageAreaLayout.marginHeight = 0;
		pageAreaLayout.marginWidth = 0;
		pageAreaLayout.verticalSpacing = 0;
		pageAreaLayout.marginBottom = 10;
		pageAreaLayout.marginRight = 10;
		defaultViewComposite.setLayout(pageAreaLayout);		
		defaultViewComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
						
		zeroColumnsComposite = new Composite(pageAreaComposite, SWT.NONE);
		GridLayout stackLayout = new GridLayout(1, false);
		zeroColumnsComposite.setLayout(stackLayout);
		zeroColumnsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Both pages are built every time; the stack only decides which one is on top.
		createZeroColumnsMessage();
		
		// The message area is created first so that it sits above the tabs in the one-column grid.
		createMessageArea(defaultViewComposite);
		
		createTabControl(defaultViewComposite);
		setHelpDoc(parent);
	
		// The left pane gets 35% of the width and the page area 65%.
		int[] weights = {35, 65};
		sash.setWeights(weights);
		
		// Shows the zero-columns page when the grid has no column nodes, and the tabbed page
		// otherwise.
		if(modelNodes == null || modelNodes.size() <= 0)
		{
			this.stackLayout.topControl = zeroColumnsComposite;
			pageAreaComposite.layout();
		}
		else
		{
			this.stackLayout.topControl = defaultViewComposite;
			pageAreaComposite.layout();
		}
		
		return composite;
	}

	/**
	 * The label is centred in a composite that fills and grabs all space, so the message sits in
	 * the middle of the pane.
	 */
	private Composite createZeroColumnsMessage()
	{
		Composite titleArea = new Composite(zeroColumnsComposite, SWT.NONE);

		GridLayout compositeLayout = new GridLayout(1, false);
		titleArea.setLayout(compositeLayout);
		
		GridData compositeGridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		titleArea.setLayoutData(compositeGridData);
		
		Label label = new Label(titleArea, SWT.NONE);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		label.setText(ViewMessages.getString("ColumnConfig.ZeroColumnsMessage")); //$NON-NLS-1$
		return titleArea;
	}

	private void setHelpDoc(Composite parent)
	{
		// Links the dialog's parent composite to this help context id.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.DataGridColumnConfigurationDialog"); //$NON-NLS-1$
	}
	
	/**
	 * The title area uses a FormLayout with 10-pixel margins. The title and the message are
	 * attached to all four edges of the same area, so they overlap, and DialogMessageArea switches
	 * between them as messages come and go.
	 */
	private void createMessageArea(Composite parent)
	{
		int horizontalMargin = 10;
		Composite titleArea = new Composite(parent, SWT.NONE);
		
		FormLayout messageLayout = new FormLayout();
		messageLayout.marginHeight = 10;
		messageLayout.marginWidth = horizontalMargin;
		titleArea.setLayout(messageLayout);
		
		GridData messageGridData = new GridData(GridData.FILL_HORIZONTAL);
		messageGridData.verticalAlignment = SWT.TOP;
		titleArea.setLayoutData(messageGridData);
		
		dialogMessageArea = new DialogMessageArea();
		dialogMessageArea.createContents(titleArea);
		
		dialogMessageArea.showTitle(
			ViewMessages.getString("DataGridColumnConfigDialog.SelectedColumn.Heading"), //$NON-NLS-1$
			null);		
					
		titleArea.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
			}
		});
		
		// Separate FormData instances are created for the title and the message, so the two
		// controls never share a layout object.
		dialogMessageArea.setTitleLayoutData(createMessageAreaData());
		dialogMessageArea.setMessageLayoutData(createMessageAreaData());
	}
	
	private FormData createMessageAreaData()
	{
		FormData messageData = new FormData();
		messageData.top = new FormAttachment(0);
		messageData.bottom = new FormAttachment(100);
		messageData.right = new FormAttachment(100);
		messageData.left = new FormAttachment(0);
		
		return messageData;
	}
	
	/**
	 * Initialises the column configuration dialog with data needed by the UI.
	 */
	public void initialise()
	{
		/*
		 * Retrieve the property values for the selected data provider and the filed values 
		 * of the selected data provider from the model and populate the internal data
		 * structure
		 */
		IColumnConfigContentProvider provider = ColumnConfigContentManager.getContentProvider();
		// With no content provider, voProperties stays null and the sections receive null
		// properties.
		if(provider != null)
		{
			List<String> tempVOPropertiesForDS = provider.getColumnValues(
					datagridItem, 
					DataGridColumnConfigDialog.DG_DATAPROVIDER);

			// Initialize the list of visible fields for the DG 
			if(tempVOPropertiesForDS!=null)
			{
				voProperties = new TreeSet<String>();
				voProperties.addAll(tempVOPropertiesForDS);
			}
		}
		
		
		// Retreive List of available item renderers
		List<String> itemRenderers = RendererUtility.getAvailableRenderers(datagridItem, "itemRenderer"); //$NON-NLS-1$
				
		// The same SectionData instance goes to both sections.
		SectionData sectionData = new SectionData();
		sectionData.setProperties(voProperties);
		sectionData.setItemRenderers(itemRenderers);
		sectionData.setBaseComponent(datagridItem);
		
		mediator.initialise(sectionData); // Two sections: standard view and detailed view
	}

	/**
	 * Builds the model before the viewer, so setInput receives the full node list. When the list
	 * turns out empty, the sections get the dummy node instead of a real column.
	 */
	protected Control createListContents(Composite parent)
	{
		Composite treeAreaComposite = new Composite(parent, SWT.NONE);
		treeAreaComposite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_CENTER));
		GridLayout treeAreaLayout = new GridLayout(2, true);
		treeAreaLayout.marginHeight = 10;
		treeAreaLayout.marginWidth = 5;
		treeAreaLayout.marginRight = 0;
		treeAreaLayout.verticalSpacing = 0;
		treeAreaComposite.setLayout(treeAreaLayout);
		

		createDataGridModel();

		listViewer = createListViewer(treeAreaComposite);		
		listViewer.setInput(modelNodes);
		
		layoutTreeAreaControl(listViewer.getControl());

		String[] items = listViewer.getList().getItems();
		if(items != null && items.length > 0)
			mediator.setSelection(listViewer.getElementAt(0));
		else
			setDummy();
		
		return listViewer.getControl();
	}
	
	/**
	 * The viewer scrolls both ways; the listeners are added before the providers are set.
	 */
	protected ListViewer createListViewer(Composite parent) 
	{
		ListViewer viewer = new ListViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
				
		addListeners(viewer);
		
		viewer.setLabelProvider(new DGColumnConfigTreeLabelProvider());
		viewer.setContentProvider(new DGColumnConfigTreeContentProvider());
		return viewer;
	}
	
	/**
	 * On the MX path, every element of the columns array becomes a node. On the Spark path, the
	 * columns property must be a component with a source property whose first child holds the
	 * column items, and only component instances among them become nodes; otherwise the list stays
	 * empty. Existing columns are built with -1, while added columns get a number from
	 * calculateColumnCounter.
	 */
	private void createDataGridModel()
	{
		modelNodes = new ArrayList<DataGridColumnConfigTreeNode>();
		
		int columnCounter = -1;
		if(!isSpark)		// this is the MX code path
		{
			// Get the IArray that contains all the columns
			columnArray = datagridItem.getArrayAccessor("columns"); //$NON-NLS-1$
			
			// Create the tree nodes
			for (Iterator itr = columnArray.iterator(); itr.hasNext(); )
			{
				IMXMLItem child = (IMXMLItem) itr.next();
				modelNodes.add(new DataGridColumnConfigTreeNode(datagridItem, child, columnAttributes, isADG, messageArea, isSpark, columnCounter));
			}
		}
		else			// Spark code path
		{
			Object columns = datagridItem.getPropertyValue("columns"); //$NON-NLS-1$
			if(columns instanceof IComponentInstance)
			{
				IComponentInstance columnsArrayList = (IComponentInstance)columns;
				IMXMLProperty columnsArrayListSource = columnsArrayList.getChildProperty("source"); //$NON-NLS-1$
				if(columnsArrayListSource != null)
				{
					// Expects the source property's first child to be the array whose children are
					// the grid columns.
					columnList = ((IMXMLItem)columnsArrayListSource.getChildren().get(0)).getChildren();
					for(IMXMLItem gridColumn : columnList)
					{
						if(gridColumn instanceof IComponentInstance)	// only component instances become column nodes 
						{
							DataGridColumnConfigTreeNode dataGridColumnNode = new DataGridColumnConfigTreeNode(datagridItem, gridColumn, columnAttributes, isADG, messageArea, isSpark, columnCounter);
							usedColumnNames.add(dataGridColumnNode.getName());
							modelNodes.add(dataGridColumnNode);
						}
					}
				}
			}
		}
		
		// Skipped during the first build, when the stack does not exist yet; switches the page if
		// the model is rebuilt later.
		if(this.stackLayout != null && pageAreaComposite != null)
		{
			if(modelNodes == null || modelNodes.size() <= 0)
			{
				this.stackLayout.topControl = zeroColumnsComposite;
				pageAreaComposite.layout();
			}
			else
			{
				this.stackLayout.topControl = defaultViewComposite;
				pageAreaComposite.layout();
			}
		}
	}
	
	/**
	 * Holds the code-model lock while it reads the active project, the icon and the tag index. The
	 * column tag is DataGridColumn by default, GridColumn for Spark, and AdvancedDataGridColumn
	 * for an advanced grid, looked up in the grid's own XML namespace.
	 */
	private void fillColumnAttributes()
	{
		synchronized (CMFactory.getLockObject())
		{
			activeProject = EditorUtility.getActiveCodeModelProject(true);
			dialogIcon = SWCIconManager.getManager().getIcon(activeProject, datagridItem.getAsClass());
			// Get the column attribute definitions
			ITagInformationIndex tagInfoIndex = (ITagInformationIndex)activeProject.getIndex("tagInfo"); //$NON-NLS-1$
			String column = "DataGridColumn"; //$NON-NLS-1$
			if(isSpark)
			{
				column = "GridColumn"; //$NON-NLS-1$
			}
			if(isADG)
			{
				column = "AdvancedDataGridColumn"; //$NON-NLS-1$
			}
			columnAttributes = tagInfoIndex.getTagInformation(new XMLName(datagridItem.getName().getXmlNamespace(), column), new DefaultMXMLProvider(activeProject)).getTagAttributes();
		}
	}

	// Tree manipulation methods
	private void addColumn()
	{
		// Builds a node for the lowest free number, records its name, appends it, selects the new
		// last row and tells both sections about it. It then re-enables the tabs and brings the
		// tabbed page back if the zero-columns page was on top.
		int columnCounter = calculateColumnCounter();
		DataGridColumnConfigTreeNode newItem = new DataGridColumnConfigTreeNode(datagridItem, null, columnAttributes, isADG, messageArea, isSpark, columnCounter);
		usedColumnNames.add(newItem.getName());
		modelNodes.add(newItem);
		listViewer.refresh();
		listViewer.getList().select(modelNodes.size() - 1);
		mediator.addColumn(newItem);
		
		// With at least one node now present, this enables the tab folder and does not reset the
		// sections to the dummy.
		updateTabFolder();
		mediator.setSelection(newItem);
	
		if(this.stackLayout != null)
		{
			if(this.stackLayout.topControl != defaultViewComposite)
			{						
				this.stackLayout.topControl = defaultViewComposite;
				pageAreaComposite.layout();
			}
		}	
	}
	
	/**
	 * Searches upward from 1 for the first number whose default name (the localized prefix, a
	 * space, the number) is not in usedColumnNames. Example: with "<prefix> 1" and "<prefix> 3" in
	 * use, it returns 2. It returns 0 only if every number in the loop were taken.
	 */
	private int calculateColumnCounter()
	{
		String columnPrefix = ViewMessages.getString("DataGridColumnConfigTreeNode.DefaultColumnHeaderText") +" "; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 1; i < Integer.MAX_VALUE; i++)
		{
			String columnName = columnPrefix + i;
			if (!usedColumnNames.contains(columnName))
				return i;
		}
		return 0;
	}

	/**
	 * Moves the selected node from modelNodes to deletedNodes so that the generator can remove it
	 * on OK. The selection stays at the same index, or moves to the new last row when the last row
	 * was deleted. Example: with three rows, deleting index 2 leaves two rows with index 1
	 * selected. With nothing selected, only updateTabFolder runs.
	 */
	private void deleteColumn()
	{
		if (listViewer.getList().getSelection().length > 0)
		{
			int selectionIndex = listViewer.getList().getSelectionIndex();
			
			Object itemToDelete = listViewer.getElementAt(selectionIndex);
			DataGridColumnConfigTreeNode deletedNode = (DataGridColumnConfigTreeNode)itemToDelete;
			usedColumnNames.remove(deletedNode.getName());
			deletedNodes.add(deletedNode);

			modelNodes.remove(itemToDelete);
			listViewer.refresh();

			// Deleting the final column resets the sections to the dummy node.
			if(modelNodes.size() == 0)
			{
				setDummy();	
			}
			else
			{
				if(selectionIndex < modelNodes.size())
				{
					listViewer.getList().select(selectionIndex);
					mediator.setSelection(listViewer.getElementAt(selectionIndex));
				}
				else
				{
					selectionIndex--;
					listViewer.getList().select(selectionIndex);
					mediator.setSelection(listViewer.getElementAt(selectionIndex));
				}							
			}	
		}
		// Disables the tabs when the list has become empty; this also calls setDummy a second time
		// in that case.
		updateTabFolder();
	}
	
	/**
	 * Builds a placeholder node with number 0 and gives it placeholder dataField and headerText
	 * values. It is never added to modelNodes, so the generators never see it. It is shown to the
	 * sections with the item renderer disabled, and the zero-columns page is raised when the stack
	 * exists.
	 */
	private void setDummy()
	{
		DataGridColumnConfigTreeNode dummy = new DataGridColumnConfigTreeNode(datagridItem, null, columnAttributes, isADG, messageArea, isSpark, 0);
		
		dummy.getProperty("dataField").setTagValue("<add column to proceed>"); //$NON-NLS-1$ //$NON-NLS-2$
		dummy.getProperty("headerText").setTagValue("<add column to proceed>"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(this.stackLayout != null)
		{
			this.stackLayout.topControl = zeroColumnsComposite;
			pageAreaComposite.layout();
		}
		mediator.setSelection(dummy);
		mediator.setItemRendererEnabled(false);
	}
	
	/**
	 * Swaps the selected node with the one above it. The refresh keeps the moved element selected,
	 * now one row higher. Example: the row at index 2 moves to index 1. Nothing happens for the
	 * first row or when no row is selected.
	 */
	private void moveUp()
	{
		if (listViewer.getList().getSelection().length > 0)
		{
			int selectionIndex = listViewer.getList().getSelectionIndex();
			
			if(selectionIndex > 0)
			{	
				DataGridColumnConfigTreeNode itemToMoveUp = modelNodes.get(selectionIndex);
				DataGridColumnConfigTreeNode precedingItem = modelNodes.get(selectionIndex - 1);
				
				modelNodes.set(selectionIndex - 1, itemToMoveUp);
				modelNodes.set(selectionIndex, precedingItem);
				listViewer.refresh();
			}
		}
	}
	
	/**
	 * Mirror of moveUp: swaps the selected node with the one below it, and does nothing for the
	 * last row.
	 */
	private void moveDown()
	{
		if (listViewer.getList().getSelection().length > 0)
		{
			int selectionIndex = listViewer.getList().getSelectionIndex();
			
			if(selectionIndex < (modelNodes.size() - 1))
			{	
				DataGridColumnConfigTreeNode itemToMoveDown = modelNodes.get(selectionIndex);
				DataGridColumnConfigTreeNode succedingItem = modelNodes.get(selectionIndex + 1);
				
				modelNodes.set(selectionIndex + 1, itemToMoveDown);
				modelNodes.set(selectionIndex, succedingItem);
				listViewer.refresh();
			}
		}
	}
		
	/**
	 * The post-selection listener fires once the selection settles. It pushes the newly selected
	 * node to both sections under a busy cursor and skips the element already shown. A default
	 * selection (double-click or Enter) pushes the node again without that check.
	 */
	protected void addListeners(final ListViewer viewer) 
	{
		viewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (viewer.getList().getSelection().length == 0) return;
				final int selectionIndex = listViewer.getList().getSelectionIndex();
				final Object selection = viewer.getElementAt(selectionIndex);					
				if(selection == selectedColumn)
					return;				// We are already active with this tree node - we don't need to Select it again.
				selectedColumn = selection;
				if(selection instanceof DataGridColumnConfigTreeNode)
				{
					BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() 
					{
						public void run() 
						{
							mediator.setSelection(selection);			
						}				
					});
					
				}
			}
		});
		
		((org.eclipse.swt.widgets.List) viewer.getControl()).addSelectionListener(new SelectionAdapter() 
		{
			public void widgetDefaultSelected(SelectionEvent event) {
				if (viewer.getList().getSelection().length == 0) return;
				ISelection selection = viewer.getSelection();
				if (selection.isEmpty()) return;
				DataGridColumnConfigTreeNode singleSelection = (DataGridColumnConfigTreeNode) viewer.getElementAt(viewer.getList().getSelectionIndex());
				mediator.setSelection(singleSelection);			
			}
		});	
	}

	/**
	 * @return Returns the lastTreeWidth.
	 */
	protected int getLastRightWidth() 
	{
		return lastTreeWidth;
	}

	/*
	 * @see Window#handleShellCloseEvent
	 */
	protected void handleShellCloseEvent()
	{
		// same handling as Cancel button
		cancelPressed();
	}
	
	/**
	 * Lets the user resize the dialog.
	 */
	protected boolean isResizable()
	{
		// dialog is resizeable
		return true;
	}
	
	

	/**
	 * Layout the control for the left side
	 * 
	 * @param control
	 */
	protected void layoutTreeAreaControl(Control control) 
	{
		// Spans both columns of the tree area's two-column grid and fills it, starting from the
		// width hint in lastTreeWidth.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.widthHint = getLastRightWidth();
		control.setLayoutData(gd);
	}
	
	
	/**
	 * 
	 * This method is invoked when the 'OK' button is pressed.
	 */
	protected void okPressed() 
	{		
		// Disables OK and Cancel so the user cannot press them again while code is generated. It
		// cancels any in-place edit in the source viewer, then lets the sections commit their
		// pending values into the nodes through beforeSave. The generator is chosen by isSpark.
		// The finally block closes the dialog with OK even if generation throws, and SafeRunnable
		// handles that exception. OK and CANCEL have the same values as OK_ID and CANCEL_ID.
		SafeRunnable.run(new SafeRunnable() 
		{
			public void run()
			{
				getButton(OK).setEnabled(false);
				getButton(CANCEL).setEnabled(false);
				
				if(sourceEditorViewer != null)
				{
					sourceEditorViewer.cancelEditing();
					sourceEditorViewer = null;
				}

				mediator.beforeSave();
				
				try 
				{
					if (isSpark) 
					{
						IDataGridCodeGenerator dataCodeGenerator = new SparkDataGridCodeGenerator(
								modelNodes, deletedNodes, datagridItem,
								columnList, isADG);
						dataCodeGenerator.generate();
					} 
					else 
					{
						IDataGridCodeGenerator dataCodeGenerator = new MXDataGridCodeGenerator(
								modelNodes, deletedNodes, datagridItem,
								columnArray, isADG);
						dataCodeGenerator.generate();
					}
				}
				finally
				{
					setReturnCode(OK);
					close();	
				}		
			}
		});
	}

	// Content provider for the column list viewer
	private class DGColumnConfigTreeContentProvider implements IStructuredContentProvider
	{
		
		/**
		 * The input is always the modelNodes list set in createListContents, so the elements come
		 * back in column order.
		 */
		public Object[] getElements(Object inputElement)
		{
			return ((List)inputElement).toArray();
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	};
	
	// Label provider for the column list viewer
	private class DGColumnConfigTreeLabelProvider extends BaseLabelProvider implements ILabelProvider, DataGridColumnConfigTreeNode.IChangeListener
	{
		
		public Image getImage(Object element)
		{
			
			return null;
		}

		/**
		 * Each time a label is requested, this provider is registered as a listener on the node's
		 * headerText property, so editing the header text refreshes the list. The label itself
		 * comes from the node's name.
		 */
		public String getText(Object element)
		{
			DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty = ((DataGridColumnConfigTreeNode)element).getProperty("headerText"); //$NON-NLS-1$
			dgColumnProperty.addListener(this);
			return ((DataGridColumnConfigTreeNode)element).getName();
		}
		
		/**
		 * A full refresh of the viewer relabels every row after any header text change.
		 */
		public void valueUpdated(String value)
		{
			listViewer.refresh();
		}		
	};
	
	/**
	 * Stacks the add, delete, up and down buttons in one column, indented 10 pixels from the list.
	 */
	private void createButtons(Composite parent)
	{
		Composite buttonContaier = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.marginRight = 0;
		layout.verticalSpacing = 0;
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		data.horizontalIndent = 10;
		buttonContaier.setLayoutData(data);
		buttonContaier.setLayout(layout);
		
		createAddDeleteButtons(buttonContaier);
		createUpDownButtons(buttonContaier);		
	}
	
	private void createAddDeleteButtons(Composite buttonsComposite)
	{
		// Add button
		Button addButton = new Button(buttonsComposite, SWT.PUSH | SWT.TOP);
		addButton.setText(ViewMessages.getString("ColumnConfig.Add")); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				addColumn();
			}});

		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);

		// compute and store a minimum width for the button
		int minWidth = convertHorizontalDLUsToPixels(61);
		Point minSize = addButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		gridData.widthHint = Math.max(minWidth, minSize.x);
		gridData.verticalIndent = 2;
		addButton.setLayoutData(gridData);
		
		// Delete button
		Button deleteButton = new Button(buttonsComposite, SWT.PUSH | SWT.BOTTOM);
		deleteButton.setText(ViewMessages.getString("ColumnConfig.Delete")); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				deleteColumn();
			}});
		
		gridData = new GridData();

		// compute and store a minimum width for the button
		minWidth = convertHorizontalDLUsToPixels(61);
		minSize = deleteButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		gridData.widthHint = Math.max(minWidth, minSize.x);
		gridData.verticalIndent = 2;
		deleteButton.setLayoutData(gridData);
	}
	
	private void createUpDownButtons(Composite buttonsComposite)
	{
		// Up button
		GridData gridData;
		Button moveUpButton = new Button(buttonsComposite, SWT.UP);
		moveUpButton.setText(ViewMessages.getString("DataGridColumnConfigDialog.ButtonTitle.Up")); //$NON-NLS-1$
		moveUpButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				moveUp();
			}});
		
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		// compute and store a minimum width for the button
		int minWidth = convertHorizontalDLUsToPixels(61);
		Point minSize = moveUpButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		gridData.widthHint = Math.max(minWidth, minSize.x);
		gridData.verticalIndent = 2;
		moveUpButton.setLayoutData(gridData);
		
		// Down button
		Button moveDownButton = new Button(buttonsComposite, SWT.DOWN);
		moveDownButton.setText(ViewMessages.getString("DataGridColumnConfigDialog.ButtonTitle.Down")); //$NON-NLS-1$
		moveDownButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				moveDown();
			}});

		gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		// compute and store a minimum width for the button
		minWidth = convertHorizontalDLUsToPixels(61);
		minSize = moveDownButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		gridData.widthHint = Math.max(minWidth, minSize.x);
		gridData.verticalIndent = 2;
		moveDownButton.setLayoutData(gridData);
	}
	
	private void createListButtonGroup(Composite parent)
	{
		// This local variable has the same name as the field; the field holds the right-hand pane
		// and is set later in createDialogArea.
		Composite pageAreaComposite = new Composite(parent, SWT.BORDER);
		GridLayout pageAreaLayout = new GridLayout(1, false);
		pageAreaLayout.marginHeight = 0;
		pageAreaLayout.marginWidth = 0;
		pageAreaLayout.verticalSpacing = 0;
		pageAreaComposite.setLayout(pageAreaLayout);
		GridData pageAreaGridData = new GridData(GridData.FILL_VERTICAL);
		pageAreaGridData.heightHint = 100;
		pageAreaGridData.grabExcessVerticalSpace = true;
		pageAreaComposite.setLayoutData(pageAreaGridData);

		
		// With a 200 by 200 minimum content size, the list and buttons scroll sideways when the
		// sash pane is narrower than that.
		ScrolledComposite scrolled = new ScrolledComposite(pageAreaComposite, SWT.H_SCROLL);
	    scrolled.setShowFocusedControl(true);
	    scrolled.setExpandHorizontal(true);
	    scrolled.setExpandVertical(true);
	    GridData scrolledData = new GridData(GridData.FILL_BOTH);
	    scrolled.setLayoutData(scrolledData);
	    scrolled.setMinWidth(200);
	    scrolled.setMinHeight(200);

	    final Composite columnGroup = new Composite(scrolled, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 10;
		layout.marginLeft = 10;
		layout.marginBottom = 10;
		layout.marginTop = 0;
		layout.horizontalSpacing = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 3;
		columnGroup.setLayout(layout);	
		GridData data = new GridData(GridData.FILL_VERTICAL);
		data.horizontalIndent = 10;
		data.verticalIndent = 10;
		columnGroup.setLayoutData(data);
		scrolled.setContent(columnGroup);
		
		// The list is created before the buttons so that the buttons take the next grid cell to
		// its right.
		createListContents(columnGroup);
		createButtons(columnGroup);

	}
	
	private Composite createTabControl(Composite parent)
	{
		Composite tabAreaComposite = new Composite(parent, SWT.NONE);
		tabAreaComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.marginLeft = 10;
		tabAreaComposite.setLayout(layout);	
		
		// Images are kept in imagesCache by file name, so each one is created once per dialog.
		if (imagesCache.get("C_StandardMode_md.png") == null) //$NON-NLS-1$
			imagesCache.put("C_StandardMode_md.png", FlexImageDatabase.getDescriptor("C_StandardMode_md.png").createImage()); //$NON-NLS-1$ //$NON-NLS-2$

		if (imagesCache.get("C_CategoryMode_md.png") == null) //$NON-NLS-1$
			imagesCache.put("C_CategoryMode_md.png", FlexImageDatabase.getDescriptor("C_CategoryMode_md.png").createImage()); //$NON-NLS-1$ //$NON-NLS-2$

		tabFolder = new CTabFolder(
			tabAreaComposite, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		final CTabItem standardItem = new CTabItem(tabFolder, SWT.BORDER);	
		// Each section builds its own page on the tab folder; the pages exist only after this
		// point, so earlier selections reached the sections before they had controls.
		Composite standardComp = mediator.getStandardControl().createPage(tabFolder);
		standardItem.setControl(standardComp);
		standardItem.setText(ViewMessages.getString(UIStringConstants.STANDARDVIEW_TITLE)); 
		standardItem.setImage(imagesCache.get("C_StandardMode_md.png")); 
		
		tabFolder.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			// Selecting a tab pushes the current list element again, so the newly shown section
			// reflects it. When no row is selected, the index is -1 and getElementAt yields null,
			// which is passed on.
			public void widgetSelected(SelectionEvent e)
			{
				Object object = listViewer.getElementAt(listViewer.getList().getSelectionIndex());
				mediator.setSelection(object);
			}});

		CTabItem advancedItem = new CTabItem(tabFolder, SWT.BORDER);
		Composite advancedComp = mediator.getAdvancedControl().createPage(tabFolder);
		advancedItem.setControl(advancedComp);
		advancedItem.setImage(imagesCache.get("C_CategoryMode_md.png")); 
		advancedItem.setText(ViewMessages.getString(UIStringConstants.ADVANCEDVIEW_TITLE)); 
		// The standard tab is shown first; updateTabFolder then disables both tabs if there are no
		// columns.
		tabFolder.setSelection(standardItem);

		updateTabFolder();
		setColorsAndFonts();

		return tabAreaComposite;
	}
	
	/**
	 * Message keys for the two tab titles, resolved through ViewMessages.
	 */
	interface UIStringConstants
	{
		public final static String STANDARDVIEW_TITLE = "StandardView.title"; 
		public final static String ADVANCEDVIEW_TITLE = "DetailedView.title";
	}

	/**
	 * Disables the tabs when the list is null or empty. Only an empty, non-null list also resets
	 * the sections to the dummy node.
	 */
	private void updateTabFolder()
	{	
		if(tabFolder != null)
		{		
			if (modelNodes == null || modelNodes.size() == 0) 
				tabFolder.setEnabled(false);
			else 
				tabFolder.setEnabled(true);
		}
		
		if(modelNodes != null && modelNodes.size() == 0)
			setDummy();
	}

	private void setColorsAndFonts()
	{
		// Takes the workbench's active-tab colours from the JFace registry. The selected tab gets
		// a vertical gradient from the start colour to the end colour across 100% of its height.
		ColorRegistry reg = JFaceResources.getColorRegistry();
		Color c1 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START");  //$NON-NLS-1$
		Color c2 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END"); //$NON-NLS-1$
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		tabFolder.setSelectionBackground(new Color[] {c1, c2}, new int[] {100}, true);
		Color fgColor = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR"); //$NON-NLS-1$
		tabFolder.setSelectionForeground(fgColor);
	}

	/**
	 * Creates a SashForm with the given padding, background color and orientation.
	 * @param parent
	 * @param padding
	 * @param color
	 * @param orientation
	 * @return SashForm
	 */
	public static SashForm createSashForm(Composite parent, int padding, Color color, int orientation)  {

		// layout data
		GridData gridData = new GridData ();
		// The sash fills its grid cell and grabs spare space in both directions.
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = padding;
		gridLayout.verticalSpacing = padding;
		gridLayout.marginWidth = padding;
		gridLayout.marginHeight = padding;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.numColumns = 0;
		
		SashForm sashForm = new SashForm(parent, orientation);
		// A 2-pixel sash; the background is set only when a colour is given, as show's null
		// argument in createDialogArea leaves the default.
		sashForm.setSashWidth(2);

		if (color != null ) {
			sashForm.setBackground(color);
		}
		sashForm.setLayoutData(gridData);
		sashForm.setLayout(gridLayout);
		
		return sashForm;
	}
}
