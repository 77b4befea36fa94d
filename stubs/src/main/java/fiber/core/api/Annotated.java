/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.api;

import java.util.Map;

/** A definition carrying annotation groups (group name -> item name -> value). */
public interface Annotated
{
	Map<String, Map<String, String>> getAnnotationGroups();

	Map<String, String> getAnnotationGroup(String groupName);

	String getAnnotationItem(String groupName, String itemName);

	void setAnnotationGroup(String groupName, Map<String, String> items);

	void setAnnotationItem(String groupName, String itemName, String value);

	void removeAnnotationGroup(String groupName);

	void removeAnnotationItem(String groupName, String itemName);
}
