/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.impl;

import fiber.core.api.Annotated;

import java.util.LinkedHashMap;
import java.util.Map;

/** Annotation groups kept in insertion order; an emptied group is removed. */
public class AnnotatedImpl implements Annotated
{
	private final Map<String, Map<String, String>> annotationGroups = new LinkedHashMap<String, Map<String, String>>();

	public Map<String, Map<String, String>> getAnnotationGroups()
	{
		return annotationGroups;
	}

	public Map<String, String> getAnnotationGroup(String groupName)
	{
		return annotationGroups.get(groupName);
	}

	public String getAnnotationItem(String groupName, String itemName)
	{
		Map<String, String> group = annotationGroups.get(groupName);
		return group == null ? null : group.get(itemName);
	}

	public void setAnnotationGroup(String groupName, Map<String, String> items)
	{
		if (items == null)
		{
			annotationGroups.remove(groupName);
			return;
		}
		annotationGroups.put(groupName, new LinkedHashMap<String, String>(items));
	}

	public void setAnnotationItem(String groupName, String itemName, String value)
	{
		if (value == null)
		{
			removeAnnotationItem(groupName, itemName);
			return;
		}
		Map<String, String> group = annotationGroups.get(groupName);
		if (group == null)
		{
			group = new LinkedHashMap<String, String>();
			annotationGroups.put(groupName, group);
		}
		group.put(itemName, value);
	}

	public void removeAnnotationGroup(String groupName)
	{
		annotationGroups.remove(groupName);
	}

	public void removeAnnotationItem(String groupName, String itemName)
	{
		Map<String, String> group = annotationGroups.get(groupName);
		if (group == null)
			return;
		group.remove(itemName);
		if (group.isEmpty())
			annotationGroups.remove(groupName);
	}

	/** Copies every annotation of another definition onto this one. */
	public void copyAnnotations(Annotated other)
	{
		for (Map.Entry<String, Map<String, String>> e : other.getAnnotationGroups().entrySet())
			setAnnotationGroup(e.getKey(), e.getValue());
	}
}
