/*
 * Answers questions about Flex component classes by querying the active project's code model, and
 * uses those answers to decide which style properties apply to the selected components. Tag names
 * are resolved to classes through the project's "tagInfo" index in the context of the active
 * document, and class names through its "className" index. Every code model access runs while
 * holding the CMFactory lock object. The border color and corner radius checks accept a name that
 * exactly matches an entry in a fixed list of qualified class names or resolves to a subclass of
 * one. Their array forms require every name to pass.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.ArrayList;

public class FormUtilities {

    /**
     * Qualified names of classes treated as having a border color; a name also qualifies when it
     * resolves to a subclass of one of these.
     */
    private static ArrayList fHasBorderColor;
    private static ArrayList fHasCornerRadius;
    
    static {
        fHasBorderColor = new ArrayList();
        fHasBorderColor.add("mx.controls.Button");
        fHasBorderColor.add("mx.controls.CheckBox");
        fHasBorderColor.add("mx.controls.ComboBox");
        fHasBorderColor.add("mx.controls.MenuBar");
        fHasBorderColor.add("mx.controls.NumericStepper");
        fHasBorderColor.add("mx.controls.ProgressBar");
        fHasBorderColor.add("mx.controls.RadioButton");
        fHasBorderColor.add("mx.controls.scrollClasses.ScrollBar");
        fHasBorderColor.add("mx.controls.sliderclasses.Slider");
        fHasBorderColor.add("mx.controls.HRule");
        fHasBorderColor.add("mx.controls.VRule");
        
        fHasCornerRadius = new ArrayList();
        fHasCornerRadius.add("mx.containers.Panel");
        fHasCornerRadius.add("mx.controls.TitleWindow");
        fHasCornerRadius.add("mx.controls.Alert");
        fHasCornerRadius.add("mx.controls.Button");
        fHasCornerRadius.add("mx.containers.tabclasses.Tab");
        fHasCornerRadius.add("mx.controls.Link");
        fHasCornerRadius.add("mx.controls.scrollClasses.ScrollBar");
        fHasCornerRadius.add("mx.controls.NumericStepper");
        fHasCornerRadius.add("mx.controls.ComboBox");
    }

    public static String getClassForTag(String inTagName) {
        
        synchronized(CMFactory.getLockObject()){
            // The project comes from the active workbench page first, then from the general active
            // code model project if the page yields none.
            IProject theProject = EditorUtility.getActiveCodeModelProject(MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
            
            if (theProject == null) {
                theProject = EditorUtility.getActiveCodeModelProject(false);
            }
            
            if (theProject != null) {
                IFlexDocument theDoc = EditorUtility.getActiveDocument();
                // Tag lookup needs the active document to be an MXMLDocument; otherwise, or when
                // the tag resolves to no class, the result is null.
                if (theDoc instanceof MXMLDocument) {
                    ITagInformationIndex theIndex = (ITagInformationIndex)theProject.getIndex("tagInfo");
                    ITagInformation theTagInfo = theIndex.getTagInformation(inTagName, (MXMLDocument)theDoc);
                 
                    if (theTagInfo != null && theTagInfo.getClassForTag() != null) {
                        return theTagInfo.getClassForTag().getQualifiedName();
                    }
                }
            }   
        }
        
        return null;
    }
    
    public static boolean isVisualComponent(String inClassName) {
        
        return isDerivedFrom(inClassName, "mx.core.UIComponent");
    }
    
    public static boolean isDerivedFrom(String inClassName, String derivedClassName) {
        // A null name on either side yields false, and identical names yield true without touching
        // the code model.
        if ((inClassName == null) || (derivedClassName == null))
            return false;
        else if (inClassName.equals(derivedClassName))
            return true;

        else {
        	synchronized(CMFactory.getLockObject())
        	{
	            IProject theProject = EditorUtility.getActiveCodeModelProject(MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
	                    .getActivePage(), false);
	            
	            if (theProject != null) 
	            {   
	            	IClassNameIndex      theClassNameIndex = (IClassNameIndex)theProject.getIndex("className");   
	                // Returns false when there is no active project or the class name is not in
	                // the index; only the active page's project is tried here.
	                IClass               theClass = theClassNameIndex.getByQualifiedName(inClassName);
	                
	                if (theClass != null) 
	                {
	                	return (theClass.isInstanceOf(derivedClassName));
	                }
	            }
            
        	}
        	
            return false;
        }
    }
    
    public static boolean isTagDerivedFrom(String classNameOrTag, String derivedClassName) {
        // classNameOrTag must be non-null. Anything other than an exact match is resolved as a tag
        // against the active document, then tested with isInstanceOf.
        if (classNameOrTag.equals(derivedClassName))
        	return true;
    	else 
        {      
        	synchronized(CMFactory.getLockObject()){
		    	IProject theProject = EditorUtility.getActiveCodeModelProject(MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
		                .getActivePage(), false);
		        
		        if (theProject != null) {
		            
		            ITagInformationIndex theIndex = (ITagInformationIndex)theProject.getIndex("tagInfo");
		            IFlexDocument theDoc = EditorUtility.getActiveDocument();
		            
		            if (theDoc != null && theDoc instanceof IMXMLDataProvider) {
		                ITagInformation theTagInfo = theIndex.getTagInformation(classNameOrTag, (IMXMLDataProvider)theDoc);
		                
		                if (theTagInfo != null && theTagInfo.getClassForTag() != null) {
		                    return theTagInfo.getClassForTag().isInstanceOf(derivedClassName);
		                }
		            } 
		        }
		        
        	}
	        return false;
        }
        	
    }
    
    public static boolean hasBorderColor(String inClassName) {
        for (int i = 0; i < fHasBorderColor.size(); i++) {
            // For example, "mx.controls.Button" matches the first entry directly, while a tag
            // whose class extends mx.controls.sliderclasses.Slider passes through
            // isTagDerivedFrom.
            if (inClassName.equals((String)fHasBorderColor.get(i)) || FormUtilities.isTagDerivedFrom(inClassName, (String)fHasBorderColor.get(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * An empty array yields true; otherwise the first name without a border color stops the loop
     * with false.
     */
    public static boolean hasBorderColor(String[] inClassNames) {
        for (int i = 0; i < inClassNames.length; i++) {
            if (!hasBorderColor(inClassNames[i]))
                return false;
        }
        return true;
    }
    
    public static boolean hasBackgroundColor(String inClassName) {
        // The reverse of the list checks: every class has a background color except those derived
        // from Button or DataGrid.
        if (!FormUtilities.isTagDerivedFrom(inClassName, "mx.controls.Button") && !FormUtilities.isTagDerivedFrom(inClassName, "mx.controls.DataGrid")) {
            return true;
        }
        return false;
    }
    
    public static boolean hasBackgroundColor(String[] inClassNames) {
        for (int i = 0; i < inClassNames.length; i++) {
            if (!hasBackgroundColor(inClassNames[i]))
                return false;
        }
        return true;
    }
    
    public static boolean hasCornerRadius(String inClassName, String inSkin) {
        
        // A "solid" skin makes any class pass without consulting the class name or the list.
        if (inSkin != null && inSkin.equals("solid"))
            return true;
        
        for (int i = 0; i < fHasCornerRadius.size(); i++) {
		    if (inClassName.equals((String)fHasCornerRadius.get(i)) || FormUtilities.isTagDerivedFrom(inClassName, (String)fHasCornerRadius.get(i))) {
				return true;
			}
		}
        return false;
    }
    
    /**
     * Same all-must-pass rule as the other array forms, with the one skin applied to every name.
     */
    public static boolean hasCornerRadius(String[] inClassNames, String inSkin) {
        for (int i = 0; i < inClassNames.length; i++) {
            if (!hasCornerRadius(inClassNames[i], inSkin))
                return false;
        }
        return true;
    }
}
