/*
 * Checked tree dialog for choosing inherited methods to override. It also offers an
 * insertion-point combo and a "generate super call" checkbox. The content provider is built from
 * the ancestry array, and the processor serves as the tree input and the source of insert
 * locators. After create, OK stays disabled, and the validator accepts only a non-empty checked
 * selection. Once the dialog closes, callers read getFunctionLocation and getGenerateSuperCall.
 */
package com.adobe.flexbuilder.as.editor.ui.dialogs;

import com.adobe.flexbuilder.as.editor.core.OverrideMethodsProcessor;
import com.adobe.flexbuilder.as.editor.core.OverrideMethodsProcessor.OverrideMethodsProcessorNode;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class OverrideMethodsDialog extends CheckedTreeSelectionDialog
{
	public static final String INSERT_LOCATION = "OverrideMethodsDialog.INSERT_LOCATION";
	
	private OverrideMethodsProcessor fProcessor;
	private Combo fInsertLocationCombo;
	/**
	 * Width and height in characters recorded by the setSize override. createDialogArea turns them
	 * into pixel hints for the tree; the constructor sets 60 by 18.
	 */
	private int fWidth;
	private int fHeight;
	/**
	 * Chooses the Select All strategy in createSelectionButtons and is passed to setContainerMode.
	 * Nothing in this class changes it from true.
	 */
	private boolean fContainerMode = true;
	/**
	 * Insert locator returned to callers. It is set to the default when the combo is built and
	 * replaced on each combo selection.
	 */
	private FunctionLocationProcessor fInsertLocationProcessor;
	private Button fGenerateSuperCallButton;
	/**
	 * Mirrors the super-call checkbox. createDialogArea sets it to true to match the checkbox's
	 * initial state.
	 */
	private boolean fGenerateSuperCall;

	public OverrideMethodsDialog(Shell parent, OverrideMethodsProcessorNode[] ancestory, OverrideMethodsProcessor processor)
	{
		super(parent, new OverrideMethodDialogLabelProvider(), new OverrideMethodsDialogContentProvider(ancestory));
		fProcessor = processor;
		setTitle(Messages.getString("OverrideMethodsDialog.Title")); //$NON-NLS-1$
		setMessage(Messages.getString("OverrideMethodsDialog.SelectMethods")); //$NON-NLS-1$
		setContainerMode(fContainerMode);
		setSize(60, 18);
	}
	
	/**
	 * The tree input can only be set after super.create has built the viewer. The first top-level
	 * element is then expanded, if any exist.
	 */
	public void create()
	{
		super.create();
		CheckboxTreeViewer treeViewer = getTreeViewer();
		treeViewer.setInput(fProcessor);
		
		Object[] viewerElements = ((ITreeContentProvider)treeViewer.getContentProvider()).getElements(fProcessor);
		if (viewerElements != null && viewerElements.length > 0)
		{
			treeViewer.setExpandedState(viewerElements[0], true);
		}
		
		// OK starts disabled because nothing is checked yet. The validator then governs it as
		// checks change.
		getOkButton().setEnabled(false);
		
		setValidator(new ISelectionStatusValidator() 
		{
			public IStatus validate(Object[] selection) 
			{
				// At least one checked element is required. Otherwise an error status carries the
				// localized message.
				if (selection.length > 0)
				{
					return new Status(IStatus.OK, "com.adobe.flexbuilder.as.editor", null);
				}
				
				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.as.editor", Messages.getString("OverrideMethodsDialog.ERROR_SELECT_METHODS"));
			}
		});
	}
	
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		fWidth = width;
		fHeight = height;
	}
	
	/**
	 * Lays the message across two columns. Below it sits a two-column row holding the tree and the
	 * selection buttons, followed by the insert-location combo and the super-call checkbox.
	 */
	protected Control createDialogArea(Composite parent) 
	{
		initializeDialogUnits(parent);
	    Composite composite = new Composite(parent, SWT.NONE);
	    {
	    	GridLayout layout = new GridLayout();
		    GridData gd = null;
		    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		    composite.setLayout(layout);
		    Label messageLabel = createMessageArea(composite);
		    if (messageLabel != null)
		    {
		    	gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		    	gd.horizontalSpan = 2;
		    	messageLabel.setLayoutData(gd);
		    }
		    Composite inner = new Composite(composite, SWT.NONE);
		    {
		    	GridLayout innerLayout = new GridLayout();
			    innerLayout.numColumns = 2;
			    innerLayout.marginHeight = 0;
			    innerLayout.marginWidth = 0;
			    inner.setLayout(innerLayout);
			    inner.setFont(parent.getFont());
			    CheckboxTreeViewer treeViewer = createTreeViewer(inner);
			    
			    gd = new GridData(GridData.FILL_BOTH);
			    // Example: with the default 60 by 18 size, the tree asks for the pixel width of 60
			    // characters and the height of 18 lines in the dialog font.
			    gd.widthHint = convertWidthInCharsToPixels(fWidth);
			    gd.heightHint = convertHeightInCharsToPixels(fHeight);
			    treeViewer.getControl().setLayoutData(gd);
			    Composite buttonComposite = createSelectionButtons(inner);
			    gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
			    buttonComposite.setLayoutData(gd);
			    gd = new GridData(GridData.FILL_BOTH);
			    inner.setLayoutData(gd);
		    }

		    Composite positionComposite = createPositionCombo(composite);
		    positionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		    fGenerateSuperCallButton = new Button(composite, SWT.CHECK);
		    fGenerateSuperCallButton.setSelection(true);
		    // The field is set directly because the listener below fires only on user clicks, not
		    // on setSelection.
		    fGenerateSuperCall = true;
		    fGenerateSuperCallButton.setText(Messages.getString("OverrideMethodsDialog.GenerateSuperMethod"));
		    fGenerateSuperCallButton.addSelectionListener(new SelectionAdapter() {
		    	public void widgetSelected(SelectionEvent e) {
		    		fGenerateSuperCall = fGenerateSuperCallButton.getSelection();
					super.widgetSelected(e);
				}
		    });
	    }
	
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.adobe.flexbuilder.help.OverrideMethodsDialog"); //$NON-NLS-1$
	    
	    return composite;
	}
	
	/**
	 * Select All reruns getElements on the processor. Outside container mode it checks each
	 * top-level element and its whole subtree; in container mode it passes the top-level elements
	 * to setCheckedElements. Both buttons then call updateOKStatus so the validator re-evaluates.
	 */
	protected Composite createSelectionButtons(Composite parent) 
	{
		Composite buttonComposite = new Composite(parent, SWT.RIGHT);
		buttonComposite.setLayout(new GridLayout());
		buttonComposite.setFont(parent.getFont());
		
		Button selectButton = createButton(buttonComposite, IDialogConstants.SELECT_ALL_ID, Messages.getString("OverrideMethodsDialog.SELECT_ALL"), false); //$NON-NLS-1$
		SelectionListener listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				Object[] viewerElements = ((ITreeContentProvider)getTreeViewer().getContentProvider()).getElements(fProcessor);
				
				if (!fContainerMode)
				{
					for (int i=0; i < viewerElements.length; i++)
					{
						getTreeViewer().setSubtreeChecked(viewerElements[i], true);
					}
				}
				else
				{
					getTreeViewer().setCheckedElements(viewerElements);
				}
				updateOKStatus();
			}
		};
		selectButton.addSelectionListener(listener);
		
		Button deselectButton = createButton(buttonComposite, IDialogConstants.DESELECT_ALL_ID, Messages.getString("OverrideMethodsDialog.DESELECT_ALL"), false); //$NON-NLS-1$
		listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				getTreeViewer().setCheckedElements(new Object[0]);
				updateOKStatus();
			}
		};
		deselectButton.addSelectionListener(listener);
	    // The one-column, zero-margin layout replaces the layout set when the composite was
	    // created.
	    GridLayout layout= new GridLayout();
	    layout.marginHeight= 0;
	    layout.marginWidth= 0;
	    layout.numColumns= 1;
	    buttonComposite.setLayout(layout);
		return buttonComposite;
	}
	
	/**
	 * Builds the combo from the standard locators followed by the local ones. Each description is
	 * stored as a data key pointing at its locator, so the selection listener maps the displayed
	 * text back to the locator. With duplicate descriptions, the later locator wins the lookup.
	 */
	private Composite createPositionCombo(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		Label insertionPointLabel = new Label(parent, SWT.NONE);
		insertionPointLabel.setText(Messages.getString("OverrideMethodsDialog.InsertionPoint"));
		fInsertLocationCombo = new Combo(parent, SWT.READ_ONLY);
		
		fInsertLocationCombo.setData("name", "insertLocationCombo");
		final GridData posComboData = new GridData();
		posComboData.horizontalAlignment = SWT.FILL;
		posComboData.grabExcessHorizontalSpace = true;
		posComboData.widthHint = 450;
		
		fInsertLocationCombo.setLayoutData(posComboData);
		fInsertLocationCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fInsertLocationProcessor = (FunctionLocationProcessor)fInsertLocationCombo.getData(fInsertLocationCombo.getText());
			}
		});
		
		List<FunctionLocationProcessor> processors = new ArrayList<FunctionLocationProcessor>();
		
		processors.addAll(fProcessor.getStandardInsertLocators());
		processors.addAll(fProcessor.getLocalInsertLocators());
		
		for (FunctionLocationProcessor proc : processors)
		{
			fInsertLocationCombo.add(proc.getDescription());
			fInsertLocationCombo.setData(proc.getDescription(), proc);
		}
		
		// The default index is the default locator's position in the combined list, or 0 when
		// there is none. Example: with two standard locators and one local locator as the default,
		// index 2 is selected. processors.get assumes the list is not empty.
		int defaultLocation = 0;
		if (fProcessor.getDefaultInsertLocator() != null)
		{
			defaultLocation = processors.indexOf(fProcessor.getDefaultInsertLocator());
		}
		
		fInsertLocationCombo.select(defaultLocation);
		fInsertLocationProcessor = processors.get(defaultLocation);
		
		return composite;
	}
	
	/**
	 * Locator chosen in the combo, or the default if the user never changed it.
	 */
	public FunctionLocationProcessor getFunctionLocation()
	{
		return fInsertLocationProcessor;
	}
	
	/**
	 * State of the super-call checkbox as last seen, true unless the user cleared it.
	 */
	public boolean getGenerateSuperCall()
	{
		return fGenerateSuperCall;
	}
}
