package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.references.IResolvedQualifiersReference;
import org.apache.flex.compiler.definitions.references.ReferenceFactory;
import org.apache.flex.compiler.internal.scopes.ASProjectScope;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.scopes.IDefinitionSet;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.internal.common.CompilerGuava;
import com.google.common.collect.Iterables;
import java.util.Collection;

/**
 * ASDocLink - class responsible for resolving asdoc link names
 * to definitions.
 */
public class ASDocLink
{
    private boolean fInit = false;
    private String fURI;

    /**
     * A null URI is stored as the empty string so later string calls cannot fail on null.
     */
    public ASDocLink(String uri)
    {
        if (uri == null || uri.length() == 0)
            fURI = "";
        else
        fURI = uri;
    }



    /**
     * This method will resolve the URI using the following logic. - First, it
     * will massage the URI into a qualified class or interface name followed by
     * a # sign. If the URI was a reference to a global class, then just the
     * class name. Next it will check to see what type of formatting the URI
     * has. 1) ClassOrInterface.xml - means this is a reference to a class or
     * interface. Resolve it's qualified name. 2) ClassOrInterface.xml#XXX -
     * where XXX is a valid variable/accessor/function name in
     * ClassOrInterface. 3) ClassOrInterface.xml#XXX() (function)
     * ClassOrInterface.xml#XXX (variable or accessor) - where XXX is a valid
     * function/variable name in ClassOrInterface.
     * Everything before the # sign is the qualified class or
     * interface name; Everything after the # sign is the variable or function
     * in the class specified. Links ending in .htm or .html are not resolved.
     * @param context - this is the definition that contains the asdoc
     * comment. @param project - the project used for resolution. @return the
     * resolved definition, or null.
     */
    public IDefinition resolveLink(IDefinition context, ICompilerProject project)
    {
        // Trimming at the first whitespace is done once and changes fURI itself, so getASDocLink
        // returns the trimmed form after the first resolve. For example "Foo#bar see also" becomes
        // "Foo#bar".
        if (!fInit)
        {
            int i = 0;

            // strip off anything after a space.
            // this is how some things are documented.
            for (i = 0; i < fURI.length(); ++i)
            {
                if (Character.isWhitespace(fURI.charAt(i)))
                    break;
            }

            if (i > 0)
                fURI = fURI.substring(0, i);
            fInit = true;
        }

        // Quoted text is taken as plain prose, not a link.
        if (fURI.startsWith("\"") || fURI.startsWith("'"))
            return null;

        String address = fURI;
        if (fURI.startsWith("asdoc://"))
        {
            address = address.substring("asdoc://".length());
        }
        else if (fURI.startsWith("asdoc:%23"))
        {
            address = "#" + address.substring("asdoc:%23".length());
        }
        // Take out the leading protocol. We are only interested in the
        // qualified name.
        if (address.startsWith("http://"))
        {
            return null; // not an internal reference.
        }
        else if (address.startsWith("file://"))
        {
            address = address.substring("file://".length() + 1);
        }

        // There is a case where the address looks like
        // "../reference/LocaleSorter.html#andSort()"
        // which needs to be handled as well.
        if (address.endsWith("/"))
        {
            // we need to strip off the trailing slash. Something like "Foo/"
            address = address.substring(0, address.length() - 1);
        }
        // A ".." after the first character becomes ".#", so "pkg..member" reads as "pkg.#member";
        // a leading ".." is left alone.
        if (address.indexOf("..") > 0)
        {
            address = address.replaceAll("\\.\\.", "\\.#");
        }

        if(address.endsWith(".htm") || address.endsWith(".html"))
        {
            return null;
        }

        // For example "pkg/Foo/#bar" becomes "pkg/Foo#bar" before the remaining slashes are
        // handled.
        if (address.indexOf("/#") != -1) {
            // drop the extra hierarchy level in front of the # sign
            address = address.replace("/#", "#");
        }

        if (address.indexOf("/") > 0)
        {
            // replace every "/" with "#"
            address = address.replaceAll("/", "#");
        }

        // is # there?
        int poundSignIndex = address.indexOf('#');
        // A single leading "#" names a member of the context type and is handled later; it is
        // stripped here only when another "#" follows.
        if (poundSignIndex == 0 && address.lastIndexOf('#') != 0)
        {
        	// this means the # was found in front of the address.
            // based on internal specs, this is fine to find the definition
            // which
            // is on the package level. We will only do this if we haven't found
            // a
            // second one (such as @mx_internal#getHashTable#SPC)
            address = address.substring(1);
            poundSignIndex = address.indexOf('#');
        }

        if (poundSignIndex > 0)
        {
            // # is in the link after the fully qualified class.
            // Ohh - wait. This might be a reference to a global function or
            // variable....style is "global.function.XXX"
            String definitionName = address.substring(0, poundSignIndex);
            // Resolves the ".xml" forms: "pkg.Foo.xml#bar()" becomes "pkg.Foo.bar", which is
            // looked up as a function, while "pkg.Foo.xml#bar" is looked up as a class or
            // interface.
            if (definitionName.endsWith(".xml")) {

                definitionName = definitionName.substring(0,
                        definitionName.length() - 4);

                if (address.lastIndexOf('#') == poundSignIndex)
                {
                    // cases 2 and 3
                    String linkAddress = address;
                    address = address.replace(".xml#", ".");

                    int oldLen = address.length();
                    address = address.replace("(", "");
                    address = address.replace(")", "");
                    // A failed lookup here does not return; it falls through to the general member
                    // resolution below.
                    if(oldLen != address.length()) // parentheses were removed, so this is a function reference.
                    {
                        IFunctionDefinition fd = getFunctionDefinition(project, address);
                        if(fd != null)
                        {
                            return fd;
                        }
                    }
                    else    // way to get variable and class definition
                    {
                        IDefinition definition = resolveClassOrInterface(project, context, address);
                        if (definition != null)
                        {
                            return definition;
                        }
                    }
                    address = linkAddress;
                } else {    // Old asdoc style
                    String globalPrefixStr = "#global";
                    int globalIndex = address.indexOf(globalPrefixStr);
                    if (globalIndex != -1) {
                        // take the name after "#global" and strip the parentheses
                        String tmpdef = address.substring(globalIndex + globalPrefixStr.length() + 1);
                        tmpdef = tmpdef.replace("(", "");
                        tmpdef = tmpdef.replace(")", "");
                        return getFunctionDefinition(project, tmpdef);
                    }else{
                        address = address.replace(".xml#", ".");
                        poundSignIndex = address.indexOf('#');
                        definitionName = address.substring(0, poundSignIndex);
                    }
                }
            }
            // A name ending in "." means a package-level function, for example "pkg.#fn()" becomes
            // "pkg.fn".
            if (definitionName.endsWith("."))
            {
                // Look for {global-definition}.{function-name}
                String tmpdef = address.replaceAll("#", "");
                int parenIndex = tmpdef.indexOf('(');
                if (parenIndex != -1)
                {
                    tmpdef = tmpdef.substring(0, parenIndex);
                }

                IFunctionDefinition fd = getFunctionDefinition(project, tmpdef);
                if (fd != null)
                {
                    return fd;
                }

                return null;
            }
            if (definitionName.compareTo("global") == 0 ) // Old asdoc style
            {
                int parenIndex = address.indexOf('(');
                // The bounds check keeps substring in range when "#" is the last character; the
                // name is then just "#".
                String tmpdef = address.substring( (poundSignIndex + 1) < address.length() ? (poundSignIndex+1) : poundSignIndex,
                        (parenIndex == -1)?address.length():parenIndex);

                return   getFunctionDefinition(project, tmpdef);
            }
            // Resolves "Class#member", where a trailing "()" on the member selects functions,
            // otherwise variables.
            IDefinition retVal = resolveFunctionOrVariable(project, context, definitionName,
                    address.substring( (poundSignIndex + 1) < address.length() ? (poundSignIndex+1) : poundSignIndex));
            // Retries with the whole text joined as "Class.member" and searched as a class or
            // interface name, for when the class part alone is not qualified.
            if (retVal == null)
            {
                // If this is a function or variable in a class, then it is possible
                // that the class is not fully qualified. try to resolve the class
                // itself.
                ASDefinitionFilter filter = new ASDefinitionFilter(
                        ASDefinitionFilter.ClassificationValue.CLASSES_AND_INTERFACES,
                        ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                        ASDefinitionFilter.AccessValue.ALL, new DefinitionFilterContext(
                                context));
                IASScope scope = project.getScope();
                if (scope != null)
                {
                    StringBuilder qName = new StringBuilder();
                    qName.append(definitionName);
                    qName.append(".");
                    qName.append(address.substring((poundSignIndex + 1) < address.length() ? (poundSignIndex+1) : poundSignIndex));

                    retVal = ASScopeUtils.findDefinitionByName(scope, project, qName.toString(), filter);
                }

                if (retVal != null)
                {
                    return retVal;
                }

            }
            else
            {
                return retVal;
            }
            // failed to resolve the link. return null.
            return null;
        }
        else if (poundSignIndex == 0)
        {
            // this case is when the # is at the beginning of the link. this is
            // a case were the variable name itself is used as the anchor name.
            ITypeDefinition contextdef = null;
            // The leading "#" form needs an enclosing type; a null context throws here.
            if (context instanceof ITypeDefinition)
            {
                contextdef = (ITypeDefinition) context;
            }
            else
            {
                contextdef = (ITypeDefinition) context
                        .getAncestorOfType(ITypeDefinition.class);
            }
            if (contextdef != null)
            {
                String tmp = address.substring(poundSignIndex + 1);

                IDefinition retVal = resolveFunctionOrVariable(project, contextdef, tmp);
                if (retVal != null)
                {
                    return retVal;
                }

                // this is the case when a link is a reference
                // to a class
                int slashIdx = tmp.indexOf('/');
                // A slash at index 0 is treated like no slash.
                if(slashIdx <= 0)   // no slash
                {
                    return resolveClassOrInterface(project, context, tmp);
                }
                else
                {
                    String definitionName = tmp.substring(0, slashIdx);
                    if (definitionName.compareTo("global") == 0 ) // Old asdoc style
                    {
                        int parenIndex = tmp.indexOf('(');
                        String tmpdef = tmp.substring(slashIdx+1,(parenIndex == -1)?tmp.length():parenIndex);
                        return   getFunctionDefinition(project, tmpdef);
                    }
                    String tmpstr = tmp.substring(slashIdx + 1, tmp.length());
                    retVal = resolveFunctionOrVariable(project, context,definitionName, tmpstr);
                    if(retVal != null)
                        return retVal;
                }
            }
        }
        else
        {
            // this case wouldn't work for global functions/variables
            // case 1. resolve just the class or interface
            IDefinition retVal = resolveClassOrInterface(project, context, address);
            if (retVal != null)
            {
                return retVal;
            }

            int lastDotIndex = address.lastIndexOf('.');
            if (lastDotIndex > 0)
            {
                // this should be a function or variable within a class or
                // interface.
                String namespace = address.substring(0, lastDotIndex);
                String name = address.substring(lastDotIndex + 1, address.length());

                ASDefinitionFilter filter = new ASDefinitionFilter(
                        ASDefinitionFilter.ClassificationValue.CLASSES_AND_INTERFACES,
                        ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                        ASDefinitionFilter.AccessValue.ALL, context);
                IASScope scope = project.getScope();
                if (scope != null)
                {
                    IDefinition definition = ASScopeUtils.findDefinitionByName(scope,
                            project, namespace.toString(), filter);
                    if (definition != null)
                    {
                        // The filter allows only classes and interfaces, so the result is taken to
                        // be a type definition.
                        ITypeDefinition td = (ITypeDefinition) definition;
                        return resolveFunctionOrVariable(project, td, name);
                    }
                }
            }
        }
        return null;
    }



