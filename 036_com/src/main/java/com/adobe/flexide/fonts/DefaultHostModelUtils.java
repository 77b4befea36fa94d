/*
 * Implements IHostModelUtils as one shared instance that forwards every call to the design model
 * services: a project file maps to its shared MXML model, a base model is wrapped in a stateful
 * model, and a model is saved back to disk.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * A convenience implementation of hostModelUtils based
 * on the design model services.
 *
 */
public class DefaultHostModelUtils implements IHostModelUtils {

    private static DefaultHostModelUtils instance;

    static {
        // The only instance is created when the class initializes and is never replaced, so
        // getInstance never returns null.
        instance = new DefaultHostModelUtils();
    }

    public static DefaultHostModelUtils getInstance() {
        return instance;
    }

    public IBaseMXMLModel getBaseModelForProjectFile(IFile file)
    {
        return DesignModelManager.getSharedMXMLModel(file);
    }

    public IStatefulMXMLModel getStatefulModel(IBaseMXMLModel baseModel)
    {
        return StatefulMXMLModelFactory.getStatefulModel(baseModel);
    }

    public void saveModelForProjectFile(IMXMLModel model) throws CoreException, ModelEditException
    {
        DesignModelManager.saveDiskModel(model);    
    }
}
