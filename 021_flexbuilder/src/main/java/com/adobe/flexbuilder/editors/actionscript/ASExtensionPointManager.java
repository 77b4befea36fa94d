/*
 * Gathers the objects contributed to four ActionScript editor extension points (content assist
 * factories, editor adapters, formatter factories and text hover factories) and hands them out as
 * typed arrays. getInstance creates one shared instance on first use. Its constructor fills each
 * list through loadExtentionPoint, so every contributed class is instantiated at that moment and
 * the lists are never reloaded afterwards. Each getter copies its list into a new array, so
 * callers cannot change the stored lists through the result.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.extensions.IContentAssistProcessorFactory;
import com.adobe.flexbuilder.editors.common.extensions.IContentFormatterFactory;
import com.adobe.flexbuilder.editors.common.extensions.IEditorAdapter;
import com.adobe.flexbuilder.editors.common.extensions.ITextHoverFactory;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ASExtensionPointManager
{
    private static ASExtensionPointManager fInstance = null;
    private ArrayList fContentAssistFactories;
    private ArrayList fEditorAdapters;
    private ArrayList fFormatters;
    private ArrayList fTextHovers;

    /**
     * The first call builds the instance, and with it every contribution from all four extension
     * points; later calls return that same instance without reading the registry again.
     */
    public static ASExtensionPointManager getInstance()
    {
        if(fInstance == null)
            fInstance = new ASExtensionPointManager();
        return fInstance;
    }

    private ASExtensionPointManager()
    {
        fContentAssistFactories = new ArrayList();
        fEditorAdapters = new ArrayList();
        fFormatters = new ArrayList();
        fTextHovers = new ArrayList();
        loadExtentionPoint(fContentAssistFactories, "com.adobe.flexbuilder.editors.actionscript.contentAssistFactories", "factory", "class");
        loadExtentionPoint(fEditorAdapters, "com.adobe.flexbuilder.editors.actionscript.editorAdapters", "adapter", "class");
        loadExtentionPoint(fFormatters, "com.adobe.flexbuilder.editors.actionscript.contentFormatter", "factory", "class");
        loadExtentionPoint(fTextHovers, "com.adobe.flexbuilder.editors.actionscript.textHoverFactories", "factory", "class");
    }

    /**
     * Fills collection from the extension point whose id is schema, and leaves it empty if no such
     * point is registered. Within each extension only configuration elements named mainElm are
     * used, and each one is instantiated from the class named by its executableElm attribute.
     */
    private void loadExtentionPoint(ArrayList collection, String schema, String mainElm, String executableElm)
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(schema);
        if(point != null)
        {
            IExtension extensions[] = point.getExtensions();
            for(int count = 0; count < extensions.length; count++)
            {
                IConfigurationElement configElm[] = extensions[count].getConfigurationElements();
                for(int configCount = 0; configCount < configElm.length; configCount++)
                    if(configElm[configCount].getName().equals(mainElm))
                        try
                        {
                            Object ext = configElm[configCount].createExecutableExtension(executableElm);
                            // A null result is not added, so the lists hold only real objects.
                            if(ext != null)
                                collection.add(ext);
                        }
                        catch(CoreException ce)
                        {
                            // A contribution that fails to instantiate is logged and skipped, so
                            // the remaining contributions still load.
                            CommonPlugin.log("Couldn't register extentension point", ce);
                        }

            }

        }
    }

    public IContentAssistProcessorFactory[] getFactories()
    {
        // toArray copies into a fresh typed array; a contributed object that does not implement
        // this interface makes the copy throw ArrayStoreException.
        return (IContentAssistProcessorFactory[])fContentAssistFactories.toArray(new IContentAssistProcessorFactory[0]);
    }

    public ITextHoverFactory[] getTextHoverFactories()
    {
        return (ITextHoverFactory[])fTextHovers.toArray(new ITextHoverFactory[0]);
    }

    public IEditorAdapter[] getAdapters()
    {
        return (IEditorAdapter[])fEditorAdapters.toArray(new IEditorAdapter[0]);
    }

    public IContentFormatterFactory[] getFormatterFactories()
    {
        return (IContentFormatterFactory[])fFormatters.toArray(new IContentFormatterFactory[0]);
    }
}
