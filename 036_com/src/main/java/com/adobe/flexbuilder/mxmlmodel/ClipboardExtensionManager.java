package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ClipboardExtensionManager {

    private static final String EPID = "com.adobe.flexbuilder.mxmlmodel.externalclipboardhelper";
    private static final String TAG  = "externalclipboardhelper";
    private static final String ATTR = "class";

    /**
     * Creates the singleton on first use. The extension lookup runs once, and a null helper,
     * meaning no extension was found, is returned from then on.
     */
    public static synchronized IExternalClipboardHelper get() {
        if (instance == null)
            instance = new ClipboardExtensionManager();
        return instance.helper;
    }

    private ClipboardExtensionManager() {
        // The flag marks that the lookup already ran, because a null helper cannot tell "not
        // searched" from "none found".
        if (!haveSearched) {
            assert(helper == null);
            helper = getExternalClipboardHelper();
            haveSearched = true;
        }
    }
    
    private static ClipboardExtensionManager instance = null;
    private IExternalClipboardHelper helper = null;
    private boolean haveSearched = false;  // TODO replace this w/some sort of NULLPointer that tells us we already searched in case there is none (helper would be null)

    private IExternalClipboardHelper getExternalClipboardHelper() {
        IExternalClipboardHelper ret = null;
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement [] elements = registry.getConfigurationElementsFor(EPID);
        // If several elements match, the last one that loads wins, and a failed one leaves the
        // earlier result in place.
        for (IConfigurationElement el : elements) {
            if (TAG.equals(el.getName())) {
                // assume only one extension declaration
                try {
                    Object obj = el.createExecutableExtension(ATTR);
                    IExternalClipboardHelper iface = (IExternalClipboardHelper)obj;  // TODO - does this throw on the attempt or happen only when we use it?
                    ret = iface;      // careful in case we ever choose to use multiple extensions someday
                }
                catch (CoreException ex) {
                    // A load or type failure is only logged; if no element succeeds, get() returns
                    // null.
                    GlobalLog.log("extension point error in model", ex);
                }
                catch (ClassCastException ex) {
                    GlobalLog.log("extension point error2 in model", ex);
                }
            }
            else
                assert(false);  // why we got called for something else 
        }
        return ret;
    }
}
