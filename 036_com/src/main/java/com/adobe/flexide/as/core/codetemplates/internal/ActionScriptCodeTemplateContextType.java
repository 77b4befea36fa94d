package com.adobe.flexide.as.core.codetemplates.internal;

import com.adobe.flexide.as.core.codetemplates.CodeTemplatesUtility;
import com.adobe.flexide.as.core.codetemplates.Messages;
import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplateContextType;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplateVariableResolver;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.jface.text.templates.TemplateVariableType;

/**
 * Implements the <code>ActionScript</code> context type.
 * 
 */
public class ActionScriptCodeTemplateContextType extends AbstractCodeTemplateContextType
{
    /**
     * Creates an <code>ActionScript</code> context type.
     * 
     * @param id
     *            the context type id
     * @param desciption
     *            the context type description
     */
    public ActionScriptCodeTemplateContextType(String id, String desciption)
    {
        super(id, desciption);
        // Global resolvers are added in addition to the ones from addResolvers.
        addGlobalResolvers();
    }

    /**
     * Resolves the specific variables like "enclosing_method", "file_name" etc.
     * 
     * @param buffer
     *            the template buffer
     * @param variablesTable
     *            variables table
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void resolvePreDefinedVariables(TemplateBuffer buffer, ICodeTemplateVariablesTable variablesTable)
    {
        TemplateVariable[] positionVariables = buffer.getVariables();

        for (int i = 0; i < positionVariables.length; i++)
        {
            TemplateVariable var = positionVariables[i];
            TemplateVariableType type = var.getVariableType();
            TemplateVariableResolver resolver = getResolver(type.getName());
            if (resolver instanceof CodeTemplateVariableResolver)
            {
                String varName = type.getName();

                // Each branch below reads one named attribute from the variables table; an absent
                // or mistyped attribute leaves the variable as the resolver set it.
                if ("values".equals(varName)) //$NON-NLS-1$
                {
                    List<String> params = type.getParams();
                    if (params.size() > 0)
                    { // Allow values if and only if parameters present
                        var.setValues(params.toArray(new String[params.size()]));
                    }
                }
                else if ("index".equals(varName)) //$NON-NLS-1$
                {
                    // Picks the first index name not already used: i, j, k, then i2, i3 and so on.
                    char indexChar = 'i';
                    int suffix = 2;
                    String s = Character.toString(indexChar);

                    // The "var" attribute maps type names to variable names; all of them count as
                    // taken, whatever their type.
                    Object data = variablesTable.getAttributeValue("var"); //$NON-NLS-1$
                    if (data instanceof HashMap)
                    {
                        HashMap<String, List<String>> ht = (HashMap<String, List<String>>) data;
                        Collection<List<String>> coll = ht.values();

                        ArrayList<String> allVars = new ArrayList<String>();
                        for (List<String> temp : coll)
                            allVars.addAll(temp);

                        // try i, j, k, then i2, i3, ... until an unused name is found
                        if (allVars.contains(s))
                        {
                            while (true)
                            {
                                // Example: with i, j and k taken, the loop tries j, k, then i2,
                                // returning i2 if it is free.
                                if (indexChar < 'k')
                                    s = Character.toString(++indexChar);
                                else
                                    s = new StringBuilder("i").append(suffix++).toString(); //$NON-NLS-1$

                                if (!allVars.contains(s))
                                    break;
                            }
                        }
                    }
                    // Without a variable map the default "i" is used unchanged.
                    var.setValues(new String[] { s });

                }
                else if ("enclosing_package".equals(varName) || "enclosing_package_and_type".equals(varName)) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    Object val = variablesTable.getAttributeValue(varName);
                    if (val instanceof String)
                        var.setValue((String) val);
                }
                else if ("enclosing_method".equals(varName) || "enclosing_type".equals(varName) || "file_name".equals(varName)   //$NON-NLS-1$//$NON-NLS-2$
                            || "project_name".equals(varName) || "return_type".equals(varName)) //$NON-NLS-1$//$NON-NLS-2$
                {
                    Object val = variablesTable.getAttributeValue(varName);

                    // Empty strings are skipped so the resolver's own value remains.
                    if (val instanceof String && ((String) val).length() > 0)
                        var.setValue((String) val);
                }
                else if ("enclosing_method_arguments".equals(varName)) //$NON-NLS-1$
                {
                    Object val = variablesTable.getAttributeValue(varName);
                    if (val instanceof List)
                    {
                        // Strips the brackets from the list's string form, so [a, b] becomes "a,
                        // b".
                        String temp = val.toString().substring(1, val.toString().length() - 1);
                        var.setValues(new String[] { temp });

                    }
                }
                else if ("array".equals(varName)) //$NON-NLS-1$
                {
                    Object val = variablesTable.getAttributeValue(varName);
                    if (val instanceof List && ((List<String>) val).size() > 0)
                    {
                        var.setValues(((List<String>) val).toArray(new String[((List<String>) val).size()]));

                    }
                }
                else if ("var".equals(varName) || "local_var".equals(varName) || "field".equals(varName)) { //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

                    Object val = variablesTable.getAttributeValue(varName);

                    if (val instanceof HashMap)
                    {
                        HashMap<String, List<String>> vars = (HashMap<String, List<String>>) val;
                        // Parameters of the template variable name required types; with none
                        // given, every known variable is offered.
                        List<String> typesList = type.getParams();
                        List<String> varList = new ArrayList<String>();

                        if (typesList.size() == 0)
                        {
                            Collection<List<String>> coll = vars.values();
                            for (List<String> temp : coll)
                                varList.addAll(temp);
                        }
                        else
                        {
                            // The current document is needed so subtypes can be resolved against
                            // the project.
                            IFlexDocument currentDocument = (IFlexDocument) variablesTable
                                        .getAttributeValue("com.adobe.flexide.as.core.codetemplates.currentDocument"); //$NON-NLS-1$

                            for (int j = 0; j < typesList.size(); j++)
                            {
                                String qualifiedTypeName = typesList.get(j);
                                Iterator<String> itr =  vars.keySet().iterator();
                            	while(itr.hasNext())
                                {
                            		String classType = itr.next();
                                    // A variable is offered when its declared type is a subtype of
                                    // any requested type; a name can be added more than once if it
                                    // matches several.
                                    if (CodeTemplatesUtility.isSubType(classType, qualifiedTypeName, currentDocument))
                                        varList.addAll(vars.get(classType));
                                }
                            }
                        }
                        if (varList.size() > 0)
                        {
                        	// Names are offered in sorted order; with none found the variable
                        	// keeps its default.
                        	Collections.sort(varList);
                            var.setValues(varList.toArray(new String[0]));
                        }
                    }
                }
                else if ("import".equals(varName))
                {
                    // Import variables produce no text in the body; they are resolved and
                    // unambiguous so they are neither edited nor linked.
                    var.setValue(""); //$NON-NLS-1$
                    var.setUnambiguous(true);
                    var.setResolved(true);
                }
            }
        }
    }

    @Override
    protected void addResolvers()
    {
        // local_var: preset variable - in most cases a local variable
        addResolver(createResolver("local_var", Messages.getString("ASCodeTemplateVariable.LOCAL_VAR_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // var: preset variables - in most cases a local variable or class field
        addResolver(createResolver("var", Messages.getString("ASCodeTemplateVariable.VAR_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // array
        addResolver(createResolver("array",Messages.getString("ASCodeTemplateVariable.ARRAY_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$  

        // values: one string contains different options separated by commas
        addResolver(createResolver("values", Messages.getString("ASCodeTemplateVariable.VALUES_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // field: field value in the class within which this template was called to execute.
        addResolver(createResolver("field", Messages.getString("ASCodeTemplateVariable.FIELD_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // file_name: fully qualified file name
        addResolver(createResolver("file_name",Messages.getString("ASCodeTemplateVariable.FILE_NAME_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // enclosing_method: name of enclosing method, otherwise empty
        addResolver(createResolver("enclosing_method",Messages.getString("ASCodeTemplateVariable.ENCLOSING_METHOD_DESCRIPTION"))); //$NON-NLS-1$   //$NON-NLS-2$

        // enclosing_method_arguments: arguments of enclosing method, otherwise empty
        addResolver(createResolver("enclosing_method_arguments",Messages.getString("ASCodeTemplateVariable.ENCLOSING_METHOD_ARGUMENTS_DESCRIPTION"))); //$NON-NLS-1$   //$NON-NLS-2$

        // enclosing_package: name of enclosing package, otherwise default
        addResolver(createResolver("enclosing_package",Messages.getString("ASCodeTemplateVariable.ENCLOSING_PACKAGE_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // enclosing_package_and_type: name of enclosing package and type, otherwise empty
        addResolver(createResolver("enclosing_package_and_type",   Messages.getString("ASCodeTemplateVariable.ENCLOSING_PACKAGE_AND_TYPE_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // enclosing_type: name of enclosing type, otherwise empty
        addResolver(createResolver("enclosing_type",Messages.getString("ASCodeTemplateVariable.ENCLOSING_TYPE_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // index: Index variable used in for loop type statement
        addResolver(createResolver("index",Messages.getString("ASCodeTemplateVariable.INDEX_DESCRIPTION"))); //$NON-NLS-1$  //$NON-NLS-2$

        // project_name: name of enclosing project, otherwise empty
        addResolver(createResolver("project_name",  Messages.getString("ASCodeTemplateVariable.PROJECT_NAME_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // return_type: decides the return type for the method declaration while creating a new method inside the current class.
        addResolver(createResolver("return_type", Messages.getString("ASCodeTemplateVariable.RETURN_TYPE_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$

        // import: literal value for import statement
        addResolver(createResolver("import", Messages.getString("ASCodeTemplateVariable.IMPORT_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
