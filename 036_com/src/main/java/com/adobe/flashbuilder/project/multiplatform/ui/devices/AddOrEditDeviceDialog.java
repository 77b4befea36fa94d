/*
 * Shows a dialog for creating or editing a virtual device: its name, platform, fullscreen
 * resolution, portrait and landscape usable (stage) size, and PPI. Each field listener revalidates
 * its field and any fields tied to it, and stores the resulting IStatus in a fixed slot of
 * fStatusList. updateStatusLine shows the most severe stored status, and the OK button is enabled
 * only when that status is OK. When the estimate checkbox is on, validateResX and validateResY
 * fill the usable sizes as the resolution minus the platform's chrome deltas. okPressed parses
 * every field into the device working copy and commits it.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.devices;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.ExpandingStringDialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.StringDialogField;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferencesWorkingCopy;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDeviceWorkingCopy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows validation feedback through StatusDialog.updateStatus, which in turn drives
 * updateButtonsEnableState below.
 */
public class AddOrEditDeviceDialog extends StatusDialog
{	
    /**
     * Its items are platform names, and the selected text is turned back into an IPlatform through
     * MultiPlatformManager.getPlatformByName.
     */
    private ComboDialogField fPlatform;
    private StringDialogField fDeviceName;
    private StringDialogField fFullscreenWidth;
    private StringDialogField fFullscreenHeight;
    private StringDialogField fUsableWidthPortrait;
    private StringDialogField fUsableHeightPortrait;
    private StringDialogField fUsableWidthLandscape;
    private StringDialogField fUsableHeightLandscape;
    private StringDialogField fPPI;
    /**
     * When checked, the four usable-size fields are disabled and their values are computed from
     * the fullscreen resolution.
     */
    private Button fAutoFillCheckbox;
	
    /**
     * Holds one slot per index constant below (0 to 7). A slot stays null until its field has been
     * validated, and updateStatusLine skips null slots.
     */
    private IStatus[] fStatusList;
    
    /**
     * A null name on this working copy marks a new device. The copy is written in okPressed, and
     * also in setStageSizeEstimationEnabled for the estimation flag.
     */
    private IVirtualDeviceWorkingCopy fDevice;

    /**
     * Used only by validateDeviceName to find an existing device with the same name.
     */
    private IDevicePreferencesWorkingCopy fPreferences;

	/**
	 * The slots named FULLSCREEN_*_PORTRAIT hold the results of validateResX and validateResY,
	 * which check both orientations.
	 */
	private static final int NAME_STATUS = 0;
	private static final int FULLSCREEN_WIDTH_PORTRAIT_STATUS = 1;
	private static final int FULLSCREEN_HEIGHT_PORTRAIT_STATUS = 2;
	private static final int USABLE_WIDTH_PORTRAIT_STATUS = 3;
	private static final int USABLE_HEIGHT_PORTRAIT_STATUS = 4;
	private static final int USABLE_WIDTH_LANDSCAPE_STATUS = 5;
	private static final int USABLE_HEIGHT_LANDSCAPE_STATUS = 6;
	private static final int PPI_STATUS = 7;

	private static final int MAX_DEVICE_NAME_LENGTH = 64; // max length for device names
	/**
	 * A limit of five characters keeps any typed number at or below 99999, so Integer.parseInt can
	 * fail only on non-numeric text, never on int overflow.
	 */
	private static final int MAX_INT_FIELD_CHARS = 5; // max number of chars for integer fields


    /**
     * Only stores the inputs and sizes the status array. No widgets exist until createDialogArea
     * runs.
     */
    public AddOrEditDeviceDialog(Shell parent, IVirtualDeviceWorkingCopy device, IDevicePreferencesWorkingCopy devicePreferencesWorkingCopy)
    {
    	super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    	
    	// The length of eight covers the status indices 0 through 7.
    	fStatusList = new IStatus[8];
    	
        fDevice = device;
        fPreferences = devicePreferencesWorkingCopy;
    }
    
