/*
 * Builds a workbench preference page where the user picks an editor or one of its colorable
 * elements in a two-level tree and edits that element's enabled flag, color, bold, italic and
 * underline settings. The tree's input is the manager's map from editor name to element list, so
 * top-level nodes are the String keys and leaves are ColorableElement objects. Each style
 * control's listener writes one preference for fCurrentColorableElement to the manager and then
 * rebuilds the preview for that element's editor, so the preview shows uncommitted edits.
 * createContents adds the link row, tree, controls and preview in that order, and only then
 * selects the first tree item, because that step needs the preview viewer to exist.
 */
package com.adobe.flexide.editorcore.ui.preferences;

import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingPreferenceProvider;
import com.adobe.flexide.editorcore.color.ColorableElement;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.editorcore.ui.controls.ColorSwatch;
import com.adobe.flexide.editorcore.ui.controls.IColorChangedListener;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * The Coloring and Styling preference page.
 * 
 * Changes made on this page go through ColoringAndStylingPreferenceManager as
 * an edit session: the session is started in init, committed when the user
 * selects "Apply" or "OK" and cancelled when the user selects "Cancel".
 * "Restore Defaults" resets the values within the current edit session.
 */
public class ColoringAndStylingPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Single-selection tree over the manager's colorable-element map; its selection listener is
     * the only place that sets fCurrentColorableElement.
     */
    private TreeViewer fColorableElementsViewer;

    /**
     * Color picker for the selected element; an empty value typed by the user is replaced by the
     * element's default color.
     */
    private ColorSwatch fSwatch;

    /**
     * Not covered by setControlsEnabled, so every path that disables or enables the style controls
     * sets this checkbox separately.
     */
    private Button fEnabledCheck;

    private Button fUnderlineCheck;

    private Button fBoldCheck;

    private Button fItalicCheck;

    private Label fSwatchLabel;

    // Shows a preview of the selected editor's coloring and styling
    private FlexSourceViewer fPreviewSourceViewer;

    /**
     * Leaf element last selected in the tree, or null after a top-level editor node is chosen; the
     * style listeners dereference it, and the controls that fire them are disabled whenever a
     * top-level node is selected.
     */
    protected ColorableElement fCurrentColorableElement;

    /**
     * The content provider used in the tree viewer. There are two levels.
     */
    private class ColorableElementsContentProvider implements
            ITreeContentProvider {

        /**
         * Looks up the node, which is an editor-name key, in the manager's map and copies its
         * element list into a new array in list order.
         */
        public Object[] getChildren(Object elem) {
            List<ColorableElement> kids = ColoringAndStylingPreferenceManager
                    .getManager().getColorableElements().get(elem);

            Object[] answer = new Object[kids.size()];

            for (int i = 0; i < answer.length; i++) {
                answer[i] = kids.get(i);
            }

            return answer;
        }

        /**
         * Linear scan over every key and every list, comparing with equals; returns the owning
         * editor name, or null for a top-level node, which is in no list.
         */
        public Object getParent(Object elem) {
            Iterator<String> iterator = ColoringAndStylingPreferenceManager
                    .getManager().getColorableElements().keySet().iterator();

            while (iterator.hasNext()) {
                String parent = iterator.next();

                List<ColorableElement> elements = ColoringAndStylingPreferenceManager
                        .getManager().getColorableElements().get(parent);
                for (int i = 0; i < elements.size(); i++) {
                    if (elements.get(i).equals(elem)) {
                        return parent;
                    }
                }
            }
            return null;
        }

        /**
         * True only for a map key whose list is non-null and non-empty; for a leaf
         * ColorableElement, containsKey is false unless that element is itself a key.
         */
        public boolean hasChildren(Object elem) {
            Map<String, List<ColorableElement>> elements = ColoringAndStylingPreferenceManager
                    .getManager().getColorableElements();

            if (elements.containsKey(elem) && elements.get(elem) != null
                    && elements.get(elem).size() > 0) {
                return true;
            }
            return false;
        }

        /**
         * The input is the Map passed to setInput, so the top-level nodes are its keys; any other
         * input type fails the cast.
         */
        public Object[] getElements(Object elem) {
            // Just return keySet array.
            return ((Map<?, ?>) elem).keySet().toArray();
        }

        public void dispose() {
            // Do nothing
        }

        /**
         * Nothing is cached from the input, so there is nothing to reset when it changes.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Do nothing.
        }

    }

    /**
     * The label provider used in this preference page.
     * 
     * The parent, top level label will simply be the name of the editor
     * contained underneath it. The leaf level item will be the displayed
     * property name.
     * 
     * ColorableElement refers to an entry in the left-hand tree of the
     * preference page.
     */
    private class ColorableElementsLabelProvider extends LabelProvider {
        /**
         * The cast decides the node kind: leaves are ColorableElement, and top-level editor names
         * fail the cast and are shown as the String itself.
         */
        public String getText(Object element) {
            try {
                ColorableElement ce = (ColorableElement) element;
                String text = "";
                // Keyword elements get the localized prefix, a space and then the display name;
                // other elements show only the display name.
                if (ce.isKeyword()) {
                    text += Messages
                            .getString("ColoringAndStylingPreferencePage.KeywordPrefix")
                            + " " + ce.getDisplayName();
                } else {
                    text = ce.getDisplayName();
                }
                return text;
            } catch (ClassCastException e) {
                // Could not cast the element, return the
                // top-level String
                return (String) element;
            }
        }
    }

    /**
     * Used to sort the elements in the tree (top and leaf level), for the
     * language/font preference tree.
     */
    private class ColorableElementCollator extends Collator {

        /**
         * Compares character by character over the shorter length; at the first position where one
         * character is uppercase and the other lowercase, the uppercase one sorts after, otherwise
         * raw char codes decide. For example, "Apple" vs "banana" returns +1, so "banana" is
         * listed first, and "ab" vs "abc" returns 0 because only the common prefix is compared.
         */
        public int compare(String source, String target) {
            int length = source.length() > target.length() ? target.length() : source
                    .length();
            for (int i = 0; i < length; i++) {
                if (Character.isUpperCase(source.charAt(i))
                        && Character.isLowerCase(target.charAt(i))) {
                    return +1;
                }
                if (Character.isUpperCase(target.charAt(i))
                        && Character.isLowerCase(source.charAt(i))) {
                    return -1;
                }
                if (source.charAt(i) < target.charAt(i)) {
                    return -1;
                } else if (target.charAt(i) < source.charAt(i)) {
                    return +1;
                }
            }
            return 0;
        }

        /**
         * Keys come from the default-locale collator, not from the compare method above, so
         * ordering by keys can differ from ordering by compare.
         */
        public CollationKey getCollationKey(String source) {
            return Collator.getInstance().getCollationKey(source);
        }

        public int hashCode() {
            return Collator.getInstance().hashCode();
        }
    }

    /**
     * Creates the tree with the highlight-able properties (editors and
     * fonts/syntax within those editors). Properties with children highlight-
     * able elements (fonts/syntax) will be the parents
     */
    private void createColorableElementsTree(Composite parent) {

        // SINGLE selection means the listener only has to read the first element of the selection.
        fColorableElementsViewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE
                | SWT.H_SCROLL | SWT.V_SCROLL);

        fColorableElementsViewer.getControl().setFont(parent.getFont());

        fColorableElementsViewer
                .setContentProvider(new ColorableElementsContentProvider());

        fColorableElementsViewer
                .setLabelProvider(new ColorableElementsLabelProvider());

        // The sorter passes label text to the custom collator, so both editor names and element
        // labels use its uppercase-after-lowercase ordering.
        fColorableElementsViewer
                .setSorter(new ViewerSorter(
                        new ColorableElementCollator()));

        // The content provider re-reads this same map from the manager on every call, so it does
        // not depend on the stored input beyond getElements.
        fColorableElementsViewer.setInput(ColoringAndStylingPreferenceManager.getManager().getColorableElements());

        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);

        // Fixed size hints stop the tree from growing to fit every element.
        data.widthHint = 200;
        data.heightHint = 125;
        data.verticalSpan = 1;
        data.horizontalSpan = 1;

        fColorableElementsViewer.getControl().setLayoutData(data);

        fColorableElementsViewer
                .addSelectionChangedListener(new ISelectionChangedListener() {

                    // Handles three cases: a leaf loads its settings into the controls and becomes
                    // current; a top-level String fails the cast, clears the current element and
                    // disables every control; an empty selection disables the controls but leaves
                    // fCurrentColorableElement unchanged and skips the preview.
                    public void selectionChanged(SelectionChangedEvent event) {
                        Object selectedElement =
                            ((IStructuredSelection) (event.getSelection())).getFirstElement();
                        ColorableElement selection = null;
                        //If the selection was on one of the parent elements (i.e. a Flex Editor, FXG Editor), then
                        //fCurrentColorableElement should be null so that the update doesn't occur in other places.

                        String text = "";
                        try {
                            if (selectedElement != null) {
                                selection = (ColorableElement) selectedElement;
                                // Programmatic setSelection on SWT buttons fires no selection
                                // events, so loading values here does not write preferences back.
                                updateControls(selection);
                                fCurrentColorableElement = selection;
                                text = fCurrentColorableElement.getEditorName();
                            } else {
                                setControlsEnabled(false);
                                fEnabledCheck.setEnabled(false);
                            }

                        } catch (ClassCastException c) {
                            fCurrentColorableElement = null;
                            setControlsEnabled(false);
                            fEnabledCheck.setEnabled(false);
                            // A top-level label is itself the editor name, so the preview can use
                            // it directly as the provider key.
                            text = (String) selectedElement;
                        } finally {
                            // Runs for both leaf and top-level selections, including after the
                            // ClassCastException path.
                            if (selectedElement != null) {
                                updatePreviewViewer(text);
                            }
                        }
                    }
                });
    }

    /**
     * Updates the preview viewer with new font and style settings.
     *
     * @param selection
     *            the name of the editor whose preference provider supplies
     *            the viewer configuration, document and partitioner
     */
    private void updatePreviewViewer(String selection) {

        // Precondition: selection must be an editor name the manager has a provider for, because
        // the provider is dereferenced without a check.
        ColoringAndStylingPreferenceManager prefs = ColoringAndStylingPreferenceManager.getManager();

        AbstractColoringAndStylingPreferenceProvider preferenceProvider =
            prefs.getPreferenceProvider(selection);

        SourceViewerConfiguration sourceViewerConfig =
            preferenceProvider.getSourceViewerConfiguration();

        // Unconfigure comes first so that the previous editor's configuration is released before
        // the new one is installed on the same viewer.
        fPreviewSourceViewer.unconfigure();
        fPreviewSourceViewer.configure(sourceViewerConfig);

        IDocument document = preferenceProvider.getDocument();
        // Replaces the provider's document content with the manager's preview text for that
        // editor.
        document.set(prefs.getPreviewString(selection));

        IDocumentPartitioner documentPartitioner =
            preferenceProvider.getDocumentPartitioner();

        // The partitioner is connected and attached before setInput, so the viewer receives a
        // document that is already partitioned for the configured presentation.
        documentPartitioner.connect(document);
        document.setDocumentPartitioner(documentPartitioner);
        fPreviewSourceViewer.setInput(document);

        // Tab width comes from the new configuration, so switching editors also updates the tab
        // stops.
        fPreviewSourceViewer.getTextWidget().setTabs(
                sourceViewerConfig.getTabWidth(fPreviewSourceViewer));
    }

    /**
     * Create the preview viewer, which will show a code snippet with the
     * settings reflected real time.
     */
    private void createPreviewViewer(Composite parent) {

        Composite previewComposite = new Composite(parent, 1);
        GridLayout previewLayout = new GridLayout(1, false);
        previewLayout.marginWidth = 0;
        previewComposite.setLayout(previewLayout);
        GridData previewData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Spans both columns of the page's two-column grid, placing the preview below the tree and
        // the controls.
        previewData.horizontalSpan = 2;
        previewData.heightHint = 475;
        previewData.widthHint = 325;
        previewComposite.setLayoutData(previewData);

        Label previewLabel = new Label(previewComposite, SWT.NONE);
        previewLabel
                .setText(Messages
                        .getString("ColoringAndStylingPreferencePage.Preview"));

        fPreviewSourceViewer = new FlexSourceViewer(previewComposite, null,
                2819);
        // The preview is read-only; only the style controls change what it shows.
        fPreviewSourceViewer.setEditable(false);

        StyledText styledText = fPreviewSourceViewer.getTextWidget();

        GridData gd = new GridData(1809);
        styledText.setLayoutData(gd);
        // A fixed white background, so the preview colors are judged against the same backdrop
        // whatever the dialog background is.
        styledText.setBackground(parent.getDisplay().getSystemColor(
                SWT.COLOR_WHITE));

        styledText.setFont(JFaceResources
                .getFont(JFaceResources.TEXT_FONT));
    }

    /**
     * Creates the styles composite, which will contain the actual settings such
     * as "Bold," "Italic," "Underline," etc.
     */
    private void createControlsComposite(Composite parent) {
        Composite styles = new Composite(parent, SWT.NONE);
        GridData stylesData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
                | GridData.VERTICAL_ALIGN_BEGINNING);
        styles.setLayoutData(stylesData);
        GridLayout layout = new GridLayout(1, false);
        styles.setLayout(layout);
        styles.setFont(parent.getFont());

        fEnabledCheck = new Button(styles, SWT.CHECK);
        fEnabledCheck
                .setText(Messages
                        .getString("ColoringAndStylingPreferencePage.Enabled"));
        // Stays disabled until a leaf is selected, since there is no element to write to before
        // then.
        fEnabledCheck.setEnabled(false);

        fEnabledCheck.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }

            // Toggles the other style controls, stores the new state under "enabledPreferece" as
            // "true" or "false", then redraws the preview.
            public void widgetSelected(SelectionEvent e) {
                boolean enabled = ((Button) e.getSource()).getSelection();
                setControlsEnabled(enabled);

                ColoringAndStylingPreferenceManager.getManager().setPreference(
                        fCurrentColorableElement, "enabledPreferece",
                        new Boolean(enabled).toString());

                updatePreviewViewer(fCurrentColorableElement.getEditorName());
            }

        });

        Composite styleChoices = new Composite(styles, SWT.NONE);
        GridLayout choicesLayout = new GridLayout(1, false);
        // The 20-pixel margin indents the color and style choices under the enabled checkbox.
        choicesLayout.marginWidth = 20;
        styleChoices.setLayout(choicesLayout);
        styleChoices.setFont(parent.getFont());

        Composite colorComposite = new Composite(styleChoices, SWT.NONE);
        GridLayout colorLayout = new GridLayout(2, false);
        colorComposite.setLayout(colorLayout);

        fSwatchLabel = new Label(colorComposite, SWT.NONE);
        fSwatchLabel
                .setText(Messages
                        .getString("ColoringAndStylingPreferencePage.Color"));

        fSwatch = new ColorSwatch(colorComposite);
        fSwatch.setWidgetName("SyntaxColoringPreferenceColorPicker");

        fSwatch.addColorChangedListener(new IColorChangedListener() {

            // Example: the user clears the field, the element's default "colorPreference" is
            // fetched, pushed back into the swatch, and that default is stored instead of an empty
            // string.
            public void colorChanged(String colorCode) {
                if (colorCode.equals("")) {
                    // the user cleared out the information, so grab the default
                    colorCode =
                        ColoringAndStylingPreferenceManager.getManager().getDefaultPreference(
                                fCurrentColorableElement,
                                "colorPreference");

                    fSwatch.setStringValue(colorCode);
                }
                ColoringAndStylingPreferenceManager.getManager().setPreference(fCurrentColorableElement,
                        "colorPreference",
                        colorCode);

                updatePreviewViewer(fCurrentColorableElement.getEditorName());
            }

        });

        // Also disabled again by setControlsEnabled at the end; this keeps the label grey from the
        // moment it is created.
        fSwatchLabel.setEnabled(false);

        fBoldCheck = new Button(styleChoices, SWT.CHECK);
        fBoldCheck.setText(Messages
                .getString("ColoringAndStylingPreferencePage.Bold"));
        fBoldCheck.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }

            // Bold, italic and underline follow the same pattern: store the checkbox state as a
            // "true" or "false" string under the element's key, then refresh the preview.
            public void widgetSelected(SelectionEvent e) {
                boolean bold = ((Button) e.getSource()).getSelection();
                ColoringAndStylingPreferenceManager.getManager().setPreference(
                        fCurrentColorableElement, "boldPreference",
                        new Boolean(bold).toString());

                updatePreviewViewer(fCurrentColorableElement.getEditorName());
            }
        });

        fItalicCheck = new Button(styleChoices, SWT.CHECK);
        fItalicCheck.setText(Messages
                .getString("ColoringAndStylingPreferencePage.Italic"));
        fItalicCheck.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }

            public void widgetSelected(SelectionEvent e) {
                boolean italic = ((Button) e.getSource()).getSelection();
                ColoringAndStylingPreferenceManager.getManager().setPreference(
                        fCurrentColorableElement, "italicPreference",
                        new Boolean(italic).toString());

                updatePreviewViewer(fCurrentColorableElement.getEditorName());
            }
        });

        fUnderlineCheck = new Button(styleChoices, SWT.CHECK);
        fUnderlineCheck.setText(Messages
                .getString("ColoringAndStylingPreferencePage.Underline"));
        fUnderlineCheck.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // do nothing
            }

            public void widgetSelected(SelectionEvent e) {
                boolean underline = ((Button) e.getSource()).getSelection();
                ColoringAndStylingPreferenceManager.getManager().setPreference(
                        fCurrentColorableElement, "underlinePreference",
                        new Boolean(underline).toString());

                updatePreviewViewer(fCurrentColorableElement.getEditorName());
            }
        });

        // Leaves every style control disabled at startup, and the enabled checkbox was already
        // disabled above, so nothing can fire before a leaf is selected.
        setControlsEnabled(false);
    }

    /**
     * Create the link to the other pages associated
     */
    private void createLinkLabel(Composite parent) {
        Composite linkComposite = new Composite(parent, SWT.NONE);
        // Five columns hold label, link, label, link and label in a row, reading as one sentence.
        GridLayout layout = new GridLayout(5, false);
        layout.marginBottom = 5;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        linkComposite.setLayout(layout);

        GridData linksData = new GridData();
        // Spans both columns of the page grid, so the link row sits above the tree and the
        // controls.
        linksData.horizontalSpan = 2;

        linkComposite.setLayoutData(linksData);

        Label defaultFontsLabel = new Label(linkComposite, SWT.NONE);
        defaultFontsLabel
                .setText(Messages
                        .getString("ColoringAndStylingPreferencePage.DefaultFonts"));

        // The cast assumes the page is hosted in a workbench preference container; the string
        // names the target page's id.
        new PreferenceLinkArea(linkComposite, SWT.NONE,
                "org.eclipse.ui.preferencePages.GeneralTextEditor",
                Messages
                        .getString("ColoringAndStylingPreferencePage.TextEditorsPage"),
                (IWorkbenchPreferenceContainer) getContainer(), null);

        Label andOnTheLabel = new Label(linkComposite, SWT.NONE);
        andOnTheLabel
                .setText(Messages
                        .getString("ColoringAndStylingPreferencePage.AndOnThe"));

        new PreferenceLinkArea(linkComposite, SWT.NONE,
                "org.eclipse.ui.preferencePages.ColorsAndFonts", Messages
                        .getString("ColoringAndStylingPreferencePage.ColorsAndFontsPage"),
                (IWorkbenchPreferenceContainer) getContainer(), null);

        Label preferencePageLabel = new Label(linkComposite, SWT.NONE);
        preferencePageLabel
                .setText(Messages
                        .getString("ColoringAndStylingPreferencePage.PreferencePage"));
    }

    /**
     * Creates the content for the preference page.
     *
     * @param parent
     *            The parent of page.
     * @return The main control for the page.
     */
    protected Control createContents(Composite parent) {

        // The composite that's the main container for the rest of the
        // composites
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: the tree on the left and the controls on the right, while the link row and
        // the preview span both.
        GridLayout layout = new GridLayout(2, false);

        composite.setLayout(layout);

        // The order of these calls is the grid fill order, so reordering them moves the widgets.
        createLinkLabel(composite);

        // Create the tree of all of the elements
        createColorableElementsTree(composite);

        // Create the controls (enabled, color, bold, italic, underline)
        createControlsComposite(composite);

        // Create the preview viewer (shows the real-time changes)
        createPreviewViewer(composite);

        // Set initial selection
        setInitialSelection();

        // Apply the dialog font.
        applyDialogFont(composite);

        // Registers the context help id on the parent composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
                "com.adobe.flexbuilder.help.SyntaxColoringPreferencePage");

        return composite;
    }

    /**
     * Sets the initial selection for the preference page
     */
    private void setInitialSelection() {
        // Requires at least one top-level item; after sorting, item 0 is the first editor name in
        // collator order.
        String firstEditor =
            fColorableElementsViewer.getTree().getItem(0).getText();
        // Tree.setSelection fires no selection event, so the preview is filled here directly, and
        // fCurrentColorableElement stays null just as it does when a top-level node is chosen.
        updatePreviewViewer(firstEditor);

        fColorableElementsViewer.getTree().setSelection(
                fColorableElementsViewer.getTree().getItem(0));
        fColorableElementsViewer.getTree().forceFocus();
    }

    /**
     * Set to enabled or disabled (greyed out) the controls based on the
     * specified setting
     *
     * @param isEnabled
     *            true if the controls should be enabled, false if they should
     *            be disabled
     */
    public void setControlsEnabled(boolean isEnabled) {
        // Leaves fEnabledCheck as it is; callers enable or disable that checkbox on their own.
        fSwatch.setEnabled(isEnabled);
        fSwatchLabel.setEnabled(isEnabled);
        fBoldCheck.setEnabled(isEnabled);
        fItalicCheck.setEnabled(isEnabled);
        fUnderlineCheck.setEnabled(isEnabled);
    }

    /**
     * Updates the controls based on the current settings. This should be called
     * when the user switches to a new property, to reflect the changes
     *
     * @param selection
     *            the colorable element currently selected
     */
    public void updateControls(ColorableElement selection) {
        // Everything is enabled first; the last block then turns the style controls back off when
        // the element is disabled.
        fEnabledCheck.setEnabled(true);
        setControlsEnabled(true);

        ColoringAndStylingPreferenceManager coloringAndStylingManager = ColoringAndStylingPreferenceManager.getManager();

        // new Boolean(String) is true only for "true", ignoring case; any other value, including
        // null, gives false.
        boolean isEnabled = new Boolean(coloringAndStylingManager.getPreference(
                selection, "enabledPreferece"));

        try {
            fEnabledCheck.setSelection(isEnabled);

            fBoldCheck.setSelection(new Boolean(coloringAndStylingManager.getPreference(
                    selection, "boldPreference")));

            fItalicCheck.setSelection(new Boolean(coloringAndStylingManager.getPreference(
                    selection, "italicPreference")));

            fUnderlineCheck.setSelection(new Boolean(coloringAndStylingManager.getPreference(
                    selection, "underlinePreference")));

            fSwatch.setStringValue(coloringAndStylingManager.getPreference(
                    selection,
                    "colorPreference"));
        } catch (ClassCastException c) {
            // could not cast, so do nothing (this item can stay disabled)
            c.printStackTrace();
        }

        // Overrides the setControlsEnabled(true) call above. For example, a stored "false" leaves
        // the enabled checkbox usable but unchecked, and greys out color, bold, italic and
        // underline.
        fBoldCheck.setEnabled(isEnabled);
        fItalicCheck.setEnabled(isEnabled);
        fUnderlineCheck.setEnabled(isEnabled);
        fSwatch.setEnabled(isEnabled);
        fSwatchLabel.setEnabled(isEnabled);
    }

    /**
     * Disposes the tree, its content provider and the style widgets one by one, each after a null
     * or existence check.
     */
    public void dispose() {

        if (fColorableElementsViewer.getControl() != null) {
            fColorableElementsViewer.getControl().dispose();
        }

        if (fColorableElementsViewer.getTree() != null) {
            fColorableElementsViewer.getTree().dispose();
        }

        if (fColorableElementsViewer.getContentProvider() != null) {
            fColorableElementsViewer.getContentProvider().dispose();
        }

        if (fSwatch != null) {
            fSwatch.dispose();
        }

        if (fEnabledCheck != null) {
            fEnabledCheck.dispose();
        }

        if (fUnderlineCheck != null) {
            fUnderlineCheck.dispose();
        }

        if (fBoldCheck != null) {
            fBoldCheck.dispose();
        }

        if (fItalicCheck != null) {
            fItalicCheck.dispose();
        }

        if (fSwatchLabel != null) {
            fSwatchLabel.dispose();
        }
    }

    /**
     * Starts a preference edit session in ColoringAndStylingPreferenceManager.
     */
    public void init(IWorkbench workbench) {
        ColoringAndStylingPreferenceManager.getManager().editPreferences();
    }

    /**
     * Apply writes the current edits through the manager, the same call used by performOk.
     */
    protected void performApply() {
        ColoringAndStylingPreferenceManager.getManager().commitPreferenceEdit();
    }

    public boolean performCancel() {
        // The session is cancelled before the base class handles closing the page.
        ColoringAndStylingPreferenceManager.getManager().cancelPreferenceEdit();
        return super.performCancel();
    }

    public boolean performOk() {
        ColoringAndStylingPreferenceManager.getManager().commitPreferenceEdit();
        return super.performOk();
    }

    protected void performDefaults() {

        // Resets values inside the current edit session; the controls and preview below are then
        // refreshed to show the reset values.
        ColoringAndStylingPreferenceManager.getManager().setToDefaults();
        String editorName;

        // This will occur if no colorable element is currently selected
        if (fCurrentColorableElement == null) {
            // With no leaf current, the selected tree item is a top-level node whose text is the
            // editor name; this relies on a selection existing, which setInitialSelection
            // provides.
            TreeItem getSelection[] =
                fColorableElementsViewer.getTree().getSelection();
            editorName = getSelection[0].getText();
        } else {
            // Reloads the checkboxes and the swatch from the reset values for the selected leaf.
            updateControls(fCurrentColorableElement);
            editorName = fCurrentColorableElement.getEditorName();
        }

        updatePreviewViewer(editorName);
    }
}
