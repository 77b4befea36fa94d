/*
 * Shows launch or packaging parameters in a modal dialog with three sections of rows: standard
 * values, new values and edited values, each row being a name label, a multi-line text and a clear
 * icon. A ParameterHandler holds the parameter data, and for each section the dialog keeps
 * parallel widget lists whose positions follow the handler's positions. The Add, Edit and
 * package-content buttons open sub-dialogs, pass their results to the handler, then add, update or
 * remove the matching rows and repack the scrolled area. Clearing a standard row is recorded as an
 * edit with the row's current value, which greys that row out until the edit is removed. Text
 * contents are written back to the handler on OK and before the command line is shown, and callers
 * read the result through getNewParameters and getEdittedParameters.
 */
package com.adobe.flexbuilder.project.ui.parameterui;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;
import com.adobe.flexbuilder.project.ui.utils.IPackagingParameterRetriever;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.IParameterHandler;
import com.adobe.flexide.launching.air.ParameterHandler;
import com.adobe.flexide.launching.air.ParameterModificationInfo;
import com.adobe.flexide.launching.air.ParameterModificationInfo.Type;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A JFace message dialog with OK and Cancel buttons whose custom area holds the scrolled parameter
 * sections. The button at index 0 is OK.
 */
public class ParameterUI extends MessageDialog
{ 
	/**
	 * Minimum shell width in pixels, applied both when the area is built and on every repack.
	 */
	private static final int SHELL_MIN_WIDTH_WITH_SCROLL_BAR =  720;
	/**
	 * Minimum width of the scrolled content, always passed together with the height chosen in
	 * rePack.
	 */
	private static final int SCROLL_COMP_MIN_WIDTH_WITH_SCROLL_BAR = 720;
	private static final int SCROLL_COMP_MIN_WIDTH_WITHOUT_SCROLL_BAR = 720;
	/**
	 * Gap in pixels taken off twice: screen height minus this gives the shell's minimum height,
	 * and that minus this again gives the scroll area's minimum height.
	 */
	private static final int SHELL_SCREEN_HEIGHT_DIFF = 100;
	/**
	 * Computed from the screen height in initSizes and used as the shell's minimum height whenever
	 * the content is taller than the scroll minimum.
	 */
	private int SHELL_MIN_HEIGHT_WITH_SCROLL_BAR = 0;
	
	
	/**
	 * Scroll area height limit: content shorter than this shrinks the dialog to fit, taller
	 * content gets scroll bars.
	 */
	private int SCROLL_COMP_MIN_HEIGHT_WITH_SCROLL_BAR = 0;
	
	/**
	 * Delimiters passed to getCompleteLocationString to wrap the location text shown under each
	 * new parameter.
	 */
	private final String locationInfoStartString = "(";
	private final String locationInfoEndString = ")";
	/**
	 * Launch handler, configuration and mode are set only by the second constructor;
	 * showCommandOptionDialog uses the launch handler for the command text only when all three are
	 * non-null.
	 */
	private ILaunchHandler launchHandler;
	private IFlexLaunchConfiguration launchConfiguration;
	private LaunchMode launchMode;
	/**
	 * Owns the standard, new and edited parameter lists; every row change in this dialog is
	 * mirrored into it.
	 */
	private IParameterHandler parameterHandler;
	/**
	 * Widgets of the standard section; index i in each of these three lists belongs to the same
	 * standard parameter.
	 */
	private ArrayList<Label> fbStandardParamNameLabel;
	private ArrayList<Text> fbStandardParamTexts;
	private ArrayList<Label> fbStandardRemoveLabels;
	/**
	 * Widgets of the new-values section; a new row spans six lists (name, text, remove icon, two
	 * spacer labels and the location label) that must be added to and removed from at the same
	 * index.
	 */
	private ArrayList<Label> fbNewParamNameLabel;
	private ArrayList<Text> fbNewParamTexts;
	private ArrayList<Label> fbNewRemoveLabels;
	/**
	 * Remove icons of standard rows that currently have an edit; the remove listener ignores
	 * clicks and hover on these labels.
	 */
	private ArrayList<Label> fbDisabledRemoveLabels;
	private ArrayList<Label> fbNewParamDummyLabel;
	private ArrayList<Label> fbNewParamLocationLabel;
	private ArrayList<Label> fbNewParamDummyLabel1;
	/**
	 * Widgets of the edited-values section, kept aligned by index with
	 * fbEdittedParamLabelActualNames.
	 */
	private ArrayList<Text> fbEdittedParamTexts;
	private ArrayList<Label> fbEdittedParamLabel;
	private ArrayList<Label> fbEditRemoveLabels;
	/**
	 * Full parameter names of edited rows; the row labels show a shortened name, so lookups by
	 * name use this list instead of the label text.
	 */
	private ArrayList<String> fbEdittedParamLabelActualNames;
	private boolean additionalParametersSupported;
	private Composite editOptionComposite;
	private Composite mainComposite;
	private Group fbValueGroup;
	private Group newValuesGroup;
	private Group edittedValuesGroup;
	/**
	 * Enables the command-details button; both constructors replace it with
	 * additionalParametersSupported, so setEnableCommandOption must run after construction and
	 * before the dialog opens.
	 */
	private boolean enableCommandOption = true;
	/**
	 * Background of the first standard Text created, used to restore a standard row's colour once
	 * its edit is removed.
	 */
	private Color standardTextColor = null;
	private boolean additionalPackagingParameterSupported;
	/**
	 * Optional source of command text and non-deletable names, used when the launch handler or
	 * handler data are missing.
	 */
	private IPackagingParameterRetriever packagingParameterRetriever;
	private ScrolledComposite sc;
	
	/**
	 * Constructor without launch context: the launch handler, configuration and mode stay null, so
	 * the command text comes from the packaging retriever or the handler itself.
	 */
	public ParameterUI(Shell parentShell, String dialogTitle, String dialogMessage,
			ArrayList<ILaunchParameter> currentLaunchParameters, ArrayList<ILaunchParameter> newLaunchParameters,
			ArrayList<ILaunchParameter> edittedLaunchParameters, boolean additionalParametersSupported, boolean additionalPackagingParameterSupported)
	{
		super(parentShell, dialogTitle, MessageDialog.getImage(""), dialogMessage, NONE,
				new String[]{Messages.getString("LaunchParameterUI.OK"), Messages.getString("LaunchParameterUI.Cancel")}, 0);
		
			this.additionalPackagingParameterSupported = additionalPackagingParameterSupported;
			this.additionalParametersSupported = additionalParametersSupported;
			// The three parameter lists go to the handler, which the dialog reads and updates from
			// here on.
			parameterHandler = new ParameterHandler(launchHandler, currentLaunchParameters, newLaunchParameters, edittedLaunchParameters);
			// Because the field starts as true, this always copies additionalParametersSupported
			// into it.
			if(enableCommandOption)
				enableCommandOption = additionalParametersSupported;
			initSizes();
	}
	
