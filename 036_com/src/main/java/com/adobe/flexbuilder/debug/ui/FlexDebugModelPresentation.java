/*
 * Supplies the debug UI with labels, icons, colors, detail text and editor choices for the Flex
 * debug model's variables, breakpoints, watch expressions, threads and stack frames. Text
 * rendering depends on three display flags. updatePrefs reloads them at construction, on every
 * setAttribute call and on each preference-store change this object listens for; dispose must run
 * to unregister that listener. Icons are built by overlaying adornment bits on a base descriptor
 * and are cached as temporary images under a key made of the base name plus the flag value. Detail
 * text for XML and XMLList values is assembled in a background job that walks child nodes
 * recursively, drops namespace declarations an ancestor already made, and reports to the listener
 * when done.
 */
package com.adobe.flexbuilder.debug.ui;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexWatchpoint;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexMemberVariable;
import com.adobe.flexbuilder.debug.model.FlexScopeChainVariable;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexThisVariable;
import com.adobe.flexbuilder.debug.model.FlexThread;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.FlexValue.ScopeChainEntryType;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.sourcelookup.NativeSourcePlaceholder;
import com.adobe.flexbuilder.debug.ui.images.FlexDebugImageDescriptor;
import com.adobe.flexbuilder.debug.ui.variables.FlexArrayPartitionVariable;
import com.adobe.flexbuilder.debug.ui.variables.FlexVariableLabel;
import com.adobe.flexbuilder.debug.variables.FlexXMLValue;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;

import flash.tools.debugger.events.FaultEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Implements some UI aspects of debugging Flash.
 */
public class FlexDebugModelPresentation extends LabelProvider implements IDebugModelPresentation, IColorProvider, IDebugEditorPresentation, IPropertyChangeListener
{
	/**
	 * Attributes handed in through setAttribute, keyed by attribute name; only non-null values are
	 * stored, and getBooleanPreference reads them with a missing key counting as false.
	 */
	protected HashMap /* of (String, Object) */ fAttributes = new HashMap(3);
	/**
	 * Whether plain variable labels and watch expressions append the value's type; updatePrefs
	 * reads it from the attributes map, not from the preference store.
	 */
	private boolean m_includeValueType;
	/**
	 * This flag and the next are read from the plugin preference store by updatePrefs and are
	 * passed to every getDisplayValue call in this class.
	 */
	private boolean m_displayQualifiedTypeNames;
	private boolean m_displayHex;

	/**
	 * Identifier of the Flex debug model.
	 */
	public static final String ID = "com.adobe.flexbuilder.debug"; //$NON-NLS-1$

	/**
	 * Lazily caches SWT system colors by color id, so each one is looked up on the display thread
	 * only once; it is shared through the static colorCache.
	 */
	static class ColorCache
	{
		private ColorCache() {}

		/**
		 * Keys are boxed SWT color ids; the values are display-owned system colors, so nothing
		 * here disposes them.
		 */
		Map systemColors = new HashMap();

		public Color getSystemColor(final int colorId)
		{
			final Integer boxedId = new Integer(colorId);

			Color color = (Color) systemColors.get(boxedId);
			if (color == null)
			{
				// SWT only allows getSystemColor on the display's UI thread, so the lookup runs
				// synchronously there through syncExec; when the caller already is the UI thread,
				// syncExec runs it directly.
				final Display display = PlatformUI.getWorkbench().getDisplay();
				display.syncExec(new Runnable()
				{
					public void run()
					{
						systemColors.put(boxedId, display.getSystemColor(colorId));
					}
				});
				// The color is read back from the map after syncExec returns, which is why the
				// Runnable stores into the map rather than returning a result.
				color = (Color)systemColors.get(boxedId);
			}

			return color;
		}
	}

	private static ColorCache colorCache = new ColorCache();

	/**
	 * Matches one namespace declaration including its leading space. Group 1 is the optional
	 * prefix after the colon, group 2 is the opening quote, which the backreference requires to
	 * close the value, and group 3 is the lazily matched URL. E.g. ' xmlns:x="u"' gives prefix x
	 * and URL u, while ' xmlns="u"' leaves group 1 null.
	 */
	private static final Pattern xmlnsAttribute = Pattern.compile(" xmlns(?::([^ =]+))?=([\"'])(.*?)\\2");
	private static final int PREFIX_GROUP = 1;
	private static final int URL_GROUP = 3;

	/**
	 * Constructor.
	 */
	public FlexDebugModelPresentation()
	{
		// The display flags must be loaded before the first label is requested, and the listener
		// keeps them current; dispose removes it again.
		updatePrefs();
		FlexDebugUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}

	public void dispose()
	{
		FlexDebugUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		super.dispose();
	}

