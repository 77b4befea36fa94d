/*
 * Collects class and/or interface definitions from a project's name indices for an open-type
 * dialog, then filters them. Setters fill the filter state before getDefinitions is called.
 * getDefinitions resolves the project under the CMFactory lock and calls findTypes for the raw
 * list. It then removes entries in place by the final-class, recommended-class and excluded-name
 * rules. A subclass overriding findTypes must return a list that supports removal through its
 * iterator.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ClassAndInterfaceProvider implements IOpenTypeDataProvider {

	// What should we return?
	private boolean				fClasses;
	/**
	 * Together with fClasses, picks which indices findTypes queries; with both false,
	 * getDefinitions returns an empty array without touching the project.
	 */
	private boolean				fInterfaces;

	// Should we return excluded
	// members?
	private boolean				fIncludeExcluded;

	// Types to be excluded
	private Set<String>			fExcludedTypes;

	// Should we show final
	// clasess?
	private boolean				fShowFinal;
	
	/**
	 * When true, classes that RecommendedTagProcessor does not recommend for the project and MXML
	 * version are dropped.
	 */
	private boolean fShowRecommended;

	public ClassAndInterfaceProvider(boolean classes, boolean interfaces) {
		fClasses = classes;
		fInterfaces = interfaces;

		fIncludeExcluded = false;

		// Names accumulate across setExcludedTypes calls, duplicates collapse in the set, and
		// nothing in this class clears it.
		fExcludedTypes = new HashSet<String>(5);

		fShowFinal = false;
		
		fShowRecommended = false;
	}

	@Override
	public void setIncludeExcludedTypes(boolean include) {
		fIncludeExcluded = include;
	}

	@Override
	public void setShowFinalClasses(boolean showFinal) {
		fShowFinal = showFinal;
	}

	@Override
	public void setOnlyShowRecommended(boolean showRecommended)
	{
		fShowRecommended = showRecommended;
	}
	
	@Override
	public void setExcludedTypes(ITypeDefinition[] types) {
		for (int i = 0; i < types.length; i++) {
			fExcludedTypes.add(types[i].getQualifiedName());
		}
	}

	@Override
	public void setExcludedTypes(String[] types) {
		for (int i = 0; i < types.length; i++) {
			fExcludedTypes.add(types[i]);
		}
	}

	@Override
	public IDefinition[] getDefinitions(IProjectSpecification inputElement) {
		if (!fClasses && !fInterfaces) {
			return new ITypeDefinition[0];
		}

		List<ITypeDefinition> list = null;
		synchronized (CMFactory.getLockObject()) {
			IProject project = CMFactory.getManager().getProjectFor(
					inputElement);

			if (inputElement == null) {
				return new ITypeDefinition[0];
			}
			MXMLVersion version = inputElement.getMXMLVersion();

			if (project == null) {
				// Without a project for the specification, the manager's last project is used
				// instead.
				project = CMFactory.getManager().getLastProject();
			}

			if (project == null) {
				return new ITypeDefinition[0];
			}

			list = findTypes(project);

			// The filtering pass is skipped entirely when no excluded names are set, final classes
			// are shown and the recommended filter is off.
			if (fExcludedTypes.size() > 0 || !fShowFinal || fShowRecommended) {
				ListIterator<ITypeDefinition> it = list.listIterator();
				while (it.hasNext()) {
					ITypeDefinition next = it.next();
					// Final and recommended checks apply only to classes, and only when classes
					// were requested, while interfaces are filtered by excluded name alone.
					// Example: with default settings a final class is removed before its name is
					// checked.
					if (fClasses && next instanceof IClassDefinition) {
						if (!fShowFinal && next.hasModifier(ASModifier.FINAL)) {
							it.remove();
							continue;
						}
					
						if (fShowRecommended && next instanceof IClassDefinition)
						{
							RecommendedTagProcessor proc = new RecommendedTagProcessor((IClassDefinition)next, project, version);
							if (!proc.isRecommended())
							{
								it.remove();
								continue;
							}
						}
					}
					if (fExcludedTypes.contains(next.getQualifiedName())) {
						it.remove();
					}
				}
			}
		}

		return list.toArray(new ITypeDefinition[0]);
	}

	/**
	 * Returns the classes and/or interfaces of the given project.
	 * 
	 * @param project
	 *            The project to search within
	 * @return The matching types
	 */
	protected List<ITypeDefinition> findTypes(IProject project) {
		ArrayList<ITypeDefinition> list = null;
		if (fClasses) {
			IClassNameIndex index = (IClassNameIndex) project
					.getIndex("className");
			// fIncludeExcluded is passed to both index queries, so the indices decide which
			// excluded members come back.
			IClassDefinition[] classes = index.getAllClasses(fIncludeExcluded);
			list = new ArrayList<ITypeDefinition>(classes.length);
			list.addAll(Arrays.asList(classes));
		}
		if (fInterfaces) {
			IInterfaceNameIndex iIndex = (IInterfaceNameIndex) project
					.getIndex("interface");
			IInterfaceDefinition[] interfaces = iIndex
					.getAllInterfaces(fIncludeExcluded);

			// Classes come first in the list and interfaces after. The list is null only if
			// neither kind was requested, and getDefinitions returns early in that case.
			if (list == null) {
				list = new ArrayList<ITypeDefinition>(interfaces.length);
			}
			list.addAll(Arrays.asList(interfaces));
		}

		return list;
	}
}