	/**
	 * Fills the height limits from the primary display. Example: a 1080 px high screen gives a
	 * shell minimum of 980 and a scroll minimum of 880.
	 */
	private void initSizes() {	
		if(SHELL_MIN_HEIGHT_WITH_SCROLL_BAR == 0)
		SHELL_MIN_HEIGHT_WITH_SCROLL_BAR = Display.getDefault().getBounds().height - SHELL_SCREEN_HEIGHT_DIFF;
		SCROLL_COMP_MIN_HEIGHT_WITH_SCROLL_BAR = SHELL_MIN_HEIGHT_WITH_SCROLL_BAR - SHELL_SCREEN_HEIGHT_DIFF;
	}

	public void setEnableCommandOption(boolean enabled)
	{
		enableCommandOption = enabled;
	}
	
	
	/**
	 * Constructor with launch context; storing the handler, configuration and mode lets the
	 * command-details button ask the launch handler for the command line.
	 */
	public ParameterUI(ILaunchHandler launchHandler, IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, Shell parentShell, String dialogTitle, String dialogMessage,
			ArrayList<ILaunchParameter> currentLaunchParameters, ArrayList<ILaunchParameter> newLaunchParameters,
			ArrayList<ILaunchParameter> edittedLaunchParameters, boolean additionalParametersSupported, boolean additionalPackagingParameterSupported)
	{
		super(parentShell, dialogTitle, MessageDialog.getImage(""), dialogMessage, NONE,
				new String[]{Messages.getString("LaunchParameterUI.OK"), Messages.getString("LaunchParameterUI.Cancel")}, 0);
		this.launchConfiguration = launchConfiguration;
		this.launchMode = launchMode;
		this.launchHandler = launchHandler;
		this.additionalPackagingParameterSupported = additionalPackagingParameterSupported;
		this.additionalParametersSupported = additionalParametersSupported;
		parameterHandler = new ParameterHandler(launchHandler, currentLaunchParameters, newLaunchParameters, edittedLaunchParameters);
		enableCommandOption = additionalParametersSupported;
		initSizes();
	}
	

	
	/**
	 * Returns the handler's new parameters; text edits are reflected only after OK or after the
	 * command dialog has synced the widgets.
	 */
	public ArrayList<ILaunchParameter> getNewParameters()
	{
		return parameterHandler.getNewParameters();
	}

	public ArrayList<ILaunchParameter> getEdittedParameters()
	{		
		return parameterHandler.getEdittedParametes();
	}

	
	/**
	 * Builds the area in a fixed order: scroll composite and default minimum sizes, main
	 * composite, standard section, then, only when the handler reports standard parameters, the
	 * new, edited and button sections with blank spacer labels. Sizing runs before the content is
	 * set on the scroll composite, and the shell is positioned last.
	 */
	protected Control createCustomArea(Composite parent) {
	
		sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL );
		//get or set the default minimum size of shell
		getShell().setMinimumSize(SHELL_MIN_WIDTH_WITH_SCROLL_BAR,SHELL_MIN_HEIGHT_WITH_SCROLL_BAR);
		//set the default minimum size of scroll composite
		sc.setMinSize(SCROLL_COMP_MIN_WIDTH_WITH_SCROLL_BAR,SCROLL_COMP_MIN_HEIGHT_WITH_SCROLL_BAR);
		
		mainComposite = createMainComposite( sc);
		fbValueGroup = createFBValueGroup(mainComposite,Messages.getString("LaunchParameterUI.FBValues")
				, 3, 10, 4);
		createFBValues();
		if(parameterHandler.isStandardLaunchParameterPresent(null))
		{
			createLabel(mainComposite, "", 1, true);
			createNewValueGroup();
			createLabel(mainComposite, "", 1, true);
			createEdittedValueGroup(); 
			createLabel(mainComposite, "", 1, true);
			Group editOptionGroup = createEditOptionGroup(mainComposite, "");
			editOptionComposite = createEditOptionComposite(editOptionGroup);
			createEditOptions();
		
		}	
		rePack(null);
		getShell().pack();
		// The main composite was created as a child of the scroll composite, and setting it as
		// content is what lets it scroll.
		sc.setContent(mainComposite);
		pointToCentrOfScreen();
		
