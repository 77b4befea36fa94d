package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.ICodeChangeProxy;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.project.IRegistrar;
import com.adobe.flexbuilder.codemodel.swc.ISwcManager;

/**
 * Static entry point to the code-model services; every method delegates to CMFactoryInternal.
 */
public class CMFactory
{
	/**
	 * Returns the primary IProjectManager reference.
	 * Callers can use this to access all projects.
	 *  
	 * @return The project manager.
	 */
	public static synchronized IProjectManager getManager()
	{
		return CMFactoryInternal.getManager();
	}	
	
	/**
	 * Returns an object suitable as an object lock when locking down access
	 * to the code model.  This will return a static reference so that all
	 * clients lock the same object.
	 * 
	 * @return A static reference to an object that can be used for locking.
	 */
	public static Object getLockObject()
	{
		// The lock object is the manager instance itself, so it is only usable after
		// createManager() has run.
		assert(CMFactoryInternal.sfManager != null);
		return CMFactoryInternal.sfManager;
	}
	
	/**
	 * Reports whether the current thread has locked the CodeModel.
	 * 
	 * @return <code>true</code> if the current thread holds the lock.
	 */
	public static boolean hasLockObject()
	{
	    // This checks the lock for the calling thread only.
	    return Thread.holdsLock(getLockObject());
	}
	
	/**
	 * Returns an object for analyzing ActionScript code to 
	 * determine whether given identifiers are legal.
	 * 
	 * @return A reference to an IASIdentifierAnalyzer object.
	 * @see IASIdentifierAnalyzer
	 */
	public static IASIdentifierAnalyzer getASIdentifierAnalyzer()
	{
		return CMFactoryInternal.getASIdentifierAnalyzer();
	}

	/**
	 * Returns an object for processing code change events.
	 * 
	 * @return A reference to an ICodeChangeProxy object.
	 * @see ICodeChangeProxy
	 */
	public static ICodeChangeProxy getCodeChangeProxy()
	{
		return CMFactoryInternal.getCodeChangeProxy();
	}

	/**
	 * Returns the ISwcManager.
	 *
	 * @return ISwcManager the class in charge of managing SWCs
	 */
	public static ISwcManager getSwcManager()
	{
		return CMFactoryInternal.getSwcManager();
	}

	/**
	 * Returns the IRegistrar.
	 *
	 * @return The registrar.
	 */
	public static IRegistrar getRegistrar()
	{
		return CMFactoryInternal.getRegistrar();
	}
}
