/*
 * Derives a "designer list schema" for an MXML item renderer. It finds every reference in the
 * renderer's file to the public `data` getter that spark ItemRenderer declares or inherits, and
 * maps each reference to the property or content item that holds it. It then checks each binding:
 * the value must parse as `data` or `data.Column`, the component/property pair must be in the
 * fixed bindable table, the property must not be state-specific, and the column must not be a
 * duplicate. Each rejected binding is reported to an error handler, and any error makes the schema
 * result null. Fixed schemas for wireframe lists and for lists with no renderer are also provided.
 */
package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentItem;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.InlineStatesEncoder;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.IXMLConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

public class FCDataListUtils
{
    /**
     * Kind of value a bindable property shows; text properties and image properties are listed
     * separately below.
     */
    public static enum BindablePropertyValueType
    {
        TEXT,
        IMAGE
    };

    /**
     * One found reference to `data`, reduced to the model item that contains it.
     */
    public static class ListBinding
    {
        IMXMLProperty boundProperty; // null means containing ItemRenderer content
        IMXMLItem contentReference; // the content of the ItemRenderer, or the boundProperty

        /**
         * Uses the property as its own content reference, so a bound property passed here must be
         * non-null for the assertion to hold.
         */
        private ListBinding(IMXMLProperty boundProperty)
        {
            this(boundProperty, boundProperty);
        }

        private ListBinding(IMXMLProperty boundProperty, IMXMLItem contentReference)
        {
            assert contentReference != null;
            this.boundProperty = boundProperty;
            this.contentReference = contentReference; 
        }
    } // class ListBinding

    /**
     * Returns one ListBinding per reference to `data` in the renderer's own file, in the order the
     * search index returns them; references inside a script block are dropped.
     */
    public static List<ListBinding> findBindingsInItemRenderer(IBaseMXMLModel itemRenderer)
    {
        List<ListBinding> bindings = new ArrayList<ListBinding>();

        // Locate the places in the current MXML file that reference
        // the data property of the item renderer.
        final String itemRendererIdentifier = "data";

        IPath file = itemRenderer.getTextProvider().getFile().getLocation();
        // A file scope limits the search to this renderer's file, so references in other files are
        // not picked up.
        SearchScope scope = SearchScope.createFileScope(file);        
        // Precondition: the model must not be in the middle of a notification batch, because
        // selections are looked up on it while the occurrences are converted.
        assert !((IDesignModelPrivate)itemRenderer).inNotificationBatch();
        // The code-model lock is held for the index lookups and for the conversion of every
        // occurrence; the list is returned from inside the lock.
        synchronized (CMFactory.getLockObject())
        {
            IProject cmProject = CMFactory.getManager().getProjectForFile(
                    scope.getPath());
            IClassNameIndex classNameIndex = 
                (IClassNameIndex)cmProject.getIndex("className");
            IClassDefinition classIItemRenderer = classNameIndex.getByQualifiedName(
                    "spark.components.supportClasses.ItemRenderer");
            // The filter matches only public getters, including inherited ones, so `data` resolves
            // to the getter as seen from ItemRenderer.
            IDefinition itemRendererDataObject = MemberedDefinitionUtils.
                getMemberByName(classIItemRenderer, cmProject.getCompilerProject(), itemRendererIdentifier,
                        new ASDefinitionFilter(
                                ASDefinitionFilter.ClassificationValue.GETTERS,
                                ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
                                ASDefinitionFilter.AccessValue.PUBLIC,
                                classIItemRenderer));
            
            ISearchIndex index = (ISearchIndex)cmProject.getIndex("searchIndex");
            IOccurrence[] occurrences = index.getOccurrences(itemRendererDataObject, scope,
                    SearchFilter.REFERENCES_FILTER);

            // A null result marks a reference inside a script block, and only non-null bindings
            // are kept.
            for (IOccurrence occurrence : occurrences)
            {
                ListBinding foundBinding = extractOccurrence(occurrence, itemRenderer);
                if (foundBinding != null) {
                    bindings.add(foundBinding);
                }
            }
            return bindings;
        }
    }

