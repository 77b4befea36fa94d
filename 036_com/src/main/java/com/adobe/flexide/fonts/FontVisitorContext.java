/*
 * Carries the shared state of a project font walk: mode, state, callbacks, host model utilities,
 * the font context manager and the collections that accumulate results. pushFontContext feeds an
 * attribute accessor to the manager, takes the resulting output context and records it. Every
 * recorded context goes into allFonts, and it goes into componentInstanceFonts only while the
 * state is WALKING_APP. Mode and state can be switched mid-walk through their setters, and that
 * changes how later pushes behave.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;

public class FontVisitorContext
{
	/**
	 * RESOLVE_MODE makes pushFontContext also call processOutputAttributes; FIND_MODE only pushes
	 * and records.
	 */
	public static enum Mode
	{
		RESOLVE_MODE,
		FIND_MODE;
		
		private Mode()
		{
		}
	}

	/**
	 * Only WALKING_APP adds recorded contexts to componentInstanceFonts; both states add them to
	 * allFonts.
	 */
	public static enum State
	{
		WALKING_APP,
		WALKING_ADDITIONAL_FILES;
		
		private State()
		{
		}
	}

	private Mode mode;
	private State state;
	private IFontModelVisitorCallbacks visitorCallbacks;
	private IHostModelUtils hostModelUtils;
	private FontContextManager fontContextManager;
	private Set<FontContext> componentInstanceFonts;
	private Set<FontContext> allFonts;
	private Map<IFile, IMXMLModel> filesVisited;

	/**
	 * Package-private; the non-null asserts run only with assertions enabled, and the initial
	 * state and mode are not checked.
	 */
	FontVisitorContext(IFontModelVisitorCallbacks visitorCallbacks, IHostModelUtils hostModelUtils, FontContextManager fontContextManager, Set<FontContext> componentInstanceFonts, Set<FontContext> allFonts, Map<IFile, IMXMLModel> filesVisited, FontVisitorContext.State initialState, FontVisitorContext.Mode initialMode)
	{
		assert visitorCallbacks != null;

		assert hostModelUtils != null;

		assert fontContextManager != null;

		assert componentInstanceFonts != null;

		assert allFonts != null;

		assert filesVisited != null;

		this.visitorCallbacks = visitorCallbacks;
		this.hostModelUtils = hostModelUtils;
		this.fontContextManager = fontContextManager;
		this.componentInstanceFonts = componentInstanceFonts;
		this.allFonts = allFonts;
		this.filesVisited = filesVisited;
		this.state = initialState;
		this.mode = initialMode;
	}

	public Mode getMode()
	{
		return this.mode;
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	public State getState()
	{
		return this.state;
	}

	public void setState(State state)
	{
		this.state = state;
	}

	public IFontModelVisitorCallbacks getVisitorCallbacks()
	{
		return this.visitorCallbacks;
	}

	public void setVisitorCallbacks(IFontModelVisitorCallbacks callbacks)
	{
		this.visitorCallbacks = callbacks;
	}

	public IHostModelUtils getHostModelUtils()
	{
		return this.hostModelUtils;
	}

	public void setHostModelUtils(IHostModelUtils hostModelUtils)
	{
		this.hostModelUtils = hostModelUtils;
	}

	public FontContextManager getFontContextManager()
	{
		return this.fontContextManager;
	}

	public void setFontContextManager(FontContextManager fontContextManager)
	{
		this.fontContextManager = fontContextManager;
	}

	public Set<FontContext> getComponentInstanceFonts()
	{
		return this.componentInstanceFonts;
	}

	public void setComponentInstanceFonts(Set<FontContext> componentInstanceFonts)
	{
		this.componentInstanceFonts = componentInstanceFonts;
	}

	public Set<FontContext> getAllFonts()
	{
		return this.allFonts;
	}

	public void setAllFonts(Set<FontContext> allFonts)
	{
		this.allFonts = allFonts;
	}

	public Map<IFile, IMXMLModel> getFilesVisited()
	{
		return this.filesVisited;
	}

	public void setFilesVisited(Map<IFile, IMXMLModel> filesVisited)
	{
		this.filesVisited = filesVisited;
	}

	/**
	 * The output context is read after the optional processOutputAttributes call, so in
	 * RESOLVE_MODE the recorded context reflects that processing.
	 */
	public void pushFontContext(IAttributeAccessor accessor)
	{
		this.fontContextManager.pushFontAttributes(accessor);
		if (this.mode == FontVisitorContext.Mode.RESOLVE_MODE)
			this.fontContextManager.processOutputAttributes(accessor);

		FontContext fontContext = this.fontContextManager.getOutputContext();
		this.addFontContext(fontContext);
	}

	/**
	 * A DynamicFontContext is replaced by each of its expansions, and the dynamic context itself
	 * is never recorded; both sets may absorb duplicates depending on FontContext equality.
	 */
	protected void addFontContext(FontContext fontContext)
	{
		Iterator iterator;
		FontContext context;
		if (fontContext instanceof DynamicFontContext)
		{
			DynamicFontContext dynamicFontContext = (DynamicFontContext) fontContext;
			Vector expandedContexts = dynamicFontContext.getContextExpansions();

			for (iterator = expandedContexts.iterator(); iterator.hasNext();)
			{
				context = (FontContext) iterator.next();
				this.allFonts.add(context);
				if (this.state == FontVisitorContext.State.WALKING_APP)
					this.componentInstanceFonts.add(context);
			}
		}
		else
		{
			this.allFonts.add(fontContext);
			if (this.state == FontVisitorContext.State.WALKING_APP)
				this.componentInstanceFonts.add(fontContext);
		}

	}

	/**
	 * Counterpart of pushFontAttributes in pushFontContext; it removes nothing from allFonts or
	 * componentInstanceFonts.
	 */
	public void popFontContext()
	{
		this.fontContextManager.popAttributes();
	}
}
