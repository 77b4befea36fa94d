/*
 * Gives problem markers a quick-fix image. On the first image request it checks that the marker
 * has the project problem type and has quick-fix resolutions. It then picks a warning or error
 * image by severity.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixProcessor;
import com.adobe.flexide.editorcore.editor.FlexAnnotation;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class ActionScriptProblemAnnotation extends FlexAnnotation
{

	public ActionScriptProblemAnnotation( IMarker marker )
	{
		super( marker );
	}

	public ActionScriptProblemAnnotation( String markerType, IMarker marker )
	{
		super( markerType, marker );
	}
	
	/**
	 * Set on the first initialization, so the marker is examined only once; fImage stays null when
	 * no case matches.
	 */
	private boolean fInit = false;
	private Image fImage;

	@Override
	protected void initializeFlexAnnotation()
	{
		if( !fInit )
		{
			fInit = true;
			IMarker marker = getMarker();
			// A CoreException from reading the marker leaves fImage null, and because fInit is
			// already true, the check is not retried.
			try
			{
				// hasResolutions creates a new ActionScriptQuickFixProcessor on each call.
				if( marker.getType().equals( "com.adobe.flexbuilder.project.problem" ) && hasResolutions( marker ) )
				{
					if( ( ( Integer )marker.getAttribute( IMarker.SEVERITY ) ).intValue() == IMarker.SEVERITY_WARNING )
					{
						fImage = FlexImageDatabase.get( "quickwarning" );
					}
					else if( ( ( Integer )marker.getAttribute( IMarker.SEVERITY ) ).intValue() == IMarker.SEVERITY_ERROR )
					{
						fImage = FlexImageDatabase.get( "quickError" );
					}
				}
			}
			catch( CoreException ex )
			{
			}
		}
	}
	@Override
	protected Image getFlexImage()
	{
		initializeFlexAnnotation();
		return fImage;
	}

	protected boolean hasResolutions( IMarker marker )
	{
		ActionScriptQuickFixProcessor quickFix = new ActionScriptQuickFixProcessor();
		return quickFix.hasResolutions( marker );
	}


}