	/**
	 * An unqualified name is first looked up in the context's own package; if that fails, the
	 * plain reference is used.
	 */
	private IDefinition resolveGlobalDefinition(ICompilerProject project, IDefinition context, String name)
	{
		IWorkspace compilerWorkspace = project.getWorkspace();
		IResolvedQualifiersReference ref = ReferenceFactory.packageQualifiedReference(compilerWorkspace, name, false);
		// getQualifiers() is typed with the compiler bundle's own Guava, which the program's class
		// loader cannot link to: it is read by reflection, as the Set it is.
		Collection<?> qualifiers = (Collection<?>) CompilerGuava.call(ref, IResolvedQualifiersReference.class, "getQualifiers"); //$NON-NLS-1$
		assert qualifiers.size() == 1;

		INamespaceDefinition qualifier = (INamespaceDefinition) Iterables.getOnlyElement(qualifiers);
		if (qualifier.getURI().isEmpty())
		{
			String packageName = context.getPackageName();
			IResolvedQualifiersReference samePackageRef = ReferenceFactory.packageQualifiedReference(compilerWorkspace, packageName, ref.getName(), true);

			IDefinition defInSamePackage = samePackageRef.resolve(project);
			if (defInSamePackage != null)
			{
				return defInSamePackage;
			}
		}
		return ref.resolve(project);
	}

