/*
 * Builds a preference page with three indentation check boxes and a read-only ActionScript preview
 * that is reindented whenever a box changes or the project's indentation settings change.
 * createContents makes the boxes, then createPreviewPane loads a fixed sample into a partitioned
 * ASDocument, then loadValues copies the stored booleans into the boxes, and updatePreviewViewer
 * runs ASAutoIndent over the whole sample using the boxes' current, unsaved state. The three
 * indentation keys live in the ActionScript core plugin's store, while the show-whitespace toggle
 * lives in the editor-core store and takes effect at once. The page listens to the project-core
 * plugin preferences from construction until dispose.
 */
package com.adobe.flexide.as.core.ui.preferences;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASCoreSourceViewerConfig;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;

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

public class ASIndentationPreferences extends PreferencePage implements IWorkbenchPreferencePage, Preferences.IPropertyChangeListener
{
    private Button fIndentPackageContents;
    private Button fAlignFunctionParameters;
    private Button fIndentSwitchContents;
    /**
     * Exists only after createPreviewPane has run, so updatePreviewViewer and
     * showInvisibleCharacters both depend on that call having happened first.
     */
    private FlexSourceViewer fPreviewSourceViewer;
    /**
     * Created lazily on the first show and then kept, so the same painter instance is added and
     * removed as the toggle flips.
     */
    private WhitespaceCharacterPainter fWhitespaceCharacterPainter;
    private Button fShowWhitespaceButton;

    public ASIndentationPreferences()
    {
        // Registering here lets tab-width or indent changes made elsewhere reach propertyChange
        // for as long as the page lives; dispose removes the listener again.
        FlexProjectCore.getDefault().getPluginPreferences().addPropertyChangeListener(this);
    }

    public void dispose()
    {
        FlexProjectCore.getDefault().getPluginPreferences().removePropertyChangeListener(this);
    }

    public void init(IWorkbench workbench)
    {
        // Nothing to do
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // One listener is shared by the three indentation boxes, so any click re-runs the indenter
        // on the preview and shows the choice before it is saved.
        SelectionListener updateListener = new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Nothing to do
            }