	/**
	 * Stores a debug UI attribute and recomputes the display flags; a null value is ignored, so an
	 * attribute cannot be cleared by passing null.
	 */
	public void setAttribute(String key, Object value)
	{
		if (value == null)
			return;
		fAttributes.put(key, value);
		updatePrefs();
	}

	/**
	 * Array partitions are tested first, so the order decides which branch an element matching
	 * several of these types takes; anything else gets no image.
	 */
	public Image getImage(Object element)
	{
		if (element instanceof FlexArrayPartitionVariable)
			return DebugUITools.getImage("IMG_OBJS_ARRAY_PARTITION"); //$NON-NLS-1$
		else if (element instanceof IFlexVariable)
			return getVariableImage((IFlexVariable) element);
		else if (element instanceof IFlexBreakpoint)
			return getBreakpointImage((IFlexBreakpoint) element);
		else
			return null;
	}

	/**
	 * Picks a base icon from where the variable lives, adds the overlay bits from
	 * computeVariableAdornmentFlags, and returns a cached image built from both.
	 */
	private Image getVariableImage(IFlexVariable var)
	{
		// Which image descriptor is based on the scope of the current variable.
		ImageDescriptor descriptor = null;
		String descriptorKey = null;
		Image retVal = null;

		// The "this" variable is treated as publicly-scoped.
		if (var.isLocal() || var.isArgument())
		{
			// Locals and arguments use the local-variable icon, except the this variable, which
			// gets the public member icon.
			if (var instanceof FlexThisVariable)
			{
				descriptor = FlexImageDatabase.getDescriptor("obj16/memberpublic_obj.gif");//$NON-NLS-1$
				descriptorKey = "obj16/memberpublic_obj.gif";//$NON-NLS-1$
			}
			else
			{
				descriptor = FlexImageDatabase.getDescriptor("obj16/localvariable_obj.gif");//$NON-NLS-1$
				descriptorKey = "obj16/localvariable_obj.gif";//$NON-NLS-1$
			}
		}
		else
		{
			switch (var.getScope())
			{

			case 0: // public
				descriptor = FlexImageDatabase.getDescriptor("obj16/memberpublic_obj.gif");//$NON-NLS-1$
				descriptorKey = "obj16/memberpublic_obj.gif";//$NON-NLS-1$
				break;

			case 8388608: // private
				descriptor = FlexImageDatabase.getDescriptor("obj16/memberprivate_obj.gif");//$NON-NLS-1$
				descriptorKey = "obj16/memberprivate_obj.gif";//$NON-NLS-1$
				break;

			// scopes shown with the protected image
			case 16777216:
			case 25165824:
			case 33554432:
				descriptor = FlexImageDatabase.getDescriptor("obj16/memberprotected_obj.gif");//$NON-NLS-1$
				descriptorKey = "obj16/memberprotected_obj.gif";//$NON-NLS-1$
				break;

			default:
				// unknown scope: shown as public
				assert false;
				// The assert only fires with assertions enabled; otherwise an unknown scope falls
				// back to the public icon.
				descriptor = FlexImageDatabase.getDescriptor("obj16/memberpublic_obj.gif");//$NON-NLS-1$
				descriptorKey = "obj16/memberpublic_obj.gif";//$NON-NLS-1$
				break;
			}
		}

		int adornmentFlags = computeVariableAdornmentFlags(var);

		// The cache key combines the base path with the decimal flag value, so each base/overlay
		// pair is built once. E.g. a static const local yields 0x10|0x08 = 24 and the key
		// "obj16/localvariable_obj.gif24".
		descriptorKey += Integer.toString(adornmentFlags);
		ImageDescriptor overlayedImageDescriptor =
			new FlexDebugImageDescriptor(descriptor, adornmentFlags);

		// A miss registers a new image under this presentation as owner and then reads it back, so
		// the returned image is always the one held by the database.
		Image image = FlexImageDatabase.getTemporaryImage(this, descriptorKey);
		if (image == null)
		{
			FlexImageDatabase.registerTemporaryImage(this, descriptorKey, overlayedImageDescriptor.createImage());
			image = FlexImageDatabase.getTemporaryImage(this, descriptorKey);
		}

		retVal = image;

		return retVal;
	}

	/**
	 * Each variable property sets its own bit: static 0x10, const 0x08 and getter 0x40. Dynamic
	 * sets 0x20 only when the variable is not an array element (asArrayIndex of -1), so indexed
	 * entries never get that overlay.
	 */
	private int computeVariableAdornmentFlags(IFlexVariable var)
	{
		int flags = 0;
		flags |= var.isStatic() ? 0x10 : 0;
		flags |= var.isConst() ? 0x08 : 0;
		flags |= (var.isDynamic() && var.asArrayIndex() == -1) ? 0x20 : 0;
		flags |= var.hasGetter() ? 0x40 : 0;
		return flags;
	}

