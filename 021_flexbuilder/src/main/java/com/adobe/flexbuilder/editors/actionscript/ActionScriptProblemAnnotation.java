/*
 * A problem annotation that chooses a quick-fix icon for its marker. getFlexImage runs
 * initializeFlexAnnotation, which does its work once and sets fImage only for markers of the Flex
 * project problem type that ActionScriptQuickFixProcessor can resolve, picking the warning or
 * error image by severity. In every other case fImage stays null.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.actionscript.quickfix.ActionScriptQuickFixProcessor;
import com.adobe.flexbuilder.editors.common.editor.FlexAnnotation;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class ActionScriptProblemAnnotation extends FlexAnnotation
{

	/**
	 * Set before the marker is examined, so the lookup happens at most once even when it throws
	 * CoreException.
	 */
	private boolean fInit = false;

	private Image fImage;
	/**
	 * @param marker
	 */
	public ActionScriptProblemAnnotation(IMarker marker)
	{
		super(marker);
	}

	/**
	 * @param type
	 * @param marker
	 */
	public ActionScriptProblemAnnotation(String type, IMarker marker)
	{
		super(type, marker);
	}


	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.common.editor.FlexAnnotation#initializeFlexAnnotation()
	 */
	protected void initializeFlexAnnotation()
	{
		if(!fInit)
		{
			fInit = true;
			IMarker m = getMarker();
			try
			{
				if(m.getType().equals("com.adobe.flexbuilder.project.problem"))
				{
					if(hasResolutions(m))
					{
						// The severity attribute is cast to Integer; any severity other than
						// warning or error, such as info, leaves fImage null.
						if(((Integer)m.getAttribute(IMarker.SEVERITY)).intValue() == IMarker.SEVERITY_WARNING)
						{
							fImage = FlexImageDatabase.get("quickwarning");
						}
						else if(((Integer)m.getAttribute(IMarker.SEVERITY)).intValue() == IMarker.SEVERITY_ERROR)
						{
							fImage = FlexImageDatabase.get("quickError");
						}
					}
				}
			}
			catch (CoreException e){}
		}


	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.common.editor.FlexAnnotation#getFlexImage()
	 */
	protected Image getFlexImage()
	{
		initializeFlexAnnotation();
		return fImage;
	}

	/**
	 * Builds a new ActionScriptQuickFixProcessor on every call; subclasses may override this
	 * check.
	 */
	protected boolean hasResolutions(IMarker marker)
	{
		ActionScriptQuickFixProcessor quickFix = new ActionScriptQuickFixProcessor();
		return quickFix.hasResolutions(marker);
	}

}