    /**
     * Maps the start offset of one occurrence to the MXML item around it: an attribute value
     * yields that attribute's property, and tag content yields the innermost selected item.
     */
    private static ListBinding extractOccurrence(IOccurrence occurrence, IBaseMXMLModel model)
    {
        IDocument document = model.getTextProvider().getDocument();
        MXMLOffsetInformation info;
        // Uses the editor document when the text provider has one, and otherwise reads from the
        // occurrence's file specification.
        if (document != null)
            info = new MXMLOffsetInformation(occurrence.getStart(), (IMXMLDataProvider) document);
        else
            info = new MXMLOffsetInformation(occurrence.getStart(), occurrence.getFileSpecification());

        // Case `<s:RichText text="{data.Name}"/>`: the reference sits in an attribute value, so
        // the attribute's span selects the tag that holds it.
        if (info.isInsideAttributeValue())
        {
            MXMLTagAttributeData attrInfo = info.getTagAttributeData();
            DesignModelSelection modelSelection = model.findSelection(attrInfo.getStart(),
                    attrInfo.getEnd());
            IMXMLItem firstElement = (IMXMLItem) modelSelection.getFirstElement();
            if (firstElement instanceof IPropertyHolder)
            {
                IPropertyHolder item = (IPropertyHolder) firstElement;
                String stateName = attrInfo.getStateName();
                // An empty state name means the attribute is not state-qualified, so it becomes
                // null and the plain property name is looked up; a non-empty state gives the
                // state-specific property name.
                if (stateName.length() == 0) {
                    stateName = null;
                }
                String propName = InlineStatesEncoder.getStateSpecificPropertyName(
                        attrInfo.getName(), stateName);
                IMXMLProperty prop = item.getProperty(propName);
                return new ListBinding(prop);
            } else {
                assert firstElement instanceof IMixedContentItem;
                // the binding is not inside a property; keep the content item as reference
                return new ListBinding(null, firstElement);
            }
        }
        else
        {
            // The reference is in element content, so the whole containing tag's span is used to
            // select the model item.
            MXMLTagData containingTag = info.getContainingTag();
            DesignModelSelection modelSelection = model.findSelection(containingTag.getStart(),
                    containingTag.getEnd());
            IMXMLItem firstElement = (IMXMLItem) modelSelection.getFirstElement();
            // The containing tag is itself a child-tag property, which becomes the bound property.
            if (firstElement instanceof IMXMLProperty) {
                return new ListBinding((IMXMLProperty)firstElement);
            } else {
                // The element name is compared with the core language's script tag name, so both a
                // namespace and a local name must match.
                XMLName scriptTagName = new XMLName(model.getNamespaceHelper().getCoreLanguage()
                        .resolveScript());
                if (firstElement.getName().equals(scriptTagName))
                {
                    // References to "data" inside a script block are ignored.
                    return null;
                }
                // the binding is not inside a property; keep the content item as reference
                return new ListBinding(null, firstElement);
            }
        }       
    }

    // If the given string has the right form, we'll parse it and return the
    // column name; otherwise, we'll return null.
    public static String parseColumnBinding(String binding)
    {
        assert binding != null;

        // Anything that is not a simple list binding yields null, which callers treat as a bad
        // column.
        if (!DataBindingUtils.isSimpleListBinding(binding))
        {
            return null;
        }

        binding = DataBindingUtils.getSimpleBindingTarget(binding);

        // split by ".", expecting either binding=="data" or binding=="data.Columns"
        // because the String.split() method takes a regular expression as
        // the separator argument, we need to escape the "."
        String[] parts = binding.split("\\.");

        // A target of `data` splits into ["data"] and returns the empty string, which marks a
        // binding to the whole item and is distinct from null; `data.Name` splits into
        // ["data","Name"] and returns "Name".
        if (parts.length == 1
            && parts[0].equals("data"))
        {
            return IXMLConstants.emptyString;
        }

        if (parts.length == 2)
        {
            return parts[1];
        }

        // Any other shape, such as `data.a.b`, returns null when assertions are off.
        assert false; // Should have caught this case in DataBindingUtils.isSimpleListBinding
        return null;
    }

