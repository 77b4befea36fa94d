package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ISourceDataControl;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.SourceDataHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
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
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AssetChooser implements ISourceDataControl
{
    
    private boolean showEmbed = true;
    private boolean expectClass = false;
    protected boolean fIsSelected = false;
	
    public boolean isEmbed;
    protected String fFocusInValue = String.valueOf(Integer.MIN_VALUE);
    
    private Text fText;
    private Label fIcon;
    private Composite fEmbedComposite;
    private Button fEmbedCheckbox;
    private Label fLabel;
    private ArrayList<IFileChangedListener> fListeners = new ArrayList<IFileChangedListener>();
    private IDialogPreProcessor fPreProcessor;
    private boolean isFXG;

    public AssetChooser(Composite parent, boolean showEmbed , boolean isEmbed, IActionScriptProject project, boolean isExpectClass)
    {
    	myProject = project;
        this.isEmbed = isEmbed;
        this.showEmbed = showEmbed;
        this.expectClass = isExpectClass;
        
        Composite composite = new Composite(parent, SWT.NONE);
        
        GridLayout gl = new GridLayout();
        gl.horizontalSpacing = 2;
        gl.marginHeight = 0;
        gl.verticalSpacing = 3;
        gl.makeColumnsEqualWidth = false;
        gl.numColumns = 2;
        gl.marginWidth = 0;
        gl.marginBottom = 5;
        composite.setLayout(gl);

        // text field next
        fText = FormControlBuilder.createTextField(composite, 1);
        fText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e)
            {
                if (SourceDataHelper.isSourceEmbed(fText.getText()))
            	{
                	setEmbedSelection(true);
            	}
                else
                {
                	// fxg can NEVER be embedded so always disable the embed controls
                	// when the isFXG flag is set
                	if (fText.getText() == null || fText.getText().length() == 0)
                	{
                		isFXG = false;
                		setEmbedControlsEnabled(false);
                	}
                	else if (!isFXG && showEmbed)
            		{
            			setEmbedControlsEnabled(true);
            		}
                	
                	setEmbedSelection(false);
                }
            }
        });
        
        // add a key listener to capture CR events (so we can send off one last fileChanged notification).
        fText.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e)
            {
                if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR)
                     sendFileChanged(fText.getText());
                else if (e.character == '\u0001') // Ctrl+A
                     fText.selectAll();          
            }

            public void keyReleased(KeyEvent e)
            {
            }
            
        });
        
        // add focus listener so we can send off focus done events
        fText.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e)
            {
            	fIsSelected = false;
                if (!fFocusInValue.equals(fText.getText()))
                {
                    sendFileChanged(fText.getText());
                }
                fFocusInValue = String.valueOf(Integer.MIN_VALUE);
            }

            public void focusGained(FocusEvent e)
            {
                fFocusInValue = fText.getText();
                fText.selectAll();
            }
            
        });
        
        // adding a mouse listener for the textField so we can do a 'select all' when a user clicks on the text field
        fText.addMouseListener(new MouseAdapter(){
        	public void mouseUp(MouseEvent e)
        	{
        		if(!fIsSelected)
        		{
					fText.selectAll();
					fIsSelected = true;
        		}
        	}
        });
        
        //  folder icon next
        fIcon = new Label(composite, SWT.NONE);
        fIcon.setImage(FlexImageDatabase.get("folder_18_18.gif")); //$NON-NLS-1$
        fIcon.setToolTipText(Messages.getString("FileChooser.Browse")); //$NON-NLS-1$
        
        fIcon.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent e)
            {
            }

            public void mouseDown(MouseEvent e)
            {
                if (e.button == 1)
                    browseForFile();                   
            }

            public void mouseUp(MouseEvent e)
            {
            }
        });
        

        if(showEmbed)
        {
        	createEmbedComposite(composite);
        }              
    }
    
    private void createEmbedComposite(Composite composite)
    {
        //  embed composite next
        fEmbedComposite = new Composite(composite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 3;
      	boolean isMac = "macosx".equals(Platform.getOS());
      	if(isMac)
      		gridLayout.horizontalSpacing = 0;
      	else
      		gridLayout.horizontalSpacing = 3;
        fEmbedComposite.setLayout(gridLayout);
        fEmbedComposite.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e)
			{
			}

			public void mouseDown(MouseEvent e)
			{
				fEmbedCheckbox.setSelection(!fEmbedCheckbox.getSelection());
				handleEmbedClick();
			}

			public void mouseDoubleClick(MouseEvent e)
			{
			}
        	
        });
        
        //  add the checkbox
        fEmbedCheckbox = new Button(fEmbedComposite, SWT.CHECK);
        fEmbedCheckbox.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e)
        	{
        		handleEmbedClick();
        	}
        });
        
        //  add the labels
        fLabel = new Label(fEmbedComposite, SWT.NONE);
        fLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));            
        fLabel.setText("Embed"); //$NON-NLS-1$
        fLabel.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e)
			{
			}

			public void mouseDown(MouseEvent e)
			{
				fEmbedCheckbox.setSelection(!fEmbedCheckbox.getSelection());
				handleEmbedClick();
			}

			public void mouseDoubleClick(MouseEvent e)
			{
			}
        	
        });
    }
    
    private void handleEmbedClick()
    {   
    	boolean changeValue = true;
		isEmbed = fEmbedCheckbox.getSelection();
		String locator = fText.getText();
		if (locator != null && locator.length() != 0)
		{
			locator = processFileInput(fText.getText());
			if (!locator.equals(fText.getText()))
			{
				if (!isEmbed && SourceDataHelper.isOutsideSourceFolder(myProject, locator))
				{
					String messageTitle = CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Title");
					String messageContent = CommonMessages.getString("MultiImageSource.SingleBitmap.SourceOutsideProejctDialog.EmbedClick.Message");
					messageContent = messageContent + "\n" + CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Message2");
					String buttonLabel1 = CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Ans1");
					String buttonLabel2 = CommonMessages.getString("MultiImageSource.MultiBitmap.SourceOutsideProejctDialog.EmbedClick.Ans2");
					MessageDialog customDialog = new MessageDialog(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							messageTitle, null,
							messageContent,
							MessageDialog.WARNING,
							new String[] 
									{ 
										buttonLabel1, buttonLabel2
									},-1);
					
					int retValue = customDialog.open();
					// yes was pressed
					changeValue = (retValue == 0);
				}
			}	
			else
				changeValue = false;
			
			if (!changeValue)
				fEmbedCheckbox.setSelection(!fEmbedCheckbox.getSelection());
			else
			{
				fText.setText(locator);
				sendFileChanged(locator);
			}
		}
    }        
    
    public void setEnabled(boolean enabled)
    {
        fText.setEnabled(enabled);
        fIcon.setEnabled(enabled);
        setEmbedControlsEnabled(enabled);
    }
    
    public void setEmbedControlsEnabled(boolean enabled)
    {
    	if(showEmbed)
        {
	        fEmbedComposite.setEnabled(enabled);
	        fEmbedCheckbox.setEnabled(enabled);
	        fLabel.setEnabled(enabled);
        }
    }
    
    public void setEmbedSelection(boolean selected)
    {
    	if(showEmbed)
        {
    		isEmbed = selected;
    		fEmbedCheckbox.setSelection(isEmbed);
        }
    }
    
    public boolean getEmbedSelection()
    {
    	return isEmbed;
    }
    
    public boolean getCurrentEmbedDecision()
    {
        return isEmbed;
    }
    
	public void handleSourceBrowseResult(String selectedFilePath) 
	{
        isFXG = SourceDataHelper.isSourceFXG(expectClass, selectedFilePath);
        					
    	String processedPath = SourceDataHelper.handleFileSelection(myProject, this, selectedFilePath, isFXG, showEmbed, isEmbed, expectClass, fText.getText(), null);
    	fText.setText(processedPath);
        fText.setFocus();
    	sendFileChanged(processedPath);
	}
    
    public void addFocusListener(FocusListener listener)
    {
        fText.addFocusListener(listener);
        fIcon.addFocusListener(listener);
        if(showEmbed)
        {
	        fEmbedComposite.addFocusListener(listener);
	        fEmbedCheckbox.addFocusListener(listener);
	        fLabel.addFocusListener(listener);
        }
    }
    
    public void setFocus()
    {
        fText.setFocus();
    }
    
    /**
     * Prompt the user for the image file
     *
     */
    protected void browseForFile() 
    {
    	SourceDataHelper.browseForSourceFile(componentType, myProject, fText.getText(), this);    	
    }
    

    /**
     * Sets a pre-processor for the {@link FileDialog}.
     *  
     * @param proc an {@link IDialogPreProcessor}
     */
    public void setDialogPreProcessor(IDialogPreProcessor proc)
    {
        fPreProcessor = proc;
    }
    
    protected void sendFileChanged(String target)
    {
        Iterator<IFileChangedListener> it = fListeners.iterator();
        while (it.hasNext())
            it.next().fileChanged(target);
    }
    
    public void addFileChangedListener(IFileChangedListener listener)
    {
        fListeners.add(listener);
    }
    
    public void removeFileChangedListener(IFileChangedListener listener)
    {
        fListeners.remove(listener);
    }
    
    public void setInitialValue(String locator)
    {
		if (!fText.isDisposed()) {
			isFXG = false;
			fText.setText(locator);
			if (SourceDataHelper.isSourceEmbed(locator)) {
				setEmbedSelection(true);
			} else if (SourceDataHelper.isSourceFXG(expectClass, locator)) {
				// fxg can NEVER be embedded so always disable the embed controls
				// when the isFXG flag is set
				isFXG = true;
				setEmbedSelection(false);
			}
			setEmbedControlsEnabled(isFXG ? false : true);
		}
    }
    
    public String getValue()
    {
        return fText.getText();
    }
    
    public Point computeSize(int wHint, int hHint) 
    {
        Point point = fText.computeSize(wHint, hHint);
        Point point2 = fIcon.computeSize(wHint, hHint);
        Point retVal = null;
        retVal = new Point(point.x > point2.x ? point.x : point2.x, point.y > point2.y ? point.y : point2.y);
        return retVal;
    }

    public void dispose()
    {
        fIcon.dispose();
        fText.dispose();
    }
    
    public boolean isDisposed()
    {
        return fText.isDisposed();
    }
    
    public void setToolTipText(String name)
    {
        fText.setToolTipText(name);
    }
    
    public void setLayoutDataOnField(Object layoutData)
    {
        fText.setLayoutData(layoutData);
    }
    
    public void setLayoutData(Object data)
    {
    	fText.getParent().setLayoutData(data);
    }
    
    // helper method, modifies the input string according to the user input.
    private String processFileInput(String inValue)
    {
        isFXG = false;
        if (inValue != null && inValue.toLowerCase().endsWith(".fxg"))
        {
            isFXG = true;
            inValue = inValue.substring(0, inValue.length() - ".fxg".length());
            inValue = inValue.replace('/', '.');
            if (!expectClass)
            {
                inValue = "{"+inValue+"}";
            }
        }

        return SourceDataHelper.processFileInput(myProject, inValue, isEmbed, isFXG, expectClass, null);
    }

    private SourceDataHelper.ExtensionType componentType;

    IActionScriptProject myProject; 

	public void setComponentType(SourceDataHelper.ExtensionType type)
	{
		componentType = type;
	}
	
    public boolean isFXG()
    {
    	return isFXG;
    }
    
    public interface IDialogPreProcessor
    {
        public void process(FileDialog dialog, String locator);
    }
    
    public interface IFilePostProcessor
    {
        public String process(String filePath);
    }

}
