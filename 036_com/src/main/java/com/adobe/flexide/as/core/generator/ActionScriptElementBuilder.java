/*
 * Produces the source for a new ActionScript class or interface by filling a file-template
 * parameter table with the package, type declaration, type body, file name and imports. Subclasses
 * supply the declaration and body and render the template. The constructor resolves each interface
 * name in the model against the project's interface index, which can add imports and register
 * names. Registered names are written in short form unless two of them share a short name.
 * setElementVariables must run before the template is rendered, and it also merges the model's
 * body imports into the import set.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.jface.text.Position;

/**
 * A base class for the auto generation of code to a class or
 * interface.
 * 
 * 
 */
public abstract class ActionScriptElementBuilder
{
	/**
	 * Type-name sets shared by every builder instance, filled once by the static initializer
	 * below.
	 */
	protected static HashSet<String> fNumberSet = new HashSet<String>();
	protected static HashSet<String> fBooleanSet = new HashSet<String>();
	
	static
	{
		fNumberSet.add(ITypeConstants._int);
		fNumberSet.add(ITypeConstants.uint);
		fNumberSet.add(ITypeConstants.Number);
		
		fBooleanSet.add(ITypeConstants.Boolean);
	}
	
	protected static final String INT_VALUE = "0";
	protected static final String NULL_VALUE = "null";
	
	/**
	 * Qualified names to import; the set drops duplicates, and the names are sorted only when they
	 * are output.
	 */
	protected HashSet<String> fImports = new HashSet<String>();
	protected ActionScriptElementModel model;
	protected String fFunctionComment;
	
	protected final String newLine = EditorUtility.getWorkspaceOrSystemLineDelimiter();
	
	protected ActionScriptFileTemplatesParameterTable fParameterTable;

    public ActionScriptElementBuilder(ActionScriptElementModel model)
    {
    	this.model = model;
    	
    	fParameterTable = new ActionScriptFileTemplatesParameterTable();
    	
        // The model is assigned first because addInterface reads its package name; each interface
        // may add an import and a registered name.
        String[] interfaces = model.getInterfaceNames();
        
        for (int i = 0; i < interfaces.length; i++)
        {
            addInterface(interfaces[i], model.getPackageName());
        }

    }
    
    protected void addImport(String packageName)
    {
    	fImports.add(packageName);
    }
    
    public void setFunctionComment(String comment)
    {
    	fFunctionComment = comment;
    }
    
    private void addInterface(String name, String packageName)
    {
        // CMFactory's lock object is held for both the index lookup and the reads of the
        // definition's package and qualified name.
        synchronized (CMFactory.getLockObject())
        {
            IInterfaceDefinition inter = getIInterface(name, packageName);
            
            if (inter != null)
            {
                // An import is needed only for an interface with a non-empty package that differs
                // from the new type's own package.
                if (inter.getPackageName().length() > 0 && 
                	!inter.getPackageName().equals(model.getPackageName()))
                {
                    fImports.add(inter.getQualifiedName());
                }
                
                // The name is registered as it was given, short or qualified, not as the
                // definition's qualified name.
                registerName(name);
            }
        }
    }
    
    /**
     * reducedNames maps a registered name to the text written in the source; shortNames maps a
     * short name to the first registered name that claimed it.
     */
    private HashMap<String,String> reducedNames = new HashMap<String,String>();
    private HashMap<String,String> shortNames = new HashMap<String,String>();
    
    /**
     * Given a qualified name, figure out if a short import name is appropriate to use.
     * @param qName A qualified name, e.g., 'foo.bar.TheName'
     */
    protected void registerName(String qName)
    {
    	// With no dot in the name, the only segment is the whole name, so the short name equals
    	// the input.
    	String[] splitName = qName.split("\\.");
        String shortName = null;

        shortName = splitName[splitName.length - 1];
        
        // If it's already in the table, we've seen it
        if (reducedNames.containsKey(qName))
            return;
        
        // If the short name is a duplicate, then we need to do qualified names for both
        if (shortNames.containsKey(shortName))
        {
        	// Example: after "a.IFoo" is registered, it maps to "IFoo". Registering "b.IFoo" then
        	// maps both names to themselves, so the collision is written fully qualified on both
        	// sides.
        	reducedNames.put(shortNames.get(shortName), shortNames.get(shortName));
        	reducedNames.put(qName, qName);
        }
        else
        {
            reducedNames.put(qName, shortName);
            shortNames.put(shortName, qName);
        }
    }
    
    /**
     * True only when the name has no package part; for example, "IFoo" gives true and "a.IFoo"
     * gives false.
     */
    protected boolean isQualifiedNameEqualShortName(String qName)
    {
        String[] splitName = qName.split("\\.");

        String shortName = splitName[splitName.length - 1];
        
        return qName.equals(shortName);
    }
    
    /**
     * Names that were never registered come back unchanged.
     */
    protected String getReducedName(String name)
    {
    	if (reducedNames.get(name) == null)
    		return name;
    	else
    		return reducedNames.get(name);
    }
    
