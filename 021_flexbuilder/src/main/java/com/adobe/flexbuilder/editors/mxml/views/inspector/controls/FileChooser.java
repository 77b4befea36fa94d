/*
 * Provides a file-path field with a browse icon for a properties inspector. Edits in the text
 * field are reported to IFileChangedListener instances on Enter, or when focus leaves with a
 * changed value. The browse icon opens a file dialog whose result becomes a project-relative or
 * embed locator; that locator passes through an optional post-processor, is written into the field
 * and is reported the same way. The properties model supplies the editor used to seed the dialog's
 * starting folder, and setIsEmbed selects which locator form browseForFile builds.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.controls;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.PathUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class FileChooser 
{
	Text fText;
	private ArrayList fListeners = new ArrayList();
	private Label fIcon;
	/**
	 * Holds the text seen when focus arrived. Between focus sessions it is reset to the string
	 * form of Integer.MIN_VALUE, "-2147483648", and focusLost treats any other text as changed.
	 */
	protected String fFocusInValue = String.valueOf(Integer.MIN_VALUE);
	
	private IPropertiesModel fModel;
	/**
	 * Optional; when set, it rewrites each locator produced by browsing before that locator is
	 * shown or sent.
	 */
	private IFilePostProcessor fProcessor;
	
	/**
	 * Makes only the first mouse-up after focus returns select all the text, so later clicks can
	 * place the caret.
	 */
	protected boolean fIsSelected = false;
	private boolean fEmbed;
	
	/**
	 * Receives the computed locator and returns the string that is actually stored and reported.
	 */
	public interface IFilePostProcessor
	{
		public String process(String filePath);
	}
	
	public FileChooser(Composite parent, final IPropertiesModel model)
	{
		//used for acessing the MXMLEditor (context)
		fModel = model;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 2;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 3;
		gl.marginWidth = 0;
		composite.setLayout(gl);
		
		fText = FormControlBuilder.createTextField(composite, 1);
		fText.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e) 
			{
				// Enter fires a change even if the text is unchanged. Character 1 is what Ctrl-A
				// produces.
				if (e.keyCode == SWT.CR 
						|| e.keyCode == SWT.KEYPAD_CR)
				{
					sendFileChanged(fText.getText());
				}
				else if (e.character == 1)// Ctrl-A => select all
				{
					fText.selectAll();
				}
			}
			public void keyReleased(KeyEvent e) 
			{
			}
		});		
		fText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e)
			{
				fIsSelected = false;
				// Leaving without edits sends nothing, and the snapshot is then cleared so the
				// next session starts fresh.
				if (!fFocusInValue.equals(fText.getText()))
					sendFileChanged(fText.getText());
				fFocusInValue = String.valueOf(Integer.MIN_VALUE);
			}

			public void focusGained(FocusEvent e)
			{				
				fFocusInValue = fText.getText();
				fText.selectAll();
			}			
		});

		fText.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e)
			{
				if (!fIsSelected)
				{
					fText.selectAll();
					fIsSelected = true;
				}		
			}
		});		
		
		fIcon = new Label(composite, SWT.NONE);
		fIcon.setImage(FlexImageDatabase.get("inspector/C_Browse_md.png"));
		fIcon.setToolTipText(Messages.getString("FileChooser.Browse"));
		fIcon.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			public void mouseDown(MouseEvent e)
			{
				// Only the primary button starts browsing, and it does so on press rather than on
				// release.
				if (e.button == 1)
					browseForFile();
			}

			public void mouseUp(MouseEvent e)
			{
			}			
		});
	}
	
	public void addFocusListener(FocusListener listener)
	{
		fText.addFocusListener(listener);
		fIcon.addFocusListener(listener);
	}

	protected void browseForFile() 
	{
		FileDialog dialog = new FileDialog(MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN);
		
		String filePath = fText.getText();
		
		// try to set some intial search path hints
		if ( (filePath == null) || (filePath.length() == 0) )
		{
			// if we have an edtor input then try to get the project
			// and set that as a filter path
			MXMLEditor editor = fModel.getMXMLEditor();
			// An empty field seeds the dialog with the project folder of the editor's file, but
			// only for workspace file inputs.
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput instanceof FileEditorInput)
			{
				FileEditorInput fei = (FileEditorInput)editorInput;
				IFile editorFile = fei.getFile();
				IProject editorProject = editorFile.getProject();
				dialog.setFilterPath(editorProject.getLocation().toOSString());
			}
		}
		// set the filename, fully specified filenames work
		dialog.setFileName(filePath);

		// The dialog always gets the current text as its file name, so a fully specified path
		// preselects that file. A null result means the dialog was cancelled and nothing changes.
		String open = dialog.open();
		
		if (open != null)
		{
			String locator = new String();

			// The locator is computed under the code-model lock. Embed mode resolves the path
			// against the active file. Otherwise the path is made relative to the active
			// ActionScript or Flex project; if there is no such project, the locator stays an
			// empty string, which is still sent.
			synchronized (CMFactory.getLockObject())
			{
				if (fEmbed)
				{
					IProjectSpecification activeProjectSpec = EditorUtility.getActiveCodeModelProject(false).getSpecification();
					locator = PathUtility.getCanonicalFileLocator(open, activeProjectSpec, EditorUtility.getActiveFilePath());
				}
				else
				{			
					// we make all other locations relative to the flex project
					
					IProjectSpecification activeProjectSpec = EditorUtility.getActiveCodeModelProject(false).getSpecification();
					IActionScriptProject activeProject = EditorUtility.getActiveActionScriptOrFlexProject();
					if ( activeProject != null )
						locator = PathUtility.getCanonicalFileLocator(open, activeProject, activeProjectSpec);	
				}
			}
			fText.setFocus();
			// The post-processor runs after the lock is released, and its result is what listeners
			// receive.
			if (fProcessor != null)
				locator = fProcessor.process(locator);
			
			fText.setText(locator);
			sendFileChanged(locator);
		}
	}
	
	public void setFilePostProcessor(IFilePostProcessor proc)
	{
		fProcessor = proc;
	}
	
	protected void sendFileChanged(String filePath) 
	{
		Iterator it = fListeners.iterator();
		while (it.hasNext()) {
			((IFileChangedListener) it.next()).fileChanged(filePath);
		}
	}

	/**
	 * There is no duplicate check: a listener added twice is called twice, and remove drops one
	 * occurrence.
	 */
	public void addFileChangedListener(IFileChangedListener listener)
	{
		fListeners.add(listener);	
	}
	
	public void removeFileChangedListener(IFileChangedListener listener)
	{
		fListeners.remove(listener);
	}
	
	/**
	 * Sets the text without notifying listeners.
	 */
	public void setInitialValue(String filePath)
	{
		if (!fText.isDisposed())
			fText.setText(filePath);
	}
	
	public Point computeSize(int wHint, int hHint)
	{
		Point point = fText.computeSize(wHint, hHint);
		Point point2 = fIcon.computeSize(wHint, hHint);
		// Takes the larger width and the larger height of the two sizes; for example, a 120x21
		// text and a 16x16 icon give 120x21.
		Point retVal = new Point(point.x > point2.x ? point.x : point2.x, point.y > point2.y ? point.y : point2.y);
		return retVal;
	}

	public void dispose() 
	{
		fModel = null;
		// Disposing the wrapper composite also disposes both of its children.
		if (!fText.isDisposed())
			fText.getParent().dispose();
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
		// Layout data goes on the wrapper composite, which the parent layout positions;
		// setLayoutDataOnField sets layout data on the text inside it.
		fText.getParent().setLayoutData(data);
	}

	public void setIsEmbed(boolean isEmbed) 
	{
		fEmbed = isEmbed;	
	}	
}
