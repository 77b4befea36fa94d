/*
 * Builds one namespace declaration by reading tokens from a list iterator that the caller shares.
 * A type 11 token is taken as the prefix, a type 9 token as the namespace and as the end offset,
 * and a type 6 token ends the scan. The offsets and texts come from those two tokens. The
 * adaptable methods present the prefix, namespace, start and end as string attributes, and the
 * node has no children.
 */
package com.adobe.flexbuilder.codemodel.internal.css;

import org.apache.flex.compiler.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

import java.util.ListIterator;

public class CSSNamespaceData implements IAdaptableNode, ICSSNamespaceData
{
    public CSSNamespaceData(ListIterator<ICSSToken> tokenIterator)
    {
        boolean done = false;
        // The scan stops when the iterator runs out, so a declaration with no terminator keeps
        // whatever was seen so far.
        while (tokenIterator.hasNext() && !done)
        {
            ICSSToken token = tokenIterator.next();

            switch (token.getType())
            {
                case 6:
                    // The terminating token is consumed and not pushed back, and the end offset
                    // stays at the end of the namespace token.
                    done = true;
                    break;

                case 11:
                    fPrefixToken = token;
                    break;

                case 9:
                    fNamespace = token;
                    fEndOffset = fNamespace.getEnd();
                    break;

                default:
                    // Any other token ends the declaration. The end becomes that token's start,
                    // and previous() hands the token back so the caller reads it next.
                    done = true;
                    fEndOffset = token.getStart();
                    tokenIterator.previous();
                    break;
            }
        }
    }

    /**
     * @return Offset of the start of the namespace.
     */
    @Override
    public int getStart()
    {
        // Without a prefix token, the namespace starts at the namespace token.
        return fPrefixToken != null ? fPrefixToken.getStart() : fNamespace.getStart();
    }

    /**
     * @return Offset of the end of the namespace.
     */
    @Override
    public int getEnd()
    {
        return fEndOffset;
    }

    /**
     * @param offset - Offset to check.
     * @return true if the namespace contains the offset.
     */
    @Override
    public boolean contains(int offset)
    {
        return offset >= this.getStart() && offset <= this.getEnd();
    }

    @Override
    public ICSSToken getPrefixToken()
    {
        return fPrefixToken;
    }

    @Override
    public String getPrefix()
    {
        // An empty string, not null, is returned when no prefix was read.
        return fPrefixToken != null ? fPrefixToken.getText() : "";
    }

    @Override
    public ICSSToken getNamespaceToken()
    {
        return fNamespace;
    }

    @Override
    public String getNamespace()
    {
        String namespace = fNamespace != null ? fNamespace.getText() : "";

        // One pair of matching outer quotes is removed. For example "ns" or 'ns' gives ns, while a
        // value that opens with one kind of quote and closes with the other is returned unchanged.
        if ((namespace.startsWith("\"") && namespace.endsWith("\"")) || 
                (namespace.startsWith("'") && namespace.endsWith("'")))
            namespace = namespace.substring(1, namespace.length() - 1);

        return namespace;
    }
    
    @Override
    public String getAdaptableAttribute(String key)
    {
        if (key.equals("prefix"))
            return this.getPrefix();
        else if (key.equals("namespace"))
            return this.getNamespace();
        else if (key.equals("start"))
            return String.valueOf(this.getStart());
        else if (key.equals("end"))
            return String.valueOf(this.getEnd());

        // Any key not listed by getAdaptableAttributes gives null.
        return null;
    }

    @Override
    public String[] getAdaptableAttributes()
    {
        return new String[] {"prefix",
                             "namespace",
                             "start", 
                             "end"};
    }

    @Override
    public IAdaptableNode[] getAdaptableChildren()
    {
        return new IAdaptableNode[0];
    }

    @Override
    public String getAdaptableName()
    {
        return "CSSNamespaceData";
    }
    
    /** Token representing the prefix. */
    protected ICSSToken fPrefixToken;

    /** Token representing the namespace. */
    protected ICSSToken fNamespace;

    /** End offset. */
    private int fEndOffset;
}
