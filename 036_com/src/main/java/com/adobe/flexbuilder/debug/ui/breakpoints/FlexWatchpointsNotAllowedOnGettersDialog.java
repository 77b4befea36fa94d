package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpoint;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.ui.FlexDebugModelPresentation;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Shown when a watchpoint is asked for on a getter. It lists the parent's watchpoint-compatible
 * members so the user can pick a field instead, and pre-sets the filter to the most likely backing
 * field.
 */
public class FlexWatchpointsNotAllowedOnGettersDialog extends ElementListSelectionDialog
{
	// these patterns are used by the typical use case to derive the member name from
	// the getter name
	private static final Pattern allPattern = Pattern.compile(".*");
	/**
	 * Replacement templates applied to a full match of allPattern, where $0 is the whole getter
	 * name: "count" gives "_count", then "m_count". The first one that names an existing member
	 * wins, so order matters.
	 */
	private static final String[] m_getterPatterns =
	{
		"_$0",
		"m_$0",
	};

	private static class GetterLabelProvider extends LabelProvider
	{
		private static FlexDebugModelPresentation s_flexDebugModelPresentation =
			new FlexDebugModelPresentation();

		@Override
		public Image getImage(Object element)
		{
			return s_flexDebugModelPresentation.getImage(element);
		}

		@Override
		public String getText(Object element)
		{
			return s_flexDebugModelPresentation.getText(element);
		}
	}

	/**
	 * Keeps only members whose watchpoint status is OK, so an empty parent gives an empty array.
	 * Every kept member must be an IFlexVariable to be stored in the result array.
	 */
	private static IFlexVariable[] getMemberList(IValue parentValue) throws DebugException
	{
		IVariable[] allMembers = parentValue.getVariables();
		List<IVariable> filteredMembers = new ArrayList<IVariable>(allMembers.length);

		for (IVariable member : allMembers)
		{
			IStatus status = FlexWatchpoint.getWatchpointCompatibilityStatus(
				member, FlexWatchpoint.MessageLength.Terse);
			if (status.isOK())
			{
				filteredMembers.add(member);
			}
		}

		return filteredMembers.toArray(new IFlexVariable[filteredMembers.size()]);
	}

	/**
	 * Turns a glob filter into a regex matched against the whole name: ? is one character, * is
	 * any run, and everything else is literal. Example: "*foo" becomes ".*\Qf\E\Qo\E\Qo\E.*",
	 * which matches "_foo" and "m_fooBar".
	 */
	private Pattern convertFilterToRegex(String filter)
	{
		// the result
		StringBuilder regexPattern = new StringBuilder();
		// the source string
		StringBuilder sourceString = new StringBuilder(filter);
		// append a * to the pattern since a filter with a * appended to it is logically
		// the same as not having the * in the first place
		sourceString.append('*');

		// go through the filter source string one char at a time
		for (int i = 0; i < sourceString.length(); i++)
		{
			char c = sourceString.charAt(i);

			// a ? is equivalent to .
			if (c == '?')
			{
				regexPattern.append('.');
			}
			// a * is equivalent to .*
			else if (c == '*')
			{
				regexPattern.append(".*");
			}
			else
			{
				regexPattern.append(Pattern.quote(c + ""));
			}
		}

		return Pattern.compile(regexPattern.toString());
	}

	public FlexWatchpointsNotAllowedOnGettersDialog(Shell parent, IFlexVariable varWithGetter)
	{
		super(parent, new GetterLabelProvider());
		// Checked only when assertions are enabled; otherwise a variable without a getter goes
		// through the same path.
		assert varWithGetter.hasGetter();

		try
		{
			// create the dialog with the parent then fill in the details
			setTitle(Messages.getString("FlexWatchpointsNotAllowedOnGettersDialog.toggleWatchpointTitle")); //$NON-NLS-1$
			setMessage(MessageFormat.format(
				Messages.getString("FlexWatchpointsNotAllowedOnGettersDialog.toggleWatchpointMessage"), //$NON-NLS-1$
				varWithGetter.getName()));

			// build up a list of possible elements
			IFlexVariable[] memberList = getMemberList((IValue)varWithGetter.getParent());
			setElements(memberList);

			// build up a set of the members names - used to speed up lookups
			Set<String> memberSet = new HashSet<String>(memberList.length);
			for (IFlexVariable member : memberList)
			{
				memberSet.add(member.getName());
			}

			// we need to decide what our filter should be
			String getterName = varWithGetter.getName();
			String filter = null;

			// first try and match a getter to a variable's name
			Matcher matcher = allPattern.matcher(getterName);
			// ".*" matches any getter name without line terminators, so the templates are normally
			// tried.
			if (matcher.matches())
			{
				for (String getterPattern : m_getterPatterns)
				{
					// consider foo --> _foo
					String possibleMember = matcher.replaceFirst(getterPattern);
					if (memberSet.contains(possibleMember))
					{
						// we have a match
						filter = possibleMember;
						break;
					}
				}
			}

			// if we didn't find a filter, try seeing if any variables contain this one's name
			if (filter == null)
			{
				boolean foundMatch = false;
				// The filter with an implicit trailing * means "any member containing the getter
				// name". It is used only if some member matches, so the list never opens filtered
				// to nothing.
				String genericFilter = "*" + getterName; //$NON-NLS-1$
				Pattern genericPattern = convertFilterToRegex(genericFilter);

				for (String name : memberSet)
				{
					if (genericPattern.matcher(name).matches())
					{
						foundMatch = true;
						break;
					}
				}

				if (foundMatch)
				{
					filter = genericFilter;
				}
			}

			// With no filter, every compatible member is shown.
			if (filter != null)
			{
				// a filter was able to be created, set it so that only it will match
				setFilter(filter);
			}
		}
		catch (ClassCastException e)
		{
			// the model may not hold the expected types, e.g. a parent that isn't an IValue
			GlobalLog.log("Error displaying Add Watchpoint dialog", e); //$NON-NLS-1$
		}
		catch (DebugException e)
		{
			GlobalLog.log("Error displaying Add Watchpoint dialog", e); //$NON-NLS-1$
		}
	}

	public IFlexVariable getSelectedVariable()
	{
		Object[] result = getResult();

		// Only exactly one selected element yields a variable; cancel or an empty result gives
		// null.
		if (result != null && result.length == 1)
		{
			// not null, return the selection
			return (IFlexVariable)result[0];
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.ElementListSelectionDialog#createFilterText(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Text createFilterText(Composite parent)
	{
		Text filterText = super.createFilterText(parent);
    filterText.setData("name", "filterText");
		return filterText;
	}
}
