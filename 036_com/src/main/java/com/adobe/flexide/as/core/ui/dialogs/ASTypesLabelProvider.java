/*
 * Supplies labels and icons for definitions in an open-type dialog, and every code-model access
 * runs under the CMFactory lock. getStyledText builds a RecommendedTagProcessor for the project of
 * the specification stored by setProjectSpecification. Depending on its answers, it appends a
 * replacement, discouraged or excluded note to the dialog type string and picks a style. getText
 * gives the plain type string, and the getFilterString methods reduce names to the part used for
 * filtering.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ASTypesLabelProvider extends LabelProvider implements
		IOpenTypeLabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	/**
	 * Read only in getStyledText to look up the project, and null until setProjectSpecification is
	 * called.
	 */
	private IProjectSpecification fSpecification;

	public ASTypesLabelProvider() {
		// Do nothing
	}

	@Override
	public void setProjectSpecification(IProjectSpecification specification) {
		fSpecification = specification;
	}

	@Override
	public Image getImage(Object element) {
		synchronized (CMFactory.getLockObject()) {
			return ASDefinitionLabelProvider.getProvider().getImage(element);
		}
	}

	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof IDefinition) {
			synchronized (CMFactory.getLockObject()) {
				if (element instanceof IClassDefinition) {
					RecommendedTagProcessor proc = new RecommendedTagProcessor(
							(IClassDefinition) element, CMFactory.getManager()
									.getProjectFor(fSpecification));

					// A class that is not recommended is handled first, then a discouraged one,
					// then one carrying ExcludeClass metadata. A class matching none of these, and
					// any non-class definition, gets the plain dialog type styled string.
					if (!proc.isRecommended()) {
						String qName = ASDefinitionLabelProvider
								.getDialogTypeString((IDefinition) element);
						// Example: with an alternative found, the label becomes the type string,
						// then " - ", then the ReplacementString message formatted with the
						// recommended alternative, all in qualifier style. Without a recommended
						// class the label stays plain.
						if (proc.hasAlternative()
								&& proc.getRecommendedClass() != null) {

							StringBuilder builder = new StringBuilder();
							builder.append(qName);
							builder.append(" - ");
							builder.append(Messages.format(
									"OpenTypeDialog.ReplacementString", //$NON-NLS-1$
									proc.getRecommendedAlternative()));

							qName = builder.toString();
							return new StyledString(qName,
									StyledString.QUALIFIER_STYLER);
						} else {
							return ASDefinitionLabelProvider
									.getDialogTypeStyledString((IDefinition) element);
						}
					} else if (proc.isDiscouraged()) {
						String qName = ASDefinitionLabelProvider
								.getDialogTypeString((IDefinition) element);
						StringBuilder builder = new StringBuilder();
						builder.append(qName);
						builder.append(" - ");
						builder.append(Messages.format(
								"OpenTypeDialog.DiscouragedString", //$NON-NLS-1$
								proc.getDiscouragedProfile()));

						qName = builder.toString();
						return new StyledString(qName,
								StyledString.QUALIFIER_STYLER);
					} else {
						IMetaTag[] metaTags = ((IClassDefinition) element)
								.getMetaTagsByName("ExcludeClass"); //$NON-NLS-1$
						// Any ExcludeClass tag, however many there are, adds the Excluded message
						// in decorations style.
						if (metaTags.length > 0) {
							String text= ASDefinitionLabelProvider.getDialogTypeString((IDefinition) element);									
							
							text  = text + " - ";//$NON-NLS-1$
							
							text = text + Messages.getString("OpenTypeDialog.Excluded"); //$NON-NLS-1$
							return new StyledString(text, StyledString.DECORATIONS_STYLER);
						}
						return ASDefinitionLabelProvider
								.getDialogTypeStyledString((IDefinition) element);
					}
				} else {
					return ASDefinitionLabelProvider
							.getDialogTypeStyledString((IDefinition) element);
				}
			}
		}
		// Objects that are not definitions get an empty styled label.
		return new StyledString(""); //$NON-NLS-1$
	}

	@Override
	public String getText(Object element) {
		synchronized (CMFactory.getLockObject()) {
			if (element instanceof IDefinition) {
				return ASDefinitionLabelProvider
						.getDialogTypeString((IDefinition) element);
			}
			// Non-definitions fall back to the shared ASDefinitionLabelProvider text.
			return ASDefinitionLabelProvider.getProvider().getText(element);
		}
	}

	@Override
	public String getFilterString(ITypeDefinition type) {
		return type.getBaseName();
	}

	@Override
	public String getFilterString(String fullyQualifiedName) {
		if (fullyQualifiedName != null) {
			int index = fullyQualifiedName.lastIndexOf('.');
			// Examples: "mx.controls.Button" gives "Button". "Button" has no dot and comes back
			// whole, and "a.b." ends in a dot so it also comes back whole. A null name gives the
			// empty string.
			if (index != -1 && index + 1 < fullyQualifiedName.length()) {
				return fullyQualifiedName.substring(index + 1);
			}
			return fullyQualifiedName;
		}
		return ""; //$NON-NLS-1$
	}
}
