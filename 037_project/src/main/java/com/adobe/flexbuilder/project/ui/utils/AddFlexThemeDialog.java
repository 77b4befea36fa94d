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
 * Dialog for adding a theme from a main .swc or .css file. It yields a theme name, the file
 * location, whether the file's parent folder is to be copied, and, for a SWC, a source location
 * relative to that file.
 */
public class AddFlexThemeDialog extends StatusDialog
{
	private StringDialogField m_themeName;
	private StringButtonDialogField m_themeLocation;
	
	private Button m_copyDir;
	
	private boolean copySelected = false;
	//True once the user has toggled the copy check box; the automatic selection then no longer overrides it
	private boolean userSelectedCopy = false;
	
	private String themeFileName = ""; 
	
	private boolean copyParentWarningShown = false;

	private static final String SWC = ".swc";
	private static final String CSS = ".css";
	
	private IActionScriptProjectSettings settings; //Project settings handed in by the parent dialog
	
	private String themeLocation = "";
	private String themeSourceLocation = ""; 

	private static class Filter implements FilenameFilter
	{
		protected String pattern;

		public Filter(String pattern)
		{
			this.pattern = pattern;
		}

		public boolean accept(File dir, String name)
		{
			// The name is compared case-insensitively, so "METADATA.XML" also matches the pattern.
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
		m_themeName.setLabelText(Messages.getString("AddFlexThemeDialog.flexThemeName"));

		m_themeLocation = new StringButtonDialogField(new IStringButtonAdapter() {
			public void changeControlPressed(DialogField field)
			{
				browseForThemeDir();
			}
		});
		m_themeLocation.setLabelText(Messages.getString("AddFlexThemeDialog.flexThemeMain"));
		m_themeLocation.setButtonLabel(Messages.getString("AddFlexThemeDialog.browse"));
	}
	
	private void browseForThemeDir()
	{
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(Messages.getString("AddFlexThemeDialog.selectCSS"));
		String[] filterExt = { "*.swc;*.css" };
		dialog.setFilterExtensions(filterExt);

		String result = dialog.open();
		if (result != null)
		{
			m_themeLocation.setText(result);
			//Set the theme name to be same as the main theme file name
			setThemeName(result);
		}
	}
	
