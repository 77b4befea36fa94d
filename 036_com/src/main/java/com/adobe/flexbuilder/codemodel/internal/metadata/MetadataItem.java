/*
 * Describes one metadata tag: its name, help text, source, the common attributes allowed
 * everywhere, and the extra attributes allowed in each named context. getAttributes merges one
 * context's attributes with the common ones and sorts them by getOrder. isValidAttribute,
 * getAttributeInfo and toString look only at the common attributes. setContexts and setAttributes
 * must be called before these methods, because the loops read both arrays without null checks.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexbuilder.codemodel.metadata.IAttributeInfo;
import com.adobe.flexbuilder.codemodel.metadata.IContext;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MetadataItem implements IMetadataItem {

    private String fName = null;
    private IAttributeInfo[] fCommonAttributes;
    private IContext[] fContexts;
    private String fHelpString = null;
    private String fSource;

    public MetadataItem() {

    }

    public String getName() {
        return fName;
    }

    public void setName(String fName) {
        this.fName = fName;
    }

    /**
     * Matches contexts by name. The break sits inside the null check, so a matching context with
     * null attributes is passed over and the search goes on. For example, with contexts [A(null),
     * A([x])], a request for A gives x.
     */
    public IAttributeInfo[] getAttributes(final ContextType context) {

        List<IAttributeInfo> attrs = new ArrayList<IAttributeInfo>();

        for (IContext ctx : fContexts) {

            if (ctx.getName().equals(context.getName())) {

                if (ctx.getAttributes() != null) {

                    for (IAttributeInfo attr : ctx.getAttributes()) {
                        attrs.add(attr);
                    }

                    break;
                }
            }
        }

        // Common attributes are added whether or not a context matched.
        for (IAttributeInfo attr : fCommonAttributes) {
            attrs.add(attr);
        }

        // Collections.sort is stable, so attributes with equal order keep insertion order. With a
        // context attribute and a common attribute both at order 0, the context attribute comes
        // first.
        Collections.sort(attrs, new Comparator<IAttributeInfo>() {
            public int compare(IAttributeInfo o1, IAttributeInfo o2) {
                if (o1.getOrder() < o2.getOrder()) {
                    return -1;
                } else if (o1.getOrder() > o2.getOrder()) {
                    return 1;
                }
                return 0;
            }
        });

        return attrs.toArray(new IAttributeInfo[0]);

    }

    public void setAttributes(IAttributeInfo[] attrs) {
        fCommonAttributes = attrs;
    }

    public IContext[] getContexts() {
        return fContexts;
    }

    public void setContexts(IContext[] contexts) {
        fContexts = contexts;
    }

    public String getHelp() {
        return fHelpString;
    }

    public void setHelp(String help) {
        fHelpString = help;
    }

    /**
     * Gives the name followed by the common attribute names, for example "Event(name, type)", or
     * "Event()" when there are none.
     */
    public String toString() {

        StringBuilder vals = new StringBuilder();
        for (IAttributeInfo info : fCommonAttributes) {
            vals.append(info.getName() + ", ");
        }
        // strip the trailing separator
        if (vals.length() >= 2) {
            vals.replace(vals.length() - 2, vals.length(), "");
        }
        return fName + "(" + vals.toString() + ")";
    }

    /**
     * Attributes that exist only in a context are not found here and give false. Attributes with a
     * null name are skipped, and a null argument gives false.
     */
    public boolean isValidAttribute(final String attr) {

        for (IAttributeInfo info : fCommonAttributes) {
            if (info.getName() != null && info.getName().equals(attr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first common attribute with that name, or null when none matches.
     */
    public IAttributeInfo getAttributeInfo(final String attr) {
        for (IAttributeInfo info : fCommonAttributes) {
            if (info.getName() != null && info.getName().equals(attr)) {
                return info;
            }
        }

        return null;
    }

    public String getSource() {
        return fSource;
    }

    public void setSource(final String source) {
        fSource = source;
    }
}