	/**
	 * Chooses the platform's enabled or disabled breakpoint or watchpoint icon, overlays the bits
	 * from computeBreakpointAdornmentFlags, and caches the result the same way getVariableImage
	 * does. If isEnabled fails, the error is logged and null is returned.
	 */
	private Image getBreakpointImage(IFlexBreakpoint bp)
	{
		Image retVal = null;
		try
		{
			int adornmentFlags = computeBreakpointAdornmentFlags(bp);

			boolean isWatchpoint = bp instanceof IFlexWatchpoint;

			String imageID;
			if (bp.isEnabled())
				imageID = isWatchpoint ? "IMG_OBJS_MODIFICATION_WATCHPOINT" : "IMG_OBJS_BREAKPOINT"; //$NON-NLS-1$ //$NON-NLS-2$
			else
				imageID = isWatchpoint ? "IMG_OBJS_MODIFICATION_WATCHPOINT_DISABLED" : "IMG_OBJS_BREAKPOINT_DISABLED"; //$NON-NLS-1$ //$NON-NLS-2$
			ImageDescriptor baseImageDesc = DebugUITools.getImageDescriptor(imageID);

			FlexDebugImageDescriptor desc = new FlexDebugImageDescriptor(baseImageDesc, adornmentFlags);

			// The key is the platform image id plus the decimal flag value; e.g. an enabled
			// breakpoint with only the 0x02 bit gives "IMG_OBJS_BREAKPOINT2".
			String key = imageID + Integer.toString(adornmentFlags);

			Image image = FlexImageDatabase.getTemporaryImage(this, key);
			if (image == null)
			{
				FlexImageDatabase.registerTemporaryImage(this, key, desc.createImage());
				image = FlexImageDatabase.getTemporaryImage(this, key);
			}

			retVal = image;
		}
		catch (CoreException e)
		{
			FlexDebugUIPlugin.log(e);
		}
		return retVal;
	}

	/**
	 * Sets 0x02 when enabled, 0x01 when at least one instantiation has OK severity, and 0x04 when
	 * at least one has ERROR severity. The bits are independent, so an enabled breakpoint with
	 * both kinds yields 0x07. A failure partway keeps the bits already set.
	 */
	private int computeBreakpointAdornmentFlags(IFlexBreakpoint bp)
	{
		int retVal = 0;

		try
		{
			if (bp.isEnabled())
				retVal |= 0x02;

			if (bp.getInstantiationSeverityCount(IStatus.OK) > 0)
				retVal |= 0x01;

			if (bp.getInstantiationSeverityCount(IStatus.ERROR) > 0)
				retVal |= 0x04;
		}
		catch (CoreException cex)
		{
			FlexDebugUIPlugin.log(cex);
		}

		return retVal;
	}

	/**
	 * Dispatches on element type. FlexVariableLabel wrappers choose their own name and value parts
	 * and never show the type, while bare variables show both and follow m_includeValueType.
	 * Unhandled elements get null.
	 */
	public String getText(Object element)
	{
		String retVal = null;
		if (element instanceof FlexVariableLabel)
		{
			FlexVariableLabel label = (FlexVariableLabel)element;
			retVal =
				getVariableText(
					label.getVariable(),
					label.includeName(),
					label.includeValue(),
					false);
		}
		else if (element instanceof FlexArrayPartitionVariable)
			retVal = getArrayPartitionVariableText((FlexArrayPartitionVariable)element);
		else if (element instanceof IFlexVariable)
			retVal = getVariableText((IFlexVariable) element, true, true, m_includeValueType);
		else if (element instanceof IWatchExpression)
			retVal = getWatchExpressionText((IWatchExpression) element);
		else if (element instanceof IFlexBreakpoint)
			retVal = ((IFlexBreakpoint)element).getText();
		else if (element instanceof FlexThread)
			retVal = getThreadText((FlexThread) element);

		return retVal;
	}

	private String getArrayPartitionVariableText(FlexArrayPartitionVariable var)
	{
		try
		{
			return var.getName();
		}
		catch (DebugException e)
		{
			FlexDebugUIPlugin.log(e);
		}
		return null;
	}

	/**
	 * A terminated thread gets a prefix followed by its name. A live thread gets its name followed
	 * by a running, suspended, or suspended-with-fault suffix; the fault form formats the fault's
	 * information into the message.
	 */
	private String getThreadText(FlexThread thread)
	{
		StringBuffer retVal = new StringBuffer();

		if (thread.isTerminated())
		{
			retVal.append(Messages.getString("FlexDebugModelPresentation.terminatedPrefixStringOnThreadsInDebugView")); //$NON-NLS-1$
		}
		retVal.append(thread.getName());

		if (!thread.isTerminated())
		{
			if (thread.isSuspended())
			{
				FaultEvent fe = thread.getFlexDebugTarget().getCurrentFault();
				if (fe != null)
				{
					retVal.append(MessageFormat.format(Messages.getString("FlexDebugModelPresentation.DebugViewThreadState_suspendedWithExceptionText"), fe.information));  //$NON-NLS-1$
				}
				else
				{
					retVal.append(Messages.getString("FlexDebugModelPresentation.DebugViewThreadState_suspendedWithoutExceptionText"));  //$NON-NLS-1$
				}
			}
			else
			{
				retVal.append(Messages.getString("FlexDebugModelPresentation.DebugViewThreadState_running")); //$NON-NLS-1$
			}
		}
		return retVal.toString();
	}

