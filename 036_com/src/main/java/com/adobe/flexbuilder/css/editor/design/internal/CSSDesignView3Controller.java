/*
 * Keeps a version 3 style view in step with the single runtime style-declaration SWF path the
 * caller supplies. Each setRuntimeStyleDeclarations call first unloads whatever path is recorded,
 * using the commander given at construction. Then, for a non-null, non-empty path, it updates the
 * trust file for that path and asks the commander to load it.
 */
package com.adobe.flexbuilder.css.editor.design.internal;

import com.adobe.flexbuilder.css.editor.design.CSSDesignViewController;
import com.adobe.flexbuilder.css.editor.design.ICSSDesignViewCommander;
import com.adobe.flexbuilder.designview.DesignViewCommander;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/*
 * The CSSDesignView3Controller is responsible to set the Style Declaration SWF
 * for StyleView version 3.
 */
public class CSSDesignView3Controller extends CSSDesignViewController
{
    /**
     * Paths currently loaded. Every set call clears this before adding, so it holds at most one
     * entry.
     */
    private HashSet<String> m_runtimeStyleDeclarations  = new HashSet<String>();
    private ICSSDesignViewCommander myDesignViewCommander;
    
    public CSSDesignView3Controller(ICSSDesignViewCommander commander)
    {
        myDesignViewCommander = commander;
    }
       
    /**
     * Returns StyleView version
     */
    
    public int getMajorVersion()
    {
        return 3;
    }
    
    /**
     * Adds runtime Style Declarations
     */
    private void addRuntimeStyleDeclarations(String swfPath)
    {
        // Null or empty paths are ignored, so nothing is recorded or loaded for them.
        if(swfPath == null || swfPath.equals(""))
        {
            return;
        }
        // The membership check stops the same path from being loaded twice.
        if(!m_runtimeStyleDeclarations.contains(swfPath))
        {
            m_runtimeStyleDeclarations.add(swfPath);
            myDesignViewCommander.loadStyleDeclarations(swfPath);
        }
    }

    /**
     * Removes runtime Style Declarations
     */
    private void removeRuntimeStyleDeclarations(String swfPath)
    {
        if(m_runtimeStyleDeclarations.contains(swfPath)){
            m_runtimeStyleDeclarations.remove(swfPath);
            myDesignViewCommander.unloadStyleDeclarations(swfPath);
        }
    }
    
    /**
     * Clears runtime Style Declarations
     */
    private void clearRuntimeStyleDeclarations()
    {
	Iterator<String> it = m_runtimeStyleDeclarations.iterator();
	while (it.hasNext())
	{
	    removeRuntimeStyleDeclarations(it.next());
	}
	m_runtimeStyleDeclarations.clear();
    }
    
    /**
     * Sets updated design SWF
     */
    public void setRuntimeStyleDeclarations(IPath swfPath)
    {
        clearRuntimeStyleDeclarations();
        if(swfPath != null){
            String path = swfPath.toOSString();
            if (path.length() > 0)
            {
                // This runs before the load request is sent, and only for a non-empty path.
                DesignViewCommander.updateTrustFile(swfPath);
                addRuntimeStyleDeclarations(path);
            }
        }
    }
}
