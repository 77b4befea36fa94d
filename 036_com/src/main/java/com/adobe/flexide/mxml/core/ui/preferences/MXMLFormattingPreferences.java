/*
 * Builds a preference page for laying out MXML tag attributes: whether to keep them organized,
 * whether to group them by state, a maximum line width, and an ordered, editable list of attribute
 * names. createContents builds the widgets, loads the stored values through populateFields, and
 * renders a sample document in a read-only source viewer. Changes to the controls feed a
 * one-second debounce timer, or for the width field feed validateFields directly; both end in
 * updatePreviewViewer, which reformats the preview's current text with the on-screen settings.
 * performOk writes the settings back to the preference provider, and performDefaults resets them
 * and reloads the widgets.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.AttributeFormatter;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.Tag;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLCoreSourceViewerConfig;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Class related with MXML preferences settings.
 * 
 */

public class MXMLFormattingPreferences extends PreferencePage implements IWorkbenchPreferencePage 
{

	
	// /////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////

	
	private Button fOrganizeAttributes;
	private Button fGroupByState;
	private Label fOrderAttributes;
	private Label fMaxLineWidth;
	private Text fCharText;
	private Button fAddAttribute;
	private Button fRemoveAttribute;
	private Button fMoveUpAttribute;
	private Button fMoveDownAttribute;
	private Label fPreview;
	
	private TableViewer attributeOrderTableViewer;
	/**
	 * Stays null until populateAttrOrderTable first runs, so code that reads it must not run
	 * earlier in createContents.
	 */
	private PropertiesList propertiesList = null;
		
	/**
	 * Holds the pending preview refresh, so each new selection can cancel the previous one and
	 * dispose can stop it.
	 */
	private Timer previerUpdateTimer = null;
	
	// Minimum char width
	private static int MIN_CHAR_WIDTH = 50;
	//Maximum char width
	private static int MAX_CHAR_WIDTH = 500;
	
	private FlexSourceViewer fPreviewSourceViewer;
	
	private PropertiesCellEditingSupport editingSupport;

	/**
	 * Stays true until createContents has finished building and populating every widget;
	 * validateFields returns at once while it is set.
	 */
	private boolean fInitializing = true;
	

	// /////////////////////////////////////////////////////////////////////////
	// Public Methods
	// /////////////////////////////////////////////////////////////////////////
	
	public void init(IWorkbench workbench)
	{
	}
	

	// /////////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////////
	