	/**
	 * Reads a Boolean attribute stored by setAttribute; a missing key yields false. The cast
	 * assumes the stored value is a Boolean.
	 */
	private boolean getBooleanPreference(String key)
	{
		Boolean value = (Boolean) fAttributes.get(key);
		if (value == null)
			value = Boolean.FALSE;
		return value.booleanValue();
	}

	/**
	 * Compute the text for a variable.
	 */
	public String getVariableText(
		IFlexVariable var,
		boolean includeName,
		boolean includeValue,
		boolean includeValueType)
	{
		String name;
		String value;
		StringBuffer retValBuffer = new StringBuffer();
		boolean showValue;

		// valueOK is an out-parameter: getVariableName overwrites it and sets it to true only
		// after the display name was fetched. As a result, scope-chain, XML and failed names
		// suppress the value part.
		boolean valueOK[] = { includeValue };
		name = getVariableName(var, valueOK);

		// If the name is invalid, we shouldn't show the value either.
		showValue = includeValue && valueOK[0];

		if (includeName)
			retValBuffer.append(name);

		if (showValue)
		{
			value = getVariableValue(var, includeValueType);
			// The separator only appears between two non-empty parts: name x and value 5 give "x =
			// 5", while an empty name gives just "5".
			if (includeName && name.length() > 0 && value.length() > 0)
				retValBuffer.append(" = "); //$NON-NLS-1$
			retValBuffer.append(value);
		}

		return retValBuffer.toString();
	}

	/**
	 * Figure out the name to display for the given variable.
	 */
	private String getVariableName(IFlexVariable variable, boolean[] valueOK)
	{
		// Cleared first, so each early return below and the exception path keep the value hidden;
		// those cases already carry their full text in the name.
		valueOK[0] = false;

		if (variable instanceof FlexScopeChainVariable)
			return Messages.getString("FlexDebugModelPresentation.scopeChainNameInVariablesView"); //$NON-NLS-1$

		// XML child nodes and scope-chain entries get their whole label from these helpers; a null
		// result falls through to the next case.
		String varName = getTextIfXmlVariable(variable);
		if (varName != null)
			return varName;

		varName = getTextIfScopeChainEntry(variable);
		if (varName != null)
			return varName;

		StringBuffer buffer = new StringBuffer();

		try
		{
			buffer.append(variable.getDisplayName());
			valueOK[0] = true;
		}
		catch (DebugException de)
		{
			FlexDebugPlugin.log(de);
			// On failure the label becomes ": " followed by the exception's message, or by its
			// class name if it has no message.
			String messageText = de.getLocalizedMessage();

			if (messageText == null)
				messageText = de.getClass().getName();

			buffer.append(": "); //$NON-NLS-1$
			buffer.append(messageText);
		}

		return buffer.toString();
	}

	/**
	 * Figure out the value to display for the given variable.
	 */
	private String getVariableValue(IFlexVariable variable, boolean includeValueType)
	{
		IFlexValue value;
		String type;
		String displayValue;

		try
		{
			// A variable that no longer exists shows an empty value rather than an error.
			value = (IFlexValue) variable.getValue();
			type = ""; //$NON-NLS-1$
		}
		catch (DebugElementNoLongerExistsException e)
		{
			// No variable, so no value.
			return ""; //$NON-NLS-1$
		}

		try
		{
			// If the type lookup fails, type stays empty, so no type suffix is appended later.
			type = value.getReferenceTypeName();
		}
		catch (DebugException e)
		{
		}

		// If it's XML but not a FlexXMLValue, just display the reference type.
		if ("XML".equals(type) && !(value instanceof FlexXMLValue))
			return type;

		displayValue = value.getDisplayValue(false, m_displayQualifiedTypeNames, m_displayHex, true);

		StringBuffer retVal = new StringBuffer();
		retVal.append(displayValue);

		// If there is a value and the type was requested, append the type
		// unless the Flash value type is one of 3, 4 or 5.
		if (displayValue.length() > 0 && includeValueType && (value instanceof FlexValue))
		{
			FlexValue flexValue = (FlexValue) value;
			// The suffix is skipped for variable types 3, 4 and 5 and for an empty or null type;
			// otherwise value abc of type T prints "abc : T".
			int nType = flexValue.getFlashVariableType();
			if (nType != 3
				&& nType != 5
				&& nType != 4
				&& type != null
				&& type.length() > 0)
			{
				retVal.append(" : ");//$NON-NLS-1$
				retVal.append(type);
			}
		}
		return retVal.toString();
	}

