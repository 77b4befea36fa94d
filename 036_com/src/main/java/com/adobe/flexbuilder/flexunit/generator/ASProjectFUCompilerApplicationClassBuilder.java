/*
 * Generates an ActionScript class that imports each class listed in the model and declares one
 * private variable of that type. outputTypeBody builds the declarations and picks variable names
 * that do not clash with classes in the project. toActionScriptElement puts a localized comment
 * block in front of the class text that the superclass produces.
 */
package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitApplicationForCompilation;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.generator.ActionScriptClassBuilder;

public class ASProjectFUCompilerApplicationClassBuilder extends ActionScriptClassBuilder {

	ASProjectFUComilerApplicationClassModel projectFUComilerApplicationClassModel;
	
	public ASProjectFUCompilerApplicationClassBuilder(
			ASProjectFUComilerApplicationClassModel classModel) {
		super(classModel);
		projectFUComilerApplicationClassModel =classModel;
	}
	
	@Override
	protected String outputTypeBody() {
		StringBuilder varDeclarationBlock= new StringBuilder();
		
		// An empty class list gives an empty body.
		for(String classQualifiedName: projectFUComilerApplicationClassModel.fRequiredClassList){
			addImport(classQualifiedName);
			
			// For example, "foo.Bar" becomes "foo_Bar_obj". If a class of that name exists in the
			// project, the loop lengthens it to "foo_Bar_obj_obj", and so on until no class
			// matches.
			String variableName=classQualifiedName.replace('.', '_') + "_obj";
			
			// extend the variable name until it no longer clashes with a class in the project
			while(FlexUnitApplicationForCompilation.getIClass(projectFUComilerApplicationClassModel.getEclipseProject(), variableName)!=null)
				variableName=variableName+"_obj";
			
			// Each declaration goes on its own line with one indent, for example "private var
			// foo_Bar_obj:foo.Bar;".
			varDeclarationBlock.append(newLine+getTab()+"private var " +variableName)
						.append(":"+classQualifiedName).append(";");
		}
		return varDeclarationBlock.toString();
	}

	private static String getTab(){
		return		FlexProjectCore.getDefault().getIndentString();
	}
	@Override
	public String toActionScriptElement() {
		// Builds two localized comment lines between the comment delimiters, followed by a blank
		// line before the class text.
		String commentBlock="/**\n*" + 
							Messages.getString("FlexUnitCompilerApplication.comment1") + 
							FlexUnitConstants.newLine + 
							"*" + 
							Messages.getString("FlexUnitCompilerApplication.comment2") +
							FlexUnitConstants.newLine + 
							"*/" + 
							FlexUnitConstants.newLine +
							FlexUnitConstants.newLine;
		
		return commentBlock + super.toActionScriptElement();
	}

}
