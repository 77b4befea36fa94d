/*
 * Keeps one Flex-specific key-binding context active while the workbench shows one of the three
 * Flex perspectives, and drops it when another perspective is activated. A single shared instance
 * is hooked to a workbench window through install and unhooked through dispose. Between those
 * calls, the workbench calls perspectiveActivated, which holds the activation token across calls
 * so the context is turned on at most once.
 */
package com.adobe.flexbuilder.ui.perspectives;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

@SuppressWarnings("nls")
public class FlexScopePerspectiveListener implements IPerspectiveListener
{
	/**
	 * Perspective ids that turn the context on. The set is built once in the static block and is
	 * read-only afterwards.
	 */
	private final static Set<String> fPerspectives;
	
	/**
	 * One flag covers the whole instance, so after one window is hooked, install ignores every
	 * other window until dispose clears the flag.
	 */
	private boolean fInstalled = false;
	private IContextActivation fActivation;
	
	private static FlexScopePerspectiveListener fInstance = null;
	
	static
	{
		Set<String> tmp = new HashSet<String>();
		
		tmp.add( "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development" );
		tmp.add( "com.adobe.flexbuilder.debug.ui.perspectives.debug" );
		tmp.add( "com.adobe.flash.profiler.ui.ProfilingPerspective" );
		
		fPerspectives = Collections.unmodifiableSet( tmp );
	}
	
	private FlexScopePerspectiveListener()
	{
	}
	
	public static synchronized FlexScopePerspectiveListener Instance()
	{
		if( fInstance == null )
		{
			fInstance = new FlexScopePerspectiveListener();
		}
		
		return fInstance;
	}
	
	public synchronized void install( IWorkbenchWindow window )
	{
		if( fInstalled || window == null )
		{
			return;
		}
		
		window.addPerspectiveListener( this );
		fInstalled = true;
	}
	
	public synchronized void dispose( IWorkbenchWindow window )
	{
		if( window == null )
		{
			return;
		}
		
		// Leave the listener in place while the workbench is shutting down.
		IWorkbench bench = window.getWorkbench();
		if( bench != null && bench.isClosing() )
		{
			return;
		}
		
		window.removePerspectiveListener( this );
		fInstalled = false;
	}
	
	@Override
	public void perspectiveActivated( IWorkbenchPage page, IPerspectiveDescriptor perspective )
	{
		IWorkbench workbench = page.getWorkbenchWindow().getWorkbench();
		
		Object context = workbench.getAdapter( IContextService.class );
		if( context == null )
		{
			return;
		}
		
		if( fPerspectives.contains( perspective.getId() ) )
		{
			// Switching between two listed perspectives keeps the existing activation instead of
			// stacking a second one.
			if( fActivation == null )
			{
				fActivation = ( ( IContextService )context ).activateContext( "com.adobe.flexbuilder.ui.globalScopeContext" );//$NON-NLS-1$
			}
		}
		else if( fActivation != null )
		{
			( ( IContextService )context ).deactivateContext( fActivation );
			// Clearing the token lets the next listed perspective activate the context again.
			fActivation = null;
		}
	}
	
	@Override
	public void perspectiveChanged( IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId )
	{
		
	}
}