	/**
	 * This only fills the name field when the file exists. The name comes from SWC metadata for a
	 * .swc, or from metadata.xml beside a .css. Failing that, it falls back to the folder name or
	 * the file's base name, capitalized.
	 */
	public void setThemeName(String themeMainFileName)
	{
		File themeMain = new File(themeMainFileName);
		File themeFolder = themeMain.getParentFile(); 
		
		String themeName = ""; 
		if(themeMain.exists())
		{
			IPath path = new Path(themeMain.getAbsolutePath());
			// getFileExtension returns null when the file has no extension; such a file is not a
			// SWC.
			String extension = path.getFileExtension();
			
			if("swc".equalsIgnoreCase(extension))
			{
				themeName = ThemeImportUtility.getNameFromSwcMetadata(themeMain.getAbsolutePath(),this.getShell(), settings);
			}
			else
			{
				// filter for retrieving the metadata file
				Filter filter = new Filter("metadata.xml"); //$NON-NLS-1$
				// list returns null if the folder can't be read, and the length check would then
				// throw. Only the first matching metadata file is parsed.
				String[] metaFile = themeFolder.list(filter);
				if (!(metaFile.length == 0))
				{
					DocumentBuilderFactory parser = DocumentBuilderFactory
							.newInstance();
					parser.setIgnoringElementContentWhitespace(true);
					parser.setCoalescing(true);
					parser.setIgnoringComments(true);

					Document document;
					try
					{
						// do not resolve external entities or DTDs of the metadata file
						parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
						parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

						document = parser.newDocumentBuilder().parse(
								new File(themeFolder.getAbsolutePath() + File.separator + metaFile[0]));

						// Only the first theme element is used, and only its name child is read
						// from it.
						NodeList nodeList = document.getElementsByTagName("theme");

						if (nodeList.getLength() > 0)
						{
							Node themeNode = nodeList.item(0);
							
							Node nameNode = XMLUtil.selectSingleNode(themeNode, "name");
							if(nameNode != null) //The name tag is optional in the metadata
							{
								themeName = nameNode.getTextContent();
							}
						}
					}
					catch (Exception e)
					{
						GlobalLog.log(e.getLocalizedMessage(), e);
					}
				}
			}
			
			if(!StringUtils.isEmpty(themeName)) //We've got a theme name either from a swc or metadata.xml
			{
				m_themeName.setText(themeName);
			}
			else //Fallback
			{
				//Since the theme name is not present in metadata let's use the folder name
				if(!"swc".equalsIgnoreCase(extension))
				{
					// For example, "C:/themes/ocean/main.css" with no usable metadata gives
					// "ocean", which the capitalize step turns into "Ocean".
					themeName = themeFolder.getName(); // only if css fails will we then use the main file name
					if (StringUtils.isEmpty(themeName))
					{
						// An empty folder name happens for a file at a filesystem root. The main
						// file name without its extension is used instead.
						themeName= new Path(themeMainFileName).removeFileExtension().lastSegment() ;
					}
				}
				else
				{
						//Fall back to swc filename
						themeName = new Path(themeMainFileName).removeFileExtension().lastSegment();
				}
				//Capitalize the theme name
				themeName = StringUtils.capitalize(themeName);
			    m_themeName.setText(themeName);
				
			}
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
	
	public String getThemeSourceLocation()
	{
		return themeSourceLocation;
	}
	
	protected Control createDialogArea(Composite parent)
	{		
		createDialogFields();
	
		Composite labelComposite = (Composite) super.createDialogArea(parent);		
	    ((GridLayout)labelComposite.getLayout()).numColumns = 3;
	    
	    m_themeLocation.doFillIntoGrid(labelComposite, 3);
	    m_themeName.doFillIntoGrid(labelComposite, 3);	
		
	    m_copyDir = new Button(labelComposite,SWT.CHECK);
	    m_copyDir.setText(Messages.getString("AddFlexThemeDialog.copyFolder"));
	    final GridData checkBoxGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
		checkBoxGridData.horizontalSpan = 3;
		m_copyDir.setLayoutData(checkBoxGridData);	
		
		m_copyDir.addSelectionListener(new SelectionAdapter() 
	    {
	    	@Override
	    	public void widgetSelected(SelectionEvent e) 
	    	{
	    		userSelectedCopy = true;
	    		copySelected = m_copyDir.getSelection();
	    	}
	   });
		
		final Text t = m_themeLocation.getTextControl(labelComposite);
		t.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                String location = t.getText();
                // Both the modify and key listeners reset the copy box for every change to the
                // location text. An explicit user choice is kept until enableCopySelection(false)
                // clears it.
                themeLocation = location;

                //By default we enable the copy check box
                enableCopySelection(true);
                
                //Reset the copy selection unless the user has set it explicitly
                if(!userSelectedCopy)
                {
                	setCopyParentSelection(false);
                }
                
                if(isSWC(location))
                {
                	// The source location is read before the CSS branch can change the copy state.
                	// For a SWC this uses the copy state as it stands here.
                	themeSourceLocation = getSourceLocation(location);
                }
                
                // CSS themes are copied by default unless the user has set the check box
                if(isCSS(location) && !userSelectedCopy)
                {
                	setCopyParentSelection(true);	                	
                }
                    
                //Set the correct warnings
                if(isSWC(location) || isCSS(location))
                {
                	// The file name without its extension is what validateThemeFileName checks.
                	// For example, "my-theme.swc" gives "my-theme".
                	themeFileName = new Path(location).removeFileExtension().lastSegment();
                		// The name is derived only while the name field is blank, so a name the
                		// user typed is not overwritten.
                		if(m_themeName.getText().trim().equals(""))
                		{
                			setThemeName(location);
                		}
                		
                		validatePage();
                }
                else
                {
                	setErrorStatus(Messages.getString("AddFlexThemeDialog.selectCSS"));
                }

            }
		});
		
		t.addKeyListener(new KeyAdapter()
		{

			public void keyReleased(KeyEvent e) {
                String location = t.getText();
                
                enableCopySelection(true);
                
                if(!userSelectedCopy)
                {
                	setCopyParentSelection(false);
                }

                // Disable the copyparent folder as we don't need it
                if(isSWC(location))
                {
                	// SWC themes never copy their parent folder. Disabling the box also clears the
                	// user's choice and the selection.
                	enableCopySelection(false);
                }
                
                if(isCSS(location) && !userSelectedCopy)
                {
                	setCopyParentSelection(true);                	
                }
			}
			
		});
		
