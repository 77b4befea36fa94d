/*
 * An undoable operation that sets or clears one global style property through the application's
 * style aggregation. For a font embed, it instead sets the property to an alias and adds a
 * matching @font-face rule. execute and redo apply the after value inside a design-model edit
 * batch. undo restores the before value, removes a @font-face rule only if this operation added
 * it, and deletes a CSS file this operation created if that file is left empty. execute also marks
 * the operation external when it modified a file other than the editor's own, and it binds the
 * operation to that file's undo context.
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance.undo;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSRoot;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleProperty;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.mxml.editor.views.appearance.AppearanceView;
import com.adobe.flexbuilder.mxml.editor.views.appearance.ApplicationPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.styles.CSSFileCreator;
import com.adobe.flexbuilder.mxmlmodel.styles.IStylePropertyAggregation;
import com.adobe.flexbuilder.mxmlmodel.styles.IStyleRuleAggregation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

public class AppearanceViewOperation extends AbstractOperation
{
    private ApplicationPropertiesModel fModel;
    private String fPropertyName;
    private String fBeforeValue;
    private String fAfterValue;
    /**
     * Set by execute when a modified file differs from the edited document's file; it stays false
     * until then.
     */
    private boolean fIsExternalOperation;
    private boolean fIsEmbedOperation;
    /**
     * The font family name that an embed writes into the style property in place of the font file
     * path.
     */
    private String fFontFamilyAlias;
    private Map<String, String> fFontFaceProperties;
    private boolean fAddedFontFace;
    /**
     * The CSS file found by discoverNewCSSFile as newly referenced by this edit; undo detaches it
     * and deletes it if it is empty.
     */
    private IFile fCreatedFile;
    
    public AppearanceViewOperation(ApplicationPropertiesModel model, String propertyName, String beforeValue,
            String afterValue)
    {
        super(propertyName);
        fPropertyName = propertyName;
        // Both values are normalized, so a hex color given as 0xFF0000 is stored and later written
        // as #FF0000.
        fBeforeValue = fixColorString(beforeValue);
        fAfterValue = fixColorString(afterValue);
        fModel = model;
    }
    
    /**
     * Derives the alias from fAfterValue, so it must be called after construction and before
     * execute. The alias is the last path segment without its extension: "assets/Arial.ttf" gives
     * "Arial".
     */
    public void setIsEmbedOperation(boolean state) {
        fIsEmbedOperation = state;
        fFontFamilyAlias = new Path(fAfterValue).removeFileExtension().lastSegment();
    }
    
    public String getFontFamilyAlias() {
        return fFontFamilyAlias;
    }

    /**
     * A prefix of 0x in either case becomes CSS # notation, so "0XABCDEF" becomes "#ABCDEF"; null
     * and any other string are returned unchanged.
     */
    private String fixColorString(String color)
    {
        if (color != null && color.toLowerCase().startsWith("0x"))
        {
            return "#" + color.substring(2);
        }

        return color;
    }

    /**
     * Undo and redo are always offered; a failed model edit is reported instead as CANCEL_STATUS
     * from undo or redo.
     */
    public boolean canRedo()
    {
        return true;
    }

    public boolean canUndo()
    {
        return true;
    }

    /**
     * Predicts whether changing the property would edit something outside the MXML document. It
     * returns true when the property's last definition is a CSS property, or when the modification
     * strategy targets a CSS rule. It returns false only when the block from getLastStyleBlock(2)
     * belongs to an MXML model, and true otherwise, including when that block is null.
     */
    public boolean willBeExternal(String property)
    {
        IStylePropertyAggregation aggregation = fModel.getGlobalStyles();

        IStyleProperty prop = aggregation.getLastStyleProperty(property);
        if (prop instanceof CSSStyleProperty)
            return true;

        IStyleRule rule = aggregation.getModificationStrategy().getTargetStyleRule(aggregation);
        if (rule instanceof CSSStyleRule)
            return true;

        IStyleBlock block = aggregation.getLastStyleBlock(2);
        if (block != null && block.getDesignModel() instanceof IMXMLModel)
            return false;

        return true;
    }

    public IStatus execute(IProgressMonitor progress, IAdaptable info) throws ExecutionException
    {
        IStylePropertyAggregation aggregation = fModel.getGlobalStyles(fIsEmbedOperation);
        // No style blocks before the edit and exactly one afterwards means this edit created the
        // block, which is the test applied in the finally block.
        boolean restorable = aggregation.getStyleBlocks().size() == 0;
        IFile[] modifiedFiles = new IFile[0];
        
        try
        {
            // Every model change goes into one batch, which the finally block closes even on a
            // ModelEditException or an early return.
            fModel.getDesignModel().beginEditBatch();
            if (fAfterValue == null || fAfterValue.trim().equals(""))
            {
                // A null or blank after value means remove the property; the files it returns feed
                // the external check below.
                modifiedFiles = (fModel.getGlobalStyles().removeProperty(fPropertyName));
            }
            else
            {
                String embedFileName = null;
                // A set collapses a file touched both by the property change and by the @font-face
                // rule into a single entry.
                Set<IFile> allModifiedFiles = new HashSet<IFile>();
                
                // For an embed, the property gets the alias rather than the file path, and the
                // path is kept only for the @font-face src. Because fAfterValue is overwritten,
                // redo later sets the alias directly.
                if (fIsEmbedOperation) {
                     embedFileName = fAfterValue;
                     fAfterValue = fFontFamilyAlias;
                }
                
                List<IFile> files =  Arrays.asList(aggregation.setPropertyValue(fPropertyName, fAfterValue));
                allModifiedFiles.addAll(files);

                AppearanceView.useEditorActions();
                
                // If this is an embed operation, add a @font-face directive:
                if (fIsEmbedOperation) {
                    IStyleRuleAggregation fontFace = fModel.getFontDirectives(true);
                    fFontFaceProperties = new HashMap<String, String>();
                    String cffVal = "true";
                    // MX-only SDK 4 projects don't embed fonts as CFF:
                    IProject cssProject = aggregation.getModel().getContext().getProject();
                    IActionScriptProject proj = FlexProjectManager.getActionScriptOrFlexProject(cssProject);
                    if (proj.isSDK4MXOnlyProject()) {
                        cffVal = "false";
                    }
                    // The rule reuses the same property name with the alias, for example
                    // fontFamily: Arial, src: url("assets/Arial.ttf"), embedAsCFF: true.
                    fFontFaceProperties.put(fPropertyName, fFontFamilyAlias);
                    fFontFaceProperties.put("src", "url(\"" + embedFileName + "\")");
                    fFontFaceProperties.put("embedAsCFF", cffVal);
                    // The rule is added only when no existing rule has exactly these properties,
                    // so embedding one font twice does not duplicate it.
                    if (fontFace.getRulesWithProperties(fFontFaceProperties).size() == 0) {
                        allModifiedFiles.addAll(Arrays.asList(fontFace.addRule(fFontFaceProperties)));
                        fAddedFontFace = true;
                    }
                    AppearanceView.useEditorActions();
                }
                modifiedFiles = allModifiedFiles.toArray(new IFile[0]);
            }
            
            // Now check to see if this is an external operation:
            IFile editor = EditorUtility.getFileForEditor(fModel.getEditor());
            IFile external = null;
            for (IFile f : modifiedFiles) {
                if (!editor.equals(f)) {
                    external = f;
                    break;
                }
            }
            if (external != null) {
                fIsExternalOperation = true;
                IEditorPart extEditor = null;
                ObjectUndoContext undoContext = null;
                // Open editors in the active page are matched to the external file by file name
                // alone.
                IEditorReference[] refs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
                for (IEditorReference r : refs) {
                    if (r.getName().equals(external.getName())) {
                        extEditor = r.getEditor(false);
                        break;
                    }
                }
                // The operation joins the undo manager of the external file's editor when that
                // file is open, otherwise the current editor's own. This places the operation in
                // that editor's undo history.
                if (extEditor != null) {
                    undoContext = new ObjectUndoContext(((FlexSourceViewer)((IFlexEditor)extEditor).getISourceViewer()).getUndoManager());
                } else {
                    undoContext = new ObjectUndoContext(((FlexSourceViewer)fModel.getEditor().getISourceViewer()).getUndoManager());
                }
                addContext(undoContext);
            }
        }
        catch (ModelEditException e)
        {
            // A failed model edit cancels the operation, and the finally block still ends the
            // batch and checks for a new CSS file.
            return Status.CANCEL_STATUS;
        }
        finally
        {
            fModel.getDesignModel().endEditBatch();

            // Remember a CSS file that this operation created
            boolean hasStyleBlocks = aggregation.getStyleBlocks().size() == 1;
            // modifiedFiles holds whatever was assigned before any exception, which may be the
            // initial empty array, and discoverNewCSSFile then records nothing.
            if (restorable && hasStyleBlocks)
                discoverNewCSSFile(aggregation, modifiedFiles);

        }

        return Status.OK_STATUS;
    }

    public IStatus redo(IProgressMonitor progress, IAdaptable info) throws ExecutionException
    {
        IFile[] modifiedFiles = new IFile[0];
        IStylePropertyAggregation aggregation = fModel.getGlobalStyles(true);
        boolean restorable = aggregation.getStyleBlocks().size() == 0;
        try
        {
            fModel.getDesignModel().beginEditBatch();

            if (fAfterValue == null || fAfterValue.trim().equals(""))
            {
                modifiedFiles = aggregation.removeProperty(fPropertyName);
            }
            else
            {
                modifiedFiles = aggregation.setPropertyValue(fPropertyName, fAfterValue);
            }
            
            // Add the @font-face directive:
            if (fIsEmbedOperation) {
                IStyleRuleAggregation fontFace = fModel.getFontDirectives(true);
                // As in execute, the rule is re-added only when absent, for example after undo
                // removed it.
                if (fontFace.getRulesWithProperties(fFontFaceProperties).size() == 0)  {
                    Set<IFile> allModifiedFiles = new HashSet<IFile>();
                    allModifiedFiles.addAll(Arrays.asList(modifiedFiles));
                    allModifiedFiles.addAll(Arrays.asList(fontFace.addRule(fFontFaceProperties)));
                    fAddedFontFace = true;
                    modifiedFiles = allModifiedFiles.toArray(new IFile[0]);
                }
            }
        }
        catch (ModelEditException e)
        {
            return Status.CANCEL_STATUS;
        }
        finally
        {
            fModel.getDesignModel().endEditBatch();

            boolean hasStyleBlocks = aggregation.getStyleBlocks().size() == 1;

            if (restorable && hasStyleBlocks)
            {
                discoverNewCSSFile(aggregation, modifiedFiles);
            }
        }

        return Status.OK_STATUS;
    }

    public IStatus undo(IProgressMonitor progress, IAdaptable info) throws ExecutionException
    {
        IStylePropertyAggregation aggregation = fModel.getGlobalStyles(true);

        try
        {
            fModel.getDesignModel().beginEditBatch();

            if (fBeforeValue == null || fBeforeValue.trim().equals(""))
            {
                aggregation.removeProperty(fPropertyName);
            }
            else
            {
                 aggregation.setPropertyValue(fPropertyName, fBeforeValue);
            }
            
            // Remove the @font-face directive:
            if (fIsEmbedOperation) {
                IStyleRuleAggregation fontFace = fModel.getFontDirectives(true);
                // Both checks are required: the rule must have been added by this operation and
                // must still exist, so undo never removes a rule it did not create.
                if (fAddedFontFace && fontFace.getRulesWithProperties(fFontFaceProperties).size() > 0)  {
                    fontFace.removeRule(fFontFaceProperties);
                }
            }
            
            if (fCreatedFile != null)
            {
                // Remove style blocks referencing the file that we'll delete
                Set<IStyleBlock> blocks = aggregation.getStyleBlocks();
                // Each block is cast to ITag. Any block whose source attribute equals the created
                // file's name is removed, so nothing still references the file when it is deleted.
                for (IStyleBlock block : blocks)
                {
                    // TODO: Is there any better way of looking up if style blocks point to the file we want to delete?
                    IMXMLProperty sourceProperty = ((ITag) block).getAttribute("source");
                    if (sourceProperty != null && sourceProperty.getValue() != null)
                    {
                        if (sourceProperty.getValue().equals(fCreatedFile.getName()))
                            block.remove();
                    }
                }

                // Make sure the CSS file is really empty before deleting it
                if (isValidAndEmptyCSSModel(fCreatedFile))
                    fCreatedFile.delete(true, progress);
            }
        }
        catch (ModelEditException ex)
        {
            // Model and resource failures both cancel, and the batch is still ended in the finally
            // block.
            return Status.CANCEL_STATUS;
        }
        catch (CoreException ex)
        {
            return Status.CANCEL_STATUS;
        }
        finally
        {
            fModel.getDesignModel().endEditBatch();
        }

        return Status.OK_STATUS;
    }

    private boolean isValidAndEmptyCSSModel(IFile file)
    {
        // The CSS file counts as empty unless a rule under the CSS root node
        // has a child property

        if (file == null || !file.exists() || !file.getFileExtension().equals("css"))
            return false;

        // The file defaults to empty, so a root that is not a CSSRoot, or a root with no rules,
        // passes. A null, missing or non-css file has already returned false, so undo never
        // deletes it.
        boolean result = true;

        ICSSModel model = (ICSSModel) DesignModelManager.getSharedModel(file);
        IDesignItem root = model.getRootItem();

        if (root instanceof CSSRoot)
        {
            List<? extends IStyleRule> styleRules = ((CSSRoot) root).getChildren();
            for (IStyleRule rule : styleRules)
            {
                List<? extends IDesignItem> children = rule.getChildren();
                // A single rule with any child item, such as a property, makes the file non-empty;
                // rules with no children do not.
                if (children.isEmpty() == false)
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Records fCreatedFile only when the aggregation has exactly one style block, this edit
     * modified at least one file, and that block's source attribute is non-empty.
     */
    private void discoverNewCSSFile(IStylePropertyAggregation aggregation, IFile[] modifiedFiles)
    {
        IStyleBlock[] styleBlocks = aggregation.getStyleBlocks().toArray(new IStyleBlock[0]);

        if (styleBlocks.length == 1)
        {
            assert styleBlocks[0] != null;

            if (modifiedFiles != null && modifiedFiles.length > 0)
            {
                // The single block is cast to ITag to read its source attribute.
                IMXMLProperty sourceProperty = ((ITag) styleBlocks[0]).getAttribute("source");
                if (sourceProperty != null && sourceProperty.getValue() != null
                        && sourceProperty.getValue().toString().length() > 0)
                {
                    // New file was referenced by this CSS operation

                    // Create the default CSS path and change the filename
                    // according to the source attribute
                    IPath pathToCSS = CSSFileCreator.getDefaultCSSFilePath((IMXMLModel) fModel.getDesignModel(), "");
                    // Keeps the folder of the default path and replaces the file name with the
                    // source value. If the default were src/Main.css and source were styles.css,
                    // the result would be src/styles.css.
                    pathToCSS = pathToCSS.removeLastSegments(1).append((String) sourceProperty.getValue());

                    // Set the new file for bookkeeping
                    fCreatedFile = aggregation.getModel().getContext().getProject().getFile(pathToCSS);
                }
            }
        }
    }

    /**
     * Reports the flag set by execute; callers get false until execute has run.
     */
    public boolean isExternalOperation()
    {
        return fIsExternalOperation;
    }

}
