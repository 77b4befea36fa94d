/*
 * A preference page with two checkboxes for MXML indentation options and a read-only preview of a
 * fixed MXML sample, which is re-indented whenever a checkbox is toggled or any FlexProjectCore
 * plugin preference changes. createContents builds the controls and the preview, then loads stored
 * values and indents the preview once. Checkbox toggles only affect the preview until performOk
 * copies them into the MXML core store and saves it. The show-whitespace checkbox instead writes
 * its state to the EditorCore store at once. showInvisibleCharacters reads that state back and
 * adds or removes a whitespace painter on the preview.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLCoreSourceViewerConfig;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.WhitespaceCharacterPainter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class MXMLIndentationPreferences extends PreferencePage
	implements IWorkbenchPreferencePage, Preferences.IPropertyChangeListener
{
	private Button fAlignAttributes;
	private Button fIndentCdata;
    private FlexSourceViewer fPreviewSourceViewer;
    private WhitespaceCharacterPainter fWhitespaceCharacterPainter;
    private Button fShowWhitespaceButton;
	
	public MXMLIndentationPreferences()
	{
	    // Registered at construction so a change to FlexProjectCore preferences, such as tab
	    // width, re-indents the preview through propertyChange; dispose removes this listener.
	    FlexProjectCore.getDefault().getPluginPreferences().addPropertyChangeListener(this);
	}
	
	@Override
	public void dispose()
	{
	    // Unregisters the listener added in the constructor so the page stops reacting to
	    // FlexProjectCore preference changes.
	    FlexProjectCore.getDefault().getPluginPreferences().removePropertyChangeListener(this);
	}
	
	public void init(IWorkbench workbench)
	{
	}

	protected Control createContents(Composite parent)
	{
		// Shared by both checkboxes: it re-indents the preview from their current selection but
		// stores nothing, so an unconfirmed toggle is never saved.
		SelectionListener updateListener = new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				updatePreviewViewer();
			}
		};
		
		fAlignAttributes = new Button(parent, SWT.CHECK);
		fAlignAttributes.setText(Messages.getString("MXMLIndentationPreferences.alignAttributes")); //$NON-NLS-1$
		fAlignAttributes.addSelectionListener(updateListener);

		fIndentCdata = new Button(parent, SWT.CHECK);
		fIndentCdata.setText(Messages.getString("MXMLIndentationPreferences.indentCdata")); //$NON-NLS-1$
		fIndentCdata.addSelectionListener(updateListener);

		// The preview must be built before loadValues and updatePreviewViewer run, because
		// updatePreviewViewer reads the viewer's document and text widget.
		createPreviewPane(parent);
		
		// SWT's setSelection sends no selection event, so the listener never runs for these loaded
		// values and the preview has to be updated explicitly here.
		loadValues();
		updatePreviewViewer();

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.MXMLIndentationPreferencePage"); //$NON-NLS-1$

		// All controls were added directly to parent, so the returned composite is a new one with
		// no children.
		return new Composite(parent, SWT.NONE);
	}
	
	private void loadValues()
	{
		IPreferenceStore mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
		fAlignAttributes.setSelection(mxmlCoreStore.getBoolean("mxmlAlignAttributes")); //$NON-NLS-1$
		fIndentCdata.setSelection(mxmlCoreStore.getBoolean("mxmlIndentCdata")); //$NON-NLS-1$
	}

	/**
	 * Unlike toggling a checkbox, this writes the default values into the store and saves them
	 * immediately, then refreshes the checkboxes and preview to match.
	 */
	protected void performDefaults()
	{
		IPreferenceStore mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
		mxmlCoreStore.setToDefault("mxmlAlignAttributes"); //$NON-NLS-1$
		mxmlCoreStore.setToDefault("mxmlIndentCdata"); //$NON-NLS-1$

		loadValues();
		updatePreviewViewer();

		MXMLCorePlugin.getDefault().savePluginPreferences();
	}

	/**
	 * Copies the checkbox states into the MXML core store and saves; returning true lets the page
	 * close.
	 */
	public boolean performOk()
	{
		IPreferenceStore mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
		mxmlCoreStore.setValue("mxmlAlignAttributes", fAlignAttributes.getSelection()); //$NON-NLS-1$
		mxmlCoreStore.setValue("mxmlIndentCdata", fIndentCdata.getSelection()); //$NON-NLS-1$
		
		MXMLCorePlugin.getDefault().savePluginPreferences();

		return true;
	}

	private void createPreviewPane(Composite parent)
	{
        Composite previewComposite = new Composite (parent, 1);
        
        // Two columns put the preview label on the left and the whitespace checkbox on the right;
        // the viewer's text widget later spans both.
        GridLayout previewLayout = new GridLayout(2, false);
        previewLayout.marginWidth = 0;
        previewComposite.setLayout(previewLayout);
        
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 475;
        gd.widthHint = 550;
        previewComposite.setLayoutData(gd);
        
        // previewlabel
        Label previewLabel = new Label(previewComposite, SWT.NONE);
        previewLabel.setText(Messages.getString("MXMLIndentationPreferences.Preview")); //$NON-NLS-1$

        // checkbox
        this.fShowWhitespaceButton = new Button(previewComposite, SWT.CHECK);
        gd = new GridData();
        gd.horizontalAlignment = GridData.END;
        this.fShowWhitespaceButton.setLayoutData(gd);
        this.fShowWhitespaceButton.setText(Messages.getString("MXMLIndentationPreferences.ShowWhitespaceChars")); //$NON-NLS-1$
        // This setting lives in the EditorCore store, not the MXML core store.
        this.fShowWhitespaceButton.setSelection(EditorCore.getDefault().getPreferenceStore().getBoolean("showWhitespaceInIndentPrefs")); //$NON-NLS-1$
        this.fShowWhitespaceButton.addSelectionListener(
        		new SelectionListener()
        		{
					public void widgetDefaultSelected(SelectionEvent e)
					{
					}
					
					public void widgetSelected(SelectionEvent e)
					{
						// store the preference in a global one.
		                EditorCore.getDefault().getPreferenceStore().setValue(
		                		"showWhitespaceInIndentPrefs", //$NON-NLS-1$
		                		fShowWhitespaceButton.getSelection());
		                // The store value is written first because showInvisibleCharacters reads
		                // the store, not the checkbox.
		                showInvisibleCharacters();
					}
        		});
        
        fPreviewSourceViewer = new FlexSourceViewer(previewComposite, null, 2819);
        fPreviewSourceViewer.setEditable(false);
        
        StyledText styledText = fPreviewSourceViewer.getTextWidget();
        gd = new GridData(1809);
        gd.horizontalSpan = 2;
        styledText.setLayoutData(gd);
        styledText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        styledText.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));

        // The viewer is configured and fPreviewSourceViewer assigned before
        // showInvisibleCharacters, which passes the viewer to the painter.
        fPreviewSourceViewer.configure(new MXMLCoreSourceViewerConfig(new GraphicsManager()));
        showInvisibleCharacters();
        
        IDocument doc = new MXMLDocument();
        doc.set(PREVIEW_STRING);

        // The partitioner is connected to the document and installed before the document is handed
        // to the viewer with setInput.
        MXMLFastPartitioner partitioner = new MXMLFastPartitioner();
        partitioner.connect(doc);
        doc.setDocumentPartitioner(partitioner);
        fPreviewSourceViewer.setInput(doc);
	}
	
	private void updatePreviewViewer()
	{
		try
		{
            fPreviewSourceViewer.getTextWidget().setTabs(FlexProjectCore.getDefault().getTabWidth());
    		IFlexDocument doc = (IFlexDocument)fPreviewSourceViewer.getDocument();
            MXMLAutoIndent indenter = new MXMLAutoIndent();
            
            indenter.setAlignAttributes(fAlignAttributes.getSelection());
            indenter.setIndentCdata(fIndentCdata.getSelection());
        
			indenter.correctIndentation(doc, 0, doc.getNumberOfLines() - 1);
		}
		catch (BadLocationException e)
		{
			// On a bad line offset the error is logged and the preview keeps its current text.
			ASCorePlugin.log(e.getLocalizedMessage(), e);
		}
	}

    /**
     * The painter is created lazily on first show and kept afterwards; hiding only removes it from
     * the viewer, so a later show re-adds the same instance.
     */
    private void showInvisibleCharacters()
    {
        boolean show = EditorCore.getDefault().getPreferenceStore().getBoolean(
        		"showWhitespaceInIndentPrefs"); //$NON-NLS-1$
        if (show)
        {
            if (this.fWhitespaceCharacterPainter == null)
            {
                this.fWhitespaceCharacterPainter = new WhitespaceCharacterPainter(this.fPreviewSourceViewer);
            }
            this.fPreviewSourceViewer.addPainter(this.fWhitespaceCharacterPainter);
        }
        else
        {
            if(this.fWhitespaceCharacterPainter != null)
            {
            	this.fPreviewSourceViewer.removePainter(this.fWhitespaceCharacterPainter);
            }
        }
    }
    
    public void propertyChange(Preferences.PropertyChangeEvent event)
    {
    	// Reacts to every property change regardless of key.
    	updatePreviewViewer();
    }
    
    /**
     * Instance field initializers run in textual order, so this must stay above PREVIEW_STRING or
     * the sample would contain "null" instead of line breaks.
     */
    private String fNewline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * The sample has a tag with attributes on continuation lines and a CDATA script block. It ends
	 * with a separator, which gives the document a final empty line.
	 */
	private String PREVIEW_STRING = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + fNewline //$NON-NLS-1$
        + "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\"" + fNewline //$NON-NLS-1$
        + "               xmlns:s=\"" + "library://ns.adobe.com/flex/spark" + "\"" + fNewline //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + "               xmlns:mx=\"" + "library://ns.adobe.com/flex/mx" + "\"" + fNewline //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + "               minWidth=\"955\" minHeight=\"600\">" + fNewline //$NON-NLS-1$
        + "    <s:Button label=\"Button\"" + fNewline //$NON-NLS-1$
        + "               x=\"10\" y=\"10\"/>" + fNewline //$NON-NLS-1$
        + "    <fx:Script>" + fNewline //$NON-NLS-1$
        + "        <![CDATA[" + fNewline //$NON-NLS-1$
        + "                 private function hello():void {" + fNewline //$NON-NLS-1$
        + "                 trace(\"hello!\");" + fNewline //$NON-NLS-1$
        + "            }" + fNewline //$NON-NLS-1$
        + "        ]]>" + fNewline //$NON-NLS-1$
        + "    </fx:Script>" + fNewline //$NON-NLS-1$
        + "</s:Application>" + fNewline; //$NON-NLS-1$
}