	private ITypeDefinition resolveClassOrInterface(ICompilerProject project, IDefinition context, String name)
	{
		IDefinition result = resolveGlobalDefinition(project, context, name);
		if (result instanceof ITypeDefinition)
		{
			return (ITypeDefinition)result;
		}
		return null;
    }



    private IDefinition resolveFunctionOrVariable(
            ICompilerProject project,
            IDefinition context,
            String qualifiedClassName,
            String localName)
    {
        ITypeDefinition td = resolveClassOrInterface(project, context, qualifiedClassName);
        if(td == null)
            return null;
        return resolveFunctionOrVariable(project, td, localName);
    }

    private IDefinition resolveFunctionOrVariable(
            ICompilerProject project,
            ITypeDefinition td,
            String localName)
    {
        // a trailing "()" marks a function, anything else a variable.
        ASDefinitionFilter.ClassificationValue cvalue = null;
        String name = localName;
        // Only an exact trailing "()" marks a function; "foo(int)" is searched as a variable named
        // "foo(int)".
        if (localName.endsWith("()"))
        {
            cvalue = ASDefinitionFilter.ClassificationValue.FUNCTIONS;
            name = localName.substring(0, localName.indexOf('('));
        }
        else
        {
            cvalue = ASDefinitionFilter.ClassificationValue.VARIABLES;
        }
        ASDefinitionFilter filter = new ASDefinitionFilter(cvalue,
                ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
                ASDefinitionFilter.AccessValue.ALL, td);
        IDefinition def = MemberedDefinitionUtils.getMemberByName(td, project,
                name, filter);

        if (def != null)
        {
            return def;
        }

        return null;
    }