    @Override
    protected Control createDialogArea (Composite parent) 
	{	
        applyDialogFont(parent);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        parent.setLayoutData(data);
   	
        // The field objects must exist before doFillIntoGrid below creates their widgets.
        createDialogFields();
        
		// The cast assumes the base dialog area uses a GridLayout. Four columns let each top-level
		// field span a full row with doFillIntoGrid(composite, 4).
		Composite composite= (Composite) super.createDialogArea(parent);
		GridLayout layout= (GridLayout) composite.getLayout();
		layout.numColumns= 4;
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
	    fDeviceName.doFillIntoGrid(composite, 4);
	    fPlatform.doFillIntoGrid(composite, 4);
	   
	    Group group = new Group(composite, SWT.NONE);
	    GridLayout layout2 = new GridLayout(4, true);
		layout2.horizontalSpacing = 20;
		group.setLayout(layout2);
		group.setText(Messages.getString("DevicePreferencePage.addOrEdit.screenSizeGroup"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		gd.verticalIndent = 5;
		group.setLayoutData(gd);
		// Inside the equal-width 4-column groups, each field takes 2 columns (label and text), so
		// two fields share a row.
		fFullscreenWidth.doFillIntoGrid(group, 2);
		fFullscreenHeight.doFillIntoGrid(group, 2);
		
		fFullscreenWidth.setTextFieldWidgetName("DeviceResolutionX"); //$NON-NLS-1$
	    fFullscreenHeight.setTextFieldWidgetName("DeviceResolutionY"); //$NON-NLS-1$
	    
	    Group group2 = new Group(composite, SWT.NONE);
	    GridLayout layout3 = new GridLayout(4, true);
	    layout3.horizontalSpacing = 20;
	    group2.setLayout(layout3);
	    group2.setText(Messages.getString("DevicePreferencePage.addOrEdit.stageSizeGroup"));
	    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		gd.verticalIndent = 10;
	    group2.setLayoutData(gd);
	    
	    // The checkbox spans all four columns, so it sits on its own row above the stage-size
	    // fields.
	    fAutoFillCheckbox = new Button(group2, SWT.CHECK);
	    fAutoFillCheckbox.setText(Messages.getString("DevicePreferencePage.addOrEdit.estimate"));
	    GridData checkData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    checkData.horizontalSpan = 4;
	    fAutoFillCheckbox.setLayoutData(checkData);
	    
	    fAutoFillCheckbox.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				setStageSizeEstimationEnabled(fAutoFillCheckbox.getSelection());
			}
			public void widgetDefaultSelected(SelectionEvent e){}
		});
	    
	    fUsableWidthPortrait.doFillIntoGrid(group2, 2);
	    fUsableHeightPortrait.doFillIntoGrid(group2, 2);
	    fUsableWidthLandscape.doFillIntoGrid(group2, 2);
	    fUsableHeightLandscape.doFillIntoGrid(group2, 2);
	    
	    // Uses the same 4-column grid for PPI so it lines up with the groups above it.
	    Composite composite2 = new Composite(composite, SWT.NONE);
	    GridLayout layout5 = new GridLayout(4,true);
	    layout5.horizontalSpacing = 20;
	    composite2.setLayout(layout5);
	    gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		gd.verticalIndent = 10;
		composite2.setLayoutData(gd);
	    fPPI.doFillIntoGrid(composite2, 2);
	    
	    // These two empty labels fill the row's remaining two columns next to the 2-column PPI
	    // field.
	    new Label(composite2, SWT.NONE);
	    new Label(composite2, SWT.NONE);
	    
	    // The order matters here. Text limits need the widgets that doFillIntoGrid created, and
	    // the combo needs its items from initPlatforms before initializeFields can select the
	    // device's platform by name.
	    setTextFieldLimits();
	    
	    initPlatforms();
	    
	    initializeFields();
        
