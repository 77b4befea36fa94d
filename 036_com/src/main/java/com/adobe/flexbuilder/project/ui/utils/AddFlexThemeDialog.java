package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.StringDialogField;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.Messages;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FilenameFilter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dialog for picking a theme's main .swc or .css file, deriving a theme name and choosing whether
 * the theme's parent folder is copied. OK only closes once the copy warning, if shown, is
 * confirmed.
 */
public class AddFlexThemeDialog extends StatusDialog
{
	/**
	 * Byte count at which folder-size recursion stops descending into subfolders; 10,000,000 bytes
	 * is 10 MB in the decimal units of MBCONVERSION.
	 */
	private static final int MAX_THRESHOLD = 10000000; 
	private static final double MBCONVERSION = 1000000.0;
	
    private StringDialogField m_themeName; 
    private StringButtonDialogField m_themeLocation;
    private Button m_copyDir;
    
    /**
     * copySelected mirrors the checkbox state; userSelectedCopy records that the user clicked it,
     * so automatic defaults stop overriding their choice until copy is disabled for a SWC.
     */
    private boolean copySelected = false;
    private boolean userSelectedCopy = false;
    
    private String themeFileName = ""; //$NON-NLS-1$
    private boolean copyParentWarningShown = false;
    private static final String SWC = ".swc";
    private static final String CSS = ".css";
    private IActionScriptProjectSettings settings;
    private String themeLocation =""; //$NON-NLS-1$
	private String themeSourceLocation = ""; //$NON-NLS-1$
	
	/**
	 * Accepts only the file whose name equals the pattern ignoring case, so "Metadata.XML" also
	 * matches "metadata.xml".
	 */
	private static class Filter implements FilenameFilter {
		protected String pattern;
		public Filter(String filePattern) {
			pattern = filePattern;
		}
		public boolean accept(File dir, String name) {
			//Matches the file name regardless of case
			return name.toLowerCase().equalsIgnoreCase(pattern);
		}
	}
    
    public AddFlexThemeDialog(Shell shell, IActionScriptProjectSettings settings)
    {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
		this.settings = settings;
    }

    protected void createDialogFields()
    {
        m_themeName = new StringDialogField();
        m_themeName.setLabelText(Messages.getString("AddFlexThemeDialog.flexThemeName")); //$NON-NLS-1$
        
        m_themeLocation = new StringButtonDialogField(new IStringButtonAdapter()
        {
            public void changeControlPressed(DialogField field)
            {
            	browseForThemeDir();
            }
        });
        m_themeLocation.setLabelText(Messages.getString("AddFlexThemeDialog.flexThemeMain")); //$NON-NLS-1$
        m_themeLocation.setButtonLabel(Messages.getString("AddFlexThemeDialog.browse")); //$NON-NLS-1$
    }
    
    private void browseForThemeDir()
    {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setText(Messages.getString("AddFlexThemeDialog.selectCSS")); //$NON-NLS-1$
        String [] filterExt = {"*.swc;*.css"}; //$NON-NLS-1$
        dialog.setFilterExtensions(filterExt);
        String result = dialog.open();
        if (result != null)
        {
            m_themeLocation.setText(result);
            setThemeName(result);
        }
    }
    
