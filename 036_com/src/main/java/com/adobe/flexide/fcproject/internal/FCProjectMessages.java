/*
 * Turns resource-bundle keys and project-model objects into user-facing message text. Every lookup
 * goes through one bundle loaded when the class initializes. getString returns the raw text and
 * format runs it through MessageFormat; both return the key wrapped in exclamation marks when the
 * key is missing. The set, any and all helpers build on format and a comma join. The toUserStrings
 * overloads map arrays one element at a time, returning null for a null array and null for each
 * null element.
 */
package com.adobe.flexide.fcproject.internal;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNatureDescriptor;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * This class provides API for accessing the strings
 * in the Flash Catalyst project resource bundle.
 */
public class FCProjectMessages
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.fcproject.internal.FCProjectMessages"; //$NON-NLS-1$

	/**
	 * Loaded once during class initialization, so every call shares this bundle; if the bundle
	 * cannot be found, getBundle throws and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private FCProjectMessages()
	{
	}
	
	/**
	 * Retrieves the localized string for a given key.
	 * @param key The key
	 * @return The string object associated with the key, or !key! if not found
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key gives visible text such as "!Some.key!" instead of null, so callers
			// can always concatenate the result.
			return '!' + key + '!';
		}
	}
	
	/**
	 * Retrieves the localized string for a key, and format it according
	 * to the parameters.
	 * @param key The key
	 * @return The formatted string associated with the key, or !key! if not found
	 */
	public static String format(String key, Object... params)
	{
		try
		{
			// Placeholders such as {0} in the bundle text are filled from params in order.
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), params);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	private static String commaSeparate(Iterable<String> strs)
	{
		return StringUtil.join(", ", strs);
	}

	public static String set(Collection<String> strs)
	{
		// The count picks the bundle key: 0 uses Util.set.empty, 1 uses Util.set.one, and 2 or
		// more use Util.set.many, with the joined names passed as {0}.
		int size = strs.size();
		
		if (size == 0)
			return format("Util.set.empty");
		if (size == 1)
			return format("Util.set.one", commaSeparate(strs));

		return format("Util.set.many", commaSeparate(strs));
	}
	
	public static String set(String[] strs)
	{
		if (strs == null)
			return null;
		return set(Arrays.asList(strs));
	}
	
	public static String any(List<String> strs)
	{
		if (strs == null)
			return null;
		return addFinalConjunctiveWord(strs, "Util.or");
	}

	public static String any(Set<String> strs)
	{
		if (strs == null)
			return null;
		
		// Sorting a copy fixes the output order whatever the set's iteration order; for example,
		// {"b", "a"} is rendered as "a" followed by the or-formatted "b".
		List<String> sorted = new ArrayList<String>(strs);
		Collections.sort(sorted);
		return any(sorted);
	}

	public static String all(List<String> strs)
	{
		if (strs == null)
			return null;
		return addFinalConjunctiveWord(strs, "Util.and");
	}
	
	public static String dependencyChain(List<String> strs)
	{
		return StringUtil.join(" -> ", strs);
	}
	
	private static String addFinalConjunctiveWord(List<String> strs, String conjunctionKey)
	{
		// Works on a copy so the caller's list is not changed.
		List<String> moreStrs = new ArrayList<String>(strs);
		if (moreStrs.size() > 1)
		{
			int last = moreStrs.size() - 1;
			// Only the last entry is wrapped with the conjunction; ["x", "y", "z"] becomes "x, y,
			// " followed by the Util.or text for "z", while lists of zero or one entry get no
			// conjunction.
			moreStrs.set(last, format(conjunctionKey, moreStrs.get(last)));
		}
		return commaSeparate(moreStrs);
	}
	
	public static String designModelObjectToUserString(Object node)
	{
		// Uses a non-empty id first, as quoted text; otherwise the instance's class, then the
		// item's brief text; anything else goes through String.valueOf, which gives "null" for
		// null.
		if (node instanceof IMXMLItem)
		{
			String id = ((IMXMLItem)node).getID();
			if (id != null && id.length() > 0)
				return format("Util.quote", id);
		}
		
		if (node instanceof IInstance)
			return ((IInstance)node).getAsClass();

		if (node instanceof IMXMLItem)
			return ModelUtils.createBriefText((IDesignItem)node);
		
		return String.valueOf(node);
	}
	
	public static String rangeToString(Pair<String, Boolean> minInfo, Pair<String, Boolean> maxInfo)
	{
		// An inclusive bound (right value true) uses a square bracket and an exclusive bound a
		// parenthesis; a null bound means unbounded and shows "*". For example, min ("0", true)
		// with max null gives "[0, *)".
		String rangeStrMin = minInfo == null
			? "(*"
			: (minInfo.getRight() ? "[" : "(") + minInfo.getLeft();
		String rangeStrMax = maxInfo == null
			? "*)"
			: maxInfo.getLeft() + (maxInfo.getRight() ? "]" : ")");
		
		return rangeStrMin + ", " + rangeStrMax;
	}
	
	public static String propertyToClassPropertyString(IMXMLProperty prop)
	{
		String propertyName = prop.getPropertyName();
		IPropertyHolder holder = prop.getPropertyHolder();
		return propertyToClassPropertyString(holder, propertyName);
	}

	public static String propertyToClassPropertyString(IPropertyHolder holder, String propertyName)
	{
		// Without a holder, only the bare property name is shown.
		return holder != null
			? format("Util.classProperty", holder.getAsClass(), propertyName)
			: propertyName;
	}
	
	public static String[] toUserStrings(IPath[] paths)
	{
		if (paths == null)
			return null;
		return CollectionsUtil.map(Arrays.asList(paths), new CollectionsUtil.IMapFunction<IPath, String>()
		{
			public String apply(IPath input)
			{
				return input == null ? null : input.toString();
			}
		}).toArray(new String[0]);
	}
	
	public static String[] toUserStrings(IResource[] resources)
	{
		if (resources == null)
			return null;
		return CollectionsUtil.map(Arrays.asList(resources), new CollectionsUtil.IMapFunction<IResource, String>()
		{
			public String apply(IResource input)
			{
				// Resources are shown by their path relative to their project.
				return input == null ? null : input.getProjectRelativePath().toString();
			}
		}).toArray(new String[0]);
	}

	public static String toUserString(IResource resource)
	{
		// Reuses the array mapping, so a null resource yields null.
		IResource[] res = new IResource[1];
		res[0] = resource;
		return toUserStrings(res)[0];
	}
	
	public static String toUserString(IClassPathEntry cpe)
	{
		if (cpe == null)
			return null;
		return cpe.getValue();
	}
	
	public static String[] toUserStrings(ICommand[] buildSpec)
	{
		if (buildSpec == null)
			return null;
		return CollectionsUtil.map(Arrays.asList(buildSpec), new CollectionsUtil.IMapFunction<ICommand, String>()
		{
			public String apply(ICommand input)
			{
				return input == null ? null : input.getBuilderName();
			}
		}).toArray(new String[0]);
	}
	
	public static String[] toUserStrings(IProject[] projects)
	{
		if (projects == null)
			return null;
		return CollectionsUtil.map(Arrays.asList(projects), new CollectionsUtil.IMapFunction<IProject, String>()
		{
			public String apply(IProject input)
			{
				return input == null ? null : input.getName();
			}
		}).toArray(new String[0]);
	}
	
	public static String[] natureIdsToUserStrings(String[] natureIds)
	{
		if (natureIds == null)
			return null;
		return CollectionsUtil.map(Arrays.asList(natureIds), new CollectionsUtil.IMapFunction<String, String>()
		{
			public String apply(String input)
			{
				IProjectNatureDescriptor descriptor = ResourcesPlugin.getWorkspace().getNatureDescriptor(input);
				// A nature id the workspace has no descriptor for is shown as the raw id.
				return descriptor == null ? input : descriptor.getLabel();
			}
		}).toArray(new String[0]);
	}
}