        return composite;
	}
    
    /**
     * After the contents are built, the shell's preferred size (computeSize with SWT.DEFAULT)
     * becomes its minimum size, so the resizable dialog cannot shrink below its layout.
     */
    @Override
    protected Control createContents(Composite parent)
    {
		Control control = super.createContents(parent);
		// Initial dialog resizing
		Shell shell = this.getShell();
		if (shell != null)
		{
			Point p = shell.computeSize(-1, -1);
			shell.setMinimumSize(p.x, p.y);
		}
		return control;
    }

    /**
     * Runs after doFillIntoGrid, so each text control already exists. Seven numeric fields get the
     * five-character cap, and the name gets 64 characters.
     */
    private void setTextFieldLimits()
    {
    	Text textControl = fFullscreenWidth.getTextControl(null);
    	textControl.setTextLimit(MAX_INT_FIELD_CHARS);
    	
    	textControl = fFullscreenHeight.getTextControl(null);
    	textControl.setTextLimit(MAX_INT_FIELD_CHARS);
    	
    	textControl = fUsableWidthPortrait.getTextControl(null);
    	textControl.setTextLimit(MAX_INT_FIELD_CHARS);
    	
    	textControl = fUsableHeightPortrait.getTextControl(null);
    	textControl.setTextLimit(MAX_INT_FIELD_CHARS);
    	
    	textControl = fUsableWidthLandscape.getTextControl(null);
    	textControl.setTextLimit(MAX_INT_FIELD_CHARS);
    	
    	textControl = fUsableHeightLandscape.getTextControl(null);
    	textControl.setTextLimit(MAX_INT_FIELD_CHARS);
    	
    	textControl = fPPI.getTextControl(null);
    	textControl.setTextLimit(MAX_INT_FIELD_CHARS);
    	
    	textControl = fDeviceName.getTextControl(null);
    	textControl.setTextLimit(MAX_DEVICE_NAME_LENGTH);
    }
    
    /**
     * Keeps the checkbox, the enabled state of the usable fields and the device's estimation flag
     * in step. Turning estimation on reruns both resolution checks, which rewrite the four usable
     * fields from the current resolution. Turning it off leaves the last values in place for hand
     * editing.
     */
    private void setStageSizeEstimationEnabled(boolean isEnabled)
    {
    	assert(fUsableWidthPortrait != null && fUsableHeightPortrait != null);
    	
    	this.fAutoFillCheckbox.setSelection(isEnabled);
    	
    	this.fUsableWidthPortrait.setEnabled(!isEnabled);
    	this.fUsableHeightPortrait.setEnabled(!isEnabled);
    	this.fUsableWidthLandscape.setEnabled(!isEnabled);
    	this.fUsableHeightLandscape.setEnabled(!isEnabled);
    	// This flag is written to the working copy right away and is not deferred to okPressed.
    	fDevice.setIsPlatformCalculatingUsableSize(isEnabled);

    	if (isEnabled)
    	{
    		setFullscreenWidthStatus(validateResX());
    		setFullscreenHeightStatus(validateResY());
    		updateStatusLine();
    	}
    	
    }

    /**
     * A non-null device name means an edit, so every field is loaded from the device. A new device
     * starts with estimation on and empty fields, which validate as INFO prompts and so keep OK
     * disabled.
     */
    private void initializeFields()
    {	    	
    		if (fDevice.getName()!= null)
		{
            fDeviceName.setText(fDevice.getName());

		// Selects the platform by name, which relies on initPlatforms having already loaded the
		// names.
		fPlatform.setText(fDevice.getPlatform().getName());

            // Resolution and usable sizes are Pairs, with the width on the left and the height on
            // the right. okPressed writes them back in the same layout.
            fFullscreenWidth.setText(String.valueOf(fDevice.getResolution().getLeft()));
		fFullscreenHeight.setText(String.valueOf(fDevice.getResolution().getRight()));
		
		fUsableWidthPortrait.setText(String.valueOf(fDevice.getUsableSize().getLeft()));
		fUsableHeightPortrait.setText(String.valueOf(fDevice.getUsableSize().getRight()));
		fUsableWidthLandscape.setText(String.valueOf(fDevice.getUsableSizeLandscape().getLeft()));
		fUsableHeightLandscape.setText(String.valueOf(fDevice.getUsableSizeLandscape().getRight()));

            fPPI.setText(String.valueOf(fDevice.getPPI()));

		// If the stored flag is true, this call overwrites the usable values just loaded with
		// values estimated from the resolution.
		setStageSizeEstimationEnabled(fDevice.isPlatformCalculatingUsableSize());
		}
		else
		{
			setStageSizeEstimationEnabled(true);
		}

		// Sets the initial statuses. Both landscape usable slots stay null here until a listener
		// validates them.
		setDeviceNameStatus(validateDeviceName());
		setFullscreenWidthStatus(validateDimension(fFullscreenWidth));
		setFullscreenHeightStatus(validateDimension(fFullscreenHeight));
		setUsableWidthPortraitStatus(validateDimension(fUsableWidthPortrait));
		setUsableHeightPortraitStatus(validateDimension(fUsableHeightPortrait));
		setPPIStatus(validateDimension(fPPI));
	    updateStatusLine();
	}
	
	/**
	 * Platform names are sorted in natural String order (case-sensitive), and the first one is
	 * preselected. On a platform change, both resolution statuses are recomputed, so under
	 * estimation the usable fields are refilled with the new platform's deltas.
	 */
	protected void initPlatforms()
	{
		// Get list of platforms and sort by name
		IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
		List<String> sortedPlatforms = new ArrayList<String>();
		for (IPlatform platform : platforms)
		{
			sortedPlatforms.add(platform.getName());
		}

		Collections.sort(sortedPlatforms);

		fPlatform.setItems(sortedPlatforms.toArray(new String[0]));
		fPlatform.setSelectedItem(0);
		
		fPlatform.setDialogFieldListener(new IDialogFieldListener()
		{
			public void dialogFieldChanged(DialogField field)
			{
				setFullscreenWidthStatus(validateResX());
				setFullscreenHeightStatus(validateResY());
			}
		});
	}

	/**
	 * Builds a Status that uses this UI plug-in's bundle symbolic name as the plug-in id, with
	 * code 0 and no exception.
	 */
	private IStatus createStatusMessage( int severity, String message)
	{
		return new Status(severity, MultiPlatformProjectUI.getDefault().getBundle().getSymbolicName(), 0, message, null);
	}
	
    /**
     * A blank or whitespace-only name gives INFO, which still blocks OK. A name already in the
     * preferences gives ERROR, unless the device is being edited and the trimmed name equals its
     * current name ignoring case. For example, renaming "Tablet" to " tablet " during an edit
     * passes.
     */
    private IStatus validateDeviceName()
    {
        String name = fDeviceName.getText();
        
        // check for empty or null string
        if ((name == null) || (name.trim().length() == 0))
        {
        	// INFO rather than ERROR: the dialog shows a prompt, but updateButtonsEnableState
        	// still disables OK because the severity is not OK.
        	return createStatusMessage(IStatus.INFO, Messages.getString("DevicePreferencePage.addOrEdit.enterNameForDevice"));
        }
        
        // check for name that is already used
        name = name.trim();
		// don't flag name as validation failed if in fact they are attempted to keep the name the same during an edit
		if (fPreferences.getItem(name) != null && (fDevice == null || fDevice.getName() == null || (fDevice.getName() != null && !name.toLowerCase().equals(fDevice.getName().toLowerCase()))))
        {
        	// duplicate name, status is error
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.nameIsAlreadyUsed"));
        }
        
        // return OK
        return Status.OK_STATUS;
    }
    
    private void setDeviceNameStatus(IStatus deviceNameStatus)
    {
		// The setters below each overwrite one slot. They do not refresh the display, so callers
		// follow up with updateStatusLine.
		fStatusList[NAME_STATUS] = deviceNameStatus;
	}
	
	  /**
	   * Chooses the prompt by field identity and returns null for any field not listed.
	   */
	  private String getInfoMessageForDimension(StringDialogField field)
	  {
		if (field == fFullscreenWidth)
		{
			return Messages.getString("DevicePreferencePage.addOrEdit.enterFullscreenWidth");
		}
		else if (field == fFullscreenHeight)
		{
			return Messages.getString("DevicePreferencePage.addOrEdit.enterFullscreenHeight");
		}
		else if (field == fUsableWidthPortrait)
		{
			return Messages.getString("DevicePreferencePage.addOrEdit.enterStagePortraitWidth");
		}
		else if (field == fUsableHeightPortrait)
		{
			return Messages.getString("DevicePreferencePage.addOrEdit.enterStagePortraitHeight");
		}
		else if (field == fUsableWidthLandscape)
		{
			return Messages.getString("DevicePreferencePage.addOrEdit.enterStageLandscapeWidth");
		}
		else if (field == fUsableHeightLandscape)
	{
		return Messages.getString("DevicePreferencePage.addOrEdit.enterStageLandscapeHeight");
	}
		else if (field == fPPI)
	{
		return Messages.getString("DevicePreferencePage.addOrEdit.enterPPI");
	}
		return null;
	}

	/**
	 * The basic check runs first, and the fullscreen comparison runs only when that returns the
	 * OK_STATUS singleton, which validateDimension returns on success. For example, a stage width
	 * of 500 with a fullscreen width of 480 gives ERROR. If the fullscreen width cannot be parsed,
	 * this stays OK and that field's own status reports the problem.
	 */
	private IStatus validateUsableWidthPortrait()
	{		
		IStatus status = validateDimension(fUsableWidthPortrait);
		if (status == Status.OK_STATUS)
		{
			try {
				int stageX = Integer.parseInt(fUsableWidthPortrait.getText());
				int resX = Integer.parseInt(fFullscreenWidth.getText());
				if (stageX > resX)
				{
					status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.stageWidthPortraitGreaterFullscreen"));
				}
			} catch (NumberFormatException e)
			{
				// skip format error check if it cant be parsed (fall thru to validateDimension to see if its cause or empty)
			}
		}

		return status;
	}
	
	private IStatus validateUsableHeightPortrait()
	{
		IStatus status = validateDimension(fUsableHeightPortrait);
		if (status == Status.OK_STATUS)
		{
			try {
				int stageY = Integer.parseInt(fUsableHeightPortrait.getText());
				int resY = Integer.parseInt(fFullscreenHeight.getText());
				if (stageY > resY)
				{
					status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.stageHeightPortraitGreaterFullscreen"));
				}
			} catch (NumberFormatException e)
			{
				// skip format error check if it cant be parsed (fall thru to validateDimension to see if its cause or empty)
			}
		}
		
		return status;
	}
	
	/**
	 * The landscape width is compared with the fullscreen height, because the screen's axes swap
	 * when rotated. For example, with 480x800 the landscape stage width may be up to 800.
	 */
	private IStatus validateUsableWidthLandscape()
	{
		IStatus status = validateDimension(fUsableWidthLandscape);
		if (status == Status.OK_STATUS)
		{
			try {
				int stageX = Integer.parseInt(fUsableWidthLandscape.getText());
				int resX = Integer.parseInt(fFullscreenHeight.getText());
				if (stageX > resX)
				{
					status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.stageWidthLandscapeGreaterFullscreen"));
				}
			} catch (NumberFormatException e)
			{
				// skip format error check if it cant be parsed (fall thru to validateDimension to see if its cause or empty)
			}
		}
		
		return status;
	}
	
	/**
	 * The landscape height is compared with the fullscreen width, the axis it matches once the
	 * screen is rotated.
	 */
	private IStatus validateUsableHeightLandscape()
	{
		IStatus status = validateDimension(fUsableHeightLandscape);
		if (status == Status.OK_STATUS)
		{
			try {
				int stageY = Integer.parseInt(fUsableHeightLandscape.getText());
				int resY = Integer.parseInt(fFullscreenWidth.getText());
				if (stageY > resY)
				{
					status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.stageHeightLandscapeGreaterFullscreen"));
				}
			} catch (NumberFormatException e)
			{
				// skip format error check if it cant be parsed (fall thru to validateDimension to see if its cause or empty)
			}
		}
		
		return status;
	}
	
	  /**
	   * Checks the fullscreen width against the portrait stage width and the landscape stage
	   * height. With estimation on, it also computes and writes those two fields. A later check
	   * overwrites status, so the last failing check decides the message.
	   */
	  private IStatus validateResX()
	  {	  
		 IStatus status = validateDimension(fFullscreenWidth);
		 // A value of -1 means not parsed. If resX stays -1, the final comparisons cannot fire (-1
		 // > -1 is false). If resX parses but a stage field does not, that stage value stays -1
		 // and can never exceed a width of 1 or more.
		 int stageXPortrait = -1;
		 int stageYLandscape = -1;
		 int resX = -1;
		 if (status == Status.OK_STATUS)
		 {
			 try {
				 resX = Integer.parseInt(fFullscreenWidth.getText());
				 stageXPortrait = Integer.parseInt(fUsableWidthPortrait.getText());
				 stageYLandscape = Integer.parseInt(fUsableHeightLandscape.getText());
			} catch (NumberFormatException e)
			{
				// skip format error check if it cant be parsed (fall thru to validateDimension to see if its cause or empty)
			}
		 }
		 
		 // Estimation runs only once a valid width has been parsed.
		 if (resX != -1 && this.fAutoFillCheckbox.getSelection())
		 {
			 // get platform and use it to check if autofill is violating any other constraints 
			 //  (need fullscreen size >= chrome and delta in those fields will be >= chrome)
			 
			 IPlatform platform = MultiPlatformManager.getManager().getPlatformByName(this.fPlatform.getText());
			 
			 // For example, with resX 480 and a chrome width delta of 20, the portrait stage width
			 // becomes 460. With resX 15 the result is -5, so the field is cleared instead.
			 stageXPortrait = resX - platform.getDeviceChromeWidthDelta();
			 if (stageXPortrait > 0)
			 {
				 String valueOf = String.valueOf(stageXPortrait);
				 // The field is rewritten only when the computed text differs, so a matching value
				 // is left untouched.
				 if (!valueOf.equals(this.fUsableWidthPortrait.getText()))
				 {
					 this.fUsableWidthPortrait.setText(valueOf);
				 }
			 }
			 else if (fUsableWidthPortrait.getText().trim().length() > 0)
			 {
				 fUsableWidthPortrait.setText("");
			 }
			 
			 stageYLandscape = resX - platform.getDeviceChromeHeightDeltaLandscape();
			 if (stageYLandscape > 0)
			 {
				 String valueOf = String.valueOf(stageYLandscape);
				 if (!valueOf.equals(this.fUsableHeightLandscape.getText()))
				 {
					 this.fUsableHeightLandscape.setText(valueOf);
				 }
			 }
			 else if (fUsableHeightLandscape.getText().trim().length() > 0)
			 {
				 fUsableHeightLandscape.setText("");
			 }
			 
			 // A width at or below a chrome delta can produce no positive stage size. If both
			 // delta checks fail, the landscape message below replaces the portrait one.
			 if (resX <= platform.getDeviceChromeWidthDelta())
			 {
				 status = createStatusMessage(IStatus.ERROR, Messages.formatString("DevicePreferencePage.addOrEdit.fullscreenWidthLessDelta", new Object[] {new Integer(platform.getDeviceChromeWidthDelta())}));
			 }
			 
			 if (resX <= platform.getDeviceChromeHeightDeltaLandscape())
			 {
				 status = createStatusMessage(IStatus.ERROR, Messages.formatString("DevicePreferencePage.addOrEdit.fullscreenWidthLessDelta", new Object[] {new Integer(platform.getDeviceChromeHeightDeltaLandscape())}));
			 }
		 }
		 
		 // check if fullscreen is less than box width in portrait or height in landscape
		 if (stageXPortrait > resX)
		 {
				status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.fullscreenWidthLessStagePortrait"));		
		 }
		 else if (stageYLandscape > resX)
		 {
				status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.fullscreenWidthLessStageLandscape"));		
		 }
		    
	    return status;
	  }
	  
	  /**
	   * Mirrors validateResX for the height. It computes portrait height as resY minus the chrome
	   * height delta and landscape width as resY minus the landscape chrome width delta. Only the
	   * portrait height delta produces a delta error here.
	   */
	  private IStatus validateResY()
	  {
		 IStatus status = validateDimension(fFullscreenHeight);
		 int stageYPortrait = -1;
		 int stageXLandscape = -1;
		 
		 int resY = -1;
		 if (status == Status.OK_STATUS)
		 {
			 try {
				 resY = Integer.parseInt(fFullscreenHeight.getText());
				 stageYPortrait = Integer.parseInt(fUsableHeightPortrait.getText());
				 stageXLandscape = Integer.parseInt(fUsableWidthLandscape.getText());
			} catch (NumberFormatException e)
			{
				// skip format error check if it cant be parsed (fall thru to validateDimension to see if its cause or empty)
			}
		 }
		 
		 if (resY != -1 && this.fAutoFillCheckbox.getSelection())
		 {
			 // get platform and use it to check if autofill is violating any other constraints
			 //  (need fullscreen size >= chrome and delta in those fields will be >= chrome)
			 
			 IPlatform platform = MultiPlatformManager.getManager().getPlatformByName(this.fPlatform.getText());
			 // For example, with resY 800 and a chrome height delta of 50, the portrait stage
			 // height becomes 750.
			 stageYPortrait = resY - platform.getDeviceChromeHeightDelta();
			 if (stageYPortrait > 0)
			 {
				 String valueOf = String.valueOf(stageYPortrait);
				 if (!valueOf.equals(this.fUsableHeightPortrait.getText()))
				 {
					 this.fUsableHeightPortrait.setText(valueOf);
				 }
			 }
			 else if (fUsableHeightPortrait.getText().trim().length() > 0)
			 {
				 fUsableHeightPortrait.setText("");
			 }
			 
			 stageXLandscape = resY - platform.getDeviceChromeWidthDeltaLandscape();
			 if (stageXLandscape > 0)
			 {
				 String valueOf = String.valueOf(stageXLandscape);
				 if (!valueOf.equals(this.fUsableWidthLandscape.getText()))
				 {
					 this.fUsableWidthLandscape.setText(valueOf);
				 }
			 }
			 else if (fUsableWidthLandscape.getText().trim().length() > 0)
			 {
				 fUsableWidthLandscape.setText("");
			 }
			 
			 if (resY <= platform.getDeviceChromeHeightDelta())
			 {
				 status = createStatusMessage(IStatus.ERROR, Messages.formatString("DevicePreferencePage.addOrEdit.fullscreenHeightLessDelta", new Object[] {new Integer(platform.getDeviceChromeHeightDelta())}));
			 }
		 }
		 
		 // check if fullscreen is less than box width in portrait or height in landscape
		 if (stageYPortrait > resY)
		 {
				status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.fullscreenHeightLessStagePortrait"));		
		 }
		 else if (stageXLandscape > resY)
		 {
				status = createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.fullscreenHeightLessStageLandscape"));		
		 }
	    
	    return status;
	  }
	  
    /**
     * An empty field gives an INFO prompt. Non-numeric text or a value below 1 gives a
     * field-specific ERROR. Otherwise it returns the shared Status.OK_STATUS instance, which
     * callers compare by identity. For example, "" gives INFO, while "0" and "12a" both give
     * ERROR.
     */
    private IStatus validateDimension(StringDialogField field)
    {
    	boolean invalid = false;
    	int parseIntValue = -1;
    	try {
	    	String value = field.getText();
	    	if (value.length() == 0)
	    	{
	    		return createStatusMessage(IStatus.INFO, getInfoMessageForDimension(field));
	    	}
        // Text like "-5" parses here and is then rejected by the < 1 check.
        parseIntValue = Integer.parseInt(field.getText());
    	if (parseIntValue < 1)
    	{
    		invalid = true;
    	}
    	}
    	catch (NumberFormatException e)
    	{
    		invalid = true;
    	}
    	
        if (invalid && field == fFullscreenWidth)
        {
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.invalidValue.resX"));
        }
    	else if (invalid && field == fFullscreenHeight)
        {
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.invalidValue.resY"));
        }
    	else if (invalid && field == fUsableWidthPortrait)
        {
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.invalidValue.useX"));
        }
    	else if (invalid && field == fUsableHeightPortrait)
        {
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.invalidValue.useY"));
        }
    	else if (invalid && field == fUsableWidthLandscape)
        {
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.invalidValue.useXLandscape"));
        }
    	else if (invalid && field == fUsableHeightLandscape)
        {
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.invalidValue.useYLandscape"));
        }
    	else if (invalid && field == fPPI)
    	{
        	return createStatusMessage(IStatus.ERROR, Messages.getString("DevicePreferencePage.addOrEdit.invalidValue.ppi"));
    	}

        return Status.OK_STATUS;
    }
	
	private void setUsableWidthPortraitStatus(IStatus deviceNameStatus)
    {
		fStatusList[USABLE_WIDTH_PORTRAIT_STATUS] = deviceNameStatus;
	}
	
	private void setUsableHeightPortraitStatus(IStatus deviceNameStatus)
    {
		fStatusList[USABLE_HEIGHT_PORTRAIT_STATUS] = deviceNameStatus;
	}
	
	private void setUsableWidthLandscapeStatus(IStatus deviceNameStatus)
    {
		fStatusList[USABLE_WIDTH_LANDSCAPE_STATUS] = deviceNameStatus;
	}
	
	private void setUsableHeightLandscapeStatus(IStatus deviceNameStatus)
    {
		fStatusList[USABLE_HEIGHT_LANDSCAPE_STATUS] = deviceNameStatus;
	}
	
	private void setFullscreenHeightStatus(IStatus deviceNameStatus)
    {
		fStatusList[FULLSCREEN_HEIGHT_PORTRAIT_STATUS] = deviceNameStatus;
	}
	
	private void setFullscreenWidthStatus(IStatus deviceNameStatus)
    {
		fStatusList[FULLSCREEN_WIDTH_PORTRAIT_STATUS] = deviceNameStatus;
	}
	
    private void setPPIStatus(IStatus deviceNameStatus)
    {
		fStatusList[PPI_STATUS] = deviceNameStatus;
	}
	
		
	  /**
	   * Stage-field listeners revalidate their own field. If the related fullscreen status is
	   * missing or ERROR and this field is now OK, they also recheck that fullscreen field, so an
	   * overflow error stored there can clear. The fullscreen listeners do the reverse for their
	   * dependent stage fields.
	   */
	  protected void createDialogFields()
	  {
		fDeviceName = new StringDialogField();
		fDeviceName.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.name"));
	    fDeviceName.setDialogFieldListener(new IDialogFieldListener() {
	        public void dialogFieldChanged(DialogField field) {
	            setDeviceNameStatus(validateDeviceName());
	            updateStatusLine();
			}
		});
		
		// The platform combo gets its listener later, in initPlatforms, after its items are set.
		fPlatform = new ComboDialogField();
		fPlatform.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.platform"));
	    
		fUsableWidthPortrait = new ExpandingStringDialogField();
		fUsableWidthPortrait.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.stageWidth")); //$NON-NLS-1$
	    fUsableWidthPortrait.setDialogFieldListener(new IDialogFieldListener()
	    {
	        public void dialogFieldChanged(DialogField field)
	        {
	        	IStatus validateStageX = validateUsableWidthPortrait();
				setUsableWidthPortraitStatus(validateStageX);
	        	
	            // The portrait width is tied to the fullscreen width, so a stale width error is
	            // rechecked only once this value is valid.
	            IStatus statusCompare = fStatusList[FULLSCREEN_WIDTH_PORTRAIT_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateStageX.isOK())
				{
	            	setFullscreenWidthStatus(validateResX());
				}
	            updateStatusLine();
			}
		});
	    
	    fUsableHeightPortrait = new ExpandingStringDialogField();
	    fUsableHeightPortrait.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.stageHeight")); //$NON-NLS-1$
	    fUsableHeightPortrait.setDialogFieldListener(new IDialogFieldListener()
	    {
	        public void dialogFieldChanged(DialogField field)
	        {
	        	IStatus validateStageY = validateUsableHeightPortrait();
				setUsableHeightPortraitStatus(validateStageY);
				
	            // The portrait height is tied to the fullscreen height, so it rechecks that status
	            // through validateResY.
	            IStatus statusCompare = fStatusList[FULLSCREEN_HEIGHT_PORTRAIT_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateStageY.isOK())
				{
					setFullscreenHeightStatus(validateResY());
				}
	            updateStatusLine();
			}
		});
	    
	    fUsableWidthLandscape = new ExpandingStringDialogField();
	    fUsableWidthLandscape.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.stageWidthLandscape")); //$NON-NLS-1$
	    fUsableWidthLandscape.setDialogFieldListener(new IDialogFieldListener()
	    {
	        public void dialogFieldChanged(DialogField field)
	        {
	        	IStatus validateStageX = validateUsableWidthLandscape();
				setUsableWidthLandscapeStatus(validateStageX);
	        	
	            // Landscape stage width depends on the fullscreen height, so the height status is
	            // rechecked through validateResY.
	            IStatus statusCompare = fStatusList[FULLSCREEN_HEIGHT_PORTRAIT_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateStageX.isOK())
				{
	            	setFullscreenHeightStatus(validateResY());
				}
	            updateStatusLine();
			}
		});
	    
	    fUsableHeightLandscape = new ExpandingStringDialogField();
	    fUsableHeightLandscape.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.stageHeightLandscape")); //$NON-NLS-1$
	    fUsableHeightLandscape.setDialogFieldListener(new IDialogFieldListener()
	    {
	        public void dialogFieldChanged(DialogField field)
	        {
	        	IStatus validateStageY = validateUsableHeightLandscape();
				setUsableHeightLandscapeStatus(validateStageY);
				
	            // The landscape height is bounded by the fullscreen width, so the width status is
	            // rechecked through validateResX.
	            IStatus statusCompare = fStatusList[FULLSCREEN_WIDTH_PORTRAIT_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateStageY.isOK())
				{
					setFullscreenWidthStatus(validateResX());
				}
	            updateStatusLine();
			}
		});
	    
	    fFullscreenWidth = new ExpandingStringDialogField();
	    fFullscreenWidth.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.width")); //$NON-NLS-1$
	    fFullscreenWidth.setDialogFieldListener(new IDialogFieldListener() {
	        public void dialogFieldChanged(DialogField field)
	        {
	        	// Under estimation, this call also rewrites the portrait width and landscape
	        	// height fields before the dependent statuses below are rechecked.
	        	IStatus validateResX = validateResX();
	        	setFullscreenWidthStatus(validateResX);
				
	            // Rechecks the stage fields bounded by this width only when they are unset or in
	            // error and the width itself is now OK.
	            IStatus statusCompare = fStatusList[USABLE_HEIGHT_LANDSCAPE_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateResX.isOK())
				{
	            	setUsableHeightLandscapeStatus(validateUsableHeightLandscape());
				}
	            statusCompare = fStatusList[USABLE_WIDTH_PORTRAIT_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateResX.isOK())
				{
	            	setUsableWidthPortraitStatus(validateUsableWidthPortrait());
				}
	            updateStatusLine();
			}
		});
	    
		fFullscreenHeight = new ExpandingStringDialogField();
		fFullscreenHeight.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.height")); //$NON-NLS-1$
	    fFullscreenHeight.setDialogFieldListener(new IDialogFieldListener() {
	        public void dialogFieldChanged(DialogField field)
	        {
	        	// Under estimation, this call also rewrites the portrait height and landscape
	        	// width fields before the dependent statuses are rechecked.
	        	IStatus validateResY = validateResY();
	        	setFullscreenHeightStatus(validateResY);
	            
	            // Rechecks the portrait height and the landscape width, the two stage values
	            // bounded by the fullscreen height.
	            IStatus statusCompare = fStatusList[USABLE_HEIGHT_PORTRAIT_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateResY.isOK())
				{
	            	setUsableHeightPortraitStatus(validateUsableHeightPortrait());
				}
	            statusCompare = fStatusList[USABLE_WIDTH_LANDSCAPE_STATUS];
	            if ((statusCompare == null || statusCompare.matches(IStatus.ERROR)) && validateResY.isOK())
				{
	            	setUsableWidthLandscapeStatus(validateUsableWidthLandscape());
				}
	            updateStatusLine();
			}
		});
		
		fPPI = new ExpandingStringDialogField();
		fPPI.setLabelText(Messages.getString("DevicePreferencePage.addOrEdit.ppi"));
		fPPI.setDialogFieldListener(new IDialogFieldListener()
		{
			public void dialogFieldChanged(DialogField field)
			{
				// PPI has no cross-field rule, so only its own basic check runs.
				setPPIStatus(validateDimension(fPPI));
				updateStatusLine();
			}
		});
		
	   }
	 
	  /**
	   * Scans the slots in index order and stops at the first ERROR, so a name error is shown
	   * before any dimension error. Otherwise it shows the highest severity found, for example
	   * INFO over OK.
	   */
	  protected void updateStatusLine()
	  {
	    // if there are several status, show the highest one
	    IStatus max= null;
	    for (int i= 0; i < fStatusList.length; i++)
	    {
	        IStatus curr= fStatusList[i];
	        if (curr != null)
	        {
	            if (curr.matches(IStatus.ERROR))
	            {
	                updateStatus(curr);
	                return;
	            }
	            if (max == null || curr.getSeverity() > max.getSeverity())
	            {
	                max= curr;
	            }
	        }
	    }
	    updateStatus(max);
	  }

		
    /**
     * OK is enabled only when the combined status is OK, so the numeric fields are expected to
     * parse here. Integer.valueOf would throw NumberFormatException on empty text. The device is
     * committed before super.okPressed closes the dialog.
     */
    @Override
	protected void okPressed()
    {
    	fDevice.setName (fDeviceName.getText().trim());
    	
    	fDevice.setPlatform(MultiPlatformManager.getManager().getPlatformByName(fPlatform.getText()));
    	
    	fDevice.setPPI(Integer.valueOf(fPPI.getText()));
    	
    	fDevice.setResolution(new Pair(Integer.valueOf(fFullscreenWidth.getText()), Integer.valueOf(fFullscreenHeight.getText())));

		// Portrait and landscape sizes are stored as separate Pairs, each with the width on the
		// left.
		fDevice.setUsableSize(new Pair(Integer.valueOf(fUsableWidthPortrait.getText()), Integer.valueOf(fUsableHeightPortrait.getText())));
		fDevice.setUsableSizeLandscape(new Pair(Integer.valueOf(fUsableWidthLandscape.getText()), Integer.valueOf(fUsableHeightLandscape.getText())));

	    fDevice.commit();
	    
    	super.okPressed();
 	}

	/**
	 * Called with the status chosen by updateStatusLine. Only severity OK enables the button, so
	 * INFO prompts block it as well. The null and disposed check covers calls made before the
	 * button exists or after it is gone.
	 */
	@Override
	protected void updateButtonsEnableState(IStatus status) 
	{
		Button ok = this.getButton(IDialogConstants.OK_ID);
		if(ok != null && !ok.isDisposed()) 
		{
			ok.setEnabled(status.getSeverity() == IStatus.OK);
		}
	}
}