	/**
	 * Fills the theme name field from the chosen file. For a SWC it reads the SWC metadata; for
	 * anything else it reads theme/name from a sibling metadata.xml. If neither gives a name, it
	 * falls back to the folder name (CSS) or the file name without extension (SWC), capitalized.
	 * Nothing happens if the file does not exist.
	 */
	public void setThemeName(String themeMainFileName) {
		File themeMain = new File(themeMainFileName);
		File themeFolder = themeMain.getParentFile();
		String themeName = ""; //$NON-NLS-1$

		if (themeMain.exists()) {
			// Basic CSS/SWC get the metadata.xml file in same location
			String extension = new Path(themeMain.getAbsolutePath())
					.getFileExtension();
			// getFileExtension returns null for a name without a dot; such a file is not a SWC.
			if ("swc".equalsIgnoreCase(extension)) {
				themeName = ThemeImportUtility.getNameFromSwcMetadata(
						themeMain.getAbsolutePath(), getShell(), settings);
			} else {

				// Try to locate the metadata file used
				Filter filter = new Filter("metadata.xml");
				// A parent listing that fails returns null, which this length check does not
				// guard.
				String[] metaFile = themeFolder.list(filter);
				if (metaFile.length != 0) {
					// Metadata.xml exist we want to read the name from the node
					// from the theme element
					DocumentBuilderFactory parser = DocumentBuilderFactory
							.newInstance();
					parser.setIgnoringElementContentWhitespace(true);
					parser.setCoalescing(true);
					parser.setIgnoringComments(true);
					// Any parse or configuration failure is only logged and leaves themeName
					// empty, so the folder-name fallback below still applies.
					try {
						// Do not resolve external entities or DTDs
						parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
						parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						parser.setExpandEntityReferences(false);
						Document document = parser.newDocumentBuilder().parse(
								new File(themeFolder.getAbsolutePath() + File.separator
										+ metaFile[0]));
						NodeList nodeList = document
								.getElementsByTagName("theme");

						if (nodeList.getLength() > 0) {
							Node themeNode = nodeList.item(0);
							Node nameNode = XMLUtil.selectSingleNode(themeNode,
									"name");
							if (nameNode != null) {
								themeName = nameNode.getTextContent();
							}
						}
					} catch (Exception e) {
						GlobalLog.log(e.getLocalizedMessage(),e);
					}
				}
			}
			if (StringUtils.isEmpty(themeName)) {
				//One more attempt, check folder name
				if (!"swc".equalsIgnoreCase(extension)) {
					//basic css
					themeName = themeFolder.getName();
					// A file at a filesystem root has a parent with an empty name, so the file
					// name is used instead.
					if (StringUtils.isEmpty(themeName))  { 
						themeName = new Path(themeMainFileName).removeFileExtension().lastSegment();
					}
				
				} else {
					//Swc file, we have to fall back to filename...
					themeName = new Path(themeMainFileName).removeFileExtension().lastSegment();
				}

				// Only fallback names are capitalized; names read from metadata are kept as
				// written.
				themeName = StringUtils.capitalize(themeName);
			}

			// ensure we set this
			m_themeName.setText(themeName);
		}
	}

    
    public String getThemeName()
    {
        return m_themeName.getText();
    }

    public IPath getThemeLocation()
    {
        return new Path(m_themeLocation.getText());
    }

	public String getThemeSourceLocation() {
		return themeSourceLocation;
	}
    
