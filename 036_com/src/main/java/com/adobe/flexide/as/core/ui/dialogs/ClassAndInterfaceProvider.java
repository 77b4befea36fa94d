package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IType;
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

/**
 * Supplies the classes and/or interfaces of a project, filtered by final modifier, recommendation
 * and an explicit set of qualified names.
 */
public class ClassAndInterfaceProvider implements IOpenTypeDataProvider {

	// What should we return?
	private boolean				fClasses;
	private boolean				fInterfaces;

	// Should we return excluded
	// members?
	private boolean				fIncludeExcluded;

	// Types to be excluded
	private Set<String>			fExcludedTypes;

	// Should we show final
	// clasess?
	private boolean				fShowFinal;
	
	private boolean fShowRecommended;

	public ClassAndInterfaceProvider(boolean classes, boolean interfaces) {
		fClasses = classes;
		fInterfaces = interfaces;

		fIncludeExcluded = false;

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
	public void setExcludedTypes(IType[] types) {
		for (int i = 0; i < types.length; i++) {
			fExcludedTypes.add(types[i].getQualifiedName());
		}
	}

	/**
	 * Names are added to the existing set; the set is never cleared.
	 */
	@Override
	public void setExcludedTypes(String[] types) {
		for (int i = 0; i < types.length; i++) {
			fExcludedTypes.add(types[i]);
		}
	}

	@Override
	public IDefinition[] getDefinitions(IProjectSpecification inputElement) {
		if (!fClasses && !fInterfaces) {
			return new IType[0];
		}

		List<IType> list = null;
		// The lookup and the filtering both run under the code-model lock; the array is built
		// after the lock is released.
		synchronized (CMFactory.getLockObject()) {
			IProject project = CMFactory.getManager().getProjectFor(
					inputElement);

			// This check comes after getProjectFor, so that call receives the null specification.
			if (inputElement == null) {
				return new IType[0];
			}
			MXMLVersion version = inputElement.getMXMLVersion();

			// Without a project for the specification, the last project the manager used is taken
			// instead.
			if (project == null) {
				project = CMFactory.getManager().getLastProject();
			}

			if (project == null) {
				return new IType[0];
			}

			list = findTypes(project);

			// The pass is skipped only when nothing can be removed. Final and recommendation
			// filters apply to classes only; the excluded names apply to every type.
			if (fExcludedTypes.size() > 0 || !fShowFinal || fShowRecommended) {
				ListIterator<IType> it = list.listIterator();
				while (it.hasNext()) {
					IType next = it.next();
					if (fClasses && next instanceof IClass) {
						if (!fShowFinal && next.hasModifier(ASModifier.FINAL)) {
							it.remove();
							continue;
						}
					
						if (fShowRecommended && next instanceof IClass)
						{
							RecommendedTagProcessor proc = new RecommendedTagProcessor((IClass)next, project, version);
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

		return list.toArray(new IType[0]);
	}

	/**
	 * Returns the classes and/or interfaces of the given project.
	 * 
	 * @param project
	 *            The project to search within
	 * @return The matching types
	 */
	protected List<IType> findTypes(IProject project) {
		// Can return null only when fClasses and fInterfaces are both false, which getDefinitions
		// rules out before calling this.
		ArrayList<IType> list = null;
		if (fClasses) {
			IClassNameIndex index = (IClassNameIndex) project
					.getIndex("className");
			IClass[] classes = index.getAllClasses(fIncludeExcluded);
			list = new ArrayList<IType>(classes.length);
			list.addAll(Arrays.asList(classes));
		}
		if (fInterfaces) {
			IInterfaceNameIndex iIndex = (IInterfaceNameIndex) project
					.getIndex("interface");
			IInterface[] interfaces = iIndex
					.getAllInterfaces(fIncludeExcluded);

			if (list == null) {
				list = new ArrayList<IType>(interfaces.length);
			}
			list.addAll(Arrays.asList(interfaces));
		}

		return list;
	}
}
