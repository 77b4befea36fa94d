package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

/**
 * Class to handle inserting ControlBar tags. The tag cannot have
 * x & y attributes if beneath a Panel / TitleWindow tag.
 */
public class ControlBarInserter implements IComponentInserter
{
    /**
     * Insert the component, executed from the right-click menu as
     * well as from drag & drop.
     *
     * @param params contains the descriptor of the component to insert,
     * the document to insert it into, and the selection to use for insertion
     * location.
     */
    public void insertComponent(ComponentInsertParams params, boolean showUI)
    {
        IComponentInstance controlBarTag = null;
        IMXMLModel document = params.getModel();

        document.beginEditBatch();
        try
        {
            controlBarTag = ComponentInsertionManager.getInstance().doBaseTagInsert(params);

            // if ControlBar has x & y attributes, remove them
            if(controlBarTag != null)
            {
                IMXMLItem parent = controlBarTag.getParent();
                if(parent instanceof IComponentInstance)
                {
                    // Code-model class queries are made under the shared code-model lock.
                    synchronized(CMFactory.getLockObject())
                    {
                        // getCodeModelClass() is used without a null check, so the parent must
                        // resolve to a class.
                        IClass parentClass = ((IComponentInstance) parent).getCodeModelClass();
                        // We should remove the x and y attribtues only in case the ControlBar is inserted as a child of Panel or TitleWindow.
                        if (parentClass.isInstanceOf("mx.containers.Panel"))
                        {
                            IProperty attr = controlBarTag.getProperty("x");
                            if(attr != null)
                                attr.remove();

                            attr = controlBarTag.getProperty("y");
                            if(attr != null)
                                attr.remove();
                        }
                    }
                }
            }
        }
        catch(ModelEditException e)
        {
            if (!e.isReadOnly())
            {
                MXMLPlugin.log("ControlBarInserter.insertComponent ", e);
                e.printStackTrace();
            }
        }
        finally
        {
            // Always ends the batch, even after a failed edit.
            document.endEditBatch();
        }

        // change selection to the newly inserted tag - this should also handle undo correctly
        if (controlBarTag != null)
            document.getSelectionProvider().setSelection(new MXMLSelection(controlBarTag));
    }
}