    protected Control createDialogArea(Composite ancestor)
    {
        createDialogFields();
        
        // The parent must be created before the fields are placed into its three-column grid.
        final Composite parent = (Composite) super.createDialogArea(ancestor);   

        ((GridLayout)parent.getLayout()).numColumns = 3;

        m_themeLocation.doFillIntoGrid(parent, 3);
        m_themeName.doFillIntoGrid(parent, 3);
        
        m_copyDir = new Button(parent, SWT.CHECK);
        m_copyDir.setText(Messages.getString("AddFlexThemeDialog.copyFolder")); //$NON-NLS-1$
        GridData checkBoxGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        checkBoxGridData.horizontalSpan = 3;
        m_copyDir.setLayoutData(checkBoxGridData);
        
        m_copyDir.addSelectionListener(new SelectionAdapter()
        {
			public void widgetSelected(SelectionEvent e) {
				userSelectedCopy = true;
				copySelected = m_copyDir.getSelection();
			}
        });

        // Two listeners watch the location text. The modify listener sets the copy default,
        // resolves the SWC source folder and validates. The key listener also disables copy for
        // SWC files while typing.
        final Text t = m_themeLocation.getTextControl(parent);
        t.addModifyListener(new ModifyListener()
        {
			public void modifyText(ModifyEvent e) {
				String location = t.getText();
				themeLocation = location;
				
				//By default always enable the copy
				enableCopySelection(true);
				//if the user has explicitly selected the copy, keep the value
				if (!userSelectedCopy) {
					setCopyParentSelection(false);
				}
				
				// getSourceLocation answers "src" when copy is currently selected, so this result
				// depends on the checkbox state set just above.
				if (isSWC(location)) {
					themeSourceLocation = getSourceLocation(location);							
				}
				//The location has changed to css, we have to default to copy, unless 
				//the user has explicitly done it
				if (isCSS(location) && !userSelectedCopy) {
					setCopyParentSelection(true);
				}

				// For .swc or .css derive the theme file name and validate
				if (isSWC(location) || isCSS(location)) {
					themeFileName = new Path(location).removeFileExtension()
							.lastSegment();
					// The theme name is not set
					if (m_themeName.getText().trim().equals("")) {
						setThemeName(location);
					}
					// Validation only runs for .swc or .css locations; for other input an
					// error status is set.
					validatePage();
				} else {
					setErrorStatus(Messages.getString("AddFlexThemeDialog.selectCSS")); //$NON-NLS-1$
				}
			}
        });
        
        // Updates the copy option while typing in the location field
        t.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				String location = t.getText();

				//By default always enable the copy except if SWC is selected
				enableCopySelection(true);
				//if the user has explicitly selected the copy, keep the value
				if (!userSelectedCopy) {
					setCopyParentSelection(false);
				}
				
				if (isSWC(location)) {
					enableCopySelection(false);
				}
				//The location has changed to css, we have to default to copy, unless 
				//the user has explicitly done it
				if (isCSS(location) && !userSelectedCopy)  {
					setCopyParentSelection(true);
				}
			}
        });
        
		m_themeName.getTextControl(parent).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
        
        GridData gd = (GridData) t.getLayoutData();
        gd.grabExcessHorizontalSpace = true;
        gd.widthHint = convertWidthInCharsToPixels(50);
        
        applyDialogFont(parent);
        
        PlatformUI.getWorkbench().getHelpSystem().
        setHelp(parent, "com.adobe.flexbuilder.help.AddFlexThemeDialog"); //$NON-NLS-1$
        
        return parent;
    }

	/**
	 * With copy selected the source folder is always "src"; otherwise it is read from the SWC's
	 * metadata.
	 */
	private String getSourceLocation(String themeMainFileName)
	{
		if (isCopySelected())
		{
			// Always src for COPY and there is no metadata
			return "src"; //$NON-NLS-1$
		}
		//We are here then it is a SWC File
		File themeMain = new File(themeMainFileName);
		return ThemeImportUtility.getSrcLocationFromSwcMetadata(
					themeMain.getAbsolutePath(), getShell(), settings);
	}
	
	private void setErrorStatus(String message) {
		// Set message and status to error
		Status status = new Status(IStatus.ERROR, FlexBuilderProjectUI
				.getDefault().getBundle().getSymbolicName(), 0, message, null);
		updateStatus(status);
	}

	private void setWarningStatus(String message) {
		// Set message and status to warning
		Status status = new Status(IStatus.WARNING, FlexBuilderProjectUI
				.getDefault().getBundle().getSymbolicName(), 0, message, null);
		updateStatus(status);
	}

	private void setInfoStatus(String message) {
		Status status = new Status(IStatus.INFO, FlexBuilderProjectUI
				.getDefault().getBundle().getSymbolicName(), 0, message, null);
		updateStatus(status);
	}

	/**
	 * Do the following: (in order below)
	 * Step 1: Check the validity of the theme file name.
	 * Step 2: Check the validity of the theme name.
	 * Step 3: Check the validity of the theme source location (for swc's).
	 */
	private void validatePage() {
		 boolean valid = validateThemeFileName(themeFileName);
		 if (valid == false) {
			 return;
		 }
		 valid = validateThemeName(m_themeName.getText());
		 if (valid == false) {
			 return;
		 }
		 validateThemeSourceLocation();
	}

	/**
	 * Only SWC locations are checked. A source folder that does not exist next to the SWC gives a
	 * warning and clears copy. Copy stays enabled only when no source folder was found.
	 */
	private void validateThemeSourceLocation() {
		if (isSWC(themeLocation)) {
			//No info yet, until source location becomes available
			boolean emptyLocation = true;
			if (!themeSourceLocation.equals("")) {
				emptyLocation = false;
				//Check if the extracted source folder is actually valid
				File file = new File(themeLocation);
				if (file.exists()) {
					String parent = file.getParentFile().toString();
					IPath path = new Path(parent).append(themeSourceLocation);
					if (!(new File(path.toOSString())).exists()) {
						//if the source attachment is bogus deselect the copy option
						setWarningStatus(Messages.getString(
								"AddFlexThemeDialog.flexThemeFileName.warningMessage.invalidSource",
								new Object[] {themeSourceLocation}));
						setCopyParentSelection(false);
					} else {
						setInfoStatus(Messages
								.getString(
										"AddFlexThemeDialog.flexThemeFileName.warningMessage.sourceSpecified",
										new Object[] {themeSourceLocation}));
					}
				}
			} else {
				//No source location set as source attachment
				setInfoStatus(Messages
						.getString("AddFlexThemeDialog.flexThemeFileName.warningMessage.noSource"));
			}
			//enable copy option if the location was empty
			enableCopySelection(emptyLocation);
		}
		
	}

	/**
	 * can not have special characters but we can have numbers.
	 */
	private boolean validateThemeFileName(String themeFileName) {
		// The file name may contain hyphens, unlike the theme name below, but must start with a
		// letter and must not be an ActionScript keyword.
		if (themeFileName == null || themeFileName.length() == 0
				|| !Character.isLetter(themeFileName.charAt(0))) {
			setErrorStatus(Messages
					.getString("AddFlexThemeDialog.flexThemeFileName.errorMessage.startwithAlpha")); //$NON-NLS-1$
			return false;
		} else if (!themeFileName.matches("[-_A-Za-z0-9]*")) { //$NON-NLS-1$
			setErrorStatus(Messages
					.getString("AddFlexThemeDialog.flexThemeFileName.errorMessage")); //$NON-NLS-1$
			return false;
		} else if (CMFactory.getASIdentifierAnalyzer().isKeyword(themeFileName)) {
			setErrorStatus(Messages
					.getString("AddFlexThemeDialog.flexThemeFileName.errorMessage.keyword")); //$NON-NLS-1$
			return false;
		}
		updateStatus(Status.OK_STATUS);
		return true;
	}

    private boolean validateThemeName(String themeName)
    {
        String errorMessage = ""; //$NON-NLS-1$
        if ((themeName == null) || (themeName.length() < 1))
        {
            errorMessage = Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage.emptyThemeName"); //$NON-NLS-1$
            setErrorStatus(errorMessage);
            return false;
        }
        else
        {
            char ch = themeName.charAt(0);
            if (!Character.isLetter(ch))
            {
                errorMessage = Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage.startwithAlpha"); //$NON-NLS-1$
                setErrorStatus(errorMessage);
                return false;
            }
            else if (!themeName.matches("[_A-Za-z0-9]*")) //$NON-NLS-1$
            {
                errorMessage = Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage"); //$NON-NLS-1$
                setErrorStatus(errorMessage);
                return false;
            }
            else if (CMFactory.getASIdentifierAnalyzer().isKeyword(themeName))
            {
                errorMessage = Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage.keyword"); //$NON-NLS-1$
                setErrorStatus(errorMessage);
                return false;
            }
        }
        updateStatus(Status.OK_STATUS);
        return true;
    }

    /**
     * Handles the modal display of a warning message box when parent
     * folder is going to be copied
     * @return false if the user cancelled the warning, true otherwise
     */
    private boolean showCopyParentWarning()
    {
        boolean result = true;
        // The confirmation is only asked when copy is checked and the parent folder's recursive
        // size passes the threshold; the flag is reset afterwards, so the question comes back on
        // every OK.
        if (m_copyDir.getSelection() && !copyParentWarningShown)
        {
            IPath themeLoc = getThemeLocation();
            
            String parent = themeLoc.makeAbsolute().toFile().getParentFile().getAbsolutePath();
            File parentFile = themeLoc.makeAbsolute().toFile().getParentFile();
            
            // The returned size is ignored; the call is made for its side effect on
            // hasHitThreshold.
            getSizeInMB(parentFile);
            if(hasHitThreshold)
            {
            	copyParentWarningShown = true;
            	result = 
                	MessageDialog.openConfirm(
                		getShell(),
                		Messages.getString("AddFlexThemeDialog.flexThemeName.warningDialog.title"), //$NON-NLS-1$
                		Messages.getString("AddFlexThemeDialog.flexThemeName.warningMessage.parentFolderCopied", //$NON-NLS-1$
                			new Object[]  { parent }));
                copyParentWarningShown = false;
            }
        }
        return result;
    }
    
    private void setCopyParentSelection(boolean selection) { 
		m_copyDir.setSelection(selection);
		copySelected = selection;
    }
    
    private void enableCopySelection(boolean enable) {
    	m_copyDir.setEnabled(enable);
		if (!enable) {
			//Reset the user selection
			userSelectedCopy = false; 
			setCopyParentSelection(false);
		}
    }
    
    private boolean hasHitThreshold = false;
	private double getSizeInMB(File folder)
    {
    	double sizeInMB = 0.0;
    	
    	double sizeInBytes = getFileSize(folder);
    	sizeInMB = sizeInBytes / MBCONVERSION; 
    	
    	return sizeInMB;
    }
    
    /**
     * Sums file lengths below the folder. Once the running total reaches MAX_THRESHOLD, further
     * subfolders are skipped and hasHitThreshold is set, so the total is partial. Direct files are
     * still added.
     */
    public long getFileSize(File folder) {
        long foldersize = 0;

        File[] filelist = folder.listFiles();
        // listFiles returns null for an unreadable folder or a non-directory, which counts as size
        // 0.
        for (int i = 0; (filelist != null && i < filelist.length); i++) {
            if (filelist[i].isDirectory()) {
            	if (foldersize < MAX_THRESHOLD) {
                    foldersize += getFileSize(filelist[i]);
            	} else {
            		hasHitThreshold = true;
            	}
            } else {
                foldersize += filelist[i].length();
            }
        }
        return foldersize;
    }
    
    public boolean isCopySelected() {
		return copySelected;
	}

	protected void okPressed()
    {
        boolean isOk = showCopyParentWarning();
        if (isOk)
        {
            super.okPressed();
        }
    }
	private boolean isCSS(String path) {
		if (path.toLowerCase().endsWith(CSS)) {
			return true;
		}
		return false;
	}

	private boolean isSWC(String path) {
		if (path.toLowerCase().endsWith(SWC)) {
			return true;
		}
		return false;
	}

}
