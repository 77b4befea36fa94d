package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IRegion;

/**
 * Finds change regions by asking the provider registered for the occurrence's file extension.
 */
public class ChangeRegionLookupManager {
    private static ChangeRegionLookupManager fInstance;
    private HashMap<String, IChangeRegionProvider> fRegionMap= new HashMap<String, IChangeRegionProvider>(5);

    /**
	 * Gets the singleton instance of the change region manager.
	 * 
	 * @return the manager
	 */
    public static ChangeRegionLookupManager getManager() {
        // The instance is created lazily on the first call.
        if (fInstance == null) fInstance= new ChangeRegionLookupManager();
        return fInstance;
    }

    private ChangeRegionLookupManager() {
    }

    /**
	 * Adds a change region provider for the file extension it reports as valid.
	 * 
	 * @param provider the IChangeRegionProvider
	 */
    public void addChangeRegionProvider(IChangeRegionProvider provider) {
        // One provider per extension; registering another provider for the same extension replaces
        // the earlier one.
        fRegionMap.put(provider.getValidFileExtension(), provider);
    }

    /**
	 * Gets the changed region of the IOccurrence
	 * 
	 * @param occurence the IOccurrence in question
	 * @param entry the mode of the occurence
	 * @return the changed region, or <code>null</code> if no provider handles the file extension
	 */
    public IRegion getChangeRegion(IOccurrence occurence, int entry) {
        // A path without an extension gives a null key. That key finds a provider only if one
        // reported null as its extension.
        IPath path= new Path(occurence.getPath());
        Object object= fRegionMap.get(path.getFileExtension());
        if (object != null) return ((IChangeRegionProvider)object).getChangedRegion(occurence, entry);
        return null;
    }
}
