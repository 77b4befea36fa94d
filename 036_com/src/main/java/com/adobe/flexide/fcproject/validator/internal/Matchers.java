package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.derived.utils.XMLUtils;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IAttribute;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentItem;
import com.adobe.flexbuilder.mxmlmodel.IOtherTag;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.InlineStatesEncoder;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.GraphUtil;
import com.adobe.flexbuilder.util.MXMLUtil;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.StringUtil;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.fcproject.FCDataListUtils;
import com.adobe.flexide.fcproject.FCFilenames;
import com.adobe.flexide.fcproject.FCGeometryPropertyManager;
import com.adobe.flexide.fcproject.FCProjectLibraryPathInfo;
import com.adobe.flexide.fcproject.FCPropertiesInfo;
import com.adobe.flexide.fcproject.FCSkinningInfo;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;
import com.adobe.flexide.fcproject.utils.ClassProperty;
import com.adobe.flexide.fcproject.utils.VisualDefinitionDependencyGraph;
import com.adobe.flexide.fcproject.validator.FCCompatibilityProblem;
import com.adobe.flexide.fcproject.validator.FCCompatibilityValidator;
import com.adobe.flexide.fcproject.validator.InternalException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

/**
 * Construction classes, which contain the real logic of {@link FCCompatibilityValidator}.
 */
public class Matchers
{
	/**
	 * Package-private and empty; the class is used as a namespace for its nested static types and
	 * private static helpers.
	 */
	Matchers()
	{
	}

	// <editor-fold desc="Construction and Misc. Utility Types">
	public static class FileConstruction extends ParserUtils.Construction<IResource>
	{
		/**
		 * A construction over workspace resources (files and folders), as consumed by
		 * FolderContentsMatcher; the occurrence rule is handed unchanged to the base construction,
		 * which decides how often resources may match it.
		 */
		public FileConstruction (ParserUtils.Lookahead<IResource> lookahead, ParserUtils.Matcher<IResource> matcher,
				ParserUtils.IOccurrenceRule occurrenceRule)
		{
			super(lookahead, matcher, occurrenceRule);
		}

		public FileConstruction(ParserUtils.Lookahead<IResource> lookahead, ParserUtils.Matcher<IResource> matcher)
		{
			super(lookahead, matcher);
		}
		
		/**
		 * Takes a lazy reference to the matcher instead of the matcher itself; the base
		 * construction resolves it, so the matcher object does not have to exist when this
		 * construction is built.
		 */
		public FileConstruction(ParserUtils.Lookahead<IResource> lookahead,
				ParserUtils.ILazyReference<ParserUtils.Matcher<IResource>> matcherRef)
		{
			super(lookahead, matcherRef);
		}

        /**
         * An {@link ParserUtils.OccurrenceRule#ZERO} construction.
         * In addition to the normal Construction behavior, it has an {@link ErrorHint} that is used
         * in error messages related to matching construction failures. 
         */
		public static FileConstruction zero(ParserUtils.Lookahead<IResource> lookahead, ErrorHint errorHint)
		{
		    // No matcher is given, so nothing is run on an accepted resource; the hint stored
		    // below is read back by FolderContentsMatcher's logOvermatched callback when a
		    // resource matches this construction more often than its rule allows.
		    final FileConstruction result = new FileConstruction(lookahead, null, ParserUtils.OccurrenceRule.ZERO); 
		    result.errorHint = errorHint;
		    return result;
		}
		
		/**
		 * Stays null for constructions built through the public constructors; only zero() sets it,
		 * so getErrorHint returns null for every other FileConstruction.
		 */
		private ErrorHint errorHint;
		
		public ErrorHint getErrorHint ()
		{
		    return errorHint;
		}
	}
	
	/**
	 * A construction over the compiled file node of an ActionScript file; ASFileMatcher tries an
	 * array of these against each non-failing file.
	 */
	public static class ASFileNodeConstruction extends ParserUtils.Construction<IFileNode>
	{
		public ASFileNodeConstruction (ParserUtils.Lookahead<IFileNode> lookahead,
				ParserUtils.Matcher<IFileNode> matcher)
		{
			super(lookahead, matcher);
		}
	}

	/**
	 * A construction over the meta tags of the document's class; MetadataMatcher matches all of a
	 * class's meta tags against an array of these.
	 */
	public static class MetaTagConstruction extends ParserUtils.Construction<IMetaTag>
	{
		public MetaTagConstruction(ParserUtils.Lookahead<IMetaTag> lookahead, ParserUtils.Matcher<IMetaTag> matcher)
		{
			super(lookahead, matcher);
		}
	}
	
	/**
	 * The two kinds of resource a FileLookahead can accept: an IFile counts as FILE and any
	 * IContainer counts as FOLDER.
	 */
	public enum FileType { FILE, FOLDER }
	
	/**
	 * A Lookahead for files and/or folders (as given by the file types) whose project-relative
	 * path matches a path pattern.
	 */
	public static class FileLookahead extends ParserUtils.Lookahead<IResource>
	{
		/**
		 * Kept unexpanded: variable segments are resolved on every call in expandVariables,
		 * because their values live in the ValidationPass and are only set once
		 * ProjectSettingsMatcher has run.
		 */
		private Object[] pathPattern; 
		/**
		 * Which resource kinds are accepted at all; a resource whose kind is missing from this set
		 * is rejected before the path is looked at.
		 */
		private final EnumSet<FileType> filetypes;
		
		/**
		 * @param pathPattern A path pattern, where each segment is a String, a ValidationPass.Variable or "**".
		 * Variable segments are expanded using ValidationPass.getVariable. String segments are matched
		 * as case-insensitive regular expressions.
		 * A segment which is "**" matches any number of path segments.
		 * 
		 * This lookahead matches only files.
		 */
		public static FileLookahead file (Object ... pathPattern)
		{
			// Files only; a folder whose path matches the same pattern is rejected by matches()
			// because its type is FOLDER.
			return new FileLookahead(EnumSet.of(FileType.FILE), pathPattern);
		}
		
		/**
		 * @param pathPattern A path pattern, where each segment is a String, a ValidationPass.Variable or "**".
		 * Variable segments are expanded using ValidationPass.getVariable. String segments are matched
		 * as case-insensitive regular expressions.
		 * A segment which is "**" matches any number of path segments.
		 */
		public FileLookahead (EnumSet<FileType> filetypes, Object ... pathPattern)
		{
			// The varargs array is kept as given, so the caller must not change it afterwards.
			this.pathPattern = pathPattern;
			this.filetypes = filetypes;
		}

		@Override
		public boolean matches(IResource file, ValidationPass vp) throws InternalException
		{
			// Stays null for a resource that is neither a file nor a container;
			// EnumSet.contains(null) returns false, so such a resource is rejected by the next
			// check.
			FileType actualType = null;
			if (file instanceof IFile)
			    actualType = FileType.FILE;
			else if (file instanceof IContainer)
			    actualType = FileType.FOLDER;

			if (file == null || !filetypes.contains(actualType))
				return false;
			// Expanded per call, so the same lookahead follows whatever source folder or
			// main-application path the current pass has stored.
			List<String> patternToCheck = expandVariables(vp);
			// Matched against the project-relative path, so the project's own name is never one of
			// the compared segments.
			return compareRecursive(file.getProjectRelativePath(), patternToCheck);
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return StringUtil.join("/", expandVariables(vp));
		}
		
		/**
		 * @return A pattern passed to this lookahead with its variables expanded. Null if this lookahead
		 * refers to a variable which is undefined in the validation pass.
		 */
		private List<String> expandVariables (ValidationPass vp)
		{
			// Built fresh on each call; segments keep their pattern order, with a variable's
			// segments spliced in where the variable stood.
			final List<String> patternToCheck = new ArrayList<String>();
			for (Object segment : pathPattern)
			{
				if (segment instanceof ValidationPass.Variable)
				{
					// A variable's value is a String[] of path segments as stored by
					// ProjectSettingsMatcher, e.g. a source folder "flex/src" gives {"flex",
					// "src"}, which adds two pattern segments here.
					final String[] value = (String[]) vp.getVariable((ValidationPass.Variable) segment);
					if (value == null)
					{
						// An undefined variable trips the assertion when assertions are enabled;
						// without them the caller receives null instead of a pattern.
						assert false;
						return null;
					}
					patternToCheck.addAll(Arrays.asList(value));
				}
				else if (segment instanceof String)
				{
					patternToCheck.add((String) segment);
				}
				else
				{
					// Any other segment type trips the assertion and is otherwise left out of the
					// pattern.
					assert false;
				}
			}
			return patternToCheck;
		}

		/**
		 * Consumes the path and the pattern one segment at a time and needs both to run out
		 * together. Example: path a/b/c.png against {"a", "**", "c\\.png"}: "a" matches, then "**"
		 * tries {"c\\.png"} against b/c.png (fails at "b") and then c.png (matches), so the result
		 * is true.
		 */
		private boolean compareRecursive (IPath path, List<String> patternSegments)
		{
			final boolean pathEmpty = path.segmentCount() == 0;
			final boolean patternEmpty = patternSegments.isEmpty();
			// Both exhausted together is the only way a walk ends in success.
			if (pathEmpty && patternEmpty)
				return true;
			// One side left over means no match; so a pattern {"a", "**"} fails against the path
			// "a", because once "a" is used up the "**" finds an empty path.
			if (pathEmpty || patternEmpty)
				return false;
			final String pathStart = path.segment(0);
			final String patternStart = patternSegments.get(0);
			final List<String> patternEnd = patternSegments.subList(1, patternSegments.size());
			if (patternStart.equals("**"))
			{
				// A trailing "**" accepts whatever is left, which is at least one segment since an
				// empty path was rejected above.
				if (patternEnd.isEmpty())
					return true;
				// Try the rest of the pattern against every non-empty suffix of the path.
				for (IPath subPath = path; subPath.segmentCount() > 0; subPath = subPath.removeFirstSegments(1))
				{
					// Starting from the full path lets "**" stand for zero segments in the middle
					// of a pattern; the empty suffix is never tried because a non-empty pattern
					// end cannot match an empty path anyway.
					if (compareRecursive(subPath, patternEnd))
						return true;
				}
				return false;
			}
			else
			{
				// Both sides are lowercased and the pattern segment is used as a whole-string Java
				// regular expression, so "Logo.PNG" matches ".*\\.png" but "logo.png.bak" does
				// not.
				if (!pathStart.toLowerCase().matches(patternStart.toLowerCase()))
					return false;
				// A matched segment is dropped from both sides and the remainder is compared the
				// same way.
				return compareRecursive(path.removeFirstSegments(1), patternEnd);
			}
		}
	}
	
