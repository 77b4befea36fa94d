package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineMultiSourceImageProperty.SourceType;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.SourceDataHelper.ExtensionType;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributesMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public class MultiImageAssetChooser implements ISourceDataControl
{


	//This project information is required by the MultiImageSourceData object 
	IActionScriptProject myProject;

	protected InlineMultiSourceImageProperty.SourceType sourceType = InlineMultiSourceImageProperty.SourceType.SingleSource;

	private ExtensionType componentType = ExtensionType.IMAGE;

	
	//Variable 'multiImageData' holds the current MultiImageSourceData object
	//This object contains current multi source data value
	MultiImageSourceData multiImageData;
	
	//Variable 'singleSourceData' holds the current single value
	//This string value should contain valid path 
	//if the path is relative to the source directory of the project, the path has to be of the form tga:: 
	// or @Embed or other valid representation
	String singleSourceData;
	
	//Flag to indicate if we have to show embed for the data source 
	protected boolean showEmbed = true;

	//Flag to indicate if object data source expected is of class type
	private Boolean isClassExpected = false;
	
	// The UI component where data could be entered with file or mutlisourcefilechooser
	private Text fText;

	private Button fEmbedCheckbox;

	private Label fEmbedLabel;

	private ToolBar fToolBar;

	private boolean fIsSelected;

	private Object fFocusInValue;

	//Flag to help to handle the data for only one media
	private boolean textFieldDataHandled = false;

	// Store listeners so that they can be notified when the filename changes
	private ArrayList<IMultiImageSourceChangedListener> fListeners = new ArrayList<IMultiImageSourceChangedListener>();

	//Flas to indicate if current singleSouceData holds fxg image or normal aset image
	private boolean isFXG;

	//Flag to hold temporarily current embed status into for single source data
	private boolean isEmbed;

	//Property model associated with the control
	private IPropertiesModel myModel;

	//Flag to indicate if control is currently having multi image source representation in it's UI representation
	private boolean multiRepresentation = false;
	
	//Property name 
	private String propertyName;

	// Represents the fixed embed value which should be handled by this control
	private int embedFixedValue = -1;

	private boolean showSingleSourceValidationMessaege = true;

	public int getEmbedFixedValue()
	{
		return embedFixedValue;
	}
	
	public void setEmbedFixedValue(int value)
	{
		embedFixedValue = value;
		representFixedEmbedValue();
	}

	public SourceType getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(SourceType sourceType)
	{
		this.sourceType = sourceType;
	}

	public void setShowSingleSourceValidationMessaege(
			boolean showSingleSourceValidationMessaege)
	{
		this.showSingleSourceValidationMessaege = showSingleSourceValidationMessaege;
	}


	public MultiImageAssetChooser(Composite parent, boolean showEmbed, IPropertiesModel fModel, String propertyName, boolean isClassExpected, int embedFixedValue)
	{
		// Called before showEmbed and the widgets are set, so fEmbedCheckbox is still null here
		// and only currentDecision is cached; createEmbedComposite applies the fixed value to the
		// checkbox later.
		setEmbedFixedValue(embedFixedValue);
		
		this.showEmbed = showEmbed;
		this.isClassExpected = isClassExpected;
		
		myProject = fModel.getProject();
		myModel = fModel;
		this.propertyName = propertyName;
		createControl(parent);
	}

	public MultiImageAssetChooser(Composite parent, boolean showEmbed, int embedFixedValue, IActionScriptProject project, boolean isClassExpected)
	{
		setEmbedFixedValue(embedFixedValue);

		this.showEmbed = showEmbed;
		this.isClassExpected = isClassExpected;

		myProject = project;
		myModel = null;
		this.propertyName = "";
		createControl(parent);
	}
	
	protected void createControl(Composite parent)
	{
		Composite dataComposite = createDataComposite(parent);
		createTextField(dataComposite);
		createDropDownList(dataComposite);
		if (showEmbed)
			createEmbedComposite(dataComposite);
		addListeners();
	}

	private void createTextField(Composite composite)
	{
		fText = FormControlBuilder.createTextField(composite, 1);
	}


	private void createEmbedComposite(Composite composite)
	{
		Composite embedComposite = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 3;
		// On macOS the checkbox and label get no gap between them; elsewhere a 3-pixel gap.
		boolean isMac = "macosx".equals(Platform.getOS());
		if (isMac)
		{
			gridLayout.horizontalSpacing = 0;
		}
		else
		{
			gridLayout.horizontalSpacing = 3;
		}
		embedComposite.setLayout(gridLayout);

		fEmbedCheckbox = new Button(embedComposite, SWT.CHECK);
		fEmbedLabel = new Label(embedComposite, SWT.NONE);
		fEmbedLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		fEmbedLabel.setText(CommonMessages.getString("MultiImageSouce.EmbedLabel"));
		
		representFixedEmbedValue();
	}
	
	private void representFixedEmbedValue()
	{
		if (fEmbedCheckbox != null)
		{
			
			// -1 means embed is not forced; 1 forces embed on and 0 forces it off, and in both
			// cases the checkbox is locked so the user cannot change it.
			if (embedFixedValue != -1)
			{	
				setEmbedSelection((embedFixedValue ==1) ? true : false);
				setEmbedControlsEnabled(false);
			}
		}
		else
		{
			// Without a checkbox (embed hidden or not yet built) the fixed value is kept only as
			// the cached decision; any value other than 1, including -1, caches false.
			currentDecision = (embedFixedValue ==1) ? true : false;
		}
	}

	private Composite createDataComposite(Composite parent)
	{
		// Style 128 is passed as a raw SWT style constant.
		Composite composite = new Composite(parent, 128);
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 2;
		gl.marginHeight = 0;
		gl.verticalSpacing = 3;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 2;
		gl.marginWidth = 0;
		gl.marginBottom = 5;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		return composite;
	}


	/**
	 * Creates the UI element which allows selection of single and multi source from the FDT UI. 
	 * @param dataComposite - Composite where the UI element will be created.
	 */
	private void createDropDownList(Composite dataComposite)
	{

		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);

		fToolBar = toolBarManager.createControl(dataComposite);

		createToolItem(toolBarManager, fToolBar);

		toolBarManager.update(false);
	}

	
	protected void createToolItem(ToolBarManager toolBarManager, ToolBar toolBar)
	{
		// Create drop-down button
		ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
		
		item.setImage(FlexImageDatabase.get("folder_18_18.gif"));
		
		item.setData("name", "GenerateDropDownButton"); //$NON-NLS-1$ //$NON-NLS-2$

		addDropDownActions(toolBarManager, item);
	}

	private void addDropDownActions(ToolBarManager tbm, ToolItem item)
	{

		List<IAction> actions = new LinkedList<IAction>();
		addSingleSourceSelectionAction(actions);
		addMultiSourceSelectionAction(actions);

		final ToolItemSelectionListener listener = new ToolItemSelectionListener(tbm, item, actions);
		item.addSelectionListener(listener);
	}

	private void addMultiSourceSelectionAction(List<IAction> actions)
	{
		actions.add(new Action()
		{
			public void run()
			{

				openMultiImageSourceSelector();
			}

			public String getText()
			{
				return CommonMessages.getString("MultiImageSource.MultiBitmap");
			}
		});
	}

	private void addSingleSourceSelectionAction(List<IAction> actions)
	{
		actions.add(new Action()
		{
			public void run()
			{

				openSingleImageSourceSelector();
			}

			public String getText()
			{
				return CommonMessages.getString("MultiImageSource.SingleBitmap");
			}
		});
	}

	/**
	 * Opens up the single image selection file chooser
	 * This would configure and open up the 'handleFileSelection' flow with relevant parameters 
	 */
	private void openSingleImageSourceSelector()
	{
		SourceDataHelper.browseForSourceFile(componentType, myProject, fText.getText(), this);
	}

	/**
	 * Opens up the multi image selection dialog
	 */
	private void openMultiImageSourceSelector()
	{
		// A typed single value is turned into multi data first, so the dialog opens with the
		// current path filled in.
		if (sourceType == SourceType.SingleSource)
		{
			initCurrentSourceDataWithSingleSourceValue(fText.getText());
		}
		MultiImageSourceDialog multiImageSourceDialog = new MultiImageSourceDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), multiImageData, componentType, myProject, showEmbed, embedFixedValue);
		int dialogResult = multiImageSourceDialog.open();
		// 0 is the OK return code of the dialog
		if(dialogResult == 0)
		{
			handleMultiSourceValueChange(multiImageSourceDialog.getModifiedData());
			setEmbedControlsEnabled(true);
		}
	}

	/**
	 *	Notify the listeners about single source data change action only 
	 */
	private void informSingleSourceChange(String filePath, boolean checkNeeded)
	{
		boolean toContinue = true;
		// With forced embed, a value whose embed syntax does not match is rejected and the text
		// reverts to the last accepted value.
		if (embedFixedValue!= -1 && showSingleSourceValidationMessaege)
		{
			//Since embed forcing is enabled, the file-path should contain the embed check
			toContinue = validateSingleSourceEmbedStatus(filePath);
		}
		if (toContinue)
		{	
			singleSourceData = filePath;
			boolean isPathValid = true;
			// Browse and embed-toggle results are already processed paths, so they pass
			// checkNeeded as false and skip the path check.
			if (checkNeeded && showSingleSourceValidationMessaege)
			{
				isPathValid = SourceDataHelper.isPathValid(myProject, filePath, isClassExpected, true);
			}
			// An invalid path is still stored in singleSourceData, but listeners are not told
			// about it.
			if (isPathValid)
			{
				Iterator<IMultiImageSourceChangedListener> it = fListeners.iterator();
				while (it.hasNext())
				{
					IMultiImageSourceChangedListener listener = it.next();
					listener.singleSourceChanged(filePath);
				}
			}
		}
		else
		{
			//Reset the text field with previously correct value
			fText.setText(singleSourceData);
		}
	}


	/**
	 * When embed forcing is enabled, this method will perform the validation for the
	 * given filePath with respect to the embed forcing status
	 * @param filePath
	 * @return boolean value representing whether the given filePath is in line with
	 * embed forcing status or not.
	 */
	public boolean validateSingleSourceEmbedStatus(String filePath)
	{
		boolean isValid = true;
		if (embedFixedValue != -1)
		{
			// See if the embed status of the file path does satisfy the embed force
			// status settted by the caller
			if (filePath != null && filePath.trim().length() != 0)
			{
				if (embedFixedValue == 1)
				{
					isValid = SourceDataHelper.isSourceEmbed(filePath);
				}
				else if (embedFixedValue == 0)
				{
					isValid = !SourceDataHelper.isSourceEmbed(filePath);
				}
			}
			
			// Still the source could be an FXG class file which should be embedded.
			if (!isValid)
			{
				// A value that fails the embed check is still accepted when it is an FXG source.
				isValid = SourceDataHelper.isSourceFXG(isClassExpected, filePath);
			}

			
			// Shows an error dialog as a side effect, so callers that validate silently must avoid
			// this method.
			if (!isValid)
			{
				String messageTitle = CommonMessages.getString("SourceDataHelper.InvalidEmbedSyntax.MessageTitle");
				String messageString = CommonMessages.format("SourceDataHelper.InvalidEmbedSyntax.MessageContent", filePath);

				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), messageTitle, messageString);
			}
		}
		return isValid;
	}

	/**
	 *	Notify listeners about multi image source data change event from MultiSourceFileChooser
	 */
	private void informMultiSourceChange(MultiImageSourceData newData)
	{
		Iterator<IMultiImageSourceChangedListener> it = fListeners.iterator();
		while (it.hasNext())
		{
			IMultiImageSourceChangedListener listener = it.next();
			listener.multiSourceChanged(newData);
		}
	}
	
	private void addListeners()
	{
		addListenerToTextField();
		if (showEmbed)
		{
			if (fEmbedCheckbox != null)
			{
				addListenerToEmbedCheckBox();
			}
		}
	}

	/**
	 * Add listener to embed button.If embed is selected they automatically try to change the path to be put up for embed
	 * e.g. C:/myImages/abc.jog => @Embed('/myImages/abc.jog')
	 * and if they try to select the deselect option then also then the value is automatically
	 * changed to valid file path
	 */
	private void addListenerToEmbedCheckBox()
	{
		fEmbedCheckbox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleEmbedClick();
			}
		});
	}
	
	private void addListenerToTextField()
	{
		addTextFieldModifyListener();
		addTextFieldKeyInputListener();
		addTextFieldInputListener();
		addTextFiledMouseListener();
	}

	/**
	 * Set key listener to the text field. Enter commits the entered value,
	 * Ctrl+A selects the whole text.
	 */
	private void addTextFieldKeyInputListener()
	{
		fText.addKeyListener(new KeyListener()
		{

			public void keyReleased(KeyEvent e)
			{

			}

			public void keyPressed(KeyEvent e)
			{
				// textFieldDataHandled makes Enter and the following focus loss commit the same
				// text only once; it is cleared again on focus gain.
				if (!textFieldDataHandled && (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR))
				{
					textFieldDataHandled = true;

					informSingleSourceChange(fText.getText(), true);
				}
				else if (e.character == 1)
				{
					fText.selectAll();
				}
			}
		});
	}

	private void addTextFieldInputListener()
	{
		fText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e)
			{
				fIsSelected = false;
				if (!textFieldDataHandled)
				{
					// fFocusInValue is set on focus gain, so a focus loss without a prior focus
					// gain would throw here.
					if(!fFocusInValue.equals(fText.getText()))
					{
						textFieldDataHandled = true;
						informSingleSourceChange(fText.getText(), true);
					}
				}
				// After a commit the focus-in value is reset to a string that is unlikely to match
				// typed text, so getSingleSourceValue treats any later difference from
				// singleSourceData as pending input.
				fFocusInValue = String.valueOf(Integer.MIN_VALUE);
			}

			public void focusGained(FocusEvent e)
			{
				fFocusInValue = fText.getText();
				fText.selectAll();
				textFieldDataHandled = false;
			}
		});
	}
	
	
	private void addTextFiledMouseListener()
	{
		fText.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{

				if (!fIsSelected)
				{
					fText.selectAll();
					fIsSelected = true;
				}
			}
		});
	}


	private void addTextFieldModifyListener()
	{
		fText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Only when embed is not forced does the checkbox follow the text; with a fixed
				// value the checkbox state stays as set.
				if (embedFixedValue == -1)
				{
					isEmbed = SourceDataHelper.isSourceEmbed(fText.getText());
					if (isEmbed)
					{	setEmbedSelection(true);
					}
					else
					{
						if ((fText.getText() != null) && (fText.getText().length() != 0))
						{
							if (!isFXG && showEmbed)
							{
								setEmbedControlsEnabled(true);
							}
						}
						else
						{
							// Empty text clears the FXG flag and disables embed, since there is no
							// path to embed.
							isFXG = false;
							setEmbedControlsEnabled(false);
						}
						setEmbedSelection(false);
					}
				}
			}
		});
	}

	//Method to handle the change in the embed
	private void handleEmbedClick()
	{
		// Set first so the focus change caused by the click does not commit the text a second
		// time.
		textFieldDataHandled = true;
		
		if (isSingleSource())
		{
			handleSingleSourceEmbedChange();
		}
		else if( isMultipleSource() )
		{
			handleMultiSourceEmbedChange();
		}
	}

	/**
	 * This method handles the embed check box click when a multi-data source has been specified
	 */
	private void handleMultiSourceEmbedChange()
	{
		if (multiImageData != null)
		{
			boolean changeResult = multiImageData.changeEmbedStatus(fEmbedCheckbox.getSelection(), true);
			if (changeResult)
			{
				informMultiSourceChange(multiImageData);
			}
			// The data may refuse the change, so the checkbox is synced back from its actual embed
			// state.
			fEmbedCheckbox.setSelection(multiImageData.isEmbed());
		}
	}

	// This method handles the change in embed state of single source data using the embed check box.
	private void handleSingleSourceEmbedChange()
	{

		boolean changeValue = true;

		isEmbed = fEmbedCheckbox.getSelection();
		
		String newPath = fText.getText();

		if ((newPath != null) && (newPath.length() != 0))
		{
			newPath = processFileInput(fText.getText());

			// If processing leaves the text unchanged there is nothing to convert, so the checkbox
			// click is undone.
			if (!newPath.equals(fText.getText()) )
			{
				// Turning embed off for a path outside the source folder needs the user to
				// confirm; an invalid path cancels the toggle.
				if (!isEmbed)
				{
					if ( SourceDataHelper.isPathValid(myProject, newPath, isClassExpected, true) )
					{
						if (SourceDataHelper.isOutsideSourceFolder(myProject, newPath))
						{
							String messageTitle = CommonMessages
									.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Title");

							String messageContent = CommonMessages
									.getString("MultiImageSource.SingleBitmap.SourceOutsideProejctDialog.EmbedClick.Message");

							messageContent += "\n\n";

							messageContent += CommonMessages
									.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Message2");

							String buttonLabel1 = CommonMessages
									.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Ans1");

							String buttonLabel2 = CommonMessages
									.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Ans2");
							MessageDialog customDialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									messageTitle, null, messageContent, MessageDialog.WARNING, new String[]
									{ buttonLabel1, buttonLabel2 }, -1);
							
							int retValue = customDialog.open();
							// The first button means go ahead; the other button or closing the
							// dialog (-1) cancels the change.
							if( retValue == 0 ) // Yes button has been pressed
							{
								changeValue = true;
							}
							else
							{
								changeValue = false;
							}
						}
					}
					else
					{
						changeValue = false;
					}
				}
			}
			else
			{
				changeValue = false;
			}

			if (!changeValue)
			{
				// Undoing the toggle keeps the checkbox consistent with the unchanged text.
				fEmbedCheckbox.setSelection(!fEmbedCheckbox.getSelection());
			}
			else
			{
				fText.setText(newPath);
				informSingleSourceChange(fText.getText(), false);
			}
		}
	}


	private String processFileInput(String inValue)
	{

		isFXG = false;
		// Example: "assets/icons/a.fxg" becomes "assets.icons.a", and becomes "{assets.icons.a}"
		// when no class is expected.
		if (inValue != null && inValue.toLowerCase().endsWith(".fxg"))
		{
			isFXG = true;
			inValue = inValue.substring(0, inValue.length() - ".fxg".length());

			inValue = inValue.replace('/', '.');

			// Without a class expected, the FXG reference is wrapped in braces
			if (!isClassExpected)
			{
				inValue = "{" + inValue + "}";
			}
		}
		
		return SourceDataHelper.processFileInput(myProject, inValue, isEmbed, isFXG, isClassExpected, null);
	}

	private boolean isSingleSource()
	{
		if (sourceType == InlineMultiSourceImageProperty.SourceType.SingleSource)
		{
			return true;
		}
		return false;
	}
	private boolean isMultipleSource()
	{
		if (sourceType == InlineMultiSourceImageProperty.SourceType.MultiSource)
		{
			return true;
		}
		return false;
	}
	
	public void initializeWithAttributeItem(AttributeItem item)
	{
		if (item != null)
		{
			initSourceType(item);
			if (sourceType == InlineMultiSourceImageProperty.SourceType.SingleSource)
			{
				displaySingleSourceDataUIRepresentation();
				String stringValue = item.getStringValue();
				if (stringValue == null)
				{
					stringValue = IMXMLConstants.emptyString;
				}
				else
				{
					stringValue = stringValue.trim();
				}
				setInitialValueSingleSoure(stringValue);
			}
			else
			{
				handleMultiSourceInitialization(item);
			}
		}
	}

	private void handleMultiSourceInitialization(AttributeItem item)
	{
		if (sourceType == InlineMultiSourceImageProperty.SourceType.MultiSource)
		{
			displayMultiSourceDataUIRepresentation();
			initCurrentMultiImageSourceData();
			updateEmbedCheckBoxValue_MultiSource();
		}
	}

	private void handleMultiSourceValueChange(MultiImageSourceData newData)
	{
		multiImageData = newData;
		// Empty multi data switches the control back to an empty single source, but listeners
		// still get the multi change.
		if (newData.isSourceValuePresent())
		{
			isEmbed = newData.isEmbed();

			displayMultiSourceDataUIRepresentation();

			// Set after the display switch; the text now shows a placeholder, not a path.
			sourceType = SourceType.MultiSource;

			updateEmbedCheckBoxValue_MultiSource();
		}
		else
		{
			sourceType = SourceType.SingleSource;
			displaySingleSourceDataUIRepresentation();
			setInitialValueSingleSoure(IMXMLConstants.emptyString);
		}
		informMultiSourceChange(newData);
	}

	private void displayMultiSourceDataUIRepresentation()
	{
		// The flag keeps these calls idempotent, so repeated calls do not reset the placeholder
		// text or colors.
		if (!multiRepresentation)
		{
			multiRepresentation = true;

			String textInputString = CommonMessages.getString("MultiImageSource.MultiValueSet");
			fText.setText(textInputString);
			fText.setEditable(false);
			Color grayColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
			fText.setBackground(grayColor);
		}
	}

	private void displaySingleSourceDataUIRepresentation()
	{
		if (multiRepresentation)
		{
			multiRepresentation = false;
			fText.setEditable(true);
			fText.setEnabled(true);
			Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
			fText.setBackground(white);
		}
	}

	private void initCurrentMultiImageSourceData()
	{
		//objectName - only has property name
		//Init current multi data source with embed status set
		multiImageData = new MultiImageSourceData(myProject, myModel, propertyName, isEmbed, isClassExpected);
	}

	private void initCurrentSourceDataWithSingleSourceValue(String singleSourcePath)
	{
		//objectName - only has property name
		//Init current multi data source with embed status set
		multiImageData = new MultiImageSourceData(myProject, singleSourcePath, propertyName, isEmbed, isClassExpected, embedFixedValue);
	}

	private void initSourceType(AttributeItem item)
	{
		String multiSourceStringFromCollectionAttribute = AttributesMessages.getString("CollectionAttribute.EditInCode");
		String currentValue = item.getStringValue();
		// The multi-source state is recognized only by the item's value matching the localized
		// "edit in code" placeholder.
		if (currentValue != null && currentValue.equals(multiSourceStringFromCollectionAttribute))
		{
			sourceType = InlineMultiSourceImageProperty.SourceType.MultiSource;
		}
		else
		{
			sourceType = InlineMultiSourceImageProperty.SourceType.SingleSource;
		}
	}

	private void setInitialValueSingleSoure(String stringValue)
	{
		singleSourceData = stringValue;
		// The stored value is set before validation, so a rejected value is still stored although
		// the text field is left unchanged.
		if (validateSingleSourceEmbedStatus(stringValue))
		{
			fText.setText(stringValue);
			if (showEmbed && fEmbedCheckbox != null)
			{
				updateEmbedCheckBoxValue_SingleSource(stringValue);
			}
		}
	}

	private void updateEmbedCheckBoxValue_SingleSource(String stringValue)
	{
		if (fEmbedCheckbox != null && embedFixedValue == -1)
		{
			isEmbed = SourceDataHelper.isSourceEmbed(stringValue);
			if (isEmbed)
			{
				fEmbedCheckbox.setSelection(true);
			}
			else
			{
				// An FXG value disables the embed controls instead of clearing the checkbox.
				isFXG = SourceDataHelper.isSourceFXG(isClassExpected, stringValue);
				if( isFXG )
				{
					setEnableCheckBoxGroup(false);
				}
				else
				{
					fEmbedCheckbox.setSelection(false);
				}
			}
		}
	}


	private void updateEmbedCheckBoxValue_MultiSource()
	{
		if (fEmbedCheckbox != null && multiImageData != null)
		{
			fEmbedCheckbox.setSelection(multiImageData.isEmbed());
		}
	}
	
	private void setEnableCheckBoxGroup(boolean isEnabled)
	{
		if (showEmbed)
		{
			fEmbedCheckbox.setEnabled(isEnabled);
			fEmbedLabel.setEnabled(isEnabled);
		}
	}
	
	public void addFileChangedListener(IMultiImageSourceChangedListener listener)
	{
		fListeners.add(listener);
	}

	public void removeFileChangedListener(IMultiImageSourceChangedListener listener)
	{
		fListeners.remove(listener);
	}

	public void setEmbedControlsEnabled(boolean enabled)
	{
		// Disabling is always allowed, but enabling only happens when embed is not forced, so a
		// fixed embed value keeps the controls locked.
		if ((showEmbed) && ((enabled && embedFixedValue ==-1) || !enabled ))
		{
			
			fEmbedCheckbox.setEnabled(enabled);
			fEmbedLabel.setEnabled(enabled);
		}
	}

	// Flag used as the cached value of the silent embed decision. Even if the fEmbedCheckbox
	// is not available then the 'currentDecision' will be used.
	boolean currentDecision;
	
	public void setEmbedSelection(boolean selected)
	{
		currentDecision = selected;

		if (showEmbed)
		{	
			isEmbed = selected;
			// fEmbedCheckbox is used without a null check; this relies on showEmbed being true
			// only when createEmbedComposite has built the checkbox.
			fEmbedCheckbox.setSelection(isEmbed);
		}
	}

	public boolean getCurrentEmbedDecision()
	{
		return currentDecision;
	}
	
	public boolean getEmbedSelection()
	{
		return isEmbed;
	}

	public void handleSourceBrowseResult(String selectedFilePath)
	{
		// Browsing always yields a single source; the previous type decides whether listeners
		// first get an empty value.
		SourceType prevType = sourceType;
		sourceType = SourceType.SingleSource;
		isFXG = SourceDataHelper.isSourceFXG(isClassExpected, selectedFilePath);
		boolean embeddingOptional = true;
		boolean newEmbedValue = isEmbed;
		if (embedFixedValue != -1)
		{
			embeddingOptional = false;
			newEmbedValue = (embedFixedValue == 1) ? true : false;
		}
		String processedPath = SourceDataHelper.handleFileSelection(myProject, this, selectedFilePath, isFXG, embeddingOptional, newEmbedValue, isClassExpected, fText.getText(), null);
		// Embed and FXG state are read again from the processed result, because
		// handleFileSelection may change the embed form.
		isEmbed = SourceDataHelper.isSourceEmbed(processedPath);
		isFXG = SourceDataHelper.isSourceFXG(isClassExpected, selectedFilePath);
		// A null result or the multi-value placeholder text means nothing was chosen, so the
		// control is left as it is.
		if (processedPath != null && !processedPath.equals(CommonMessages.getString("MultiImageSource.MultiValueSet")))
		{
			displaySingleSourceDataUIRepresentation();
			fText.setText(processedPath);
			fText.setFocus();
			if (prevType == SourceType.MultiSource)
			{
				// Sending an empty single value first lets listeners drop the multi-source value
				// before the new path arrives.
				informSingleSourceChange("", false);
			}
			informSingleSourceChange(processedPath, false);
		}
	}

	public void setLayoutData(GridData data)
	{
		fText.getParent().setLayoutData(data);
	}

	public void setLayoutDataOnField(GridData layoutData)
	{
		fText.setLayoutData(layoutData);
	}

	/**
	 * The type is not stored; componentType stays IMAGE.
	 */
	public void setComponentType(ExtensionType type)
	{
		// Only image is supported as of now;
		assert type == ExtensionType.IMAGE;
	}

	public String getSingleSourceValue()
	{


		// Commit a text value that was typed but not yet handled.
		if (fFocusInValue != null && fText !=null && !fFocusInValue.equals(fText.getText())  && !fText.getText().equals(singleSourceData) )
		{
			textFieldDataHandled = true;
				
			informSingleSourceChange(fText.getText(), true);
		}
		
		
		
		// Returns the last committed single value, not the raw text; the check above commits
		// pending typed text first, so this call can show a validation dialog or notify listeners.
		return singleSourceData;
	}
	
	
	
	public String getSingleSourceValue(boolean enableClassSyntax)
	{
		String singleValue = getSingleSourceValue();
		
		if (singleValue != null)
		{
			singleValue = singleValue.trim();
			// With class syntax enabled, a braced FXG reference is returned without braces, e.g.
			// "{a.b}" becomes "a.b".
			if(enableClassSyntax && singleValue.startsWith("{") && singleValue.endsWith("}"))
			{
				singleValue = singleValue.substring(1, singleValue.length() - 1);
			}
		}
		
		return singleValue;
	}

	public Object getValue()
	{
		if (sourceType == SourceType.SingleSource)
		{
			return singleSourceData;
		}
		else if (sourceType == SourceType.MultiSource)
		{
			return multiImageData;
		}

		return null;
	}

	public String getStringValue(String delimiter, boolean enableClassSyntax)
	{

		if (sourceType == SourceType.SingleSource)
		{
			return getSingleSourceValue(enableClassSyntax);
		}
		else if (sourceType == SourceType.MultiSource)
		{
			// Assumes multiImageData was set whenever sourceType is MultiSource.
			return multiImageData.getStringValue(delimiter, enableClassSyntax);
		}

		return "";
	}

	public ArrayList<String> getFXGs()
	{
		if (sourceType == SourceType.SingleSource)
		{
			if (SourceDataHelper.isSourceFXG(isClassExpected, getSingleSourceValue()))
			{
				ArrayList<String> list = new ArrayList<String>(1);
				list.add(getSingleSourceValue());
				return list;
			}
		}
		
		if (sourceType == SourceType.MultiSource)
		{
			return multiImageData.getFXGs();
		}
		// Returns null, not an empty list, when the single source is not FXG.
		return null;
	}



}
