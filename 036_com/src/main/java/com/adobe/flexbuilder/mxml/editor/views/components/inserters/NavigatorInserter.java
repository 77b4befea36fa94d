package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

/**
 * Custom navigator inserter
 *
 */
public class NavigatorInserter implements IComponentInserter
{

    /**
     * Constructor
     */
    public NavigatorInserter() 
    {
        super();            
    }


    /**
     * Inserts the given component with a single child. The child's label is looked up
     * from the messages by the navigator's class name. 
     * 
     * @param params component insert params
     */
    public void insertComponent(IComponentInsertionManager componentInsertionManager,
                                IComponentInsertParams params, 
                                boolean showDialog)
    {
        // The navigator, its size, its child and the selection are all changed inside one edit
        // batch.
        IMXMLModel model = params.getModel();
            
        model.beginEditBatch();
        
        try 
        {
            // Get the descriptor
            IComponentDescriptor descriptor = params.getComponent();
            
            // Insert a container tag of the given type
            IContainerInstance navigatorTag = (IContainerInstance)componentInsertionManager.doBaseTagInsert(params);
            
            // Default child tag type depends on MXML version
            boolean isMxml4 = model.getNamespaceHelper().isMXML4orLater();
            // MXML 4 documents get a Spark NavigatorContent child; older documents get a Halo
            // Canvas.
            String tagToInsert = isMxml4 ? "spark.components.NavigatorContent" : "mx.containers.Canvas";

            if (navigatorTag != null) 
            {
                // Height and width on the navigator tag
                navigatorTag.setProperty("width", "200");
                // The navigator gets a fixed 200 by 200 size so the new child has room to display.
                navigatorTag.setProperty("height", "200");

                // Insert the child
                IComponentInstance tagResult = (IComponentInstance)navigatorTag.newInstance(tagToInsert, null, 0);

                // If the child cannot be created, the navigator is still selected but has no
                // child.
                if (tagResult != null)
                {
                    // Get the name of the navigator tag
                    String navigatorTagName = descriptor.getFullyQualifiedClassName();
                    int lastDot = navigatorTagName.lastIndexOf('.');
                    if (lastDot != -1) 
                    {
                        // Keeps only the short class name, for example
                        // "mx.containers.TabNavigator" becomes "TabNavigator", so it can form the
                        // message key suffix.
                        navigatorTagName = navigatorTagName.substring(lastDot + 1);
                    }
                    
                    // Set the label to the default text for this navigator type
                    tagResult.setProperty("label", Messages.getString("NavigatorInserter.DefaultChildLabel." + navigatorTagName));
                    tagResult.setProperty("width", "100%");
                    tagResult.setProperty("height", "100%");
                }
                
                // Set the selection
                model.getSelectionProvider().setSelection(new DesignModelSelection(navigatorTag));

            }
        }
        catch (ModelEditException e) 
        {
            // Read-only failures are dropped silently; other failures are logged under the
            // DataGridInserter name and are not rethrown.
            if (!e.isReadOnly()) 
            {
                MXMLPlugin.log("DataGridInserter.insertComponent ", e);
                e.printStackTrace();
            }
        }
        finally 
        {
            model.endEditBatch();
        }
    }
}
