/*
 * Builds one large tree of lookahead/matcher pairs that validates a Flex project, and exposes it
 * through the public projectMatcher field, which runs from project level down through folder
 * contents, source files, MXML root tags, properties, effects and list data. Each construction
 * pairs a lookahead that selects a file, node or property with a matcher that checks it,
 * optionally under an occurrence rule. CompositeMatcher chains checks in sequence, and
 * PushScopedCheckers/PopScopedCheckers pairs bracket subtrees with scoped trackers. Fields
 * initialise in textual order, so each field uses only fields above it, except where a
 * SingletonFactory defers construction to close the visual-item cycle. Every error handler comes
 * from the single ErrorHandlers instance in err.
 */
package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.designmodel.IPrivate;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IDeclarations;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IObjectTag;
import com.adobe.flexbuilder.mxmlmodel.IOtherTag;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexide.fcproject.FCDataListUtils;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;
import com.adobe.flexide.fcproject.validator.InternalException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * Each Grammar instance builds its whole matcher tree in its field initialisers, and no field is
 * reassigned afterwards. Keep err declared above every other field: Java runs instance
 * initialisers in textual order, and nearly every later field reads a handler from it.
 */
public class Grammar
{
	// error handlers
	private ErrorHandlers err = new ErrorHandlers();
	
	/**
	 * Images, video and audio each get their own AssetFileMatcher, all reporting through the same
	 * asset handler. FXG and CSS files use dedicated matcher types, and PrivateData files get a
	 * TrivialMatcher. These matchers are bound to path patterns in commonProjectFileConstructions
	 * further down.
	 */
	private ParserUtils.Matcher<IResource> optimizedGraphicFileMatcher = new Matchers.FXGFileMatcher(err.assetFileMatcherErrorHandler);
	private ParserUtils.Matcher<IResource> imageFileMatcher = new Matchers.AssetFileMatcher(err.assetFileMatcherErrorHandler);
	private ParserUtils.Matcher<IResource> videoFileMatcher = new Matchers.AssetFileMatcher(err.assetFileMatcherErrorHandler);
	private ParserUtils.Matcher<IResource> audioFileMatcher = new Matchers.AssetFileMatcher(err.assetFileMatcherErrorHandler);
	private ParserUtils.Matcher<IResource> mainCSSFileMatcher = new Matchers.MainCSSFileMatcher(err.mainCSSFileMatcherErrorHandler);
	private ParserUtils.Matcher<IResource> privateDataFileMatcher = new ParserUtils.TrivialMatcher<IResource>(); 
	
	/**
	 * ActionScript files are checked against two node constructions. The first pairs a lookahead
	 * for classes subclassing SkinnableComponent with the skinnable-component definition matcher.
	 * The second pairs a TrivialLookahead with a TrivialMatcher as the fallback. Keep the fallback
	 * last, because its trivial lookahead does not distinguish any class.
	 */
	private ParserUtils.Matcher<IResource> asFileMatcher = new Matchers.ASFileMatcher(err.asFileMatcherErrorHandler,
		new Matchers.ASFileNodeConstruction(
			new Matchers.ASClassDefinitionSubclassLookahead("spark.components.supportClasses.SkinnableComponent"),
			new Matchers.SkinnableComponentDefinitionMatcher(err.skinnableComponentDefinitionMatcherErrorHandler)),
		new Matchers.ASFileNodeConstruction(
			// fall back to default matcher
			new ParserUtils.TrivialLookahead<>(),
			new ParserUtils.TrivialMatcher<>()));

	// max length of data field in a Developer List
	private int MAX_LIST_DATA_CELL_LENGTH = 1000;
	
	/**
	 * Placeholder variable carrying SRC_FOLDER_PATH, built with null as its first argument. It is
	 * the leading segment of most file lookaheads, so those patterns start at the source folder.
	 * anyFileInSrcFolder combines it with the '**' segment and the '.*' name pattern, and is
	 * passed to every FileReferenceCheckingMatcher as the set of files a reference may point to.
	 */
	private ValidationPass.Variable srcVariable = new ValidationPass.Variable(null, ValidationPass.VariableName.SRC_FOLDER_PATH);
	private Matchers.FileLookahead anyFileInSrcFolder = Matchers.FileLookahead.file(srcVariable, "**", ".*");
	
