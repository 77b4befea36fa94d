/*
 * Gathers the design models whose styles apply to a document and forwards their style changes to a
 * DesignStylist. The base document, the document and each named component model are registered
 * once and each gets a listener. SWC models are added without one. Every registration clears the
 * cached model list, so the next getModels call rebuilds it in this order: components, SWCs, the
 * MX FTE CSS model, base document, document. Listeners call styleChanged, which asks the stylist
 * to refresh styles at most once per model event. dispose detaches every listener and drops the
 * parsed FTE stylesheet.
 */
package com.adobe.flexide.designitems.styles;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class StyleModelManager
{
    public StyleModelManager(DesignStylist inDesignStylist)
    {
        myDesignStylist = inDesignStylist;
    }

    public void dispose()
    {
        // Listeners are detached but stay in the list, so the manager is not meant to register
        // models after this.
        for (StyleModelListener listener : myModelListeners)
        {
            listener.dispose();
        }
        myMXFTEModel = null;
    }

    /**
     * True after any registration has cleared the cache, or before getModels has first been
     * called. Building the list in getModels makes it false.
     */
    public boolean modelListChanged()
    {
        if (myCachedModelList == null)
            return true;
        else
            return false;
    }

    public void setBaseDocumentModel(IDesignModel inBaseDocModel)
    {
        // Only the first call takes effect. Later calls are logged and ignored, so a second model
        // never gets a listener or enters the list.
        if (myBaseDocumentModel != null)
        {
            GlobalLog.log("StyleModelManager.setBaseDocumentModel called when base document model already set"); //$NON-NLS-1$
            return;
        }

        myBaseDocumentModel = inBaseDocModel;
        myModelListeners.add(new StyleModelListener(myBaseDocumentModel));
        myCachedModelList = null;
    }

    public IDesignModel getBaseDocumentModel()
    {
        return myBaseDocumentModel;
    }

    public void setDocumentModel(IDesignModel inDocModel)
    {
        if (myDocumentModel != null)
        {
            GlobalLog.log("StyleModelManager.setDocumentModel called when document model already set"); //$NON-NLS-1$
            return;
        }

        myDocumentModel = inDocModel;
        myModelListeners.add(new StyleModelListener(myDocumentModel));
        myCachedModelList = null;
    }

    public IDesignModel getDocumentModel()
    {
        return myDocumentModel;
    }

    /**
     * SWC models get no listener, so their edits do not trigger a refresh. The same model can be
     * added twice and then appears twice in the list.
     */
    public void addSWCModel(IDesignModel inSWCModel)
    {
        if (mySWCModels == null)
            mySWCModels = new ArrayList<IDesignModel>();
        mySWCModels.add(inSWCModel);
        myCachedModelList = null;
    }

    public void addComponentModel(IDesignModel inModel, String inComponentName)
    {
        if (inModel == null)
            return;

        if (myComponentNames == null)
            myComponentNames = new HashSet<String>();
        if (myComponentModels == null)
            myComponentModels = new ArrayList<IDesignModel>();
        // Component models are keyed by name. A second model under a name already seen is dropped
        // with no listener, and the cache is left as it is.
        if (myComponentNames.add(inComponentName))
        {
            myComponentModels.add(inModel);
            myModelListeners.add(new StyleModelListener(inModel));
        }
        else
            return;
        myCachedModelList = null;
    }

    public List<IDesignModel> getModels()
    {
        if (myCachedModelList == null)
        {
            buildModelList();
        }
        // Returns the cached list object itself. It stays the same until a registration clears it.
        return myCachedModelList;
    }

    private void buildModelList()
    {
        myCachedModelList = new ArrayList<IDesignModel>();

        if (myComponentModels != null)
            myCachedModelList.addAll(myComponentModels);
        if (mySWCModels != null)
            myCachedModelList.addAll(mySWCModels);

        // The FTE model is looked up on every rebuild. The parsed CSS is cached in myMXFTEModel,
        // so the file is read only once unless loading failed or dispose cleared it.
        ICSSModel fteModel = getFTEModel();
        if (fteModel != null)
            myCachedModelList.add(fteModel);

        if (myBaseDocumentModel != null)
        {
            myCachedModelList.add(myBaseDocumentModel);
        }

        if (myDocumentModel != null)
        {
            myCachedModelList.add(myDocumentModel);
        }
    }

    /**
     * Returns null unless a document model is set, its project is an ActionScript or Flex project,
     * the project enables FTE in MX components and an SDK is configured. Any failure to open, read
     * or parse the stylesheet is logged and gives null, leaving the cache empty so the next
     * rebuild tries again.
     */
    private ICSSModel getFTEModel()
    {
        InputStream inputStream = null;
        ICSSModel mxFTEModel = null;
        try
        {
            if (myDocumentModel != null)
            {
                IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(myDocumentModel.getContext().getProject());
                if (asProject != null)
                {
                    boolean useFTEInMXComponents = asProject.getProjectSettings().isUseFTEInMXComponents();
                    if (useFTEInMXComponents)
                    {
                        if (myMXFTEModel == null)
                        {
                            IFlexSDK flexSDK = asProject.getProjectSettings().getFlexSDK();

                            if (flexSDK != null)
                            {
                                // pre-4 SDKs are only logged; loading the file is still attempted
                                if (flexSDK.getVersion().getMajor() < 4)
                                    GlobalLog.log("SDK Version < 4");

                                IPath sdkLocation = flexSDK.getLocation();
                                IPath mxFTETextPath = sdkLocation.append(new Path("frameworks/projects/spark/MXFTEText.css"));
                                File mxFTEModelFile = mxFTETextPath.toFile();

                                // A missing stylesheet makes this constructor throw, which the
                                // catch below logs.
                                inputStream = new FileInputStream(mxFTEModelFile);
                                String fteModelStr = ModelUtils.readInputStream(inputStream, mxFTEModelFile.getName());
                                myMXFTEModel = DesignModelManager.createCSSModelFromText(fteModelStr, asProject.getProject());
                            }
                        }
                        mxFTEModel = myMXFTEModel;
                    }
                }
            }
        }
        catch (Exception e)
        {
            GlobalLog.log(e.getMessage(), e);
        }
        finally
        {
            // The stream is non-null only on the loading path. It is closed here whether parsing
            // succeeded or threw.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    GlobalLog.log(e.getMessage(), e);
                }
            }
        }

        return mxFTEModel;
    }

    public void styleChanged()
    {
        myDesignStylist.refreshStyles();
    }

    private DesignStylist myDesignStylist;
    private IDesignModel myBaseDocumentModel;
    private IDesignModel myDocumentModel;
    private ArrayList<IDesignModel> mySWCModels;
    private ArrayList<IDesignModel> myComponentModels;
    private HashSet<String> myComponentNames;
    private ICSSModel myMXFTEModel; // fte rules from MXFTEText.css

    /**
     * Holds one listener per registered base, document or component model. Each is attached to its
     * model when constructed.
     */
    private ArrayList<StyleModelListener> myModelListeners = new ArrayList<StyleModelListener>();
    private ArrayList<IDesignModel> myCachedModelList;

    private class StyleModelListener implements IDesignModelListener
    {
        public StyleModelListener(IDesignModel inModel)
        {
            myModel = inModel;
            // Attaches itself in the constructor, so creating a listener is enough to start
            // receiving events. dispose is the only place it is removed.
            myModel.addModelListener(this);
        }

        public void dispose()
        {
            myModel.removeModelListener(this);
        }

        @Override
        public void modelAboutToBeChanged(DesignModelEvent inEvent)
        {
            // nothing
        };

        public void modelChanged(DesignModelEvent inEvent)
        {
            // Any ADD, DELETE, MODIFY or VALID event on a style item triggers one refresh and ends
            // the scan. An INVALID event counts only for a root item. For example, an event
            // listing a MODIFY on a property and an ADD on a rule refreshes once.
            for (DesignModelEvent.ItemEvent event: inEvent.getItems())
            {
                if (isStyleItem(event.item))
                {
                    switch (event.type)
                    {
                        case ADD:
                        case DELETE:
                        case MODIFY:
                        case VALID:
                            styleChanged();
                            return;
                        case INVALID:
                            if (isRootItem(event.item))
                            {
                                styleChanged();
                                return;
                            }
                            break;
                    }
                }
            }
        }

        private boolean isStyleItem(IDesignItem inItem)
        {
            // An item without a parent counts as a style item whatever its type, so root-level
            // events of every kind reach the switch in modelChanged.
            if (inItem instanceof IStyle ||
                inItem instanceof IStyleRule ||
                inItem instanceof IStyleProperty ||
                inItem.getParentItem() == null)
            {
                return true;
            }
            return false;
        }

        private boolean isRootItem(IDesignItem inItem)
        {
            if (inItem.getParentItem() == null)
                return true;
            else
                return false;
        }

        private IDesignModel myModel;
    }
}