    /**
     * A component class and property pair that may hold a list binding, with the kind of value it
     * shows.
     */
    public static class BindableProperty
    {
        // the column name is the key of DesignerListSchema.columns

        public final String componentQName;
        public final String propertyName;
        public final BindablePropertyValueType valueType;

        public BindableProperty(String componentQName,
                                String propertyName,
                                BindablePropertyValueType valueType)
        {
            this.componentQName = componentQName;
            this.propertyName = propertyName;
            this.valueType = valueType;
        }
    }; // class BindableProperty

    /**
     * Textual properties come first and image properties second; findBindableProperty returns the
     * first match in this order.
     */
    public static List<BindableProperty> getAllBindableProperties()
    {
        List<BindableProperty> result = new ArrayList<BindableProperty>();
        result.addAll(getTextualBindableProperties());
        result.addAll(getImageBindableProperties());
        return result;
    }

    /**
     * Shared instance, also used as the whole-item entry in the wireframe list schema.
     */
    private static BindableProperty richTextBindableProperty =
        new BindableProperty("spark.components.RichText",
                             "text",
                             BindablePropertyValueType.TEXT);

    public static List<BindableProperty> getTextualBindableProperties()
    {
        return Arrays.asList(richTextBindableProperty);
    }

    /**
     * A new instance is built on each call, so lookups compare fields, not identity.
     */
    public static List<BindableProperty> getImageBindableProperties()
    {
        return Arrays.asList(new BindableProperty(
            "spark.primitives.BitmapImage", "source", BindablePropertyValueType.IMAGE));
    }

    /**
     * Linear search that returns null when no pair matches; ("spark.components.RichText", "text")
     * returns the shared RichText instance.
     */
    public static BindableProperty findBindableProperty(
        String componentQName,
        String propertyName)
    {
        for (BindableProperty bp : getAllBindableProperties())
        {
            if (bp.componentQName.equals(componentQName)
                && bp.propertyName.equals(propertyName))
            {
                return bp;
            }
        }
        return null;
    }

    /**
     * Maps column names to the property each column is bound to.
     */
    public static class DesignerListSchema
    {
        // An empty string key is used to indicate a binding to
        // the whole data item.

        public final Map<String, BindableProperty> columns =
            new HashMap<String, BindableProperty>();
    }

    /**
     * Receives one callback for each binding that fails a check, plus one callback for mixing a
     * whole-item binding with column bindings.
     */
    public static interface IGetDesignerListSchemaErrorHandler
    {
        public void logDevListItemRendererStatefulBindingLocation(IMXMLProperty binding);
        public void logDevListItemRendererBadBindingLocation(IMXMLItem location);
        public void logDevListItemRendererBadBindingColumn(IMXMLProperty binding);
        public void logDevListItemRendererDuplicateBinding(IMXMLProperty binding, String column);
        public void logDevListItemRendererHeterogeneousColumns(IMXMLProperty binding);
    }

    /**
     * Discards every report; used when the caller passes no handler.
     */
    private static class NullDesignerListSchemaErrorHandler implements IGetDesignerListSchemaErrorHandler
    {
        public void logDevListItemRendererStatefulBindingLocation(IMXMLProperty binding) {}
        public void logDevListItemRendererBadBindingLocation(IMXMLItem location) {}
        public void logDevListItemRendererBadBindingColumn(IMXMLProperty binding) {}
        public void logDevListItemRendererDuplicateBinding(IMXMLProperty binding, String column) { }
        public void logDevListItemRendererHeterogeneousColumns(IMXMLProperty binding) {}
    }