		return parent;
	}
	
	/**
	 * Centres the shell horizontally and puts it at the top of the screen. Example: 1920 px screen
	 * width and 720 px shell width give x = 600, y = 0.
	 */
	private void pointToCentrOfScreen()
	{
		Rectangle bounds = Display.getCurrent().getBounds();
		Point size = getShell().getSize();
		getShell().setLocation((bounds.width -size.x)/2, 0);
	}
	/**
	 * Adds the Add parameter, Edit, Add package content and command-details buttons to the option
	 * composite. Add and package buttons follow the two support flags; Edit is always enabled.
	 */
	private void createEditOptions() {
		
		Button addButton = new Button(editOptionComposite, SWT.NONE);
		addButton.setText(Messages.getString("LaunchParameterUI.AddParmeterButton"));
			
		addButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetSelected(SelectionEvent e) {
				showAddParameterDialog();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		
		});
			
		addButton.setEnabled(additionalParametersSupported);
		Button editButton = new Button(editOptionComposite, SWT.NONE);
		editButton.setText(Messages.getString("LaunchParameterUI.EditButton"));
		editButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetSelected(SelectionEvent e) {
				showEditParameterDialog();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
		
			}
		
		});
		
		Button addButton1 = new Button(editOptionComposite, SWT.NONE);
		addButton1.setText(Messages.getString("LaunchParameterUI.AddPackageContentButton"));
			
		addButton1.addSelectionListener(new SelectionListener()
		{
			
			public void widgetSelected(SelectionEvent e) {
				showNewPackageContentDialog();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		
		});
			
		addButton1.setEnabled(additionalPackagingParameterSupported);
	
		// The command button uses enableCommandOption as it stands when the dialog area is built.
		createFBCommandDisplayOptionButton(enableCommandOption);
	}

	/**
	 * @param enabled - "Display FlexBuilder command details" Button 
	 */
	private void createFBCommandDisplayOptionButton(boolean enabled) {
		// Both plain and default selection open the command-details window.
		Button commandShowButton = new Button(editOptionComposite, SWT.NONE);
	
		commandShowButton.setText(Messages.getString("LaunchParameterUI.FBValuesShowCommandDetails"));
		commandShowButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetSelected(SelectionEvent e) {
				showCommandOptionDialog();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				showCommandOptionDialog();
			}
		
		});
		commandShowButton.setEnabled(enabled);
	}
	
	/**
	 * popup messagebox for editting 
	 * 
	 */
	private void showEditParameterDialog()
	{
		EditParameterDialogBase dialog = new EditParameterDialogBase(getShell(), Messages.getString("LaunchParameterUI.EditParameter.Title")
			,Messages.getString("LaunchParameterUI.EditParameter.Message"), parameterHandler, this.packagingParameterRetriever, Messages.getString("LaunchParameterUI.OK"));

		int retValue = dialog.open();
		if(retValue == 0)
		{
			handleEdittedParameter(dialog.getEdittedParameter(), true);
		}
	}
	/**
	 * popup messagebox for adding new parameter 
	 * 
	 */
	private void showAddParameterDialog()
	{
		AddNewParameterDialogBase dialog = new AddNewParameterDialogBase(getShell(), Messages.getString("LaunchParameterUI.NewParameter.Title")
				,Messages.getString("LaunchParameterUI.NewParameter.Message"), parameterHandler.getStandaradParameterNames(), parameterHandler.getExistingParameterNames()
				, parameterHandler.getADTJarArguments(), parameterHandler.getNewParameterNames());

		int retValue = dialog.open();
		if(retValue == 0)
		{
			NewLaunchParameter newParameter = dialog.getNewParameter();
			parameterHandler.addNewParameter(newParameter);
			addToNewArgumentsSection(newParameter);
		}
	}
	
	/**
	 * popup messagebox for adding new package content
	 * 
	 */
	private void showNewPackageContentDialog()
	{
		AddPackageContentDialogBase dialog = new AddPackageContentDialogBase(getShell(), Messages.getString("LaunchParameterUI.NewPackageContent.Title")
				,Messages.getString("LaunchParameterUI.NewPackageContent.Message"), parameterHandler.getNumberofPackageContents());

		int retValue = dialog.open();
		if(retValue == 0)
		{
			NewLaunchParameter parameter = dialog.getPackageContent();
			if(parameter.getValue() == null || parameter.getValue().trim().length() == 0)
			{
				return;
			}
			parameterHandler.addNewParameter(parameter);
			addToNewArgumentsSection(parameter);
		}
	}
	
	/**
	 * Writes the widget texts back into the handler first so the command reflects unsaved typing.
	 * The text source is tried in order: launch handler with full context, packaging retriever,
	 * then the handler itself; a null result opens no window.
	 */
	private void showCommandOptionDialog()
	{
		updateDataFromUIElements();
		String command = null;
		if(this.launchHandler != null && this.launchConfiguration != null && this.launchMode != null)
		{
			command = launchHandler.getCommandString(launchConfiguration, launchMode, 
				parameterHandler.getStandaradParameters().toArray(new ILaunchParameter[0]), 
				parameterHandler.getNewParameters().toArray(new INewLaunchParameter[0]), 
				parameterHandler.getEdittedParametes().toArray(new ILaunchParameter[0]));
		}
		else if(this.packagingParameterRetriever != null)
		{
			command = this.packagingParameterRetriever.getCommandString(parameterHandler.getStandaradParameters().toArray(new ILaunchParameter[0]), parameterHandler.getNewParameters().toArray(new INewLaunchParameter[0]), 
					parameterHandler.getEdittedParametes().toArray(new ILaunchParameter[0]));
			
		}
		else
		{
			command = parameterHandler.getCommandString();
		}
		if(command != null)
		{
			LaunchParameterCommandWindowBase window = new LaunchParameterCommandWindowBase(getShell(), Messages.getString("LaunchParameterUI.FBValuesCommandForm"),
			Messages.getString("LaunchParameterUI.FBValuesCommandDetails"), command);
			window.open();
		}
	}
	

	/**
	 * Applies one edit: blank or null names are ignored. The handler's reply says where the
	 * parameter lives: NEW updates that new row, EDITTED updates the existing edited row, and
	 * STANDARD adds an edited row, unless the check is on and the value equals the standard one,
	 * in which case the edit record is removed again.
	 */
	private void handleEdittedParameter(ILaunchParameter edittedParameter, boolean sameValueCheckNeeded) {
		if(edittedParameter == null || edittedParameter.getName() == null || edittedParameter.getName().trim().length() == 0)
		{
			return;
		}

		ParameterModificationInfo parmInfo = parameterHandler.addEdittedParameter(edittedParameter);
		if(parmInfo.getType() == Type.NEW)
		{
			updateNewParameterUI(parmInfo.getLocationIndex(), edittedParameter);
		}
		else if(parmInfo.getType() == Type.STANDARD)
		{
			if(sameValueCheckNeeded && isStandardValueSame(edittedParameter.getName(), edittedParameter.getValue()))
			{
				parameterHandler.removeParameter(edittedParameter.getName(), Type.EDITTED);
			}
			else
				addToEdittedArgumentsSection(edittedParameter);
		}
		else if(parmInfo.getType() == Type.EDITTED)
		{
			updateEdittedParameterUI(parmInfo.getLocationIndex(), edittedParameter);
		}
	}

	/**
	 * Switches one standard row between normal and overridden. With an edit present, the text is
	 * disabled, its remove icon is put into fbDisabledRemoveLabels and shown disabled, and the
	 * background is set through UIUtilsBase; without one, these are reversed and the icon reflects
	 * whether the name is deletable. Positions of -1 or past any list end are ignored.
	 */
	private void updateStandardSectionUI(int standardParameterPosition, boolean edittedValuePresent) {
		if(standardParameterPosition == -1 || this.fbStandardParamTexts == null || fbStandardParamTexts.size() <= standardParameterPosition
				|| this.fbStandardRemoveLabels == null || fbStandardRemoveLabels.size() <= standardParameterPosition
				|| this.fbStandardParamNameLabel.size() <= standardParameterPosition)
		{
			return;
		}
		Text text = fbStandardParamTexts.get(standardParameterPosition);
		text.setEnabled(!edittedValuePresent);
		Label removeLabel = this.fbStandardRemoveLabels.get(standardParameterPosition);
		if(edittedValuePresent)
		{
			if(fbDisabledRemoveLabels == null)
			{
				fbDisabledRemoveLabels = new ArrayList<Label>();
			}
			fbDisabledRemoveLabels.add(removeLabel);
		}
		else
		{
			if(fbDisabledRemoveLabels != null)
			{
				fbDisabledRemoveLabels.remove(removeLabel);
			}
		}
		
		if(!edittedValuePresent)
		{
			String parameterName = fbStandardParamNameLabel.get(standardParameterPosition).getText();
			// The clear icon is restored to normal only for names not in the non-deletable list.
			String key = canBeDeleted(parameterName,null) ? "/icons/project/customizelaunch/CustomizeLaunch_ClearButton_Normal.png"
							:"/icons/project/customizelaunch/CustomizeLaunch_ClearButton_Disabled.png";
			removeLabel.setImage(FlexImageDatabase.get(key));
		}
		else
		{
			removeLabel.setImage(FlexImageDatabase.get("/icons/project/customizelaunch/CustomizeLaunch_ClearButton_Disabled.png"));
		}
			
		
		if(edittedValuePresent)
		{
			int requiredColor = 15;
			UIUtilsBase.showBackGround(text, requiredColor, getShell());
		}
		else
		{
			// Prefer the captured original background; the UIUtilsBase colour is a fallback when
			// no standard text was ever created.
			if(standardTextColor != null)
			{
				text.setBackground(standardTextColor);
			}
			else
			{
			int requiredColor = 1;	
			UIUtilsBase.showBackGround(text, requiredColor, getShell());
			}
		}
	}

	/**
	 * 
	 * @param requiredComposite : composite that requires repack
	 */
	private void rePack(Composite requiredComposite) {
		if(requiredComposite != null)
		{
			requiredComposite.pack();
		}
		else
		{
			if(newValuesGroup != null)
			fbValueGroup.pack();
			if(edittedValuesGroup != null)
			edittedValuesGroup.pack();
			if(newValuesGroup != null)
			newValuesGroup.pack();
		}
		mainComposite.pack();
		
		int mainComHeight = mainComposite.getSize().y;
		if(mainComHeight < SCROLL_COMP_MIN_HEIGHT_WITH_SCROLL_BAR)
		{
			/**
			 *  if mainComposite height hasn't reached the scroll composite min height (SCROLL_COMP_MIN_HEIGHT_WITH_SCROLL_BAR)
			 *  set the scroll composite min height to mainComposite height
			 */
			sc.setMinSize(SCROLL_COMP_MIN_WIDTH_WITH_SCROLL_BAR,mainComHeight);
			getShell().setMinimumSize(SHELL_MIN_WIDTH_WITH_SCROLL_BAR, mainComHeight + SHELL_SCREEN_HEIGHT_DIFF);
			sc.pack();
			getShell().pack();
		}
		else
		{
			getShell().setMinimumSize(SHELL_MIN_WIDTH_WITH_SCROLL_BAR,SHELL_MIN_HEIGHT_WITH_SCROLL_BAR);
			//set the default minimum size of scroll composite
			sc.setMinSize(SCROLL_COMP_MIN_WIDTH_WITH_SCROLL_BAR,SCROLL_COMP_MIN_HEIGHT_WITH_SCROLL_BAR);
		}
		
		getShell().layout();
		
	}

	/**
	 * Appends at the end of the new section; the index is the current row count, or 0 when no row
	 * exists yet.
	 */
	private void addToNewArgumentsSection(NewLaunchParameter newLaunchParameter) {
		int index = 0;
		if(fbNewParamTexts != null)
		{
			index = fbNewParamTexts.size();
		}
		addNewParameterEntry(newLaunchParameter, index);
		rePack(newValuesGroup);
	}

	private void addToEdittedArgumentsSection(ILaunchParameter newLaunchParameter) {
		addEdittedParameterEntry(newLaunchParameter);
		rePack(edittedValuesGroup);
	}
	

	/**
	 * Creates the edited-section lists on first use, adds the row, then greys out the standard row
	 * with the same name; a name with no standard position leaves the standard section unchanged.
	 */
	private void addEdittedParameterEntry(ILaunchParameter edittedParameter) {
		
		if(fbEdittedParamLabel == null)
			fbEdittedParamLabel = new ArrayList<Label>();
		if(fbEdittedParamTexts == null)
			fbEdittedParamTexts = new ArrayList<Text>();
		if(fbEditRemoveLabels == null)
			fbEditRemoveLabels = new ArrayList<Label>();
		if(fbEdittedParamLabelActualNames == null)
			fbEdittedParamLabelActualNames = new ArrayList<String>();
		
		createParameterEntry(edittedValuesGroup, edittedParameter, true, true, Type.EDITTED, true);
		
		updateStandardSectionUI(parameterHandler.getStandardParameterPosition(edittedParameter.getName()), true);
		
	}


	/**
	 * 
	 * @param edittedParamIndex - position of the editted parameter
	 * @param edittedLaunchParameter - the new editted value
	 */
	private void updateEdittedParameterUI(int edittedParamIndex, ILaunchParameter edittedLaunchParameter) 
	{
		boolean proceed = true;
		int standardParameterIndex = -1;
		if(isStandardValueSame(edittedLaunchParameter.getName(), edittedLaunchParameter.getValue()))
		{
			standardParameterIndex = this.parameterHandler.getStandardParameterPosition(edittedLaunchParameter.getName());
		}
		if(standardParameterIndex != -1)
		{
			proceed = false;
		parameterHandler.removeParameter(edittedLaunchParameter.getName(), Type.EDITTED);
		removeEdittedParameterEntry(standardParameterIndex, edittedParamIndex);
		}
		
		if(!proceed || edittedParamIndex == -1 || this.fbEdittedParamTexts == null
				|| fbEdittedParamTexts.size() <= edittedParamIndex)
		{
			return;
		}
		fbEdittedParamTexts.get(edittedParamIndex).setText(edittedLaunchParameter.getValue());
		
	}
	
	/**
	 * Compares an edited value with the standard parameter of the same name; a null standard value
	 * counts as VALUE_NOT_SET and a null new value as an empty string. Example: standard "x" and
	 * new "x" give true; no standard parameter always gives false.
	 */
	private boolean isStandardValueSame(String parmName, String parmValue)
	{
		ILaunchParameter standardParameter = parameterHandler.getParameter(parmName, Type.STANDARD);
		boolean retVlaue = false;
		if(standardParameter != null)
		{
			String standardParaValue = standardParameter.getValue();
			if(standardParaValue == null)
			{
				standardParaValue = ILaunchParameter.VALUE_NOT_SET;
			}
			String newValue = parmValue;
			if(newValue == null)
			{
				newValue = "";
			}
			retVlaue = standardParaValue.equals(newValue);
		}
		return retVlaue;
	}

	/**
	 * Removes the edited row at the given index from all four edited lists, disposing the widgets,
	 * then restores the standard row. The standard row is restored even when the edited index is
	 * out of range.
	 */
	private void removeEdittedParameterEntry(int standardParamIndex,
			int edittedParamIndex) 
	{
			if(edittedParamIndex != -1 && this.fbEdittedParamTexts != null
					&& fbEdittedParamTexts.size() > edittedParamIndex 
					&& fbEdittedParamLabel != null
					&& fbEdittedParamLabel.size() > edittedParamIndex 
					&& fbEditRemoveLabels != null
					&& fbEditRemoveLabels.size() > edittedParamIndex
					)
			{
				fbEdittedParamTexts.remove(edittedParamIndex).dispose();
				fbEdittedParamLabel.remove(edittedParamIndex).dispose();
				fbEdittedParamLabelActualNames.remove(edittedParamIndex);
				fbEditRemoveLabels.remove(edittedParamIndex).dispose();
				rePack(edittedValuesGroup);
			}
			
			updateStandardSectionUI(standardParamIndex, false);
	}

	
	/**
	 * Removes one new row from all six parallel lists so the remaining rows keep aligned indexes;
	 * if any list is missing or too short it logs and changes nothing.
	 */
	private void removeNewParameterEntry(int locationIndex)
	{
		if(locationIndex == -1)
			 return;
		if(fbNewParamNameLabel == null
				|| fbNewParamNameLabel.size() <= locationIndex
				|| this.fbNewParamTexts == null 
				|| fbNewParamTexts.size() <= locationIndex
				|| fbNewRemoveLabels == null
				 || fbNewRemoveLabels.size() <= locationIndex
				 || this.fbNewParamDummyLabel == null 
				 || fbNewParamDummyLabel.size()<= locationIndex
				 || fbNewParamLocationLabel == null
				 || fbNewParamLocationLabel.size()<= locationIndex
				 || fbNewParamDummyLabel1 == null
				 || fbNewParamDummyLabel1.size()<= locationIndex)
		{
			GlobalLog.log("programming error - removeNewParameterEntry");
			return;
		}
		
			fbNewParamTexts.remove(locationIndex).dispose();
			fbNewParamNameLabel.remove(locationIndex).dispose();
			fbNewRemoveLabels.remove(locationIndex).dispose();
			fbNewParamDummyLabel.remove(locationIndex).dispose();
			fbNewParamLocationLabel.remove(locationIndex).dispose();
			fbNewParamDummyLabel1.remove(locationIndex).dispose();
			rePack(newValuesGroup);
	}
	
	/**
	 * Updates a new row's value and location text after an edit reported as NEW; the location
	 * label is packed because its text length changes. The section is repacked even when nothing
	 * was changed.
	 */
	private void updateNewParameterUI(int paramIndex,
			ILaunchParameter edittedLaunchParameter) 
	{
		if(paramIndex != -1 && edittedLaunchParameter instanceof INewLaunchParameter)
		{
			INewLaunchParameter parm = (INewLaunchParameter)edittedLaunchParameter;
			if(this.fbNewParamTexts != null && fbNewParamTexts.size() > paramIndex
					&& fbNewParamLocationLabel != null
					 && fbNewParamLocationLabel.size() > paramIndex)
			{
				fbNewParamTexts.get(paramIndex).setText(edittedLaunchParameter.getValue());
				fbNewParamLocationLabel.get(paramIndex).setText(parm.getCompleteLocationString(locationInfoStartString, locationInfoEndString));
				fbNewParamLocationLabel.get(paramIndex).pack();
			}
		}
		rePack(newValuesGroup);
	}
	
	/**
	 * Creates the six new-section lists on first use, then adds the name, text and remove widgets
	 * plus a spacer, the location label and a second spacer, so each new parameter fills two grid
	 * rows of three columns.
	 */
	private void addNewParameterEntry(INewLaunchParameter newLaunchParameter, int index) {
		
		if(fbNewParamNameLabel == null)
			fbNewParamNameLabel = new ArrayList<Label>();
		if(fbNewParamTexts == null)
			fbNewParamTexts = new ArrayList<Text>();
		if(fbNewRemoveLabels == null)
			fbNewRemoveLabels = new ArrayList<Label>();
		if(this.fbNewParamDummyLabel == null)
			fbNewParamDummyLabel = new ArrayList<Label>();
		if(fbNewParamLocationLabel == null)
			fbNewParamLocationLabel = new ArrayList<Label>();
		if(fbNewParamDummyLabel1 == null)
			fbNewParamDummyLabel1 = new ArrayList<Label>();
		
		createParameterEntry(newValuesGroup, newLaunchParameter, true, additionalParametersSupported, Type.NEW, true);
		
		Label dummyLabel = createLabel(newValuesGroup, "", 1, additionalParametersSupported);
		fbNewParamDummyLabel.add(dummyLabel);
		
		Label locationInfoLabel = createLabel(newValuesGroup, newLaunchParameter.getCompleteLocationString(locationInfoStartString, locationInfoEndString), 1, additionalParametersSupported);
		fbNewParamLocationLabel.add(locationInfoLabel);
		
		Label dummyLabel1 = createLabel(newValuesGroup, "", 1, additionalParametersSupported);
		fbNewParamDummyLabel1.add(dummyLabel1);
		
	}
	
	/**
	 * Handles a click on a row's clear icon. The label's position in its section list gives the
	 * index and name; a standard row is turned into an edit carrying its current text, while new
	 * and edited rows are removed from the handler first and then from the UI.
	 */
	private void handleRemoveItem(Type type, Label removeLabel)
	{
		
		int paramIndex = getParameterIndex(type, removeLabel);
		String parameterName =  getParameterName(type, paramIndex);
		
		if(paramIndex == -1 || parameterName == null)
		{
			return;
		}
		
		if(type == Type.STANDARD)
		{
			String parameterOriginalValue = getParameterValue(type, paramIndex);
			handleStandardItemRemoval(parameterName, parameterOriginalValue);
		}
		else
		{
			parameterHandler.removeParameter(parameterName, type);
			if(type == Type.NEW)
			{
				
				removeNewParameterEntry(paramIndex);
			}
			else if(type == Type.EDITTED)
			{
				// The edited row is removed with the matching standard position so that standard
				// row is enabled again.
				int standardParamIndex = parameterHandler.getStandardParameterPosition(parameterName);
				removeEdittedParameterEntry(standardParamIndex, paramIndex);
			}
		}
	}

	/**
	 * removes the standard parameter:
	 * the edit parameter dialog is set up with the original value
	 * without user interaction and the result is applied as an edit
	 * @param parameterName - name of parameter
	 * @param parameterOriginalValue - original value
	 */
	private void handleStandardItemRemoval(String parameterName, String parameterOriginalValue) {
		EditParameterDialogBase dialog = new EditParameterDialogBase(getShell(), Messages.getString("LaunchParameterUI.EditParameter.Title")
				,Messages.getString("LaunchParameterUI.EditParameter.Message"), parameterHandler, this.packagingParameterRetriever, Messages.getString("LaunchParameterUI.OK"));
		dialog.setValueWithoutUserInteraction(parameterName, parameterOriginalValue, null);
		handleEdittedParameter(dialog.getEdittedParameter(), false);
		rePack(edittedValuesGroup);
	}
	
	/**
	 * Adds one listener for the given mouse event; createParameterEntry calls this three times per
	 * label, for MouseUp, MouseEnter and MouseExit. The listener first skips labels in
	 * fbDisabledRemoveLabels, then acts only while the label is enabled.
	 */
	private void addRemoveLabelEvenListener(final Label removeLabel, final Type type, int mouseEventType)
	{
		removeLabel.addListener(mouseEventType,  new Listener(){

			public void handleEvent(Event e) {

				if(fbDisabledRemoveLabels != null && fbDisabledRemoveLabels.contains(removeLabel))
				{
					return;
				}
				if(removeLabel.isEnabled())
				{
				switch(e.type)
				{
					case SWT.MouseUp:
						// MouseUp performs the removal; enter and exit only swap between the hover
						// and normal icons.
						handleRemoveItem(type, removeLabel);
						break;
					case SWT.MouseEnter:
						setRemoveIconImage(removeLabel, "/icons/project/customizelaunch/CustomizeLaunch_ClearButton_Over.png");
						break;
					case SWT.MouseExit:
						setRemoveIconImage(removeLabel, "/icons/project/customizelaunch/CustomizeLaunch_ClearButton_Normal.png");
						break;
					
					default:	
				}
				}
			}
			// Guards against disposed labels, since a removal can dispose the label whose events
			// are still arriving.
			private void setRemoveIconImage(Label removeLabel, String imageIconMapString)
			{
				if(removeLabel != null && !removeLabel.isDisposed())
					removeLabel.setImage(FlexImageDatabase.get(imageIconMapString));
			}
		});
	}


	/**
	 * Returns the name at a position in a section. Edited rows use the stored full name because
	 * their labels show a short form; other sections read the label text. Out-of-range positions
	 * give null.
	 */
	private String getParameterName(Type type, int paramIndex) 
	{
		String parameterName = null;
		ArrayList<Label> requiredLabelArray = null;
		switch(type)
		{
			case STANDARD: requiredLabelArray = this.fbStandardParamNameLabel;
				break;
			case NEW : requiredLabelArray = this.fbNewParamNameLabel;
				break;
			case EDITTED: if(fbEdittedParamLabel != null && fbEdittedParamLabel.size() > paramIndex)
				{
							parameterName = this.fbEdittedParamLabelActualNames.get(paramIndex);
				}
				break;
		}
		if(parameterName == null && requiredLabelArray != null && requiredLabelArray.size() > paramIndex)
		{
			parameterName = requiredLabelArray.get(paramIndex).getText();
		}
		return parameterName;
	}
	
	/**
	 * Reads the current text of a row; only the standard section is handled, other types give
	 * null.
	 */
	private String getParameterValue(Type type, int paramIndex) 
	{
		String parameterValue = null;
		ArrayList<Text> requiredTextArray = null;
		switch(type)
		{
			case STANDARD: requiredTextArray = this.fbStandardParamTexts;
				break;
		}
		if(requiredTextArray != null && requiredTextArray.size() > paramIndex)
		{
			parameterValue = requiredTextArray.get(paramIndex).getText();
		}
		return parameterValue;
	}


	/**
	 * Finds which row a clear icon belongs to by its position in the section's remove-label list;
	 * -1 when the list is missing or the label is not in it.
	 */
	private int getParameterIndex(Type type, Label sourceButton) {
		int paramIndex = -1;
			switch(type)
		{
			case STANDARD: paramIndex = (fbStandardRemoveLabels != null) ? fbStandardRemoveLabels.indexOf(sourceButton) : -1;
				break;
			case NEW : paramIndex = (fbNewRemoveLabels != null) ? fbNewRemoveLabels.indexOf(sourceButton) : -1;
				break;
			case EDITTED: paramIndex = (fbEditRemoveLabels != null) ? fbEditRemoveLabels.indexOf(sourceButton) : -1;
				break;
		}
		return paramIndex;
	}

	/**
	 * Pushes the texts of the new and edited rows into the handler; standard rows are not read
	 * back.
	 */
	private void updateDataFromUIElements()
	{
		updateDataFromUIElements(this.fbNewParamNameLabel, this.fbNewParamTexts, Type.NEW);
		updateDataFromUIElements(this.fbEdittedParamLabel, this.fbEdittedParamTexts, Type.EDITTED);
	}

	/**
	 * Walks the name labels in order, pairing each with the text at the same index (null value if
	 * the text list is shorter). New rows use the trimmed label text as name, edited rows the
	 * stored full name; values are trimmed.
	 */
	private void updateDataFromUIElements(
			ArrayList<Label> paramNameLabels, ArrayList<Text> texts, Type type) {
		if(paramNameLabels == null || texts == null)
			return;
		int index = 0;
		for(Label lab : paramNameLabels)
		{
			String name = lab.getText().trim();
			if(type == Type.EDITTED)
			{
				name = fbEdittedParamLabelActualNames.get(index);
			}
			String value = null;
			if(texts.size() > index)
			{
				value = texts.get(index).getText().trim();
			}
			boolean editted = false;
			Type type1 = Type.EDITTED;
			if(!editted)
			{ 
			parameterHandler.updateParameterInfo(name, value, type);
			}
			index++;
		}	
	}
	
	/**
	 * Fills the standard section. With no standard parameters, two explanatory labels spanning two
	 * columns are shown instead. The non-deletable name list is fetched once, from the handler or
	 * else the packaging retriever, and decides per row whether the clear icon is active.
	 */
	private void createFBValues() {
		if(this.fbStandardParamTexts == null)
			fbStandardParamTexts = new ArrayList<Text>();
		if(fbStandardParamNameLabel == null)
			fbStandardParamNameLabel = new ArrayList<Label>();
		if(fbStandardRemoveLabels == null)
			fbStandardRemoveLabels = new ArrayList<Label>();
		ArrayList<ILaunchParameter> standardLaunchParameters = parameterHandler.getStandaradParameters();
		if(standardLaunchParameters == null || standardLaunchParameters.size() == 0)
		{
			createLabel(fbValueGroup, Messages.getString("LaunchParameterUI.NoValuePresent")
					, 2, false);
			createLabel(fbValueGroup, Messages.getString("LaunchParameterUI.NoValuePresent1")
					, 2, false);
			return;
		}
		
		
		ArrayList<String> nonDeletableParameterNames = parameterHandler.getNonDeletableParameterNames();
		if(nonDeletableParameterNames == null && packagingParameterRetriever != null)
		{
			nonDeletableParameterNames = packagingParameterRetriever.getNonDeletableParameterNames();
		}
		
		for(int i =0 ; i < standardLaunchParameters.size(); i++)
		{
			ILaunchParameter parameter = standardLaunchParameters.get(i);
			createParameterEntry(fbValueGroup, parameter, false, true, Type.STANDARD, canBeDeleted(parameter.getName(),nonDeletableParameterNames));
		}
		return ;
	}
	
	/**
	 * A name is deletable unless it appears in the non-deletable list; with no list from the
	 * caller, handler or retriever, every name is deletable.
	 */
	private boolean canBeDeleted(String parameterName, ArrayList<String> nonDeletableParameterNames)
	{
		if(nonDeletableParameterNames == null)
		{
			nonDeletableParameterNames = parameterHandler.getNonDeletableParameterNames();
			if(nonDeletableParameterNames == null && packagingParameterRetriever != null)
			{
				nonDeletableParameterNames = packagingParameterRetriever.getNonDeletableParameterNames();
			}
		}
		if(nonDeletableParameterNames != null && nonDeletableParameterNames.contains(parameterName))
		{
			return false;
		}
		return true;
	}

	/**
	 * Adds one row (name label, multi-line text, clear icon) to the given composite and to the
	 * section's lists chosen by type. A value of "JAR_RELATED" (trimmed, any case) adds nothing
	 * and returns false, so all lists for that section stay aligned.
	 */
	private boolean createParameterEntry(Composite mainComposite, ILaunchParameter parameter, boolean isTextEditable, boolean isEnabled, Type type, boolean canBeRemoved)
	{
		ArrayList<Label> labelArray=null;
		ArrayList<Text> textArray=null;
		ArrayList<Label> removeLabelArray=null;
		switch(type)
		{
			case STANDARD: labelArray = fbStandardParamNameLabel;
							textArray = fbStandardParamTexts;
							removeLabelArray = fbStandardRemoveLabels;
			break;
			case NEW: labelArray = fbNewParamNameLabel;
						textArray = fbNewParamTexts;
						removeLabelArray = fbNewRemoveLabels;
			break;
			case EDITTED:labelArray = fbEdittedParamLabel;
			textArray = fbEdittedParamTexts;
			removeLabelArray = fbEditRemoveLabels;
    		break;
		}
		
		if(parameter.getValue() != null && ((parameter.getValue() != null && parameter.getValue().trim().equalsIgnoreCase("JAR_RELATED"))))
			return false;
		String paramName = parameter.getName();
		
		// New parameters whose names start with "FILE_TO_PACKAGE" are always enabled and editable,
		// whatever the support flag passed in.
		if(type == Type.NEW && paramName != null && paramName.indexOf("FILE_TO_PACKAGE") == 0 )
		{
			isEnabled = true;
			isTextEditable = true;
		}
			
		// The full name is stored before shortening, so this list gets exactly one entry per
		// edited row.
		if(type == Type.EDITTED)
		{
			this.fbEdittedParamLabelActualNames.add(paramName);
			paramName = UIUtilsBase.getEdittedPackgeParameterShortName(paramName);
		}
		
		Label label = createLabel(mainComposite, paramName, 1, isEnabled);
		
		GridData gridDataTF = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		gridDataTF.horizontalSpan = 1;
		label.pack();
		// Narrow labels get a 100 px width hint so the text column lines up; for example a 60 px
		// label still takes 100 px.
		if(label.getSize().x < 100)
		{
			gridDataTF.widthHint = 100;
		}
		label.setLayoutData(gridDataTF);
	
		if(labelArray != null)
			labelArray.add(label);
		
		String value = getUpdatedValue(paramName, parameter.getValue());
		
		Text text = createMultiLineText(mainComposite, value, 1, isTextEditable);
		UIUtilsBase.addTraverseListener(text);
		if(textArray != null)
		textArray.add(text);
		// Only the first standard text sets this, so all standard rows restore to that one colour.
		if(standardTextColor == null && type == Type.STANDARD)
		{
			standardTextColor = text.getBackground();
		}
		// Only new rows use isEnabled for the text; standard and edited texts stay enabled here,
		// and standard ones are greyed later by updateStandardSectionUI.
		if(type == Type.NEW)
		{
			text.setEnabled(isEnabled);
		}
		Label removeLabel = UIUtilsBase.createLabel(mainComposite, "", 1);
		// Rows that cannot be removed get a disabled icon and no listeners, so clicks on them do
		// nothing.
		if(canBeRemoved)
		{
			removeLabel.setImage(FlexImageDatabase.get("/icons/project/customizelaunch/CustomizeLaunch_ClearButton_Normal.png"));
			addRemoveLabelEvenListener(removeLabel,type,SWT.MouseUp);
			addRemoveLabelEvenListener(removeLabel,type,SWT.MouseEnter);
			addRemoveLabelEvenListener(removeLabel,type,SWT.MouseExit);
		}
		else
		{
			removeLabel.setImage(FlexImageDatabase.get("/icons/project/customizelaunch/CustomizeLaunch_ClearButton_Disabled.png"));
		}
		if(removeLabelArray != null)
		removeLabelArray.add(removeLabel);
		return true;
	}
	

	/**
	 * For a parameter named "-storepass" the shown text is replaced by NOT_TO_DISPLAY; only the
	 * widget text changes, not the parameter object.
	 */
	private String getUpdatedValue(String paramName, String value) {
		if(paramName != null && paramName.equals("-storepass"))
		{
			value = ILaunchParameter.NOT_TO_DISPLAY;
		}
		return value;
	}

	/**
	 * create a multi line text; a missing value is shown as "value not set".
	 * @param parent
	 * @param data
	 * @param span
	 * @param editable
	 * @return
	 */
	private Text createMultiLineText(Composite parent, String data, int span, boolean editable) {
		data = (data != null) ? data : ILaunchParameter.VALUE_NOT_SET;
		return UIUtilsBase.createMultiLineText(parent, data, span, editable, 500, -1);
	}

	
	/**
	 * create a label
	 * @param parent
	 * @param labelString
	 * @param span
	 * @param isEnabled
	 */
	private Label createLabel(Composite parent, String labelString, int span,boolean isEnabled)
	{
		Label label = UIUtilsBase.createLabel(parent, labelString, span);
		label.setEnabled(isEnabled);
		return label;
	}
	
	private Group createEditOptionGroup(Composite mainComposite, String groupTitle)
	{
			
		//create Group
		return UIUtilsBase.createGroup(mainComposite, groupTitle, 1, 0 , 3 , 0 , 4 );
	}

	/**
	 * Skips the new-values section when there are no new parameters and neither kind of additional
	 * parameter is supported. When new parameters exist, the title gets one suffix if nothing may
	 * be added and another if only package content may be added.
	 */
	private void createNewValueGroup() {
		
		ArrayList<ILaunchParameter> newParameters = parameterHandler.getNewParameters();	
		if(!(newParameters != null && newParameters.size() > 0 || this.additionalParametersSupported || additionalPackagingParameterSupported))
		{
			return;
		}
		
		String groupTitle = Messages.getString("LaunchParameterUI.NewValues");
		if(newParameters != null && newParameters.size() > 0)
		{
			if(!this.additionalParametersSupported && !additionalPackagingParameterSupported)
				groupTitle += Messages.getString("LaunchParameterUI.NewValuesInfo");
			else if(!this.additionalParametersSupported)
				groupTitle += Messages.getString("LaunchParameterUI.NewValuesInfo1");
		}
		
		newValuesGroup = createFBValueGroup(mainComposite, groupTitle	, 3, 10, 4);
		
		if(newParameters == null)
			return;
		int index = 0;
		// Only INewLaunchParameter entries get rows, because each row shows the location string
		// that only that type provides.
		for(ILaunchParameter param : newParameters)
		{
			if(param instanceof INewLaunchParameter)
			{
				this.addNewParameterEntry((INewLaunchParameter)param, index);
				index++;
			}
		}
	}
	

	/**
	 * The edited group is always created, even when empty, so later edits have a composite to add
	 * rows to.
	 */
	private void createEdittedValueGroup() {
		edittedValuesGroup = createFBValueGroup(mainComposite, Messages.getString("LaunchParameterUI.EdittedValues"), 3, 10, 4);
		ArrayList<ILaunchParameter> edittedParameters = parameterHandler.getEdittedParametes();
		
		if(edittedParameters == null || ( edittedParameters != null && edittedParameters.size() <= 0 ))
		{
			return;
		}
		
		if(edittedParameters == null)
			return;
		for(ILaunchParameter param : edittedParameters)
		{
			addEdittedParameterEntry(param);
		}
	}
	/**
	 * creating a group for FB Values, New Values or Editted Values
	 * 
	 * @param mainComposite
	 * @param groupTitle
	 * @param numColumns
	 * @param rightMargin
	 * @param horizonatalAlignment
	 * @return
	 */
	private Group createFBValueGroup(Composite mainComposite, String groupTitle, int numColumns, int rightMargin, int horizonatalAlignment)
	{
		
		//create Group
		return UIUtilsBase.createGroup(mainComposite, groupTitle, numColumns, 3 , 5 , rightMargin , horizonatalAlignment );
	}
		

	/**
	 * On macOS the composite gets -7 for the first two margin arguments; other platforms use 0.
	 */
	private Composite createEditOptionComposite(Group editOptionGroup) {
		int margin = 0;
		if(UIUtilsBase.isMac())
			margin = -7;
		return UIUtilsBase.createCompositeWithMargin(editOptionGroup, SWT.RIGHT, 4, 5, SWT.RIGHT, SWT.CENTER, false
				, margin, margin, 0, 0, SWT.DEFAULT);
	}
	
	private Composite createMainComposite(Composite parent) {
		return UIUtilsBase.createComposite(parent, 4, 1, 5, 2, 4, SWT.CENTER, false);
	}
	/**
	 * On OK (index 0) the typed texts are copied into the handler before the dialog closes; Cancel
	 * leaves the handler without these text changes.
	 */
	protected void buttonPressed(int buttonId)
	{
		if(buttonId == 0)
		{
			updateDataFromUIElements();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * The retriever is read while the area is built and when edit or command dialogs run, so it
	 * must be set before open to affect the non-deletable names.
	 */
	public void setParameterRetriever(IPackagingParameterRetriever packagingParameterRetriever) {
		this.packagingParameterRetriever = packagingParameterRetriever;	
	}	

}
