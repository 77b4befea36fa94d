/*
 * Builds metadata descriptors in three shapes: a bare tag name, a name with one quoted value, or a
 * name with key/value pairs. Each descriptor renders itself as bracketed metadata text through
 * toXML. Each factory method picks one private subclass. A shared abstract base holds the tag name
 * and answers null for getSingleValue and getValue, so a subclass only overrides the lookups its
 * shape supports.
 */
package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;
import java.util.List;

/** Factory class to create an IMetadataDescriptor instance
 * based on the values given.
 */
public class MetadataDescriptorFactory
{

    public static IMetadataDescriptor createDescriptorWithNoValue(String metaTagName)
    {
        return new NoValueValuedDescriptor(metaTagName);
    }

    public static IMetadataDescriptor createDescriptorWithSingleValue(String metaTagName,
                                                                      String singleValue)
    {
        return new SingleValuedDescriptor(metaTagName, singleValue);
    }

    public static IMetadataDescriptor createDescriptorWithMultipleValues(String metaTagName,
                                                                         List<String> keys,
                                                                         List<String> values)
    {
        return new MultiValuedDescriptor(metaTagName, keys, values);
    }

    /**
     * Defaults both value lookups to null, so asking a descriptor for a kind of value it lacks
     * yields null rather than an error.
     */
    private abstract static class AbstractDescriptor implements IMetadataDescriptor
    {

        public AbstractDescriptor(String metaTagName)
        {
            this.metaTagName = metaTagName;
        }

        @Override
        public String getMetaTagName()
        {
            return metaTagName;
        }

        @Override
        public String getSingleValue()
        {
            return null;
        }

        @Override
        public String getValue(String key)
        {
            return null;
        }

        protected final String metaTagName;
    }

    private static class NoValueValuedDescriptor extends AbstractDescriptor
    {
        public NoValueValuedDescriptor(String metaTagName)
        {
            super(metaTagName);
        }

        @Override
        public String toXML()
        {
            // With the tag name Bindable this yields [Bindable].
            return new StringBuilder("[").append(getMetaTagName())
                                         .append("]")
                                         .toString();
        }
    }

    private static class SingleValuedDescriptor extends AbstractDescriptor
    {
        private final String value;

        public SingleValuedDescriptor(String metaTagName,
                                      String value)
        {
            super(metaTagName);
            this.value = value;
        }

        @Override
        public String getSingleValue()
        {
            return value;
        }

        @Override
        public String toXML()
        {
            // The value goes in verbatim between double quotes: the name Event with the value
            // change gives [Event("change")].
            return new StringBuilder("[").append(getMetaTagName())
                                         .append("(")
                                         .append("\"").append(value).append("\"")
                                         .append(")")
                                         .append("]").toString();
        }
    }

    private static class MultiValuedDescriptor extends AbstractDescriptor
    {
        private final List<String> keys;
        private final List<String> values;

        public MultiValuedDescriptor(String metaTagName,
                                     List<String> keys,
                                     List<String> values)
        {
            super(metaTagName);
            // keys and values are parallel lists, so pair i is keys[i] and values[i]. Copying both
            // into new ArrayLists keeps later changes to the caller's lists out of this
            // descriptor.
            assert(keys.size() == values.size());
            this.keys = new ArrayList<String>(keys);
            this.values = new ArrayList<String>(values);
        }

        @Override
        public String getValue(String key)
        {
            // indexOf finds the first equal key, so with a duplicate key the value of its first
            // occurrence wins. An absent key gives null.
            int idx = keys.indexOf(key);
            return idx >= 0 ? values.get(idx) : null;
        }

        @Override
        public String toXML()
        {
            StringBuilder result = new StringBuilder();
            result.append("[");
            result.append(getMetaTagName());

            // The flag writes "(" before the first pair and ", " before each later one. With keys
            // [name, type] and values [change, Event] under the tag Event the result is
            // [Event(name="change", type="Event")].
            boolean noParentheses = true;
            for( int i = 0; i < keys.size(); ++i )
            {
                if( noParentheses )
                {
                    result.append("(");
                    noParentheses = false;
                }
                else
                {
                    result.append(", ");
                }
                result.append(keys.get(i));
                result.append("=");
                result.append("\"");
                result.append(values.get(i));
                result.append("\"");
            }
            // The closing parenthesis appears only if one was opened, so an empty key list renders
            // as just [Name], the same as a no-value descriptor.
            if( !noParentheses )
            {
                result.append(")");
            }
            result.append("]");
            return result.toString();
        }
    }
}