		m_themeName.getTextControl(labelComposite).addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
			{
				validatePage();
			}
		});
		
		GridData gd = (GridData)t.getLayoutData();
	    gd.grabExcessHorizontalSpace = true;
	    gd.widthHint = convertWidthInCharsToPixels(50);
		
		applyDialogFont(labelComposite);
		//context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(labelComposite, "com.adobe.flexbuilder.help.AddFlexThemeDialog");// $NON-NLS-1$
		return labelComposite;
	}
	
	private String getSourceLocation(String themeMainFileName)
	{
		// A copied folder always uses "src" as its source location, without reading the SWC
		// metadata.
		if(isCopySelected()) //If copy is selected then we have to be using src as the SourceLocation
			return "src"; 
		
		
		File themeMain = new File(themeMainFileName);
		//Get it from the metadata
		String sourceLocation = ThemeImportUtility.getSrcLocationFromSwcMetadata(themeMain.getAbsolutePath(), this.getShell(), settings); 
		
		return sourceLocation; 
	}
	
	private void setErrorStatus(String message)
	{
		IStatus status = new Status(IStatus.ERROR, FlexBuilderProjectUI.getDefault().getBundle().getSymbolicName(), 0, message, null);
		updateStatus(status);
	}
	
	private void setWarningStatus(String message)
	{
		IStatus status = new Status(IStatus.WARNING, FlexBuilderProjectUI.getDefault().getBundle().getSymbolicName(), 0, message, null);
		updateStatus(status);
	}
	
	private void setInfoStatus(String message)
	{
		IStatus status = new Status(IStatus.INFO, FlexBuilderProjectUI.getDefault().getBundle().getSymbolicName(), 0, message, null);
		updateStatus(status);
	}
		
	/**
	 * The checks run in order: file name, then theme name, then SWC source location. The first
	 * failure stops the chain, so only its error status shows.
	 */
	private void validatePage()
	{		
		boolean valid = validateThemeFileName(themeFileName);
		
		if(!valid)
			return;
		
		valid = validateThemeName(m_themeName.getText());
		
		if(!valid)
			return;
		
		validateThemeSourceLocation();
	}
	
    private void validateThemeSourceLocation()
    {
        if(isSWC(themeLocation))
        {
            boolean emptyLocation = true;
            // An empty source location leaves the copy box enabled. A non-empty one disables it,
            // so a SWC that names its sources is never copied.
            if (!themeSourceLocation.equals(""))
            {
                emptyLocation = false;
                File file = new File(themeLocation);
                if (file.exists())
                {
                    String parent = file.getParentFile().toString();
                    // The source location is resolved relative to the folder that holds the SWC.
                    IPath path = new Path(parent).append(themeSourceLocation);
                    File sourceFile = new File(path.toOSString());
                    if (!sourceFile.exists())
                    {
                        setWarningStatus(Messages.getString("AddFlexThemeDialog.flexThemeFileName.warningMessage.invalidSource",
                        new Object[] { themeSourceLocation }));
                        
                        setCopyParentSelection(false);
                    }
                    else
                    {
                        setInfoStatus(Messages.getString("AddFlexThemeDialog.flexThemeFileName.warningMessage.sourceSpecified",
                                new Object[] { themeSourceLocation }));
                    }
                }
            }
            else
            {
                setInfoStatus(Messages.getString("AddFlexThemeDialog.flexThemeFileName.warningMessage.noSource"));
            }

            enableCopySelection(emptyLocation);
        }
    }
	
	private boolean validateThemeFileName(String themeFileName)
	{
        // theme file name must start with a letter; an empty name is rejected the same way
        if (themeFileName == null || themeFileName.length() == 0 || !Character.isLetter(themeFileName.charAt(0)))
        {
            setErrorStatus(Messages.getString("AddFlexThemeDialog.flexThemeFileName.errorMessage.startwithAlpha"));
            return false;
        }

        // theme file name must consist of A-Z,a-z,0-9, '_' or '-'
        if (!themeFileName.matches("[-_A-Za-z0-9]*"))
        {
            setErrorStatus(Messages.getString("AddFlexThemeDialog.flexThemeFileName.errorMessage"));
            return false;
        }
        
        if (CMFactory.getASIdentifierAnalyzer().isKeyword(themeFileName))
        {
            setErrorStatus(Messages.getString("AddFlexThemeDialog.flexThemeFileName.errorMessage.keyword"));
            return false;
        }

        updateStatus(Status.OK_STATUS);
        return true;
	}
	
	private boolean validateThemeName(String themeName)
	{
        if (themeName == null || themeName.length() < 1)
        {
            setErrorStatus(Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage.emptyThemeName"));
            return false;
        }

        // theme name must start with a letter.
        char ch = themeName.charAt(0);
        if (!Character.isLetter(ch))
        {
            setErrorStatus(Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage.startwithAlpha"));
            return false;
        }

        // theme name must consist of A-Z,a-z,0-9 or '_'
        if (!themeName.matches("[_A-Za-z0-9]*"))
        {
            setErrorStatus(Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage"));
            return false;
        }

        if (CMFactory.getASIdentifierAnalyzer().isKeyword(themeName))
        {
            setErrorStatus(Messages.getString("AddFlexThemeDialog.flexThemeName.errorMessage.keyword"));
            return false;
        }

		updateStatus(Status.OK_STATUS);
		return true;
	}

    
    private boolean showCopyParentWarning()
	{
			//If the check box is selected then we do a check on the size of the folder and determine whether to copy or not
		boolean result = true; //Assume if nothing happens by default we return true to indicate folder is copied successfully
			// The size check runs only when OK is pressed with copy selected. A false result keeps
			// the dialog open.
			if(m_copyDir.getSelection() && !copyParentWarningShown)
			{
				IPath themeLoc = getThemeLocation();
				//The folder to be copied is the parent of the selected theme file
				String parent = themeLoc.makeAbsolute().toFile().getParentFile().getAbsolutePath();
				File parentFile = themeLoc.makeAbsolute().toFile().getParentFile();
				
					// Only the threshold flag set by the walk is used, not the returned size. The
					// flag is never reset, so once it is tripped every later OK with copy selected
					// asks for confirmation again.
					getSizeInMB(parentFile);
					if(hasHitThreshold)
				{
					copyParentWarningShown = true;
					result = MessageDialog.openConfirm(getShell(),Messages.getString("AddFlexThemeDialog.flexThemeName.warningDialog.title"),
							Messages.getString("AddFlexThemeDialog.flexThemeName.warningMessage.parentFolderCopied",new Object[] { parent }));
					copyParentWarningShown = false;
				}
			}
			return result;
	}
	
	private void setCopyParentSelection(boolean selection)
	{
		m_copyDir.setSelection(selection);
		copySelected = selection;
	}
	
	private void enableCopySelection(boolean enable)
	{		
		m_copyDir.setEnabled(enable);
		if(!enable) 
		{
			userSelectedCopy = false; // When it is not enabled, then that means we cannot copy the entire parent folder, so no point in keeping this as true
			setCopyParentSelection(false); // If its not enabled, that means we cannot copy. Hence, always set this to false when it is disabled
		}
	}
	
    /**
     * The walk compares this against the running byte count before descending into each subfolder.
     * Files are still counted, so the total can exceed 10 MB.
     */
    private static final int MAX_THRESHOLD = 10000000; // Stop descending into subfolders once 10 MB have been counted

    /**
     * Decimal megabytes: 2,500,000 bytes gives 2.5.
     */
    private static final double MBCONVERSION = 1000000.0;

    private boolean hasHitThreshold = false;


	private double getSizeInMB(File folder)
	{
		double sizeInBytes = getFileSize(folder);
		double sizeInMB = sizeInBytes/ MBCONVERSION; // to convert bytes to MB we divide by 1000000
		return sizeInMB;
	}
	
	/**
	 * This returns the total byte size of the files under the folder. It returns 0 for an
	 * unreadable or non-directory path, because listFiles then gives null.
	 */
	public long getFileSize(File folder) 
	{
	    long foldersize = 0;
	 
	    File[] filelist = folder.listFiles();
	    for (int i = 0; filelist != null && i < filelist.length; i++) 
	    {
	        if (filelist[i].isDirectory()) 
	        {
	        	if(foldersize < MAX_THRESHOLD)
                {
                    foldersize += getFileSize(filelist[i]);
                }
	        	else
	        	{	
	        		hasHitThreshold = true;
	        	}
	        } 
	        else 
	        {
	            foldersize += filelist[i].length();
	        }
	    }
	    return foldersize;
	}
	
	public boolean isCopySelected()
	{
		return copySelected;		
	}
	
	protected void okPressed() 
	{
		boolean isOk = showCopyParentWarning();
		if(isOk)
		{
			super.okPressed();
		}
	}

    /**
     * Utility method for validating if the given file is css.
     * 
     * @param path
     * @return true if the path ends with .css
     */
    private boolean isCSS(String path)
    {
        if (path.toLowerCase().endsWith(CSS))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Utility method for validating if the given file is swc.
     * 
     * @param path
     * @return true if the path ends with .swc
     */
    private boolean isSWC(String path)
    {
        if (path.toLowerCase().endsWith(SWC))
        {
            return true;
        }
        return false;
    }
}