    public String getASDocLink()
    {
        return fURI;
    }

    /**
     * "pkg.#Foo" drops the "#" to give "pkg.Foo"; otherwise each "#" becomes ".", so
     * "pkg.Foo#bar()" gives "pkg.Foo.bar".
     */
    public String getNormalizedLink()
    {
        String retVal = null;

        if (fURI.indexOf(".#") > 0)
        {
            retVal = fURI.replaceAll("#", "");
        }
        else
        {
            retVal = fURI.replaceAll("#", ".");
        }
        retVal = retVal.replaceAll("\\(", "");
        retVal = retVal.replaceAll("\\)", "");

        return retVal;
    }

    public IFunctionDefinition getFunctionDefinition(
            ICompilerProject project, final String qname)
    {
        int idx = qname.lastIndexOf('.');
        String name = (idx != -1) ? qname.substring(idx + 1) : qname;
        // Only the project's own scope is searched, by simple name, and a match must have the
        // exact qualified name. A matching class returns its constructor.
        ASProjectScope scope = (ASProjectScope)project.getScope();
        IDefinitionSet defset = scope.getLocalDefinitionSetByName(name);

        int c = defset != null ? defset.getSize() : 0;
        for (int i = 0; i < c; i++)
        {
           IDefinition d = defset.getDefinition(i);
           if (d != null && d.getQualifiedName().equals(qname))
            {
                if (d instanceof IFunctionDefinition)
                    return (IFunctionDefinition)d;
                else if (d instanceof IClassDefinition)
                    return ((IClassDefinition)d).getConstructor();
            }
        }
        return null;
    }
}