	/**
	 * Each entry names a declaring type and a property, with ITypeConstants.Object as the type for
	 * names listed without a specific class. Entries with a trailing false use a different
	 * constructor that takes that flag. The array is never used on its own; it is copied into the
	 * front of propertyBlacklist.
	 */
	private Matchers.IndexedPropertyLookahead[] propertyGraylist = {
		new Matchers.IndexedPropertyLookahead("spark.primitives.BitmapImage", "horizontalAlign"),
		new Matchers.IndexedPropertyLookahead("spark.primitives.BitmapImage", "scaleMode"),
		new Matchers.IndexedPropertyLookahead("spark.primitives.BitmapImage", "verticalAlign"),
		new Matchers.IndexedPropertyLookahead("flash.display.DisplayObject", "blendShader"),
		new Matchers.IndexedPropertyLookahead("flash.display.DisplayObject", "opaqueBackground"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.GroupBase", "disabledAlpha"),
		new Matchers.IndexedPropertyLookahead("spark.core.IViewport", "horizontalScrollPosition"),
		new Matchers.IndexedPropertyLookahead("spark.core.IViewport", "verticalScrollPosition"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ItemRenderer", "dragging"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ItemRenderer", "selected"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "accentColor"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "alternatingItemColors"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "backgroundAlpha"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "chromeColor"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "contentBackgroundAlpha"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "contentBackgroundColor"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "rollOverColor"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "symbolColor"),
		new Matchers.IndexedPropertyLookahead("spark.components.RichEditableText", "backgroundColor"),
		new Matchers.IndexedPropertyLookahead("spark.components.RichEditableText", "multiline"),
		new Matchers.IndexedPropertyLookahead("spark.components.SkinnableContainer", "backgroundAlpha", false),
		new Matchers.IndexedPropertyLookahead("spark.components.SkinnableContainer", "backgroundColor", false),
		new Matchers.IndexedPropertyLookahead("spark.components.Button", "emphasized"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "borderAlpha"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "borderColor"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "borderVisible"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "selectionColor"),
		new Matchers.IndexedPropertyLookahead("spark.components.RadioButton", "group"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.TextBase", "maxDisplayedLines"),
		new Matchers.IndexedPropertyLookahead("spark.components.VideoPlayer", "dropShadowVisible")
	};
	
	/**
	 * Built by the array overload of concat: the graylist entries come first, followed by the
	 * extra entries, in a new array of the same component type. The ListBase itemRenderer entry
	 * also carries a message loaded from FCProjectMessages. The result reaches every property
	 * holder in a document through fullDocumentPropertyCheckers.
	 */
	private Matchers.IndexedPropertyLookahead[] propertyBlacklist = concat(
			propertyGraylist,
			new Matchers.IndexedPropertyLookahead("spark.primitives.BitmapImage", "bitmapData"),
			new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ButtonBase", "content"),
			new Matchers.IndexedPropertyLookahead("spark.components.DataGroup", "itemRendererFunction"),
			new Matchers.IndexedPropertyLookahead("spark.primitives.Graphic", "version"),
			new Matchers.IndexedPropertyLookahead("mx.managers.ILayoutManagerClient", "initialized"),
			new Matchers.IndexedPropertyLookahead("mx.managers.ILayoutManagerClient", "nestLevel"),
			new Matchers.IndexedPropertyLookahead("mx.core.IRepeaterClient", "repeaters"),
			new Matchers.IndexedPropertyLookahead("mx.core.IUIComponent", "isPopUp"),
			new Matchers.IndexedPropertyLookahead("mx.core.IVisualElement", "owner"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "className"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "designLayer"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "document"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "implements"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "inheritingSyles"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "nonInheritingSyles"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "scrollRect"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "styleDeclaration"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "styleName"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "updateCompletePendingFlag"),
			new Matchers.IndexedPropertyLookahead("spark.components.RichEditableText", "content"),
			new Matchers.IndexedPropertyLookahead("spark.components.RichEditableText", "textFlow"),
			new Matchers.IndexedPropertyLookahead("spark.components.RichText", "textFlow"),
			new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.SkinnableComponent", "skinFactory"),
			new Matchers.IndexedPropertyLookahead("spark.components.SkinnableContainer", "mxmlContent", false),
			new Matchers.IndexedPropertyLookahead("spark.components.SkinnableContainer", "mxmlContentFactory", false),
			new Matchers.IndexedPropertyLookahead("spark.components.Application", "clipAndEnableScrolling"),
			new Matchers.IndexedPropertyLookahead("spark.components.Application", "controlBarContent"),
			new Matchers.IndexedPropertyLookahead("spark.components.Application", "controlBarLayout"),
			new Matchers.IndexedPropertyLookahead("spark.components.Application", "controlBarVisible"),
			new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "itemRenderer", FCProjectMessages.getString("Validator.Workaround.List.ItemRenderer")),
			new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "itemRendererFunction"),
			new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "layout"),
			new Matchers.IndexedPropertyLookahead("mx.states.State", "basedOn"),
			new Matchers.IndexedPropertyLookahead("mx.states.State", "overrides"),
			new Matchers.IndexedPropertyLookahead("mx.states.State", "stateGroups"),
			new Matchers.IndexedPropertyLookahead("mx.core.UIComponent", "errorString"),
			new Matchers.IndexedPropertyLookahead("mx.core.UIComponent", "repeater")
	);
	
	/**
	 * Layout and geometry properties. This array's only use is as the head of
	 * propertiesWhichMayNotBeDataBound. The name rotation appears twice because it is declared on
	 * two different types, DisplayObject and IVisualElement.
	 */
	private Matchers.IndexedPropertyLookahead[] allowedGeometryProperties = {
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "baseline"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "bottom"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "height"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "horizontalCenter"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "includeInLayout"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "left"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "right"),
		new Matchers.IndexedPropertyLookahead("flash.display.DisplayObject", "rotation"),
		new Matchers.IndexedPropertyLookahead("mx.core.IVisualElement", "rotation"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "scaleGridBottom"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "scaleGridLeft"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "scaleGridRight"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "scaleGridTop"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "top"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "transformX"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "transformY"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "verticalCenter"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "width"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "x"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "y")
	};
	
	/**
	 * The geometry list extended by concat with visual properties such as filters, fill, stroke,
	 * mask, fontFamily and skinClass. It is passed to PropertyMayNotBeDataboundChecker inside
	 * fullDocumentPropertyCheckers.
	 */
	private Matchers.IndexedPropertyLookahead[] propertiesWhichMayNotBeDataBound = concat(
			allowedGeometryProperties,
			new Matchers.IndexedPropertyLookahead("spark.components.Application", "backgroundColor"),
			new Matchers.IndexedPropertyLookahead("spark.components.DataGroup", "itemRenderer"),
			new Matchers.IndexedPropertyLookahead("flash.display.DisplayObject", "filters"),
			new Matchers.IndexedPropertyLookahead("spark.primitives.supportClasses.FilledElement", "fill"),
			new Matchers.IndexedPropertyLookahead("mx.graphics.GradientBase", "entries"),
			new Matchers.IndexedPropertyLookahead("mx.graphics.GradientEntry", "ratio"),
			new Matchers.IndexedPropertyLookahead("mx.graphics.IStroke", "weight"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "itemCreationPolicy"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "fontFamily"),
			new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "mask"),
			new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.SkinnableComponent", "skinClass"),
			new Matchers.IndexedPropertyLookahead("spark.primitives.supportClasses.StrokedElement", "stroke")
	);
	
	/**
	 * Passed to PropertyMayNotBeStateSpecificChecker for the whole document. Most entries are
	 * references: the BitmapImage, MovieClipSWFLoader, VideoDisplay and VideoPlayer sources,
	 * DataGroup itemRenderer and skinClass. The rest are id, the State name and UIComponent
	 * states.
	 */
	private Matchers.IndexedPropertyLookahead[] propertiesWhichMayNotBeStateful = {
		new Matchers.IndexedPropertyLookahead("spark.primitives.BitmapImage", "source"),
		new Matchers.IndexedPropertyLookahead("spark.components.DataGroup", "itemRenderer"),
		new Matchers.IndexedPropertyLookahead("mx.controls.MovieClipSWFLoader", "source"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "id"), 
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.SkinnableComponent", "skinClass"),
		new Matchers.IndexedPropertyLookahead("mx.states.State", "name"),
		new Matchers.IndexedPropertyLookahead("mx.core.UIComponent", "states"),
		new Matchers.IndexedPropertyLookahead("spark.components.VideoDisplay", "source"),
		new Matchers.IndexedPropertyLookahead("spark.components.VideoPlayer", "source")
	};
	
	/**
	 * Passed to PropertyOnlyAllowedOnRootChecker. It covers states and transitions, plus
	 * clipAndEnableScrolling on item renderers, skins and Group. The Group entry uses the
	 * constructor with the false flag, as the SkinnableContainer entries above do.
	 */
	private Matchers.IndexedPropertyLookahead[] propertiesOnlyOnRoot = {
		new Matchers.IndexedPropertyLookahead("mx.core.UIComponent", "states"),
		new Matchers.IndexedPropertyLookahead("mx.core.UIComponent", "transitions"),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ItemRenderer", "clipAndEnableScrolling"),
		new Matchers.IndexedPropertyLookahead("spark.components.Group", "clipAndEnableScrolling", false),
		new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.Skin", "clipAndEnableScrolling")
	};

	/**
	 * Only width and height are handed to PropertyWithinRangeChecker in the full-document
	 * checkers.
	 */
	private Matchers.IndexedPropertyLookahead[] percentableProperties = {
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "width"),
		new Matchers.IndexedPropertyLookahead(ITypeConstants.Object, "height"),		
	};
	
	/**
	 * Used only by commonRootPropertyCheckers, where it is added to a root holder's checks through
	 * its own PropertyMayNotBeStateSpecificChecker.
	 */
	private Matchers.IndexedPropertyLookahead[] rootPropertiesWhichMayNotBeStateful = {
		new Matchers.IndexedPropertyLookahead("mx.core.UIComponent", "currentState")
	};
	
	/**
	 * Applied only inside customComponentConstruction, where it bars a Group's mxmlContent on
	 * instances of project components.
	 */
	private Matchers.IndexedPropertyLookahead[] customCompPropertiesBlacklist = {
		new Matchers.IndexedPropertyLookahead("spark.components.Group", "mxmlContent")
	};
	
	/**
	 * Added to the root checkers of skin files and item renderer files only. Custom component
	 * roots and the main application root do not receive this blacklist.
	 */
	private Matchers.IndexedPropertyLookahead[] rootWithImmutableStatesPropertyBlacklist = {
		new Matchers.IndexedPropertyLookahead("mx.core.UIComponent", "currentState")
	};
	
	/**
	 * Extensions are lower case and have no leading dot. imageExtensions serves BitmapImage
	 * sources and IMAGE list columns, soundExtensions serves SoundEffect, swfExtensions serves
	 * MovieClipSWFLoader, and videoExtensions serves VideoPlayer and VideoDisplay. Each array is
	 * handed to a FileReferenceCheckingMatcher.
	 */
	private String[] imageExtensions = { "gif", "jpg", "jpeg", "png" };
	private String[] soundExtensions = { "mp3" };
	private String[] swfExtensions = { "swf" };
	private String[] videoExtensions = { "flv", "f4v" };

	// Effects
	
	private ParserUtils.Matcher<IMXMLItem> commonLeafEffectMatcher = new ParserUtils.TrivialMatcher<IMXMLItem>();
	
	/**
	 * Added to the basic, sound, Animate and AnimateColor effects when they appear inside a track
	 * Parallel (see leafEffectConstructions). Their target or targets property falls under rule
	 * ANY. Any bound target must pass TargetWhichMatchesTrackTargetLookahead, which sits alongside
	 * the TrackTargetTracker pushed by commonTrackMatcherStart.
	 */
	private ParserUtils.Matcher<IMXMLItem> commonLeafEffectWhichMustInheritTargetMatcher = propertyHolderWithAllPropertiesMatched(
			targetOrTargetsPropertyConstruction(ParserUtils.OccurrenceRule.ANY,
					new Matchers.BindingTargetInfoConstruction(new Matchers.TargetWhichMatchesTrackTargetLookahead())
				),
				Matchers.anyNode);
	
	/**
	 * Children allowed in a Sequence: Fade under rule ONE, and RemoveAction and SetAction each
	 * under ONE_OR_ZERO. RemoveAction and SetAction bind their targets property to standard effect
	 * targets. SetAction's property value must be one of the strings visible or alpha:
	 * property="alpha" passes the string check, property="x" does not.
	 */
	private Matchers.NodeConstruction[] sequenceChildConstructions = {
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.effects.Fade"),
					commonLeafEffectMatcher, ParserUtils.OccurrenceRule.ONE),
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.effects.RemoveAction"),
					new ParserUtils.CompositeMatcher(
							propertyHolderWithAllPropertiesMatched(
									targetsPropertyConstruction(new Matchers.BindingTargetInfoConstruction(new Matchers.NodeConstruction(new Matchers.StandardEffectTargetLookahead()))),
									Matchers.anyNode),
							commonLeafEffectMatcher),
					ParserUtils.OccurrenceRule.ONE_OR_ZERO),
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.effects.SetAction"),
					new ParserUtils.CompositeMatcher(
							propertyHolderWithAllPropertiesMatched(
									targetsPropertyConstruction(new Matchers.BindingTargetInfoConstruction(new Matchers.NodeConstruction(new Matchers.StandardEffectTargetLookahead()))),
									propertyWhoseValueIsString("property", ParserUtils.OccurrenceRule.ONE, "visible", "alpha"),
									Matchers.anyNode),
							commonLeafEffectMatcher),
					ParserUtils.OccurrenceRule.ONE_OR_ZERO)
	};
	
	/**
	 * Animate requires a motionPaths property (rule ONE) whose value is a Vector of
	 * SimpleMotionPath children under ONE_OR_MORE. Its lookahead and matcher are reused separately
	 * below, wrapped with extra matchers for the Parallel-child and track contexts.
	 */
	private Matchers.NodeConstruction commonAnimateConstruction = new Matchers.NodeConstruction(
			new Matchers.InstanceExactASClassLookahead("spark.effects.Animate"),
			new ParserUtils.CompositeMatcher(
				propertyHolderWithAllPropertiesMatched(
					propertyWhoseValueIsNode("motionPaths", new Matchers.NodeConstruction[] {
							vectorWithChildren(new Matchers.NodeConstruction(
									new Matchers.InstanceExactASClassLookahead("spark.effects.animation.SimpleMotionPath"),
									new ParserUtils.TrivialMatcher(),
									ParserUtils.OccurrenceRule.ONE_OR_MORE)) }, ParserUtils.OccurrenceRule.ONE),
					Matchers.anyNode),
				commonLeafEffectMatcher));
	
	/**
	 * Same shape as Animate, with different occurrence rules: motionPaths is ONE_OR_ZERO rather
	 * than ONE, and the SimpleMotionPath children are ANY rather than ONE_OR_MORE.
	 */
	private Matchers.NodeConstruction commonAnimateColorConstruction = new Matchers.NodeConstruction(
			new Matchers.InstanceExactASClassLookahead("spark.effects.AnimateColor"),
			new ParserUtils.CompositeMatcher(
				propertyHolderWithAllPropertiesMatched(
					propertyWhoseValueIsNode("motionPaths", new Matchers.NodeConstruction[] {
							vectorWithChildren(new Matchers.NodeConstruction(
									new Matchers.InstanceExactASClassLookahead("spark.effects.animation.SimpleMotionPath"),
									new ParserUtils.TrivialMatcher(),
									ParserUtils.OccurrenceRule.ANY)) }, ParserUtils.OccurrenceRule.ONE_OR_ZERO),
					Matchers.anyNode),
				commonLeafEffectMatcher));
	
	// Used as finalMatcher for effects which are a child of "Parallel"
	private ParserUtils.Matcher<IMXMLItem> propertyAnimationParallelChildEffect =
		new Matchers.PropertyHolderMatcher(new Matchers.PHPropertyChecker[] {
				new Matchers.GlobalPropertiesRulesChecker(
						new Matchers.PropertyBlacklistChecker(err.propertyBlacklistCheckerErrorHandler,
								new Matchers.IndexedPropertyLookahead[]{
											new Matchers.IndexedPropertyLookahead("mx.effects.IEffect", "startDelay"),
											new Matchers.IndexedPropertyLookahead("mx.effects.IEffect", "duration"),
											new Matchers.IndexedPropertyLookahead("mx.effects.IEffect", "repeatCount"),
											new Matchers.IndexedPropertyLookahead("mx.effects.IEffect", "repeatDelay")
								}))
		},
		null
	);
			
	// "Parallel" whose children are Animate/AnimateColor effects
	private Matchers.NodeConstruction[] leafOnlyEffectConstructions = {
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("mx.effects.Parallel"),
					new ParserUtils.CompositeMatcher(
						propertyHolderWithAllPropertiesMatched(
							propertyWhoseValueIsArrayWithChildren("children", // property name
									ParserUtils.OccurrenceRule.ONE_OR_ZERO,
									new Matchers.NodeConstruction(commonAnimateConstruction.getLookahead(), new ParserUtils.CompositeMatcher(commonAnimateConstruction.getMatcher(), propertyAnimationParallelChildEffect), ParserUtils.OccurrenceRule.ONE_OR_ZERO),
									new Matchers.NodeConstruction(commonAnimateColorConstruction.getLookahead(), new ParserUtils.CompositeMatcher(commonAnimateColorConstruction.getMatcher(), propertyAnimationParallelChildEffect), ParserUtils.OccurrenceRule.ONE_OR_ZERO)),
						targetOrTargetsPropertyConstruction(ParserUtils.OccurrenceRule.ONE, new Matchers.BindingTargetInfoConstruction(new Matchers.NodeConstruction(new Matchers.PropertyEffectTargetLookahead()))),
						Matchers.anyNode
					),
					commonLeafEffectMatcher
			))
	};
	
	/**
	 * Top-level leaf effects sharing one lookahead over seven exact classes. Fade and SetAction
	 * also appear among the Sequence children, where sequenceChildConstructions checks them with
	 * its own rules.
	 */
	private Matchers.NodeConstruction basicEffectsConstruction = new Matchers.NodeConstruction(
		new Matchers.InstanceExactASClassLookahead("spark.effects.Move",
										  "spark.effects.Resize",
										  "spark.effects.Rotate",
										  "spark.effects.Fade",
										  "spark.effects.SetAction",
										  "spark.effects.CallAction",
										  "spark.effects.Rotate3D"),
			 // common to all leaf effects
		commonLeafEffectMatcher);
	
	/**
	 * A SoundEffect source must reference an mp3 file and is allowed only as a NONEMBED reference.
	 * The source property itself falls under rule ANY.
	 */
	private Matchers.NodeConstruction soundEffectConstruction = new Matchers.NodeConstruction(
			new Matchers.InstanceExactASClassLookahead("mx.effects.SoundEffect"),
			new ParserUtils.CompositeMatcher(
					propertyHolderWithAllPropertiesMatched(
						propertyWithOneValueMatcher("source",
							new Matchers.FileReferenceCheckingMatcher(err.fileReferenceCheckingMatcherErrorHandler, EnumSet.of(Matchers.FileReferenceType.NONEMBED), soundExtensions, anyFileInSrcFolder),
						 ParserUtils.OccurrenceRule.ANY),
						 Matchers.anyNode),
				 commonLeafEffectMatcher));
	
	/**
	 * Sequence takes an optional target or targets bound to a Group or DesignLayer, a required
	 * children array drawn from sequenceChildConstructions, and anyNode for the rest. Unlike the
	 * other leaf effects, leafEffectConstructions does not combine it with
	 * commonLeafEffectWhichMustInheritTargetMatcher.
	 */
	private Matchers.NodeConstruction sequenceConstruction = new Matchers.NodeConstruction(
			new Matchers.InstanceExactASClassLookahead("mx.effects.Sequence"),
			new ParserUtils.CompositeMatcher(
					new Matchers.PropertyHolderMatcher(new Matchers.PHPropertyChecker[] {
							new Matchers.AllPropertyMatchingPHPropertyChecker(err.matchAllPropertiesErrorHandler,
									new Matchers.NodeConstruction[] {
										targetOrTargetsPropertyConstruction(ParserUtils.OccurrenceRule.ONE_OR_ZERO, new Matchers.BindingTargetInfoConstruction(new Matchers.NodeConstruction(new Matchers.InstanceExactASClassLookahead("spark.components.Group", "mx.core.DesignLayer")))),
										propertyWhoseValueIsArrayWithChildren("children", ParserUtils.OccurrenceRule.ONE, sequenceChildConstructions),
										Matchers.anyNode
									}
							),
						}, err.matchAllChildrenErrorHandler),
					commonLeafEffectMatcher)
			);
	
	/**
	 * Six entries. First comes the leaf Parallel from leafOnlyEffectConstructions, whose Animate
	 * and AnimateColor children also pass through propertyAnimationParallelChildEffect, which
	 * blacklists startDelay, duration, repeatCount and repeatDelay on them. Then come the basic,
	 * sound, Animate and AnimateColor effects, each keeping its lookahead and adding the
	 * inherited-target check. Sequence is last.
	 */
	private Matchers.NodeConstruction[] leafEffectConstructions = concat(
			leafOnlyEffectConstructions,
			new Matchers.NodeConstruction(basicEffectsConstruction.getLookahead(), new ParserUtils.CompositeMatcher(basicEffectsConstruction.getMatcher(), commonLeafEffectWhichMustInheritTargetMatcher)),
			new Matchers.NodeConstruction(soundEffectConstruction.getLookahead(), new ParserUtils.CompositeMatcher(soundEffectConstruction.getMatcher(), commonLeafEffectWhichMustInheritTargetMatcher)),
			new Matchers.NodeConstruction(commonAnimateConstruction.getLookahead(), new ParserUtils.CompositeMatcher(commonAnimateConstruction.getMatcher(), commonLeafEffectWhichMustInheritTargetMatcher)),
			new Matchers.NodeConstruction(commonAnimateColorConstruction.getLookahead(), new ParserUtils.CompositeMatcher(commonAnimateColorConstruction.getMatcher(), commonLeafEffectWhichMustInheritTargetMatcher)),
			sequenceConstruction
		);
	
	/**
	 * Opens the scope for one track. It pushes a TrackTargetTracker, then requires exactly one
	 * target or targets property whose bound node passes StandardEffectTargetLookahead and is then
	 * given to TrackTargetMatcher. It must stay paired with commonTrackMatcherEnd, which pops that
	 * one checker.
	 */
	private ParserUtils.Matcher<IMXMLItem> commonTrackMatcherStart =		
		new ParserUtils.CompositeMatcher<IMXMLItem>(
				new ParserUtils.PushScopedCheckers<IMXMLItem>(new Matchers.TrackTargetTracker()),
				propertyHolderWithAllPropertiesMatched(
						targetOrTargetsPropertyConstruction(ParserUtils.OccurrenceRule.ONE, new Matchers.BindingTargetInfoConstruction(
								new Matchers.BindingTargetInfoNodeLookahead(new Matchers.StandardEffectTargetLookahead()),
								new Matchers.TrackTargetMatcher()))
						, Matchers.anyNode)
				);
	
	/**
	 * Pops exactly the single checker pushed by commonTrackMatcherStart; the count must change if
	 * that push changes.
	 */
	private ParserUtils.Matcher<IMXMLItem> commonTrackMatcherEnd = new ParserUtils.PopScopedCheckers<IMXMLItem>(1);
	
	/**
	 * A Parallel used as a track. It has an optional children property holding an array of any of
	 * the leaf effects, and unmatched children are reported through the incompatible-effect
	 * handler. Unlike most holders here, its list does not end with anyNode; the only other entry
	 * is a construction selecting target and targets.
	 */
	private Matchers.NodeConstruction parallelTrackConstruction = new Matchers.NodeConstruction(
			new Matchers.InstanceExactASClassLookahead("mx.effects.Parallel"),
			propertyHolderWithAllPropertiesMatched(
					propertyWhoseValueIsNode("children",
						new Matchers.NodeConstruction[] {
							arrayWithChildren(
									err.matchCompatibleEffectComponentErrorHandler,
									// any of the leaf effects
									new Matchers.SelectNodeConstruction(ParserUtils.OccurrenceRule.ANY, leafEffectConstructions)
							)
						},
						ParserUtils.OccurrenceRule.ONE_OR_ZERO
						),
						new Matchers.NodeConstruction(new Matchers.PropertyLookahead("target", "targets"))));
	
	/**
	 * Every track kind is rebuilt with its own lookahead and a matcher wrapped between
	 * commonTrackMatcherStart and commonTrackMatcherEnd, so the track scope brackets each track's
	 * checks. For example, the Sequence entry becomes start, sequence matcher, end. The six inputs
	 * are gathered with the single-first overload of concat.
	 */
	private Matchers.NodeConstruction[] trackConstructions = CollectionsUtil.map(concat(
				basicEffectsConstruction,
				soundEffectConstruction,
				commonAnimateConstruction,
				commonAnimateColorConstruction,
				sequenceConstruction,
				parallelTrackConstruction
			),
			new CollectionsUtil.IMapFunction<Matchers.NodeConstruction, Matchers.NodeConstruction>() {
				// Keeps the input's lookahead, so which nodes count as this track is unchanged;
				// only the matcher gains the scope bracket.
				public Matchers.NodeConstruction apply(final Matchers.NodeConstruction input) {
					return new Matchers.NodeConstruction(input.getLookahead(),
							new ParserUtils.CompositeMatcher(commonTrackMatcherStart, input.getMatcher(), commonTrackMatcherEnd));	
				}
			}).toArray(new Matchers.NodeConstruction[0]);
	
	/**
	 * Admits repeatCount and repeatDelay on the outer Parallel of a transition or action sequence,
	 * with a TrivialMatcher as their check.
	 */
	private Matchers.NodeConstruction commonMainParallelProperties = new Matchers.NodeConstruction(
			new Matchers.PropertyLookahead("repeatCount", "repeatDelay"),
			new ParserUtils.TrivialMatcher());
	
	/**
	 * Checks one Transition. It pushes two trackers, runs NoStatefulDescendantsMatcher and
	 * TransitionFromAndToStateChecker, and requires any effect value to be a Parallel. That
	 * Parallel's children array holds trackConstructions, and its other properties meet
	 * commonMainParallelProperties. The closing PopScopedCheckers(2) must match the two trackers
	 * pushed first.
	 */
	private ParserUtils.Matcher<IMXMLItem> transitionMatcher = new ParserUtils.CompositeMatcher<IMXMLItem>(
			new ParserUtils.PushScopedCheckers<IMXMLItem>(
				new Matchers.NoBindingsExceptWhitelistTracker(err.noBindingsExceptWhitelistErrorHandler),
				new Matchers.TimelineTrackTargetsTracker(err.timelineTrackTargetsTrackerErrorHandler)),
			new Matchers.NoStatefulDescendantsMatcher(err.noStatefulDescendentsErrorHandler),
			new Matchers.PropertyHolderMatcher(
					new Matchers.PHPropertyChecker[] {
							new Matchers.TransitionFromAndToStateChecker(err.transitionFromAndToStateCheckerErrorHandler),
							new Matchers.AllPropertyMatchingPHPropertyChecker(err.matchAllPropertiesErrorHandler,
								new Matchers.NodeConstruction[] {
									propertyWhoseValueIsNode("effect", new Matchers.NodeConstruction[]{
										new Matchers.NodeConstruction(
											new Matchers.InstanceExactASClassLookahead("mx.effects.Parallel"),
											new Matchers.NodeAllChildrenMatcher(err.matchAllChildrenErrorHandler,
												new Matchers.NodeConstruction[] {
													propertyWhoseValueIsArrayWithChildren("children", ParserUtils.OccurrenceRule.ONE_OR_ZERO,
															err.propertyValueMatcherErrorHandler,
															err.matchCompatibleEffectComponentErrorHandler,
															trackConstructions
													),
													commonMainParallelProperties
												}
											), ParserUtils.OccurrenceRule.ONE
										)
										}, ParserUtils.OccurrenceRule.ONE_OR_ZERO),
										Matchers.anyNode
									})
							},
						err.matchAllChildrenErrorHandler),
			new ParserUtils.PopScopedCheckers<IMXMLItem>(2));
	
	/**
	 * Value of a transitions property: an Array whose children are Transition instances, each
	 * checked by transitionMatcher.
	 */
	private Matchers.NodeConstruction[] transitionsValueConstructions = {
			arrayWithChildren(
					new Matchers.NodeConstruction(
							new Matchers.InstanceExactASClassLookahead("mx.states.Transition"),
							transitionMatcher))		
	};
	
	/**
	 * Checks a Parallel found in Declarations. It pushes the same two trackers and applies the
	 * same descendant rule as transitionMatcher, but the Parallel needs an id under rule ONE,
	 * which goes to the id whitelist. A children value that is not a matching array reports
	 * through the visual-component handler. It pops exactly the two trackers it pushed.
	 */
	private ParserUtils.Matcher<IMXMLItem> actionSequenceMatcher = new ParserUtils.CompositeMatcher<IMXMLItem>(
			new ParserUtils.PushScopedCheckers<IMXMLItem>(
					new Matchers.NoBindingsExceptWhitelistTracker(err.noBindingsExceptWhitelistErrorHandler),
					new Matchers.TimelineTrackTargetsTracker(err.timelineTrackTargetsTrackerErrorHandler)),
			new Matchers.NoStatefulDescendantsMatcher(err.noStatefulDescendentsErrorHandler),
			new Matchers.NodeAllChildrenMatcher(err.matchAllChildrenErrorHandler,
					new Matchers.NodeConstruction[] {
						propertyWhoseValueIsArrayWithChildren("children", ParserUtils.OccurrenceRule.ONE_OR_ZERO,					
								err.propertyValueMatcherCompatibleVisualComponentErrorHandler,
								err.matchCompatibleEffectComponentErrorHandler,	
								trackConstructions
						),
						idProperty(ParserUtils.OccurrenceRule.ONE),
						commonMainParallelProperties
					}
			),
			new ParserUtils.PopScopedCheckers<IMXMLItem>(2));
	
	// Effects end
	
	private ParserUtils.ILazyReference<ParserUtils.Matcher<IMXMLItem>> commonVisualCompMatcher = new ParserUtils.SingletonFactory<ParserUtils.Matcher<IMXMLItem>>() {
				@Override
				protected ParserUtils.Matcher<IMXMLItem> newInstance() {
					// Built on first use instead of during field initialisation.
					// commonNonRootVisualPropertyCheckers is declared further down and would not
					// yet be assigned here. Through mxmlContent it leads back to
					// concreteVisualItemConstructions, which uses this matcher, so the deferral
					// breaks that cycle.
					return new Matchers.PropertyHolderMatcher(commonNonRootVisualPropertyCheckers,
							err.matchAllChildrenErrorHandler);		
				}};
	
	/**
	 * Used when skinClass is set. The skin class reference is checked, inheriting text styles are
	 * rejected, and then the common visual checks run. It is also the final matcher for project
	 * SkinnableComponent subclasses at the end of concreteVisualItemConstructions.
	 */
	private ParserUtils.CompositeMatcher<IMXMLItem> skinnableComponentWithSkinClassMatcher =
		new ParserUtils.CompositeMatcher<IMXMLItem>(
			propertyHolderWithAllPropertiesMatched(
				propertyWithOneValueMatcher("skinClass", new Matchers.SkinClassCheckingPropertyValueMatcher(err.projectMXMLClassReferencePropertyValueMatcherErrorHandler, err.skinClassCheckingPropertyValueMatcherErrorHandler), ParserUtils.OccurrenceRule.ONE),				
				rejectInheritingTextStyles(),
				Matchers.anyNode
			),
			commonVisualCompMatcher);		
	
	/**
	 * Both branches end in commonVisualCompMatcher. The skinClass branch is listed first because
	 * the second branch's TrivialLookahead does not look at properties.
	 */
	private ParserUtils.Matcher<IMXMLItem> commonSkinnableCompMatcher =
			new ParserUtils.SelectMatcher<IMXMLItem>(new Matchers.NodeConstruction[] {
				// if "skinClass" is set, the skin class is checked as well
				new Matchers.NodeConstruction(new Matchers.PropertyHolderAndPropertyLookahead(
					new Matchers.PropertyLookahead[] { new Matchers.PropertyLookahead("skinClass") }), skinnableComponentWithSkinClassMatcher),
				
				new Matchers.NodeConstruction(new ParserUtils.TrivialLookahead(), commonVisualCompMatcher)});			
	
	/**
	 * Shared by customComponentConstruction, skinnableContainerContentGroupConstruction and
	 * SkinPartIdChecker, so changing its arguments changes all three.
	 */
	private Matchers.NodeLookahead customComponentLookahead = new Matchers.CustomComponentInstanceLookahead(false, true, true, "spark.components.Group");
	
	/**
	 * Only HorizontalLayout, VerticalLayout and TileLayout are accepted as layout values, both by
	 * Group and by a List's DataGroup.
	 */
	private Matchers.NodeConstruction[] layoutConstructions = { 
		new Matchers.NodeConstruction(new Matchers.InstanceExactASClassLookahead("spark.layouts.HorizontalLayout", "spark.layouts.VerticalLayout", "spark.layouts.TileLayout"))
	};
	
	/**
	 * A List's dataGroup skin part. itemRenderer must reference a project MXML class,
	 * clipAndEnableScrolling must be the string true, and layout must come from
	 * layoutConstructions under ONE_OR_MORE. Scroll bars reuse its lookahead to recognise a valid
	 * viewport binding.
	 */
	private Matchers.NodeConstruction listDataGroupConstruction = 
		new Matchers.NodeConstruction(
			new Matchers.InstanceExactASClassLookahead("spark.components.DataGroup"),
			new ParserUtils.CompositeMatcher(
				new Matchers.SkinPartMatcher(err.skinPartMatcherErrorHandler, "spark.components.List", "dataGroup"),
				propertyHolderWithAllPropertiesMatched(
					propertyWithOneValueMatcher("itemRenderer", new Matchers.ProjectMXMLClassReferencePropertyValueMatcher(err.projectMXMLClassReferencePropertyValueMatcherErrorHandler), ParserUtils.OccurrenceRule.ONE),
					propertyWhoseValueIsString("clipAndEnableScrolling", ParserUtils.OccurrenceRule.ONE, "true"),
					propertyWhoseValueIsNode("layout", layoutConstructions, ParserUtils.OccurrenceRule.ONE_OR_MORE),
					rejectInheritingTextStyles(),
					Matchers.anyNode
				),
				commonVisualCompMatcher
			)
		);
	
	/**
	 * Instances of project components based on Group. mxmlContent is blacklisted on them,
	 * inheriting text styles are rejected, and then the common visual checks apply.
	 * skinnableContainerContentGroupConstruction reuses this matcher after its own
	 * clipAndEnableScrolling check.
	 */
	private Matchers.NodeConstruction customComponentConstruction = new Matchers.NodeConstruction(
			customComponentLookahead,
			new ParserUtils.CompositeMatcher(
					new Matchers.PropertyHolderMatcher(new Matchers.PHPropertyChecker[] {
							new Matchers.GlobalPropertiesRulesChecker(
									new Matchers.PropertyBlacklistChecker(err.propertyBlacklistCheckerErrorHandler, customCompPropertiesBlacklist)
							),
					}, err.matchAllChildrenErrorHandler),
					
					propertyHolderWithNoInheritingTextStyles(),				
					commonVisualCompMatcher
			));		
	
	/**
	 * A custom component instance whose id is contentGroup. It must set clipAndEnableScrolling to
	 * the string true and then passes through customComponentConstruction's matcher. It is listed
	 * before customComponentConstruction in concreteVisualItemConstructions because both accept
	 * custom component instances.
	 */
	private Matchers.NodeConstruction skinnableContainerContentGroupConstruction = 
		new Matchers.NodeConstruction(
				new ParserUtils.CompositeLookahead(new Matchers.NodeLookahead[] { customComponentLookahead, new Matchers.MXMLIdLookahead("contentGroup") }),
				new ParserUtils.CompositeMatcher(
					propertyHolderWithAllPropertiesMatched(
							propertyWhoseValueIsString("clipAndEnableScrolling", ParserUtils.OccurrenceRule.ONE, "true"),
							Matchers.anyNode
					),
					customComponentConstruction.getMatcher()
			)
		);
	
	/**
	 * Design layers are selected by the IDesignLayer model class together with the resolved MXML
	 * 2009 design-layer tag. Their matcher is built lazily because it reads
	 * visualItemConstructions, declared later, which contains this very construction. That
	 * self-reference lets a design layer hold other design layers as well as concrete items and
	 * private attributes.
	 */
	private Matchers.NodeConstruction designLayerConstruction =
		new Matchers.NodeConstruction(
				new Matchers.NodeDMClassAndTagLookahead(IDesignLayer.class, getMXMLLanguage().resolveDesignLayer(), FCProjectMessages.getString("Validator.Lookahead.DesignLayer")),
				new ParserUtils.SingletonFactory<ParserUtils.Matcher<IMXMLItem>>() {
							@Override
							protected ParserUtils.Matcher<IMXMLItem> newInstance() {
								return new Matchers.PropertyHolderMatcher(commonNonRootVisualPropertyCheckers,
										concat(visualItemConstructions, new Matchers.NodeConstruction[] { Matchers.anyPrivateAttribute }),
										err.matchCompatibleVisualComponentErrorHandler);
							}}
				);
			
	/**
	 * Blacklists only labelField and labelFunction; every child passes anyNode, and no child error
	 * handler is given. It is passed to DevListCheckingListInstanceMatcher for List and the other
	 * list controls, and again in isDesignerListInstance.
	 */
	private ParserUtils.Matcher<IMXMLItem> commonListBaseMatcher = propertyHolderWithGlobalRulesChecker(
			new Matchers.PropertyBlacklistChecker(err.listPropertyBlacklistCheckerErrorHandler, new Matchers.IndexedPropertyLookahead[]{
					new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "labelField"),
					new Matchers.IndexedPropertyLookahead("spark.components.supportClasses.ListBase", "labelFunction")
			}));
	
	// Concrete visual items, such as Group or Button
	private Matchers.NodeConstruction[] concreteVisualItemConstructions = {
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.Group"),
					new ParserUtils.CompositeMatcher(
							propertyHolderWithNoInheritingTextStyles(),
							propertyHolderWithAllPropertiesMatched(
									propertyWhoseValueIsNode("layout", layoutConstructions, ParserUtils.OccurrenceRule.ANY),
									Matchers.anyNode								
							),
							commonVisualCompMatcher)
			),
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.primitives.Rect", "spark.primitives.Ellipse", "spark.primitives.Path", "spark.primitives.Line"),
					commonVisualCompMatcher
			),						
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.RichText"),
					new ParserUtils.CompositeMatcher(
							propertyHolderWithAllPropertiesMatched(					
									new Matchers.NodeConstruction(new Matchers.PropertyLookahead("content"), new Matchers.VirtualNodeMatcher(err.virtualNodeMatcherErrorHandler, false)),
							Matchers.anyNode),
							commonVisualCompMatcher
					)
			),
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.Button", "spark.components.HSlider", "spark.components.VSlider", "spark.components.TextInput", "spark.components.NumericStepper"),
					commonSkinnableCompMatcher
			),	
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.List"),
					new ParserUtils.CompositeMatcher(
							new Matchers.DevListCheckingListInstanceMatcher(err.listInstanceErrorHandler, commonListBaseMatcher, true),
							commonSkinnableCompMatcher
					)
			),
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.ComboBox", "spark.components.DropDownList", "spark.components.TabBar", "spark.components.ButtonBar"),
					new ParserUtils.CompositeMatcher(
							new Matchers.DevListCheckingListInstanceMatcher(err.listInstanceErrorHandler, commonListBaseMatcher, false),								
							commonSkinnableCompMatcher
					)
			),
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.CheckBox", "spark.components.RadioButton", "spark.components.ToggleButton"),
					new ParserUtils.CompositeMatcher(
							new Matchers.PropertyHolderMatcher(
									new Matchers.PHPropertyChecker[] {
										new Matchers.PropertyMustBeSetInAllOrNoStatesChecker(err.propertyMustBeSetInAllOrNoStatesCheckerErrorHandler, "selected")
									},
									err.matchAllChildrenErrorHandler
							),
							commonSkinnableCompMatcher
					)
			),
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.HScrollBar", "spark.components.VScrollBar"),
					new ParserUtils.CompositeMatcher(
							propertyHolderWithAllPropertiesMatched(
								propertyWithOneValueMatcher("viewport", new Matchers.BindingTargetMatchingPropertyValueMatcher(err.bindingTargetMatcherErrorHandler, false, new Matchers.BindingTargetInfoConstruction[] {
										new Matchers.BindingTargetInfoConstruction(new Matchers.NodeConstruction(listDataGroupConstruction.getLookahead(), new ParserUtils.TrivialMatcher())), 
										new Matchers.BindingTargetInfoConstruction(new Matchers.NodeConstruction(skinnableContainerContentGroupConstruction.getLookahead(), new ParserUtils.TrivialMatcher()))
								}), ParserUtils.OccurrenceRule.ANY),
								Matchers.anyNode
							),
							commonSkinnableCompMatcher
					)
			),
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.components.SkinnableContainer"),
					new ParserUtils.CompositeMatcher(
							propertyHolderWithAllPropertiesMatched(
									propertyWithOneValueMatcher("skinClass", new Matchers.SkinClassCheckingPropertyValueMatcher(err.projectMXMLClassReferencePropertyValueMatcherErrorHandler, err.skinClassCheckingPropertyValueMatcherErrorHandler),				
									ParserUtils.OccurrenceRule.ONE), Matchers.anyNode
							),
							commonVisualCompMatcher)
			),
			
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("spark.primitives.BitmapImage"),
						new ParserUtils.CompositeMatcher(
							propertyHolderWithAllPropertiesMatched(				
									propertyWithOneValueMatcher("source", 						
									new Matchers.FileReferenceCheckingMatcher(err.fileReferenceCheckingMatcherErrorHandler, EnumSet.of(Matchers.FileReferenceType.EMBED, Matchers.FileReferenceType.NONEMBED), imageExtensions, anyFileInSrcFolder), 
									ParserUtils.OccurrenceRule.ANY)
									,Matchers.anyNode
							),						
							commonVisualCompMatcher
					)
				),
					
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead("mx.controls.MovieClipSWFLoader"),
					new ParserUtils.CompositeMatcher(
						propertyHolderWithAllPropertiesMatched(				
								// embedded swfs are *not* permitted here
								propertyWithOneValueMatcher("source", 						
										new Matchers.FileReferenceCheckingMatcher(err.fileReferenceCheckingMatcherErrorHandler, EnumSet.of(Matchers.FileReferenceType.NONEMBED), swfExtensions, anyFileInSrcFolder), 
												ParserUtils.OccurrenceRule.ANY),
												Matchers.anyNode),
								commonVisualCompMatcher												
						)
				),
						
			new Matchers.NodeConstruction(
						new Matchers.InstanceExactASClassLookahead("spark.components.VideoPlayer", "spark.components.VideoDisplay"),
						new ParserUtils.CompositeMatcher(
								propertyHolderWithAllPropertiesMatched(				
									// only non-embedded flv/f4v files are permitted here
									propertyWithOneValueMatcher("source", 						
											new Matchers.FileReferenceCheckingMatcher(err.fileReferenceCheckingMatcherErrorHandler, EnumSet.of(Matchers.FileReferenceType.NONEMBED), videoExtensions, anyFileInSrcFolder), 
													ParserUtils.OccurrenceRule.ANY)
												,Matchers.anyNode
								),
								commonVisualCompMatcher)
								),
								listDataGroupConstruction,
								new Matchers.NodeConstruction(
										new Matchers.InstanceExactASClassLookahead("spark.components.RichEditableText"),
										new ParserUtils.CompositeMatcher(
											new Matchers.SkinPartMatcher(err.skinPartMatcherErrorHandler, "spark.components.TextInput", "textDisplay"),
											commonVisualCompMatcher				
										)
								),
								skinnableContainerContentGroupConstruction,										
								customComponentConstruction,
								
								new Matchers.NodeConstruction(
										new Matchers.OptimizedGraphicInstanceLookahead(),
										commonVisualCompMatcher								
								),
								
							new Matchers.NodeConstruction(
									new Matchers.CustomComponentInstanceLookahead(true, false, false, "spark.components.supportClasses.SkinnableComponent"),
									new ParserUtils.CompositeMatcher(
											new Matchers.CompatibleSkinnableComponentInstanceMatcher(err.compatibleSkinnableComponentInstanceMatcherErrorHandler),
											skinnableComponentWithSkinClassMatcher									
									)
							)
					
		};
	
	/**
	 * Design layer first, then every concrete visual item. These are: Group with a layout; graphic
	 * primitives; RichText with virtual content; skinnable controls; List and the other list
	 * controls; toggles whose selected is set in all or no states; scroll bars whose viewport
	 * binds to a list data group or content group; SkinnableContainer with a required skinClass;
	 * and BitmapImage, MovieClipSWFLoader and video sources checked by extension. Then come the
	 * DataGroup and RichEditableText skin parts, content groups, custom components, FXG graphics
	 * and SkinnableComponent subclasses. Used for root content and inside design layers.
	 */
	private Matchers.NodeConstruction[] visualItemConstructions = concat(designLayerConstruction, concreteVisualItemConstructions);
			
	/**
	 * Non-root content is either an Array of concrete items or a single concrete item directly.
	 * Design layers are absent from this list, and from the mask value too.
	 */
	private Matchers.NodeConstruction[] nonRootMxmlContentValueConstructions = concat(
			arrayWithChildren(err.matchCompatibleVisualComponentErrorHandler, concreteVisualItemConstructions),						
			concreteVisualItemConstructions // single-item arrays may be omitted, so the items are also accepted directly
	);
		
	/**
	 * Same shape as the non-root list but built from visualItemConstructions, so root content may
	 * include design layers.
	 */
	private Matchers.NodeConstruction[] rootMxmlContentValueConstructions = concat(						
			arrayWithChildren(err.matchCompatibleVisualComponentErrorHandler, visualItemConstructions),
										
			visualItemConstructions // single-item arrays may be omitted, so the items are also accepted directly
	);
	
	//----------------------------------------------------------------------------------
	
	private ParserUtils.Matcher<IMXMLItem> gradientEntryMatcher = propertyHolderWithAllPropertiesMatched(				
			new Matchers.NodeConstruction(
					new Matchers.PropertyLookahead("ratio"),
					new ParserUtils.TrivialMatcher(), ParserUtils.OccurrenceRule.ONE_OR_MORE),
					
					idProperty(ParserUtils.OccurrenceRule.ONE_OR_ZERO),
					Matchers.anyNode
	);
	
	/**
	 * A fill or stroke may carry an id, which goes to the id whitelist; any other property passes
	 * anyNode.
	 */
	private ParserUtils.Matcher<IMXMLItem> commonFillStrokeMatcher = propertyHolderWithAllPropertiesMatched(					
			idProperty(ParserUtils.OccurrenceRule.ONE_OR_ZERO),
					Matchers.anyNode
	);		
	
	/**
	 * The entries property is ONE_OR_MORE. Its GradientEntry children fall under a range rule
	 * built with lower bound 2 and a null upper bound. Each entry requires ratio under ONE_OR_MORE
	 * and may have an id.
	 */
	private ParserUtils.Matcher<IMXMLItem> commonGradientMatcher = propertyHolderWithAllPropertiesMatched(				
						propertyWhoseValueIsArrayWithChildren("entries", ParserUtils.OccurrenceRule.ONE_OR_MORE,
								new Matchers.NodeConstruction(
									new Matchers.InstanceExactASClassLookahead("mx.graphics.GradientEntry"),
									gradientEntryMatcher, new ParserUtils.RangeOccurrenceRule(Integer.valueOf(2), null))						
						),
						Matchers.anyNode
	); 
	
	/**
	 * Uses InstanceOf lookaheads rather than exact-class ones. A LinearGradient gets the gradient
	 * and fill checks, any other IFill gets only the fill check, and anyNode follows as the last
	 * entry. Entries run from most to least specific.
	 */
	private Matchers.NodeConstruction[] fillValueConstructions = {						
			new Matchers.NodeConstruction(						
					new Matchers.InstanceOfLookahead("mx.graphics.LinearGradient"),
					new ParserUtils.CompositeMatcher(
							commonGradientMatcher,
							commonFillStrokeMatcher							
							)							
			),
							
			new Matchers.NodeConstruction(
				new Matchers.InstanceOfLookahead("mx.graphics.IFill"),						
						commonFillStrokeMatcher			
			),
			Matchers.anyNode
	};		
	
	/**
	 * The stroke counterpart of fillValueConstructions, with LinearGradientStroke and IStroke in
	 * place of LinearGradient and IFill.
	 */
	private Matchers.NodeConstruction[] strokeValueConstructions = {						
			new Matchers.NodeConstruction(						
					new Matchers.InstanceOfLookahead("mx.graphics.LinearGradientStroke"),
					new ParserUtils.CompositeMatcher(
							commonGradientMatcher,
							commonFillStrokeMatcher							
							)							
			),
							
			new Matchers.NodeConstruction(
				new Matchers.InstanceOfLookahead("mx.graphics.IStroke"),						
					commonFillStrokeMatcher			
			),
			Matchers.anyNode
	};		
	
	/**
	 * The seven spark filter classes accepted in a filters array; each may have an id and passes
	 * anyNode for everything else.
	 */
	private Matchers.NodeConstruction[] filterConstructions = {
			new Matchers.NodeConstruction(
					new Matchers.InstanceExactASClassLookahead(
							"spark.filters.BevelFilter",
							"spark.filters.BlurFilter",
							"spark.filters.ColorMatrixFilter",
							"spark.filters.DropShadowFilter",
							"spark.filters.GlowFilter",
							"spark.filters.GradientBevelFilter",
							"spark.filters.GradientGlowFilter"
					),						
					propertyHolderWithAllPropertiesMatched(						
							idProperty(ParserUtils.OccurrenceRule.ONE_OR_ZERO),
							Matchers.anyNode
					)
			)										
	};
	
	// this version of the property checkers is used when processing the body of the entire document.
	private Matchers.PHPropertyChecker[] fullDocumentPropertyCheckers = {				
			new Matchers.GlobalPropertiesRulesChecker(
					new Matchers.PropertyBlacklistChecker(err.propertyBlacklistCheckerErrorHandler, propertyBlacklist),
					new Matchers.PropertyOnlyAllowedOnRootChecker(err.propertyOnlyAllowedOnRootCheckerErrorHandler, propertiesOnlyOnRoot),							
					new Matchers.PropertyMayNotBeDataboundChecker(err.propertyMayNotBeDataboundCheckerErrorHandler, propertiesWhichMayNotBeDataBound),
					new Matchers.PropertyMayNotBeStateSpecificChecker(err.propertyMayNotBeStateSpecificCheckerErrorHandler, propertiesWhichMayNotBeStateful),
					new Matchers.NoSkinPartsSetOnInstanceChecker(err.noSkinPartsSetOnInstanceCheckerErrorHandler),
					new Matchers.NoEffectPropertyChecker(err.noEffectPropertyCheckerErrorHandler),
					new Matchers.PropertyWithinRangeChecker(err.propertyWithinRangeCheckerErrorHandler, percentableProperties))
	};

	/**
	 * Checkers shared by root and non-root visual holders: SkinPartIdChecker using
	 * customComponentLookahead, and value rules for fill, stroke, filters, mask (concrete items
	 * only) and transitions. The two concat results below both start with these two checkers.
	 */
	private Matchers.PHPropertyChecker[] commonVisualPropertyCheckers = {			
			new Matchers.SkinPartIdChecker(err.skinPartIdCheckerErrorHandler, customComponentLookahead),
			new Matchers.AllPropertyMatchingPHPropertyChecker(err.matchAllPropertiesErrorHandler,
					new Matchers.NodeConstruction[] {
						propertyWhoseValueIsNode("fill", fillValueConstructions, ParserUtils.OccurrenceRule.ANY),
						propertyWhoseValueIsNode("stroke", strokeValueConstructions, ParserUtils.OccurrenceRule.ANY),					
						propertyWhoseValueIsArrayWithChildren("filters", ParserUtils.OccurrenceRule.ANY, filterConstructions),					
						propertyWhoseValueIsNode("mask", concreteVisualItemConstructions, ParserUtils.OccurrenceRule.ANY, err.propertyValueMatcherCompatibleVisualComponentErrorHandler),
						propertyWhoseValueIsNode("transitions", transitionsValueConstructions, ParserUtils.OccurrenceRule.ANY),
						Matchers.anyNode
					}
			)				
	};
	
	/**
	 * Non-root holders add mxmlContent and mxmlContentFactory, restricted to non-root content,
	 * plus an optional id, giving three checkers. commonVisualCompMatcher and
	 * designLayerConstruction read this array lazily.
	 */
	private Matchers.PHPropertyChecker[] commonNonRootVisualPropertyCheckers = concat(
		commonVisualPropertyCheckers,			
		new Matchers.AllPropertyMatchingPHPropertyChecker(err.matchAllPropertiesErrorHandler,
				new Matchers.NodeConstruction[] {
					propertyWhoseValueIsNode("mxmlContent", nonRootMxmlContentValueConstructions, ParserUtils.OccurrenceRule.ANY, err.propertyValueMatcherCompatibleVisualComponentErrorHandler),
					propertyWhoseValueIsNode("mxmlContentFactory", nonRootMxmlContentValueConstructions, ParserUtils.OccurrenceRule.ANY, err.propertyValueMatcherCompatibleVisualComponentErrorHandler),					
					idProperty(ParserUtils.OccurrenceRule.ONE_OR_ZERO),
					Matchers.anyNode
				}
		)
	);
	
	/**
	 * Root holders add currentState as not state-specific, root content rules that admit design
	 * layers, and rejection of inheriting text styles. That gives four checkers, which each root
	 * matcher below extends with its own states checker.
	 */
	private Matchers.PHPropertyChecker[] commonRootPropertyCheckers = concat(
		commonVisualPropertyCheckers,
		new Matchers.GlobalPropertiesRulesChecker(
				new Matchers.PropertyMayNotBeStateSpecificChecker(err.propertyMayNotBeStateSpecificCheckerErrorHandler, rootPropertiesWhichMayNotBeStateful)),				
		new Matchers.AllPropertyMatchingPHPropertyChecker(err.matchAllPropertiesErrorHandler,					
				new Matchers.NodeConstruction[] {
					propertyWhoseValueIsNode("mxmlContent", rootMxmlContentValueConstructions, ParserUtils.OccurrenceRule.ANY, 
											err.propertyValueMatcherCompatibleVisualComponentErrorHandler),
					propertyWhoseValueIsNode("mxmlContentFactory", rootMxmlContentValueConstructions, ParserUtils.OccurrenceRule.ANY, 
											err.propertyValueMatcherCompatibleVisualComponentErrorHandler),		
					rejectInheritingTextStyles(),						
					Matchers.anyNode
				}
		)
	);	
	 
	/**
	 * Children of Declarations. A Parallel goes to actionSequenceMatcher, and the entry with a
	 * TrivialLookahead hands other declarations to AddSubtreeToIdWhitelist.
	 */
	private Matchers.NodeAllChildrenMatcher declarationsMatcher = new Matchers.NodeAllChildrenMatcher(err.matchAllChildrenErrorHandler,
				new Matchers.NodeConstruction[] {
					new Matchers.NodeConstruction(
							new Matchers.InstanceExactASClassLookahead("mx.effects.Parallel"), actionSequenceMatcher),	
					new Matchers.NodeConstruction(
							new ParserUtils.TrivialLookahead(),
							new Matchers.AddSubtreeToIdWhitelist())
				});
	
	/**
	 * Private sections and Script blocks get TrivialMatchers. The main Style block goes to
	 * MainStyleBlockMatcher, which only the main application root uses.
	 */
	private ParserUtils.Matcher<IMXMLItem> privateSectionMatcher = new ParserUtils.TrivialMatcher<IMXMLItem>();
	
	private ParserUtils.Matcher<IMXMLItem> mainStyleBlockMatcher = new Matchers.MainStyleBlockMatcher(err.mainStyleBlockMatcherErrorHandler);
	
	private ParserUtils.Matcher<IMXMLItem> scriptMatcher = new ParserUtils.TrivialMatcher<IMXMLItem>();
	
	/**
	 * Children allowed under every root: Declarations, the private section, Script blocks and
	 * private attributes, each selected by model class and, where given, a resolved tag. Each root
	 * kind appends its own metadata or style construction with concat.
	 */
	private Matchers.NodeConstruction[] commonRootChildNodeConstructions = {
			new Matchers.NodeConstruction(
				new Matchers.NodeDMClassAndTagLookahead(IDeclarations.class, null, FCProjectMessages.getString("Validator.Lookahead.Declarations")),
				declarationsMatcher
			),
			new Matchers.NodeConstruction(
				new Matchers.NodeDMClassAndTagLookahead(IPrivate.class, null, FCProjectMessages.getString("Validator.Lookahead.PrivateSection")),
				privateSectionMatcher
			),
			new Matchers.NodeConstruction(
				new Matchers.NodeDMClassAndTagLookahead(IOtherTag.class, getMXMLLanguage().resolveScript(), FCProjectMessages.getString("Validator.Lookahead.ScriptBlock")),
				scriptMatcher
			),
			Matchers.anyPrivateAttribute
	};
	
	/**
	 * Eleven spark component classes permitted as a skin's host component. Used only in
	 * skinContentsMatcher, next to a MetadataMatcher that also permits HostComponent meta tags.
	 */
	private ParserUtils.Matcher<IMXMLItem> hostComponentMetadataMatcher = new Matchers.HostComponentMetadataMatcher(
			err.hostComponentMetadataMatcherErrorHandler,
			new String[] {
					"spark.components.Button",
					"spark.components.CheckBox",
					"spark.components.RadioButton",
					"spark.components.ToggleButton",
					"spark.components.HScrollBar",					
					"spark.components.VScrollBar", 
					"spark.components.HSlider",
					"spark.components.VSlider", 
					"spark.components.TextInput",
					"spark.components.List",
					"spark.components.SkinnableContainer",
			});
	
	/**
	 * Pushed at the start of each MXML root matcher and popped with
	 * commonMXMLFileScopedCheckers.length. Adding a tracker here therefore keeps every push and
	 * pop count in step without further edits.
	 */
	private ParserUtils.IScopedChecker[] commonMXMLFileScopedCheckers = {
			new Matchers.NoIdsExcpeptWhitelistTracker(err.noIdsExceptWhitelistTrackerErrorHandler),				
			new Matchers.IncludeInExcludeFromChecker(err.includeInExcludeFromCheckerErrorHandler)				
	};
	
	/**
	 * Event is the only meta tag in the common metadata rules; skinContentsMatcher extends this
	 * list with HostComponent.
	 */
	private Matchers.MetaTagConstruction[] commonMetaTagConstructions = {
			new Matchers.MetaTagConstruction(new Matchers.MetaTagNameLookahead("Event"), new ParserUtils.TrivialMatcher<>())				
	};
			
	/**
	 * Kept as three fields, but only the assembled commonMetadataConstruction is used, by the item
	 * renderer, custom component and main application roots. Skins build their own metadata
	 * construction.
	 */
	private ParserUtils.Lookahead<IMXMLItem> commonMetadataLookahead = new Matchers.NodeDMClassAndTagLookahead(IOtherTag.class, getMXMLLanguage().resolveMetadata(), FCProjectMessages.getString("Validator.Lookahead.CommonMetadata"));
	
	private ParserUtils.Matcher<IMXMLItem> commonMetadataMatcher = new Matchers.MetadataMatcher(err.metadataMatcherErrorHandler, commonMetaTagConstructions);
	
	private Matchers.NodeConstruction commonMetadataConstruction = new Matchers.NodeConstruction(commonMetadataLookahead, commonMetadataMatcher);
	
	/**
	 * Skin root. It pushes the file trackers, then checks the root with the four common root
	 * checkers plus RootSkinStatesChecker and the currentState blacklist. It requires exactly one
	 * metadata block naming a permitted host component, runs the developer list skin matcher, and
	 * pops the trackers. The pop reuses the array length, so it matches the push.
	 */
	private ParserUtils.Matcher<IMXMLItem> skinContentsMatcher = new ParserUtils.CompositeMatcher<IMXMLItem>(
		new ParserUtils.PushScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers),
			new Matchers.PropertyHolderMatcher(
				concat(commonRootPropertyCheckers,
						new Matchers.RootSkinStatesChecker(err.rootStatesCheckerErrorHandler, 20),							
						new Matchers.GlobalPropertiesRulesChecker(
								new Matchers.PropertyBlacklistChecker(err.propertyBlacklistCheckerErrorHandler, rootWithImmutableStatesPropertyBlacklist)
						)

				),
				concat(commonRootChildNodeConstructions,
						new Matchers.NodeConstruction(
								new Matchers.NodeDMClassAndTagLookahead(IOtherTag.class, getMXMLLanguage().resolveMetadata(), FCProjectMessages.getString("Validator.Lookahead.HostComponentMetadata")),
								new ParserUtils.CompositeMatcher(
										hostComponentMetadataMatcher,
										new Matchers.MetadataMatcher(err.metadataMatcherErrorHandler, 
												concat(commonMetaTagConstructions,
														new Matchers.MetaTagConstruction(new Matchers.MetaTagNameLookahead("HostComponent"), new ParserUtils.TrivialMatcher<>())		
												)										
										)
								),
								ParserUtils.OccurrenceRule.ONE
						)				
				),
				err.matchAllChildrenErrorHandler),																		
				
			// Developer list checking
			new Matchers.DevListCheckingListSkinMatcher(),					
			new ParserUtils.PopScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers.length)
			
	);
	
	/**
	 * Item renderer root. It follows the skin root but uses RootItemRendererStatesChecker and
	 * requires autoDrawBackground to be the string false. It takes common metadata instead of
	 * HostComponent metadata, and runs DevListCheckingItemRendererMatcher before the pop.
	 */
	private ParserUtils.Matcher<IMXMLItem> itemRendererContentsMatcher = new ParserUtils.CompositeMatcher<IMXMLItem>(
			new ParserUtils.PushScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers),
			new Matchers.PropertyHolderMatcher(
				concat(
						commonRootPropertyCheckers,
						new Matchers.RootItemRendererStatesChecker(err.rootStatesCheckerErrorHandler, 20),
						new Matchers.GlobalPropertiesRulesChecker(
								new Matchers.PropertyBlacklistChecker(err.propertyBlacklistCheckerErrorHandler, rootWithImmutableStatesPropertyBlacklist)
						),
						new Matchers.AllPropertyMatchingPHPropertyChecker(err.matchAllPropertiesErrorHandler,
							new Matchers.NodeConstruction[] {
								propertyWhoseValueIsString("autoDrawBackground", ParserUtils.OccurrenceRule.ONE, "false"),
								Matchers.anyNode
							}
						)				
				),
				concat(commonRootChildNodeConstructions,
						commonMetadataConstruction
				),
				err.matchAllChildrenErrorHandler),
			new Matchers.DevListCheckingItemRendererMatcher(err.listItemRendererErrorHandler),
			new ParserUtils.PopScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers.length)
	);	
	
	/**
	 * Custom component root: the common root checkers plus RootStatesChecker, the common children
	 * plus metadata, and no currentState blacklist.
	 */
	private ParserUtils.Matcher<IMXMLItem> customComponentContentsMatcher = new ParserUtils.CompositeMatcher<IMXMLItem>(
			new ParserUtils.PushScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers),
			new Matchers.PropertyHolderMatcher(
					concat(commonRootPropertyCheckers,
							new Matchers.RootStatesChecker(err.rootStatesCheckerErrorHandler, 20)							
					),
					concat(commonRootChildNodeConstructions, commonMetadataConstruction),
					err.matchAllChildrenErrorHandler
			),
			new ParserUtils.PopScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers.length));
	
	/**
	 * Main application root: the same checkers as a custom component root, and its children may
	 * also include one main Style block under ONE_OR_ZERO.
	 */
	private ParserUtils.Matcher<IMXMLItem> mainAppContentsMatcher = new ParserUtils.CompositeMatcher<IMXMLItem>(
			new ParserUtils.PushScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers),
			new Matchers.PropertyHolderMatcher(
					concat(commonRootPropertyCheckers,
							new Matchers.RootStatesChecker(err.rootStatesCheckerErrorHandler, 20)							
						),
						concat(commonRootChildNodeConstructions,
							commonMetadataConstruction,
							new Matchers.NodeConstruction(
									new Matchers.NodeDMClassAndTagLookahead(IStyle.class, null, FCProjectMessages.getString("Validator.Lookahead.MainStyleBlock")),
									mainStyleBlockMatcher,
									ParserUtils.OccurrenceRule.ONE_OR_ZERO
							)								
					),
					err.matchAllChildrenErrorHandler
			),
			new ParserUtils.PopScopedCheckers<IMXMLItem>(commonMXMLFileScopedCheckers.length)
	);
	
	/**
	 * The only mixed content rule rejects stateful descendants; both MXML file matchers share this
	 * array.
	 */
	private Matchers.MixedContentChecker[] fullDocumentMixedContentCheckers = {
			new Matchers.MixedContentNoStatesChecker(err.noStatefulDescendentsErrorHandler)
	};
	
	/**
	 * Component MXML files are sorted by exact root class, Skin, ItemRenderer or Group, each with
	 * its own root matcher. fullDocumentPropertyCheckers carries the blacklist, root-only, data
	 * binding, state, skin part, effect and range rules. Both file matchers share it, so changes
	 * there affect every MXML file.
	 */
	private Matchers.MXMLFileMatcher componentFileMatcher = new Matchers.MXMLFileMatcher(err.mxmlFileMatcherErrorHandler,
			new Matchers.NodeConstruction[] {
					new Matchers.NodeConstruction(new Matchers.InstanceExactASClassLookahead("spark.components.supportClasses.Skin"), skinContentsMatcher),
					new Matchers.NodeConstruction(new Matchers.InstanceExactASClassLookahead("spark.components.supportClasses.ItemRenderer"), itemRendererContentsMatcher),
					new Matchers.NodeConstruction(new Matchers.InstanceExactASClassLookahead("spark.components.Group"), customComponentContentsMatcher),
			}, fullDocumentPropertyCheckers, fullDocumentMixedContentCheckers);
	
	/**
	 * The main application file must have an Application root; all other rules come from
	 * mainAppContentsMatcher and the shared full-document checkers.
	 */
	private Matchers.MXMLFileMatcher mainAppFileMatcher = new Matchers.MXMLFileMatcher(err.mxmlFileMatcherErrorHandler,
			new Matchers.NodeConstruction[] {
				new Matchers.NodeConstruction(new Matchers.InstanceExactASClassLookahead("spark.components.Application"), mainAppContentsMatcher)
			}, fullDocumentPropertyCheckers, fullDocumentMixedContentCheckers);
	
	// these may exist in either Flex Projects or Flex Library Projects.
	private Matchers.FileConstruction[] commonProjectFileConstructions = {
			// dot files
			new Matchers.FileConstruction(Matchers.FileLookahead.file("**", "\\..*"), new ParserUtils.TrivialMatcher(), ParserUtils.OccurrenceRule.ANY),
			// contents of dot folders
			new Matchers.FileConstruction(Matchers.FileLookahead.file("**", "\\..*", "**", ".*"), new ParserUtils.TrivialMatcher(), ParserUtils.OccurrenceRule.ANY),
			
			// no "data" package in the src folder
			Matchers.FileConstruction.zero(new Matchers.FileLookahead(EnumSet.of(Matchers.FileType.FOLDER), srcVariable, "data"),
					ErrorHint.FILE_LOCATION_DATA_PACKAGE),

			// AS Files
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, "assets", "**", ".*\\.as"),
					ErrorHint.FILE_LOCATION_AS),
			new Matchers.FileConstruction(Matchers.FileLookahead.file(srcVariable, "**", ".*\\.as"), asFileMatcher,
					ParserUtils.OccurrenceRule.ANY),

			// MXML files
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, "assets", "**", ".*\\.mxml"),
					ErrorHint.FILE_LOCATION_MXML_IN_ASSETS),
			// MXML files in packages below the src folder
			new Matchers.FileConstruction(Matchers.FileLookahead.file(srcVariable, ".*", "**", ".*\\.mxml"),
					componentFileMatcher, ParserUtils.OccurrenceRule.ANY),
			
			// PrivateData files
			new Matchers.FileConstruction(
					Matchers.FileLookahead.file(srcVariable, "PrivateData.*\\.mxml"), privateDataFileMatcher,
					ParserUtils.OccurrenceRule.ANY),
					
			// Asset files
			new Matchers.FileConstruction(Matchers.FileLookahead.file(srcVariable, "assets", "graphics", "**", ".*\\.fxg"),
					optimizedGraphicFileMatcher, ParserUtils.OccurrenceRule.ANY),
			new Matchers.FileConstruction(Matchers.FileLookahead.file(srcVariable, "assets", "images", "**",
					".*\\.(gif|jpg|jpeg|png|swf)"), imageFileMatcher, ParserUtils.OccurrenceRule.ANY),
			new Matchers.FileConstruction(Matchers.FileLookahead.file(srcVariable, "assets", "media", "**",
					".*\\.(flv|f4v)"), videoFileMatcher, ParserUtils.OccurrenceRule.ANY),
			new Matchers.FileConstruction(Matchers.FileLookahead.file(srcVariable, "assets", "media", "**", ".*\\.mp3"),
					audioFileMatcher, ParserUtils.OccurrenceRule.ANY),
					
			// may only exist inside the assets folder
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, "**", ".*\\.fxg"),
						ErrorHint.FILE_LOCATION_FXG),
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, "**",
						".*\\.(gif|jpg|jpeg|png|swf)"), ErrorHint.FILE_LOCATION_IMAGE),
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, "**", ".*\\.(flv|f4v)"),
					ErrorHint.FILE_LOCATION_VIDEO),
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, "**", ".*\\.mp3"),
					ErrorHint.FILE_LOCATION_AUDIO),

			// CSS files
			new Matchers.FileConstruction(Matchers.FileLookahead.file(srcVariable, "**", ".*\\.css"),
					mainCSSFileMatcher, ParserUtils.OccurrenceRule.ANY),

			// no SWC files in the src folder
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, "**", ".*\\.swc"),
					ErrorHint.FILE_LOCATION_SWC)
	};
	
	/**
	 * Flex projects use the common file list plus three rules. The file at the path named by
	 * MAIN_APP_PATH_RELATIVE_TO_SRC must occur exactly once. Two zero rules cover MXML directly in
	 * src and MXML under '**' alone, each with its own ErrorHint. The common list accepts dot
	 * files and dot-folder contents, has zero rules for AS and MXML in assets, sends packaged MXML
	 * to componentFileMatcher, and binds asset folders by regex; for example, logo.png matches the
	 * image pattern.
	 */
	private Matchers.FolderContentsMatcher flexProjectContentMatcher = new Matchers.FolderContentsMatcher(
			err.folderMatcherErrorHandler,
			concat(
			commonProjectFileConstructions,
			// main app file must exist exactly once
			new Matchers.FileConstruction(Matchers.FileLookahead.file(
					srcVariable,
					new ValidationPass.Variable(null, ValidationPass.VariableName.MAIN_APP_PATH_RELATIVE_TO_SRC)), mainAppFileMatcher, ParserUtils.OccurrenceRule.ONE),
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, ".*\\.mxml"), ErrorHint.FILE_LOCATION_MXML_DEFAULT_PACKAGE_FLEX_PROJECT),
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file("**", ".*\\.mxml"),
					ErrorHint.FILE_LOCATION_MXML_OUTSIDE_SOURCE)
		)
	);
	
	// like the Flex project, but without the main app file
	private Matchers.FolderContentsMatcher flexLibraryProjectContentMatcher = new Matchers.FolderContentsMatcher(
			err.folderMatcherErrorHandler,
			concat(
			commonProjectFileConstructions,
			Matchers.FileConstruction.zero(Matchers.FileLookahead.file(srcVariable, ".*\\.mxml"),
					ErrorHint.FILE_LOCATION_MXML_DEFAULT_PACKAGE_LIBRARY_PROJECT),
			Matchers.FileConstruction.zero(
					Matchers.FileLookahead.file("**", ".*\\.mxml"),
					ErrorHint.FILE_LOCATION_MXML_OUTSIDE_SOURCE)
		)
	);
	
	/**
	 * Both project kinds share the same error handler and each gets its own
	 * ProjectSettingsMatcher; they differ only in their folder contents matcher.
	 */
	private Matchers.FlexBasedProjectMatcher flexProjectMatcher = new Matchers.FlexBasedProjectMatcher(err.flexBasedProjectMatcherErrorHandler, flexProjectContentMatcher, new Matchers.ProjectSettingsMatcher());
	private Matchers.FlexBasedProjectMatcher flexLibraryProjectMatcher = new Matchers.FlexBasedProjectMatcher(err.flexBasedProjectMatcherErrorHandler, flexLibraryProjectContentMatcher, new Matchers.ProjectSettingsMatcher());			
	
	/**
	 * Public entry point of the grammar. It receives both project matchers and a separate handler
	 * for developer list contagion.
	 */
	public Matchers.ProjectMatcher projectMatcher = new Matchers.ProjectMatcher(err.projectMatcherErrorHandler, err.developerListContagionErrorHandler, flexProjectMatcher, flexLibraryProjectMatcher);

	/**
	 * Appends the varargs to a copy of first. toArray(first) writes into first when it is long
	 * enough, which happens only when rest is empty, so concat(a) returns a itself. Otherwise a
	 * new array of first's runtime type is allocated; for example, a two-entry first with one rest
	 * gives a new three-entry array.
	 */
	private static <T> T[] concat (final T[] first, T... rest)
	{
		List<T> result = new ArrayList<T>();
		result.addAll(Arrays.asList(first));
		result.addAll(Arrays.asList(rest));		
		return result.toArray(first);
	}

	/**
	 * Prepends a single element to the varargs. The list is always one longer than rest, so
	 * toArray(rest) never reuses it and returns a new array of rest's runtime type: concat(x, y,
	 * z) gives [x, y, z].
	 */
	private static <T> T[] concat (final T first, T... rest)
	{
		List<T> result = new ArrayList<T>();
		result.add(first);
		result.addAll(Arrays.asList(rest));		
		return result.toArray(rest);
	}
	
	/**
	 * Looks up the MXML 2009 language on every call and casts it to IMXML4Language. Lookaheads use
	 * it to resolve the Array, Vector, Object, String, Script, Metadata and design-layer tags.
	 */
	private static IMXML4Language getMXMLLanguage ()
	{
		return (IMXML4Language) CMFactory.getMXMLLanguageManager().getLanguageForVersion(MXMLVersion.MXML_2009);
	}

    /**
     * Creates a construction for an Array tag whose children must match the given constructions.
     */
	private Matchers.NodeConstruction arrayWithChildren(Matchers.IMatchChildrenErrorHandler handler, final Matchers.NodeConstruction... childConstructions) {
		
		// Wraps the child constructions in a NodeAllChildrenMatcher that reports through the given
		// handler. The Array node is selected by both the IArray model class and the resolved
		// Array tag.
		Matchers.NodeAllChildrenMatcher innerMatcher = new Matchers.NodeAllChildrenMatcher(handler,
				childConstructions);
		
		return new Matchers.NodeConstruction(
				new Matchers.NodeDMClassAndTagLookahead(IArray.class, getMXMLLanguage().resolveArray(), FCProjectMessages.getString("Validator.Lookahead.Array")),
				innerMatcher);
	}
	
	/**
	 * Default variant reporting through matchAllChildrenErrorHandler. The explicit variant is used
	 * where unmatched children should read as incompatible visual or effect components.
	 */
	private Matchers.NodeConstruction arrayWithChildren(final Matchers.NodeConstruction... childConstructions) {
		return arrayWithChildren(err.matchAllChildrenErrorHandler, childConstructions);
	}

	/**
	 * Same as arrayWithChildren except that the tag resolved is Vector; the model class is still
	 * IArray. Only the Animate and AnimateColor motionPaths use it.
	 */
	private Matchers.NodeConstruction vectorWithChildren(Matchers.IMatchChildrenErrorHandler handler, final Matchers.NodeConstruction... childConstructions) {
		
		Matchers.NodeAllChildrenMatcher innerMatcher = new Matchers.NodeAllChildrenMatcher(handler,
				childConstructions);
		
		return new Matchers.NodeConstruction(
				new Matchers.NodeDMClassAndTagLookahead(IArray.class, getMXMLLanguage().resolveVector(), FCProjectMessages.getString("Validator.Lookahead.Vector")),
				innerMatcher);
	}
	
	private Matchers.NodeConstruction vectorWithChildren(final Matchers.NodeConstruction... childConstructions) {
		return vectorWithChildren(err.matchAllChildrenErrorHandler, childConstructions);
	}
	
	/**
	 * Places a value matcher behind a TrivialLookahead and the default property value handler. The
	 * target and targets constructions use it.
	 */
	private ParserUtils.Matcher<IMXMLItem> valueMatchingPropertyMatcher(ParserUtils.Matcher<Matchers.PropertyValueInfo> valueMatcher) {
		return new Matchers.ValueMatchingPropertyMatcher(err.propertyValueMatcherErrorHandler, 
				new Matchers.PropertyValueConstruction(new ParserUtils.TrivialLookahead<>(),
						valueMatcher));
	}
	
	/**
	 * Builds a construction for one named property whose values go to matcher, under the given
	 * occurrence rule. The handler receives values the matcher rejects.
	 */
	private Matchers.NodeConstruction propertyWithOneValueMatcher(String prop, ParserUtils.Matcher<Matchers.PropertyValueInfo> matcher, ParserUtils.IOccurrenceRule occurrenceRule, Matchers.IPropertyValueMatcherErrorHandler valueMatcherErrorHandler) {
		return new Matchers.NodeConstruction(
			new Matchers.PropertyLookahead(prop),
				new Matchers.ValueMatchingPropertyMatcher(valueMatcherErrorHandler,
				new Matchers.PropertyValueConstruction(new ParserUtils.TrivialLookahead<>(),
					matcher)), occurrenceRule);
	}
	
	/**
	 * Default variant using propertyValueMatcherErrorHandler.
	 */
	private Matchers.NodeConstruction propertyWithOneValueMatcher(String prop, ParserUtils.Matcher<Matchers.PropertyValueInfo> matcher, ParserUtils.IOccurrenceRule occurrenceRule) {
		return propertyWithOneValueMatcher(prop, matcher, occurrenceRule, err.propertyValueMatcherErrorHandler);
	}
	
	/**
	 * Each allowed string becomes its own StringPropertyValueConstruction. For example,
	 * ("clipAndEnableScrolling", ONE, "true") yields one construction, and ("property", ONE,
	 * "visible", "alpha") yields two. Passing no strings yields an empty construction array.
	 */
	private Matchers.NodeConstruction propertyWhoseValueIsString(String prop, ParserUtils.IOccurrenceRule occurrenceRule, Matchers.IPropertyValueMatcherErrorHandler valueMatcherErrorHandler, String... values) {
		return new Matchers.NodeConstruction(
				new Matchers.PropertyLookahead(prop),
					new Matchers.ValueMatchingPropertyMatcher(valueMatcherErrorHandler,								
						CollectionsUtil.map(values, new CollectionsUtil.IMapFunction<String, Matchers.PropertyValueConstruction>() {
							public Matchers.PropertyValueConstruction apply(final String input) {
								return new Matchers.StringPropertyValueConstruction(input);
							}
						}).toArray(new Matchers.PropertyValueConstruction[0])), occurrenceRule);
	}

	private Matchers.NodeConstruction propertyWhoseValueIsString(String prop, ParserUtils.IOccurrenceRule occurrenceRule, String... values) {
		return propertyWhoseValueIsString(prop, occurrenceRule, err.propertyValueMatcherErrorHandler, values);	
	}

	/**
	 * The handler goes to the NodePropertyValueMatcher, for values that match none of the
	 * constructions; the enclosing ValueMatchingPropertyMatcher gets null.
	 */
	private Matchers.NodeConstruction propertyWhoseValueIsNode(String prop, Matchers.NodeConstruction[] constructions, ParserUtils.IOccurrenceRule occurrenceRule, Matchers.IPropertyValueMatcherErrorHandler nodeNotMatchedErrorHandler) {
		return new Matchers.NodeConstruction(
				new Matchers.PropertyLookahead(prop),
					new Matchers.ValueMatchingPropertyMatcher(null,
					new Matchers.PropertyValueConstruction(new ParserUtils.TrivialLookahead<>(), new Matchers.NodePropertyValueMatcher(nodeNotMatchedErrorHandler, constructions))), occurrenceRule);
	}
		
	private Matchers.NodeConstruction propertyWhoseValueIsNode(String prop, Matchers.NodeConstruction[] constructions, ParserUtils.IOccurrenceRule occurrenceRule) {
		return propertyWhoseValueIsNode(prop, constructions, occurrenceRule, err.propertyValueMatcherErrorHandler);
	}
	
	/**
	 * Shorthand for a property whose value must be an Array node. The first handler covers a value
	 * that is not that Array; the second covers children inside it that match none of
	 * childConstructions.
	 */
	private Matchers.NodeConstruction propertyWhoseValueIsArrayWithChildren(
	    		String propName,
	    		ParserUtils.IOccurrenceRule occurrenceRule,
	    		Matchers.IPropertyValueMatcherErrorHandler arrayNotMatchedErrorHandler,
	    		Matchers.IMatchChildrenErrorHandler arrayChildrenMatcherErrorHandler,
	    		Matchers.NodeConstruction... childConstructions)
	{
			 
		return propertyWhoseValueIsNode(propName, new Matchers.NodeConstruction[] { arrayWithChildren(
				arrayChildrenMatcherErrorHandler, 
				childConstructions
		)}, occurrenceRule, arrayNotMatchedErrorHandler);
		
	}

	/**
	 * Default variant using the general property value and match-all-children handlers.
	 */
	private Matchers.NodeConstruction propertyWhoseValueIsArrayWithChildren(
		    		String propName,
		    		ParserUtils.IOccurrenceRule occurrenceRule,
		    		Matchers.NodeConstruction... childConstructions)
	{
		return propertyWhoseValueIsArrayWithChildren(
				propName,
				occurrenceRule,
				err.propertyValueMatcherErrorHandler,
				err.matchAllChildrenErrorHandler,
				childConstructions	
		);
	}

	/**
	 * Builds a property holder with a single AllPropertyMatchingPHPropertyChecker over
	 * propertyConstructions. Most call sites end their list with Matchers.anyNode after the named
	 * properties. The list data rows and the ArrayCollection omit it, and
	 * parallelTrackConstruction lists target and targets instead.
	 */
	private ParserUtils.Matcher<IMXMLItem> propertyHolderWithAllPropertiesMatched(
			Matchers.IMatchChildrenErrorHandler matchChildrenErrorHandler,
			Matchers.IMatchPropertiesErrorHandler matchAllPropertiesErrorHandler,
			Matchers.NodeConstruction... propertyConstructions) {
		return  new Matchers.PropertyHolderMatcher(new Matchers.PHPropertyChecker[] {
               new Matchers.AllPropertyMatchingPHPropertyChecker(matchAllPropertiesErrorHandler, propertyConstructions)
           },
           matchChildrenErrorHandler);
    }
	
	/**
	 * Default variant using the match-all-children and match-all-properties handlers.
	 */
	private ParserUtils.Matcher<IMXMLItem> propertyHolderWithAllPropertiesMatched(
			Matchers.NodeConstruction... propertyConstructions) {
		return propertyHolderWithAllPropertiesMatched(err.matchAllChildrenErrorHandler, err.matchAllPropertiesErrorHandler, propertyConstructions);
	}
	
	/**
	 * Every id taken through this construction goes to AddToIdWhitelist. The action sequence
	 * passes ONE; fills, strokes, filters, gradient entries and non-root holders pass ONE_OR_ZERO.
	 */
	private Matchers.NodeConstruction idProperty(ParserUtils.IOccurrenceRule occurrenceRule) {
		return new Matchers.NodeConstruction(
			new Matchers.PropertyLookahead("id"),
			new Matchers.AddToIdWhitelist(),
			occurrenceRule
		);
	}
	
	/**
	 * Returns a new construction on each call. A composite lookahead selects text layout and
	 * inheriting style properties, and NoInheritingTextStylesMatcher rejects them.
	 */
	private Matchers.NodeConstruction rejectInheritingTextStyles() {
		return new Matchers.NodeConstruction(
			new ParserUtils.CompositeLookahead(new Matchers.NodeLookahead[] {
				new Matchers.TextLayoutPropertyLookahead(),
				new Matchers.InheritingStylePropertyLookahead()
			}), 
			new Matchers.NoInheritingTextStylesMatcher(err.noInheritingStylesErrorHandler));
	}
	
	/**
	 * A holder that applies only the text style rejection and admits every other property through
	 * anyNode.
	 */
	private ParserUtils.Matcher<IMXMLItem> propertyHolderWithNoInheritingTextStyles() {
		return propertyHolderWithAllPropertiesMatched(
			rejectInheritingTextStyles(),
			Matchers.anyNode
		);
	}
	
	/**
	 * A holder that runs only the given single-property checkers as global rules, admits any child
	 * through anyNode, and passes null as the child error handler.
	 */
	private ParserUtils.Matcher<IMXMLItem> propertyHolderWithGlobalRulesChecker(Matchers.SinglePropertyChecker... subCheckers) {
        return new Matchers.PropertyHolderMatcher(new Matchers.PHPropertyChecker[] {new Matchers.GlobalPropertiesRulesChecker(subCheckers)},
        		new Matchers.NodeConstruction[] { Matchers.anyNode }, null);
	}
	
	// Designer List data property matcher ----------------------------------------------
		
	public boolean isDesignerListInstance(IComponentInstance list, ValidationPass vp) throws InternalException, FatalValidationException {
		// Schema extraction from the item renderer is requested only for an exact spark List. This
		// matches the true/false flags given to DevListCheckingListInstanceMatcher in
		// concreteVisualItemConstructions; a ComboBox, for example, gets false.
		boolean extractSchemaFromItemRenderer = "spark.components.List".equals(list.getAsClass());
		// A new matcher is built on each call around the shared commonListBaseMatcher, and its
		// answer is returned unchanged.
		Matchers.DevListCheckingListInstanceMatcher detectDeveloperListMatcher = new Matchers.DevListCheckingListInstanceMatcher(err.listInstanceErrorHandler, commonListBaseMatcher, extractSchemaFromItemRenderer);
		return detectDeveloperListMatcher.isDesignerListInstance(list, vp);
	}
	
	/**
	 * Builds the data provider matcher for a designer list from its schema. The value must be an
	 * ArrayCollection whose source property is exactly one Array of rows. A
	 * NoBindingsExceptWhitelistTracker is pushed for the check and popped after it, and stateful
	 * descendants are rejected.
	 */
	ParserUtils.Matcher<IMXMLItem> createDataProviderPropertyConstructionForSchema(FCDataListUtils.DesignerListSchema schema) {
		// With assertions disabled, a null schema is not caught here and fails with a
		// NullPointerException at schema.columns below.
		assert(schema != null);

		// named columns are matched as Object rows, the unnamed column as String rows
		Matchers.NodeConstruction rowConstruction;
		// A column keyed by the empty string switches the whole list to String rows, and any other
		// columns are then ignored. For example, columns {label: TEXT, icon: IMAGE} produce Object
		// rows with label and icon properties under ONE_OR_ZERO, while a schema holding that key
		// produces String rows.
		if (!schema.columns.containsKey("")) {
			List<Matchers.NodeConstruction> cellConstructions = new ArrayList<Matchers.NodeConstruction>();
			// Each column becomes one property construction under ONE_OR_ZERO, added in the map's
			// iteration order.
			for (Map.Entry<String, FCDataListUtils.BindableProperty> col : schema.columns.entrySet()) {
				Matchers.PropertyValueConstruction cellValueConstruction = null;
				switch (col.getValue().valueType) {
				case TEXT: 					
		    		// TEXT cells use a StringPropertyValueLookahead given
		    		// MAX_LIST_DATA_CELL_LENGTH (1000), followed by a TrivialMatcher.
		    		cellValueConstruction = new Matchers.PropertyValueConstruction(
		    				new Matchers.StringPropertyValueLookahead(MAX_LIST_DATA_CELL_LENGTH), new ParserUtils.TrivialMatcher<>());
		    		break;
				case IMAGE:
					// IMAGE cells use a StringPropertyValueLookahead and the same image file
					// reference check as BitmapImage sources, with both EMBED and NONEMBED
					// allowed.
					cellValueConstruction = new Matchers.PropertyValueConstruction(new Matchers.StringPropertyValueLookahead(),
							new Matchers.FileReferenceCheckingMatcher(err.fileReferenceCheckingMatcherErrorHandler, EnumSet.of(Matchers.FileReferenceType.EMBED, Matchers.FileReferenceType.NONEMBED), imageExtensions, anyFileInSrcFolder));			
					break;								
				default:
					assert(false);
					break;
				}
				// Cell values report through listPropertyValueMatcherErrorHandler, as the rest of
				// this data provider matcher does.
				cellConstructions.add(
					new Matchers.NodeConstruction(
							new Matchers.PropertyLookahead(col.getKey()),
							new Matchers.ValueMatchingPropertyMatcher(err.listPropertyValueMatcherErrorHandler,
							cellValueConstruction), ParserUtils.OccurrenceRule.ONE_OR_ZERO
					)
				);
			}
			
			// Rows are Object tags under ONE_OR_MORE, with the list-specific handlers. No anyNode
			// is added, so a row property outside the schema has no construction to match.
			rowConstruction = new Matchers.NodeConstruction(
					new Matchers.NodeDMClassAndTagLookahead(IObjectTag.class, getMXMLLanguage().resolveObject(), FCProjectMessages.getString("Validator.Lookahead.ObjectTag")),
					propertyHolderWithAllPropertiesMatched(err.listMatchChildrenErrorHandler, err.listMatchPropertiesErrorHandler, cellConstructions.toArray(new Matchers.NodeConstruction[0])
					), ParserUtils.OccurrenceRule.ONE_OR_MORE);

		} else {			
			// String rows use StringTagMatcher with the same MAX_LIST_DATA_CELL_LENGTH value.
			rowConstruction = new Matchers.NodeConstruction(
					new Matchers.NodeDMClassAndTagLookahead(IStringData.class, getMXMLLanguage().resolveString(), FCProjectMessages.getString("Validator.Lookahead.StringTag")),
					new Matchers.StringTagMatcher(err.listStringTagRowErrorHandler, MAX_LIST_DATA_CELL_LENGTH), ParserUtils.OccurrenceRule.ONE_OR_MORE);			
		}
		
		Matchers.NodeConstruction[] childConstructions =  new Matchers.NodeConstruction[] {
				rowConstruction
		};
		
		// The single tracker pushed here and the PopScopedCheckers(1) at the end must stay paired.
		// The value check and NoStatefulDescendantsMatcher run between them.
		return new ParserUtils.CompositeMatcher<IMXMLItem>(
				new ParserUtils.PushScopedCheckers<IMXMLItem>(new Matchers.NoBindingsExceptWhitelistTracker(err.listNoBindingsExceptWhitelistErrorHandler)),
				new Matchers.ValueMatchingPropertyMatcher(err.listPropertyValueMatcherErrorHandler,
				new Matchers.PropertyValueConstruction(new ParserUtils.TrivialLookahead<>(),
						new Matchers.NodePropertyValueMatcher(err.listPropertyValueMatcherErrorHandler,
								new Matchers.NodeConstruction(
								new Matchers.InstanceExactASClassLookahead("mx.collections.ArrayCollection"),
								propertyHolderWithAllPropertiesMatched(err.listMatchChildrenErrorHandler, err.listMatchPropertiesErrorHandler,																
									// ensures top-level ArrayCollection is populated with an Array
									new Matchers.NodeConstruction(
											new Matchers.PropertyLookahead(new String[] { "source" }, FCProjectMessages.getString("Validator.Lookahead.ListArrayCollectionSource")),
											new Matchers.ValueMatchingPropertyMatcher(null,
												new Matchers.PropertyValueConstruction(new ParserUtils.TrivialLookahead<>(),
														new Matchers.NodePropertyValueMatcher(err.listPropertyValueMatcherErrorHandler,
															new Matchers.NodeConstruction(
															new Matchers.NodeDMClassAndTagLookahead(IArray.class, getMXMLLanguage().resolveArray(), FCProjectMessages.getString("Validator.Lookahead.ListArrayCollectionSource")),
															new Matchers.NodeAllChildrenMatcher(err.listMatchChildrenErrorHandler, childConstructions))		
												))), ParserUtils.OccurrenceRule.ONE)																		
										)
				)))), new Matchers.NoStatefulDescendantsMatcher(err.listNoStatefulDescendentsMatcherErrorHandler),
					new ParserUtils.PopScopedCheckers<IMXMLItem>(1));		
		
	}

	// Helper variants of Target and Targets property construction
	
	private Matchers.NodeConstruction targetPropertyConstruction(Matchers.BindingTargetInfoConstruction... targetConstructions) {
		// target is added to the binding whitelist before its value is matched. The false flag is
		// passed for the singular property, and the construction has rule ONE inside the select.
		return new Matchers.NodeConstruction(
				new Matchers.PropertyLookahead("target"),
					new ParserUtils.CompositeMatcher(
							new Matchers.AddToBindingWhitelist(),
							valueMatchingPropertyMatcher(							
						new Matchers.BindingTargetMatchingPropertyValueMatcher(err.bindingTargetMatcherErrorHandler, false, targetConstructions))						
						), ParserUtils.OccurrenceRule.ONE);
	}
	
	/**
	 * Same as targetPropertyConstruction, but for the plural targets property, with the flag true.
	 */
	private Matchers.NodeConstruction targetsPropertyConstruction(Matchers.BindingTargetInfoConstruction... targetConstructions) {

		return new Matchers.NodeConstruction(
				new Matchers.PropertyLookahead("targets"),
				new ParserUtils.CompositeMatcher(
						new Matchers.AddToBindingWhitelist(),
						valueMatchingPropertyMatcher(							
							new Matchers.BindingTargetMatchingPropertyValueMatcher(err.bindingTargetMatcherErrorHandler, true, targetConstructions))						
					),
					ParserUtils.OccurrenceRule.ONE);
	}
	
	/**
	 * The lookahead accepts either name, and SelectMatcher then chooses between the target and
	 * targets constructions. The outer rule sets how often either may appear: ONE for a leaf
	 * Parallel, ONE_OR_ZERO for Sequence, ANY for inherited-target leaf effects.
	 */
	private Matchers.NodeConstruction targetOrTargetsPropertyConstruction(ParserUtils.OccurrenceRule occurrenceRule, Matchers.BindingTargetInfoConstruction... targetConstructions) {
		return new Matchers.NodeConstruction(
			new Matchers.PropertyLookahead("target", "targets"),										
			new ParserUtils.SelectMatcher(new Matchers.NodeConstruction[] {
					targetPropertyConstruction(targetConstructions),
					targetsPropertyConstruction(targetConstructions)	
			}), occurrenceRule);
	}

}
