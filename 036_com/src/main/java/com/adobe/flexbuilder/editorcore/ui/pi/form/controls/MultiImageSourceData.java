/*
 * Holds the per-density image source paths for one property of a selected MXML component and keeps
 * them in step with the component model. Labels and source values are two parallel lists, and the
 * first three slots line up by index with the 160, 240 and 320 dpi property names. A constructor
 * fills three empty default slots, then loads values either from the properties model's selected
 * item or from a single path placed in slot 0. The embed flag is worked out from the values and
 * worked out again after every conversion or edit. generateCode writes the slots back as a
 * MultiDPIBitmapSource child, and all user messages go through the static UserOptions switch.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class MultiImageSourceData
{
	// Helper class to contain user options.
	public static class UserOptions
	{
		/**
		 * Static, so it is shared by every instance; when false, no dialog opens, the message is
		 * recorded in the two fields below, and the unembed conversion prompt is answered as if
		 * its last button ("unembed all") were pressed.
		 */
		public static boolean shouldDisplayDialogs = true;
		/**
		 * Either "Information" or "Error"; each later message overwrites the previous one, and
		 * nothing here clears it.
		 */
		public static String messageType;
		public static String messageString;
	}
	
	/**
	 * True when every non-blank source is embed or FXG syntax, and also true when no source is
	 * non-blank.
	 */
	private  boolean isEmbed;
	/**
	 * Passed to every SourceDataHelper check and conversion so they handle class-style source
	 * syntax.
	 */
	private  boolean isClassExpected;
	/**
	 * Display labels kept parallel to itemSourceValues, so entry i labels slot i.
	 */
	private  ArrayList<String> itemLabels;
	private  ArrayList<String> itemSourceValues;
	/**
	 * Property names whose list position is the slot index they map to; only those slots are ever
	 * written to the model or to getStringValue.
	 */
	private ArrayList<String> standardProperties;
	
	/**
	 * Used to validate paths and to decide whether a path lies outside the project's source
	 * folder.
	 */
	private IActionScriptProject currentProject;
	/**
	 * Name of the child property read by initLabelsAndPaths; the no-argument constructor and
	 * createCopy leave it unset.
	 */
	private String propertyName;
	
	// Constructor that reads the current values from the selected item of the properties model.
	public MultiImageSourceData(IActionScriptProject mainProject,
			IPropertiesModel propModel, String itemPropertyName, boolean isAsset, boolean isClassSyntaxExpected)
	{
		currentProject=mainProject;
		isEmbed = isAsset;
		isClassExpected = isClassSyntaxExpected;
		// Set default values and then update if needed.
		processDefaultValues();
		// Must be assigned before processInitialValues runs, because initLabelsAndPaths looks this
		// property up.
		propertyName = itemPropertyName;
		// With no model the object keeps three empty slots, and isEmbed stays as passed in.
		if(propModel != null) {
			processInitialValues(propModel);
		}
	}
	
	// Alternative Object Constructor used for Single Asset Source Input Path. 
	public MultiImageSourceData(IActionScriptProject mainProject, String inputPath, 
			String itemPropertyName, boolean isAsset, boolean isClassSyntaxExpected,int embedFixedValue)
	{
		currentProject = mainProject;
		isEmbed = isAsset;
		isClassExpected = isClassSyntaxExpected;
		// Set default values and then update if needed.
		processDefaultValues();
		propertyName = itemPropertyName;
		// The path goes into slot 0 with no cascading conversion; if it fails the embedFixedValue
		// check, the slot is reverted to "" and isEmbed to the passed value.
		processInitialValue(inputPath,embedFixedValue);
	}

	// Publically available method to allow creation of copy of class.
	public void createCopy(MultiImageSourceData passedData)
	{
		// The lists are new lists holding the same strings, so later edits to either object's
		// lists do not reach the other; standardProperties and propertyName stay as this instance
		// already had them.
		isEmbed = passedData.isEmbed;
		isClassExpected = passedData.isClassExpected;
		itemLabels = new ArrayList<String>();
		itemLabels.addAll(passedData.itemLabels);		
		itemSourceValues = new ArrayList<String>();
		itemSourceValues.addAll(passedData.itemSourceValues);
		currentProject = passedData.currentProject;
	}
	
	// Simple constructor - used to add any default values.
	public MultiImageSourceData()
	{
		// The project and propertyName remain null here, so path checks and initLabelsAndPaths
		// have no project or property to work with.
		processDefaultValues();
	}
	
	// Method to set all default values for the UI.
	private void processDefaultValues()
	{
		// Each helper appends to its list, so this must run only once per object to keep exactly
		// three defaults.
		initSupportedStandardProperties();
		initDummyLabels();
		initDummyPaths(3);
	}
	
	// Method to define all valid properties on MultiDPIBitmap component.
	private void initSupportedStandardProperties()
	{
		if(standardProperties==null)
		{
			standardProperties = new ArrayList<String>();
		}
		// Insertion order fixes the slot mapping: index 0 is 160 dpi, 1 is 240 dpi, 2 is 320 dpi.
		standardProperties.add("source160dpi");
		standardProperties.add("source240dpi");
		standardProperties.add("source320dpi");
	}
	
	// Method to initialize specified number of empty dpi paths.
	private void initDummyPaths(int numberOfElementsNeeded)
	{
		if(itemSourceValues==null)
			itemSourceValues = new ArrayList<String>();
		
		// Pads only and never shrinks; for example, size 1 with 3 needed appends two "" entries,
		// while size 4 appends nothing.
		int currentLength = itemSourceValues.size();
		numberOfElementsNeeded -= currentLength;
		while(numberOfElementsNeeded>0)
		{
			itemSourceValues.add("");
			numberOfElementsNeeded--;
		}
	}
	
	// Method to initialize default labels.
	private void initDummyLabels()
	{
		if(itemLabels==null)
			itemLabels = new ArrayList<String>();
		// Same order as standardProperties, so the default labels sit at the slots they describe.
		itemLabels.add(CommonMessages.getString("MultiImageSource.MultiBitmapDialog.Label160"));
		itemLabels.add(CommonMessages.getString("MultiImageSource.MultiBitmapDialog.Label240"));
		itemLabels.add(CommonMessages.getString("MultiImageSource.MultiBitmapDialog.Label320"));
		
	}
	
	// Method to process contents of current selected item.
	private void processInitialValues(IPropertiesModel propModel)
	{
		// Values are loaded first and the embed flag is then derived from them, so the
		// constructor's isAsset is replaced whenever a non-blank value exists.
		initLabelsAndPaths(propModel.getMySelectedItem());
		initEmbedStatus();
	}
	
	// Method to process a single passed in source string.
	private void processInitialValue(String inputPath,int embedFixedValue)
	{
		// Slot 0 is the 160 dpi property, and passing false means other slots are not converted if
		// the embed status changes.
		setItemSourceValueAt(0, inputPath, false,embedFixedValue);
	}
	
	// Public method to be used to find the initial embed status.
	public void initEmbedStatus()
	{
		// An empty or missing list leaves isEmbed exactly as it was.
		if(itemSourceValues==null || itemSourceValues.size() <= 0)
			return;
		boolean consolidatedEmbedInfo = true;
		boolean currentEmbedInfo;
		for(String currentSource: itemSourceValues)
		{
			// Blank entries do not vote; if every entry is blank, the flag stays true.
			if(currentSource == null || currentSource.trim().length() == 0)
				continue;
			// A source counts as embedded if it has embed syntax or is FXG; for example,
			// ["@Embed(...)", "", "a.png"] gives false, and the loop stops at "a.png".
			currentEmbedInfo = SourceDataHelper.isSourceEmbed(currentSource);
			if(!currentEmbedInfo)
				currentEmbedInfo = SourceDataHelper.isSourceFXG(isClassExpected,currentSource);
			
			consolidatedEmbedInfo = consolidatedEmbedInfo && currentEmbedInfo;
			if(!consolidatedEmbedInfo)
				break;
		}
		isEmbed = consolidatedEmbedInfo;
	}
	
	// Public method to be used for update to new embed status. Changes all values based on current embed status. returns True if embed status was successfully updated.
	public boolean changeEmbedStatus(boolean toEmbed,boolean giveOptionToConvertPathOutsideSrcFolderToEmbed)
	{
		// Builds the converted values in newValues, in the same order as itemSourceValues,
		// together with the indices of problem entries, then lets the dialog step decide whether
		// they replace the current list.
		boolean updated = false;
		
		ArrayList<String> outsideProjectSourcePaths = new ArrayList<String>();
		ArrayList<String> invalidPaths = new ArrayList<String>();
		ArrayList<String> newValues = new ArrayList<String>();
		ArrayList<Integer> outsideSourcePathIndices = new ArrayList<Integer>();
		ArrayList<Integer> invalidPathIndices = new ArrayList<Integer>();
		
		if(itemSourceValues!=null && itemSourceValues.size() > 0)
		{
			int index =0;
			String currentModifiedString;
			
			for(String currentSource: itemSourceValues)
			{
				currentModifiedString = currentSource;
				// Blank slots are copied unchanged so that positions in newValues keep matching
				// the slot indices.
				if(currentSource == null || currentSource.trim().length() == 0)
				{
					newValues.add(currentModifiedString);
					++index;
					continue;
				}
				if(toEmbed)	
				{
					currentModifiedString = SourceDataHelper.getEmbedSourceString(currentProject, currentSource, isClassExpected, true, true,false,null);

					// If the converter returned the input unchanged and the input was neither
					// embed nor FXG, the conversion did not apply; the path is only reported, and
					// the value is kept as is.
					if(currentModifiedString.equals(currentSource) && !SourceDataHelper.isSourceEmbed(currentSource) && !SourceDataHelper.isSourceFXG(isClassExpected,currentSource))
						invalidPaths.add(currentSource);	
				}
				else
				{
					currentModifiedString = SourceDataHelper.getNonEmbedSourceString(currentSource);
					// When unembedding, an absolute existing file is flagged only if it lies
					// outside the source folder, while any other path is flagged when isPathValid
					// rejects it.
					if(SourceDataHelper.isFileAbsoluteAndPresent(currentModifiedString))
					{
						if(SourceDataHelper.isOutsideSourceFolder(currentProject, currentModifiedString))
						{
							outsideProjectSourcePaths.add(currentModifiedString);
							outsideSourcePathIndices.add(index);
						}
					}
					else if(!SourceDataHelper.isPathValid(currentProject, currentModifiedString, isClassExpected,false))
					{
						invalidPaths.add(currentModifiedString);
						invalidPathIndices.add(index);
					}
				}
				
				newValues.add(currentModifiedString);
				++index;
			}
		}
		
		// Throw up appropriate user dialog.
		boolean toContinue = showEmbedConversionInvalidPathMessage(toEmbed,
				invalidPaths, outsideProjectSourcePaths,
				giveOptionToConvertPathOutsideSrcFolderToEmbed, newValues,outsideSourcePathIndices,invalidPathIndices);
		
		// Without a continue answer, itemSourceValues is left untouched and the converted list is
		// discarded.
		if(toContinue)
		{
			itemSourceValues = newValues;
			updated = true;
		}
		
		// Need to clearly update this status since user might cancel it or it
		// might result in mixed state.
		initEmbedStatus();
		
		// Reports whether the values were replaced, not whether isEmbed now equals toEmbed, since
		// mixed values can still give a different flag.
		return updated;
	}

	// Method to throw up any appropriate alerts based on conversion results.
	private boolean showEmbedConversionInvalidPathMessage(boolean toEmbed,
			ArrayList<String> invalidPaths,
			ArrayList<String> outsideProjectSourcePaths,
			boolean giveOptionToConvertPathOutsideSrcFolderToEmbed,
			ArrayList<String> newValues,
			ArrayList<Integer> outsideSourcePathIndices, ArrayList<Integer> invalidPathIndices) {
		
		// In the embed direction this always returns true, at most after an informational message;
		// only the unembed direction can stop the commit.
		boolean toContinue = true;
		
		if(toEmbed) 
		{
			if(invalidPaths!=null && invalidPaths.size()!=0)
			{
				// The list starts with a blank line, then puts each path on its own tab-indented
				// line.
				String pathListString = "\n";
				for(String currentPath: invalidPaths)
				{
					pathListString += "\n\t"+currentPath;
				}
				
				String messageTitle = CommonMessages.getString("SourceDataHelper.CouldNotConvertInputToEmbed.MessageTitle");
				String messageContent = CommonMessages.format("SourceDataHelper.CouldNotConvertInputToEmbed.MessageContent", pathListString);
				if(UserOptions.shouldDisplayDialogs)
					MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
						messageTitle, 
						messageContent);
				else 
				{
					UserOptions.messageType = "Information";
					UserOptions.messageString = messageContent;
				}
			}
		}
		else
		{
			// Two kinds of problems: absolute files outside the source folder, and paths that are
			// not valid.
			boolean outSideSourcePathsPresent = false;
			boolean invalidPathsPresent = false;
			if(outsideProjectSourcePaths != null && outsideProjectSourcePaths.size() != 0)
				outSideSourcePathsPresent = true;
			
			if(invalidPaths !=null && invalidPaths.size() != 0)
				invalidPathsPresent = true;
			
			if(outSideSourcePathsPresent || invalidPathsPresent)
			{
				String messageTitle = CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Title");
				String messageContent = "";
				String pathContent = "";
				// Default button captions; the embed caption is replaced below when invalid paths
				// are present.
				String embedOptionButtonLabel = CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedAll");
				String ubnEmbedOptionButtonLabel = CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.UnembedAll");
				if(outSideSourcePathsPresent)
				{
					messageContent += CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.MessageA");
					pathContent = addToMessageContent(pathContent, 
							CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.FilesOutsideSourceFolder"), 
							outsideProjectSourcePaths);						
				}
				
				if(invalidPathsPresent)
				{
					messageContent += CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.MessageB");
					// With invalid paths present, the first button instead offers to keep the
					// valid sources as embeds.
					embedOptionButtonLabel = CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.KeepSourceOutsideAsEmbed");
					pathContent = addToMessageContent(pathContent, 
							CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.InvalidFiles"), 
							invalidPaths);	
				}
					
				// Starts false so any dialog result other than 0 or 2 cancels the change.
				toContinue = false;
				
				String [] labels;
				// With three buttons, index 0 is the embed option, 1 is Cancel and 2 is unembed
				// all; the two-button form drops the embed option.
				if(giveOptionToConvertPathOutsideSrcFolderToEmbed)
					labels =new String[] { embedOptionButtonLabel,
							IDialogConstants.CANCEL_LABEL,
							ubnEmbedOptionButtonLabel};
				else
					labels = new String[] { IDialogConstants.CANCEL_LABEL,ubnEmbedOptionButtonLabel};
				
				messageContent += pathContent;
				
				int retValue;
				if(UserOptions.shouldDisplayDialogs)
				{
					MessageDialog myCustomDialog = new MessageDialog(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							messageTitle,
							null, // accept the default window icon
							messageContent,
							MessageDialog.WARNING,
							labels,
							-1);
					retValue = myCustomDialog.open();
					// Without the embed option the buttons start at Cancel; shift to the three-button indices.
					if(!giveOptionToConvertPathOutsideSrcFolderToEmbed && retValue >= 0)
						retValue++;
				}
				else
					retValue = 2;
				// Result 2 commits the unembedded values, and 1 cancels; with dialogs off, 2 is
				// chosen automatically.
				if( retValue == 2)
					toContinue = true;
				else if( retValue == 1)
					toContinue = false;
				
				if(retValue == 0)
				{
					// The helper edits the same list object in place, so the caller's newValues
					// already holds the embedded paths when this returns true.
					newValues = convertAllValidPathsToEmbed(newValues,invalidPathIndices);
					toContinue = true;
				}
			}
		}
		return toContinue;
	}

	// Method to get formatted message string.
	private String addToMessageContent(String messageContent,
			String contentString, ArrayList<String> listContent) {
		// A null base string or an empty list returns the input unchanged; otherwise it appends a
		// blank line, the optional heading, and one tab-indented line per path.
		if(messageContent !=null && listContent!=null && listContent.size() != 0)
		{
			messageContent += "\n\n";
			if(contentString != null && contentString.trim().length() != 0)
				messageContent += contentString;
			
			for(String path : listContent)
			{
				messageContent += "\n\t"+path;
			}
		}
		return messageContent;
	}

	/**
	 * Replaces each entry whose index is not in invalidPathIndices with its embed form, removing
	 * and re-adding at the same index so positions stay aligned; entries at invalid indices keep
	 * their unembedded text.
	 */
	private ArrayList<String> convertAllValidPathsToEmbed(
			ArrayList<String> newValues,ArrayList<Integer> invalidPathIndices) {
		int count = newValues!=null ? newValues.size() : 0;
		String path;
		for(int index = 0;index < count;++index)
		{
			if(invalidPathIndices.indexOf(index) != -1)
				continue;
			path = newValues.get(index);
			path = SourceDataHelper.getEmbedSourceString(currentProject, path, isClassExpected, true, true,true,null);
			newValues.remove(index);
			newValues.add(index,path);
		}
		return newValues;
	}

	// Method to get all labels and paths from project.
	public void initLabelsAndPaths(IDesignItem designItem)
	{
		// Any item that is not a component instance leaves the default slots untouched.
		if(designItem instanceof IComponentInstance)
		{
			IComponentInstance currentSelectedItems = (IComponentInstance)designItem;
			IMXMLProperty sourceProperty = currentSelectedItems.getChildProperty(propertyName);
			if(sourceProperty!=null)
			{
				List<? extends IMXMLItem> children = sourceProperty.getChildren()	;
				// The first child of the property is taken as the MultiDPIBitmapSource tag, and
				// its own children are the per-density properties.
				if(children != null && children.size() != 0)// its MultiDPIBitmapSource
				{
					IMXMLItem propertySubItem = children.get(0);
					if(propertySubItem != null)
					{
						List<? extends IMXMLItem> propertyValueItems  = propertySubItem.getChildren();
						if(propertyValueItems  != null)
							initLabelAndPathContents(propertyValueItems);
					}
				}
			}
		}
	}

	// Method to set labels and paths based on available existing item properties. 
	private void initLabelAndPathContents(List<? extends IMXMLItem> propertyValueItems) {
		if(propertyValueItems  != null)
		{
			if(itemSourceValues==null)
				itemSourceValues = new ArrayList<String>();
			if(itemLabels==null)
				itemLabels = new ArrayList<String>();
			int currentIndex;
			String label;
			String path;
			IMXMLProperty currentProperty;
			for(IMXMLItem propertyItem : propertyValueItems)
			{	
				if(propertyItem!=null && propertyItem instanceof IMXMLProperty)
				{
					currentProperty = ((IMXMLProperty)propertyItem);
					if(currentProperty!=null)
					{
						label = currentProperty.getPropertyName();
						path = currentProperty.getStringValue();
						// For example, a "source240dpi" property gives index 1, so its value
						// replaces slot 1; an unknown name gives -1.
						currentIndex = getStandardPropertyLabelIndex(label);
						if(currentIndex != -1)//updating default one in model
						{
							// Remove followed by add at the same index replaces the slot in place.
							itemSourceValues.remove(currentIndex);
							itemSourceValues.add(currentIndex,path);
						}
						else//not one of the 3 default ones
						{
							// Other properties are appended to both lists to keep them parallel,
							// but addNewValues and getStringValue never write these extra slots.
							itemLabels.add(label);
							itemSourceValues.add(path);
						}
					}
				}
			}
		}
	}

	// Method to get Index of label matching the input label parameter.
	private int getStandardPropertyLabelIndex(String label) {
		// Returns -1 for any name other than the three standard ones.
		return standardProperties.indexOf(label);
	}
	
	// Getter methods available for all data in this class.
	public boolean isEmbed()
	{
		return isEmbed;
	}
	
	public boolean isClassExpected()
	{
		return isClassExpected;
	}
	
	public void setClassExpected(boolean classExpectedValue) {
		isClassExpected = classExpectedValue;
	}

	/**
	 * Returns the field itself, so changes made by the caller alter this object.
	 */
	public  ArrayList<String> getItemLabels() {
		return itemLabels;
	}

	public  void setItemLabels(ArrayList<String> itemLabels) {
		this.itemLabels = itemLabels;
	}

	/**
	 * Returns the live list; changes made through it do not update isEmbed until initEmbedStatus
	 * is called.
	 */
	public  ArrayList<String> getItemSourceValues() {
		return itemSourceValues;
	}
	
	/**
	 * Pads the list if needed and replaces the slot, with no embed check, dialog or conversion.
	 */
	public boolean setItemSourceValueAtWithoutAnyValidation(int index,String itemSourceValue)
	{
		if(itemSourceValues==null)
			itemSourceValues = new ArrayList<String>();
		if(index >= itemSourceValues.size())
		{
			initDummyPaths(index+1);
		}
			
		itemSourceValues.remove(index);
		itemSourceValues.add(index,itemSourceValue);
		return true;
	}

	/**
	 * Replaces one slot, derives the embed flag again, and checks it against expectedEmbedValue;
	 * if asked, it converts the other slots to the new status, and on any failure it restores both
	 * the slot and the flag.
	 */
	public boolean setItemSourceValueAt(int index,String itemSourceValue,boolean changeAllValuesToreflectNewEmbedStatus,int expectedEmbedValue) {
		if(itemSourceValues==null)
			itemSourceValues = new ArrayList<String>();

		if(index >= itemSourceValues.size())
		{
			initDummyPaths(index+1);
		}

		// Keeps the previous value so the rollback below can put it back.
		String oldValue = itemSourceValues.remove(index);
		itemSourceValues.add(index,itemSourceValue);
		boolean valid = true;
		boolean prevEmbedStatus = isEmbed;
		
		// Must run before validation, which reads isEmbed.
		initEmbedStatus();
		
		valid = validateMultiSourceEmbedStatus(expectedEmbedValue);
		
		if(valid)
		{
			// A blank value is accepted without converting other slots.
			if(itemSourceValue.trim().length() == 0)
				return true;
			// Conversion runs only when the flag flipped; for example, with all plain paths,
			// typing an @Embed value into slot 1 makes isEmbed true, and changeEmbedStatus(true,
			// true) then converts the other slots.
			if(isEmbed != prevEmbedStatus)
			{
				if(changeAllValuesToreflectNewEmbedStatus)
				{
					if(!changeEmbedStatus(isEmbed,true))
						valid = false;
				}
			}
		}
		
		// A failed validation or a cancelled conversion leaves the object as it was before the
		// call.
		if(!valid)
		{
			itemSourceValues.remove(index);
			itemSourceValues.add(index,oldValue);
			isEmbed = prevEmbedStatus;
			return false;		
		}
		else
			return true;
	}
		
	// Method used to ensure that all loaded items have compatible embed status.
	// 1 requires embedded sources, 0 requires non-embedded sources, -1 skips the check.
	public boolean validateMultiSourceEmbedStatus(int expectedEmbedValue)
	{
		boolean isValid = true;
		// A value of -1, or no non-blank source, skips the check and shows no message.
		if(expectedEmbedValue == -1 || !isSourceValuePresent())
			return isValid;
		
		if(itemSourceValues!=null && itemSourceValues.size() != 0)
		{
			if(expectedEmbedValue == 1)	
				isValid = isEmbed;
			else if(expectedEmbedValue == 0){
				isValid = (!isEmbed);
			}
		}
		if(!isValid)
		{
			String messageTitle = CommonMessages.getString("SourceDataHelper.InvalidEmbedSyntax.MessageTitle");
			// The message template is filled with an empty argument, so it names no path.
			String messageString = CommonMessages.format("SourceDataHelper.InvalidEmbedSyntax.MessageContent","");
			if(UserOptions.shouldDisplayDialogs)
				MessageDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), messageTitle, messageString);
			else {
				UserOptions.messageType ="Error";
				UserOptions.messageString = messageString;
			}
		}
		
		return isValid;
	}

	public void addItemLabel(String itemLabel) {
		if(itemLabels==null)
			itemLabels = new ArrayList<String>();
		itemLabels.add(itemLabel);
	}
	
	// Getter method which returns an available label based on index, if available.
	public String getItemLabel(int index)
	{
		// An index past the end returns "" instead of throwing.
		if(itemLabels != null && itemLabels.size() > index)
			return itemLabels.get(index);
		else
			return "";
	}
	
	// Getter method which returns an available path value based on index, if available.
	public String getItemSourceValue(int index)
	{
		if(itemSourceValues != null&& itemSourceValues.size() > index)
			return itemSourceValues.get(index);
		else
			return "";
	}
	
	/**
	 * Does nothing unless the selected item is a component instance.
	 */
	public  void generateCode(IPropertiesModel propModel, String propertyName) {
		IDesignItem designItem = propModel.getMySelectedItem();
		if(designItem instanceof IComponentInstance)
			generateCode((IComponentInstance)designItem, propertyName);
	}

	public  void generateCode(IComponentInstance mySelectedItem,
			String propertyName) {
		if (mySelectedItem instanceof IComponentInstance) {
			try {
				IComponentInstance parentItem;
				
				IMXMLModel model = mySelectedItem.getModel();
				boolean batchEditStartedHere = false;
				// Opens an edit batch only if none is already running, and the finally block
				// closes only a batch opened here, even when an edit throws.
				if ((model instanceof DesignModel)
						&& !((DesignModel)model).inNotificationBatch())
				{
					model.beginEditBatch();
					batchEditStartedHere = true;
				}
				try {
	            
				// Main modification code starts here
				parentItem  = mySelectedItem;
				if (isSourceValuePresent())// add <s:MultiDPIBitmapSource source160dpi="path" source240dpi="path" source320dpi="path"/>
				{						
					List<? extends IMXMLItem> children;
					XMLName childMultiDPISourceTag = mySelectedItem.getDesignModel()
								.getNamespaceHelper().getTagForClass(
										"spark.utils.MultiDPIBitmapSource");
					// Sets the property's value to a new MultiDPIBitmapSource tag; the first child
					// read back is that new source item, which then receives the per-density
					// attributes.
					parentItem.newPropertyValue(propertyName,childMultiDPISourceTag,1);
					children = parentItem.getChildProperty(propertyName).
										getChildren();
					IMXMLItem mutliSourceItem = children!=null && children.size() !=0? children.get(0):null;
					addNewValues(mutliSourceItem);
				} else//remove whole child property <s:source>....</s:source>
				{
					// With every slot blank, the whole property element is removed instead of
					// writing an empty source tag.
					removeImageProperty(parentItem, propertyName);
				}
				
				} finally {
					if (batchEditStartedHere)
						model.endEditBatch();
				}
			} catch (ModelEditException ex) {
				// Edit failures are printed and not passed on, so callers get no failure signal.
				ex.printStackTrace();
			}
		}
	}
	
	private void removeImageProperty(IComponentInstance parentItem, String propertyName) throws ModelEditException
	{
		if(parentItem!=null)
		{
			IMXMLProperty property = parentItem.getProperty(propertyName);
			if(property!=null)
			{
				property.remove();
			}
		}
	}
	
	// Method which can be used to ascertain if atleast one source value is specified.
	public boolean isSourceValuePresent() {
		// Null and whitespace-only entries count as absent.
		if(itemSourceValues != null && itemSourceValues.size() != 0) {
			for(String source : itemSourceValues) {
				if(source != null && source.trim().length() != 0)
					return true;
			}
			return false;
		}
		return false;
	}
	
	private void addNewValues(IMXMLItem mutliSourceItem) throws ModelEditException {
		if(mutliSourceItem!=null && mutliSourceItem instanceof IComponentInstance)
		{
			IComponentInstance multiDPISourceInstance = (IComponentInstance)mutliSourceItem;
			String sourceValue;
			// Only the three standard names are written, and blank slots produce no attribute.
			for(String propertyName : standardProperties)
			{
				sourceValue = getPathValue(propertyName);
				if(sourceValue ==null || sourceValue.trim().length() == 0)
					continue;
				multiDPISourceInstance.setProperty(propertyName,sourceValue);
			}
		}
	}

	// Method to get appropriate path value from list of currently available items.
	private String getPathValue(String propertyName) {
		
		int index = getStandardPropertyLabelIndex(propertyName);
		// A standard name whose slot does not exist yet gives "".
		if(index != -1 && itemSourceValues.size() > index)
			return itemSourceValues.get(index);
		return "";
	}
	
	// External call to ensure consistency and generate error dialog if needed.
	public boolean isCurrentDataValid() {
		
		String invalidPaths = "";
		// Every path rejected by isPathValid is collected; the first one is preceded by an extra
		// newline, so the list is separated from the message text by a blank line.
		for(String currentPath : itemSourceValues) {
			if(!SourceDataHelper.isPathValid(currentProject,currentPath, isClassExpected,false))
			{
				if(invalidPaths.trim().length() == 0)
				{
					invalidPaths+="\n";
				}
				invalidPaths+="\n"+currentPath;
			}
		}
		
		if(invalidPaths.trim().length() != 0)
		{ 
			String messageContent = CommonMessages.format("SourceDataHelper.InvalidPath.MessageContent",invalidPaths);
			String messageTitle = CommonMessages.getString("SourceDataHelper.InvalidPath.MessageTitle");
			if(UserOptions.shouldDisplayDialogs)
				MessageDialog.openInformation(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(), 
					messageTitle, 
					messageContent);
			else {
				UserOptions.messageType = "Information";
				UserOptions.messageString = messageContent;
			}
			return false;
		}
		return true;
	}

	// Method to get all FXG paths.
	public ArrayList<String> getFXGs() {
		// Keeps first-seen order and skips repeats.
		ArrayList<String> fxgs = new ArrayList<String>();
		if(itemSourceValues!=null)
		{
			for(String currentPath : itemSourceValues)
			{
				if(SourceDataHelper.isSourceFXG(isClassExpected, currentPath) && !fxgs.contains(currentPath))
					fxgs.add(currentPath);
			}
		}
		return fxgs;
	}

	// Public exposed getter method to return combo of available paths and labels.
	public String getStringValue(String delimiter, boolean enableClassSyntax) {
		
		String retValue = "";
		// A null delimiter becomes a single space.
		delimiter = delimiter != null ? delimiter : " ";
		if(itemSourceValues != null)
		{
			String currentPath;						
			int index = 0;
			for(String item:itemSourceValues)
			{
				// Null entries still advance the index so later values stay matched to their
				// property names.
				if(item == null)
				{
					index ++;
					continue;
				}
				currentPath = item.trim();
				if(enableClassSyntax)
				{
					// Strips one outer pair of braces, for example "{a.png}" becomes "a.png".
					if (currentPath.startsWith("{") && currentPath.endsWith("}"))
						currentPath = currentPath.substring(1, currentPath.length() - 1);
				}
				// Values ["a.png", "", "{b}"] with braces stripped and a null delimiter give
				// source160dpi="a.png" source320dpi="b" followed by a trailing space; slots beyond
				// the third are ignored.
				if(currentPath.length() > 0 && index < standardProperties.size())
					retValue += standardProperties.get(index)+ "="+"\""+currentPath+"\""+delimiter;
				++index;
			}
		}
		return retValue;
	}
	
}
