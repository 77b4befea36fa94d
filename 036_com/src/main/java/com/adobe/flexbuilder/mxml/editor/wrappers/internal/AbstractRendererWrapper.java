package com.adobe.flexbuilder.mxml.editor.wrappers.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.code.RendererUtility;
import com.adobe.flexbuilder.mxml.editor.wrappers.IRendererWrapper;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.editorcore.EditorUtility;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;

/**
 * Shared state and behaviour for the three renderer wrapper kinds. Subclasses only decide what to
 * reveal in doShowInCodeEditor.
 */
public abstract class AbstractRendererWrapper implements IRendererWrapper
{
    //Member variable to store the control(compInstance) associated with the item renderer property
    //This is different from compInstance on which property is defined(when the property is defined on skins)
    private IComponentInstance fComponent;
    private String fRendererPropertyName;
    private IComponentInstance fRendererPropertyHolder;
    private IMXMLProperty fRendererProperty;
    private IFile fFileContainingRendererProperty;
    
    /**
     * 
     * @param component The {@link IComponentInstance} which owns this property.
     */
    public AbstractRendererWrapper(IComponentInstance component, String rendererPropertyName, IMXMLProperty rendererProperty,
            IComponentInstance rendererPropertyHolder, IFile fileContainingRendererProperty)
    {
        //cannot pass a null component.
        assert component != null;

        fComponent = component;
        fRendererProperty = rendererProperty;
        fRendererPropertyName = rendererPropertyName;
        fRendererPropertyHolder = rendererPropertyHolder;
        fFileContainingRendererProperty = fileContainingRendererProperty;
    }

    @Override
    final public IMXMLProperty getProperty()
    {
        return fRendererProperty;
    }

    @Override
    public boolean isBound()
    {
        // A property that is present but has an empty filtered value is treated as unbound.
        if (getProperty() != null && !StringUtils.isEmpty(getProperty().getFilteredStringValue()))
        {
            return true;
        }
        return false;
    }

    /**
     * @param rendererFileFQN The new item renderer FQN
     * @throws ModelEditException
     */
    public void setValue(final String rendererFileFQN) throws ModelEditException
    {
        //The property is set by name on the owning component rather than through 'fRendererProperty'.
        fComponent.setProperty(fRendererPropertyName, rendererFileFQN);
    }

    /**
     * Reveals the renderer in the code editor.
     * @return <code>false</code> if the renderer's definition could not be resolved.
     */
    public boolean showInCodeEditor()
    {
        // The definition is checked under the model lock first, so doShowInCodeEditor runs only
        // when the renderer resolves. Subclasses may rely on that check passing.
        synchronized (CMFactory.getLockObject())
        {
            IDefinition propertyDefinition = RendererUtility.getPropertyDefinition(getComponent(), getProperty(),
                    getFileContainingRendererProperty());
    
            //If the property definition is null, the renderer cannot be shown.
            ASDefinition asDef = getASDefinition(propertyDefinition);
            // If this returns false, nothing has been opened in the editor.
            if (asDef == null)
            {
                return false;
            }
            
            doShowInCodeEditor();
            return true;
        }
    }
    
    /**
     * A *template method* to do the actual job of showing the correct element in the code editor
     * And selecting it.
     */
    abstract protected void doShowInCodeEditor();

    /**
     * @return The {@link IFile} containing the renderer property.
     */
    public IFile getFileContainingRendererProperty()
    {
        return fFileContainingRendererProperty;
    }

    /** 
     * @param definitionLink A link to an existing definition. 
     * If the definition link is null, it returns a null.
     * @return The {@link ASDefinition} corresponding to definition link.
     */
    protected ASDefinition getASDefinition(IDefinition definitionLink)
    {
        ASDefinition def = null;
        if (definitionLink != null)
        {
            synchronized (CMFactory.getLockObject())
            {
                // An ASDefinition is built from the definition link under the model lock.
                def = new ASDefinition(definitionLink);
            }
        }
        return def;
    }

    /**
     * Use this to select and reveal stuff in code editor using MXML property's REAL document.
     * @param property The {@link IMXMLProperty} to be opened in code editor.
     * @param offset Offset from where the selection is to be made.
     * @param selectionLength Length of selection
     */
    protected void selectAndRevealCodeView(IMXMLProperty property, int offset, int selectionLength)
    {
        // A null property is ignored silently, so no editor is opened.
        if (property == null)
        {
            return;
        }

        synchronized (CMFactory.getLockObject())
        {

            // The file comes from the property's own design model. For a skin-held property this
            // is the skin file, not the active editor's file.
            EditorUtility.openIFileInEditor(property.getDesignModel().getTextProvider().getFile(), offset,
                    selectionLength);
        }
    }

    /**
     * @return The owner <code>{@link IComponentInstance}</code>. In most cases, 
     * this would control component itself(<code>List</code>, <code>DataGrid</code> etc). 
     */
    public IComponentInstance getComponent()
    {
        return fComponent;
    }

    /**
     * For most of the cases, this would be an owner {@link IComponentInstance} itself.
     * When the property comes from the skin, it is the skin's DataGroup.
     * @return The {@link IComponentInstance} on which itemRenderer property is defined.
     */
    public IComponentInstance getRendererPropertyHolder()
    {
        return fRendererPropertyHolder;
    }

    /**
     * Used to modify owning component.(e.g. in skin property)
     * @param rendererPropertyHolder
     */
    public void setRendererPropertyHolder(IComponentInstance rendererPropertyHolder)
    {
        this.fRendererPropertyHolder = rendererPropertyHolder;
    }

    /**
     *
     * @return Offset of rendering file name in the property's document.
     */
    protected int getPropertyValueOffset()
    {
        // Without a property, offset 0 is returned, which is the start of the document.
        if (getProperty() == null)
        {
            return 0;
        }
        
        // This is the offset where the value text starts, taken as property end minus one closing
        // character minus the value length. Example: offset 100, length 30, value length 20 gives
        // 100 + 30 - 1 - 20 = 109.
        return (getProperty().getOffset() + getProperty().getLength() - 1 - getProperty().getFilteredStringValue()
                .length());
    }
}