	@Override
	protected Control createContents (Composite highParent)
	{
		// The option controls sit in this bordered one-column composite, while the preview label
		// and viewer further down are added straight to highParent.
		Composite parent = new Composite (highParent, SWT.BORDER);
		parent.setLayout (new GridLayout (1, false));
		GridData gData = new GridData (GridData.FILL, SWT.CENTER, true, false);
		parent.setLayoutData (gData);
		fOrganizeAttributes = new Button (parent, SWT.CHECK);
		fOrganizeAttributes.setText (Messages.getString("MXMLFormattingPreferences.organizeAttributes"));
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
		// Two columns: the table column on the left and the button column on the right, with the
		// width row and the group checkbox each spanning both.
		mainComposite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		gridData.horizontalIndent = 10;
		mainComposite.setLayoutData(gridData);
		
		Composite maxCharComposite = new Composite(mainComposite, SWT.NONE);
		maxCharComposite.setLayout(new GridLayout(2, false));
		maxCharComposite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false, 2, 1));
		

		fMaxLineWidth = new Label(maxCharComposite, SWT.CHECK);
		fMaxLineWidth.setText(Messages.getString("MXMLFormattingPreferences.maxLineWidth"));
		
		fCharText = new Text(maxCharComposite, SWT.BORDER);
		fCharText.setLayoutData(new GridData(30, 15));
		// Every keystroke in the width field revalidates it, and a valid value refreshes the
		// preview at once rather than through the timer.
		fCharText.addModifyListener(new ModifyListener()
		{
			
			public void modifyText(ModifyEvent e)
			{
				validateFields();
			}
		});

		fGroupByState = new Button(mainComposite, SWT.CHECK);
		fGroupByState.setText(Messages.getString("MXMLFormattingPreferences.groupByState"));
		fGroupByState.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false, 2, 1));

		Composite tableComposite = new Composite(mainComposite, SWT.NONE);
		tableComposite.setLayout(new GridLayout(1, false));
		GridData gridData1 = new GridData(GridData.FILL, SWT.TOP, false, false);
		tableComposite.setLayoutData(gridData1);

		fOrderAttributes = new Label(tableComposite, SWT.NONE);
		fOrderAttributes.setText(Messages.getString("MXMLFormattingPreferences.orderAttributes"));
		fOrderAttributes.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, true, 2, 1));
		
		Composite buttonComposite = new Composite(mainComposite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
		buttonComposite.setLayoutData(gd);

		// The table must exist before the buttons, because every button handler reads the table's
		// selection index.
		createAttrOrderTableViewer(tableComposite);
		createButtons(buttonComposite);
				

		fPreview = new Label(highParent, SWT.NONE);
		fPreview.setText(Messages.getString("MXMLFormattingPreferences.Preview"));
		fPreview.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false, 2, 1));
		
		fPreviewSourceViewer = new FlexSourceViewer(highParent, null, 2819); 
		
		fPreviewSourceViewer.setEditable(false);
		
		StyledText styledText = fPreviewSourceViewer.getTextWidget();
		gd = new GridData(1809);
		gd.horizontalSpan = 2;
		styledText.setLayoutData(gd);
		styledText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		styledText.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		

		fPreviewSourceViewer.configure(new MXMLCoreSourceViewerConfig(new GraphicsManager()));
		// The preview document is set up in a fixed order: the text first, then a partitioner
		// connected to it and attached, and only then handed to the viewer.
		IDocument doc = new MXMLDocument();
		doc.set(PREVIEW_STRING);
		MXMLFastPartitioner partitioner = new MXMLFastPartitioner();
		partitioner.connect(doc);
		doc.setDocumentPartitioner(partitioner);

		fPreviewSourceViewer.setInput(doc);
	
		
		// Runs while fInitializing is still true, so the setText on the width field cannot reach
		// updatePreviewViewer before propertiesList has been created.
		populateFields(true);
		
		// Attached only after populateFields, so loading the stored values schedules no timer.
		updateListener = new SelectionListener ()
		{
			
			public void widgetDefaultSelected (SelectionEvent e) 
			{
			}
			
			public void widgetSelected (SelectionEvent e) 
			{
				// Cancel previous timer, if any
				if (previerUpdateTimer != null) {
					previerUpdateTimer.cancel();
				}
				
				// Set a new timer to fire in 1 second
				previerUpdateTimer = new Timer();
				// Each selection discards any pending refresh and schedules a new one; clicking Up
				// three times within a second yields a single refresh, one second after the last
				// click.
				previerUpdateTimer.schedule(new TimerTask(){

					// Runs on the timer's own thread, so the widget work is passed to the display
					// thread through asyncExec.
					public void run ()
					{
						// Update the preview on the UI thread
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							
							public void run ()
							{
								// as in validateFields, a width that is not valid is not previewed
								if (isValid())
									updatePreviewViewer(false);
							} 
						});
					}}, 1000);
			}
		};
		
		
		fOrganizeAttributes.addSelectionListener (updateListener);
		fCharText.addSelectionListener (updateListener);
		fGroupByState.addSelectionListener (updateListener);
		fAddAttribute.addSelectionListener(updateListener);
		fRemoveAttribute.addSelectionListener(updateListener);
		fMoveUpAttribute.addSelectionListener(updateListener);
		fMoveDownAttribute.addSelectionListener(updateListener);
				
		// Clearing the flag before the first preview lets later width edits validate and refresh
		// normally.
		fInitializing = false;
		// Formats the sample text once with the stored settings, so the page opens with a
		// formatted preview.
		updatePreviewViewer(false);
		
		return new Composite(highParent, SWT.NONE);
	}

	@Override
	public void dispose () 
	{
		// The cell editor listener is removed separately because it is attached to the editor, not
		// to any button.
		if (textCellEditor != null && cellEditorListener != null) 
		{
			textCellEditor.removeListener(cellEditorListener);
		}
		if (previerUpdateTimer != null) 
		{
			// Cancelling stops a refresh that is still scheduled from reaching a viewer that is
			// being disposed.
			previerUpdateTimer.cancel();
		}
		// A null listener means createContents never got as far as attaching it, so no widget
		// holds it and nothing is left to detach.
		if (updateListener == null) 
		{
			super.dispose();
			return;
		}
		if (fOrganizeAttributes != null) 
		{
			fOrganizeAttributes.removeSelectionListener (updateListener);
		}
		if (fCharText != null) 
		{
			fCharText.removeSelectionListener (updateListener);
		}
		if (fGroupByState != null) 
		{
			fGroupByState.removeSelectionListener (updateListener);
		}
		if (fAddAttribute != null) 
		{
			fAddAttribute.removeSelectionListener (updateListener);
		}
		if (fRemoveAttribute != null) 
		{
			fRemoveAttribute.removeSelectionListener (updateListener);
		}
		if (fMoveUpAttribute != null) 
		{
			fMoveUpAttribute.removeSelectionListener (updateListener);
		}
		if (fMoveDownAttribute != null) 
		{
			fMoveDownAttribute.removeSelectionListener (updateListener);
		}
		super.dispose();
	}

	/**
	 * Parses the trimmed width text and sets the page valid only for an integer within
	 * MIN_CHAR_WIDTH..MAX_CHAR_WIDTH. For example, " 120 " passes and refreshes the preview, while
	 * "abc" fails to parse and "30" is out of range. Both failures show the same range message and
	 * mark the page invalid.
	 */
	void validateFields()
	{
		if (fInitializing)
		{
			return;
		}
		try
		{
			int maxCharSize = Integer.parseInt(fCharText.getText().trim());
			if (Math.round(maxCharSize) != maxCharSize)
			{
				setErrorMessage(Messages.getString("MXMLFormattingPreferences.CharLengthError",
						(MIN_CHAR_WIDTH + ""), (MAX_CHAR_WIDTH + "")));
				setValid(false);
				return;
			}
			if (maxCharSize < MIN_CHAR_WIDTH || maxCharSize > MAX_CHAR_WIDTH)
			{
				setErrorMessage(Messages.getString("MXMLFormattingPreferences.CharLengthError",
						(MIN_CHAR_WIDTH + ""), (MAX_CHAR_WIDTH + "")));
				setValid(false);
				return;
			}
		}
		catch (NumberFormatException e)
		{
			setErrorMessage(Messages.getString("MXMLFormattingPreferences.CharLengthError",
					(MIN_CHAR_WIDTH + ""), (MAX_CHAR_WIDTH + "")));
			setValid(false);
			return;
		}
		// Only the success path refreshes the preview, so an invalid width is never passed to the
		// formatter.
		setErrorMessage(null);
		setValid(true);
		updatePreviewViewer(false);
	}

	/**
	 * Copies the stored settings into the widgets; with isFirstTime true it also builds the
	 * table's model and viewer plumbing.
	 */
	private void populateFields(boolean isFirstTime) 
	{
		fOrganizeAttributes.setSelection(FlexProjectCore.mxmlFormatPreferencesProvider.getKeepAttributesOrganizedPref());
		// setText fires the modify listener, so once initialization is over this also revalidates
		// the width and may refresh the preview.
		fCharText.setText(FlexProjectCore.getDefault().getPluginPreferences().getString("maxLineWidth"));
		fGroupByState.setSelection(FlexProjectCore.mxmlFormatPreferencesProvider.getGroupAttributesByStatePref());
		populateAttrOrderTable(isFirstTime);
	}
	
	private void populateAttrOrderTable (boolean isFirstTime) {
		String[] attributeOrderPref = FlexProjectCore.mxmlFormatPreferencesProvider.getAttributeOrderPref();
		// On later calls the viewer is already wired, so only the property list's contents are
		// replaced and the table redrawn.
		if (!isFirstTime) {
			propertiesList.setProperties(attributeOrderPref);
			attributeOrderTableViewer.refresh();
			return;
		}
		propertiesList = new PropertiesList(attributeOrderPref);

		IContentProvider contentProvider = new OrderContentProvider(attributeOrderTableViewer);
		ILabelProvider labelProvider = new OrderLabelProvider();
		
		editingSupport = new PropertiesCellEditingSupport(attributeOrderTableViewer, propertiesList);
		attributeOrderTableViewer.setCellModifier(editingSupport);

		// A single text editor serves the only column; the listener below is kept in a field so
		// dispose can detach it.
		textCellEditor = new TextCellEditor( attributeOrderTableViewer.getTable());
		cellEditorListener = new ICellEditorListener() 
		{
			public void applyEditorValue() 
			{
			}

			// Cancelling an edit on a row whose value is null or blank after trimming drops that
			// row, so an Add whose edit is cancelled leaves no empty entry. Nothing happens when
			// no row is selected.
			public void cancelEditor() 
			{
				int selectionIndex = attributeOrderTableViewer.getTable().getSelectionIndex();
				if (selectionIndex == -1)
					return;
				//If the edit for new property is cancelled without entering any proper value
				//then remove the row from the list.
				if (propertiesList.getProperty(selectionIndex) == null ||
						propertiesList.getProperty(selectionIndex).trim().equals(PropertiesList.EMPTY_PROPERTY)){
					propertiesList.removeProperty(selectionIndex);													
				}
			}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) 
			{
			}
		};
		textCellEditor.addListener(cellEditorListener);
		attributeOrderTableViewer.setCellEditors(new CellEditor[] { textCellEditor });
		
		// One column property, matching the single cell editor set above.
		attributeOrderTableViewer.setColumnProperties(new String[] { "" });
		// The comparator is given the same PropertiesList as the input, so rows are sorted against
		// that list.
		attributeOrderTableViewer.setComparator(new OrderTableComparator(propertiesList));
		attributeOrderTableViewer.setContentProvider(contentProvider);
		attributeOrderTableViewer.setLabelProvider(labelProvider);
		// Setting the input comes last, after the providers, editor and comparator are in place.
		attributeOrderTableViewer.setInput(propertiesList);
	}

	private void createButtons (Composite parent)
	{
		// Spacer that drops the Add button down beside the table rather than beside its heading
		// label.
		Label dummyLabel = new Label(parent, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(60, 22));

		fAddAttribute = new Button(parent, SWT.NONE);
		fAddAttribute.setLayoutData(new GridData(90, 25));
		fAddAttribute.setText(Messages.getString("MXMLFormattingPreferences.Add"));
		fAddAttribute.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// With a single-selection table this is the one selected row, or -1 when none is
				// selected.
				int selectionIndex = attributeOrderTableViewer.getTable().getSelectionIndex();				
				String newProperty = PropertiesList.EMPTY_PROPERTY;
				propertiesList.addProperty(newProperty, selectionIndex);
				// The new empty entry is selected by value and opened for editing straight away,
				// so the user types the name into the new row.
				attributeOrderTableViewer.setSelection(new StructuredSelection(newProperty));
				attributeOrderTableViewer.editElement(newProperty, 0);
			}
		});

		fRemoveAttribute = new Button(parent, SWT.NONE);
		fRemoveAttribute.setLayoutData(new GridData(90, 25));
		fRemoveAttribute.setText(Messages.getString("MXMLFormattingPreferences.Remove"));
		fRemoveAttribute.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int selectionIndex = attributeOrderTableViewer.getTable().getSelectionIndex();
				// Remove does nothing when no row is selected.
				if (selectionIndex == -1)
					return;
				
				propertiesList.removeProperty(selectionIndex);
			}
		});

		

		// Smaller spacer separating the Add and Remove pair from the Up and Down pair.
		Label dummyLabel1 = new Label(parent, SWT.NONE);
		dummyLabel1.setLayoutData(new GridData(60, 10));

		fMoveUpAttribute = new Button(parent, SWT.NONE);
		fMoveUpAttribute.setLayoutData(new GridData(90, 25));
		fMoveUpAttribute.setText(Messages.getString("MXMLFormattingPreferences.Up"));
		fMoveUpAttribute.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The index is passed unchecked; any handling of -1 is left to PropertiesList.
				int selectionIndex = attributeOrderTableViewer.getTable().getSelectionIndex();
				propertiesList.movePropertyUp(selectionIndex);
			}
		});

		fMoveDownAttribute = new Button(parent, SWT.NONE);
		fMoveDownAttribute.setLayoutData(new GridData(90, 25));
		fMoveDownAttribute.setText(Messages.getString("MXMLFormattingPreferences.Down"));
		fMoveDownAttribute.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int selectionIndex = attributeOrderTableViewer.getTable().getSelectionIndex();
				propertiesList.movePropertyDown(selectionIndex);
			}
		});
	}
	
	private void createAttrOrderTableViewer(Composite parent) 
	{
		// SWT.SINGLE makes getSelectionIndex identify exactly one row, which all the button
		// handlers rely on.
		int style = SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER;
		attributeOrderTableViewer = new TableViewer(parent, style);
		GridData gridData = new GridData (SWT.LEFT, SWT.TOP, true, false);
		gridData.widthHint = 180;
		gridData.heightHint = 170;
		gridData.verticalIndent = 7;
		attributeOrderTableViewer.getTable().setLayoutData(gridData);
		createColumns();
	}
	
	private void createColumns() 
	{
		TableViewerColumn column = new TableViewerColumn(attributeOrderTableViewer, SWT.NONE);
		column.getColumn().setText(Messages.getString("MXMLFormattingPreferences.Attributes"));
		// The column width depends on the platform: 180 on win32, 160 on the carbon window system,
		// 170 elsewhere.
		if (SWT.getPlatform().equals("win32"))
		{
			column.getColumn().setWidth(180);
		}
		else if (Platform.getWS().equals("carbon"))
		{
			column.getColumn().setWidth(160);
		}
		else
		{
			column.getColumn().setWidth(170);
		}
		column.getColumn().setResizable(true);
		column.getColumn().setMoveable(false);

		Table table = attributeOrderTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}
	
	@Override
	public boolean performOk() 
	{
		// Saves both checkbox states, the attribute list joined with commas, and the parsed width
		// in a single call.
		FlexProjectCore.mxmlFormatPreferencesProvider.setPrefs(fOrganizeAttributes.getSelection(), true,
				fGroupByState.getSelection(),
				strArrayToCommaSeparatedStr(propertiesList.getProperties()),
				Integer.parseInt(fCharText.getText().trim()));	
		return true;
	}

	@Override
	protected void performDefaults()
	{
		// maxLineWidth is reset directly in the plugin preferences, and the remaining settings
		// through the provider, before the widgets are reloaded from them.
		FlexProjectCore.getDefault().getPluginPreferences().setToDefault("maxLineWidth");
		FlexProjectCore.mxmlFormatPreferencesProvider.setPrefsToDefaults();
		populateFields(false);
		// With isSetDefault true, the preview formatter receives none of the widget settings.
		updatePreviewViewer(true);
	}
	
	/**
	 * Joins with commas and trims the final separator: {"id","x"} becomes "id,x," and then "id,x".
	 * An empty array yields "", which the check skips so substring is not given -1.
	 */
	private String strArrayToCommaSeparatedStr (String[] stringArray) {
		String result = "";
		for (String arrayElement : stringArray) {
			result += arrayElement;
			result += ",";
		}
		if (!result.equalsIgnoreCase("")) {
			result = result.substring(0 , result.length() - 1);
		}
		return result;
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Private Fields
	// /////////////////////////////////////////////////////////////////////////
	
	private String fNewline = System.getProperty( "line.separator", "\n" ); //$NON-NLS-1$
    /**
     * Declared after fNewline because instance initializers run in textual order, so the newline
     * is already set when this string is built. The sample gives each tag three states and
     * state-specific attributes, so the grouping and ordering options visibly change the preview.
     */
    private String PREVIEW_STRING = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + fNewline
                                    + "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\"" + fNewline
                                    + "               xmlns:s=\"" + "library://ns.adobe.com/flex/spark" + "\"" + fNewline
                                    + "               xmlns:mx=\"" + "library://ns.adobe.com/flex/mx" + "\"" + fNewline
                                    + "               minHeight=\"955\" minWidth=\"600\">" + fNewline
                                    + "\t\t<s:states>" + fNewline
                                    + "\t\t\t<s:State name=\"state1\"/>" + fNewline
                                    + "\t\t\t<s:State name=\"state2\"/>" + fNewline
                                    + "\t\t\t<s:State name=\"state3\"/>" + fNewline
                                    + "\t\t</s:states>" + fNewline
                                    + "\t\t<s:Label x=\"20\" y=\"10\" x.state1=\"21\" x.state2=\"22\" x.state3=\"23\"" + fNewline
                                    + "\t\t\twidth=\"40\" width.state1=\"41\" width.state2=\"42\" width.state3=\"43\"" + fNewline
                                    + "\t\t\theight=\"20\" height.state1=\"21\" height.state2=\"22\" height.state3=\"23\"" + fNewline
                                    + "\t\t\ttext=\"Label\" />" + fNewline
                                    + "\t\t<s:Button id=\"b1\" x=\"10\" x.state1=\"21\" x.state2=\"22\" x.state3=\"23\"" + fNewline
                                    + "\t\t\ty=\"10\" width=\"55\" width.state1=\"41\" width.state2=\"42\" width.state3=\"43\"" + fNewline
                                    + "\t\t\theight=\"45\"  height.state1=\"21\" height.state2=\"22\" height.state3=\"23\"" + fNewline
                                    + "\t\t\tlabel=\"Button\"/>" + fNewline
                                    + "</s:Application>" + fNewline;
  
    /**
     * Replaced with a new formatter for each tag on every preview refresh.
     */
    private AttributeFormatter formatter;
    private SelectionListener updateListener;
    private TextCellEditor textCellEditor;
    private ICellEditorListener cellEditorListener;
    
    /**
     * Parses the viewer's current text into a design model, reformats the attributes of each
     * collected tag, and then shows the model's text in a fresh partitioned document. Because it
     * starts from the current preview text, each refresh reformats the last result rather than the
     * original sample.
     */
    private void updatePreviewViewer(boolean isSetDefault) 
    {

    	IFlexDocument doc = (IFlexDocument ) this.fPreviewSourceViewer.getDocument();
        if (doc instanceof MXMLDocument)
        {
            IDesignModel model = DesignModelManager.createMXMLModelFromText( doc.get() );
            IDesignItem rootItem = model.getRootItem();

            List<Tag> childTags = new ArrayList<Tag>();

            if ( rootItem instanceof IMXMLItem ) 
            {            
                // Passing -1 for both bounds disables the offset filter, so every reachable tag is
                // collected.
                childTags = getChildTags (childTags, (IMXMLItem) rootItem, ((IMXMLItem) rootItem).getNonAttributeChildren(), -1, -1);
                for (Tag item : childTags) {
                    formatter = new AttributeFormatter(item);
                    // When defaults are requested, none of the page's settings is applied, so the
                    // formatter works with its own configuration.
                    if (!isSetDefault) {
                    	formatter.setAttrsInOrders(propertiesList.getProperties());
	                    formatter.setPrefAlignAttributes(fOrganizeAttributes.getSelection());
	                    formatter.setPrefGroupAttributesByState(fGroupByState.getSelection());
	                    // The width was already checked in validateFields or via isValid before
	                    // any call that reaches this point with isSetDefault false.
	                    formatter.setPrefLineWidth(Integer.parseInt(fCharText.getText().trim()));
                    }
                 	
                    formatter.rewriteAllAttributesFormatted();
                }
                // A new document with its own partitioner replaces the old one, so the viewer
                // recolors the rewritten text from scratch.
                doc = new MXMLDocument();
                doc.set(((IMXMLItem) rootItem).getTag().getModel().toString()); 
	            MXMLFastPartitioner partitioner = new MXMLFastPartitioner();
	            partitioner.connect(doc);
	            doc.setDocumentPartitioner(partitioner);
	            this.fPreviewSourceViewer.setInput(doc);
            }
            
            
        }

    }
    
    /**
     * Collects tags depth-first, parent before children, into the shared results list, which is
     * also returned. When both bounds are set, a tag is kept only if it lies wholly within them:
     * with bounds 100 and 200, a tag at offset 120 with length 50 ends at 170 and is kept, while
     * one at 180 with length 40 ends at 220 and is skipped.
     */
    private List<Tag> getChildTags(List<Tag> results, IMXMLItem root, List<? extends IMXMLItem> children, int selectionStart, int selectionEnd)
    {
        // A null child list returns before the root tag is added, so an item with no child list
        // contributes no tag.
        if (children == null)
        {
            return results;
        }

        if (root.getTag() instanceof Tag)
        {
            Tag tag = (Tag)root.getTag();
            if (selectionStart != -1 && selectionEnd != -1)
            {
                if (tag.getOffset() >= selectionStart && tag.getOffset() + tag.getLength() <= selectionEnd)
                {
                    results.add(tag);
                }
            }
            else
            {
            		results.add(tag);
            }
        }
        
        for (IMXMLItem child : children)
        {
            // Children whose getNonAttributeChildren returns null are neither added nor searched
            // further.
            if (child.getNonAttributeChildren() != null)
            {
                getChildTags(results, child, child.getNonAttributeChildren(), selectionStart, selectionEnd);
            }
        }
        return results;
    }

}