            public void widgetSelected(SelectionEvent e)
            {
                updatePreviewViewer();
            }
        };

        // Set up the UI
        fIndentPackageContents = new Button(parent, SWT.CHECK);
        fIndentPackageContents.setText(Messages.getString("ASIndentationPreferences.indentPackageContents")); //$NON-NLS-1$
        fIndentPackageContents.addSelectionListener(updateListener);

        fAlignFunctionParameters = new Button(parent, SWT.CHECK);
        fAlignFunctionParameters.setText(Messages.getString("ASIndentationPreferences.alignFunctionParameters")); //$NON-NLS-1$
        fAlignFunctionParameters.addSelectionListener(updateListener);

        fIndentSwitchContents = new Button(parent, SWT.CHECK);
        fIndentSwitchContents.setText(Messages.getString("ASIndentationPreferences.indentSwitchStatementContents")); //$NON-NLS-1$
        fIndentSwitchContents.addSelectionListener(updateListener);

        // The order matters: loadValues needs the three buttons, and updatePreviewViewer needs
        // both the buttons and the preview viewer, so both calls come after all widgets exist.
        createPreviewPane(parent);

        loadValues();
        updatePreviewViewer();


        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ActionScriptIndentationPreferencePage"); //$NON-NLS-1$

        return new Composite(parent, SWT.NONE);
    }

    /**
     * The same three key strings are used by performDefaults and performOk, so a key renamed here
     * must be renamed in all three places.
     */
    private void loadValues()
    {
        IPreferenceStore ascoreStore = ASCorePlugin.getDefault().getPreferenceStore();
        fIndentPackageContents.setSelection(ascoreStore.getBoolean("indentPackageContents")); //$NON-NLS-1$
        fAlignFunctionParameters.setSelection(ascoreStore.getBoolean("indentAlignFunctionParams")); //$NON-NLS-1$
        fIndentSwitchContents.setSelection(ascoreStore.getBoolean("indentSwitchContents")); //$NON-NLS-1$
    }
    
    /**
     * Resets the keys in the store itself rather than only the widgets, reloads the boxes from the
     * store so page and store agree, reindents the preview and saves, so the defaults are already
     * persisted before OK or Cancel.
     */
    @Override
    protected void performDefaults()
    {
        IPreferenceStore ascoreStore = ASCorePlugin.getDefault().getPreferenceStore();
        ascoreStore.setToDefault("indentPackageContents"); //$NON-NLS-1$
        ascoreStore.setToDefault("indentAlignFunctionParams"); //$NON-NLS-1$
        ascoreStore.setToDefault("indentSwitchContents"); //$NON-NLS-1$

        loadValues();
        updatePreviewViewer();

        ASCorePlugin.getDefault().savePluginPreferences();
    }

    /**
     * Writes the check-box states to the store and saves; returning true lets the dialog accept
     * the OK.
     */
    @Override
    public boolean performOk()
    {
        IPreferenceStore ascoreStore = ASCorePlugin.getDefault().getPreferenceStore();
        ascoreStore.setValue("indentPackageContents", fIndentPackageContents.getSelection()); //$NON-NLS-1$
        ascoreStore.setValue("indentAlignFunctionParams", fAlignFunctionParameters.getSelection()); //$NON-NLS-1$
        ascoreStore.setValue("indentSwitchContents", fIndentSwitchContents.getSelection()); //$NON-NLS-1$
        ASCorePlugin.getDefault().savePluginPreferences();
        
        return true;
    }

    /**
     * Lays out two columns: the Preview label and the right-aligned show-whitespace box share the
     * first row, and the viewer's text widget spans both columns below.
     */
    private void createPreviewPane(Composite parent)
    {
        Composite previewComposite = new Composite(parent, 1);
        GridLayout previewLayout = new GridLayout(2, false);
        previewLayout.marginWidth = 0;
        previewComposite.setLayout(previewLayout);
        GridData compositeData = new GridData(SWT.FILL, SWT.FILL, true, true);
        compositeData.heightHint = 475;
        compositeData.widthHint = 550;
        previewComposite.setLayoutData(compositeData);

        Label previewLabel = new Label(previewComposite, SWT.NONE);
        previewLabel.setText(Messages.getString("ASIndentationPreferences.Preview")); //$NON-NLS-1$
        
        fShowWhitespaceButton = new Button(previewComposite, SWT.CHECK);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.END;
        fShowWhitespaceButton.setLayoutData(gd);
        fShowWhitespaceButton.setText(Messages.getString("ASIndentationPreferences.ShowWhitespaceChars")); //$NON-NLS-1$
        // The toggle state comes from the editor-core store, so it is remembered across openings
        // of the page independently of OK or Cancel.
        fShowWhitespaceButton.setSelection(EditorCore.getDefault().getPreferenceStore().getBoolean("showWhitespaceInIndentPrefs")); //$NON-NLS-1$
        fShowWhitespaceButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The store is written before showInvisibleCharacters runs because that method
                // reads the preference, not the button.
                EditorCore.getDefault().getPreferenceStore().setValue("showWhitespaceInIndentPrefs", fShowWhitespaceButton.getSelection()); //$NON-NLS-1$
                showInvisibleCharacters();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Nothing to do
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

        fPreviewSourceViewer.configure(new ASCoreSourceViewerConfig(new GraphicsManager()));
        showInvisibleCharacters();
        
        IDocument doc = new ASDocument();
        doc.set(PREVIEW_STRING);

        // The partitioner is connected and installed before setInput, so the document is already
        // partitioned when the viewer receives it.
        ActionScriptFastPartitioner partitioner = new ActionScriptFastPartitioner();
        partitioner.connect(doc);
        doc.setDocumentPartitioner(partitioner);

        fPreviewSourceViewer.setInput(doc);
    }

    private void updatePreviewViewer()
    {
        try
        {
            // Tab width comes from the project-core settings, which is why propertyChange calls
            // this method when those settings change.
            fPreviewSourceViewer.getTextWidget().setTabs(FlexProjectCore.getDefault().getTabWidth());
            
            IFlexDocument doc = (IFlexDocument)fPreviewSourceViewer.getDocument();
            
            // A fresh indenter is configured from the boxes rather than from the store, so the
            // preview reflects unsaved choices.
            ASAutoIndent indenter = new ASAutoIndent();

            indenter.setAlignFunctionParameters(fAlignFunctionParameters.getSelection());
            indenter.setIndentPackageContents(fIndentPackageContents.getSelection());
            indenter.setIndentSwitchContents(fIndentSwitchContents.getSelection());

            indenter.correctIndentation(doc, 0, doc.getNumberOfLines() - 1);
        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Adds or removes the single shared painter according to the editor-core preference; removal
     * is skipped while no painter has been created.
     */
    private void showInvisibleCharacters()
    {
        boolean show = EditorCore.getDefault().getPreferenceStore().getBoolean("showWhitespaceInIndentPrefs"); //$NON-NLS-1$
        if (show)
        {
            if (fWhitespaceCharacterPainter == null)
            {
                fWhitespaceCharacterPainter = new WhitespaceCharacterPainter(fPreviewSourceViewer);
            }
            fPreviewSourceViewer.addPainter(fWhitespaceCharacterPainter);
        }
        else
        {
            // Hide Whitespace characters
            if (fWhitespaceCharacterPainter != null)
            {
                fPreviewSourceViewer.removePainter(fWhitespaceCharacterPainter);
            }
        }
    }

    public void propertyChange(Preferences.PropertyChangeEvent event)
    {
        // Property changes occur in FlexProjectCore when the user changes the indentation
        // widths and types.  Update the preview viewer.
        updatePreviewViewer();
    }

    /**
     * Must stay above PREVIEW_STRING, because instance fields initialise in textual order and
     * moving it below would concatenate null into the sample; it falls back to \n when the
     * property is unset.
     */
    private String fNewline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The sample contains badly indented lines, such as the one-space line before public class
     * Greeting, so a reindent visibly changes it, and it includes package contents, parameters
     * split across lines and a switch for the three boxes to act on.
     */
    private String PREVIEW_STRING = "package com.adobe.example"+fNewline+
                                    "{"+ fNewline +
                                    "    import flash.display.DisplayObject;"+ fNewline +
                                    "    import flash.display.DisplayObjectContainer;"+ fNewline + fNewline +
                                    " public class Greeting"+ fNewline +
                                    "{"+ fNewline +
                                    "    public function hello(param1 : String,"+ fNewline +
                                    "                          param2 : int,"+ fNewline +
                                    "                          param3 : String):void"+ fNewline +
                                    "    {"+ fNewline +
                                    "        switch (param2) {"+ fNewline +
                                    "        case 0:"+ fNewline +
                                    "            trace(\"zero\");"+ fNewline +
                                    "            break;"+ fNewline +
                                    "        case 1:"+ fNewline +
                                    "            trace(\"one\");"+ fNewline +
                                    "            break;"+ fNewline +
                                    "        }"+ fNewline +
                                    "    }"+ fNewline +
                                    "    }"+ fNewline +
                                    "}";
}