	/**
	 * Marks the matched item as a subtree exception in the innermost active
	 * NoIdsExcpeptWhitelistTracker; the tracker passes its sets to NoIdsTrackerVisitor when its
	 * scope ends.
	 */
	public static class AddSubtreeToIdWhitelist extends ParserUtils.Matcher<IMXMLItem>
	{
		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// peekScopedChecker must find an active tracker of this class; add returns false for
			// an item already recorded, which the assertion treats as a grammar error.
			final boolean added = vp.peekScopedChecker(NoIdsExcpeptWhitelistTracker.class).addSubtreeException(lexeme);
			assert added : "Added the same object twice";
		}
	}
	
	public static class AddToIdWhitelist extends ParserUtils.Matcher<IMXMLItem>
	{
		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// Meant for id properties only; both assertions state that precondition, since the
			// tracker records single id properties here and whole subtrees through
			// AddSubtreeToIdWhitelist.
			assert lexeme instanceof IBaseMXMLProperty;
			assert "id".equals(((IBaseMXMLProperty) lexeme).getPropertyName());
			final boolean added = vp.peekScopedChecker(NoIdsExcpeptWhitelistTracker.class).addException(lexeme);
			assert added : "Added the same ID property twice";
		}
	}

	/**
	 * Records the matched item as allowed to carry a binding in the innermost
	 * NoBindingsExceptWhitelistTracker; unlike the id whitelist the return value of add is
	 * ignored, so a repeated item is accepted silently.
	 */
	public static class AddToBindingWhitelist extends ParserUtils.Matcher<IMXMLItem>
	{
		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			vp.peekScopedChecker(NoBindingsExceptWhitelistTracker.class).addException(lexeme);
		}
	}
	
	
	// </editor-fold>
	
	/**
	 * Checks a single property of a property holder.
	 */
	public static abstract class SinglePropertyChecker
	{
		/**
		 * Called once per property by GlobalPropertiesRulesChecker, which passes the property's
		 * name and value already read, so each implementation sees the same value without fetching
		 * it again.
		 */
		public abstract void check(IPropertyHolder holder, IMXMLProperty prop, 
				String propName, Object value, ValidationPass vp) 
				throws FatalValidationException, InternalException; 
	}

	/**
	 * Checks the properties of a property holder.
	 */
	public static abstract class PHPropertyChecker
	{
		/**
		 * Checks a whole property holder at once; PropertyHolderMatcher runs these on matched
		 * holders and MXMLFileMatcher hands its fullDocumentCheckers array to the document
		 * visitor.
		 */
		public abstract void check(IPropertyHolder ph, ValidationPass vp) throws FatalValidationException, InternalException; 
	}
	
	/**
	 * A property together with its value, as matched by property value constructions.
	 */
	public static class PropertyValueInfo
	{
		/**
		 * The value is read once here, so every lookahead and matcher that inspects this info
		 * looks at the same object, whether a String, a child item or something else.
		 */
		public PropertyValueInfo(IMXMLProperty property)
		{
			super();
			this.property = property;
			this.value = property.getValue();
		}

		/**
		 * Public and mutable; constructions read both fields directly rather than through
		 * accessors.
		 */
		public IMXMLProperty property;
		public Object value;
	}

	/**
	 * Construction class which matches a property's value.
	 */
	public static class PropertyValueConstruction extends ParserUtils.Construction<PropertyValueInfo>
	{
		/**
		 * A construction over a property together with its value, used by
		 * ValueMatchingPropertyMatcher to decide whether a property's value is acceptable.
		 */
		public PropertyValueConstruction(ParserUtils.Lookahead<PropertyValueInfo> lookahead,
				ParserUtils.Matcher<PropertyValueInfo> matcher)
		{
			super(lookahead, matcher);
		}
	}
	
	public static class StringPropertyValueConstruction extends PropertyValueConstruction
	{
		/**
		 * Accepts exactly the given String value and runs nothing further on it; any other string
		 * or a non-string value fails the lookahead.
		 */
		public StringPropertyValueConstruction(String value)
		{
			super(new StringPropertyValueLookahead(value), new ParserUtils.TrivialMatcher<PropertyValueInfo>());
		}
	}
	
	/**
	 * Construction class used for matching MXML items.
	 */
	public static class NodeConstruction extends ParserUtils.Construction<IMXMLItem>
	{
		/**
		 * A construction over MXML items; the occurrence rule is passed to the base construction
		 * unchanged.
		 */
		public NodeConstruction(ParserUtils.Lookahead<IMXMLItem> lookahead,
				ParserUtils.Matcher<IMXMLItem> matcher, ParserUtils.IOccurrenceRule occurrenceRule)
		{
			super(lookahead, matcher, occurrenceRule);
		}

		public NodeConstruction(ParserUtils.Lookahead<IMXMLItem> lookahead,
				ParserUtils.Matcher<IMXMLItem> matcher)
		{
			super(lookahead, matcher);
		}
		
		/**
		 * Lookahead only: any item it accepts is taken as valid, because a TrivialMatcher is run
		 * on it.
		 */
		public NodeConstruction(ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			super(lookahead, new ParserUtils.TrivialMatcher<IMXMLItem>());
		}
		
		/**
		 * Takes a lazy reference to the matcher, resolved by the base construction, so a node
		 * construction can point at a matcher built later.
		 */
		public NodeConstruction(ParserUtils.Lookahead<IMXMLItem> lookahead,
				ParserUtils.ILazyReference<ParserUtils.Matcher<IMXMLItem>> matcherRef)
		{
			super(lookahead, matcherRef);
		}
	}
	
	/**
	 * Pairs a resolved binding target item with the binding property whose value named it;
	 * BindingTargetMatchingPropertyValueMatcher builds one per resolved target so target
	 * constructions can see both the target and the binding.
	 */
	public static class BindingTargetInfo
	{
		public IMXMLItem bindingTarget;
		public PropertyValueInfo propertyInfo;
	}
	
	// <editor-fold desc="Main Lookaheads, Matchers, Constructions, File-Matchers, etc.">
	
	public static NodeConstruction anyNode = new NodeConstruction(new ParserUtils.TrivialLookahead<IMXMLItem>(), 
			new ParserUtils.TrivialMatcher<IMXMLItem>());
	
	/**
	 * Accepts any private attribute item whatever its tag name, since the tag name is null; it is
	 * the default non-property child construction of PropertyHolderMatcher and, being a shared
	 * static, must stay free of per-pass state.
	 */
	public static NodeConstruction anyPrivateAttribute = new NodeConstruction(
			new Matchers.NodeDMClassAndTagLookahead(IPrivateAttribute.class, null,
					FCProjectMessages.getString("Validator.Lookahead.AnyPrivateAttribute")),
			new ParserUtils.TrivialMatcher<IMXMLItem>());

	// </editor-fold>
	
	// <editor-fold desc="Main File Matchers and Construction Classes">
	
	public static class ASFileMatcher extends ParserUtils.Matcher<IResource>
	{
		/**
		 * Tried in order against the compiled file node through ParserUtils.match; the file counts
		 * as expected when any construction accepts it.
		 */
		private final ParserUtils.Construction<IFileNode>[] constructions;
		private final IASFileMatcherErrorHandler handler;

		public ASFileMatcher(IASFileMatcherErrorHandler handler, ASFileNodeConstruction ... constructions)
		{
			super();
			this.handler = handler;
			this.constructions = constructions;
		}

		@Override
		public void match(IResource lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			final IResource file = lexeme;
			// A file the compiler did not compile has no file node to match, so it is reported
			// through the handler and no construction is tried.
			if (vp.getCompilationResult().getUncompiledFiles().contains(file))
			{
				handler.logNonCompiledFile(vp, file);
			}
			else
			{
				// Looked up by the resource's absolute location in the pass's code-model project.
				final IFileNode fileNode =
						vp.getCMProject().findFileNodeInProject(lexeme.getLocation());
				// A file node accepted by no construction is reported as unexpected, together with
				// the node so the handler can describe what the file contains.
				if (!ParserUtils.match(fileNode, constructions, vp))
					handler.logUnexpectedASFile(vp, lexeme, fileNode);
			}
		}
	}

	/**
	 * Accepts a file node that declares at least one top-level class which is, or extends, the
	 * given class, as found by findDefinition.
	 */
	public static class ASClassDefinitionSubclassLookahead extends ParserUtils.Lookahead<IFileNode>
	{
		private final String superclassQName;

		public ASClassDefinitionSubclassLookahead(String superclassQName)
		{
			this.superclassQName = superclassQName;
		}

		@Override
		public boolean matches(IFileNode lexeme, ValidationPass vp) throws InternalException
		{
			// Non-empty means at least one top-level class qualifies; which one does not matter
			// here.
			return !findDefinition(lexeme, superclassQName).isEmpty();
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			// Plain text, not a localized message, unlike the other lookaheads' user strings.
			return "class definition extending " + superclassQName;
		}
	}

	/**
	 * Logs asset files whose project-relative path isn't a valid cross-platform path.
	 */
	public static class AssetFileMatcher extends ParserUtils.Matcher<IResource>
	{
		/**
		 * Receives the report for each asset file whose project-relative path fails the
		 * cross-platform name check.
		 */
		private final IAssetFileMatcherErrorHandler handler;

		public AssetFileMatcher(IAssetFileMatcherErrorHandler handler)
		{
			super();
			this.handler = handler;
		}

		@Override
		public void match(IResource lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// Only the path is checked; the file's content is not read.
			if (!FCFilenames.isValidXPlatformPath(lexeme.getProjectRelativePath(), null, true, false))
				handler.logBadAssetPath(vp, lexeme);
		}
	}

	/**
	 * Behaves exactly like AssetFileMatcher and adds nothing to it.
	 */
	public static class FXGFileMatcher extends AssetFileMatcher
	{
		public FXGFileMatcher(IAssetFileMatcherErrorHandler handler)
		{
			super(handler);
		}
	}
	
	public static class MXMLFileMatcher extends ParserUtils.Matcher<IResource>
	{
		private final IMXMLFileMatcherErrorHandler handler;
		/**
		 * The document root must be accepted by one of these; otherwise the file is reported and
		 * the rest of its checks are skipped.
		 */
		private final NodeConstruction[] rootNodeConstructions;
		/**
		 * Package-private so the document visitor created in match can read the checkers through
		 * the matcher passed to it.
		 */
		final PHPropertyChecker[] fullDocumentCheckers;
		final MixedContentChecker[] mixedContentCheckers;

		public MXMLFileMatcher(IMXMLFileMatcherErrorHandler handler,
				NodeConstruction[] rootNodeConstructions, 
				PHPropertyChecker[] fullDocumentCheckers, MixedContentChecker[] mixedContentCheckers)
		{
			super();
			this.handler = handler;
			this.rootNodeConstructions = rootNodeConstructions;
			this.fullDocumentCheckers = fullDocumentCheckers;
			this.mixedContentCheckers = mixedContentCheckers;
		}

		@Override
		public void match(IResource lexeme, final ValidationPass vp) throws InternalException, FatalValidationException
		{
			// The cast assumes the construction using this matcher only admits files, never
			// folders.
			final IFile file = (IFile) lexeme;
			if (vp.getCompilationResult().getUncompiledFiles().contains(file))
			{
				handler.logNonCompiledFile(vp, file);
			}
			else
			{
				//<editor-fold desc="get MXML model">
				final IBaseMXMLModel model = (IBaseMXMLModel) vp.getDesignModel(file);
				final IStatefulMXMLModel stModel = vp.getStatefulModel(model);
				// A design model that cannot be loaded is an internal failure of the validator,
				// not a problem in the user's file.
				if (model == null)
					throw new InternalException("Could not load design model for file "+file);
				final String modelParseError = model.getLastErrorMessage();
				// A parse error is reported once and the file is abandoned, since the steps below
				// need a well-formed item tree.
				if (modelParseError != null && modelParseError.length() > 0)
				{
					handler.logCantParseMXML(vp, file, model, modelParseError, model.getLastErrorPosition());
					return;
				}
				//</editor-fold>
				final IMXMLCoreLanguage language = model.getNamespaceHelper().getCoreLanguage();
				// Only the 2009 MXML language is accepted; any other language version is reported
				// and the file is not checked further.
				final IMXMLCoreLanguage mxml2009 =
						CMFactory.getMXMLLanguageManager().getLanguageForVersion(MXMLVersion.MXML_2009);
				if (!mxml2009.equals(language))
				{
					handler.logBadMXMLLanguageVersion(vp, model, language, mxml2009);
					return;
				}
				final IBaseMXMLItem root = model.getRoot(); 
				// Root matching comes before the document-wide walk, so the visitor and geometry
				// checks below only run on files whose root a construction accepted.
				if (!ParserUtils.match(root, rootNodeConstructions, vp))
				{
					handler.logBadRoot(vp, root, rootNodeConstructions);
					return;
				}
				
				// Runs the full-document and mixed-content checkers on every item of the model;
				// the first exception stops the walk and is rethrown below.
				final Exception[] ex = new Exception[1];
				model.visit(
						new MXMLFileVisitor(this, ex, vp));
				// The visitor stores at most the first failure; only the two checked validation
				// exceptions are expected, and anything else left in the slot trips the assertion.
				if (ex[0] instanceof InternalException)
					throw (InternalException) ex[0];
				if (ex[0] instanceof FatalValidationException)
					throw (FatalValidationException) ex[0];
				assert ex[0] == null;
				//<editor-fold desc="Check for geometry problems">
				/**
				 * Checks the geometry of the document in each state.
				 */
				final MyHasCompatibleGeometryResultHandler geomHandler =
						new MyHasCompatibleGeometryResultHandler(handler, vp);
				try
				{
					// Each state of the stateful model is visited in turn and checked with the
					// consolidating handler above.
					ModelUtils.visitStates(stModel, null,
						new MXMLFileStateVisitor(stModel, geomHandler));
				}
				catch (ModelEditException mee)
				{
					// The state walk is not expected to edit the model, so a ModelEditException is
					// only asserted against and otherwise ignored.
					assert false;
				}
				//</editor-fold>
			}
		}
	}
	
	/**
	 * Matches all files and folders below the given folder against the file constructions.
	 * Anything not matched is logged as unexpected. 
	 */
	public static class FolderContentsMatcher extends ParserUtils.Matcher<IResource>
	{
		/**
		 * Package-private; the anonymous error handler built in match forwards every report to it.
		 */
		final IFolderContentsMatcherErrorHandler handler;
		private final FileConstruction[] fileConstructions;
		
		public FolderContentsMatcher (IFolderContentsMatcherErrorHandler handler, FileConstruction[] fileConstructions)
		{
		    this.handler = handler;
			this.fileConstructions = fileConstructions;
		}

		@Override
		public void match(IResource lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// Runs without a progress monitor; null is passed on to matchAll.
			match(lexeme, vp, null);
		}
		
		public void match(IResource lexeme, final ValidationPass vp, IProgressMonitor monitor) 
		        throws InternalException, FatalValidationException
		{
			// The lexeme must be a container; the cast fails for a plain file.
			final IContainer folder = (IContainer) lexeme;
			final List<IResource> descendants = new ArrayList<IResource>();
			// Every descendant is collected, folders included, in depth-first pre-order; the
			// scanned folder itself is not in the list, so for src/a/x.mxml scanned from src the
			// list is [a, a/x.mxml].
			getFileDescendants(folder, descendants);			
			// Folders are passed to matchAll as lexemes just like files, so the file constructions
			// have to cover folders too, for instance with a FileLookahead that admits FOLDER.
			ParserUtils.matchAll(
					new ParserUtils.IMatchAllErrorHandler<IResource>()
					{
						public void logMissing(ValidationPass vp, ParserUtils.Construction<IResource> expected)
						{
							// A construction that matched too few resources is reported against
							// the scanned folder, with its lookahead describing what was expected.
							handler.logMissingFile(vp, folder, expected.getLookahead());
						}
						public void logOvermatched(ValidationPass vp, IResource lexeme, ParserUtils.Construction<IResource> expected,
								ParserUtils.Construction<IResource>[] constructions)
						{
						    // Only a FileConstruction carries an error hint, and only one built
						    // with zero() has a non-null hint; other construction types give null.
						    ErrorHint hint = expected instanceof FileConstruction ? 
						            ((FileConstruction) expected).getErrorHint() : null;
						    
							handler.logUnexpectedFile(vp, lexeme,
									lexeme.getProjectRelativePath(), hint);
						}
						public void logUnexpected(ValidationPass vp, IResource lexeme, ParserUtils.Construction<IResource>[] constructions)
						{
							// A resource that no construction accepted gets no hint, as there is
							// no construction to take one from.
							handler.logUnexpectedFile(vp, lexeme,
									lexeme.getProjectRelativePath(), null);
						}
					},
					descendants,
					fileConstructions,
					vp,
					monitor);
		}
		
		private void getFileDescendants(IContainer folder, List<IResource> result) throws InternalException
		{
			try
			{
				// members() lists direct children only; recursing into each child container
				// gathers the whole subtree.
				for (IResource child : folder.members())
				{
					result.add(child);
					if (child instanceof IContainer)
						getFileDescendants((IContainer) child, result);
				}
			}
			catch (CoreException e)
			{
				// A filesystem failure during the walk ends the pass as an internal error rather
				// than a reported problem.
				throw new InternalException("Error while traversing filesystem", e);
			}
		}
	}
	
	/**
	 * Entry point of a validation run for one workspace project: it prepares the pass and hands
	 * the project to the matcher for its project kind.
	 */
	public static class ProjectMatcher
	{
		private final FlexBasedProjectMatcher flexProjectMatcher;
		private final FlexBasedProjectMatcher flexLibraryProjectMatcher;
        private final IProjectMatcherErrorHandler handler;
        private final DeveloperListSpreader.IDeveloperListSpreaderErrorHandler devListSpreaderErrorHandler;
		
		public ProjectMatcher (IProjectMatcherErrorHandler handler,
		        DeveloperListSpreader.IDeveloperListSpreaderErrorHandler devListSpreaderErrorHandler,
				FlexBasedProjectMatcher flexProjectMatcher, FlexBasedProjectMatcher flexLibraryProjectMatcher)
		{
		    this.handler = handler;
			this.devListSpreaderErrorHandler = devListSpreaderErrorHandler;
			this.flexProjectMatcher = flexProjectMatcher;
			this.flexLibraryProjectMatcher = flexLibraryProjectMatcher;
		}
		public void match(IProject lexeme, final ValidationPass vp, IProgressMonitor monitor)
					throws InternalException, FatalValidationException
		{
			match(lexeme, vp, false, monitor);
		}
		
		public void match(IProject lexeme, final ValidationPass vp, boolean configurationOnly, 
		        IProgressMonitor monitor) throws InternalException, FatalValidationException
		{
			// Callers may pass null; a NullProgressMonitor stands in so the project matchers can
			// report progress unconditionally.
			if (monitor == null)
				monitor = new NullProgressMonitor();
			
			// A project that does not compile is reported, but checking carries on unless the
			// handler itself throws FatalValidationException.
			if (vp.getCompilationResult().status != FCCompatibilityValidator.CompilationStatus.PASS)
			{
			    handler.logProjectDoesntCompile(vp, lexeme);
			}
			
			// A fresh spreader for each run; list, skin and item-renderer matchers add to it
			// during the content match, and FlexBasedProjectMatcher runs it at the end.
			vp.setDeveloperListFinder(new DeveloperListSpreader(vp, devListSpreaderErrorHandler));
			
			// Called before any matcher runs; the returned project is not used here.
			vp.getCMProject();
			
			// Flex application projects are tested first, then library projects; any other project
			// kind, null included, is reported as unexpected.
			final IActionScriptProject asProject = ActionScriptCore.getProject(lexeme);
			if (asProject instanceof IFlexProject)
			{
				flexProjectMatcher.match((IFlexProject) asProject, vp, configurationOnly, monitor);
			}
			else
			if (asProject instanceof IFlexLibraryProject)
			{
				flexLibraryProjectMatcher.match((IFlexLibraryProject) asProject, vp, configurationOnly, monitor);
			}
			else
			{
				handler.logUnexpectedProjectType(vp, lexeme);
			}
		}
	}
	
	/**
	 * Runs the checks for one Flex application or library project in a fixed order: settings,
	 * dependency cycle, folder contents, then the developer-list spreader.
	 */
	public static class FlexBasedProjectMatcher 
	{
        private final FolderContentsMatcher projectContentMatcher;
        private final ProjectSettingsMatcher projectSettingsMatcher;
        private final IFlexBasedProjectMatcherErrorHandler handler;
		
		public FlexBasedProjectMatcher (
		        IFlexBasedProjectMatcherErrorHandler handler,
				FolderContentsMatcher projectContentMatcher,
				ProjectSettingsMatcher settingsMatcher)
		{
			this.handler = handler;
			this.projectContentMatcher = projectContentMatcher;
			this.projectSettingsMatcher = settingsMatcher;
		}
		public void match(IFlexBasedProject project, final ValidationPass vp, IProgressMonitor monitor)
					throws InternalException, FatalValidationException
		{
			match(project, vp, false, monitor);
		}
		/**
		 * Progress is split into 100 units: 10 for settings, 10 for the cycle search, 40 for the
		 * contents and 40 for the spreader; with configurationOnly the 40 content units are never
		 * reported and the monitor completes at done().
		 */
		public void match(IFlexBasedProject project, final ValidationPass vp,
				boolean configurationOnly, IProgressMonitor monitor) throws InternalException, FatalValidationException
		{
			assert project != null;
			monitor.beginTask(FCProjectMessages.getString("Validator.StatusCheckingCompatibility"), 100);
			// Settings come first because ProjectSettingsMatcher stores the source-folder and
			// main-application variables that FileLookahead patterns expand during the content
			// match.
			projectSettingsMatcher.match(project, vp);
			monitor.worked(10);
			
			try
			{
				final VisualDefinitionDependencyGraph graph = new FlexBasedProjectGraph(vp);
				final List<IFile> mxmlFiles = new ArrayList<IFile>(ProjectUtil.getMXMLFiles(project.getProject()));
				// Sorting by full path gives the cycle search a fixed starting order, so the same
				// project reports the same cycle on every run.
				Collections.sort(mxmlFiles, new Comparator<IFile>()
				        {
                    public int compare(IFile file1, IFile file2)
                    {
                        return file1.getFullPath().toOSString().compareTo(file2.getFullPath().toOSString());
                    }
				        });
				// findCycleFrom returns null when no cycle is reachable from the listed files;
				// otherwise one cycle is reported as a list of files.
				final List<IFile> cycle = GraphUtil.findCycleFrom(graph, mxmlFiles);
				if (cycle != null)
					handler.logCircularDependency(vp, cycle);
				monitor.worked(10);
			}
			catch (CoreException e)
			{
				// A CoreException while listing MXML files or building the graph ends the pass as
				// an internal error.
				throw new InternalException(e);
			}
			
			if (!configurationOnly)
			{
				// Skipped when only configuration is checked, so no file matcher runs and no
				// per-file problems are reported.
				projectContentMatcher.match(project.getProject(), vp, new SubProgressMonitor(monitor, 40));
			}
			// Runs after the content match, so it sees everything the list, skin and item-renderer
			// matchers added to it.
			vp.getDeveloperListSpreader().go(new SubProgressMonitor(monitor, 40));
			monitor.done();
		}
	}
	
	/**
	 * Checks the project's description and settings.
	 */
	public static class ProjectSettingsMatcher extends ParserUtils.Matcher<IFlexBasedProject>
	{
		@Override
		public void match(IFlexBasedProject asProject, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// All checks below report against this workspace project, whatever the Flex project
			// kind.
			final IProject project = asProject.getProject();
			
			try
			{
				// Throws CoreException when the project is not accessible; that ends the pass as
				// an internal error below.
				final IProjectDescription description = project.getDescription();
				
				//<editor-fold desc="Natures">
				final String[] natures = description.getNatureIds();
				final String[] expectedNatures;
				if (asProject instanceof IFlexProject)
				{
					// The expected natures are compared as a set, so their order in the
					// description does not matter.
					expectedNatures = new String[]
						{
							"com.adobe.flexbuilder.project.flexnature", //$NON-NLS-1$
							"com.adobe.flexbuilder.project.actionscriptnature" //$NON-NLS-1$
						};
				}
				else
				if (asProject instanceof IFlexLibraryProject)
				{
					expectedNatures = new String[]
					    {
						    "com.adobe.flexbuilder.project.flexlibnature", //$NON-NLS-1$
					        "com.adobe.flexbuilder.project.actionscriptnature" //$NON-NLS-1$
					    };
				}
				else
				{
					assert false;
					expectedNatures = null;
				}
				
				// equalsIgnoreOrder uses mutual containment, so {a, b, b} equals {b, a}, while a
				// missing or an extra nature fails.
				if (!equalsIgnoreOrder(natures, expectedNatures))
				{
					final List<String> naturesList = Arrays.asList(natures);
					String msg = null;
					// Two foreign natures get dedicated messages, tested in this order; any other
					// mismatch lists all natures actually present.
					if (naturesList.contains("com.adobe.flexide.project.multiplatform.multiplatformnature"))
					{
						msg = FCProjectMessages.getString("Validator.BadNatures.Mobile");
					}
					else if (naturesList.contains("com.adobe.flexbuilder.project.apollonature"))
					{
						msg = FCProjectMessages.getString("Validator.BadNatures.AIR");
					}						
					else
					{
						msg = FCProjectMessages.format("Validator.BadNatures", 
								FCProjectMessages.set(FCProjectMessages.natureIdsToUserStrings(natures)));
					}
					log(msg, true, project, vp);
				}
				
				final ICommand[] buildSpec = description.getBuildSpec();
				// Exactly one builder is expected, compared by id and ignoring order.
				if (!checkBuilderIds(buildSpec, new String[]{"com.adobe.flexbuilder.project.flexbuilder"})) //$NON-NLS-1$
				{
					final String msg = FCProjectMessages.format("Validator.BadBuildSpecs", 
							FCProjectMessages.set(FCProjectMessages.toUserStrings(buildSpec)));
					log(msg, true, project, vp);
				}
				
				final IProject[] dynamicReferences = description.getDynamicReferences();
				// Comparing against an empty array means no dynamic references are allowed; any
				// reference is reported, as a non-fatal problem.
				if (!Arrays.equals(dynamicReferences, new IProject[0]))
				{
					final String msg = FCProjectMessages.format("Validator.BadReferences", 
							FCProjectMessages.set(FCProjectMessages.toUserStrings(dynamicReferences)));
					log(msg, project, vp);
				}
				final IProject[] referencedProjects = description.getReferencedProjects();
				// Static project references are held to the same rule and use the same message as
				// dynamic ones.
				if (!Arrays.equals(referencedProjects, new IProject[0]))
				{
					final String msg = FCProjectMessages.format("Validator.BadReferences", 
							FCProjectMessages.set(FCProjectMessages.toUserStrings(referencedProjects)));
					log(msg, project, vp);
				}
				//</editor-fold>
			}
			catch (CoreException e)
			{
				throw new InternalException("Couldn't get project description. The project is not accessible in the workspace.", e);
			}
			
			//<editor-fold desc="Source paths">
			final IContainer[] srcFolders = asProject.getSourceContainers();
			// Exactly one source folder is required; its segments are stored as a pass-wide
			// variable (null scope) for FileLookahead patterns, e.g. "src" becomes {"src"}. Zero
			// or several source folders are fatal.
			if (srcFolders.length == 1)
			{
				final IContainer srcFolder = srcFolders[0];
				final String[] segments = srcFolder.getProjectRelativePath().segments();
				vp.setVariable(
						new ValidationPass.Variable(null, ValidationPass.VariableName.SRC_FOLDER_PATH),
						segments);
			}
			else
			{
				final String msg = FCProjectMessages.format("Validator.BadSourcePath", 
						FCProjectMessages.set(FCProjectMessages.toUserStrings((IResource[]) srcFolders)));
				log(msg, true, project, vp);
			}
			//</editor-fold>
			//<editor-fold desc="Settings">
			final IActionScriptProjectSettings asSettings = asProject.getProjectSettings();
			
			// Project SDK version
			final IFlexSDK sdkVersion = asSettings.getFlexSDK();
			// An SDK that is missing, or whose version cannot be read, is treated as the wrong
			// version.
			final Version actual = sdkVersion == null ? null : sdkVersion.getVersion();
			final Version expected = FlexProjectConstants.FLEX_VERSION_450;			
			// Only the major and minor versions are compared
			if ((actual == null) || (actual.getMajor() != expected.getMajor() || actual.getMinor() != expected.getMinor()))
			{
                // Only a major or minor difference is reported; the message is fatal.
                final String msg = FCProjectMessages.getString("Validator.BadFlexVersion");
                log(msg, true, project, vp);
			}
			
			final String sdkName = asSettings.getFlexSDKName();
			// A missing or empty name is not checked; any other name than "Flex 4.5" is logged
			// directly with WARNING severity instead of going through the log helpers.
			if (sdkName != null && sdkName.length() > 0 && !"Flex 4.5".equals(sdkName))
			{
				final String msg = FCProjectMessages.format("Validator.BadFlexSDKName", sdkName);
				vp.log(new FCCompatibilityProblem(
						FCProjectMessages.format("Validator.ConfigProblem", msg),
						FCCompatibilityProblem.Severity.WARNING,
						FCCompatibilityProblem.Code.BAD_CONFIGURATION,
						new FCCompatibilityProblem.Location(project)));
			}
			if (asProject instanceof IFlexProject)
			{
				final IPath mainAppPath = asSettings.getMainApplicationPath();
				// The main application must sit directly in the source folder, i.e. a one-segment
				// path; its segments are stored for FileLookahead patterns, otherwise the problem
				// is fatal.
				if (mainAppPath.segmentCount() == 1)
				{
					vp.setVariable(
							new ValidationPass.Variable(
									null, ValidationPass.VariableName.MAIN_APP_PATH_RELATIVE_TO_SRC),
							mainAppPath.segments());
				}
				else
				{
					final String msg = FCProjectMessages.getString("Validator.BadMainApplicationPath");
					log(msg, true, project, vp);
				}
				final IPath[] applicationPaths = asSettings.getApplicationPaths();
				// More than one application path is reported, as a non-fatal problem.
				if (applicationPaths.length > 1)
				{
					final String msg = FCProjectMessages.format("Validator.BadApplicationPaths", 
							FCProjectMessages.set(FCProjectMessages.toUserStrings(applicationPaths)));
					log(msg, project, vp);
				}
			}
			//<editor-fold desc="Library Path">
			final IClassPathEntry[] libPath = asSettings.getLibraryPath();
			// A null library path is reported at the end of this block; an existing one is
			// examined through FCProjectLibraryPathInfo.
			if (libPath != null)
			{
				final FCProjectLibraryPathInfo libPathInfo = new FCProjectLibraryPathInfo(asProject);
				//<editor-fold desc="Check for missing lib path elements">
				for (IClassPathEntry entry : libPathInfo.getMissingCatalystEntries())
					log(FCProjectMessages.format("Validator.BadMissingClassPathEntry",
								FCProjectMessages.toUserString(entry)), project, vp);
				//</editor-fold>
				//<editor-fold desc="If Flex lib project, check for non-standard entries">
				if (asProject instanceof IFlexLibraryProject)
				{
					// Library projects are expected to have no developer-added library path
					// entries; each one is reported separately.
					for (IClassPathEntry entry : libPathInfo.getDeveloperLibraryPathEntries())
						log(FCProjectMessages.format("Validator.UnexpectedClassPathEntry",
								FCProjectMessages.toUserString(entry)), project, vp);
				}
				//</editor-fold>
				//<editor-fold desc="Check custom SWCs: link type, source path, asset name clashes, CSS files and duplicate definitions">
				for (IClassPathEntry customSWC : libPathInfo.getCustomSWCs())
				{
					// A link type other than internal is logged.
					if (customSWC.getLinkType() != IClassPathEntry.LINK_TYPE_INTERNAL)
						log(FCProjectMessages.format("Validator.SWCLinkType",
								FCProjectMessages.toUserString(customSWC)), project, vp);
					// A custom SWC with an attached source path is reported as well, in addition
					// to any link-type report.
					if (customSWC.getSourcePath() != null)
						log(FCProjectMessages.format("Validator.SWCSourcePath",
								FCProjectMessages.toUserString(customSWC)), project, vp);
				}
				// Starts empty and is replaced by the assets read from the custom SWCs; an
				// IOException while reading them ends the pass.
				List<IPath> assetPaths = Collections.emptyList();
				try
				{
					assetPaths = libPathInfo.getAssetsInCustomSWCs();
				}
				catch (IOException e)
				{
					throw new InternalException("Error reading SWC", e);
				}
				// For each asset inside a custom SWC, every source folder holding a file at the
				// same relative path yields a clash report, and each CSS asset yields its own
				// report whether or not it clashes.
				for (IPath assetPath : assetPaths)
				{
					for (IContainer srcContainer : asProject.getSourceContainers())
					{
						final IFile disallowedAssetFile = srcContainer.getFile(assetPath);
						if (disallowedAssetFile.exists())
							log(FCProjectMessages.format("Validator.SWCAssetNameClash",
									FCProjectMessages.toUserString(disallowedAssetFile)), project, vp);
					}
					if ("css".equals(assetPath.getFileExtension()))
					{
						final IPath[] pathes = new IPath[] {assetPath};
						log(FCProjectMessages.format("Validator.SWCCSSFiles", 
								FCProjectMessages.set(FCProjectMessages.toUserStrings(pathes))),
								project, vp);
					}
				}
				// Each definition found more than once across the custom SWCs is reported with
				// both locations.
				for (FCProjectLibraryPathInfo.IDuplicateDefinition dup : libPathInfo.getDuplicatedDefinitons())
				{
					log(FCProjectMessages.format("Validator.SWCDuplicateDefinition",
							dup.getQualifiedName(), 
							FCProjectMessages.toUserString(dup.getLocation()),
							FCProjectMessages.toUserString(dup.getOriginalDefinitionLocation())),
							project, vp);
				}
				//</editor-fold>
			}
			else
			{
				// A project with no library path at all is reported, as a non-fatal problem.
				log(FCProjectMessages.getString("Validator.BadNoLibPath"),
						project, vp);
			}
			//</editor-fold>
			final String additionalArgs = asSettings.getAdditionalCompilerArgs();
			// A plain substring test, so any mention of -include-libraries in the extra compiler
			// arguments, with or without a value, is reported.
			if (additionalArgs != null && additionalArgs.contains("-include-libraries"))
				log(FCProjectMessages.getString("Validator.BadIncludeLibraries"), project, vp);

			// Any module at all is reported; the empty array comparison requires none.
			if (!Arrays.equals(asSettings.getModules(), new Module[0]))
				log(FCProjectMessages.getString("Validator.BadModules"), project, vp);
			
			// Extra source path entries are reported under the same message key as a bad source
			// folder.
			if (!Arrays.equals(asSettings.getSourcePath(), new IClassPathEntry[0]))
				log(FCProjectMessages.getString("Validator.BadSourcePath"), project, vp);

			final FlashPlayerVersion playerVersion = asSettings.getTargetPlayerVersion();
			if (playerVersion == null || playerVersion.compareTo(new FlashPlayerVersion(10, 2, 0, 0)) < 0)
			{
				log(FCProjectMessages.getString("Validator.BadMinPlayerVersion"), project, vp);
			}

			if (asSettings.isFlex3CompatibilityMode())
				log(FCProjectMessages.getString("Validator.BadIsFlex3CompatibilityMode"), project, vp);
			if (!asSettings.isHTMLPlayerVersionCheck())
				log(FCProjectMessages.getString("Validator.BadIsHTMLPlayerVersionCheck"), project, vp);
			if (!asSettings.isStrictCompile())
				log(FCProjectMessages.getString("Validator.BadIsStrictCompile"), project, vp);

			// A server project gets its own problem code and skips the root URL, output-folder
			// location and bin-debug checks.
			final boolean isServerFlexProject = asProject instanceof IFlexProject &&
					((IFlexProject) asProject).getFlexProjectSettings().hasServer();
			if (isServerFlexProject)
				vp.log(FCProjectMessages.format("Validator.ConfigProblem", 
						FCProjectMessages.getString("Validator.BadHasServer")),
						FCCompatibilityProblem.Code.UNEXPECTED_SERVER_PROJECT,
						new FCCompatibilityProblem.Location(project));
			else
			{
				// equals(x, null) holds only when x is null, so any root URL at all is reported.
				if (!equals(asSettings.getRootURL(), null))
					log(FCProjectMessages.getString("Validator.BadRootURL"), project, vp);
				if (!asSettings.isLocalOutputFolder())
					log(FCProjectMessages.getString("Validator.BadIsLocalOutputFolder"), project, vp);
				if (!equals(asSettings.getUnresolvedOutputFolderPath(), null))
					log(FCProjectMessages.getString("Validator.BadUnresolvedOutputFolderPath"), project, vp);
			}
			//</editor-fold>
			if (asProject instanceof IFlexProject)
			{
				//<editor-fold desc="Theme">
	            final IFlexTheme theme = asSettings.getFlexTheme();
				// The theme SWC location must equal the given string exactly; a missing theme is
				// reported too.
				if (theme == null || !equals(theme.getSwcLocation(), "frameworks/themes/Wireframe/wireframe.swc"))
					log(FCProjectMessages.getString("Validator.BadTheme"), project, vp);
				//</editor-fold>
				//<editor-fold desc="Output">
				if (!asSettings.isCopyDependentFiles())
					log(FCProjectMessages.getString("Validator.BadIsCopyDependentFiles"), project, vp);
				if (!asSettings.isGenerateHTMLWrappers())
					log(FCProjectMessages.getString("Validator.BadIsGenerateHTMLWrappers"), project, vp);
				//</editor-fold>
				//<editor-fold desc="Misc">
				final IFlexProjectSettings flexSettings = ((IFlexProject) asProject).getFlexProjectSettings();
				// Any status other than OK from the settings' own validation is reported, warnings
				// included.
				if (flexSettings.validate().getSeverity() != IStatus.OK)
					log(FCProjectMessages.getString("Validator.BadValidate"), project, vp);
				if (!isServerFlexProject)
				{
					// Compared as paths, so the output folder must be exactly "bin-debug".
					if (!new Path("bin-debug").equals(asSettings.getOutputFolder()))
						log(FCProjectMessages.getString("Validator.BadOutputFolder"), project, vp);
				}
				//</editor-fold>
			}
			else if (asProject instanceof IFlexLibraryProject)
				{}
			else
				assert false;
		}

		/**
		 * A null builder spec matches only a null expectation; otherwise builder names are mapped
		 * out of the commands and compared ignoring order.
		 */
		private boolean checkBuilderIds(final ICommand[] actual, String[] expectedBuilderIds)
		throws FatalValidationException
		{
			if (actual == null)
			{
				if (expectedBuilderIds == null)
					return true;
				else
					return false;
			}
		
			final String[] actualBuilderIds =
				CollectionsUtil.map(Arrays.asList(actual), 
					new ProjectSettingsBuilderNameFunction()).toArray(new String[0]);
			
			return equalsIgnoreOrder(actualBuilderIds, expectedBuilderIds);
		}
		
		// <editor-fold desc="Utility functions">	
		private boolean equalsIgnoreOrder(Object[] actual, Object[] expected)
		throws FatalValidationException {
			// Mutual containment, not sequence equality: order and repeats are ignored, so {"a",
			// "a", "b"} equals {"b", "a"}.
			List<Object> actualList = Arrays.asList(actual);
			List<Object> expectedList = Arrays.asList(expected);
			if (actualList.containsAll(expectedList) && expectedList.containsAll(actualList))
				return true;
			return false;
		}
		
		private boolean equals(Object actual, Object expected) {
			// Null-aware equality: null equals only null.
			return actual == null ? expected == null : actual.equals(expected);
		}
		/**
		 * Wraps msg in the configuration-problem template, with the BAD_CONFIGURATION code,
		 * located at the project; the fatal flag is passed on to the pass's log.
		 */
		private void log(String msg, boolean fatal, IProject project, ValidationPass vp)
		throws FatalValidationException {
			vp.log(FCProjectMessages.format("Validator.ConfigProblem", msg),
					FCCompatibilityProblem.Code.BAD_CONFIGURATION, 
					new FCCompatibilityProblem.Location(project),
					fatal);
		}
		/**
		 * Non-fatal variant: no FatalValidationException is expected when fatal is false, so one
		 * would only trip the assertion.
		 */
		private void log(String msg, IProject project, ValidationPass vp) {
			try
			{
				log(msg, false, project, vp);
			}
			catch (FatalValidationException e)
			{
				assert false;
			}
		}
		// </editor-fold>	
	}
	// </editor-fold>

	// <editor-fold desc="Main Node-Matching Matchers, Constructions and Lookaheads">
	
	/**
	 * Matches items of the given design-model class and, if a tag name is given, with that tag name.
	 */
	public static class NodeDMClassAndTagLookahead extends NodeLookahead
	{
		/**
		 * The design model's own name type, converted from the compiler name in the constructor;
		 * null means any tag name is accepted.
		 */
		private final XMLName tagName;
		private final Class<?> dmClass;
		private final String userString;
		public NodeDMClassAndTagLookahead (Class<?> dmClass, org.apache.flex.compiler.common.XMLName tagName, String userString)
		{
			this.dmClass = dmClass;
			// The language hands out the compiler's name; the design model names items with its own.
			this.tagName = tagName != null ? new XMLName(tagName) : null;
			this.userString = userString;
		}

		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp)
				throws InternalException
		{
			// The item must be an instance of the design-model class first; the tag name is
			// compared only when one was given.
			if (!dmClass.isInstance(lexeme))
				return false;
			if (tagName != null && !tagName.equals(lexeme.getName()))
				return false;
			return true;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return userString;
		}
	}
	
	public enum DirentType { FILE, FOLDER }
	
	/**
	 * Scoped checker for bindings: while a scope is open, AddToBindingWhitelist records allowed
	 * items here; when the scope ends, logErrorsAndReset walks the scope root with
	 * NoBindingsTrackerVisitor and then empties the whitelist for the next scope.
	 */
	public static class NoBindingsExceptWhitelistTracker implements ParserUtils.IScopedChecker
	{
		/**
		 * Package-private so NoBindingsTrackerVisitor can read the whitelist and the handler.
		 */
		final Collection<IMXMLItem> exceptions = new HashSet<IMXMLItem>();
		final INoBindingsExceptWhitelistTrackerErrorHandler handler;

		public NoBindingsExceptWhitelistTracker(INoBindingsExceptWhitelistTrackerErrorHandler handler)
		{
			this.handler = handler;
		}

		public void logErrorsAndReset(Object root, final ValidationPass vp)
		{
			((IDesignItem) root).visit(new NoBindingsTrackerVisitor(this, vp));
			// Cleared after the walk, so items allowed in one scope do not leak into the next.
			exceptions.clear();
		}

		public void addException(IMXMLItem item)
		{
			exceptions.add(item);
		}
	}

	public static class BindingTargetInfoNodeMatcher extends ParserUtils.Matcher<BindingTargetInfo>
	{
		/**
		 * Runs on the target item only; the binding property in the info is not passed to it.
		 */
		private final ParserUtils.Matcher<IMXMLItem> realMatcher;
		/**
		 * Private; it is created through BindingTargetInfoConstruction's node-construction
		 * constructor.
		 */
		private BindingTargetInfoNodeMatcher(ParserUtils.Matcher<IMXMLItem> realMatcher)
		{
			this.realMatcher = realMatcher;
		}
		
		@Override
		public void match(BindingTargetInfo lexeme, ValidationPass vp) throws InternalException,
				FatalValidationException
		{
			realMatcher.match(lexeme.bindingTarget, vp);
		}
	}

	public static class BindingTargetInfoNodeLookahead extends ParserUtils.Lookahead<BindingTargetInfo>
	{
		/**
		 * Sees only the target item, so node lookaheads can be reused unchanged for binding
		 * targets.
		 */
		private final ParserUtils.Lookahead<IMXMLItem> realLookahead;

		public BindingTargetInfoNodeLookahead(ParserUtils.Lookahead<IMXMLItem> realLookahead)
		{
			this.realLookahead = realLookahead;
		}

		@Override
		public boolean matches(BindingTargetInfo lexeme, ValidationPass vp) throws InternalException
		{
			return realLookahead.matches(lexeme.bindingTarget, vp);
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			// The user string is the wrapped node lookahead's, so reports read as for an ordinary
			// node.
			return realLookahead.toUserString(vp);
		}
	}

	public static class BindingTargetInfoConstruction extends ParserUtils.Construction<BindingTargetInfo>
	{
		public BindingTargetInfoConstruction(ParserUtils.Lookahead<BindingTargetInfo> lookahead,
				ParserUtils.Matcher<BindingTargetInfo> matcher)
		{
			super(lookahead, matcher);
		}

		public BindingTargetInfoConstruction(ParserUtils.Lookahead<
				BindingTargetInfo> lookahead)
		{
			super(lookahead, new ParserUtils.TrivialMatcher<BindingTargetInfo>());
		}

		/**
		 * Lifts a node construction to binding targets by wrapping its lookahead and its matcher
		 * around the target item.
		 */
		public BindingTargetInfoConstruction(NodeConstruction targetConstruction)
		{
			super(new BindingTargetInfoNodeLookahead(
					targetConstruction.getLookahead()),
					new BindingTargetInfoNodeMatcher(targetConstruction.getMatcher()));
		}
	}

	/**
	 * Resolves the item ids named by a binding value and matches the resulting targets against
	 * target constructions, so a property bound to the wrong kind of item, or to too many or too
	 * few, is reported.
	 */
	public static class BindingTargetMatchingPropertyValueMatcher extends ParserUtils.Matcher<PropertyValueInfo>
	{
		final IBindingTargetMatchingPropertyValueMatcherErrorHandler handler;
		private final boolean allowArray;
		
		/**
		 * Protected and not final so a subclass using the protected constructor can supply the
		 * constructions itself; it must be set before match runs, because matchAll receives it.
		 */
		protected ParserUtils.Construction<BindingTargetInfo>[] targetConstructions;
		
		/**
		 * Checks that the binding targets match the target constructions.
		 */
		public BindingTargetMatchingPropertyValueMatcher(
				IBindingTargetMatchingPropertyValueMatcherErrorHandler handler,
				boolean allowArray,
				ParserUtils.Construction<BindingTargetInfo>... targetConstructions)
		{
			this(handler, allowArray);
			this.targetConstructions = targetConstructions;
		}
		
		protected BindingTargetMatchingPropertyValueMatcher(
				IBindingTargetMatchingPropertyValueMatcherErrorHandler handler,
				boolean allowArray)
		{
			this.handler = handler;
			this.allowArray = allowArray;
		}

		@Override
		public void match(final PropertyValueInfo lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			String[] targetIds = null;
			// With allowArray the value is parsed as an array of bound item ids, otherwise as a
			// single simple binding; a value that is not a String leaves the ids null and is
			// reported as malformed.
			if (allowArray)
			{
				if (lexeme.value instanceof String)
					targetIds = ModelUtils.getBoundItemIDArray((String) lexeme.value);
				if (targetIds == null)
				{
					handler.logMalformedArrayBinding(vp, lexeme);
					return;
				}
			}
			else
			{
				String targetId = null;
				if (lexeme.value instanceof String)
					targetId = DataBindingUtils.getSimpleBindingTarget((String) lexeme.value);
				if (targetId == null)
				{
					handler.logMalformedSingleBinding(vp, lexeme);
					return;
				}
				// The single id is wrapped in a one-element array so both forms go through the
				// same resolution loop.
				targetIds = new String[] {targetId};
			}
			
			final List<IMXMLItem> targets = new ArrayList<IMXMLItem>();
			for (String targetId : targetIds)
			{
				// Each id is looked up in the binding property's own model; an unresolved id is
				// reported and dropped, e.g. ids {"a", "b"} with only "a" present give one
				// unresolved report and one target to match.
				IMXMLItem target = lexeme.property.getModel().findItemByID(targetId);
				if (target == null)
				{
					handler.logUnresolvedBindingTarget(vp, lexeme, targetId);
				}
				else
					targets.add(target);
			}
			// A named final reference for the anonymous handler, whose callbacks take their own
			// parameter called lexeme.
			final PropertyValueInfo binding = lexeme;

			ParserUtils.matchAll(
					new ParserUtils.IMatchAllErrorHandler<BindingTargetInfo>()
					{
						public void logMissing(ValidationPass vp,
								ParserUtils.Construction<BindingTargetInfo> expected)
						{
							// The missing report carries every resolved target, not only the ones
							// a construction failed to find.
							handler.logMissingBindingTarget(vp, binding, targets, expected);
						}
						public void logOvermatched(ValidationPass vp, BindingTargetInfo lexeme,
								ParserUtils.Construction<BindingTargetInfo> expected,
								ParserUtils.Construction<BindingTargetInfo>[] constructions)
						{
							handler.logUnexpectedBindingTarget(vp, binding, lexeme.bindingTarget, constructions);
						}
						public void logUnexpected(ValidationPass vp, BindingTargetInfo lexeme,
								ParserUtils.Construction<BindingTargetInfo>[] constructions)
						{
							handler.logUnexpectedBindingTarget(vp, binding, lexeme.bindingTarget, constructions);
						}
					},
					CollectionsUtil.map(targets,
							new BindingTargetInfoFunction(binding)),
					targetConstructions,
					vp);
		}
	}

	/**
	 * Feeds a matched binding target to whichever track trackers are active in the current scope;
	 * either tracker may be absent, and then it is skipped.
	 */
	public static class TrackTargetMatcher extends ParserUtils.Matcher<BindingTargetInfo>
	{
		@Override
		public void match(final BindingTargetInfo lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			final IMXMLItem target = lexeme.bindingTarget;
			final TrackTargetTracker trackTargetTracker = 
				vp.peekScopedChecker(TrackTargetTracker.class);
			if (trackTargetTracker != null)
				trackTargetTracker.addTarget(target);
			
			final TimelineTrackTargetsTracker timelineTrackTargetsTracker = 
				vp.peekScopedChecker(TimelineTrackTargetsTracker.class);
			// The timeline tracker reports a target that a second track in the same scope also
			// points at.
			if (timelineTrackTargetsTracker != null)
				timelineTrackTargetsTracker.addTarget(target, lexeme.propertyInfo.property, vp);
		}
	}

	/**
	 * Accepts an instance only when its class is known and is a developer-skinnable component, as
	 * answered by the pass's simple skinning cache; an instance with no class is reported.
	 */
	public static class CompatibleSkinnableComponentInstanceMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final ICompatibleSkinnableComponentInstanceMatcherErrorHandler handler;

		public CompatibleSkinnableComponentInstanceMatcher(ICompatibleSkinnableComponentInstanceMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// The matcher's construction must only admit property holders.
			assert lexeme instanceof IPropertyHolder;
			final String asClass = ((IPropertyHolder) lexeme).getAsClass();
			if (asClass != null)
			{
				final IProject project = lexeme.getModel().getContext().getProject();
				if (FCSkinningInfo.isDeveloperSkinnableComponent(project, asClass, vp.getSimpleSkinningCache()))
					return;
			}
			handler.logIncompatibleSkinnableComponent(vp, (IPropertyHolder) lexeme);
		}
	}

	public static class DevListCheckingItemRendererMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final IDevListCheckingItemRendererMatcherErrorHandler handler;

		public DevListCheckingItemRendererMatcher(IDevListCheckingItemRendererMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// The item renderer's file model yields a list schema; problems found while building
			// it go through the error handler below, and a null schema marks the renderer as
			// incompatible.
			final FCDataListUtils.DesignerListSchema schema = FCDataListUtils.getDesignerListSchemaForItemRenderer(
					(IBaseMXMLModel) lexeme.getModel(), new MyGetSchemaErrorHandler(vp));
			final boolean isCompatible = schema != null;
			// The renderer is registered with the spreader by its file, together with the
			// compatibility verdict.
			vp.getDeveloperListSpreader().addItemRenderer(lexeme.getModel().getTextProvider().getFile(), isCompatible);
		}

		/**
		 * Binds the pass so the schema helper's callbacks, which have no pass parameter, can
		 * forward each problem to the matcher's handler.
		 */
		private class MyGetSchemaErrorHandler implements FCDataListUtils.IGetDesignerListSchemaErrorHandler
		{
			private final ValidationPass vp;

			public MyGetSchemaErrorHandler(ValidationPass vp)
			{
				this.vp = vp;
			}

			public void logDevListItemRendererBadBindingColumn(IMXMLProperty binding)
			{
				handler.logDevListItemRendererBadBindingColumn(vp, binding);
			}

			public void logDevListItemRendererBadBindingLocation(IMXMLItem location)
			{
				handler.logDevListItemRendererBadBindingLocation(vp, location);
			}

			public void logDevListItemRendererDuplicateBinding(IMXMLProperty binding, String field)
			{
				handler.logDevListItemRendererDuplicateBinding(vp, binding, field);
			}

			public void logDevListItemRendererHeterogeneousColumns(IMXMLProperty binding)
			{
				handler.logDevListItemRendererHeterogeneousColumns(vp, binding);
			}

			public void logDevListItemRendererStatefulBindingLocation(IMXMLProperty binding)
			{
				handler.logDevListItemRendererStatefulBindingLocation(vp, binding);
			}
		}
	}

	/**
	 * Decides whether a List instance can be edited as a designer list and registers the instance
	 * with its skin file and that verdict in the developer-list spreader.
	 */
	public static class DevListCheckingListInstanceMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final IDevListCheckingListInstanceMatcherErrorHandler handler;
		/**
		 * When set, the data schema comes from the item renderer named in the instance's skin;
		 * otherwise the wireframe list schema is used.
		 */
		private final boolean extractSchemaFromItemRenderer;
		private final ParserUtils.Matcher<IMXMLItem> otherPropertiesMatcher;

		public DevListCheckingListInstanceMatcher(IDevListCheckingListInstanceMatcherErrorHandler handler,
				ParserUtils.Matcher<IMXMLItem> otherPropertiesMatcher, boolean extractSchemaFromItemRenderer)
		{
			this.handler = handler;
			this.otherPropertiesMatcher = otherPropertiesMatcher;
			this.extractSchemaFromItemRenderer = extractSchemaFromItemRenderer;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			final IComponentInstance list = (IComponentInstance) lexeme;
			// All checks inside run even after an earlier one fails, so every problem with the
			// list is reported in one pass.
			final boolean isCompatible = isDesignerListInstance(list, vp);
			vp.getDeveloperListSpreader().addInstance(list, getSkinForInstance(list), isCompatible);
		}

		public boolean isDesignerListInstance(IComponentInstance list, ValidationPass vp)
				throws InternalException, FatalValidationException
		{
			boolean isCompatible = true;
			// A list assigned as a skin part is reported and marked incompatible.
			if (ModelUtils.isAssignedPart(list))
			{
				handler.logDevListInstanceSkinPart(vp, list);
				isCompatible = false;
			}
			final IFile skin = getSkinForInstance(list);
			if (!matchDataProvider(vp, skin, list))
				isCompatible = false;
			// The other-property matcher counts as failed when it logged at least one error.
			if (ParserUtils.matchAndReturnNumErrors(otherPropertiesMatcher, list, vp) > 0)
				isCompatible = false;
			return isCompatible;
		}

		/**
		 * Picks a schema and matches the dataProvider property against it; returns true when the
		 * data is acceptable or cannot be judged, e.g. when the skin's item renderer has no usable
		 * model or schema.
		 */
		private boolean matchDataProvider(ValidationPass vp, IFile skin, IComponentInstance list)
				throws InternalException, FatalValidationException
		{
			final IMXMLProperty dataProvider = list.getProperty("dataProvider");
			final FCDataListUtils.DesignerListSchema schema;
			if (extractSchemaFromItemRenderer && skin != null)
			{
				IMXMLProperty itemRendererProp = null;
				final IDesignModel skinModel = vp.getDesignModel(skin);
				if (skinModel instanceof IBaseMXMLModel)
					itemRendererProp = getItemRendererSettingFromSkin((IBaseMXMLModel) skinModel, vp);
				// The skin names no item renderer: with no data the list is fine, otherwise the
				// data must fit the schema for a list without an item renderer.
				if (itemRendererProp == null)
				{
					if (dataProvider == null)
						return true;
					schema = FCDataListUtils.getDesignerListSchemaForNoItemRenderer();
				}
				else
				{
					final IFile itemRenderer = getItemRendererFileFromProperty(itemRendererProp);
					final IDesignModel irModel = itemRenderer == null ? null : vp.getDesignModel(itemRenderer);
					// A renderer whose design model cannot be loaded, or is not MXML, leaves the
					// data unchecked.
					if (!(irModel instanceof IBaseMXMLModel))
						return true;
					schema = FCDataListUtils.getDesignerListSchemaForItemRenderer((IBaseMXMLModel) irModel, null);
					// Schema problems of the renderer itself are not reported here (null handler);
					// a null schema leaves the data unchecked.
					if (schema == null)
						return true;
				}
			}
			else
			{
				// Without schema extraction, or when the instance has no resolvable skin, the
				// wireframe list schema applies.
				schema = FCDataListUtils.getDesignerListSchemaForWireframeList();
			}
			// A missing dataProvider is reported only on this path; the item-renderer branch
			// returned true earlier when it found no data.
			if (dataProvider == null)
			{
				handler.logDevListInstanceNoData(vp, list);
				return false;
			}
			// A new Grammar builds a matcher for this schema on each call; the data is acceptable
			// when it logs no errors.
			final ParserUtils.Matcher<IMXMLItem> dataProviderConstruction =
					new Grammar().createDataProviderPropertyConstructionForSchema(schema);
			return ParserUtils.matchAndReturnNumErrors(dataProviderConstruction, dataProvider, vp) == 0;
		}
	}

	/**
	 * Registers a skin whose host component is exactly spark.components.List, with the item
	 * renderer its dataGroup names (possibly null) and a compatible verdict; skins for other hosts
	 * are ignored.
	 */
	public static class DevListCheckingListSkinMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			final IMXMLModel model = lexeme.getModel();
			if ("spark.components.List".equals(ModelUtils.getHostComponentClass(model)))
			{
				final IFile skinFile = model.getTextProvider().getFile();
				vp.getDeveloperListSpreader().addSkin(skinFile, getItemRendererForSkin(skinFile, vp), true);
			}
		}
	}

	public enum FileReferenceType { EMBED, NONEMBED }

	/**
	 * Checks a property whose value refers to a file: embed or plain reference as expected, the
	 * file resolvable in the workspace, in an allowed location and with an allowed extension.
	 */
	public static class FileReferenceCheckingMatcher extends ParserUtils.Matcher<PropertyValueInfo>
	{
		private final IFileReferenceCheckingMatcherErrorHandler handler;
		private final Set<FileReferenceType> expectedRefTypes;
		private final Set<String> extensions;
		/**
		 * The allowed places for referenced files; it is applied to the resolved workspace file,
		 * so its pattern is relative to the project.
		 */
		private final FileLookahead allowedLocationLookahead;

		public FileReferenceCheckingMatcher(IFileReferenceCheckingMatcherErrorHandler handler,
				Set<FileReferenceType> expectedRefTypes, String[] extensions, FileLookahead allowedLocationLookahead)
		{
			this.handler = handler;
			this.expectedRefTypes = expectedRefTypes;
			this.extensions = new HashSet<String>();
			// Extensions are stored lowercased and the file's extension is lowercased before the
			// test, so "PNG" and "png" are treated the same.
			for (String ext : extensions)
				this.extensions.add(ext.toLowerCase());
			this.allowedLocationLookahead = allowedLocationLookahead;
		}

		@Override
		public void match(PropertyValueInfo lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			final Object value = lexeme.value;
			// Values that are not strings, such as child tags, are not checked at all.
			if (!(value instanceof String))
				return;
			final String valueStr = (String) value;
			// Bound values are skipped because the file they refer to is only known at run time.
			if (DataBindingUtils.hasBinding(valueStr))
				return;
			// Any occurrence of "@Embed" marks an embed reference, wherever it appears in the
			// string.
			final boolean hasEmbed = valueStr.indexOf("@Embed") >= 0;
			final FileReferenceType refType = hasEmbed ? FileReferenceType.EMBED : FileReferenceType.NONEMBED;
			// A reference kind that is not allowed is reported, but resolution and the other
			// checks still run.
			if (!expectedRefTypes.contains(refType))
			{
				if (hasEmbed)
					handler.logExpectedNonEmbed(vp, lexeme.property);
				else
					handler.logExpectedEmbed(vp, lexeme.property);
			}
			// The literal value is tried first and the URL-decoded value second, so "my%20pic.png"
			// still resolves to "my pic.png" when the literal lookup fails.
			IFile resolvedFile = resolveFileReference(valueStr, lexeme.property);
			if (resolvedFile == null)
				resolvedFile = resolveFileReference(XMLUtils.urlDecodePath(valueStr), lexeme.property);
			if (resolvedFile != null)
			{
				// Location and extension are checked independently, so one reference can produce
				// both reports.
				if (!allowedLocationLookahead.matches(resolvedFile, vp))
					handler.logReferenceToFileInUnexpectedLocation(vp, lexeme.property, resolvedFile,
							allowedLocationLookahead);
				final String extension = resolvedFile.getFileExtension();
				// A file without an extension is reported as having an unexpected one.
				if (extension == null || !extensions.contains(extension.toLowerCase()))
					handler.logUnexpectedExtension(vp, lexeme.property, extension, extensions);
			}
			else
			{
				handler.logUnresolvedFileReference(vp, lexeme.property, valueStr);
			}
		}

		private IFile resolveFileReference(String ref, IMXMLProperty prop)
		{
			// The reference is resolved to an absolute filesystem path relative to the holder and
			// model, then mapped back to workspace files.
			final IPath resolvedAbsolutePath = ItemUtils.resolveURLPath(ref, false, prop.getPropertyHolder(), prop.getModel());
			if (resolvedAbsolutePath != null)
			{
				final IFile[] resolvedFiles = ResourcesPlugin.getWorkspace().getRoot()
						.findFilesForLocation(resolvedAbsolutePath);
				assert resolvedFiles.length <= 1;
				// The first workspace file for that location is used, and only when it exists;
				// otherwise the reference counts as unresolved.
				if (resolvedFiles.length > 0 && resolvedFiles[0].exists())
					return resolvedFiles[0];
			}
			return null;
		}
	}

	/**
	 * Accepts a skin whose host component is in the given list or is a developer-skinnable
	 * component per the pass's simple skinning cache; anything else is reported against the model.
	 */
	public static class HostComponentMetadataMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final IHostComponentMetadataMatcherErrorHandler handler;
		private final Set<String> validHostComponents = new HashSet<String>();

		public HostComponentMetadataMatcher(IHostComponentMetadataMatcherErrorHandler handler,
				String[] validHostComponents)
		{
			this.handler = handler;
			// Copied into a set, so the list order and repeated entries do not matter.
			this.validHostComponents.addAll(Arrays.asList(validHostComponents));
		}

		@Override
		public void match(IMXMLItem node, ValidationPass vp) throws FatalValidationException
		{
			final String hostComponentClass = ModelUtils.getHostComponentClass(node.getModel());
			final IProject project = node.getModel().getContext().getProject();
			final FCSkinningInfo.FCSkinningCache cache = vp.getSimpleSkinningCache();
			if (!validHostComponents.contains(hostComponentClass)
					&& !FCSkinningInfo.isDeveloperSkinnableComponent(project, hostComponentClass, cache))
			{
				handler.logUnknownHostComponent(vp, node.getModel(), hostComponentClass);
			}
		}
	}

	/**
	 * Accepts items whose id is one of the given ids, compared exactly and case-sensitively.
	 */
	public static class MXMLIdLookahead extends NodeLookahead
	{
		private Set<String> ids = new HashSet<String>();

		public MXMLIdLookahead(String ... ids)
		{
			this.ids.addAll(Arrays.asList(ids));
		}

		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			return ids.contains(lexeme.getID());
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			// The user string lists every accepted id as alternatives.
			return FCProjectMessages.format("Validator.Lookahead.MXMLId", FCProjectMessages.any(ids));
		}
	}

	/**
	 * Reports every item it is given; its construction's lookahead decides which properties reach
	 * it, and the cast assumes each one is a property.
	 */
	public static class NoInheritingTextStylesMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final INoInheritingTextStylesMatcherErrorHandler handler;

		public NoInheritingTextStylesMatcher(INoInheritingTextStylesMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			handler.logUnexpectedInheritingTextStyle(vp, (IMXMLProperty) lexeme);
		}
	}

	/**
	 * Logs state-specific properties and includeIn/excludeFrom attributes in the item and all its descendants.
	 */
	public static class NoStatefulDescendantsMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		/**
		 * Receives both kinds of stateful report for the whole subtree walked in match.
		 */
		private final INoStatefulDescendantsMatcherErrorHandler handler;

		public NoStatefulDescendantsMatcher(INoStatefulDescendantsMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// A property is stateful when it has a state, i.e. it belongs to a particular state.
			if (lexeme instanceof IBaseMXMLProperty)
			{
				if (((IBaseMXMLProperty) lexeme).getState() != null)
					handler.logUnexpectedStatefulProperty(vp, lexeme);
			}
			else if (lexeme instanceof ITag)
			{
				final IMXMLProperty includeIn = ((ITag) lexeme).getAttribute("includeIn");
				final IMXMLProperty excludeFrom = ((ITag) lexeme).getAttribute("excludeFrom");
				// A tag with both includeIn and excludeFrom is reported once, naming includeIn.
				if (includeIn != null || excludeFrom != null)
					handler.logUnexpectedStatefulObject(vp, lexeme,
							(IAttribute) (includeIn != null ? includeIn : excludeFrom));
			}
			// Recurses into every child, properties included, so the whole subtree below the item
			// is checked.
			for (IMXMLItem child : lexeme.getChildren())
				match(child, vp);
		}
	}

	/**
	 * Accepts a property whose value is a child item accepted by one of the constructions; string
	 * values and anything else are reported.
	 */
	public static class NodePropertyValueMatcher extends ParserUtils.Matcher<PropertyValueInfo>
	{
		private final IPropertyValueMatcherErrorHandler handler;
		private final NodeConstruction[] valueConstructions;

		public NodePropertyValueMatcher(IPropertyValueMatcherErrorHandler handler,
				NodeConstruction ... valueConstructions)
		{
			this.handler = handler;
			this.valueConstructions = valueConstructions;
		}

		@Override
		public void match(PropertyValueInfo lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			final Object value = lexeme.value;
			// Only an item value is tried against the constructions; a non-item value falls
			// through to the report.
			if (value instanceof IMXMLItem && ParserUtils.match((IMXMLItem) value, valueConstructions, vp))
				return;
			handler.logUnexpectedPropertyValue(vp, lexeme.property, value, valueConstructions);
		}
	}

	/**
	 * Requires an item to sit in a skin for the given host component and to carry the given part
	 * name as its id; either failure gives the same report.
	 */
	public static class SkinPartMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final ISkinPartMatcherErrorHandler handler;
		private final String hostComponent;
		private final String partName;

		public SkinPartMatcher(ISkinPartMatcherErrorHandler handler, String hostComponent, String partName)
		{
			this.handler = handler;
			this.hostComponent = hostComponent;
			this.partName = partName;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			if (hostComponent.equals(ModelUtils.getHostComponentClass(lexeme.getModel())))
			{
				if (!partName.equals(lexeme.getID()))
					handler.logSkinPartInWrongComponent(vp, lexeme, partName, hostComponent);
			}
			else
			{
				handler.logSkinPartInWrongComponent(vp, lexeme, partName, hostComponent);
			}
		}
	}

	// </editor-fold>

	// <editor-fold desc="Main PropertyHolder Matchers and Constructions">
	
	public static class PropertyHolderAndPropertyLookahead extends NodeLookahead
	{
		/**
		 * Tried against every property of the holder; the holder matches as soon as any property
		 * is accepted by any lookahead.
		 */
		private final ParserUtils.Lookahead<IMXMLItem>[] propertyLookaheads;
		
		public PropertyHolderAndPropertyLookahead(ParserUtils.Lookahead<IMXMLItem> ... propertyLookaheads)
		{
			this.propertyLookaheads = propertyLookaheads;
		}
		
		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			if (!(lexeme instanceof IPropertyHolder))
				return false;
			for (IMXMLProperty prop : ((IPropertyHolder) lexeme).getProperties())
				for (ParserUtils.Lookahead<IMXMLItem> lookahead : propertyLookaheads)
					if (lookahead.matches(prop, vp))
						return true;
			return false;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			// This lookahead has no user string; it returns null.
			return null;
		}
	}

	/**
	 * Runs the property checkers on a property holder and matches its non-property children.
	 */
	public static class PropertyHolderMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		/**
		 * Run in array order on each matched holder, before any child is matched.
		 */
		private final PHPropertyChecker[] propertyCheckers;
		/**
		 * Children that are not properties are matched against these; properties are left to the
		 * property checkers.
		 */
		private final NodeConstruction[] nonPropertyChildrenConstructions;
		private final IMatchChildrenErrorHandler handler;

		/**
		 * @param nonPropertyChildrenConstructions The constructions the non-property children are matched against.
		 */
		public PropertyHolderMatcher(PHPropertyChecker[] propertyCheckers,
				NodeConstruction[] nonPropertyChildrenConstructions,
				IMatchChildrenErrorHandler handler)
		{
			this.handler = handler;
			this.propertyCheckers = propertyCheckers;
			this.nonPropertyChildrenConstructions = nonPropertyChildrenConstructions;
		}
		
		public PropertyHolderMatcher(PHPropertyChecker[] propertyCheckers, IMatchChildrenErrorHandler handler)
		{
			// By default the only non-property children expected are private attributes.
			this(propertyCheckers, 
					new NodeConstruction[]{anyPrivateAttribute},
					handler);
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			assert lexeme instanceof IPropertyHolder;
			
			final IPropertyHolder ph = (IPropertyHolder) lexeme;
			
			// Check properties
			for (final PHPropertyChecker checker : propertyCheckers)
				checker.check(ph, vp);
			
			// Match the other children
			matchAllChildren(handler, ph, ph.getNonPropertyChildren(), nonPropertyChildrenConstructions, vp);
		}
	}
	
	public static class PropertyLookahead extends NodeLookahead
	{
		private final Set<String> propNames;
		private final String userString;
		
		public PropertyLookahead(String ... propNames)
		{
			this(propNames, null);
		}
		public PropertyLookahead(String[] propNames, String userString)
		{
			// Names are kept in a set, so order and repetition in the arguments do not matter.
			this.propNames = new HashSet<String>(Arrays.asList(propNames));
			this.userString = userString;
		}
		
		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp)
				throws InternalException
		{
			// Only properties are accepted, and only by exact name.
			if (lexeme instanceof IMXMLProperty &&
					propNames.contains(((IMXMLProperty) lexeme).getPropertyName()))
				return true;
			return false;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			if (userString != null)
				return userString;
			// Without a user string, the names themselves are listed as alternatives.
			return FCProjectMessages.any(
					CollectionsUtil.map(propNames,
							new PropertyLookaheadNameFunction()));
		}
	}
	
	
	/**
	 * Matches all meta tags declared on the document's class against the allowed meta-tag
	 * constructions, reporting missing and unexpected tags against the metadata block.
	 */
	public static class MetadataMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		final IMetadataMatcherErrorHandler handler;
		private final ParserUtils.Construction<IMetaTag>[] allowedMetaTags;

		public MetadataMatcher(IMetadataMatcherErrorHandler handler, ParserUtils.Construction<IMetaTag> ... allowedMetaTags)
		{
			super();
			this.handler = handler;
			this.allowedMetaTags = allowedMetaTags;
		}

		@Override
		public void match(final IMXMLItem metadataBlock, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// The item must be the 2009 language's metadata tag and a plain tag item; both are
			// only asserted.
			assert metadataBlock.getName().equals(
					((IMXML4Language) CMFactory.getMXMLLanguageManager().getLanguageForVersion(MXMLVersion.MXML_2009))
							.resolveMetadata());
			assert metadataBlock instanceof IOtherTag;
			
			// The tags examined come from the code-model class of the whole document, not from the
			// text of this block.
			final IClassDefinition cmClass = metadataBlock.getModel().getCodeModelClass(false);
			// A class with no meta tags gives an empty list, so missing required tags are
			// still reported.
			final IMetaTag[] allTags = cmClass.getAllMetaTags();
			
			final ParserUtils.IMatchAllErrorHandler<IMetaTag> matchAllErrorHandler = 
					new ParserUtils.IMatchAllErrorHandler<IMetaTag>()
					{
					    public void logMissing(ValidationPass vp, ParserUtils.Construction<IMetaTag> expected)
					    {
					        handler.logMissingMetaTag(vp, metadataBlock, expected);
					    }
					    
					    public void logOvermatched(ValidationPass vp, IMetaTag lexeme, 
					    		ParserUtils.Construction<IMetaTag> expected,
					            ParserUtils.Construction<IMetaTag>[] constructions) throws InternalException
					    {
					        handler.logUnexpectedMetaTag(vp, lexeme, constructions);
					    }
					    
					    public void logUnexpected(ValidationPass vp, IMetaTag lexeme,
					            ParserUtils.Construction<IMetaTag>[] constructions) throws InternalException
					    {
					    	handler.logUnexpectedMetaTag(vp, lexeme, constructions);
					    }
					};
			
			// Both overmatched and unexpected tags get the same unexpected-tag report.
			ParserUtils.matchAll(matchAllErrorHandler, Arrays.asList(allTags), allowedMetaTags, vp);
		}
	}
	
	/**
	 * Accepts a meta tag whose name equals the given name exactly; the constructor is
	 * package-private.
	 */
	public static class MetaTagNameLookahead extends ParserUtils.Lookahead<IMetaTag>
	{
		public final String name;
		MetaTagNameLookahead(String name)
		{
			this.name = name;
		}

		@Override
		public boolean matches(IMetaTag lexeme, ValidationPass vp) throws InternalException
		{
			return name.equals(lexeme.getTagName());
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.format("Validator.Lookahead.MetaTag", name);
		}
	}
	
	/**
	 * Matches all children of an item, properties included, unlike PropertyHolderMatcher, which
	 * matches only non-property children.
	 */
	public static class NodeAllChildrenMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final ParserUtils.Construction<IMXMLItem>[] childConstructions;
		private IMatchChildrenErrorHandler handler;

		public NodeAllChildrenMatcher(IMatchChildrenErrorHandler handler,
				ParserUtils.Construction<IMXMLItem> ... childConstructions)
		{
			super();
			this.handler = handler;
			this.childConstructions = childConstructions;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			matchAllChildren(handler, lexeme, lexeme.getChildren(), childConstructions, vp);
		}
	}
	
	/**
	 * Scoped checker that runs once at the end of its scope: it reports instances that end up
	 * included in no state.
	 */
	public static class IncludeInExcludeFromChecker implements ParserUtils.IScopedChecker
	{
		private final IIncludeInExcludeFromCheckerErrorHandler handler;

		public IncludeInExcludeFromChecker(IIncludeInExcludeFromCheckerErrorHandler handler)
		{
			this.handler = handler;
		}

		public void logErrorsAndReset(Object scopeRoot, ValidationPass vp)
		{
			assert scopeRoot instanceof IBaseMXMLItem;
			final Set<String> extantStates = ((IBaseMXMLItem) scopeRoot).getExtantStates();
			// A scope whose root has no states is not checked at all.
			if (!extantStates.isEmpty())
				checkStatesRecursive((IBaseMXMLItem) scopeRoot, extantStates, vp);
		}
		
		public void checkStatesRecursive(IBaseMXMLItem node,	Set<String> parentIncludedStates,
				final ValidationPass vp)
		{
			// Each child is handed its parent's computed state set, so restrictions compound down
			// the tree.
			final Set<String> nodeIncludedStates = node.getIncludedStates(parentIncludedStates);
			if (node instanceof IInstance && nodeIncludedStates.isEmpty())
			{
				handler.logInstanceInNoStates(vp, node);
				// Returning here leaves the instance's descendants unvisited, so a subtree
				// excluded from every state is reported once, at its top.
				return;
			}
			
			for (IMXMLItem child : node.getChildren())
			{
				checkStatesRecursive((IBaseMXMLItem) child, nodeIncludedStates, vp);
			}
		}
	}

	/**
	 * Accepts String values: the no-argument form accepts any string, the value form only an exact
	 * match, and the length form strings up to the limit, e.g. with maxLength 5 "hello" passes and
	 * "hello!" fails.
	 */
	public static class StringPropertyValueLookahead extends ParserUtils.Lookahead<PropertyValueInfo>
	{
		private String value;
		private Integer maxLength;
		public StringPropertyValueLookahead()
		{
		}
		
		public StringPropertyValueLookahead(String value)
		{
			this.value = value;
		}
		
		public StringPropertyValueLookahead(int maxLength)
		{
			this.maxLength = maxLength;
		}

		@Override
		public boolean matches(PropertyValueInfo lexeme, ValidationPass vp) throws InternalException
		{
			if (!(lexeme.value instanceof String))
				return false;
			final String stringValue = (String) lexeme.value;
			if (value != null && !value.equals(stringValue))
				return false;
			// The limit is inclusive: a string of exactly maxLength characters passes.
			if (maxLength != null && stringValue.length() > maxLength)
				return false;
			return true;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			if (value != null)
			{
				return value;
			}
			else if (maxLength != null)
			{
				return FCProjectMessages.format("Validator.Lookahead.StringWithMaxLength", maxLength);
			}
			else
			{
				return FCProjectMessages.getString("Validator.Lookahead.String");
			}
		}
		
	}

	/**
	 * Checks a tag holding string data for length and for bindings; both checks run, so one tag
	 * can get two reports.
	 */
	public static class StringTagMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final int maxLength;
		private final IStringTagMatcherErrorHandler handler;

		public StringTagMatcher(IStringTagMatcherErrorHandler handler, int maxLength)
		{
			super();
			this.handler = handler;
			this.maxLength = maxLength;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			final String data = ((IStringData) lexeme).getStringData();
			// A tag with no string data is not checked.
			if (data != null)
			{
				if (data.length() > maxLength)
					handler.logStringTooLong(vp, lexeme, data, maxLength);
				if (DataBindingUtils.hasBinding(data))
					handler.logUnexpectedBinding(vp, lexeme, data);
			}
		}
	}
	
	public static class ValueMatchingPropertyMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final IPropertyValueMatcherErrorHandler handler;
		private final PropertyValueConstruction[] valueConstructions;

		public ValueMatchingPropertyMatcher(IPropertyValueMatcherErrorHandler handler, PropertyValueConstruction ... valueConstructions)
		{
			super();
			this.handler = handler;
			this.valueConstructions = valueConstructions;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// The property's value is captured once and matched against the value constructions.
			final PropertyValueInfo pvi = new PropertyValueInfo((IMXMLProperty) lexeme);
			if (!ParserUtils.<PropertyValueInfo>match(pvi, valueConstructions, vp))
			{
				handler.logUnexpectedPropertyValue(vp, 
						pvi.property, pvi.value, valueConstructions);
				return;
			}
		}
	}
	
	/**
	 * Matches items which are instances of the given class or of a subclass.
	 */
	public static class InstanceOfLookahead extends NodeLookahead
	{
		private final String asClass;

		public InstanceOfLookahead(String asClass)
		{
			this.asClass = asClass;
		}

		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			// Delegates to the model's isInstanceOf, so subclasses of asClass are accepted as
			// well.
			return lexeme.isInstanceOf(asClass);
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.format("Validator.Lookahead.InstanceOf", asClass);
		}
	}
	
	/**
	 * Matches instances whose class is exactly one of the given classes.
	 */
	public static class InstanceExactASClassLookahead extends NodeLookahead
	{
		private Set<String> asClasses;

		public InstanceExactASClassLookahead(String ... asClasses)
		{
			this.asClasses = new HashSet<String>(Arrays.asList(asClasses));
		}
		
		/**
		 * Wraps the single name in an array to reach the varargs constructor.
		 */
		public InstanceExactASClassLookahead(String asClass)
		{
			this(new String[]{asClass});
		}

		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			if (!(lexeme instanceof IInstance))
				return false;
			// We want an exactly-equals class, not subtypes of the class, so
			// IPropertyHolder.isInstanceOf() can't be used.

			if (!asClasses.contains(((IInstance) lexeme).getAsClass()))
				return false;
			
			return true;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.format("Validator.Lookahead.InstanceExactASClass",
					FCProjectMessages.any(asClasses));
		}
	}
	
	/**
	 * Matches instances of custom components which extend one of the given base classes and
	 * are defined in MXML or ActionScript (as allowed) in the project, not in a SWC.
	 */
	public static class CustomComponentInstanceLookahead extends NodeLookahead
	{
		/**
		 * When set, the class's immediate superclass must itself be one of the base classes, so a
		 * subclass of a subclass fails.
		 */
		private final boolean baseClassMustBeDirectSuperclass;
		private final boolean allowAS;
		private final boolean allowMXML;
		private final Set<String> allowedBaseClasses;

		public CustomComponentInstanceLookahead(boolean allowAS, boolean allowMXML, 
				boolean baseClassMustBeDirectSuperclass, String ... customComponentBaseClasses)
		{
			this.allowAS = allowAS;
			this.allowMXML = allowMXML;
			this.baseClassMustBeDirectSuperclass = baseClassMustBeDirectSuperclass;
			this.allowedBaseClasses = new HashSet<String>(Arrays.asList(customComponentBaseClasses));
		}

		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			if (!(lexeme instanceof IInstance))
				return false;
			// If it isn't of one of the base classes, then it isn't what we're interested in at all.
			{
				boolean foundBaseClass = false;
				for (String baseClass : allowedBaseClasses)
				{
					if (lexeme.isInstanceOf(baseClass))
					{
						foundBaseClass = true;
					    break;
					}
				}
			    if (!foundBaseClass)
			    	return false;
			}
			
			final String definitionClass = ((IInstance) lexeme).getAsClass();
			// The instance's class must be in the project's class-name index; an unindexed class
			// is rejected.
			final IClassDefinition defClass = 
					lexeme.getModel().getContext().getClassNameIndex().getByQualifiedName(definitionClass);
			if (defClass == null)
				return false;
			
			if (baseClassMustBeDirectSuperclass)
			{
				final IClassDefinition baseClass = defClass.resolveBaseClass(CMFactory.getManager().getCompilerProjectForDefinition(defClass));
				// Only the immediate base class is compared, by qualified name against the allowed
				// set.
				if (!allowedBaseClasses.contains(baseClass.getQualifiedName()))
				{
					return false;
				}
			}
			
			// Check whether MXML, AS, etc.
			// The file holding the class: an MXML or ActionScript source, or a SWC.
			final String defFile = defClass.getContainingFilePath();
			// Decided by the file that holds the class: .mxml requires allowMXML, .swc is rejected
			// outright, and any other file counts as ActionScript and requires allowAS. Example: a
			// class from MyButton.mxml matches with allowMXML set, the same class from a .swc
			// never does.
			if (defFile.endsWith(".mxml")) //$NON-NLS-1$
			{
				if (!allowMXML)
					return false;
			}
			else
			if (defFile.endsWith(".swc")) //$NON-NLS-1$
			{
				return false;
			}
			else
			{
				if (!allowAS)
					return false;
			}

			return true;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.getString("Validator.Lookahead.CustomComponentInstance");
		}
		
	}

	/**
	 * Matches properties which are inheriting styles.
	 */
	public static class InheritingStylePropertyLookahead extends NodeLookahead
	{
		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			// Only properties can match, and only when the model reports them as inheriting
			// styles.
			return lexeme instanceof IMXMLProperty && ModelUtils.isInheritingStyle((IMXMLProperty) lexeme);
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.getString("Validator.Lookahead.InheritingStyle");
		}
	}
	
	/**
	 * Matches FXG (optimized graphic) instances.
	 */
	public static class OptimizedGraphicInstanceLookahead extends 
			ParserUtils.Lookahead<IMXMLItem>
	{
		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			// Delegates entirely to the model's FXG-instance test.
			return ModelUtils.isFXGInstance(lexeme);
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.getString("Validator.Lookahead.OptimizedGraphicInstance");
		}
	}

	/**
	 * A rule matching a property of a given name on holders of a given class, minus any exceptions.
	 */
	public static class IndexedPropertyLookahead
	{
		/**
		 * The property name is shared with every exception, so an exception can only narrow which
		 * holders the rule covers.
		 */
		private ClassProperty classProperty;
        private List<ClassProperty> exceptions = new ArrayList<ClassProperty>();
        private String workaroundUserString = null;

		public IndexedPropertyLookahead(String holderClass, String propName, boolean inherits)
        {
			this.classProperty = new ClassProperty(holderClass, propName, inherits);
        }

		public IndexedPropertyLookahead(String holderClass, String propName)
        {
            // Inheritance defaults to true when not given.
            this(holderClass, propName, true);
        }
        
		public IndexedPropertyLookahead(String holderClass, String propName, String workaroundUserString)
        {
            this(holderClass, propName, true);
            // The workaround text is passed along with blacklist reports; it stays null for the
            // other constructors.
            this.workaroundUserString = workaroundUserString;
        }
		
        public void addException(String holderClass, boolean inherits)
		{
			// The exception reuses the rule's property name; only the holder class and the
			// inherits flag differ.
			this.exceptions.add(new ClassProperty(holderClass, this.classProperty.propertyName, inherits));
		}
		
		public String getPropertyName()
		{
			return classProperty.propertyName;
		}

		/**
		 * @return false if any exception matches, otherwise whether the rule's class property matches.
		 */
		public boolean matches(IPropertyHolder holder, IMXMLProperty prop)
		{
			// Exceptions win: a holder covered by any exception never matches the rule, whatever
			// the rule's own class says.
			for (ClassProperty ex : this.exceptions)
				if (ex.matches(holder, prop))
					return false;
			return classProperty.matches(holder, prop);
		}
		
		public String getWorkaroundUserString()
		{
			return this.workaroundUserString;
		}
	}

	// </editor-fold>

	// <editor-fold desc="Main PropertyHolder Property Checkers">
	
	/**
	 * A single property checker whose rules are indexed by property name.
	 */
	public static abstract class IndexedSinglePropertyChecker extends SinglePropertyChecker
	{
		/**
		 * Rules grouped by property name, so each property only tests the rules written for its
		 * name; the inner sets are identity sets, as the rule class does not override equals.
		 */
		protected final Map<String, Set<IndexedPropertyLookahead>> ruleIndex;

		protected IndexedSinglePropertyChecker(IndexedPropertyLookahead[] rules)
		{
			// Built once from the rules array; later lookups go through property name.
			ruleIndex = new HashMap<String, Set<IndexedPropertyLookahead>>();
			for (IndexedPropertyLookahead rule : rules)
			{
				if (!ruleIndex.containsKey(rule.getPropertyName()))
					ruleIndex.put(rule.getPropertyName(), new HashSet<IndexedPropertyLookahead>());
				ruleIndex.get(rule.getPropertyName()).add(rule);
			}
		}

		@Override
		public void check(IPropertyHolder holder, IMXMLProperty prop, String propName, Object value, ValidationPass vp)
		throws FatalValidationException, InternalException
		{
			// Rules for other names are never tested, e.g. a property named "x" skips every rule
			// written for "width".
			final Set<IndexedPropertyLookahead> rules = ruleIndex.get(propName);

			// Rely on property names to limit the candidates substantially
			if (rules != null)
			{
				for (IndexedPropertyLookahead rule : rules)
				{
					if (rule != null && rule.matches(holder, prop))
						check(rule, holder, prop, propName, value, vp);
	            }
			}
		}
		
		public abstract void check(
				IndexedPropertyLookahead rule, IPropertyHolder holder, IMXMLProperty prop,
				String propName, Object value, ValidationPass vp)
		throws FatalValidationException;
	}

	/**
	 * Every matching rule is a violation; the rule's workaround text, possibly null, goes with the
	 * report.
	 */
	public static class PropertyBlacklistChecker extends IndexedSinglePropertyChecker
	{
		private final IPropertyBlacklistCheckerErrorHandler handler;

		protected PropertyBlacklistChecker(IPropertyBlacklistCheckerErrorHandler handler,
                IndexedPropertyLookahead[] blacklist)
		{
			super(blacklist);
			this.handler = handler;
		}

		@Override
		public void check(
				IndexedPropertyLookahead rule, IPropertyHolder holder, IMXMLProperty prop,
				String propName, Object value, ValidationPass vp)
		throws FatalValidationException
		{
			handler.logPropertyOnBlacklist(vp, prop, rule.getWorkaroundUserString());
		}
	}

	/**
	 * Reports only a string value containing a binding; literal values under a matching rule pass.
	 */
	public static class PropertyMayNotBeDataboundChecker extends IndexedSinglePropertyChecker
	{
		private final IPropertyMayNotBeDataboundCheckerErrorHandler handler;

		protected PropertyMayNotBeDataboundChecker(IPropertyMayNotBeDataboundCheckerErrorHandler handler,
                IndexedPropertyLookahead[] propsWhichMayNotBeDataBound)
		{
			super(propsWhichMayNotBeDataBound);
			this.handler = handler;
		}

		@Override
		public void check(
				IndexedPropertyLookahead rule, IPropertyHolder holder, IMXMLProperty prop,
				String propName, Object value, ValidationPass vp)
		throws FatalValidationException
		{
		    if (value instanceof String && DataBindingUtils.hasBinding((String) value))
			    handler.logPropertyMayNotBeDatabound(vp, prop, (String) value);
		}
	}

	/**
	 * A property belonging to a particular state is reported; the base value under the same rule
	 * passes.
	 */
	public static class PropertyMayNotBeStateSpecificChecker extends IndexedSinglePropertyChecker
	{
		private final IPropertyMayNotBeStateSpecificCheckerErrorHandler handler;

		protected PropertyMayNotBeStateSpecificChecker(IPropertyMayNotBeStateSpecificCheckerErrorHandler handler,
                IndexedPropertyLookahead[] propsWhichMayNotBeStateSpecific)
		{
			super(propsWhichMayNotBeStateSpecific);
			this.handler = handler;
		}

		@Override
		public void check(
				IndexedPropertyLookahead rule, IPropertyHolder holder, IMXMLProperty prop,
				String propName, Object value, ValidationPass vp)
		throws FatalValidationException
		{
		    if (((IBaseMXMLProperty) prop).getState() != null)
			    handler.logPropertyMayNotBeStateful(vp, holder, prop);
		}
	}
	
	/**
	 * A matching property set on any holder other than the document root is reported.
	 */
	public static class PropertyOnlyAllowedOnRootChecker extends IndexedSinglePropertyChecker
	{
		private final IPropertyOnlyAllowedOnRootCheckerErrorHandler handler;

		protected PropertyOnlyAllowedOnRootChecker(IPropertyOnlyAllowedOnRootCheckerErrorHandler handler,
                IndexedPropertyLookahead[] propsOnlyOnRoot)
		{
			super(propsOnlyOnRoot);
			this.handler = handler;
		}

		@Override
		public void check(
				IndexedPropertyLookahead rule, IPropertyHolder holder, IMXMLProperty prop,
				String propName, Object value, ValidationPass vp)
		throws FatalValidationException
		{
		    if (!holder.isRoot())
		    {
		        handler.logPropertyOnlyAllowedOnRoot(vp, prop);
		    }
		}
	}
	
	/**
	 * On skin documents, checks the holder whose id names a skin part; for the contentGroup part
	 * of a SkinnableContainer skin, the holder must be accepted by the custom-component lookahead.
	 */
	public static class SkinPartIdChecker extends PHPropertyChecker
	{
		private final ISkinPartIdCheckerErrorHandler handler;
		private final ParserUtils.Lookahead<IMXMLItem> customComponentLookahead;
		public SkinPartIdChecker(ISkinPartIdCheckerErrorHandler handler,
				ParserUtils.Lookahead<IMXMLItem> customComponentLookahead)
		{
			this.handler = handler;
			assert customComponentLookahead != null;
			this.customComponentLookahead = customComponentLookahead;
		}

		/**
		 * In skins, finds the skin part with the holder's ID and checks that the contentGroup
		 * part of a SkinnableContainer skin is a custom component.
		 */
		@Override
		public void check(IPropertyHolder holder, ValidationPass vp)
				throws FatalValidationException, InternalException
		{
			final IMXMLModel model = holder.getModel();
			// Documents whose root is not a Skin are ignored, as are holders without an id and
			// skins without a known host component or part list.
			if (!model.getRoot().isInstanceOf("spark.components.supportClasses.Skin"))
				return;
			final String id = holder.getID();
			if (id == null)
				return;
			final String hostComponent = ModelUtils.getHostComponentClass(model);
			if (hostComponent == null)
				return;
			final ModelUtils.SkinPartsInfo partsInfo = FCSkinningInfo.getSkinPartsForType(
					model.getContext().getProject(), hostComponent, null);
			if (partsInfo == null)
				return;
			for (ModelUtils.SkinPartInfo part : partsInfo.parts)
			{
				// The first part named like the holder's id is checked, and the loop stops after
				// it.
				if (!id.equals(part.name))
					continue;
				if (!holder.isInstanceOf(part.asClass))
					assert false : "Should be caught by compiler";
				if ("spark.components.SkinnableContainer".equals(hostComponent) &&
						"contentGroup".equals(part.name))
				{
					if (!customComponentLookahead.matches(holder, vp))
						handler.logBadSkinnableContainerContentGroup(vp, holder);
				}
				break;
			}
		}
		
	}

	/**
	 * Scoped checker for ids: AddToIdWhitelist and AddSubtreeToIdWhitelist fill its two sets while
	 * a scope is open, and at scope end NoIdsTrackerVisitor walks the root with them before both
	 * sets are emptied.
	 */
	public static class NoIdsExcpeptWhitelistTracker implements ParserUtils.IScopedChecker
	{
		/**
		 * Package-private so NoIdsTrackerVisitor can read both sets and the handler.
		 */
		final Collection<IMXMLItem> exceptions = new HashSet<IMXMLItem>();
		final Collection<IMXMLItem> subtreeExceptions = new HashSet<IMXMLItem>();
		final INoIdsExcpeptWhitelistTrackerErrorHandler handler;

		public NoIdsExcpeptWhitelistTracker(INoIdsExcpeptWhitelistTrackerErrorHandler handler)
		{
			this.handler = handler;
		}

		public void logErrorsAndReset(Object scopeRoot, final ValidationPass vp)
		{
			ModelUtils.visit((IDesignItem) scopeRoot, new NoIdsTrackerVisitor(this, vp));
			// Both sets are emptied after the walk, so exceptions do not carry over into the next
			// scope.
			exceptions.clear();
			subtreeExceptions.clear();
		}

		public boolean addException(IMXMLItem idProp)
		{
			return exceptions.add(idProp);
		}
		
		public boolean addSubtreeException(IMXMLItem lexeme)
		{
			return subtreeExceptions.add(lexeme);
		}
	}
	
	/**
	 * Checks the states of a root component: how many there are, unique and valid names, the
	 * expected set of names when a subclass supplies one, and hex colors on their private color
	 * attribute.
	 */
	public static class RootStatesChecker extends PHPropertyChecker
	{
		private final IRootStatesCheckerErrorHandler handler;
		private final int maxStates;

		public RootStatesChecker(IRootStatesCheckerErrorHandler handler, int maxStates)
		{
			super();
			this.handler = handler;
			this.maxStates = maxStates;
		}

		@Override
		public void check(IPropertyHolder holder, ValidationPass vp) throws FatalValidationException
		{
			// Only a root that is a component instance is checked; every other holder returns at
			// once.
			if (!holder.isRoot() || !(holder instanceof IBaseComponentInstance))
				return;

			// Check that there aren't too many states
			final IArray statesArr = holder.getArrayAccessor("states");
			// Too many states are reported once and the other checks still run, e.g. with
			// maxStates 3 a root with four states gets one report.
			if (statesArr.size() > maxStates)
				handler.logTooManyStates(vp, holder, maxStates);
			
			// Check that state names are unique and valid
			final Set<String> stateNames = new HashSet<String>();
			for (final Iterator<? extends IMXMLItem> iStateNodes = statesArr.iterator(); iStateNodes.hasNext(); )
			{
				final IState state = (IState) iStateNodes.next();
				assert state instanceof IState : "This shouldn't compile";

				final String name = state.getStateName();
				// add returns false for a name already seen, so a name used three times is
				// reported twice.
				if (!stateNames.add(name))
					handler.logDuplicateStateName(vp, holder, name);
				if (!ModelUtils.isValidStateName(name))
					handler.logBadStateName(vp, holder, name);
			}
			
			// null means the subclass places no requirement on state names.
			final Collection<String> expectedStates = getExpectedStates(holder, vp); 
			if (expectedStates != null)
			{
				// Ensure all expectedStates are in states
				{
					final Set<String> missing = new HashSet<String>(expectedStates);
					// Set difference both ways: expected {normal, disabled} against actual
					// {normal, over} reports "disabled" as missing and "over" as extra.
					missing.removeAll(stateNames);
					for (String missingState : missing)
						handler.logMissingState(vp, holder, missingState);
				}
				
				// Ensure all states are in expectedStates
				{
					final Set<String> extra = new HashSet<String>(stateNames);
					extra.removeAll(expectedStates);
					for (String extraState : extra)
						handler.logExtraState(vp, holder, extraState, expectedStates);
				}
			}
			
			// Check that state colors are fine
			final String FC_NAMESPACE = "http://ns.adobe.com/flashcatalyst/2009";
			for (final IMXMLItem state : statesArr)
			{
				if (state instanceof IInstance)
				{
					// The color is a private attribute in a fixed namespace; states without it are
					// not checked.
					final String color = ((IInstance) state).getPrivateAttribute(FC_NAMESPACE, "color");
					if (color != null)
					{
						try
						{
							// The color must parse as a hex number; a parse failure and a number
							// in any other form are both reported.
							MXMLUtil.IMXMLNumber colorAsType = MXMLUtil.parseNumber(color, true, false, false);
							if (!(colorAsType instanceof MXMLUtil.MXMLHexNumber))
							{
								handler.logBadStateColor(vp, state, color);
							}
						}
						catch (MXMLUtil.MXMLNumberFormatException e)
						{
							handler.logBadStateColor(vp, state, color);
						}
					}
				}
			}
		}
		
		/**
		 * @return The states the root must have, or null, meaning any state is permitted
		 */
		protected Collection<String> getExpectedStates(IPropertyHolder root, ValidationPass vp)
		throws FatalValidationException
		{
			// The base class expects no particular states, so only count, uniqueness, names and
			// colors are checked.
			return null;
		}
	}

	public static class RootSkinStatesChecker extends RootStatesChecker
	{
		public RootSkinStatesChecker(IRootStatesCheckerErrorHandler handler, int maxStates)
		{
			super(handler, maxStates);
		}
		@Override
		protected Collection<String> getExpectedStates(IPropertyHolder root, ValidationPass vp)
		throws FatalValidationException
		{
			assert root != null;
			// Skins must carry exactly the skin states their host component declares; a skin
			// without a host component has no expectation.
			String hostComponentClass = ModelUtils.getHostComponentClass(root.getModel());
			if (hostComponentClass != null)
			{
				final IProject project = root.getModel().getContext().getProject();
				return FCSkinningInfo.getSkinStatesForType(project, hostComponentClass);
			}
			return null;
		}
	}

	public static class RootItemRendererStatesChecker extends RootStatesChecker
	{
		public RootItemRendererStatesChecker(IRootStatesCheckerErrorHandler handler, int maxStates)
		{
			super(handler, maxStates);
		}
		@Override
		protected Collection<String> getExpectedStates(IPropertyHolder root, ValidationPass vp)
		throws FatalValidationException
		{
			// Item-renderer roots must carry the skin states declared for the ItemRenderer class
			// itself.
			assert "spark.components.supportClasses.ItemRenderer".equals(root.getAsClass());
			final IProject project = root.getModel().getContext().getProject();
			return FCSkinningInfo.getSkinStatesForType(project, "spark.components.supportClasses.ItemRenderer");
		}
	}
	
	/**
	 * Runs the verbose skinning validation on every class in an ActionScript file that extends
	 * SkinnableComponent and forwards each problem to the handler.
	 */
	public static class SkinnableComponentDefinitionMatcher extends ParserUtils.Matcher<IFileNode>
	{
		private final ISkinnableComponentDefinitionMatcherErrorHandler handler;

		public SkinnableComponentDefinitionMatcher(ISkinnableComponentDefinitionMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		/**
		 * Find classes which inherit from SkinnableComponent. For each of them, call
		 * the skinning validator and log appropriate errors.
		 * 
		 * @see FCSkinningInfo
		 */
		@Override
		public void match(IFileNode lexeme, final ValidationPass vp) throws InternalException, FatalValidationException
		{
			final String QNAME = "spark.components.supportClasses.SkinnableComponent";
			for (IClassDefinition skinnableComponentDef : findDefinition(lexeme, QNAME))
			{
				// The callbacks cannot throw InternalException, so the result handler stores
				// failures in this list and the first one is rethrown after the check.
				final List<InternalException> ex = new ArrayList<InternalException>();
				FCSkinningInfo.isDeveloperSkinnableComponent(vp.getProject(), 
						skinnableComponentDef.getQualifiedName(), 
						vp.getVerboseSkinningCache(), 
						new MySkinningInfoResultHandler(handler, ex, vp));
				if (!ex.isEmpty())
				{
    				// Rethrown before the next class is checked, so a failure stops the remaining
    				// classes of the file.
    				throw ex.get(0);
				}
			}
		}
	}
	
	/**
	 * Adapts the skinning validator's callbacks to the handler's log methods; each callback
	 * forwards with the bound pass and stores any InternalException in the shared list instead of
	 * throwing it.
	 */
	private static class MySkinningInfoResultHandler implements FCSkinningInfo.ISkinningInfoResultHandler
	{
		private final ISkinnableComponentDefinitionMatcherErrorHandler handler;
		private final List<InternalException> ex;
		private final ValidationPass vp;
		public MySkinningInfoResultHandler(ISkinnableComponentDefinitionMatcherErrorHandler handler,
				List<InternalException> ex, ValidationPass vp)
		{
			this.handler = handler;
			this.ex = ex;
			this.vp = vp;
		}

		public void errorComponentInRequriedPartCycle(final String cscQName,
				List<FCSkinningInfo.PartNameAndType> cycle)
		{
			try
			{
				handler.logCSCRequiredPartCycle(vp, cscQName, cycle);
			}
			catch (InternalException e)
			{
				ex.add(e);
			}
		}

		public void errorComponentClassNotFound(final String cscQName)
		{
			// The class came from the file's own definitions, so not finding it is only asserted
			// against.
			assert false : "FCSkinningInfo couldn't find the IClass even though we just did";
		}

		public void errorDuplicateState(final String cscQName, final String stateName)
		{
			try
			{
				handler.logCSCDuplicateState(vp, cscQName, stateName);
			}
			catch (InternalException e)
			{
				ex.add(e);
			}
		}

		public void errorInvalidState(final String cscQName, final String stateName)
		{
			try
			{
				handler.logCSCInvalidState(vp, cscQName, stateName);
			}
			catch (InternalException e)
			{
				ex.add(e);
			}
		}

		public void errorPartClassNotFound(final String cscQName, final String partName, final String partTypeLiteral)
		{
			try
			{
				handler.logCSCPartTypeNotFound(vp, cscQName, partName, partTypeLiteral);
			}
			catch (InternalException e)
			{
				ex.add(e);
			}
		}

		public void errorTooManyStates(final String cscQName, final int actual, final int max)
		{
			try
			{
				handler.logCSCTooManyStates(vp, cscQName, actual, max);
			}
			catch (InternalException e)
			{
				ex.add(e);
			}
		}

		public void errorBadInheritance(final String cscQName, final String expectedSuperclass)
		{
			try
			{
				handler.logCSCBadInheritance(vp, cscQName, expectedSuperclass);
			}
			catch (InternalException e)
			{
				ex.add(e);
			}
		}

		public void errorBadPart(String cscQName, String name, String asClass, boolean required)
		{
			try
			{
				// The required flag picks between the required-part and optional-part report.
				if (required)
					handler.logCSCBadRequiredPart(vp, cscQName, name, asClass);
				else
					handler.logCSCBadOptionalPart(vp, cscQName, name, asClass);
			}
			catch (InternalException e)
			{
				ex.add(e);
			}
		}
		
	}
	
	/**
	 * Applies every single-property checker to every property of the holder: properties in the
	 * outer loop, checkers in the inner one, so reports are grouped by property.
	 */
	public static class GlobalPropertiesRulesChecker extends PHPropertyChecker
	{
		private SinglePropertyChecker[] subCheckers;

		public GlobalPropertiesRulesChecker(SinglePropertyChecker ... subCheckers)
		{
			this.subCheckers = subCheckers;
		}

		@Override
		public void check(IPropertyHolder holder, ValidationPass vp) throws FatalValidationException, InternalException
		{
			for (IMXMLProperty prop : holder.getProperties())
			{
				// Name and value are read once per property and shared by all checkers.
				final String propName = prop.getPropertyName();
				final Object value = prop.getValue();
				for (final SinglePropertyChecker checker : subCheckers)
				{
					checker.check(holder, prop, propName, value, vp);
				}
			}
		}
	}
	
	public static class PropertyWithinRangeChecker extends SinglePropertyChecker
	{
		private final IPropertyWithinRangeCheckerErrorHandler handler;
		private final List<IndexedPropertyLookahead> percentableProperties;

		/**
		 * Checks enum values and numeric ranges of property values.
		 * 
		 * @param handler Handler to log each problem to.
		 * @param percentableProperties The properties which may have percent values.
		 */
		public PropertyWithinRangeChecker(IPropertyWithinRangeCheckerErrorHandler handler,
				IndexedPropertyLookahead[] percentableProperties)
		{
			this.handler = handler;
			this.percentableProperties = Arrays.asList(percentableProperties);
		}

		/**
		 * The value types treated as numeric; only properties of these types get number parsing
		 * and bound checks.
		 */
		private final static Set<String> numericTypes;
		static
		{
			numericTypes = new HashSet<String>();
			numericTypes.add(ITypeConstants.Number);
			numericTypes.add(ITypeConstants._int);
			numericTypes.add(ITypeConstants.uint);
		}
		
		@Override
		public void check(IPropertyHolder holder, final IMXMLProperty prop,
				String propName, Object value, ValidationPass vp) throws FatalValidationException, InternalException
		{
			// Bound values cannot be checked statically and are skipped entirely.
			if (value instanceof String && DataBindingUtils.hasBinding((String) value))
				return;
			
			{
				// check enum values
				final FCPropertiesInfo.FCPropertyInfo propInfo = FCPropertiesInfo.getPropertyInfo(holder, propName);
				// A property with no property info is not checked at all, for enum or numeric
				// rules.
				if (propInfo == null)
					return;
				
				final List<String> enumValues = propInfo.getValues();
				if (enumValues != null)
				{
					// With an enum list, a string value must be one of the listed values and a
					// non-string value is always reported.
					if (value instanceof String)
					{
						if (!enumValues.contains(value))
							handler.logEnumValueOutOfRange(vp, prop, propName, enumValues, value);
					}
					else
						handler.logEnumValueOutOfRange(vp, prop, propName, enumValues, value);
				}
				
				final String valueType = propInfo.getValueType();
				if (numericTypes.contains(valueType))
				{
					Pair<String, Boolean> minInfo = propInfo.getMinValue();
					Pair<String, Boolean> maxInfo = propInfo.getMaxValue();
					
					// uint values are expected to be written as hex or as a color name.
					final boolean shouldBeHexOrColor = ITypeConstants.uint.equals(propInfo.getValueType());
					final MXMLUtil.IMXMLNumber number;
					final BigDecimal numValue;
					// Numbers can only be read from strings; a non-string or unparsable value is
					// reported as out of range and checking stops.
					if (value instanceof String)
					{
						try
						{
							number = MXMLUtil.parseNumber((String) value, 
									shouldBeHexOrColor, true, true);
						}
						catch (MXMLUtil.MXMLNumberFormatException e)
						{
							handler.logNumericValueOutOfRange(vp, prop, propName, minInfo, maxInfo);
							return;
						}
					}
					else
					{
						handler.logNumericValueOutOfRange(vp, prop, propName, minInfo, maxInfo);
						return;
					}

					numValue = number.getDecimalValue();
					
					// Hex and color names are only allowed for uint values, and required there.
					final boolean isHexOrColor =
						number instanceof MXMLUtil.MXMLHexNumber || number instanceof MXMLUtil.MXMLColorNameNumber;
					// A hex or color form on a non-uint property, or a plain form on a uint one,
					// is reported, and the range checks still run.
					if (isHexOrColor && !shouldBeHexOrColor)
						handler.logHexNotAllowedHere(vp, prop, propName, value);
					else if (!isHexOrColor && shouldBeHexOrColor)
						handler.logMustBeHex(vp, prop, propName, value);

					// Check if (properly) percent based
					final boolean isPercent = number instanceof MXMLUtil.MXMLPercentNumber;
					// A percent value is allowed only on the percentable properties; elsewhere it
					// is reported and checking stops. Otherwise the percent bounds replace the
					// plain bounds.
					if (isPercent)
					{
						boolean ok = false;
						for (IndexedPropertyLookahead cp : percentableProperties)
							if (cp.matches(holder, prop))
							{
								ok = true;
								break;
							}
						if (!ok)
						{
							handler.logUnexpectedPercentPropertyValue(vp, holder, prop);
							return;
						}

						minInfo = propInfo.getMinPercentValue();
						maxInfo = propInfo.getMaxPercentValue();
						// The maximum is tested only when the minimum passes; either failure gives
						// one report.
						if (!checkNumericBound(vp, prop, propName, true, minInfo, maxInfo, numValue)
							|| !checkNumericBound(vp, prop, propName, false, minInfo, maxInfo, numValue))
						{
							handler.logPercentValueOutOfRange(vp, prop, propName, minInfo, maxInfo);
						}
						return;
					}
					
					// Plain numbers go through the same two bound tests with the plain minimum and
					// maximum.
					if (!checkNumericBound(vp, prop, propName, true, minInfo, maxInfo, numValue)
							|| !checkNumericBound(vp, prop, propName, false, minInfo, maxInfo, numValue))
					{
						handler.logNumericValueOutOfRange(vp, prop, propName, minInfo, maxInfo);
					}
					return;
				}
			}
		}

		/**
		 * Tests one bound, minimum or maximum; a missing or unparsable bound passes. Example:
		 * minimum ("0", false) rejects 0; maximum ("100", true) accepts 100 and rejects 100.5.
		 */
		private boolean checkNumericBound(
				ValidationPass vp, IMXMLProperty prop, String propName,
				boolean checkMin,
				Pair<String, Boolean> minInfo, Pair<String, Boolean> maxInfo,
				BigDecimal numValue)
		{
			final Pair<String,Boolean> toCheck = checkMin ? minInfo : maxInfo;
			if (toCheck != null)
			{
				try
				{
					final BigDecimal bound = 
						MXMLUtil.parseNumber(toCheck.getLeft()).getDecimalValue();
					final boolean inclusive = toCheck.getRight();
					final int compareToBound = numValue.compareTo(bound);
					// Equality fails only for an exclusive bound; otherwise a value below the
					// minimum or above the maximum fails.
					if ((compareToBound == 0 && !inclusive) || (checkMin && compareToBound < 0)
						|| (!checkMin && compareToBound > 0))
					{
						return false;
					}
				}
				catch (MXMLUtil.MXMLNumberFormatException e)
				{
					// If the bound can't be parsed, the value can't be checked against it.
				}
			}
			return true;
		}
	}

	public static class AllPropertyMatchingPHPropertyChecker extends PHPropertyChecker
	{
		/**
		 * Every property of the holder is matched against these; properties no construction
		 * accepts are reported as unexpected, and missing required ones against the holder.
		 */
		private final ParserUtils.Construction<IMXMLItem>[] propertyConstructions;
		private final IMatchPropertiesErrorHandler handler;

		public AllPropertyMatchingPHPropertyChecker(IMatchPropertiesErrorHandler handler,
				ParserUtils.Construction<IMXMLItem> ... propertyConstructions)
		{
			super();
			assert propertyConstructions != null;
			this.handler = handler;
			this.propertyConstructions = propertyConstructions;
		}

		@Override
		public void check(IPropertyHolder holder, ValidationPass vp) throws FatalValidationException, InternalException
		{
			matchAllProperties(handler, holder, holder.getProperties(), propertyConstructions, vp);
		}
	}

	/**
	 * After the base class check, the skin's host component must be a class the skinned holder is
	 * an instance of; a skin without a host component is reported too.
	 */
	public static class SkinClassCheckingPropertyValueMatcher extends ProjectMXMLClassReferencePropertyValueMatcher
	{
		private final ISkinClassCheckingPropertyValueMatcherErrorHandler myHandler;
	
		public SkinClassCheckingPropertyValueMatcher(
				IProjectMXMLClassReferencePropertyValueMatcherErrorHandler baseHandler,
				ISkinClassCheckingPropertyValueMatcherErrorHandler myHandler)
		{
			super(baseHandler);
			this.myHandler = myHandler;
		}
		
		@Override
		protected void checkDefModel(IDesignModel defModel, ValidationPass vp, IMXMLProperty prop, Object value)
		{
			// The base check runs first and reports a non-MXML definition; the host-component
			// check below only runs for MXML skins.
			super.checkDefModel(defModel, vp, prop, value);
			if (!(defModel instanceof IMXMLModel))
			{
				return;
			}

			final String hostComponent = ModelUtils.getHostComponentClass((IMXMLModel) defModel);
			if (hostComponent == null || !prop.getPropertyHolder().isInstanceOf(hostComponent))
				myHandler.logSkinnableComponentWhoseSkinHasWrongHostComponent(vp, prop.getPropertyHolder(), hostComponent);
		}
	}

	/**
	 * Accepts a string value naming a class defined in a project file with an MXML design model;
	 * any other value is reported.
	 */
	public static class ProjectMXMLClassReferencePropertyValueMatcher extends ParserUtils.Matcher<PropertyValueInfo>
	{
		private final IProjectMXMLClassReferencePropertyValueMatcherErrorHandler handler;
		public ProjectMXMLClassReferencePropertyValueMatcher(
				IProjectMXMLClassReferencePropertyValueMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void match(PropertyValueInfo lexeme, ValidationPass vp) throws InternalException
		{
			final IMXMLProperty prop = lexeme.property;
			Object value = lexeme.value;
			if (value instanceof String)
			{
				final String valueStr = (String) value;
				// Bound values are skipped, since the class is only known at run time.
				if (DataBindingUtils.hasBinding(valueStr))
					return;
				
				final IFile def = ModelUtils.getDefinitionFile(prop.getModel().getContext(), valueStr);
				if (def != null)
				{
					IDesignModel defModel = vp.getDesignModel(def);
					// A resolved file is handed to checkDefModel, which subclasses extend;
					// unresolved values and non-string values fall through to the report below.
					checkDefModel(defModel, vp, prop, value);
					return;
				}
			}
			// If we haven't found a match by return time, then log an error.
			handler.logBadClassValuedProp(vp, prop);
		}
		
		/**
		 * Allows subclasses to do extra checking for compatibility with the file pointed to.
		 */
		protected void checkDefModel(IDesignModel defModel, ValidationPass vp, IMXMLProperty prop, Object value)
		{
			// The base rule: the class's file must load as an MXML design model.
			if (!(defModel instanceof IMXMLModel))
			{
				handler.logBadClassValuedProp(vp, prop);
			}
		}
	}
	
	/**
	 * Reports a property on a skinnable component whose name is one of the component's skin parts.
	 */
	public static class NoSkinPartsSetOnInstanceChecker extends SinglePropertyChecker
	{
		private final INoSkinPartsSetOnInstanceCheckerErrorHandler handler;

		public NoSkinPartsSetOnInstanceChecker(INoSkinPartsSetOnInstanceCheckerErrorHandler handler)
		{
			this.handler = handler;
		}
		
		@Override
		public void check(IPropertyHolder holder, IMXMLProperty prop, String propName, Object value, ValidationPass vp)
				throws FatalValidationException, InternalException
		{
			if (holder.isInstanceOf("spark.components.supportClasses.SkinnableComponent"))
			{
				// The skin parts are read from the code model while holding its lock.
				synchronized (CMFactory.getLockObject())
				{
					ModelUtils.SkinPartsInfo parts = ModelUtils.getSkinPartsForType(holder.getModel().getContext().getProject(), holder.getAsClass());
					// A property is reported once for each part carrying its name.
					for (ModelUtils.SkinPartInfo part : parts.parts)
						if (part.name != null && part.name.equals(propName))
							handler.logSkinPartSetOnInstance(vp, holder, prop);
				}
			}
			
		}
	}

	/**
	 * Checks that a transition's fromState and toState are two different existing states, and
	 * that no other transition in the same file has the same pair of states.
	 */
	public static class TransitionFromAndToStateChecker extends PHPropertyChecker
	{
		private final ITransitionFromAndToStateCheckerErrorHandler handler;
		
		public TransitionFromAndToStateChecker(ITransitionFromAndToStateCheckerErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void check(IPropertyHolder transition, ValidationPass vp) throws FatalValidationException
		{
			// Each value must be set exactly once, with a string value; otherwise it arrives as
			// null.
			final String fromState = getPropertyStringValueAcrossStates(transition, "fromState");
			final String toState = getPropertyStringValueAcrossStates(transition, "toState");
			final IBaseComponentInstance root = (IBaseComponentInstance) transition.getModel().getRoot();
			// The states are tested in order: both must exist on the root, they must differ, and
			// the pair must not already be used by another transition in the same file. Example: a
			// second a-to-b transition is reported, while b-to-a is a different pair.
			if (root.getState(fromState) == null || root.getState(toState) == null)
				handler.logBadTransitionStates(vp, transition, fromState, toState);
			else
			if (fromState.equals(toState))
				handler.logBadTransitionStates(vp, transition, fromState, toState);
			else
			{
				Set<Pair<String, String>> existingTransitions = getExistingTransitions(transition, vp);
				// add returns false if the Set already contains the element
				boolean wasNotInSet = existingTransitions.add(new Pair<String, String>(fromState, toState));
				if (!wasNotInSet)
					handler.logBadTransitionStates(vp, transition, fromState, toState);
			}
		}
		
		private Set<Pair<String, String>> getExistingTransitions(IPropertyHolder holder, ValidationPass vp)
		{
			// The set is keyed on the file, so pairs from other documents do not count; it lives
			// in the pass until the pass ends.
			final IFile scope = holder.getModel().getTextProvider().getFile();
			final ValidationPass.Variable variable =
					new ValidationPass.Variable(scope, ValidationPass.VariableName.EXISTING_TRANSITIONS);
			@SuppressWarnings("unchecked")
			Set<Pair<String, String>> existingTransitions =
					(Set<Pair<String, String>>) vp.getVariable(variable);
			if (existingTransitions == null)
			{
				// Created and stored on first use, so later transitions in the same file see the
				// pairs added before them.
				existingTransitions = new HashSet<Pair<String,String>>();
				vp.setVariable(variable, existingTransitions);
			}
			return existingTransitions;
		}
	}
	
	/**
	 * Logs when more than one track targets the same item.
	 */
	public static class TimelineTrackTargetsTracker implements ParserUtils.IScopedChecker
	{
		private final ITimelineTrackTargetsTrackerErrorHandler handler;
		/**
		 * Targets of all tracks within the current scope; it is emptied at scope end without
		 * reporting anything.
		 */
		private final Set<IMXMLItem> targetsOfAllTracks = new HashSet<IMXMLItem>();

		public TimelineTrackTargetsTracker(ITimelineTrackTargetsTrackerErrorHandler handler)
		{
			this.handler = handler;
		}

		public void logErrorsAndReset(Object scopeRoot, ValidationPass vp)
		{
			targetsOfAllTracks.clear();
		}

		public void addTarget(IMXMLItem target, IMXMLProperty targetProperty, ValidationPass vp)
		{
			// add returns false for a target already seen, so the second and every later track on
			// the same target is reported.
			if (!targetsOfAllTracks.add(target))
				handler.logMultipleTracksWithSameTarget(vp, target, targetProperty);
		}
	}
	
	public static class NoEffectPropertyChecker extends SinglePropertyChecker
	{
		private final INoEffectPropertyCheckerErrorHandler handler;

		public NoEffectPropertyChecker(INoEffectPropertyCheckerErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void check(IPropertyHolder holder, IMXMLProperty prop, String propName, Object value, ValidationPass vp)
				throws FatalValidationException, InternalException
		{
			// Effect attributes are recognized from the holder's own property information for that
			// name.
			final ITagAttribute propertyInfo = holder.getPropertyInfo(propName);
			if (propertyInfo instanceof ITagEffectAttribute)
				handler.logUnexpectedEffectProperty(vp, prop);
		}
	}
	
	/**
	 * Requires the main style tag to reference an existing source file and hold no inline styles;
	 * whitespace-only text counts as empty.
	 */
	public static class MainStyleBlockMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final IMainStyleBlockMatcherErrorHandler handler;

		public MainStyleBlockMatcher(IMainStyleBlockMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			assert lexeme instanceof IStyle;
			final IStyle styleTag = (IStyle) lexeme;
			final IFile source = styleTag.getSourceFile();
			if (source == null || !source.exists())
			{
				handler.logBadMainStyleTag(vp, styleTag);
				return;
			}
			final String characterData = ((ITag) lexeme).getCharacterData();
			if (characterData == null || characterData.trim().length() == 0)
				// An existing source file and no inline styles
				return;
			
			handler.logBadMainStyleTag(vp, styleTag);
		}
	}

	public static class MainCSSFileMatcher extends ParserUtils.Matcher<IResource>
	{
		private final IMainCSSFileMatcherErrorHandler handler;

		public MainCSSFileMatcher(IMainCSSFileMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		public void match(IResource lexeme, final ValidationPass vp) throws InternalException, FatalValidationException
		{
			final IFile file = (IFile) lexeme;
			final IDesignModel model = vp.getDesignModel(file);
			// A file that does not load as a CSS model ends the pass as an internal error.
			if (model != null && model instanceof ICSSModel)
			{
				final ICSSModel cssModel = (ICSSModel) model;
				for (IStyleRule rule : cssModel.getRoot().getRules())
				{
					matchRule(rule, vp);
				}
			}
			else
			{
				throw new InternalException("Could not load design model for file "+file);
			}
		}
		
		private void matchRule(IStyleRule rule, final ValidationPass vp)
		throws InternalException, FatalValidationException
		{
			// A rule that is not @font-face, or has other than one selector, is reported and its
			// properties are not examined.
			if (!rule.isFontFace() || rule.getSelectors().length != 1)
			{
				handler.logUnexpectedStyleRule(vp, rule);
				return;
			}
			// An @font-face rule
			boolean gotEmbedAsCFF = false;
			// src, fontFamily, fontWeight, fontStyle and unicodeRange are accepted with any value;
			// embedAsCFF must be "true", ignoring case; any other property is reported.
			for (final IStyleProperty prop : rule.getStyleProperties())
			{
				final String name = prop.getRawName();
				if ("src".equals(name))
				{
					// src is not checked
				}
				else
				if ("embedAsCFF".equals(name))
				{
					gotEmbedAsCFF = true;
					final Object value = prop.getValue();
					if (!(value instanceof String) || !"true".equalsIgnoreCase((String) value))
					{
						// Each embedAsCFF whose value is not "true" is reported separately.
						handler.logBadEmbedAsCFF(vp, rule);
					}
				}
				else
				if ("fontFamily".equals(name) || "fontWeight".equals(name)
						|| "fontStyle".equals(name) || "unicodeRange".equals(name))
				{
					// We don't care what the actual value is.
				}
				else
				{
					handler.logUnexpectedStyleProp(vp, prop, name);
				}
			}
			// A rule with no embedAsCFF at all gets the same report once.
			if (!gotEmbedAsCFF)
			{
				handler.logBadEmbedAsCFF(vp, rule);
			}
		}
	}
	
	/**
	 * Matches visual component instances and design layers, except the document root.
	 */
	public static class StandardEffectTargetLookahead extends ParserUtils.Lookahead<IMXMLItem>
	{
		@Override
		public boolean matches(IMXMLItem target, ValidationPass vp) throws InternalException
		{
			// Visual component instances and design layers are accepted; the document root is
			// rejected even when it is one of them.
			if (!((target instanceof IComponentInstance && ((IComponentInstance) target).isVisual()) ||
					(target instanceof IDesignLayer)) 
					|| target.getModel().getRoot() == target)
				return false;
			
			return true;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.getString("Validator.Lookahead.StandardEffectTarget");
		}
	}
	
	/**
	 * Matches items which one of the current track targets is an ancestor of.
	 */
	public static class PropertyEffectTargetLookahead extends ParserUtils.Lookahead<IMXMLItem>
	{
		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			// Accepts the item when any current track target is an ancestor of it, per the model's
			// isAncestorOf.
			for (IMXMLItem target : getTrackTargets(vp))
				if (target.isAncestorOf(lexeme))
					return true;
			
			return false;
		}
		
		@Override
		public String toUserString(ValidationPass vp)
		{
			final List<IMXMLItem> trackTargets = getTrackTargets(vp);
			final String trackTargetsStr = FCProjectMessages.any(
					CollectionsUtil.map(trackTargets,
							new PropertyEffectTargetNameFunction()));
			return FCProjectMessages.format("Validator.Lookahead.PropertyEffectTarget",
					trackTargetsStr);
		}
		
		/**
		 * Needs an active TrackTargetTracker; its list reflects the targets recorded in the
		 * current scope.
		 */
		private List<IMXMLItem> getTrackTargets(ValidationPass vp)
		{
			return vp.peekScopedChecker(TrackTargetTracker.class).getTargets();
		}
	}
	
	public static class TextLayoutPropertyLookahead extends NodeLookahead
	{
		/**
		 * Filled from the project of the first pass that reaches a property and then kept by this
		 * instance for later calls.
		 */
		private Set<String> textProperties;

		@Override
		public boolean matches(IMXMLItem lexeme, ValidationPass vp) throws InternalException
		{
			if (lexeme instanceof IMXMLProperty)
			{
				if (textProperties == null)
					textProperties = new HashSet<String>(ModelUtils.getAllTextLayoutProperties(vp.getProject()));
				String propName = ((IMXMLProperty) lexeme).getPropertyName();
				if (textProperties.contains(propName))
					return true;
			}
			return false;
		}

		@Override
		public String toUserString(ValidationPass vp)
		{
			return FCProjectMessages.getString("Validator.Lookahead.TextStyle");
		}
	}
	
	/**
	 * Matches binding targets which are among the current track targets.
	 */
	public static class TargetWhichMatchesTrackTargetLookahead extends ParserUtils.Lookahead<BindingTargetInfo>
	{
		@Override
		public boolean matches(BindingTargetInfo lexeme, ValidationPass vp) throws InternalException
		{
			List<IMXMLItem> trackTargets = getTrackTargets(vp);
			// A null list is only asserted against; the lookahead then accepts everything.
			if (trackTargets == null)
			{
				assert false;
				return true;
			}
			// List.contains, so the target must equal one recorded in the current scope.
			return trackTargets.contains(lexeme.bindingTarget);
		}
		
		@Override
		public String toUserString(ValidationPass vp)
		{
			List<IMXMLItem> trackTargets = getTrackTargets(vp);
			if (trackTargets == null)
				return null;
			
			return FCProjectMessages.any(CollectionsUtil.map(trackTargets, new TrackTargetLookaheadNameFunction()));
		}

		private List<IMXMLItem> getTrackTargets(ValidationPass vp)
		{
			return vp.peekScopedChecker(TrackTargetTracker.class).getTargets();
		}
	}
	
	/**
	 * Records the targets of the tracks in the current scope, in order and with repeats; the list
	 * is emptied when the scope ends.
	 */
	public static class TrackTargetTracker implements ParserUtils.IScopedChecker
	{
		private List<IMXMLItem> targets = new ArrayList<IMXMLItem>();
		
		public void logErrorsAndReset(Object scopeRoot, ValidationPass vp)
		{
			this.targets.clear();
		}
		
		public void addTarget(IMXMLItem target)
		{
			this.targets.add(target);
		}
		
		public List<IMXMLItem> getTargets()
		{
			// The live list is returned, so its contents change as targets are added and are
			// cleared at scope end.
			return this.targets;
		}
	}
	
	/**
	 * A property that has any state-specific value must have one for every state of its holder; a
	 * holder with only the base value, or with none, passes.
	 */
	public static class PropertyMustBeSetInAllOrNoStatesChecker extends PHPropertyChecker
	{
		private final IPropertyMustBeSetInAllOrNoStatesCheckerErrorHandler handler;
		private final String property;
		
		public PropertyMustBeSetInAllOrNoStatesChecker(IPropertyMustBeSetInAllOrNoStatesCheckerErrorHandler handler, String property)
		{
			this.handler = handler;
			this.property = property;
		}
		
		@Override
		public void check(final IPropertyHolder holder, final ValidationPass vp)
		throws FatalValidationException, InternalException
		{
			Set<String> stateSpecificSettings = new HashSet<String>();
			// Collects the states in which the property has its own value; the base value has no
			// state and is skipped.
			List<IMXMLProperty> props = Matchers.getPropertyAcrossStates(holder, property);
			for (IMXMLProperty prop : props)
			{
				final String state = ((IBaseMXMLProperty) prop).getState();
				if (state != null)
					stateSpecificSettings.add(state);
			}
			if (stateSpecificSettings.size() > 0)
			{
				// Example: states {a, b, c} with values for a and b only are reported with {a, b};
				// values for all three pass.
				if (!stateSpecificSettings.containsAll(((IBaseMXMLItem) holder).getExtantStates()))
					handler.logPropertyMustBeSetInAllOrNoStates(vp, holder, property, stateSpecificSettings);
			}
		}
	}
	
	public static class VirtualNodeMatcher extends ParserUtils.Matcher<IMXMLItem>
	{
		private final IVirtualNodeMatcherErrorHandler handler;
		private final boolean expectsVirtual;
	
		public VirtualNodeMatcher(IVirtualNodeMatcherErrorHandler handler, boolean expectsVirtual)
		{
			this.handler = handler;
			this.expectsVirtual = expectsVirtual;
		}
	
		@Override
		public void match(IMXMLItem lexeme, ValidationPass vp) throws InternalException, FatalValidationException
		{
			// Reports a mismatch either way, with the report naming which kind was expected.
			if (lexeme.isVirtual() != this.expectsVirtual)
			{
				if (this.expectsVirtual)
					handler.logExpectedVirtualNode(vp, lexeme);
				else
					handler.logExpectedNonVirtualNode(vp, lexeme);
			}
		}
	}

	/**
	 * Reports geometry problems, logging each problem only once across states.
	 */
	static class MyHasCompatibleGeometryResultHandler
			implements FCGeometryPropertyManager.IHasCompatibleGeometryResultHandler
	{
		/**
		 * Receives at most one report per consolidated key, however many states produce the same
		 * problem.
		 */
		private final IGeometryErrorHandler handler;
		private final ValidationPass vp;

		public MyHasCompatibleGeometryResultHandler(IGeometryErrorHandler handler, ValidationPass vp)
		{
			this.handler = handler;
			this.vp = vp;
		}

		/**
		 * Each kind of problem has its own consolidator, so the same property can still be
		 * reported once for each different problem.
		 */
		private ParserUtils.MultiStateErrorConsolidator propertyOnBlacklistTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorPropertyOnBlacklist(IComponentInstance component, IMXMLProperty prop)
		{
			if (propertyOnBlacklistTracker.shouldLog(prop))
				handler.logPropertyOnBlacklist(vp, prop);
		}

		private ParserUtils.MultiStateErrorConsolidator componentInGroupHasConstraintsTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorConstraintsOnNonTopLevelLayoutItem(IComponentInstance component,
				Collection<IMXMLProperty> constraintProps)
		{
			if (componentInGroupHasConstraintsTracker.shouldLog(constraintProps))
				handler.logConstraintsOnlyAllowedOnTopLevelLayoutItem(vp, component, constraintProps);
		}

		private ParserUtils.MultiStateErrorConsolidator lineWidthXToAndXFromTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorLineWithXToAndXFrom(IComponentInstance component, Collection<IMXMLProperty> lineXEndpoints)
		{
			if (lineWidthXToAndXFromTracker.shouldLog(lineXEndpoints))
				handler.logLineWithTooManyXEndpoints(vp, component, lineXEndpoints);
		}

		private ParserUtils.MultiStateErrorConsolidator lineWidthYToAndYFromTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorLineWithYToAndYFrom(IComponentInstance component, Collection<IMXMLProperty> lineYEndpoints)
		{
			if (lineWidthYToAndYFromTracker.shouldLog(lineYEndpoints))
				handler.logLineWithTooManyYEndpoints(vp, component, lineYEndpoints);
		}

		private ParserUtils.MultiStateErrorConsolidator incompatibleHorizontalBoundsCombinationTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorIncompatibleHorizontalBoundsCombination(IComponentInstance component,
				Collection<IMXMLProperty> horizontalProps)
		{
			if (incompatibleHorizontalBoundsCombinationTracker.shouldLog(horizontalProps))
				handler.logBadHorizontalBoundsCombination(vp, component, horizontalProps);
		}

		private ParserUtils.MultiStateErrorConsolidator incompatibleVerticalBoundsCombinationTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorIncompatibleVerticalBoundsCombination(IComponentInstance component,
				Collection<IMXMLProperty> verticalProps)
		{
			if (incompatibleVerticalBoundsCombinationTracker.shouldLog(verticalProps))
				handler.logBadVerticalBoundsCombination(vp, component, verticalProps);
		}

		private ParserUtils.MultiStateErrorConsolidator noHeightOnSizefulComponentTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorNoHeightOnSizefulComponent(IComponentInstance component,
				Collection<IMXMLProperty> vertialProps)
		{
			// Keyed on the component rather than the properties, so a component is reported once
			// however its size properties differ between states.
			if (noHeightOnSizefulComponentTracker.shouldLog(component))
				handler.logNoHeightOnSizefulComponent(vp, component);
		}

		private ParserUtils.MultiStateErrorConsolidator noWidthOnSizefulComponentTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorNoWidthOnSizefulComponent(IComponentInstance component,
				Collection<IMXMLProperty> horizontalProps)
		{
			// Likewise keyed on the component alone.
			if (noWidthOnSizefulComponentTracker.shouldLog(component))
				handler.logNoWidthOnSizefulComponent(vp, component);
		}

		private ParserUtils.MultiStateErrorConsolidator sizeSetOnSizelessComponentTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorSizeSetOnSizelessComponent(IComponentInstance component, Collection<IMXMLProperty> sizeProps)
		{
			if (sizeSetOnSizelessComponentTracker.shouldLog(sizeProps))
				handler.logSizeSetOnSizelessComponent(vp, component, sizeProps);
		}

		private ParserUtils.MultiStateErrorConsolidator unexpectedStatefulPropertyOnRooTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorUnexpectedStatefulPropertyOnRoot(IComponentInstance component, IMXMLProperty prop)
		{
			if (unexpectedStatefulPropertyOnRooTracker.shouldLog(prop))
				handler.logRootPropertyMayNotBeStateful(vp, component, prop);
		}

		private ParserUtils.MultiStateErrorConsolidator mixedRootWidthHeightTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorMixedRootWidthHeight(IComponentInstance component, IMXMLProperty width, IMXMLProperty height)
		{
			// Keyed on the pair, so a different width or height in another state is a new report.
			if (mixedRootWidthHeightTracker.shouldLog(width, height))
				handler.logBadRootSize(vp, component, width, height);
		}

		private ParserUtils.MultiStateErrorConsolidator unexpectedPercentProperty = new ParserUtils.MultiStateErrorConsolidator();

		public void errorUnexpectedPercentProperty(IComponentInstance component, IMXMLProperty prop)
		{
			if (unexpectedPercentProperty.shouldLog(prop))
				handler.logUnexpectedPercentPropertyValue(vp, component, prop);
		}

		private ParserUtils.MultiStateErrorConsolidator unexpectedClipAndEnableScrollingTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorUnexpectedClipAndEnableScrolling(IComponentInstance root, IMXMLProperty clipAndEnableScrolling)
		{
			if (unexpectedClipAndEnableScrollingTracker.shouldLog(clipAndEnableScrolling))
				handler.logUnexpectedClipAndEnableScrolling(vp, root, clipAndEnableScrolling);
		}

		private ParserUtils.MultiStateErrorConsolidator unexpectedManagedLayoutTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorUnexpectedManagedLayout(IComponentInstance component, IMXMLProperty layoutProp)
		{
			if (unexpectedManagedLayoutTracker.shouldLog(layoutProp))
				handler.logUnexpectedManagedLayout(vp, component, layoutProp);
		}

		private ParserUtils.MultiStateErrorConsolidator xySetOnXYLessComponentTracker = new ParserUtils.MultiStateErrorConsolidator();

		public void errorXYSetOnXYLessComponent(IComponentInstance component, IMXMLProperty prop)
		{
			if (xySetOnXYLessComponentTracker.shouldLog(prop))
				handler.logXYSetOnXYLessComponent(vp, component, prop);
		}

		/**
		 * Negative line properties produce no report here.
		 */
		public void warningNegativeLineProp(IComponentInstance component, IMXMLProperty prop)
		{
		}

		/**
		 * Small non-zero rotations produce no report here.
		 */
		public void warningSmallNonZeroRotation(IComponentInstance component, IMXMLProperty rotation)
		{
		}
	}
	
	// </editor-fold>

	// <editor-fold desc="Common superclasses for use programmatically">
	
	public static abstract class NodeLookahead extends ParserUtils.Lookahead<IMXMLItem>
	{
	}
	
	/**
	 * Combines the given node constructions into one choice construction under the given
	 * occurrence rule; raw ParserUtils types are used, hence the unchecked suppression.
	 */
	public static class SelectNodeConstruction extends NodeConstruction
	{
		@SuppressWarnings("unchecked")
		public SelectNodeConstruction(ParserUtils.IOccurrenceRule occurrenceRule, NodeConstruction ... constructions)
		{
			super(new ParserUtils.SelectLookahead(constructions),
					new ParserUtils.SelectMatcher(constructions),
					occurrenceRule);
		}
	}

	public static abstract class MixedContentChecker
	{
		/**
		 * Package-private; called for mixed-content items during the MXMLFileMatcher document
		 * walk.
		 */
		abstract void check(IMixedContentItem itemNode, ValidationPass vp);
	}

	public static class MixedContentNoStatesChecker extends MixedContentChecker
	{
		private final INoStatefulDescendantsMatcherErrorHandler handler;

		public MixedContentNoStatesChecker(INoStatefulDescendantsMatcherErrorHandler handler)
		{
			this.handler = handler;
		}

		@Override
		void check(IMixedContentItem itemNode, ValidationPass vp)
		{
			// Only direct children are examined; each check is separate, so one child can be
			// reported by both.
			for (IMXMLItem child : itemNode.getChildren())
			{
				// Check the name
				if (child instanceof IAttribute)
				{
					String localName = child.getName().getName();
					// Compared by local name only, whatever the attribute's namespace.
					if ("includeIn".equals(localName) || "excludeFrom".equals(localName))
					{
						handler.logUnexpectedStatefulObject(vp, itemNode, (IAttribute) child);
					}
				}
				
				// Check for state-specific property names
				if (InlineStatesEncoder.isStateSpecificPropertyName(child.getName()))
					handler.logUnexpectedStatefulProperty(vp, child);
			}
		}
	}

	// </editor-fold>

	// <editor-fold desc="Handler Interfaces">
	public interface IASFileMatcherErrorHandler
	{
		public void logUnexpectedASFile(ValidationPass vp, IResource file, IFileNode fileNode);

		public void logNonCompiledFile(ValidationPass vp, IResource lexeme);
	}

	public interface IAssetFileMatcherErrorHandler
	{
		public void logBadAssetPath(ValidationPass vp, IResource file);
	}
	public interface IBindingTargetMatchingPropertyValueMatcherErrorHandler
	{
		public void logMalformedArrayBinding(ValidationPass vp, PropertyValueInfo propertyInfo);
		public void logMalformedSingleBinding(ValidationPass vp, PropertyValueInfo propertyInfo);
		public void logUnresolvedBindingTarget(ValidationPass vp, PropertyValueInfo propertyInfo, String target);
		/**
		 * missingTargets is every resolved target of the binding, not only the ones lacking a
		 * match.
		 */
		public void logMissingBindingTarget(ValidationPass vp, PropertyValueInfo lexeme, List<IMXMLItem> missingTargets, ParserUtils.Construction<?> missingTarget);
		public void logUnexpectedBindingTarget(ValidationPass vp, PropertyValueInfo lexeme, IMXMLItem unexpectedTarget, ParserUtils.Construction<?> [] expectedTargets);
	}
	
	public interface ICompatibleSkinnableComponentInstanceMatcherErrorHandler
	{
		public void logIncompatibleSkinnableComponent(ValidationPass vp, IPropertyHolder instance);
	}
	
    public interface IDevListCheckingItemRendererMatcherErrorHandler
    {
		public void logDevListItemRendererDuplicateBinding(ValidationPass vp, IMXMLProperty location, String field);
		public void logDevListItemRendererBadBindingColumn(ValidationPass vp, IMXMLProperty location);
		public void logDevListItemRendererBadBindingLocation(ValidationPass vp, IMXMLItem location);
		public void logDevListItemRendererHeterogeneousColumns(ValidationPass vp, IMXMLProperty property);
		public void logDevListItemRendererStatefulBindingLocation(ValidationPass vp, IMXMLProperty location);
    }
    
    public interface IDevListCheckingListInstanceMatcherErrorHandler
    {
        /**
         * The list has no dataProvider property.
         */
        public void logDevListInstanceNoData(ValidationPass vp, IComponentInstance list);
        public void logDevListInstanceSkinPart(ValidationPass vp, IComponentInstance list);
    }
    
	public interface IFileReferenceCheckingMatcherErrorHandler
	{
		public void logUnresolvedFileReference(ValidationPass vp, IMXMLProperty prop,
				String filePath);
		public void logReferenceToFileInUnexpectedLocation(ValidationPass vp, IMXMLProperty prop,
				IFile resolvedFile, FileLookahead allowedLocationLookahead);
		public void logExpectedEmbed(ValidationPass vp, IMXMLProperty prop);
		public void logExpectedNonEmbed(ValidationPass vp, IMXMLProperty prop);
		public void logUnexpectedExtension(ValidationPass vp, IMXMLProperty prop,
				String extension, Set<String> extensions);
	}

	public interface IFlexBasedProjectMatcherErrorHandler
	{
		/**
		 * May throw to end the pass when a dependency cycle is treated as fatal.
		 */
		public void logCircularDependency(ValidationPass vp, List<IFile> cycle)
		throws FatalValidationException;
	}

	public interface IFolderContentsMatcherErrorHandler
	{
        /**
         * errorHint is non-null only for resources that overmatched a construction built with
         * FileConstruction.zero.
         */
        void logUnexpectedFile(ValidationPass vp, IResource file, IPath projectRelativePath,
                ErrorHint errorHint);
		void logMissingFile(ValidationPass vp, IContainer container, ParserUtils.Lookahead<IResource> constraint);
	}
	
	public interface IGeometryErrorHandler
	{
		void logPropertyOnBlacklist(ValidationPass vp, IMXMLProperty prop);

		void logConstraintsOnlyAllowedOnTopLevelLayoutItem(ValidationPass vp,
				IComponentInstance component, Collection<IMXMLProperty> constraintProps);

		void logLineWithTooManyXEndpoints(ValidationPass vp, IComponentInstance component,
				Collection<IMXMLProperty> lineXEndpoints);

		void logLineWithTooManyYEndpoints(ValidationPass vp, IComponentInstance component,
				Collection<IMXMLProperty> lineYEndpoints);

		void logBadHorizontalBoundsCombination(ValidationPass vp,
				IComponentInstance component, Collection<IMXMLProperty> horizontalProps);

		void logBadVerticalBoundsCombination(ValidationPass vp,
				IComponentInstance component, Collection<IMXMLProperty> verticalProps);

		void logNoHeightOnSizefulComponent(ValidationPass vp, IComponentInstance component);

		void logNoWidthOnSizefulComponent(ValidationPass vp, IComponentInstance component);

		void logSizeSetOnSizelessComponent(ValidationPass vp, IComponentInstance component,
				Collection<IMXMLProperty> sizeProps);

		void logRootPropertyMayNotBeStateful(ValidationPass vp, IPropertyHolder component,
				IMXMLProperty root);

		void logBadRootSize(ValidationPass vp, IComponentInstance component,
				IMXMLProperty width, IMXMLProperty height);

		void logUnexpectedPercentPropertyValue(ValidationPass vp, IPropertyHolder component,
				IMXMLProperty prop);

		void logUnexpectedClipAndEnableScrolling(ValidationPass vp,
				IComponentInstance root, IMXMLProperty clipAndEnableScrolling);

		void logXYSetOnXYLessComponent(ValidationPass vp, IComponentInstance component,
				IMXMLProperty propertyWhichChangesGeo);

		void logUnexpectedManagedLayout(ValidationPass vp, IComponentInstance component,
				IMXMLProperty layoutProp);
	}
	
	public interface IHostComponentMetadataMatcherErrorHandler
	{
		void logUnknownHostComponent(ValidationPass vp, IMXMLModel model, String hostComponent) throws FatalValidationException;
	}

	public interface IIncludeInExcludeFromCheckerErrorHandler
	{
		void logInstanceInNoStates(ValidationPass vp, IBaseMXMLItem node);
	}

	public interface IMetadataMatcherErrorHandler
	{
		void logUnexpectedMetaTag(ValidationPass vp, IMetaTag metaTag, ParserUtils.Construction<IMetaTag>[] expected) throws InternalException;
		void logMissingMetaTag(ValidationPass vp, IMXMLItem metadataBlock, ParserUtils.Construction<IMetaTag> construction);
	}

	public interface IMXMLFileMatcherErrorHandler extends IGeometryErrorHandler
	{
		/**
		 * The root constructions are passed so the report can describe which roots were expected.
		 */
		void logBadRoot(ValidationPass vp, IMXMLItem root, ParserUtils.Construction<?>[] constructions);
		void logNonCompiledFile(ValidationPass vp, IFile lexeme);
		void logCantParseMXML(ValidationPass vp, IFile lexeme, IBaseMXMLModel model,
				String lastErrorMessage, int lastErrorPosition);
		void logBadMXMLLanguageVersion(ValidationPass vp, IBaseMXMLModel model,
				IMXMLCoreLanguage language, IMXMLCoreLanguage mxml2009);
	}

	public interface IMainCSSFileMatcherErrorHandler
	{
		public void logUnexpectedStyleProp(ValidationPass vp, IStyleProperty prop, String name);

		public void logUnexpectedStyleRule(ValidationPass vp, IStyleRule rule);

		public void logBadEmbedAsCFF(ValidationPass vp, IStyleRule rule);
	}

	public interface IMainStyleBlockMatcherErrorHandler
	{
		public void logBadMainStyleTag(ValidationPass vp, IStyle style) throws FatalValidationException;
	}

	public interface IMatchChildrenErrorHandler
	{
		void logMissingChild(ValidationPass vp, IMXMLItem parent, ParserUtils.Lookahead<IMXMLItem> lookahead);
		void logUnexpectedChild(ValidationPass vp, IMXMLItem lexeme, ParserUtils.Construction<?>[] ill);
	}
	
	public interface IMatchPropertiesErrorHandler
	{
		void logUnexpectedProperty(ValidationPass vp, IMXMLProperty prop,
			ParserUtils.Construction<IMXMLItem>[] ill);
		void logMissingProperty(ValidationPass vp, IPropertyHolder mxmlItem,
			ParserUtils.Lookahead<IMXMLItem> lookahead);
	}

	public interface INoBindingsExceptWhitelistTrackerErrorHandler
	{
		void logUnexpectedBoundProperty(ValidationPass vp, IMXMLProperty value);
		void logUnexpectedBoundMixedContent(ValidationPass vp, IMixedContentHost value);
	}

	public interface INoEffectPropertyCheckerErrorHandler
	{
		void logUnexpectedEffectProperty(ValidationPass vp, IMXMLProperty prop);
	}

	public interface INoIdsExcpeptWhitelistTrackerErrorHandler
	{
		void logUnexpectedId(ValidationPass vp, IMXMLProperty value);
	}
	
	public interface INoInheritingTextStylesMatcherErrorHandler
	{
		void logUnexpectedInheritingTextStyle(ValidationPass vp, IMXMLProperty style);
	}
	
	public interface INoSkinPartsSetOnInstanceCheckerErrorHandler
	{
		void logSkinPartSetOnInstance(ValidationPass vp, IPropertyHolder holder,
				IMXMLProperty prop);
	}
	
	public interface INoStatefulDescendantsMatcherErrorHandler
	{
		void logUnexpectedStatefulObject(ValidationPass vp, IMXMLItem object, IAttribute stateAttribute);
		void logUnexpectedStatefulProperty(ValidationPass vp, IMXMLItem object);
	}
	
	public interface IProjectMXMLClassReferencePropertyValueMatcherErrorHandler
	{
		void logBadClassValuedProp(ValidationPass vp,
				IMXMLProperty prop);
	}

	public interface IProjectMatcherErrorHandler
	{

		/**
		 * May throw to end the pass; ProjectMatcher otherwise carries on checking.
		 */
		void logProjectDoesntCompile(ValidationPass vp, IProject project) throws FatalValidationException;

		void logUnexpectedProjectType(ValidationPass vp, IProject project)
				throws FatalValidationException, InternalException;
	
	}

	public interface IPropertyBlacklistCheckerErrorHandler
	{
	    /**
	     * workaroundUserString is null for rules built without one.
	     */
	    void logPropertyOnBlacklist(ValidationPass vp, IMXMLProperty prop, String workaroundUserString);
	}

	public interface IPropertyMayNotBeDataboundCheckerErrorHandler
	{
	    void logPropertyMayNotBeDatabound(ValidationPass vp, IMXMLProperty prop, String databindingValue) throws FatalValidationException;
	}

	public interface IPropertyMayNotBeStateSpecificCheckerErrorHandler
	{
	    void logPropertyMayNotBeStateful(ValidationPass vp, IPropertyHolder ph, IMXMLProperty prop);
	    
	}

	public interface IPropertyOnlyAllowedOnRootCheckerErrorHandler
	{
		void logPropertyOnlyAllowedOnRoot(ValidationPass vp, IMXMLProperty prop) throws FatalValidationException;
	}

	public interface IPropertyMustBeSetInAllOrNoStatesCheckerErrorHandler
	{
	    void logPropertyMustBeSetInAllOrNoStates(
	            ValidationPass vp, IPropertyHolder holder, String property, Set<String> states);
	}

	public interface IPropertyValueMatcherErrorHandler
	{
		void logUnexpectedPropertyValue(ValidationPass vp, IMXMLProperty prop, Object value,
				ParserUtils.Construction<?>[] validValues);
	}
	
	public interface IPropertyWithinRangeCheckerErrorHandler
	{
		void logUnexpectedPercentPropertyValue(ValidationPass vp, IPropertyHolder holder,
				IMXMLProperty prop);
		void logEnumValueOutOfRange(ValidationPass vp, IMXMLProperty prop, String propName,
				List<String> enumValues, Object value) throws FatalValidationException;
		void logNumericValueOutOfRange(ValidationPass vp, IMXMLProperty prop, String propName,
				Pair<String, Boolean> minInfo, Pair<String, Boolean> maxInfo);
		void logHexNotAllowedHere(ValidationPass vp,
				IMXMLProperty prop, String propName, Object value)
		throws FatalValidationException;
		void logMustBeHex(ValidationPass vp,
				IMXMLProperty prop, String propName, Object value)
		throws FatalValidationException;
		void logPercentValueOutOfRange(ValidationPass vp, IMXMLProperty prop,
				String propName, Pair<String, Boolean> minInfo, Pair<String, Boolean> maxInfo);
	}

	public interface IRootStatesCheckerErrorHandler
	{
		void logTooManyStates(ValidationPass vp, IPropertyHolder holder, int maxStates)
		throws FatalValidationException;
		void logDuplicateStateName(ValidationPass vp, IPropertyHolder holder, String name)
		throws FatalValidationException;
		void logBadStateName(ValidationPass vp, IPropertyHolder holder, String name)
		throws FatalValidationException;
		void logMissingState(ValidationPass vp, IPropertyHolder holder, String name)
		throws FatalValidationException;
		void logExtraState(ValidationPass vp, IPropertyHolder holder, String name,
				Collection<String> expectedStates)
		throws FatalValidationException;
		void logBadStateColor(ValidationPass vp, IMXMLItem state, String color);
	}
	
	public interface ISkinClassCheckingPropertyValueMatcherErrorHandler
	{
		void logSkinnableComponentWhoseSkinHasWrongHostComponent(ValidationPass vp,
				IPropertyHolder instance, String hostComponentClassOfClass);
	}
	
	public interface ISkinPartIdCheckerErrorHandler
	{
		void logBadSkinnableContainerContentGroup(ValidationPass vp, IMXMLItem ph)
		throws FatalValidationException;
	}
	
	public interface ISkinPartMatcherErrorHandler
	{
		public void logSkinPartInWrongComponent(ValidationPass vp, IMXMLItem lexeme,
				String partName, String hostComponent);
	}
	
	public interface ISkinnableComponentDefinitionMatcherErrorHandler
	{

		void logCSCTooManyStates(ValidationPass vp, String cscQName, int actual, int max)
		throws InternalException;

		void logCSCRequiredPartCycle(ValidationPass vp, String cscQName,
				List<FCSkinningInfo.PartNameAndType> cycle)
		throws InternalException;

		void logCSCDuplicateState(ValidationPass vp, String cscQName, String stateName)
		throws InternalException;

		void logCSCBadRequiredPart(ValidationPass vp, String cscQName, String name,
				String asClass)
		throws InternalException;

		void logCSCBadInheritance(ValidationPass vp, String cscQName, String expectedSuperclass)
		throws InternalException;

		void logCSCInvalidState(ValidationPass vp, String cscQName, String stateName)
		throws InternalException;

		void logCSCPartTypeNotFound(ValidationPass vp, String cscQName, String partName,
				String partTypeLiteral)
		throws InternalException;
		
		void logCSCBadOptionalPart(ValidationPass vp, String cscQName, String name,
		        String asClass)
		throws InternalException;
	}

	public interface IStringTagMatcherErrorHandler
	{
		public void logStringTooLong(ValidationPass vp, IMXMLItem lexeme, String data, int maxLength);
		public void logUnexpectedBinding(ValidationPass vp, IMXMLItem lexeme, String data);
	}

	public interface ITimelineTrackTargetsTrackerErrorHandler
	{

		void logMultipleTracksWithSameTarget(ValidationPass vp, IMXMLItem target, IMXMLProperty targetProperty);
	}
	
	public interface ITransitionFromAndToStateCheckerErrorHandler
	{
		/**
		 * Either state may be null when the property was not set exactly once with a string value.
		 */
		public void logBadTransitionStates(ValidationPass vp, IPropertyHolder transition,
				Object fromState,
				Object toState);
	}

	public interface IVirtualNodeMatcherErrorHandler
	{
		public void logExpectedVirtualNode (ValidationPass vp, IMXMLItem lexeme);
		public void logExpectedNonVirtualNode (ValidationPass vp, IMXMLItem lexeme);
	}
	// </editor-fold>

	// <editor-fold desc="Miscellaneous/Static Util. Fctns">
	private static Set<IClassDefinition> findDefinition(IFileNode fileNode, String superclassQName)
	{
		// Only top-level definitions of the file are examined; collected in a set, so each
		// qualifying class appears once.
		final Set<IClassDefinition> result = new HashSet<IClassDefinition>();
		for (IDefinition definition : fileNode.getTopLevelDefinitions(false, false))
		{
			// isInstanceOf is evaluated in the compiler project that owns the definition.
			if (definition instanceof IClassDefinition &&
					((IClassDefinition) definition).isInstanceOf(superclassQName, CMFactory.getManager().getCompilerProjectForDefinition(definition)))
			{
				result.add((IClassDefinition) definition);
			}
		}
		return result;
	}
	
	private static IFile getSkinForInstance(IComponentInstance list)
	{
		// A skinClass whose value is not a string, e.g. a binding object or absent, yields no skin
		// file.
		Object skinClass = list.getPropertyValue("skinClass");
		if (skinClass instanceof String)
		{
			return ModelUtils.getDefinitionFile(list.getModel().getContext(), (String) skinClass);
		}
		return null;
	}
	
	private static IFile getItemRendererForSkin(IFile skin, ValidationPass vp)
	{
		// The skin's item renderer is taken from its dataGroup; a skin whose model is not MXML has
		// none.
		final IDesignModel model = vp.getDesignModel(skin);
		if (model instanceof IBaseMXMLModel)
		{
			final IMXMLProperty itemRenderer = getItemRendererSettingFromSkin((IBaseMXMLModel) model, vp);
			return getItemRendererFileFromProperty(itemRenderer);
		}
		return null;
	}
	private static IFile getItemRendererFileFromProperty(final IMXMLProperty itemRenderer)
	{
		if (itemRenderer != null)
		{
			Object value = itemRenderer.getValue();
			if (value instanceof String) 
			{
				// The renderer value must be a string naming a class defined in a project file.
				return ModelUtils.getDefinitionFile(itemRenderer.getModel().getContext(), (String) value);
			}
		}
		return null;
	}

	/**
	 * @return the itemRenderer property of the skin's "dataGroup" DataGroup, or null
	 */
	private  static IMXMLProperty getItemRendererSettingFromSkin(IBaseMXMLModel model, ValidationPass vp)
	{
		// The skin's item must have the id "dataGroup" and be a DataGroup component instance.
		IMXMLItem dataGroup = model.findItemByID("dataGroup");
		if (dataGroup instanceof IComponentInstance &&
				dataGroup.isInstanceOf("spark.components.DataGroup"))
		{
			return ((IComponentInstance) dataGroup).getProperty("itemRenderer");
		}
		return null;
	}
	
	/**
	 * Returns all the property information for the given property name
	 * across all states.
	 * 
	 * @param ph the component to get properties from
	 * @param propName the name of the property to get information about
	 * @return list of IMXMLProperty objects representing each state that the property
	 *     is set in
	 */
	private static List<IMXMLProperty> getPropertyAcrossStates(IPropertyHolder ph, String propName)
	{
		// Keeps every property with the name: the base value and each state-specific one, in the
		// holder's order.
		List<IMXMLProperty> result = new ArrayList<IMXMLProperty>();
		for (IMXMLProperty prop : ph.getProperties())
		{
			if (propName.equals(prop.getPropertyName()))
				result.add(prop);
		}
		return result;
	}

	private static String getPropertyStringValueAcrossStates(IPropertyHolder ph, String prop)
	{
		List<IMXMLProperty> props = getPropertyAcrossStates(ph, prop);
		// Exactly one entry is required: a property set as a plain attribute and also in one state
		// gives two entries and therefore null.
		if (props.size() == 1)
		{
			Object value = props.get(0).getValue();
			if (value instanceof String)
				return (String) value;
		}
		return null;
	}
	
	private static void matchAllChildren(final IMatchChildrenErrorHandler handler, final IMXMLItem parent,
			List<? extends IMXMLItem> children, ParserUtils.Construction<IMXMLItem>[] constructions, ValidationPass vp)
	throws InternalException, FatalValidationException
	{
		// Overmatched and unexpected children get the same report; missing children are reported
		// against the parent with the expected lookahead.
		ParserUtils.matchAll(new ParserUtils.IMatchAllErrorHandler<IMXMLItem>()
		{
			public void logMissing(ValidationPass vp, ParserUtils.Construction<IMXMLItem> expected)
			{
				handler.logMissingChild(vp, parent, expected.getLookahead());
			}
			public void logOvermatched(ValidationPass vp, IMXMLItem lexeme,
					ParserUtils.Construction<IMXMLItem> expected, 
					ParserUtils.Construction<IMXMLItem>[] ill)
			{
				handler.logUnexpectedChild(vp, lexeme, ill);
			}
			public void logUnexpected(ValidationPass vp, IMXMLItem lexeme,
					ParserUtils.Construction<IMXMLItem>[] ill)
			{
				handler.logUnexpectedChild(vp, lexeme, ill);
			}
		}, children, constructions, vp);
	}
	
	private static void matchAllProperties(final IMatchPropertiesErrorHandler handler, final IPropertyHolder holder,
			List<? extends IMXMLProperty> properties, ParserUtils.Construction<IMXMLItem>[] constructions, ValidationPass vp)
	throws InternalException, FatalValidationException
	{
		// Same mapping for properties; the casts rely on every lexeme in the list being a
		// property.
		ParserUtils.matchAll(new ParserUtils.IMatchAllErrorHandler<IMXMLItem>()
		{
			public void logMissing(ValidationPass vp, ParserUtils.Construction<IMXMLItem> expected)
			{
				handler.logMissingProperty(vp, holder, expected.getLookahead());
			}
			public void logOvermatched(ValidationPass vp, IMXMLItem lexeme,
					ParserUtils.Construction<IMXMLItem> expected, 
					ParserUtils.Construction<IMXMLItem>[] ill)
			{
				handler.logUnexpectedProperty(vp, (IMXMLProperty) lexeme, ill);
			}
			public void logUnexpected(ValidationPass vp, IMXMLItem lexeme,
					ParserUtils.Construction<IMXMLItem>[] ill)
			{
				handler.logUnexpectedProperty(vp, (IMXMLProperty) lexeme, ill);
			}
		}, properties, constructions, vp);
	}
	// </editor-fold>
}