	/**
	 * Returns text if the given node is an XML node (an indexed XML child of an XML parent),
	 * or returns null otherwise.
	 */
	private String getTextIfXmlVariable(IFlexVariable variable)
	{
		// Only member variables that are array-indexed children of an XML value count. Any failure
		// leaves both flags false, so null is returned and the caller builds the normal name.
		if (variable instanceof FlexMemberVariable)
		{
			boolean thisNodeInvolvesXml = false;
			boolean parentNodeInvolvesXml = false;
			try
			{
				thisNodeInvolvesXml = variable.getValue().getReferenceTypeName().equals("XML"); //$NON-NLS-1$
				IFlexVariable parentVariable = (IFlexVariable)variable.getParent();
				parentNodeInvolvesXml = parentVariable != null && parentVariable.getValue().getReferenceTypeName().equals("XML"); //$NON-NLS-1$
			}
			catch (DebugElementNoLongerExistsException eex)
			{
			/* intentionally empty */ }
			catch (DebugException ex)
			{
				FlexDebugPlugin.log(ex);
			}
			if (thisNodeInvolvesXml && parentNodeInvolvesXml && variable.asArrayIndex() >= 0)
			{
				return getXmlText(variable);
			}
		}
		return null;
	}

	/**
	 * Returns true if the given variable is the direct child of a scope chain
	 */
	private boolean isScopeChainEntry(IFlexVariable variable)
	{
		// Checks only the immediate parent, so deeper descendants of a scope chain are labelled
		// normally.
		return variable.getParent() instanceof FlexScopeChainVariable;
	}

	/**
	 * Returns text if the given variable is a direct child of a scope chain, or null if the node is
	 * not such a variable.
	 */
	private String getTextIfScopeChainEntry(IFlexVariable variable)
	{
		if (isScopeChainEntry(variable))
		{
			IValue entryValue = null;
			try
			{
				entryValue = variable.getValue();
			}
			catch (DebugElementNoLongerExistsException eex)
			{
				/* intentionally empty */ }

			// A value that cannot be fetched, or is not a FlexValue, returns null, so the entry is
			// labelled like an ordinary variable.
			if (entryValue instanceof FlexValue)
			{
				FlexValue flexEntryValue = (FlexValue) entryValue;
				StringBuffer retVal = new StringBuffer();

				// Anything that is not a function-locals or object-members entry is labelled as
				// class statics; the assert checks that assumption only when assertions are
				// enabled.
				ScopeChainEntryType scopeEntryType = flexEntryValue.getScopeChainEntryType();
				if (scopeEntryType == ScopeChainEntryType.LOCALS_OF_FUNCTION)
				{
					retVal.append(Messages.getString("FlexDebugModelPresentation.scopeChainEntryOfTypeFunction_prependedToValueInVariablesView")); //$NON-NLS-1$
				}
				else if (scopeEntryType == ScopeChainEntryType.MEMBERS_OF_OBJECT)
				{
					retVal.append(Messages.getString("FlexDebugModelPresentation.scopeChainEntryOfTypeObject_prependedToValueInVariablesView")); //$NON-NLS-1$
				}
				else
				{
					assert scopeEntryType == ScopeChainEntryType.STATICS_OF_CLASS;
					retVal.append(Messages.getString("FlexDebugModelPresentation.scopeChainEntryOfTypeClass_prependedToValueInVariablesView")); //$NON-NLS-1$
				}

				retVal.append(flexEntryValue.getDisplayValue(false, m_displayQualifiedTypeNames, m_displayHex, true));
				return retVal.toString();
			}

		}
		return null;
	}

	/**
	 * Returns text for the given XML variable. An XML variable is defined as a variable whose
	 * datatype is XML and whose parent is also of type XML. <code>variable</code> must represent
	 * such a variable (though we don't bother to verify this).
	 */
	private String getXmlText(IFlexVariable variable)
	{
		// Stays empty when the variable has vanished.
		String retVal = ""; //$NON-NLS-1$
		try
		{
			IFlexValue xmlValue = (IFlexValue) variable.getValue();
			retVal = xmlValue.getXmlText(true);
		}
		catch (DebugElementNoLongerExistsException eex)
		{
			/* intentionally empty */ }

		return retVal;
	}

