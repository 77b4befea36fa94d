/*
 * Turns validation failures into user-facing compatibility problems. Matchers and the
 * developer-list spreader report each failed rule through a callback interface, and this class
 * supplies one ready-made implementation of each interface as a public field. A reporting handler
 * builds an FCCompatibilityProblem from a message key formatted through FCProjectMessages, a
 * FCCompatibilityProblem.Code, and a Location that points at the offending file, item, property or
 * class. It may also attach a help URL and a severity before passing the problem to the
 * ValidationPass it was given. The static assertionsOff flag and the static helpers, including the
 * nested CommonMessages builders, are shared by all handlers; nothing else is kept between calls.
 */
package com.adobe.flexide.fcproject.validator.internal;

import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IAttribute;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.fcproject.FCSkinningInfo;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;
import com.adobe.flexide.fcproject.validator.FCCompatibilityProblem;
import com.adobe.flexide.fcproject.validator.InternalException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Holds no per-call state: each field is an anonymous implementation created at construction, and
 * the caller passes the matching field to the matcher that needs it. Several interfaces have two
 * implementations here, a general one and a developer-list one (the fields whose names start with
 * list). The developer-list one adds Severity.DEVELOPER_LIST_INSTANCE and the developer-list help
 * URL to the same message.
 */
class ErrorHandlers
{
	/**
	 * Reports AS files that the project does not compile. Its second callback is a
	 * grammar-impossible case that only asserts.
	 */
	public Matchers.IASFileMatcherErrorHandler asFileMatcherErrorHandler = new Matchers.IASFileMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IASFileMatcherErrorHandler
		public void logNonCompiledFile(ValidationPass vp, IResource file)
		{
			// The message comes from CommonMessages.nonCompiledFile, which
			// mxmlFileMatcherErrorHandler also uses, so AS and MXML files get the same wording.
			// The location is the file resource itself, and no help URL is attached.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.nonCompiledFile(file), FCCompatibilityProblem.Code.NON_COMPILED_FILE, new FCCompatibilityProblem.Location(file));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IASFileMatcherErrorHandler
		public void logUnexpectedASFile(ValidationPass vp, IResource resource, IFileNode fileNode)
		{
			// Throws only when assertions are enabled for this class. With assertions off the call
			// returns without logging anything, so an unexpected AS file then goes unreported.
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("This should never happen in the current grammar, since all AS files are allowed");
			}
		}
	};
	/**
	 * Reports assets found at a path the folder rules do not allow.
	 */
	public Matchers.IAssetFileMatcherErrorHandler assetFileMatcherErrorHandler = new Matchers.IAssetFileMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IAssetFileMatcherErrorHandler
		public void logBadAssetPath(ValidationPass vp, IResource asset)
		{
			// The path is project-relative and in OS form, so the separator follows the platform.
			// The help URL is set on the problem before vp.log, so the logged problem already
			// carries it.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.BadAssetPath", asset.getProjectRelativePath().toOSString()), FCCompatibilityProblem.Code.BAD_ASSET_PATH, new FCCompatibilityProblem.Location(asset));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_filefolderstructure"));
			vp.log(problem);
		}
	};
	/**
	 * Binding-target errors all go through the short vp.log(message, code, location) form with no
	 * help URL. The location is binding.property in every case, so the marker lands on the
	 * property holding the binding expression rather than on its target.
	 */
	public Matchers.IBindingTargetMatchingPropertyValueMatcherErrorHandler bindingTargetMatcherErrorHandler = new Matchers.IBindingTargetMatchingPropertyValueMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IBindingTargetMatchingPropertyValueMatcherErrorHandler
		public void logMalformedArrayBinding(ValidationPass vp, Matchers.PropertyValueInfo binding)
		{
			// The array and single-binding variants share the MALFORMED_BINDING code and differ
			// only in the message key, so a filter on the code catches both.
			vp.log(FCProjectMessages.getString("Validator.MalformedArrayBinding"), FCCompatibilityProblem.Code.MALFORMED_BINDING, new FCCompatibilityProblem.Location(binding.property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IBindingTargetMatchingPropertyValueMatcherErrorHandler
		public void logMalformedSingleBinding(ValidationPass vp, Matchers.PropertyValueInfo binding)
		{
			vp.log(FCProjectMessages.getString("Validator.MalformedSingleBinding"), FCCompatibilityProblem.Code.MALFORMED_BINDING, new FCCompatibilityProblem.Location(binding.property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IBindingTargetMatchingPropertyValueMatcherErrorHandler
		public void logMissingBindingTarget(ValidationPass vp, Matchers.PropertyValueInfo binding, List<IMXMLItem> actual, ParserUtils.Construction<?> expected)
		{
			// The message describes what was expected, rendered from the expected construction's
			// lookahead through toUserString(vp). The actual items found do not appear in the
			// text.
			vp.log(FCProjectMessages.format("Validator.MissingBindingTarget", expected.getLookahead().toUserString(vp)), FCCompatibilityProblem.Code.MISSING_BINDING_TARGET, new FCCompatibilityProblem.Location(binding.property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IBindingTargetMatchingPropertyValueMatcherErrorHandler
		public void logUnexpectedBindingTarget(ValidationPass vp, Matchers.PropertyValueInfo binding, IMXMLItem unexpected, ParserUtils.Construction<?>[] expected)
		{
			// Names the unexpected target by its ID and lists the acceptable constructions.
			// ParserUtils.toUserString is called with false here, as in most handlers; only
			// CommonMessages.unexpectedProperty passes true.
			vp.log(FCProjectMessages.format("Validator.UnexpectedBindingTarget", unexpected.getID(), ParserUtils.toUserString(expected, false, vp)), FCCompatibilityProblem.Code.UNEXPECTED_BINDING_TARGET, new FCCompatibilityProblem.Location(binding.property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IBindingTargetMatchingPropertyValueMatcherErrorHandler
		public void logUnresolvedBindingTarget(ValidationPass vp, Matchers.PropertyValueInfo binding, String targetId)
		{
			// The unresolved target ID is placed into the message exactly as the matcher passed
			// it, with no lookup or formatting.
			vp.log(FCProjectMessages.format("Validator.UnresolvedBindingTarget", targetId), FCCompatibilityProblem.Code.UNRESOLVED_BINDING_TARGET, new FCCompatibilityProblem.Location(binding.property));
		}
	};
	/**
	 * Reports component instances whose skinnable class does not meet the
	 * custom-skinnable-component rules.
	 */
	public Matchers.ICompatibleSkinnableComponentInstanceMatcherErrorHandler compatibleSkinnableComponentInstanceMatcherErrorHandler = new Matchers.ICompatibleSkinnableComponentInstanceMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ICompatibleSkinnableComponentInstanceMatcherErrorHandler
		public void logIncompatibleSkinnableComponent(ValidationPass vp, IPropertyHolder instance)
		{
			// The message names the instance's ActionScript class from getAsClass, and the
			// location is the instance itself.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.IncompatibleSkinnableComponent", instance.getAsClass()), FCCompatibilityProblem.Code.INCOMPATIBLE_SKINNABLE_COMPONENT, new FCCompatibilityProblem.Location(instance));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}
	};
	/**
	 * Reports file-valued properties whose value has the wrong embed form, the wrong extension, a
	 * file in the wrong place, or a path that does not resolve. Every problem is located on the
	 * property, not on the referenced file.
	 */
	public Matchers.IFileReferenceCheckingMatcherErrorHandler fileReferenceCheckingMatcherErrorHandler = new Matchers.IFileReferenceCheckingMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFileReferenceCheckingMatcherErrorHandler
		public void logExpectedEmbed(ValidationPass vp, IMXMLProperty property)
		{
			// Embed and non-embed violations use separate codes, and their messages name the
			// property in class.property form through CommonMessages.
			vp.log(CommonMessages.expectedEmbed(property), FCCompatibilityProblem.Code.PROPERTY_MUST_BE_EMBED, new FCCompatibilityProblem.Location(property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFileReferenceCheckingMatcherErrorHandler
		public void logExpectedNonEmbed(ValidationPass vp, IMXMLProperty property)
		{
			vp.log(CommonMessages.expectedNonEmbed(property), FCCompatibilityProblem.Code.PROPERTY_MUST_BE_NON_EMBED, new FCCompatibilityProblem.Location(property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFileReferenceCheckingMatcherErrorHandler
		public void logUnexpectedExtension(ValidationPass vp, IMXMLProperty property, String extension, Set<String> expected)
		{
			// The allowed extensions are rendered through FCProjectMessages.any, and the offending
			// extension and property are shown next to them.
			vp.log(CommonMessages.unexpectedExtension(property, extension, expected), FCCompatibilityProblem.Code.UNEXPECTED_FILE_EXTENSION, new FCCompatibilityProblem.Location(property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFileReferenceCheckingMatcherErrorHandler
		public void logReferenceToFileInUnexpectedLocation(ValidationPass vp, IMXMLProperty property, IFile resolvedFile, Matchers.FileLookahead allowedLocationLookahead)
		{
			// The message names both the property and the resolved file, but the marker is on the
			// property. The allowed-location lookahead does not appear in the text.
			String msg = FCProjectMessages.format("Validator.ReferenceToFileInUnexpectedLocation", FCProjectMessages.propertyToClassPropertyString(property), FCProjectMessages.toUserString(resolvedFile));
			vp.log(msg, FCCompatibilityProblem.Code.REFERENCE_TO_FILE_IN_UNEXPECTED_LOCATION, new FCCompatibilityProblem.Location(property));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFileReferenceCheckingMatcherErrorHandler
		public void logUnresolvedFileReference(ValidationPass vp, IMXMLProperty property, String valueStr)
		{
			// The unresolved value string goes into the message as the matcher passed it, so the
			// user sees the literal they wrote.
			String msg = FCProjectMessages.format("Validator.UnresolvedFileReference", valueStr);
			vp.log(msg, FCCompatibilityProblem.Code.UNRESOLVED_FILE_VALUED_PROP, new FCCompatibilityProblem.Location(property));
		}
	};
	/**
	 * Reports a dependency cycle between project files. This handler's signature allows a
	 * FatalValidationException.
	 */
	public Matchers.IFlexBasedProjectMatcherErrorHandler flexBasedProjectMatcherErrorHandler = new Matchers.IFlexBasedProjectMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFlexBasedProjectMatcherErrorHandler
		public void logCircularDependency(ValidationPass vp, List<IFile> filesInCycle) throws FatalValidationException
		{
			// A cycle needs at least one file. With assertions off, an empty list reaches
			// fileStrs.get(0) below and fails there with IndexOutOfBoundsException.
			if (!ErrorHandlers.assertionsOff && filesInCycle.isEmpty())
			{
				throw new AssertionError();
			}
			// Each file becomes its project-relative OS path before the cycle is rendered as a
			// chain.
			List<String> fileStrs = CollectionsUtil.map(filesInCycle, new CollectionsUtil.IMapFunction<IFile, String>()
			{
				public String apply(IFile input)
				{
					return input.getProjectRelativePath().toOSString();
				}
			});
			// Appending the first entry again closes the loop in the message. For example,
			// [A.mxml, B.mxml] becomes [A.mxml, B.mxml, A.mxml], which reads as A depends on B,
			// which depends on A.
			fileStrs.add(fileStrs.get(0));
			// The problem is located on the first file of the cycle. The trailing true is the same
			// extra vp.log argument that the project-level handlers pass.
			vp.log(FCProjectMessages.format("Validator.CircularDependency", FCProjectMessages.dependencyChain(fileStrs)), FCCompatibilityProblem.Code.CIRCULAR_DEPENDENCY, new FCCompatibilityProblem.Location(filesInCycle.get(0)), true);
		}
	};
	/**
	 * Reports files missing from a folder and files found where the folder layout does not allow
	 * them. Both kinds carry the file-and-folder-structure help URL.
	 */
	public Matchers.IFolderContentsMatcherErrorHandler folderMatcherErrorHandler = new Matchers.IFolderContentsMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFolderContentsMatcherErrorHandler
		public void logMissingFile(ValidationPass vp, IContainer parent, ParserUtils.Lookahead<IResource> lookahead)
		{
			// The location is the parent container, because the missing file has no resource to
			// point at. The cast to IResource selects the resource form of the Location
			// constructor.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.MissingFile", lookahead.toUserString(vp)), FCCompatibilityProblem.Code.MISSING_FILE, new FCCompatibilityProblem.Location((IResource) parent));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_filefolderstructure"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IFolderContentsMatcherErrorHandler
		public void logUnexpectedFile(ValidationPass vp, IResource resource, IPath path, ErrorHint errorHint)
		{
			// msg stays null unless one of the switch cases below matches. The later checks depend
			// on that.
			String msg = null;
			// The grammar is expected to supply a hint for every unexpected file. This check only
			// fires when assertions are enabled.
			if (!ErrorHandlers.assertionsOff && errorHint == null)
			{
				throw new AssertionError("Unexpected file with no error hint. Shoudln't exist in current grammar");
			}
			// With assertions off a null hint can reach this point. This guard skips the switch,
			// because switching on a null enum would throw NullPointerException.
			if (errorHint != null)
			{
				// Maps each location hint to the message explaining where that kind of file
				// belongs. An ErrorHint constant not listed here leaves msg null.
				switch (errorHint)
				{
					case FILE_LOCATION_AS:
						msg = FCProjectMessages.getString("Validator.BadLocation.ActionScript");
						break;
					case FILE_LOCATION_MXML_IN_ASSETS:
						msg = FCProjectMessages.getString("Validator.BadLocation.MXMLInAssets");
						break;
					case FILE_LOCATION_MXML_DEFAULT_PACKAGE_FLEX_PROJECT:
						msg = FCProjectMessages.getString("Validator.BadLocation.MXMLInDefaultPackageFlexProject");
						break;
					case FILE_LOCATION_MXML_DEFAULT_PACKAGE_LIBRARY_PROJECT:
						msg = FCProjectMessages.getString("Validator.BadLocation.MXMLInDefaultPackageLibraryProject");
						break;
					case FILE_LOCATION_MXML_OUTSIDE_SOURCE:
						msg = FCProjectMessages.getString("Validator.BadLocation.MXMLOutsideSource");
						break;
					case FILE_LOCATION_IMAGE:
						msg = FCProjectMessages.getString("Validator.BadLocation.Image");
						break;
					case FILE_LOCATION_VIDEO:
						msg = FCProjectMessages.getString("Validator.BadLocation.Video");
						break;
					case FILE_LOCATION_AUDIO:
						msg = FCProjectMessages.getString("Validator.BadLocation.Audio");
						break;
					case FILE_LOCATION_FXG:
						msg = FCProjectMessages.getString("Validator.BadLocation.OptimizedGraphic");
						break;
					case FILE_LOCATION_SWC:
						msg = FCProjectMessages.getString("Validator.BadLocation.SWC");
						break;
					case FILE_LOCATION_DATA_PACKAGE:
						msg = FCProjectMessages.getString("Validator.BadLocation.DataPackage");
						break;
				}
			}
			// Catches a hint that has no case above. With assertions enabled that is an
			// AssertionError.
			if (!ErrorHandlers.assertionsOff && msg == null)
			{
				throw new AssertionError();
			}
			// With assertions off, an unmapped or missing hint ends here with nothing logged, so
			// the file is silently accepted.
			if (msg != null)
			{
				// Unlike logMissingFile, this problem is located on the offending resource itself.
				FCCompatibilityProblem problem = new FCCompatibilityProblem(msg, FCCompatibilityProblem.Code.UNEXPECTED_FILE, new FCCompatibilityProblem.Location(resource));
				problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_filefolderstructure"));
				vp.log(problem);
			}
		}
	};
	/**
	 * Reports skins whose host-component metadata names a type that is not allowed.
	 */
	public Matchers.IHostComponentMetadataMatcherErrorHandler hostComponentMetadataMatcherErrorHandler = new Matchers.IHostComponentMetadataMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IHostComponentMetadataMatcherErrorHandler
		public void logUnknownHostComponent(ValidationPass vp, IMXMLModel model, String actualHostComponentType) throws FatalValidationException
		{
			// The problem is placed on the model's root item. The actual host component type is
			// shown as written.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.BadHostComponent", actualHostComponentType), FCCompatibilityProblem.Code.BAD_HOST_COMPONENT, new FCCompatibilityProblem.Location(model.getRoot()));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_compatiblecomponents"));
			// This is the only handler in the class that sets a squeakiness mask, here
			// FCCompatibilityProblem.SQUEAKINESS_MASK_OTHER_PROBLEMS_IN_FILE, and it does so
			// before the problem is logged.
			problem.setSqueakiness(FCCompatibilityProblem.SQUEAKINESS_MASK_OTHER_PROBLEMS_IN_FILE);
			vp.log(problem);
		}
	};
	/**
	 * Reports how developer-list status spreads between component instances, item renderers and
	 * skins. Problems whose destination is an IComponentInstance get
	 * Severity.DEVELOPER_LIST_INSTANCE. Those whose destination is a file use the constructor
	 * without a severity.
	 */
	public DeveloperListSpreader.IDeveloperListSpreaderErrorHandler developerListContagionErrorHandler = new DeveloperListSpreader.IDeveloperListSpreaderErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logItemRendererUsedByMultipleSkins(ValidationPass vp, IFile itemRenderer, List<IFile> skins)
		{
			// The skin paths are sorted before formatting, so the message does not depend on list
			// order. The marker sits on the shared item renderer file.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.ItemRendererUsedByMultipleSkins", ErrorHandlers.this.resourcesToUserString(skins, true)), FCCompatibilityProblem.Code.DEVLIST_ITEM_RENDERER_USED_BY_MULTIPLE_SKINS, new FCCompatibilityProblem.Location(itemRenderer));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		// The message is chosen by errorsListRelated, and the problem is located on the
		// destination instance.
		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadInstanceToInstance(ValidationPass vp, IComponentInstance source, IComponentInstance dest, boolean errorsListRelated)
		{
			String msg = null;
			// The list-related wording names both the source file and the source item through
			// componentInOtherFileToUserString. The other wording names only the file.
			if (errorsListRelated)
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.InstanceToInstance", ErrorHandlers.componentInOtherFileToUserString(source));
			}
			else
			{
				// Takes the source's file path from its model's text provider, the same chain
				// componentInOtherFileToUserString uses.
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.InstanceToInstance.NotListRelated", source.getModel().getTextProvider().getFile().getProjectRelativePath());
			}
			// The destination is an instance, so this variant passes the developer-list instance
			// severity.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(msg, FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.DEVLIST_CONTAGIOUS, new FCCompatibilityProblem.Location(dest));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		// Same message choice as the instance-to-instance case, but the destination is an item
		// renderer file.
		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadInstanceToItemRenderer(ValidationPass vp, IComponentInstance source, IFile dest, boolean errorsListRelated)
		{
			String msg = null;
			if (errorsListRelated)
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.InstanceToItemRenderer", ErrorHandlers.componentInOtherFileToUserString(source));
			}
			else
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.InstanceToItemRenderer.NotListRelated", source.getModel().getTextProvider().getFile().getProjectRelativePath());
			}
			// The destination is a file, so the constructor without a severity is used, matching
			// the skin-destination case below.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(msg, FCCompatibilityProblem.Code.DEVLIST_CONTAGIOUS, new FCCompatibilityProblem.Location(dest));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadInstanceToSkin(ValidationPass vp, IComponentInstance source, IFile dest, boolean errorsListRelated)
		{
			String msg = null;
			if (errorsListRelated)
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.InstanceToSkin", ErrorHandlers.componentInOtherFileToUserString(source));
			}
			else
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.InstanceToSkin.NotListRelated", source.getModel().getTextProvider().getFile().getProjectRelativePath());
			}
			FCCompatibilityProblem problem = new FCCompatibilityProblem(msg, FCCompatibilityProblem.Code.DEVLIST_CONTAGIOUS, new FCCompatibilityProblem.Location(dest));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		// Both message variants name the source renderer only by its project-relative path,
		// because a file source has no item to name.
		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadItemRendererToInstance(ValidationPass vp, IFile source, IComponentInstance dest, boolean errorsListRelated)
		{
			String msg = null;
			if (errorsListRelated)
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.ItemRendererToInstance", source.getProjectRelativePath());
			}
			else
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.ItemRendererToInstance.NotListRelated", source.getProjectRelativePath());
			}
			// The destination is an instance, so the developer-list instance severity applies
			// again.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(msg, FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.DEVLIST_CONTAGIOUS, new FCCompatibilityProblem.Location(dest));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadItemRendererToItemRenderer(ValidationPass vp, IFile source, IFile dest, boolean errorsListRelated)
		{
			// Renderer-to-renderer spreading is treated as impossible. With assertions off this
			// callback logs nothing.
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("Can't happen in current schema");
			}
		}

		// Unlike the other file destinations, this handler tries to place the marker on a specific
		// item inside the destination skin.
		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadItemRendererToSkin(ValidationPass vp, IFile source, IFile dest, boolean errorsListRelated)
		{
			String msg = null;
			if (errorsListRelated)
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.ItemRendererToSkin", source.getProjectRelativePath());
			}
			else
			{
				msg = FCProjectMessages.format("Validator.DeveloperList.Contagious.ItemRendererToSkin.NotListRelated", source.getProjectRelativePath());
			}
			// Asks the pass for the skin's design model. Only an IMXMLModel can be searched by ID
			// below.
			IDesignModel model = vp.getDesignModel(dest);
			IMXMLItem dataGroup = null;
			if (model instanceof IMXMLModel)
			{
				// Looks for the item whose ID is exactly dataGroup. It stays null when the model
				// is not MXML or has no such item.
				dataGroup = ((IMXMLModel) model).findItemByID("dataGroup");
			}
			// Uses the dataGroup item as the location when one was found, otherwise the whole skin
			// file.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(msg, FCCompatibilityProblem.Code.DEVLIST_CONTAGIOUS, dataGroup != null ? new FCCompatibilityProblem.Location(dataGroup) : new FCCompatibilityProblem.Location(dest));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		// A skin source is expected to spread only for reasons unrelated to lists. Only the
		// NotListRelated message key is used, whatever the flag says.
		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadSkinToInstance(ValidationPass vp, IFile source, IComponentInstance dest, boolean errorsListRelated)
		{
			// A list-related spread from a skin fails here when assertions are enabled. With
			// assertions off it is reported with the not-list-related text.
			if (!ErrorHandlers.assertionsOff && errorsListRelated)
			{
				throw new AssertionError();
			}
			// The destination is an instance, so the developer-list instance severity is set.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.Contagious.SkinToInstance.NotListRelated", source.getProjectRelativePath()), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.DEVLIST_CONTAGIOUS, new FCCompatibilityProblem.Location(dest));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		// Same check as the skin-to-instance case, but the destination is an item renderer file,
		// so no severity is passed.
		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadSkinToItemRenderer(ValidationPass vp, IFile source, IFile dest, boolean errorsListRelated)
		{
			if (!ErrorHandlers.assertionsOff && errorsListRelated)
			{
				throw new AssertionError();
			}
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.Contagious.SkinToItemRenderer.NotListRelated", source.getProjectRelativePath()), FCCompatibilityProblem.Code.DEVLIST_CONTAGIOUS, new FCCompatibilityProblem.Location(dest));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.DeveloperListSpreader.IDeveloperListSpreaderErrorHandler
		public void logSpreadSkinToSkin(ValidationPass vp, IFile source, IFile dest, boolean errorsListRelated)
		{
		}
	};
	/**
	 * Reports an item whose includeIn and excludeFrom settings leave it in no state.
	 */
	public Matchers.IIncludeInExcludeFromCheckerErrorHandler includeInExcludeFromCheckerErrorHandler = new Matchers.IIncludeInExcludeFromCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IIncludeInExcludeFromCheckerErrorHandler
		public void logInstanceInNoStates(ValidationPass vp, IBaseMXMLItem node)
		{
			// No help URL is attached, and the problem is located on the item itself.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.InstanceInNoStates"), FCCompatibilityProblem.Code.INSTANCE_IN_NO_STATES, new FCCompatibilityProblem.Location(node));
			vp.log(problem);
		}
	};
	/**
	 * Developer-list handlers for list instances: a list without data, and a list that is a skin
	 * part. Both use fixed messages with no arguments.
	 */
	public Matchers.IDevListCheckingListInstanceMatcherErrorHandler listInstanceErrorHandler = new Matchers.IDevListCheckingListInstanceMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IDevListCheckingListInstanceMatcherErrorHandler
		public void logDevListInstanceNoData(ValidationPass vp, IComponentInstance list)
		{
			// Located on the list instance, with the developer-list help URL attached.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.DeveloperList.InstanceNoData"), FCCompatibilityProblem.Code.DEVLIST_INSTANCE_WITHOUT_DATA, new FCCompatibilityProblem.Location(list));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IDevListCheckingListInstanceMatcherErrorHandler
		public void logDevListInstanceSkinPart(ValidationPass vp, IComponentInstance list)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.DeveloperList.InstanceSkinPart"), FCCompatibilityProblem.Code.DEVLIST_INSTANCE_SKIN_PART, new FCCompatibilityProblem.Location(list));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * Reports binding errors inside a developer-list item renderer: bad or duplicate column
	 * bindings, bindings in the wrong place, and columns of mixed kinds.
	 */
	public Matchers.IDevListCheckingItemRendererMatcherErrorHandler listItemRendererErrorHandler = new Matchers.IDevListCheckingItemRendererMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IDevListCheckingItemRendererMatcherErrorHandler
		public void logDevListItemRendererBadBindingColumn(ValidationPass vp, IMXMLProperty binding)
		{
			// The message quotes the property's raw string value, which lets the user see the
			// binding column as they wrote it.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.BadBindingColumn", binding.getStringValue()), FCCompatibilityProblem.Code.DEVLIST_BAD_BINDING_COLUMN, new FCCompatibilityProblem.Location(binding));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IDevListCheckingItemRendererMatcherErrorHandler
		public void logDevListItemRendererBadBindingLocation(ValidationPass vp, IMXMLItem location)
		{
			FCCompatibilityProblem problem;
			// A property gets the message that names it in class.property form. Any other item
			// gets a generic wording without a name. Both use the same code.
			if (location instanceof IMXMLProperty)
			{
				IMXMLProperty binding = (IMXMLProperty) location;
				problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.BadBindingPropertyLocation", FCProjectMessages.propertyToClassPropertyString(binding)), FCCompatibilityProblem.Code.DEVLIST_BAD_BINDING_LOCATION, new FCCompatibilityProblem.Location(binding));
			}
			else
			{
				problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.DeveloperList.BadBindingOtherLocation"), FCCompatibilityProblem.Code.DEVLIST_BAD_BINDING_LOCATION, new FCCompatibilityProblem.Location(location));
			}
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IDevListCheckingItemRendererMatcherErrorHandler
		public void logDevListItemRendererDuplicateBinding(ValidationPass vp, IMXMLProperty binding, String field)
		{
			// The duplicated field name is shown, and the marker is on the later binding that
			// repeats it.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.DuplicateBinding", field), FCCompatibilityProblem.Code.DEVLIST_DUPLICATE_COLUMN_BINDING, new FCCompatibilityProblem.Location(binding));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IDevListCheckingItemRendererMatcherErrorHandler
		public void logDevListItemRendererHeterogeneousColumns(ValidationPass vp, IMXMLProperty aBinding)
		{
			// Only one example binding is passed and used as the location, even though the problem
			// concerns the whole column set.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.DeveloperList.HeterogeneousColumns"), FCCompatibilityProblem.Code.DEVLIST_HETEROGENEOUS_COLUMNS, new FCCompatibilityProblem.Location(aBinding));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IDevListCheckingItemRendererMatcherErrorHandler
		public void logDevListItemRendererStatefulBindingLocation(ValidationPass vp, IMXMLProperty binding)
		{
			// Same help URL as the other renderer errors. The location is the binding whose
			// position depends on state.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.DeveloperList.StatefulBindingLocation"), FCCompatibilityProblem.Code.DEVLIST_STATEFUL_BINDING_LOCATION, new FCCompatibilityProblem.Location(binding));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * The developer-list counterpart of propertyBlacklistCheckerErrorHandler. It uses the same
	 * message and code, but adds the developer-list severity and help URL instead of the
	 * project-properties one.
	 */
	public Matchers.IPropertyBlacklistCheckerErrorHandler listPropertyBlacklistCheckerErrorHandler = new Matchers.IPropertyBlacklistCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyBlacklistCheckerErrorHandler
		public void logPropertyOnBlacklist(ValidationPass vp, IMXMLProperty prop, String workaroundUserString)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.propertyOnBlacklist(prop, workaroundUserString), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.PROPERTY_ON_BLACKLIST, new FCCompatibilityProblem.Location(prop));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * The developer-list counterpart of propertyValueMatcherErrorHandler. It adds severity and a
	 * help URL to the same message.
	 */
	public Matchers.IPropertyValueMatcherErrorHandler listPropertyValueMatcherErrorHandler = new Matchers.IPropertyValueMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyValueMatcherErrorHandler
		public void logUnexpectedPropertyValue(ValidationPass vp, IMXMLProperty prop, Object actualValue, ParserUtils.Construction<?>[] valueConstructions)
		{
			// propertyValueToLocation moves the marker onto the value when that value is itself an
			// MXML item.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.unexpectedPropertyValue(vp, actualValue, valueConstructions), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.BAD_PROPERTY_VALUE, ErrorHandlers.propertyValueToLocation(prop, actualValue));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * The developer-list form of matchAllChildrenErrorHandler. It reuses the CommonMessages text
	 * and adds severity and a help URL.
	 */
	public Matchers.IMatchChildrenErrorHandler listMatchChildrenErrorHandler = new Matchers.IMatchChildrenErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logMissingChild(ValidationPass vp, IMXMLItem parent, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.missingChild(vp, lookahead), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.MISSING_CHILD, new FCCompatibilityProblem.Location(parent));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logUnexpectedChild(ValidationPass vp, IMXMLItem child, ParserUtils.Construction<?>[] expected)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.unexpectedChild(vp, child, expected), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.UNEXPECTED_CHILD, new FCCompatibilityProblem.Location(child));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * The developer-list form of matchAllPropertiesErrorHandler. The missing-property location is
	 * the holder, and the unexpected-property location is the property.
	 */
	public Matchers.IMatchPropertiesErrorHandler listMatchPropertiesErrorHandler = new Matchers.IMatchPropertiesErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchPropertiesErrorHandler
		public void logMissingProperty(ValidationPass vp, IPropertyHolder holder, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.missingProperty(vp, lookahead), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.MISSING_PROPERTY, new FCCompatibilityProblem.Location(holder));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchPropertiesErrorHandler
		public void logUnexpectedProperty(ValidationPass vp, IMXMLProperty property, ParserUtils.Construction<IMXMLItem>[] constructions)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.unexpectedProperty(vp, property, constructions), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.UNEXPECTED_PROPERTY, new FCCompatibilityProblem.Location(property));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * The developer-list form of noBindingsExceptWhitelistErrorHandler. Bound mixed content is
	 * ruled out by the schema, so only bound properties are reported.
	 */
	public Matchers.INoBindingsExceptWhitelistTrackerErrorHandler listNoBindingsExceptWhitelistErrorHandler = new Matchers.INoBindingsExceptWhitelistTrackerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoBindingsExceptWhitelistTrackerErrorHandler
		public void logUnexpectedBoundMixedContent(ValidationPass vp, IMixedContentHost host)
		{
			// With assertions off this returns without logging.
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("Not possible in current schema");
			}
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoBindingsExceptWhitelistTrackerErrorHandler
		public void logUnexpectedBoundProperty(ValidationPass vp, IMXMLProperty prop)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.unexpectedBoundProperty(prop), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.PROPERTY_MAY_NOT_BE_DATABOUND, new FCCompatibilityProblem.Location(prop));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * The developer-list form of noStatefulDescendentsErrorHandler. It uses fixed developer-list
	 * messages that take no arguments.
	 */
	public Matchers.INoStatefulDescendantsMatcherErrorHandler listNoStatefulDescendentsMatcherErrorHandler = new Matchers.INoStatefulDescendantsMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoStatefulDescendantsMatcherErrorHandler
		public void logUnexpectedStatefulObject(ValidationPass vp, IMXMLItem child, IAttribute includeOrExclude)
		{
			// The marker goes on the includeIn or excludeFrom attribute passed in, not on the
			// child item that carries it.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.UnexpectedStatefulObject"), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.UNEXPECTED_STATEFUL_OBJECT, new FCCompatibilityProblem.Location(includeOrExclude));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoStatefulDescendantsMatcherErrorHandler
		public void logUnexpectedStatefulProperty(ValidationPass vp, IMXMLItem child)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.UnexpectedStatefulProperty"), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.UNEXPECTED_STATEFUL_PROPERTY, new FCCompatibilityProblem.Location(child));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * Reports developer-list string rows that are too long or that contain a binding.
	 */
	public Matchers.IStringTagMatcherErrorHandler listStringTagRowErrorHandler = new Matchers.IStringTagMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IStringTagMatcherErrorHandler
		public void logStringTooLong(ValidationPass vp, IMXMLItem stringTag, String data, int max)
		{
			// CommonMessages.stringTooLong formats the actual length and the limit. For example, a
			// 40-character string against a maximum of 32 yields the arguments 40 and 32.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.stringTooLong(stringTag, data, max), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.STRING_TOO_LONG, new FCCompatibilityProblem.Location(stringTag));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IStringTagMatcherErrorHandler
		public void logUnexpectedBinding(ValidationPass vp, IMXMLItem lexeme, String data)
		{
			// A data-bound string row gets a fixed message, placed on the item the matcher passed.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.DeveloperList.StringMayNotBeDatabound"), FCCompatibilityProblem.Severity.DEVELOPER_LIST_INSTANCE, FCCompatibilityProblem.Code.STRING_MAY_NOT_BE_DATA_BOUND, new FCCompatibilityProblem.Location(lexeme));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_developerlists"));
			vp.log(problem);
		}
	};
	/**
	 * Reports style problems in the main CSS file. All three use the font-embedding help URL.
	 */
	public Matchers.IMainCSSFileMatcherErrorHandler mainCSSFileMatcherErrorHandler = new Matchers.IMainCSSFileMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMainCSSFileMatcherErrorHandler
		public void logBadEmbedAsCFF(ValidationPass vp, IStyleRule rule)
		{
			// The style rule is cast to IDesignItem to build a Location. The runtime object must
			// implement that interface, or a ClassCastException is thrown here.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.BadEmbedAsCFF"), FCCompatibilityProblem.Code.BAD_FONT_EMBEDDING, new FCCompatibilityProblem.Location((IDesignItem) rule));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_fontembedding"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMainCSSFileMatcherErrorHandler
		public void logUnexpectedStyleProp(ValidationPass vp, IStyleProperty prop, String name)
		{
			// Unlike the other two callbacks, this one logs under BAD_FONT_EMBEDDING. The style
			// property is cast to IDesignItem in the same way as the rules.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.UnexpectedSyleProperty"), FCCompatibilityProblem.Code.BAD_FONT_EMBEDDING, new FCCompatibilityProblem.Location((IDesignItem) prop));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_fontembedding"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMainCSSFileMatcherErrorHandler
		public void logUnexpectedStyleRule(ValidationPass vp, IStyleRule rule)
		{
			// An unexpected rule gets its own UNEXPECTED_STYLE code, with the rule as the
			// location.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.UnexpectedStyleRule"), FCCompatibilityProblem.Code.UNEXPECTED_STYLE, new FCCompatibilityProblem.Location((IDesignItem) rule));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_fontembedding"));
			vp.log(problem);
		}
	};
	/**
	 * Reports a main style block that is not allowed. The signature allows a
	 * FatalValidationException.
	 */
	public Matchers.IMainStyleBlockMatcherErrorHandler mainStyleBlockMatcherErrorHandler = new Matchers.IMainStyleBlockMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMainStyleBlockMatcherErrorHandler
		public void logBadMainStyleTag(ValidationPass vp, IStyle style) throws FatalValidationException
		{
			// The Style object is cast to IDesignItem for its location, with the same runtime
			// requirement as the CSS handler.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.BadMainStyleTag"), FCCompatibilityProblem.Code.BAD_MAIN_STYLE_TAG, new FCCompatibilityProblem.Location((IDesignItem) style));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_fontembedding"));
			vp.log(problem);
		}
	};
	/**
	 * The general child-matching handler. It uses the short vp.log form with no help URL or
	 * severity, and its messages come from CommonMessages.
	 */
	public Matchers.IMatchChildrenErrorHandler matchAllChildrenErrorHandler = new Matchers.IMatchChildrenErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logMissingChild(ValidationPass vp, IMXMLItem parent, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			vp.log(CommonMessages.missingChild(vp, lookahead), FCCompatibilityProblem.Code.MISSING_CHILD, new FCCompatibilityProblem.Location(parent));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logUnexpectedChild(ValidationPass vp, IMXMLItem child, ParserUtils.Construction<?>[] expected)
		{
			vp.log(CommonMessages.unexpectedChild(vp, child, expected), FCCompatibilityProblem.Code.UNEXPECTED_CHILD, new FCCompatibilityProblem.Location(child));
		}
	};
	/**
	 * Handles children that must be compatible visual components. A missing child is not an
	 * expected case.
	 */
	public Matchers.IMatchChildrenErrorHandler matchCompatibleVisualComponentErrorHandler = new Matchers.IMatchChildrenErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logMissingChild(ValidationPass vp, IMXMLItem parent, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			// With assertions off a missing child is ignored here.
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("No known case of this");
			}
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logUnexpectedChild(ValidationPass vp, IMXMLItem child, ParserUtils.Construction<?>[] expected)
		{
			// The actual child is named by its design-model description. The expected
			// constructions are not listed, unlike CommonMessages.unexpectedChild.
			String actual = FCProjectMessages.designModelObjectToUserString(child);
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.UnexpectedChildExpectedVisualComponent", actual), FCCompatibilityProblem.Code.UNEXPECTED_CHILD_EXPECTED_VISUAL_COMPONENT, new FCCompatibilityProblem.Location(child));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_compatiblecomponents"));
			vp.log(problem);
		}
	};
	/**
	 * The effect counterpart of the visual-component handler, with the same missing-child
	 * assertion.
	 */
	public Matchers.IMatchChildrenErrorHandler matchCompatibleEffectComponentErrorHandler = new Matchers.IMatchChildrenErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logMissingChild(ValidationPass vp, IMXMLItem parent, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("No known case of this");
			}
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchChildrenErrorHandler
		public void logUnexpectedChild(ValidationPass vp, IMXMLItem child, ParserUtils.Construction<?>[] expected)
		{
			// Same pattern as the visual case, but with the effect message, its own code and the
			// project-timelines help URL.
			String actual = FCProjectMessages.designModelObjectToUserString(child);
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.UnexpectedChildExpectedEffect", actual), FCCompatibilityProblem.Code.UNEXPECTED_CHILD_EXPECTED_EFFECT, new FCCompatibilityProblem.Location(child));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_projecttimelines"));
			vp.log(problem);
		}
	};
	/**
	 * General property matching. The missing-property marker sits on the holder, because the
	 * property does not exist yet.
	 */
	public Matchers.IMatchPropertiesErrorHandler matchAllPropertiesErrorHandler = new Matchers.IMatchPropertiesErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchPropertiesErrorHandler
		public void logMissingProperty(ValidationPass vp, IPropertyHolder holder, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			vp.log(CommonMessages.missingProperty(vp, lookahead), FCCompatibilityProblem.Code.MISSING_PROPERTY, new FCCompatibilityProblem.Location(holder));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMatchPropertiesErrorHandler
		public void logUnexpectedProperty(ValidationPass vp, IMXMLProperty property, ParserUtils.Construction<IMXMLItem>[] constructions)
		{
			vp.log(CommonMessages.unexpectedProperty(vp, property, constructions), FCCompatibilityProblem.Code.UNEXPECTED_PROPERTY, new FCCompatibilityProblem.Location(property));
		}
	};
	/**
	 * Reports metadata tags in an MXML metadata block. Only an unexpected tag is reportable in the
	 * current schema.
	 */
	public Matchers.IMetadataMatcherErrorHandler metadataMatcherErrorHandler = new Matchers.IMetadataMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMetadataMatcherErrorHandler
		public void logMissingMetaTag(ValidationPass vp, IMXMLItem metadataBlock, ParserUtils.Construction<IMetaTag> expected)
		{
			// With assertions off a missing metadata tag is ignored.
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("Can't happen in current schema");
			}
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMetadataMatcherErrorHandler
		public void logUnexpectedMetaTag(ValidationPass vp, IMetaTag lexeme, ParserUtils.Construction<IMetaTag>[] constructions) throws InternalException
		{
			// Renders the allowed tag constructions, so the message shows the actual tag name
			// against what would have been accepted.
			String expected = ParserUtils.toUserString(constructions, false, vp);
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.UnexpectedMetaTag", lexeme.getTagName(), expected), FCCompatibilityProblem.Code.UNEXPECTED_META_TAG, new FCCompatibilityProblem.Location(lexeme));
			vp.log(problem);
		}
	};
	/**
	 * Reports root, size, geometry, constraint, language-version and parse problems for a whole
	 * MXML file. Most geometry problems use the sizing-guidelines help URL.
	 */
	public Matchers.IMXMLFileMatcherErrorHandler mxmlFileMatcherErrorHandler = new Matchers.IMXMLFileMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logBadHorizontalBoundsCombination(ValidationPass vp, IComponentInstance component, Collection<IMXMLProperty> horizontalProps)
		{
			// Property names are sorted before being joined, so the same set of properties always
			// produces the same text. The location covers the component together with those
			// properties.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.GeomBadHorizontalBoundsCombination", ErrorHandlers.propertiesToUserString(horizontalProps, true)), FCCompatibilityProblem.Code.GEOM_BAD_HORIZONTAL_BOUNDS_COMBINATION, new FCCompatibilityProblem.Location(component, horizontalProps));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logBadRoot(ValidationPass vp, IMXMLItem actualRoot, ParserUtils.Construction<?>[] rootNodeConstructions)
		{
			// A bad root tag gets only the expected constructions in its message. The location is
			// the root item that was actually found.
			String expected = ParserUtils.toUserString(rootNodeConstructions, false, vp);
			vp.log(FCProjectMessages.format("Validator.BadRoot", expected), FCCompatibilityProblem.Code.BAD_ROOT_TAG, new FCCompatibilityProblem.Location(actualRoot));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logBadRootSize(ValidationPass vp, IComponentInstance component, IMXMLProperty width, IMXMLProperty height)
		{
			// Width and height are packed into a list so that one location covers both properties
			// on the component.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.GeomBadRootSize"), FCCompatibilityProblem.Code.GEOM_BAD_ROOT_SIZE, new FCCompatibilityProblem.Location(component, Arrays.asList(width, height)));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logBadVerticalBoundsCombination(ValidationPass vp, IComponentInstance component, Collection<IMXMLProperty> verticalProps)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.GeomBadVerticalBoundsCombination", ErrorHandlers.propertiesToUserString(verticalProps, true)), FCCompatibilityProblem.Code.GEOM_BAD_VERTICAL_BOUNDS_COMBINATION, new FCCompatibilityProblem.Location(component, verticalProps));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logConstraintsOnlyAllowedOnTopLevelLayoutItem(ValidationPass vp, IComponentInstance component, Collection<IMXMLProperty> constraintProps)
		{
			// Collects the constraint property names for the message. The location still uses the
			// original property objects.
			List<String> propertyStrs = CollectionsUtil.map(constraintProps, new CollectionsUtil.IMapFunction<IMXMLProperty, String>()
			{
				@Override // com.adobe.flexbuilder.util.CollectionsUtil.IMapFunction
				public String apply(IMXMLProperty input)
				{
					return input.getPropertyName();
				}
			});
			// Sorted in natural String order, so the text is stable whatever the collection order.
			// For example, [right, left] becomes [left, right]; uppercase sorts before lowercase.
			Collections.sort(propertyStrs);
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.GeomConstraintsOnlyAllowedOnTopLevelLayoutItem", FCProjectMessages.set(propertyStrs)), FCCompatibilityProblem.Code.GEOM_CONSTRAINTS_ONLY_ALLOWED_ON_TOP_LEVEL_LAYOUT_ITEM, new FCCompatibilityProblem.Location(component, constraintProps));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logLineWithTooManyXEndpoints(ValidationPass vp, IComponentInstance component, Collection<IMXMLProperty> endpoints)
		{
			// The X and Y endpoint variants share GEOM_TOO_MANY_LINE_ENDPOINTS and differ only in
			// the message key. Both mark all the endpoint properties.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.GeomLineWithTooManyXEndpoints"), FCCompatibilityProblem.Code.GEOM_TOO_MANY_LINE_ENDPOINTS, new FCCompatibilityProblem.Location(component, endpoints));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logLineWithTooManyYEndpoints(ValidationPass vp, IComponentInstance component, Collection<IMXMLProperty> endpoints)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.GeomLineWithTooManyYEndpoints"), FCCompatibilityProblem.Code.GEOM_TOO_MANY_LINE_ENDPOINTS, new FCCompatibilityProblem.Location(component, endpoints));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logNoHeightOnSizefulComponent(ValidationPass vp, IComponentInstance component)
		{
			// Missing height and missing width are separate codes with fixed messages. They are
			// located on the component, since there is no property to point at.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.GeomNoHeightOnSizefulComponent"), FCCompatibilityProblem.Code.GEOM_NO_HEIGHT_ON_SIZEFUL_COMPONENT, new FCCompatibilityProblem.Location(component));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logNoWidthOnSizefulComponent(ValidationPass vp, IComponentInstance component)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.GeomNoWidthOnSizefulComponent"), FCCompatibilityProblem.Code.GEOM_NO_WIDTH_ON_SIZEFUL_COMPONENT, new FCCompatibilityProblem.Location(component));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logPropertyOnBlacklist(ValidationPass vp, IMXMLProperty prop)
		{
			// Passing null leaves the workaround text off, so the message is the bare blacklist
			// sentence.
			String msg = CommonMessages.propertyOnBlacklist(prop, null);
			FCCompatibilityProblem problem = new FCCompatibilityProblem(msg, FCCompatibilityProblem.Code.PROPERTY_ON_BLACKLIST, new FCCompatibilityProblem.Location(prop));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_projectproperties"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logRootPropertyMayNotBeStateful(ValidationPass vp, IPropertyHolder holder, IMXMLProperty prop)
		{
			// Names the property by its bare name, whereas
			// propertyMayNotBeStateSpecificCheckerErrorHandler uses the class.property form under
			// the same message key.
			vp.log(FCProjectMessages.format("Validator.UnexpectedStatefulRootProperty", prop.getPropertyName()), FCCompatibilityProblem.Code.UNEXPECTED_STATEFUL_PROPERTY, new FCCompatibilityProblem.Location(prop));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logSizeSetOnSizelessComponent(ValidationPass vp, IComponentInstance component, Collection<IMXMLProperty> sizeProps)
		{
			// All offending size properties are attached to the location, so each of them is
			// marked.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.GeomSizeSetOnSizelessComponent"), FCCompatibilityProblem.Code.GEOM_SIZE_SET_ON_SIZELESS_COMPONENT, new FCCompatibilityProblem.Location(component, sizeProps));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logXYSetOnXYLessComponent(ValidationPass vp, IComponentInstance component, IMXMLProperty prop)
		{
			// The message names the single x or y property, and the location is that property
			// rather than the component.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.GeomXYSetOnXYLessComponent", prop.getPropertyName()), FCCompatibilityProblem.Code.GEOM_XY_SET_ON_XYLESS_COMPONENT, new FCCompatibilityProblem.Location(prop));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_sizingguidelines"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logUnexpectedPercentPropertyValue(ValidationPass vp, IPropertyHolder holder, IMXMLProperty prop)
		{
			// Reuses the fixed percent-value message shared with
			// propertyWithinRangeCheckerErrorHandler.
			vp.log(CommonMessages.unexpectedPercentPropertyValue(), FCCompatibilityProblem.Code.UNEXPECTED_PERCENT_PROP_VALUE, new FCCompatibilityProblem.Location(prop));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logUnexpectedClipAndEnableScrolling(ValidationPass vp, IComponentInstance root, IMXMLProperty clipAndEnableScrolling)
		{
			// clipAndEnableScrolling and managed-layout problems are both logged as
			// UNEXPECTED_PROPERTY, each placed on the property involved.
			vp.log(FCProjectMessages.getString("Validator.GeomUnexpectedClipAndEnableScrolling"), FCCompatibilityProblem.Code.UNEXPECTED_PROPERTY, new FCCompatibilityProblem.Location(clipAndEnableScrolling));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logUnexpectedManagedLayout(ValidationPass vp, IComponentInstance component, IMXMLProperty layoutProp)
		{
			vp.log(FCProjectMessages.getString("Validator.GeomUnexpectedManagedLayout"), FCCompatibilityProblem.Code.UNEXPECTED_PROPERTY, new FCCompatibilityProblem.Location(layoutProp));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logBadMXMLLanguageVersion(ValidationPass vp, IBaseMXMLModel model, IMXMLCoreLanguage language, IMXMLCoreLanguage expected)
		{
			// The message shows both language URIs, the one found and the one expected. The
			// location is the model root.
			vp.log(FCProjectMessages.format("Validator.BadMXMLLanguageVerison", new Object[] {language.getCoreLanguageURI(), expected.getCoreLanguageURI()}), FCCompatibilityProblem.Code.BAD_MXML_LANGUAGE_VERSION, new FCCompatibilityProblem.Location(model.getRoot()));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logCantParseMXML(ValidationPass vp, IFile file, IBaseMXMLModel model, String modelParseError, int lastErrorPosition)
		{
			// The parser's error text and last error position are kept. The location is built from
			// the model and that position rather than from a design item.
			vp.log(FCProjectMessages.format("Validator.CantParseMXML", file.getProjectRelativePath().toOSString(), modelParseError), FCCompatibilityProblem.Code.CANT_PARSE_MXML, new FCCompatibilityProblem.Location(model, lastErrorPosition));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IMXMLFileMatcherErrorHandler
		public void logNonCompiledFile(ValidationPass vp, IFile file)
		{
			// Identical in output to the AS handler's non-compiled-file report, so both file kinds
			// read the same to the user.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.nonCompiledFile(file), FCCompatibilityProblem.Code.NON_COMPILED_FILE, new FCCompatibilityProblem.Location(file));
			vp.log(problem);
		}
	};
	/**
	 * General value mismatch. It places the marker through propertyValueToLocation and names both
	 * the actual value and the expected constructions.
	 */
	public Matchers.IPropertyValueMatcherErrorHandler propertyValueMatcherErrorHandler = new Matchers.IPropertyValueMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyValueMatcherErrorHandler
		public void logUnexpectedPropertyValue(ValidationPass vp, IMXMLProperty prop, Object actualValue, ParserUtils.Construction<?>[] valueConstructions)
		{
			// The location is computed first, so an item-valued property is marked at the item
			// rather than the property tag.
			FCCompatibilityProblem.Location location = ErrorHandlers.propertyValueToLocation(prop, actualValue);
			vp.log(CommonMessages.unexpectedPropertyValue(vp, actualValue, valueConstructions), FCCompatibilityProblem.Code.BAD_PROPERTY_VALUE, location);
		}
	};
	/**
	 * Value mismatch for properties that need a visual component. The message names only the
	 * actual value and adds the compatible-components help URL.
	 */
	public Matchers.IPropertyValueMatcherErrorHandler propertyValueMatcherCompatibleVisualComponentErrorHandler = new Matchers.IPropertyValueMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyValueMatcherErrorHandler
		public void logUnexpectedPropertyValue(ValidationPass vp, IMXMLProperty prop, Object actualValue, ParserUtils.Construction<?>[] valueConstructions)
		{
			// designModelObjectToUserString receives the raw value object, which may or may not be
			// a design item.
			String actual = FCProjectMessages.designModelObjectToUserString(actualValue);
			FCCompatibilityProblem.Location location = ErrorHandlers.propertyValueToLocation(prop, actualValue);
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.UnexpectedPropertyValueExpectedVisualComponent", actual), FCCompatibilityProblem.Code.BAD_PROPERTY_VALUE, location);
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_compatiblecomponents"));
			vp.log(problem);
		}
	};
	/**
	 * General tracker for bindings outside the whitelist. Only bound properties can occur; bound
	 * mixed content is ruled out by the grammar.
	 */
	public Matchers.INoBindingsExceptWhitelistTrackerErrorHandler noBindingsExceptWhitelistErrorHandler = new Matchers.INoBindingsExceptWhitelistTrackerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoBindingsExceptWhitelistTrackerErrorHandler
		public void logUnexpectedBoundMixedContent(ValidationPass vp, IMixedContentHost host)
		{
			// With assertions off, bound mixed content passes without a report.
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("Not possible in current grammar");
			}
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoBindingsExceptWhitelistTrackerErrorHandler
		public void logUnexpectedBoundProperty(ValidationPass vp, IMXMLProperty prop)
		{
			vp.log(CommonMessages.unexpectedBoundProperty(prop), FCCompatibilityProblem.Code.PROPERTY_MAY_NOT_BE_DATABOUND, new FCCompatibilityProblem.Location(prop));
		}
	};
	/**
	 * Reports an id property used outside the whitelist. The location is the id property, and the
	 * project-properties help URL is attached.
	 */
	public Matchers.INoIdsExcpeptWhitelistTrackerErrorHandler noIdsExceptWhitelistTrackerErrorHandler = new Matchers.INoIdsExcpeptWhitelistTrackerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoIdsExcpeptWhitelistTrackerErrorHandler
		public void logUnexpectedId(ValidationPass vp, IMXMLProperty idProp)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.UnexpectedId"), FCCompatibilityProblem.Code.UNEXPECTED_ID, new FCCompatibilityProblem.Location(idProp));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_projectproperties"));
			vp.log(problem);
		}
	};
	/**
	 * The inheriting text style is named in class.property form so the user can find it on the
	 * right component.
	 */
	public Matchers.INoInheritingTextStylesMatcherErrorHandler noInheritingStylesErrorHandler = new Matchers.INoInheritingTextStylesMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoInheritingTextStylesMatcherErrorHandler
		public void logUnexpectedInheritingTextStyle(ValidationPass vp, IMXMLProperty prop)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.UnexpectedInheritingStyle", FCProjectMessages.propertyToClassPropertyString(prop)), FCCompatibilityProblem.Code.UNEXPECTED_INHERITING_STYLE, new FCCompatibilityProblem.Location(prop));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_projectproperties"));
			vp.log(problem);
		}
	};
	/**
	 * An effect property found where effects are not allowed. It uses the short log form with no
	 * help URL.
	 */
	public Matchers.INoEffectPropertyCheckerErrorHandler noEffectPropertyCheckerErrorHandler = new Matchers.INoEffectPropertyCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoEffectPropertyCheckerErrorHandler
		public void logUnexpectedEffectProperty(ValidationPass vp, IMXMLProperty prop)
		{
			vp.log(FCProjectMessages.format("Validator.NoEffectProperties", FCProjectMessages.propertyToClassPropertyString(prop)), FCCompatibilityProblem.Code.UNEXPECTED_EFFECT_PROPERTY, new FCCompatibilityProblem.Location(prop));
		}
	};
	/**
	 * A skin-part property set on an instance gets a fixed message placed on that property. The
	 * holder is not used in the message.
	 */
	public Matchers.INoSkinPartsSetOnInstanceCheckerErrorHandler noSkinPartsSetOnInstanceCheckerErrorHandler = new Matchers.INoSkinPartsSetOnInstanceCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoSkinPartsSetOnInstanceCheckerErrorHandler
		public void logSkinPartSetOnInstance(ValidationPass vp, IPropertyHolder holder, IMXMLProperty prop)
		{
			vp.log(FCProjectMessages.getString("Validator.SkinPartMayNotBeSetOnInstance"), FCCompatibilityProblem.Code.SKIN_PART_PROPERTY_SET_ON_INSTANCE, new FCCompatibilityProblem.Location(prop));
		}
	};
	/**
	 * General stateful-descendant reports. Here the property message names what is stateful,
	 * unlike the developer-list variant.
	 */
	public Matchers.INoStatefulDescendantsMatcherErrorHandler noStatefulDescendentsErrorHandler = new Matchers.INoStatefulDescendantsMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoStatefulDescendantsMatcherErrorHandler
		public void logUnexpectedStatefulObject(ValidationPass vp, IMXMLItem child, IAttribute includeOrExclude)
		{
			vp.log(FCProjectMessages.format("Validator.UnexpectedStatefulObject"), FCCompatibilityProblem.Code.UNEXPECTED_STATEFUL_OBJECT, new FCCompatibilityProblem.Location(includeOrExclude));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.INoStatefulDescendantsMatcherErrorHandler
		public void logUnexpectedStatefulProperty(ValidationPass vp, IMXMLItem child)
		{
			// Properties are named as class.property. Any other item falls back to the local part
			// of its tag name, from getName().getName().
			String propStr = null;
			if (child instanceof IMXMLProperty)
			{
				propStr = FCProjectMessages.propertyToClassPropertyString((IMXMLProperty) child);
			}
			else
			{
				propStr = child.getName().getName();
			}
			vp.log(FCProjectMessages.format("Validator.UnexpectedStatefulProperty", propStr), FCCompatibilityProblem.Code.UNEXPECTED_STATEFUL_PROPERTY, new FCCompatibilityProblem.Location(child));
		}
	};
	/**
	 * Project-level failures. Both pass a trailing true to vp.log, like logCircularDependency, and
	 * their signatures allow a FatalValidationException.
	 */
	public Matchers.IProjectMatcherErrorHandler projectMatcherErrorHandler = new Matchers.IProjectMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IProjectMatcherErrorHandler
		public void logProjectDoesntCompile(ValidationPass vp, IProject project) throws FatalValidationException
		{
			// The location is the whole project, because compile failure is not tied to one file.
			vp.log(FCProjectMessages.getString("Validator.ProjectDoesntCompile"), FCCompatibilityProblem.Code.PROJECT_DOESNT_COMPILE, new FCCompatibilityProblem.Location(project), true);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IProjectMatcherErrorHandler
		public void logUnexpectedProjectType(ValidationPass vp, IProject project) throws FatalValidationException, InternalException
		{
			vp.log(FCProjectMessages.getString("Validator.UnexptedProjectType"), FCCompatibilityProblem.Code.UNEXPECTED_PROJECT_TYPE, new FCCompatibilityProblem.Location(project), true);
		}
	};
	/**
	 * A class-valued property that does not resolve to a project MXML class is logged as
	 * UNRESOLVED_CLASS_VALUED_PROP on the property.
	 */
	public Matchers.IProjectMXMLClassReferencePropertyValueMatcherErrorHandler projectMXMLClassReferencePropertyValueMatcherErrorHandler = new Matchers.IProjectMXMLClassReferencePropertyValueMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IProjectMXMLClassReferencePropertyValueMatcherErrorHandler
		public void logBadClassValuedProp(ValidationPass vp, IMXMLProperty property)
		{
			vp.log(FCProjectMessages.format("Validator.BadClassValuedProperty", FCProjectMessages.propertyToClassPropertyString(property)), FCCompatibilityProblem.Code.UNRESOLVED_CLASS_VALUED_PROP, new FCCompatibilityProblem.Location(property));
		}
	};
	/**
	 * The general blacklist handler. It appends the workaround text when one is given and adds the
	 * project-properties help URL.
	 */
	public Matchers.IPropertyBlacklistCheckerErrorHandler propertyBlacklistCheckerErrorHandler = new Matchers.IPropertyBlacklistCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyBlacklistCheckerErrorHandler
		public void logPropertyOnBlacklist(ValidationPass vp, IMXMLProperty prop, String workaroundUserString)
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(CommonMessages.propertyOnBlacklist(prop, workaroundUserString), FCCompatibilityProblem.Code.PROPERTY_ON_BLACKLIST, new FCCompatibilityProblem.Location(prop));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_projectproperties"));
			vp.log(problem);
		}
	};
	/**
	 * Shares the unexpected-bound-property message with the no-bindings trackers, so users see one
	 * wording for a forbidden binding.
	 */
	public Matchers.IPropertyMayNotBeDataboundCheckerErrorHandler propertyMayNotBeDataboundCheckerErrorHandler = new Matchers.IPropertyMayNotBeDataboundCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyMayNotBeDataboundCheckerErrorHandler
		public void logPropertyMayNotBeDatabound(ValidationPass vp, IMXMLProperty prop, String value) throws FatalValidationException
		{
			vp.log(CommonMessages.unexpectedBoundProperty(prop), FCCompatibilityProblem.Code.PROPERTY_MAY_NOT_BE_DATABOUND, new FCCompatibilityProblem.Location(prop));
		}
	};
	/**
	 * Names the property in class.property form under the same key that
	 * logRootPropertyMayNotBeStateful fills with the bare name.
	 */
	public Matchers.IPropertyMayNotBeStateSpecificCheckerErrorHandler propertyMayNotBeStateSpecificCheckerErrorHandler = new Matchers.IPropertyMayNotBeStateSpecificCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyMayNotBeStateSpecificCheckerErrorHandler
		public void logPropertyMayNotBeStateful(ValidationPass vp, IPropertyHolder holder, IMXMLProperty prop)
		{
			vp.log(FCProjectMessages.format("Validator.UnexpectedStatefulProperty", FCProjectMessages.propertyToClassPropertyString(prop)), FCCompatibilityProblem.Code.UNEXPECTED_STATEFUL_PROPERTY, new FCCompatibilityProblem.Location(prop));
		}
	};
	/**
	 * Reports a property that is set in only some states.
	 */
	public Matchers.IPropertyMustBeSetInAllOrNoStatesCheckerErrorHandler propertyMustBeSetInAllOrNoStatesCheckerErrorHandler = new Matchers.IPropertyMustBeSetInAllOrNoStatesCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyMustBeSetInAllOrNoStatesCheckerErrorHandler
		public void logPropertyMustBeSetInAllOrNoStates(ValidationPass vp, IPropertyHolder holder, String property, Set<String> statesSet)
		{
			// The property is passed by name, so the class.property text is built from the holder
			// plus that name. The location is the holder, because no single property item stands
			// for all the states.
			vp.log(FCProjectMessages.format("Validator.PropertyMustBeSetInAllOrNoStates", FCProjectMessages.propertyToClassPropertyString(holder, property)), FCCompatibilityProblem.Code.PROPERTY_MUST_BE_SET_IN_ALL_OR_NO_STATES, new FCCompatibilityProblem.Location(holder));
		}
	};
	/**
	 * A property that is only allowed on the root tag but appears elsewhere is marked on the
	 * property.
	 */
	public Matchers.IPropertyOnlyAllowedOnRootCheckerErrorHandler propertyOnlyAllowedOnRootCheckerErrorHandler = new Matchers.IPropertyOnlyAllowedOnRootCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyOnlyAllowedOnRootCheckerErrorHandler
		public void logPropertyOnlyAllowedOnRoot(ValidationPass vp, IMXMLProperty prop) throws FatalValidationException
		{
			vp.log(FCProjectMessages.format("Validator.PropertyOnlyAllowedOnRoot", FCProjectMessages.propertyToClassPropertyString(prop)), FCCompatibilityProblem.Code.PROPERTY_ONLY_ALLOWED_ON_ROOT, new FCCompatibilityProblem.Location(prop));
		}
	};
	/**
	 * Range and format checks on property values. Every problem is located on the property.
	 */
	public Matchers.IPropertyWithinRangeCheckerErrorHandler propertyWithinRangeCheckerErrorHandler = new Matchers.IPropertyWithinRangeCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyWithinRangeCheckerErrorHandler
		public void logEnumValueOutOfRange(ValidationPass vp, IMXMLProperty prop, String propName, List<String> allowedValues, Object value) throws FatalValidationException
		{
			// The allowed enum values are rendered through FCProjectMessages.any. The offending
			// value itself is not included in the message.
			String expected = FCProjectMessages.any(allowedValues);
			vp.log(FCProjectMessages.format("Validator.EnumValueOutOfRange", FCProjectMessages.propertyToClassPropertyString(prop), expected), FCCompatibilityProblem.Code.ENUM_PROPERTY_OUT_OF_RANGE, new FCCompatibilityProblem.Location(prop));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyWithinRangeCheckerErrorHandler
		public void logHexNotAllowedHere(ValidationPass vp, IMXMLProperty prop, String propName, Object value) throws FatalValidationException
		{
			// Hex-not-allowed and must-be-hex are separate codes, each naming the property in
			// class.property form.
			vp.log(FCProjectMessages.format("Validator.HexNotAllowed", FCProjectMessages.propertyToClassPropertyString(prop)), FCCompatibilityProblem.Code.PROPERTY_MUST_BE_DECIMAL, new FCCompatibilityProblem.Location(prop));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyWithinRangeCheckerErrorHandler
		public void logMustBeHex(ValidationPass vp, IMXMLProperty prop, String propName, Object value) throws FatalValidationException
		{
			vp.log(FCProjectMessages.format("Validator.MustBeHex", FCProjectMessages.propertyToClassPropertyString(prop)), FCCompatibilityProblem.Code.PROPERTY_MUST_BE_HEX, new FCCompatibilityProblem.Location(prop));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyWithinRangeCheckerErrorHandler
		public void logNumericValueOutOfRange(ValidationPass vp, IMXMLProperty prop, String propName, Pair<String, Boolean> minInfo, Pair<String, Boolean> maxInfo)
		{
			// The bounds arrive as pairs of a value string and a Boolean.
			// FCProjectMessages.rangeToString renders them, and the numeric message itself comes
			// from CommonMessages.
			vp.log(CommonMessages.numericValueOutOfRange(prop, propName, minInfo, maxInfo), FCCompatibilityProblem.Code.NUMERIC_PROPERTY_OUT_OF_RANGE, new FCCompatibilityProblem.Location(prop));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyWithinRangeCheckerErrorHandler
		public void logPercentValueOutOfRange(ValidationPass vp, IMXMLProperty prop, String propName, Pair<String, Boolean> minInfo, Pair<String, Boolean> maxInfo)
		{
			// Percent ranges use the same range rendering but their own message key, while sharing
			// NUMERIC_PROPERTY_OUT_OF_RANGE with the numeric case.
			String rangeStr = FCProjectMessages.rangeToString(minInfo, maxInfo);
			vp.log(FCProjectMessages.format("Validator.PercentValueOutOfRange", FCProjectMessages.propertyToClassPropertyString(prop), rangeStr), FCCompatibilityProblem.Code.NUMERIC_PROPERTY_OUT_OF_RANGE, new FCCompatibilityProblem.Location(prop));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IPropertyWithinRangeCheckerErrorHandler
		public void logUnexpectedPercentPropertyValue(ValidationPass vp, IPropertyHolder holder, IMXMLProperty prop)
		{
			// Same fixed message and code as the MXML-file handler's percent report.
			vp.log(CommonMessages.unexpectedPercentPropertyValue(), FCCompatibilityProblem.Code.UNEXPECTED_PERCENT_PROP_VALUE, new FCCompatibilityProblem.Location(prop));
		}
	};
	/**
	 * Reports problems with the states declared on the root. State-name problems are located on
	 * the holder that declares the states.
	 */
	public Matchers.IRootStatesCheckerErrorHandler rootStatesCheckerErrorHandler = new Matchers.IRootStatesCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IRootStatesCheckerErrorHandler
		public void logBadStateColor(ValidationPass vp, IMXMLItem state, String color)
		{
			// The color value is not shown. The marker is on the state item.
			vp.log(FCProjectMessages.getString("Validator.BadStateColor"), FCCompatibilityProblem.Code.BAD_STATE_COLOR, new FCCompatibilityProblem.Location(state));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IRootStatesCheckerErrorHandler
		public void logBadStateName(ValidationPass vp, IPropertyHolder holder, String name) throws FatalValidationException
		{
			vp.log(FCProjectMessages.format("Validator.InvalidStateName", name), FCCompatibilityProblem.Code.BAD_STATE_NAME, new FCCompatibilityProblem.Location(holder));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IRootStatesCheckerErrorHandler
		public void logDuplicateStateName(ValidationPass vp, IPropertyHolder holder, String name) throws FatalValidationException
		{
			vp.log(FCProjectMessages.format("Validator.DuplicateStateName", name), FCCompatibilityProblem.Code.DUPLICATE_STATE, new FCCompatibilityProblem.Location(holder));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IRootStatesCheckerErrorHandler
		public void logExtraState(ValidationPass vp, IPropertyHolder holder, String name, Collection<String> expectedStates) throws FatalValidationException
		{
			// Shows the unexpected state's name next to the set of states that would have been
			// accepted.
			vp.log(FCProjectMessages.format("Validator.UnexpectedState", name, FCProjectMessages.set(expectedStates)), FCCompatibilityProblem.Code.UNEXPECTED_STATE, new FCCompatibilityProblem.Location(holder));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IRootStatesCheckerErrorHandler
		public void logMissingState(ValidationPass vp, IPropertyHolder holder, String name) throws FatalValidationException
		{
			vp.log(FCProjectMessages.format("Validator.MissingState", name), FCCompatibilityProblem.Code.MISSING_STATE, new FCCompatibilityProblem.Location(holder));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IRootStatesCheckerErrorHandler
		public void logTooManyStates(ValidationPass vp, IPropertyHolder holder, int max) throws FatalValidationException
		{
			// max is boxed with Integer.valueOf before being passed as a format argument.
			vp.log(FCProjectMessages.format("Validator.TooManyStates", Integer.valueOf(max)), FCCompatibilityProblem.Code.TOO_MANY_STATES, new FCCompatibilityProblem.Location(holder));
		}
	};
	/**
	 * The message shows the host component the skin declares and the ActionScript class of the
	 * component using that skin.
	 */
	public Matchers.ISkinClassCheckingPropertyValueMatcherErrorHandler skinClassCheckingPropertyValueMatcherErrorHandler = new Matchers.ISkinClassCheckingPropertyValueMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinClassCheckingPropertyValueMatcherErrorHandler
		public void logSkinnableComponentWhoseSkinHasWrongHostComponent(ValidationPass vp, IPropertyHolder component, String hostComponent)
		{
			vp.log(FCProjectMessages.format("Validator.SkinnableComponentWithWrongSkin", hostComponent, component.getAsClass()), FCCompatibilityProblem.Code.SKINNABLE_COMPONENT_WITH_WRONG_SKIN, new FCCompatibilityProblem.Location(component));
		}
	};
	/**
	 * Reports problems in a custom skinnable component's class definition. These have no MXML item
	 * to point at, so each location is resolved from the project and the class's qualified name
	 * through a Location factory.
	 */
	public Matchers.ISkinnableComponentDefinitionMatcherErrorHandler skinnableComponentDefinitionMatcherErrorHandler = new Matchers.ISkinnableComponentDefinitionMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCBadInheritance(ValidationPass vp, String cscQName, String expectedSuperclass) throws InternalException
		{
			// The location is the class itself, and the message names the superclass it should
			// extend.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.CSCBadInheritance", expectedSuperclass), FCCompatibilityProblem.Code.CSC_BAD_INHERITANCE, FCCompatibilityProblem.Location.fromClassInProject(vp.getProject(), cscQName));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCBadRequiredPart(ValidationPass vp, String cscQName, String name, String asClass) throws InternalException
		{
			// A bad required part and a bad optional part use separate codes. Both are located on
			// the named skin part within the class.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.CSCBadRequiredPart", asClass), FCCompatibilityProblem.Code.CSC_BAD_REQUIRED_PART, FCCompatibilityProblem.Location.fromSkinPart(vp.getProject(), cscQName, name));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCBadOptionalPart(ValidationPass vp, String cscQName, String name, String asClass) throws InternalException
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.CSCBadOptionalPart", asClass), FCCompatibilityProblem.Code.CSC_BAD_OPTIONAL_PART, FCCompatibilityProblem.Location.fromSkinPart(vp.getProject(), cscQName, name));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCDuplicateState(ValidationPass vp, String cscQName, String stateName) throws InternalException
		{
			// A duplicate state is located on that state within the class, and the message repeats
			// its name.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.CSCDuplicateState", stateName), FCCompatibilityProblem.Code.CSC_DUPLICATE_SKIN_STATE, FCCompatibilityProblem.Location.fromSkinState(vp.getProject(), cscQName, stateName));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCInvalidState(ValidationPass vp, String cscQName, String stateName) throws InternalException
		{
			// The invalid-state report uses the short log form, so unlike its neighbours it
			// carries no help URL.
			vp.log(FCProjectMessages.format("Validator.CSCInvalidState", stateName), FCCompatibilityProblem.Code.CSC_INVALID_SKIN_STATE, FCCompatibilityProblem.Location.fromSkinState(vp.getProject(), cscQName, stateName));
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCPartTypeNotFound(ValidationPass vp, String cscQName, String partName, String partTypeLiteral) throws InternalException
		{
			// A null type literal is replaced with an empty string so the message always gets a
			// string argument.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.CSCUnresolvedRequiredPart", partTypeLiteral == null ? "" : partTypeLiteral), FCCompatibilityProblem.Code.CSC_UNRESOLVED_REQUIRED_PART, FCCompatibilityProblem.Location.fromSkinPart(vp.getProject(), cscQName, partName));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCRequiredPartCycle(ValidationPass vp, String cscQName, List<FCSkinningInfo.PartNameAndType> cycle) throws InternalException
		{
			// The cycle must hold at least one part. With assertions off, an empty list fails at
			// cycleStrs.get(0) below.
			if (!ErrorHandlers.assertionsOff && cycle.size() < 1)
			{
				throw new AssertionError();
			}
			// The chain shown to the user is made of part types, not part names.
			List<String> cycleStrs = CollectionsUtil.map(cycle, new CollectionsUtil.IMapFunction<FCSkinningInfo.PartNameAndType, String>()
			{
				public String apply(FCSkinningInfo.PartNameAndType input)
				{
					return input.type;
				}
			});
			// Repeats the first type to close the loop. For example, types [Button, Label] become
			// [Button, Label, Button].
			cycleStrs.add(cycleStrs.get(0));
			FCCompatibilityProblem.Location location = null;
			String skinPartName = null;
			// With two or more parts, the marker goes on the second part's name. For example, with
			// [(a, Button), (b, Label)] it lands on part b.
			if (cycle.size() > 1)
			{
				skinPartName = cycle.get(1).name;
			}
			// A one-part cycle leaves skinPartName null, so the whole class is marked instead.
			if (skinPartName != null)
			{
				location = FCCompatibilityProblem.Location.fromSkinPart(vp.getProject(), cscQName, skinPartName);
			}
			else
			{
				location = FCCompatibilityProblem.Location.fromClassInProject(vp.getProject(), cscQName);
			}
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.CSCRequiredPartCycle", FCProjectMessages.dependencyChain(cycleStrs)), FCCompatibilityProblem.Code.CSC_REQUIRED_PART_CYCLE, location);
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinnableComponentDefinitionMatcherErrorHandler
		public void logCSCTooManyStates(ValidationPass vp, String cscQName, int actual, int max) throws InternalException
		{
			// Both counts are boxed and passed in an Object array, giving the actual state count
			// and the allowed maximum.
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.format("Validator.CSCTooManyStates", new Object[] {Integer.valueOf(actual), Integer.valueOf(max)}), FCCompatibilityProblem.Code.CSC_TOO_MANY_SKIN_STATES, FCCompatibilityProblem.Location.fromClassInProject(vp.getProject(), cscQName));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_customskinnablecomponents"));
			vp.log(problem);
		}
	};
	/**
	 * A skinnable container whose content-group part has the wrong type is reported as
	 * BAD_PART_TYPE on the actual part.
	 */
	public Matchers.ISkinPartIdCheckerErrorHandler skinPartIdCheckerErrorHandler = new Matchers.ISkinPartIdCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinPartIdCheckerErrorHandler
		public void logBadSkinnableContainerContentGroup(ValidationPass vp, IMXMLItem actualPart) throws FatalValidationException
		{
			FCCompatibilityProblem problem = new FCCompatibilityProblem(FCProjectMessages.getString("Validator.BadSkinnableContainerContentGroup"), FCCompatibilityProblem.Code.BAD_PART_TYPE, new FCCompatibilityProblem.Location(actualPart));
			problem.setURL(FCProjectMessages.getString("Validator.HelpURL.fcfb_skinnablecontainer"));
			vp.log(problem);
		}
	};
	public Matchers.ISkinPartMatcherErrorHandler skinPartMatcherErrorHandler = new Matchers.ISkinPartMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ISkinPartMatcherErrorHandler
		public void logSkinPartInWrongComponent(ValidationPass vp, IMXMLItem lexeme, String hostComponent, String partId)
		{
			// The message names the part ID and the host component it belongs to. The location is
			// the item that carries that ID.
			vp.log(FCProjectMessages.format("Validator.ComponentMustBePart", partId, hostComponent), FCCompatibilityProblem.Code.SKIN_PART_IN_WRONG_CONTEXT, new FCCompatibilityProblem.Location(lexeme));
		}
	};
	public Matchers.ITimelineTrackTargetsTrackerErrorHandler timelineTrackTargetsTrackerErrorHandler = new Matchers.ITimelineTrackTargetsTrackerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ITimelineTrackTargetsTrackerErrorHandler
		public void logMultipleTracksWithSameTarget(ValidationPass vp, IMXMLItem target, IMXMLProperty targetProperty)
		{
			// The target is named in the message, but the marker goes on the track property that
			// repeats it.
			vp.log(FCProjectMessages.format("Validator.MultipleTracksWithSameTarget", FCProjectMessages.designModelObjectToUserString(target)), FCCompatibilityProblem.Code.MULTIPLE_TRACKS_WITH_SAME_TARGET, new FCCompatibilityProblem.Location(targetProperty));
		}
	};
	public Matchers.ITransitionFromAndToStateCheckerErrorHandler transitionFromAndToStateCheckerErrorHandler = new Matchers.ITransitionFromAndToStateCheckerErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.ITransitionFromAndToStateCheckerErrorHandler
		public void logBadTransitionStates(ValidationPass vp, IPropertyHolder transition, Object fromStateVal, Object toStateVal)
		{
			// The from and to values are not used in the message. The transition holder is the
			// location.
			vp.log(FCProjectMessages.getString("Validator.BadFromToStates"), FCCompatibilityProblem.Code.BAD_TRANSITION_STATES, new FCCompatibilityProblem.Location(transition));
		}
	};
	/**
	 * Reports nodes that are virtual where a real node is needed, and the reverse. Only the first
	 * can be reported, and only for properties.
	 */
	public Matchers.IVirtualNodeMatcherErrorHandler virtualNodeMatcherErrorHandler = new Matchers.IVirtualNodeMatcherErrorHandler()
	{
		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IVirtualNodeMatcherErrorHandler
		public void logExpectedNonVirtualNode(ValidationPass vp, IMXMLItem lexeme)
		{
			// A property is reported by name in class.property form. Any other item is treated as
			// impossible in the current schema.
			if (lexeme instanceof IMXMLProperty)
			{
				vp.log(FCProjectMessages.format("Validator.UnexpectedVirtualProperty", FCProjectMessages.propertyToClassPropertyString((IMXMLProperty) lexeme)), FCCompatibilityProblem.Code.UNEXPECTED_VIRTUAL_PROPERTY, new FCCompatibilityProblem.Location(lexeme));
			}
			else if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("Not possible in current schema");
			}
		}

		@Override // com.adobe.flexide.fcproject.validator.internal.Matchers.IVirtualNodeMatcherErrorHandler
		public void logExpectedVirtualNode(ValidationPass vp, IMXMLItem lexeme)
		{
			// With assertions off an expected-virtual-node report is ignored.
			if (!ErrorHandlers.assertionsOff)
			{
				throw new AssertionError("Not possible in current schema");
			}
		}
	};
	/**
	 * True when assertions are disabled for this class. The grammar-impossible branches then skip
	 * their AssertionError and usually fall through without logging.
	 */
	private static final boolean assertionsOff = !ErrorHandlers.class.desiredAssertionStatus();

	/**
	 * Maps properties to their names and optionally sorts them, then joins them with
	 * FCProjectMessages.set. For example, {top, bottom} with sort true is rendered from [bottom,
	 * top].
	 */
	private static String propertiesToUserString(Iterable<IMXMLProperty> props, boolean sort)
	{
		List<String> propNames = CollectionsUtil.map(props, new CollectionsUtil.IMapFunction<IMXMLProperty, String>()
		{
			public String apply(IMXMLProperty input)
			{
				return input.getPropertyName();
			}
		});
		// Sorting is optional, so a caller can keep the collection order when that order is
		// meaningful.
		if (sort)
		{
			Collections.sort(propNames);
		}
		return FCProjectMessages.set(propNames);
	}

	/**
	 * Formats the source's project-relative file path together with the instance's design-model
	 * description under the Util.fileAndItem key.
	 */
	private static String componentInOtherFileToUserString(IComponentInstance source)
	{
		IPath file = source.getModel().getTextProvider().getFile().getProjectRelativePath();
		return FCProjectMessages.format("Util.fileAndItem", file, FCProjectMessages.designModelObjectToUserString(source));
	}

	/**
	 * Sorted and joined like propertiesToUserString, but for resources. It is an instance method,
	 * so the anonymous handlers reach it through ErrorHandlers.this.
	 */
	private String resourcesToUserString(Iterable<? extends IResource> skins, boolean sort)
	{
		List<String> fileStrs = CollectionsUtil.map(skins, new CollectionsUtil.IMapFunction<IResource, String>()
		{
			public String apply(IResource input)
			{
				// Uses IPath.toString, which joins segments with forward slashes on every
				// platform. The other path messages here use the platform form from toOSString.
				return input.getProjectRelativePath().toString();
			}
		});
		if (sort)
		{
			Collections.sort(fileStrs);
		}
		return FCProjectMessages.set(fileStrs);
	}

	/**
	 * When the offending value is itself an MXML item, such as a child tag used as the value, the
	 * marker goes on that item. Otherwise it goes on the property.
	 */
	private static FCCompatibilityProblem.Location propertyValueToLocation(IMXMLProperty prop, Object actualValue)
	{
		return new FCCompatibilityProblem.Location(actualValue instanceof IMXMLItem ? (IMXMLItem) actualValue : prop);
	}

	/**
	 * Message builders shared by several handler pairs. Each returns formatted text only, and the
	 * caller attaches the code, location, severity and URL.
	 */
	private static class CommonMessages
	{
		private static String expectedEmbed(IMXMLProperty property)
		{
			return FCProjectMessages.format("Validator.PropertyMustBeEmbed", FCProjectMessages.propertyToClassPropertyString(property));
		}

		private static String expectedNonEmbed(IMXMLProperty property)
		{
			return FCProjectMessages.format("Validator.PropertyMustBeNonEmbed", FCProjectMessages.propertyToClassPropertyString(property));
		}

		private static String missingChild(ValidationPass vp, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			return FCProjectMessages.format("Validator.MissingChild", lookahead.toUserString(vp));
		}

		private static String missingProperty(ValidationPass vp, ParserUtils.Lookahead<IMXMLItem> lookahead)
		{
			return FCProjectMessages.format("Validator.MissingProperty", lookahead.toUserString(vp));
		}

		private static String nonCompiledFile(IResource file)
		{
			return FCProjectMessages.format("Validator.NonCompiledFile", file.getProjectRelativePath().toOSString());
		}

		private static String numericValueOutOfRange(IMXMLProperty prop, String propName, Pair<String, Boolean> minInfo, Pair<String, Boolean> maxInfo)
		{
			String rangeStr = FCProjectMessages.rangeToString(minInfo, maxInfo);
			return FCProjectMessages.format("Validator.NumericValueOutOfRange", FCProjectMessages.propertyToClassPropertyString(prop), rangeStr);
		}

		/**
		 * Starts from the blacklist sentence naming the property in class.property form.
		 */
		private static String propertyOnBlacklist(IMXMLProperty prop, String workaroundUserString)
		{
			String result = FCProjectMessages.format("Validator.PropertyOnBlacklist", FCProjectMessages.propertyToClassPropertyString(prop));
			// A non-null workaround is appended after one space. For example, the sentence S with
			// workaround W becomes "S W". Null leaves the sentence unchanged.
			if (workaroundUserString != null)
			{
				result = String.valueOf(result) + " " + workaroundUserString;
			}
			return result;
		}

		/**
		 * Only the data length and the limit are formatted. For example, "abcdef" with max 4 gives
		 * the arguments 6 and 4.
		 */
		private static String stringTooLong(IMXMLItem stringTag, String data, int max)
		{
			return FCProjectMessages.format("Validator.StringTooLong", data.length(), max);
		}

		/**
		 * Describes the actual child, then renders the expected constructions, so the message
		 * reads as what was found against what was allowed.
		 */
		private static String unexpectedChild(ValidationPass vp, IMXMLItem child, ParserUtils.Construction<?>[] expected)
		{
			String actual = FCProjectMessages.designModelObjectToUserString(child);
			String expectedStr = ParserUtils.toUserString(expected, false, vp);
			return FCProjectMessages.format("Validator.UnexpectedChild", actual, expectedStr);
		}

		private static String unexpectedBoundProperty(IMXMLProperty prop)
		{
			return FCProjectMessages.format("Validator.UnexpectedBoundProperty", FCProjectMessages.propertyToClassPropertyString(prop));
		}

		/**
		 * Renders the allowed extensions through FCProjectMessages.any and passes the actual
		 * extension first, then the property in class.property form.
		 */
		private static String unexpectedExtension(IMXMLProperty property, String extension, Set<String> expected)
		{
			String expectedStr = FCProjectMessages.any(expected);
			return FCProjectMessages.format("Validator.UnexpectedExtension", extension, FCProjectMessages.propertyToClassPropertyString(property), expectedStr);
		}

		private static String unexpectedPercentPropertyValue()
		{
			return FCProjectMessages.getString("Validator.UnexpectedPercentPropertyValue");
		}

		/**
		 * This is the only builder that passes true to ParserUtils.toUserString. The property
		 * appears by its bare name.
		 */
		private static String unexpectedProperty(ValidationPass vp, IMXMLProperty property, ParserUtils.Construction<IMXMLItem>[] constructions)
		{
			return FCProjectMessages.format("Validator.UnexpectedProperty", property.getPropertyName(), ParserUtils.toUserString(constructions, true, vp));
		}

		/**
		 * Formats the actual value with the expected value constructions. Both property-value
		 * handlers use this text.
		 */
		private static String unexpectedPropertyValue(ValidationPass vp, Object actualValue, ParserUtils.Construction<?>[] valueConstructions)
		{
			String actual = FCProjectMessages.designModelObjectToUserString(actualValue);
			String expected = ParserUtils.toUserString(valueConstructions, false, vp);
			return FCProjectMessages.format("Validator.UnexpectedPropertyValue", actual, expected);
		}
	}
}