    /**
     * Returns the schema only when every binding passes every check; otherwise it returns null
     * after reporting each problem.
     */
    public static DesignerListSchema getDesignerListSchemaForItemRenderer(
                  IBaseMXMLModel itemRenderer,
                  IGetDesignerListSchemaErrorHandler handler)
    {
      if (handler == null) {
          handler = new NullDesignerListSchemaErrorHandler();
      }

      boolean foundErrors = false;

      DesignerListSchema result = new DesignerListSchema();

      List<ListBinding> bindings = findBindingsInItemRenderer(itemRenderer);

        // With no references, the result is an empty schema, not null, and matches the schema for
        // a list with no item renderer.
        if (bindings.size() == 0)
        {
            return result;
        }

        // The loop does not stop at the first error, so every bad binding is reported before null
        // is returned.
        for (ListBinding bindingRecord : bindings)
        {
          boolean bindingOk = false;

          IMXMLProperty binding = bindingRecord.boundProperty;

          // A reference outside any property, such as text content, is reported as a bad location
          // through its content item.
          if (binding == null) {
              handler.logDevListItemRendererBadBindingLocation(bindingRecord.contentReference);
          } else {
            String componentQName = binding.getPropertyHolder().getAsClass();
            String propName = binding.getPropertyName();

            // The holder's class name and the property name choose the bindable entry; the value
            // is cast to String before it is parsed.
            String columnName = parseColumnBinding((String)binding.getValue());

            if (columnName != null)
            {
              BindableProperty bp = findBindableProperty(componentQName, propName);

              if (bp != null)
              {
                IBaseMXMLProperty baseProp = (IBaseMXMLProperty)StatefulMXMLModelFactory.getBaseItem(binding);
                // State is read from the base item, so a property whose base item has a state is
                // rejected.
                if (baseProp.getState() == null)
                {
                  // The first binding of a column wins; later ones are reported as duplicates and
                  // count as errors.
                  if (!result.columns.containsKey(columnName))
                  {
                      result.columns.put(columnName, bp);
                      bindingOk = true;
                  }
                  else
                  {
                      handler.logDevListItemRendererDuplicateBinding(binding, columnName);
                  }
                }
                else
                {
                    handler.logDevListItemRendererStatefulBindingLocation(binding);
                }
              }
              else
              {
                  handler.logDevListItemRendererBadBindingLocation(binding);
              }
            }
            else
            {
                handler.logDevListItemRendererBadBindingColumn(binding);
            }
          }

          if (!bindingOk) {
              foundErrors = true;
          }
        }

        // A binding to the whole data item cannot be mixed with column bindings.
        if (result.columns.containsKey(""))
        {
            // Example: columns {"": RichText text, "Name": BitmapImage source} has size 2 and is
            // rejected. The "" entry came from a non-null bound property, so the search finds one,
            // though not always the binding that caused the conflict.
            if (result.columns.size() != 1) {
                IMXMLProperty referenceBinding = null;
                for (ListBinding bindingRecord : bindings)
                {
                    if (bindingRecord.boundProperty != null) {
                        referenceBinding = bindingRecord.boundProperty;
                        break;
                    }
                }
                handler.logDevListItemRendererHeterogeneousColumns(referenceBinding);
                foundErrors = true;
            }
        }

        // A partly filled schema is dropped on any error; callers get null.
        if (foundErrors) {
            return null;
        } else {
            return result;
        }
    }

    public static DesignerListSchema getDesignerListSchemaForWireframeList()
    {
        // The whole data item is bound to the text of a RichText.
        DesignerListSchema result = new DesignerListSchema();
        // A fixed schema: the empty-string key binds the whole data item to the RichText text
        // property.
        result.columns.put("", FCDataListUtils.richTextBindableProperty);
        return result;
    }

    public static DesignerListSchema getDesignerListSchemaForNoItemRenderer()
    {
        // An empty schema with no columns.
        return new DesignerListSchema();
    }

} // class FCDataListUtils