	/**
	 * Produces "expression = " followed by one of three things: an error message, a filler message
	 * while the value is null, or the value with an optional "(type) " prefix. A disabled
	 * expression also gets a trailing marker.
	 */
	private String getWatchExpressionText(IWatchExpression element)
	{
		StringBuffer str = new StringBuffer();
		str.append(element.getExpressionText()).append(" = "); //$NON-NLS-1$
		if (element.hasErrors())
		{
			str.append(Messages.getString("FlexDebugModelPresentation.ExpressionText_errorsDuringEvaluation")); //$NON-NLS-1$
		}
		else
		{
			try
			{
				IValue value = element.getValue();
				if (value == null)
					str.append(Messages.getString("FlexDebugModelPresentation.ExpressionText_fillerTextDuringEvaluation")); //$NON-NLS-1$
				else
				{
					if (m_includeValueType)
					{
						final String referenceTypeName = value.getReferenceTypeName();
						// Types reported as null or undefined are left out of the prefix.
						if (referenceTypeName != null && referenceTypeName.length() > 0 && !referenceTypeName.equals("null") && !referenceTypeName.equals("undefined"))
							str.append("(" + referenceTypeName + ") ");
					}

					// XML values print their markup, other Flex values their display form, and any
					// other value its plain value string.
					if (value instanceof FlexXMLValue)
						str.append(((FlexXMLValue)value).getXmlText(false));
					else if (value instanceof IFlexValue)
						str.append(((IFlexValue)value).getDisplayValue(false, m_displayQualifiedTypeNames, m_displayHex, false));
					else
						str.append(value.getValueString());
				}
			}
			catch (DebugException e)
			{
				FlexDebugPlugin.log(e);
				// The exception message takes the place of the value.
				str.append(e.getLocalizedMessage());
			}
		}
		if (!element.isEnabled())
			str.append(Messages.getString("FlexDebugModelPresentation.ExpressionDisabled")); //$NON-NLS-1$
		return str.toString();
	}

	/**
	 * A prefix/URL pair compared on both fields; the empty prefix stands for the default
	 * namespace, because extractNamespaces substitutes it for a missing prefix.
	 */
	private static class Namespace
	{
		public String prefix;
		public String url;

		public Namespace(String newPrefix, String newUrl)
		{
			prefix = newPrefix;
			url = newUrl;
		}

		public int hashCode()
		{
			return prefix.hashCode() + url.hashCode();
		}