    /**
     * Returns null when the model has no Eclipse project, the code model has no project for it,
     * there is no "interface" index, the name is empty, or a short name has no match.
     */
    protected IInterfaceDefinition getIInterface(String name, String packageName)
    {
    	if (model.getEclipseProject() != null)
    	{
	        IProject as_project = CMFactory.getManager().getProjectFor(model.getEclipseProject());

	        if (as_project != null)
	        {
	            IInterfaceNameIndex index = (IInterfaceNameIndex)as_project.getIndex("interface");
	
	            if (index != null)
	            {   
	                // A dotted name is looked up directly, so package matching applies only to
	                // short names.
	                if (name.indexOf(".") != -1)
	                {
	                    // if there is a "." in the name then look it up by qualified name
	                    return index.getByQualifiedName(name);
	                }
	                else if (name.length() > 0)                
	                {
	                    // Search for the name ...
	                    IInterfaceDefinition[] result = index.getByShortName(name);
	                    
	                    //no classes found?
	                    if (result.length == 0)
	                    {
	                    	return null;
	                    }
	                    
	                    // Lets try to match packagenames, or the default package
	                    for (int i = 0; i < result.length; i++)
	                    {
	                        // The first match in the requested package or the default package
	                        // wins. For example, with matches in "x" and "y" and packageName "y",
	                        // the match in "y" is returned; with no such match, the first result
	                        // is returned.
	                        if (result[i].getPackageName().equals(packageName) ||
	                            result[i].getPackageName().equals(""))
	                        {
	                            return result[i];
	                        }
	                    } 
	                    
	                    // If there is no result that matches packagename, just get the first
	                    return result[0];
	                }
	            }
	        }
		}
    	
        return null;
		
    }
    
    public abstract String toActionScriptElement();
    
    /**
     * Each output method runs here, so this call is also what adds the model's body imports to
     * fImports.
     */
    public void setElementVariables() 
    {
	    fParameterTable.setAttributeValue(
	    		"com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration", 
				outputPackage());		
		
	    fParameterTable.setAttributeValue(
	    	"com.adobe.flexbuilder.project.filetemplates.parameters.package_name", this.model.getPackageName());

	    fParameterTable.setAttributeValue(
	    		"com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration", 
	    		outputTypeDeclaration());
	    
	    fParameterTable.setAttributeValue(
	    		"com.adobe.flexbuilder.project.filetemplates.parameters.type_name", 
				this.model.getElementName());
	    
	    fParameterTable.setAttributeValue(
	    		"com.adobe.flexbuilder.project.filetemplates.parameters.type_body", 
	    		outputTypeBody());
	    
	    fParameterTable.setAttributeValue(
	    		"com.adobe.flexbuilder.project.filetemplates.parameters.file_name", 
	    		model.getFileName());
	    
	    fParameterTable.setAttributeValue(
	    		"com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration", 
	    		outputImports());
    }
    
    protected String outputPackage()
    {
    	// A null or empty package gives the bare keyword "package".
    	String packageDeclaration = "package"; //$NON-NLS-1$
    	if (!isNullOrEmpty(model.getPackageName()))
    	{
    		packageDeclaration = packageDeclaration + " " + model.getPackageName(); //$NON-NLS-1$
    	}
    	return packageDeclaration;
    }
    
    protected String outputImports()
    {
        // The model's imports are merged into the shared set, so an import also found through an
        // interface appears once.
        fImports.addAll(model.getBodyContentImports());
        String[] imports = fImports.toArray(new String[fImports.size()]);
		Arrays.sort(imports);
		
		StringBuffer out = new StringBuffer();
		String prefix = null;
		for (int i = 0; i < imports.length; i++)
		{
			String packageName = imports[i];
			
			// A blank line separates groups whose text before the first dot differs. For example,
			// sorted "flash.display.Sprite", "flash.events.Event" and "mx.core.UIComponent" get a
			// blank line only before the mx import.
			if ((prefix != null) && (!prefix.equals(getImportPrefix(packageName))))
			{
				out.append(newLine);
			}
			
			out.append("import " + packageName + ";");
			
			prefix = getImportPrefix(packageName);
			// A line break follows every import except the last, so the result has no trailing
			// delimiter.
			if (i + 1 < imports.length)
				out.append(newLine);
		}
		
		return out.toString();
    }
    
    protected String getImportPrefix(String packageName)
    {
        int indexOf = packageName.indexOf('.');
        if (indexOf == -1)
        {
        	indexOf = packageName.length() - 1;
		}
        return packageName.substring(0, indexOf);
    }
    
	protected void outputModifiers(StringBuffer out)
	{
		// Writes the visibility keyword plus a space, for example "public ".
		out.append(model.getVisibility().getKeyword() + " ");
	}
	
    protected String outputInterfaceList()
    {
        String outputInterfaceList = "";
        String[] interfaces = model.getInterfaceNames();
        for (int i = 0; i < interfaces.length; i++)
        {
            // Reduced names are used here, so colliding short names come out qualified, for
            // example "IFoo, b.IBar".
            outputInterfaceList += getReducedName(interfaces[i]);
            if (i < interfaces.length - 1)
            	outputInterfaceList += listComma();
          
        }
        
        return outputInterfaceList;
    }
    
    protected abstract String outputTypeDeclaration();
    
    protected abstract String outputTypeBody();
    
	protected boolean isNullOrEmpty(String s)
	{
		if (s == null)
		{
			return true;
		}
		else if (s.equals("")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
    
    protected String listComma()
    {
        return ", ";
    }
    
	/**
	 * Returns the cursor offset stored in the parameter table, or 0 if none is set.
	 */
	public int getCursorPosition()
	{
		// The "cursor" attribute is read as a Position, and only its offset is returned.
		if (fParameterTable.getAttributeValue("cursor") != null)
        {
			Position cursorPosition = (Position) fParameterTable.getAttributeValue("cursor");
			return cursorPosition.getOffset();
        }
        else
        {
        	return 0;
        }
	}
}
