package com.adobe.flexbuilder.editors.actionscript.generator;

/**
 * Builds the source text of a new ActionScript interface: its package, the imports of the super
 * interfaces outside its package, and an empty interface body.
 */
public class ActionScriptInterfaceBuilder extends ActionScriptElementBuilder
{
	public ActionScriptInterfaceBuilder(ActionScriptInterfaceModel model)
	{
		super(model);
	}

	protected void outputElement(StringBuffer out, int depth)
	{
		StringBuffer block = new StringBuffer();

		block.append(getTabs(depth));
		outputModifiers(block);
		block.append("interface ").append(model.getElementName()); //$NON-NLS-1$

		// For an interface, the listed interfaces are its super interfaces, so they follow
		// "extends" rather than "implements".
		if (model.getInterfaceNames() != null && model.getInterfaceNames().length > 0)
		{
			block.append(" extends "); //$NON-NLS-1$
			outputInterfaceList(block);
		}

		block.append(newLine).append(getTabs(depth)).append(openBrace(depth)).append(newLine);
		block.append(getTabs(depth)).append("}"); //$NON-NLS-1$

		outputImports(out, depth);
		out.append(block);
	}
}