		public boolean equals(Object obj)
		{
			Namespace that = (Namespace)obj;
			if (that == null ||
				!this.prefix.equals(that.prefix) ||
				!this.url.equals(that.url))
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Takes the given xml text and returns it to you with namespace declarations stripped off
	 * iff those namespaces already exist with the same URL in the given list of already set
	 * namespaces; declarations that are not yet in effect are kept and added to the list.
	 *
	 * @param xmlText - node text from which to extract namespaces from; will not be modified
	 * @param sequentialXmlNamespaces - a list of namespaces that are currently in effect from parent
	 * xml nodes. This list is sequential with the highest parent at the front
	 * of the list and the most recently declared at the back. Newly declared namespaces are
	 * appended to it.
	 *
	 * @return a stripped version of xmlText (ie, with redundant ns declarations extracted)
	 */
	private String extractNamespaces(String xmlText, List sequentialXmlNamespaces)
	{
		boolean addNamespace = false;
		StringBuffer sb = new StringBuffer();
		int strippedXmlEnd = 0;
		final Matcher isNsMatcher = xmlnsAttribute.matcher(xmlText);
		// Text with no declarations is returned unchanged, without building a copy.
		if (!isNsMatcher.find())
			return xmlText;
		do
		{
			String prefix = isNsMatcher.group(PREFIX_GROUP);
			if (prefix == null)
				prefix = "";
			String url = isNsMatcher.group(URL_GROUP);
			Namespace ns = new Namespace(prefix,  url);
			addNamespace = true;
			// Searches from the innermost declaration outward, and the first entry with the same
			// prefix decides. If it also has the same URL the declaration is redundant; otherwise
			// it is a redeclaration and is kept. E.g. with [("",A),("x",B)] in scope, ' xmlns="A"'
			// is stripped, while ' xmlns:x="C"' is kept and ("x",C) is appended.
			for (int i = sequentialXmlNamespaces.size() - 1; i >= 0; i--)
			{
				Namespace xmlNS = (Namespace) sequentialXmlNamespaces.get(i);
				if (xmlNS.equals(ns))
				{
					addNamespace = false;
					break;
				}
				else if (xmlNS.prefix.equals(ns.prefix))
				{
					break;
				}
			}
			if (!addNamespace)
			{
				// Copies the text between the previous removed declaration and this one, then
				// skips past the match, leading space included.
				sb.append(xmlText.substring(strippedXmlEnd, isNsMatcher.start()));
				strippedXmlEnd = isNsMatcher.end();
			}
			else
			{
				sequentialXmlNamespaces.add(ns);
			}
		} while (isNsMatcher.find());
		// Appends the tail after the last removed declaration, or the whole text if none was
		// removed.
		sb.append(xmlText.substring(strippedXmlEnd));
		return sb.toString();
	}

	/**
	 * Fetch the entire specified XML value contents, appending them to the passed-in buffer.
	 * @param value IValue source to display
	 * @param buffer buffer to append the XML text to
	 * @throws DebugException
	 */
	private void appendXML(IValue value, StringBuffer buffer, int nestLevel, List sequentialXmlNamespaces) throws DebugException
	{
		// Top-level calls pass null and get a fresh in-scope list; recursive calls all share one
		// list.
		if (sequentialXmlNamespaces == null)
			sequentialXmlNamespaces = new ArrayList();

		// Two spaces per nesting level.
		for (int i = 0; i < nestLevel; i++)
			buffer.append("  ");

		IFlexValue fxValue = (IFlexValue) value;

		String xmlText = fxValue.getXmlText(false);
		String xmlNodeKind = fxValue.getXmlNodeKind();

		// Only element nodes have declarations stripped. The size difference records how many
		// entries this node pushed, so the loop at the end pops exactly those after the children
		// are done, and siblings never see them.
		int numNsToRemove = sequentialXmlNamespaces.size();
		if (xmlNodeKind != null && xmlNodeKind.equals("element"))
			xmlText = extractNamespaces(xmlText, sequentialXmlNamespaces);
		numNsToRemove = sequentialXmlNamespaces.size() - numNsToRemove;

		buffer.append(xmlText);
		IVariable vars[] = value.getVariables();

		// Have we found sub-elements?
		boolean haveElements = false;
		for (int i = 0; i < vars.length; i++)
		{
			// Include array-type variables
			IFlexVariable fvar = (IFlexVariable) vars[i];
			// Only array-indexed children are child nodes; other members of the value are skipped.
			if (fvar.asArrayIndex() >= 0)
			{
				buffer.append('\n');
				appendXML(vars[i].getValue(), buffer, nestLevel+1, sequentialXmlNamespaces);
				haveElements = true;
			}
		}

		// Closing tag?
		String tagName;
		// A closing tag is added only for markup with child nodes. The tag name runs from after
		// '<' to the first space, or to '>' if there is no space; e.g. '<item id="1">' gives
		// '</item>'.
		if (haveElements && xmlText.length() > 0 && xmlText.charAt(0) == '<')
		{
			// We've found an XML element with sub-elements; add a closing tag.
			int tagNameEnd = xmlText.indexOf(' ');
			if (tagNameEnd < 0)
				tagNameEnd = xmlText.indexOf('>');
			tagName = xmlText.substring(1, tagNameEnd);
			buffer.append('\n');
			for (int i = 0; i < nestLevel; i++)
				buffer.append("  ");
			buffer.append("</");
			buffer.append(tagName);
			buffer.append(">");
		}

		// remove the ns list entries added for this node
		while (numNsToRemove-- > 0)
			sequentialXmlNamespaces.remove(sequentialXmlNamespaces.size() - 1);
	}

	/* See appendXML, but appendXMLList can just call appendXML so it is rather dumb */
	private void appendXMLList(IValue value, StringBuffer buffer) throws DebugException
	{
		// Renders each array-indexed item at nesting level 0, separated by newlines with none
		// before the first; each item starts with its own empty namespace list.
		IVariable vars[] = value.getVariables();

		// Have we found sub-elements?
		boolean haveElements = false;
		for (int i = 0; i < vars.length; i++)
		{
			// Include array-type variables
			IFlexVariable fvar = (IFlexVariable) vars[i];
			if (fvar.asArrayIndex() >= 0)
			{
				if (haveElements)
					buffer.append('\n');
				else
					haveElements = true;
				appendXML(fvar.getValue(), buffer, 0, null);
			}
		}
	}

	/**
	 * Decides by reference type name: XML and XMLList details are rendered off the calling thread
	 * in a job, and anything else is rendered synchronously. If the type lookup fails, the name
	 * stays empty and the plain branch is taken.
	 */
	public void computeDetail(final IValue value, final IValueDetailListener listener)
	{
		String referenceTypeName = "";
		try
		{
			referenceTypeName = value.getReferenceTypeName();
		}
		catch (DebugException ex)
		{ /* intentionally empty */
		}

		final boolean isXML = referenceTypeName.equals("XML");
		final boolean isXMLList = referenceTypeName.equals("XMLList");

		if (isXML || isXMLList)
		{
			// Compute the XML detail for the viewer in a background job.
			final String jobDescription = Messages.getString("FlexDebugModelPresentation.0"); //$NON-NLS-1$
			Job computeJob = new Job(jobDescription)
			{
				protected IStatus run(IProgressMonitor monitor)
				{
					StringBuffer buffer = new StringBuffer();
					monitor.beginTask(jobDescription, 100);

					try
					{
						if (isXML)
						{
							appendXML(value, buffer, 0, null);
						}
						else
						{
							assert isXMLList;
							appendXMLList(value, buffer);
						}
					}
					catch (DebugElementNoLongerExistsException eex)
					{
						/* intentionally empty */ }
					catch (DebugException ex)
					{
						return ex.getStatus();
					}
					finally
					{
						monitor.done();
						// The listener is notified from the finally block, so it always receives
						// whatever text was built, even after a vanished element or a
						// DebugException.
						listener.detailComputed(value, buffer.toString());
					}

					return Status.OK_STATUS;
				}
			};

			// Turn off the UI for this job--we don't want to get in the
			// user's way.
			computeJob.setSystem(true);
			computeJob.schedule();
		}
		else
		{
			// Not XML: just return the value's string.
			String detail = "";
			// A scope-chain container gets an empty detail; any failure to read the value string
			// is logged and also leaves the detail empty.
			if (!(value instanceof FlexScopeChainVariable))
			{
				try
				{
					detail = value.getValueString();
				}
				catch (DebugException de)
				{
					FlexDebugPlugin.log(de);
				}
			}
			listener.detailComputed(value, detail);
		}
	}

	/**
	 * Resolves a workspace file from an IFile or from a line breakpoint's marker resource. A
	 * breakpoint on a non-file resource throws ClassCastException, which is swallowed and leaves
	 * null. Local files outside the workspace open through FlexProjectlessFileInput; native
	 * placeholders have no editor input.
	 */
	public IEditorInput getEditorInput(Object element)
	{
		IFile file = null;

		if (element instanceof NativeSourcePlaceholder)
			return null;
		else if (element instanceof IFile)
			file = (IFile) element;
		else if (element instanceof ILineBreakpoint)
		{
			ILineBreakpoint lineBreakpoint = (ILineBreakpoint) element;
			try
			{
				file = (IFile) lineBreakpoint.getMarker().getResource();
			}
			catch (ClassCastException ccex)
			{
			}
		}

		if (file != null)
			return new FileEditorInput(file);
		else if (element instanceof LocalFileStorage)
			return new FlexProjectlessFileInput(((LocalFileStorage) element).getFile());
		else
			return null;
	}

	/**
	 * Returns the workbench's default editor for the input's name, or null when none is
	 * registered. The placeholder check runs first because getEditorInput returns no input for it.
	 */
	public String getEditorId(IEditorInput input, Object element)
	{
		if (element instanceof NativeSourcePlaceholder)
			return null;

		IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(input.getName());
		if (desc != null)
			return desc.getId();
		return null;
	}

	public Color getForeground(Object element)
	{
		if (element instanceof IFlexVariable)
			return getVariableForeground((IFlexVariable) element);
		else if (element instanceof FlexThread)
			return getThreadForeground((FlexThread) element);
		else if (element instanceof FlexStackFrame)
			return getStackFrameForeground((FlexStackFrame) element);
		return null;
	}

	/**
	 * Frames with no package and file name are shown in dark gray.
	 */
	private Color getStackFrameForeground(FlexStackFrame frame)
	{
		if (frame.getPackageAndFilename() == null)
			return colorCache.getSystemColor(SWT.COLOR_DARK_GRAY);
		else
			return null;
	}

	/**
	 * Red marks a live thread stopped on a fault, the same case getThreadText labels with the
	 * fault information.
	 */
	private Color getThreadForeground(FlexThread thread)
	{
		if (!thread.isTerminated() && thread.isSuspended() && thread.getFlexDebugTarget().getCurrentFault() != null)
			return colorCache.getSystemColor(SWT.COLOR_RED);
		return null;
	}

	private Color getVariableForeground(IFlexVariable element)
	{
		// Variables use the default foreground color.
		return null;
	}

	public Color getBackground(Object element)
	{
		return null;
	}

	/**
	 * Switches an MXML editor to its code editor; returning false leaves annotation to the debug
	 * UI's default handling.
	 */
	public boolean addAnnotations(IEditorPart part, IStackFrame thread)
	{
		if (part instanceof MXMLEditor)
			((MXMLEditor)part).activateCodeEditor();
		return false;
	}

	public void removeAnnotations(IEditorPart part, IThread thread)
	{
		// nothing to do
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		updatePrefs();
	}

	/**
	 * The value-type flag comes from the attributes map, and the qualified-name and hex flags come
	 * from the plugin preference store; labels computed afterwards use the new values.
	 */
	private void updatePrefs()
	{
		m_includeValueType = getBooleanPreference(DISPLAY_VARIABLE_TYPE_NAMES);
		IPreferenceStore prefStore = FlexDebugUIPlugin.getDefault().getPreferenceStore();
		m_displayQualifiedTypeNames = prefStore.getBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.showQualifiedNames");
		m_displayHex = prefStore.getBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.displayHex");
	}
}
