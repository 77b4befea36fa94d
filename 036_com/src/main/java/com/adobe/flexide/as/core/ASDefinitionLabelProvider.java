/*
 * Turns ActionScript code-model definitions into display text and icons for JFace viewers and
 * dialogs. A single shared provider answers getText and getImage by checking the definition's kind
 * and handing it to static helpers. Those helpers either build signatures (qualified names,
 * argument lists, return and variable types, modifiers) or pick a base image and stack overlays
 * such as static, final and deprecated on it. Definition kinds the helpers do not recognise fall
 * through to label providers registered with addLabelProvider, which are asked in registration
 * order until one returns a result. The image helpers for variables, classes, interfaces,
 * namespaces and functions read the code model inside a block synchronized on the CMFactory lock
 * object.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IConstantDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.IMetadataDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.ITypedExpressionNode;
import com.adobe.flexide.as.core.search.Messages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Single shared provider: get it with getProvider, since the private constructor blocks other
 * instances, and the fallback providers are stored on that one instance.
 */
public class ASDefinitionLabelProvider extends LabelProvider {
	/**
	 * Created by getProvider on its first call and reused after that.
	 */
	private static ASDefinitionLabelProvider fInstance = null;

	private ASDefinitionLabelProvider() {

	}

	/**
	 * Returns the shared instance and creates it on first use; the static helpers reach the
	 * registered fallback providers through this call.
	 */
	public static ASDefinitionLabelProvider getProvider() {
		if (fInstance == null) {
			fInstance = new ASDefinitionLabelProvider();
		}
		return fInstance;
	}

	/**
	 * Fallback providers for definition kinds not handled here, kept in registration order; the
	 * first one to give a non-null text or image wins.
	 */
	private List<ILabelProvider> fLabelProviders = new LinkedList<ILabelProvider>();

	/**
	 * Appends a fallback provider with no duplicate check; later providers are asked only when
	 * earlier ones return null.
	 */
	public void addLabelProvider(ILabelProvider provider) {
		fLabelProviders.add(provider);
	}

	/**
	 * Read-only view of the fallback list for iteration; the list can only be changed through
	 * addLabelProvider.
	 */
	public List<ILabelProvider> getLabelProviders() {
		return Collections.unmodifiableList(fLabelProviders);
	}

	/**
	 * Definitions get their icon from getImageForDefinition, which can be null when nothing
	 * matches; other objects go to the JFace base class.
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof IDefinition)
			return getImageForDefinition((IDefinition) element);
		return super.getImage(element);
	}

	/**
	 * Definitions are labelled by getDefinitionSignature; other objects go to the JFace base
	 * class.
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof IDefinition)
			return getDefinitionSignature((IDefinition) element);
		return super.getText(element);
	}

	/**
	 * Gets the type string used in type selection dialogs. Types are shown as
	 * "Type - package", using the default package label when the type has no
	 * package; other definitions use the provider's text.
	 * 
	 * @param def
	 *            input definition
	 * @return display string
	 */
	public static String getDialogTypeString(IDefinition def) {
		if (def instanceof ITypeDefinition) {
			String packageName = ((ITypeDefinition) def).getPackageName();
			if (packageName == null || packageName.length() == 0)
				packageName = Messages.getString("ASDefinitionLabelProvider.default");
			return ((ITypeDefinition) def).getBaseName() + " - " + packageName;
		}

		// Non-type definitions fall back to the shared provider's getText, which for definitions
		// means getDefinitionSignature.
		return getProvider().getText(def);
	}

	/**
	 * Composes the deprecated overlay onto an existing image; getImageForMetatag uses it for
	 * event, effect and style metadata that carry deprecation details.
	 */
	public static Image getDeprecatedImage(Image targetImage) {
		return FlexImageDatabase.getOverlayImage(new ImageOverlay[] { new ImageOverlay("deprecatedOverlay", 0) }, targetImage);
	}

	/**
	 * Styled form of getDialogTypeString: same text and same default-package rule, but the package
	 * part uses the JFace qualifier styler so viewers can render it apart from the type name.
	 */
	public static StyledString getDialogTypeStyledString(IDefinition def) {
		if (def instanceof ITypeDefinition) {
			String packageName = ((ITypeDefinition) def).getPackageName();
			if (packageName == null || packageName.length() == 0)
				packageName = Messages.getString("ASDefinitionLabelProvider.default");

			StyledString string = new StyledString();
			string.append(((ITypeDefinition) def).getBaseName());
			string.append(" - ");
			string.append(packageName, StyledString.QUALIFIER_STYLER);

			return string;
		}
		// Non-type definitions get unstyled text from the provider's getText.
		StyledString string = new StyledString();
		string.append(getProvider().getText(def));
		return string;
	}

	/**
	 * Gets the 'label' string for the element.
	 * <ul>
	 * <li>For Function return - qualifiedFunctionName(arg1:type, ...):returnType</li>
	 * <li>For Class return - qualifiedClassName</li>
	 * <li>For Variable return - variableName:variableType - containingDefinition</li>
	 * <li>For Namespace return - qualifiedName = URI</li>
	 * </ul>
	 * Other definitions are labelled by the registered label providers.
	 */
	public static String getDefinitionSignature(IDefinition iDef) {
		// An empty result means no branch below produced a label, and it is what triggers the
		// fallback to the registered providers.
		String signature = "";
		// Only the first matching branch runs, so branch order decides the label when a definition
		// implements more than one of these interfaces.
		if (iDef instanceof IStateDefinitionBase) {
			signature = Messages.getString("ASDefinitionLabelProvider.StateName") + iDef.getBaseName() + "\"";
		} else if (iDef instanceof IFunctionDefinition) {
			// Example: method foo(x:int) returning String in class Button of package a.b gives
			// "a.b.Button.foo(x:int):String"; the return type is asked for with a colon but
			// without surrounding spaces.
			StringBuilder sb = new StringBuilder();
			sb.append(getQualifiedName(iDef));
			sb.append(getArgumentSignature((IFunctionDefinition) iDef));
			sb.append(getReturnTypeSignature((IFunctionDefinition) iDef, true, true, false));
			signature = sb.toString();
		} else if ((iDef instanceof ITypeDefinition) || (iDef instanceof IEventDefinition) || (iDef instanceof IStyleDefinition) || (iDef instanceof IEffectDefinition)) {
			signature = iDef.getQualifiedName();
		} else if (iDef instanceof IPackageDefinition) {
			signature = iDef.getPackageName();
		} else if (iDef instanceof IVariableDefinition) {
			String continaingDefinition = "";
			// The nearest enclosing definition is appended after " - ", e.g. field count:int in
			// class a.b.Button reads "count:int - a.b.Button"; the instanceof test also rejects
			// null, so a variable with no enclosing definition gets no suffix.
			IDefinition enclosingDef = iDef.getAncestorOfType(IDefinition.class);
			if (enclosingDef instanceof IDefinition) {
				StringBuilder sb = new StringBuilder();
				sb.append(" - ");
				sb.append(getQualifiedName(enclosingDef));
				continaingDefinition = sb.toString();
			}
			StringBuilder sb = new StringBuilder();
			sb.append(iDef.getBaseName());
			sb.append(":");
			// The type part comes from the declared type expression or type name, shortened by
			// getShortName.
			sb.append(getShortName((IVariableDefinition) iDef));
			sb.append(continaingDefinition);
			signature = sb.toString();
		} else if (iDef instanceof IMetaTag) {
			signature = ASDefinitionLabelProvider.getQualifiedName(iDef);
		} else if (iDef instanceof INamespaceDefinition) {
			// Namespaces show the qualified name, followed by " = URI" only when the URI is
			// non-null and non-empty.
			signature += iDef.getQualifiedName();
			if (((INamespaceDefinition) iDef).getURI() != null && ((INamespaceDefinition) iDef).getURI().length() > 0) {
				signature += " = " + ((INamespaceDefinition) iDef).getURI();
			}
		}

		// Each registered provider is asked in order and the first non-null text is kept; if
		// providers exist and all return null, the result is null rather than the empty string.
		if (signature.equals("")) {
			Iterator<ILabelProvider> it = ASDefinitionLabelProvider.getProvider().getLabelProviders().iterator();

			while (it.hasNext()) {
				ILabelProvider provider = it.next();
				signature = provider.getText(iDef);

				if (signature != null) {
					break;
				}
			}
		}

		return signature;
	}

	/**
	 * Drops the package prefix, so "a.b.Button" becomes "Button"; a name with no dot is returned
	 * as is, and so is a name whose last dot starts ".<", e.g. "Vector.<int>".
	 */
	private static String getShortName(String name) {
		int lastDotIndex = name.lastIndexOf('.');
		int lastVectorIndex = name.lastIndexOf(".<");
		if (lastDotIndex != -1 && lastVectorIndex != lastDotIndex) {
			return name.substring(lastDotIndex + 1);
		}
		return name;
	}

	/**
	 * Short display name of a variable's declared type: from its type expression when the variable
	 * comes from source, else (a library definition, which has no node) from its type name.
	 */
	private static String getShortName(IVariableDefinition variable) {
		// Going through the source node lets vector element types be rebuilt piece by piece
		// instead of cut at the last dot of the whole string.
		if (variable.getVariableNode() != null) {
			return getShortName(variable.getVariableNode().getVariableTypeNode());
		}
		return getShortName(variable.getTypeAsDisplayString());
	}

	/**
	 * Short display name of a function's declared return type, from its return type expression
	 * when the function comes from source, else from its return type name.
	 */
	private static String getReturnTypeShortName(IFunctionDefinition function) {
		// Same source-node versus type-name choice as the variable form, applied to the function's
		// return type.
		if (function.getFunctionNode() != null) {
			return getShortName(function.getFunctionNode().getReturnTypeNode());
		}
		return getShortName(function.getReturnTypeAsDisplayString());
	}

	/**
	 * A typed expression becomes the Vector constant, ".<", the element and ">", recursing into
	 * nested typed expressions so each element name is shortened; an element node of another kind
	 * leaves the brackets empty. A plain identifier is shortened, and anything else, including
	 * null, gives the empty string, which callers treat as no declared type.
	 */
	private static String getShortName(IExpressionNode expression) {
		if (expression instanceof ITypedExpressionNode) {
			StringBuilder builder = new StringBuilder();
			builder.append(IASLanguageConstants.Vector);
			builder.append(".<");
			IASNode vectorType = ((ITypedExpressionNode) expression).getTypeNode();
			if (vectorType instanceof ITypedExpressionNode) {
				builder.append(getShortName((IExpressionNode) vectorType));
			} else if (vectorType instanceof IIdentifierNode) {
				builder.append(getShortName(((IIdentifierNode) vectorType).getName()));
			}
			builder.append(">");
			return builder.toString();
		} else if (expression instanceof IIdentifierNode) {
			return getShortName(((IIdentifierNode) expression).getName());
		} else {
			return "";
		}
	}

	/**
	 * Type members are named package.Type.member from the enclosing type's base name, e.g. method
	 * foo of class Button in a.b gives "a.b.Button.foo". Package-level and file-level functions
	 * and package variables use the compiler's qualified name. A member with no enclosing type
	 * gets the empty string.
	 */
	public static String getQualifiedName(IDefinition iDef) {
		String qualifiedName = "";
		// The package prefix and its trailing dot are only used for type members; a null or empty
		// package adds nothing.
		String packageName = iDef.getPackageName();
		if ((packageName != null) && (packageName.length() > 0)) {
			packageName = packageName + ".";
		} else {
			packageName = "";
		}

		if (iDef instanceof IFunctionDefinition) {
			// Every function classification other than package member and file member goes through
			// the enclosing type, not just methods.
			if (((IFunctionDefinition) iDef).getFunctionClassification() != IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER && ((IFunctionDefinition) iDef).getFunctionClassification() != IFunctionDefinition.FunctionClassification.FILE_MEMBER) {
				IDefinition ancestorOfType = iDef.getAncestorOfType(ITypeDefinition.class);
				if (ancestorOfType != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(packageName);
					sb.append(((ITypeDefinition) ancestorOfType).getBaseName());
					sb.append(".");
					sb.append(iDef.getBaseName());
					qualifiedName = sb.toString();
				}
			} else {
				qualifiedName = ((IFunctionDefinition) iDef).getQualifiedName();
			}
		} else if (iDef instanceof IVariableDefinition) {
			if (((IVariableDefinition) iDef).getVariableClassification() == IVariableDefinition.VariableClassification.PACKAGE_MEMBER) {
				qualifiedName = iDef.getQualifiedName();
			} else {
				// Any variable that is not a package member, locals included, is named through the
				// nearest enclosing type when there is one.
				IDefinition ancestorOfType = iDef.getAncestorOfType(ITypeDefinition.class);
				if (ancestorOfType != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(packageName);
					sb.append(((ITypeDefinition) ancestorOfType).getBaseName());
					sb.append(".");
					sb.append(iDef.getBaseName());
					qualifiedName = sb.toString();
				}
			}
		} else {
			qualifiedName = iDef.getQualifiedName();
		}

		return qualifiedName;
	}
	
	
	public static ASType getType(IDefinition iDef) {		
		return ASType.getASType(iDef);
	}

	/**
	 * Three-argument form that always puts spaces around the colon.
	 */
	public static String getReturnTypeSignature(IFunctionDefinition iFunc, boolean showVoidFunctionReturnType, boolean includeJuxtapositionForColon) {
		return getReturnTypeSignature(iFunc, showVoidFunctionReturnType, includeJuxtapositionForColon, true);
	}

	/**
	 * With a declared type, the result is its short name, optionally prefixed by " : " or ":".
	 * When showVoidFunctionReturnType is false, a type equal to the localized void text is dropped
	 * entirely. With no declared type, ordinary functions show "*", while constructors and cast
	 * functions get the empty string. Example: an untyped function with (true, true, false) gives
	 * ":*".
	 */
	public static String getReturnTypeSignature(IFunctionDefinition iFunc, boolean showVoidFunctionReturnType, boolean includeJuxtapositionForColon, boolean addSpacesAroundColon) {
		String returnTypeString = "";
		String shortName = getReturnTypeShortName(iFunc);
		if (shortName.length() > 0) {
			if ((showVoidFunctionReturnType) || (!showVoidFunctionReturnType && !shortName.equals(Messages.getString("ActionScriptMatch.void")))) {
				returnTypeString = shortName;
				if (includeJuxtapositionForColon) {
					returnTypeString = (addSpacesAroundColon ? " : " : ":") + returnTypeString;
				}
			}
		} else if (!iFunc.isConstructor() && !iFunc.isCastFunction()) {
			returnTypeString = "*";
			if (includeJuxtapositionForColon) {
				returnTypeString = (addSpacesAroundColon ? " : " : ":") + returnTypeString;
			}
		}
		return returnTypeString;
	}

	/**
	 * Variable form of getReturnTypeSignature: the colon prefix always has spaces, and an untyped
	 * variable shows "*" with no constructor exception. For example, count:int with (true, true)
	 * gives " : int".
	 */
	public static String getTypeSignature(IVariableDefinition iVar, boolean showVoidFunctionReturnType, boolean includeJuxtapositionForColon) {
		String returnTypeString = "";
		String shortName = getShortName(iVar);
		if (shortName.length() > 0) {
			if ((showVoidFunctionReturnType) || (!showVoidFunctionReturnType && !shortName.equals(Messages.getString("ActionScriptMatch.void")))) {
				returnTypeString = shortName;
				if (includeJuxtapositionForColon) {
					String rightBuffer = " : ";
					returnTypeString = rightBuffer + returnTypeString;
				}
			}
		} else {
			returnTypeString = "*";
			if (includeJuxtapositionForColon) {
				String rightBuffer = " : ";
				returnTypeString = rightBuffer + returnTypeString;
			}
		}
		return returnTypeString;
	}

	/**
	 * Event type label; a null event or an empty type gives the empty string, with no "*" fallback
	 * unlike the variable and function forms.
	 */
	public static String getTypeSignature(IEventDefinition event, boolean includeJuxtapositionForColon) {
		String returnTypeString = "";
		if (event != null) {
			String shortName = getShortName(event.getTypeAsDisplayString());
			if (shortName.length() > 0) {
				returnTypeString = shortName;
				if (includeJuxtapositionForColon) {
					returnTypeString = " : " + returnTypeString;
				}
			}
		}
		return returnTypeString;
	}

	public static String getTypeSignature(IEffectDefinition effect, boolean includeJuxtapositionForColon) {
		// An effect is labelled with the type of the event it resolves to, looked up in the
		// compiler project that contains the effect.
		return getTypeSignature(effect.resolveEvent(CodeModelSupport.findCompilerProjectForDefinition(effect)), includeJuxtapositionForColon);
	}

	/**
	 * Visibility precedence is public, then private, then protected, then internal/missing/empty
	 * namespace, and all of the last group are shown as internal. Any other namespace is shown
	 * by its own name. Static and dynamic are then appended with single spaces, for example
	 * "public static".
	 */
	public static String getModifiersSignature(IDefinition iDef) {
		String modifiers = "";
		if (iDef.isPublic()) {
			modifiers = INamespaceConstants.public_;
		} else if (iDef.isPrivate()) {
			modifiers = INamespaceConstants.private_;
		} else if (iDef.isProtected()) {
			modifiers = INamespaceConstants.protected_;
		} else if (iDef.isInternal() || (CodeModelSupport.getNamespace(iDef) == null)
				|| (CodeModelSupport.getNamespace(iDef) != null && CodeModelSupport.getNamespace(iDef).length() == 0)) {
			modifiers = INamespaceConstants.internal_;
		} else {
			modifiers = CodeModelSupport.getNamespace(iDef);
		}
		// Static, then dynamic, are appended after the visibility word with one space each, in
		// that fixed order.
		if (iDef.hasModifier(ASModifier.STATIC)) {
			modifiers += modifiers.length() > 0 ? (" " + ASModifier.STATIC) : ASModifier.STATIC;
		}
		if (iDef.hasModifier(ASModifier.DYNAMIC)) {
			modifiers += modifiers.length() > 0 ? (" " + ASModifier.DYNAMIC) : ASModifier.DYNAMIC;
		}

		return modifiers;
	}

	/**
	 * Default form shows parameter names and default values.
	 */
	public static String getArgumentSignature(IFunctionDefinition iFunc) {
		return getArgumentSignature(iFunc, true);
	}
	
	/**
	 * Builds "(name:Type=default, ...name)". With showArgumentNames false only the types are kept,
	 * e.g. "(int, ...)" with no defaults. A parameter with no declared type shows the Object type
	 * constant, and a null or empty parameter array gives "()".
	 */
	public static String getArgumentSignature(IFunctionDefinition iFunc, boolean showArgumentNames) {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		IVariableDefinition[] args = iFunc.getParameters();
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (i > 0) {
					builder.append(", ");
				}
				// Rest parameters are turned into the "..." marker so the branch below prints them
				// with no type or default.
				String varType = ((IParameterDefinition) args[i]).isRest() ? "..." : args[i].getTypeAsDisplayString();
				// rest argument: "...name"
				if (varType.equals("...")) {
					builder.append(varType);
					if (showArgumentNames) {
						builder.append(args[i].getBaseName());
					}
				} else {
					if (showArgumentNames) {
						builder.append(args[i].getBaseName());
					}
					// The display type read above is only used to detect rest parameters; the
					// printed type is recomputed as the short name.
					varType = getShortName(args[i]);
					if (showArgumentNames) {
						builder.append(":");
					}
					if (varType.length() > 0) {
						builder.append(varType);
					} else {
						builder.append(ITypeConstants.Object);
					}

					// Default values come from CodeModelSupport, and null means no default, so
					// nothing is appended; x:int with default 5 prints "x:int=5".
					if (args[i] instanceof IParameterDefinition && showArgumentNames) {
						String defaultTok = CodeModelSupport.getDefaultValue(((IParameterDefinition) args[i]));
						if (defaultTok != null) {
							builder.append("=");
							builder.append(defaultTok);
						}
					}
				}
			}
		}
		builder.append(")");
		return builder.toString();
	}

	/**
	 * Passes the definition to the image helper for its kind. onlyModifiers reaches only the
	 * function helper, where it suppresses the override, constructor, implementation and
	 * getter/setter overlays. Unrecognised kinds try the registered providers and return the first
	 * non-null image, or null.
	 */
	public static Image getImageForDefinition(IDefinition definition, boolean onlyModifiers) {
		if (definition instanceof IFunctionDefinition) {
			return getImageForFunction((IFunctionDefinition) definition, onlyModifiers);
		} else if (definition instanceof IVariableDefinition) {
			return getImageForVariable((IVariableDefinition) definition);
		} else if (definition instanceof IClassDefinition) {
			return getImageForClass((IClassDefinition) definition);
		} else if (definition instanceof IPackageDefinition) {
			return FlexImageDatabase.get("package");
		} else if (definition instanceof IInterfaceDefinition) {
			return getImageForInterface((IInterfaceDefinition) definition);
		} else if (definition instanceof INamespaceDefinition) {
			return getImageForNamespace((INamespaceDefinition) definition);
		} else if (definition instanceof IEventDefinition || definition instanceof IEffectDefinition || definition instanceof IStyleDefinition) {
			// Event, effect and style definitions share the metadata image helper, which picks the
			// icon per kind.
			return getImageForMetatag((IMetadataDefinition) definition);
		} else {
			Image image = null;
			Iterator<ILabelProvider> it = ASDefinitionLabelProvider.getProvider().getLabelProviders().iterator();

			while (it.hasNext()) {
				ILabelProvider provider = it.next();
				image = provider.getImage(definition);

				if (image != null) {
					return image;
				}
			}
		}
		return null;

	}

	public static Image getImageForDefinition(IDefinition definition) {
		// When the kind-specific lookup returns null, the providers are asked again in order; for
		// unrecognised kinds this repeats the lookup already done inside the dispatch.
		Image image = getImageForDefinition(definition, false);

		if (image == null) {
			Iterator<ILabelProvider> it = ASDefinitionLabelProvider.getProvider().getLabelProviders().iterator();

			while (it.hasNext()) {
				ILabelProvider provider = it.next();
				image = provider.getImage(definition);

				if (image != null) {
					return image;
				}
			}

		}

		return image;
	}

	/**
	 * Wraps the resolved image in a JFace descriptor, or returns null when no image is found.
	 */
	public static ImageDescriptor getImageDescriptorForDefinition(IDefinition definition) {
		Image image = getImageForDefinition(definition);
		if (image != null) {
			return ImageDescriptor.createFromImage(image);
		}
		return null;
	}

	public static Image getImageForVariable(IVariableDefinition definition) {
		// Code model access is synchronized on CMFactory's lock object.
		synchronized (CMFactory.getLockObject()) {
			Image image = null;

			if (definition.isPublic()) {
				image = FlexImageDatabase.get("fieldPublic");
			} else if (definition.isPrivate()) {
				image = FlexImageDatabase.get("fieldPrivate");
			} else if (definition.isProtected()) {
				image = FlexImageDatabase.get("fieldProtected");
			} else if (definition.isInternal() || (CodeModelSupport.getNamespace(definition) == null)
					|| (CodeModelSupport.getNamespace(definition) != null && CodeModelSupport.getNamespace(definition).length() == 0)) {
				// The local-variable icon is only chosen inside the internal branch, so a local
				// reported with another visibility keeps that visibility's field icon.
				if (definition.getVariableClassification() == IVariableDefinition.VariableClassification.LOCAL) {
					image = FlexImageDatabase.get("newVariable");
				} else {
					image = FlexImageDatabase.get("fieldInternal");
				}
			} else {
				image = FlexImageDatabase.get("fieldNamespace");
			}
			// Overlays are collected first and composed once; with none, the base image is
			// returned unchanged.
			ArrayList<ImageOverlay> imageOverlays = new ArrayList<ImageOverlay>();
			if ((definition instanceof IConstantDefinition)) {
				imageOverlays.add(new ImageOverlay("const_var_over", 3));
			}
			if (definition.hasModifier(ASModifier.STATIC)) {
				imageOverlays.add(new ImageOverlay("staticOL", 1));
			}

			processDeprecatedIndicator(definition, imageOverlays);

			if (imageOverlays.size() > 0) {
				image = FlexImageDatabase.getOverlayImage(imageOverlays.toArray(new ImageOverlay[0]), image);
			}

			return image;
		}
	}

	public static Image getImageForClass(IClassDefinition definition) {
		synchronized (CMFactory.getLockObject()) {
			Image image = null;

			image = FlexImageDatabase.get("class");

			ArrayList<ImageOverlay> imageOverlays = new ArrayList<ImageOverlay>();
			// At most one of final or dynamic is overlaid, and final takes precedence.
			if (definition.hasModifier(ASModifier.FINAL)) {
				imageOverlays.add(new ImageOverlay("final_over_obj", 0));
			} else if (definition.hasModifier(ASModifier.DYNAMIC)) {
				imageOverlays.add(new ImageOverlay("dynOL", 0));
			}

			// Unlike the variable, namespace and function helpers, an empty namespace string does
			// not count here; only isInternal or a null namespace adds the default-access overlay.
			if (definition.isInternal() || (CodeModelSupport.getNamespace(definition) == null)) {
				// Overlay for 'Default' access modifier
				imageOverlays.add(new ImageOverlay("default_var_over", 3));
			}

			processDeprecatedIndicator(definition, imageOverlays);

			if (imageOverlays.size() > 0) {
				image = FlexImageDatabase.getOverlayImage(imageOverlays.toArray(new ImageOverlay[0]), image);
			}

			return image;
		}
	}

	public static Image getImageForInterface(IInterfaceDefinition definition) {
		synchronized (CMFactory.getLockObject()) {
			Image image = null;

			image = FlexImageDatabase.get("interface");

			ArrayList<ImageOverlay> imageOverlays = new ArrayList<ImageOverlay>();

			// Same default-access rule as classes: only isInternal or a null namespace adds the
			// overlay.
			if (definition.isInternal() || (CodeModelSupport.getNamespace(definition) == null)) {
				// Overlay for 'Default' access modifier
				imageOverlays.add(new ImageOverlay("default_var_over", 3));
			}

			processDeprecatedIndicator(definition, imageOverlays);

			if (imageOverlays.size() > 0) {
				image = FlexImageDatabase.getOverlayImage(imageOverlays.toArray(new ImageOverlay[0]), image);
			}

			return image;
		}
	}

	public static Image getImageForNamespace(INamespaceDefinition definition) {
		synchronized (CMFactory.getLockObject()) {
			Image image = null;

			image = FlexImageDatabase.get("namespace");

			ArrayList<ImageOverlay> imageOverlays = new ArrayList<ImageOverlay>();

			// Here an empty namespace string also counts as default access, matching the variable
			// and function helpers.
			if (definition.isInternal() || (CodeModelSupport.getNamespace(definition) == null)
					|| (CodeModelSupport.getNamespace(definition) != null && CodeModelSupport.getNamespace(definition).length() == 0)) {
				// Overlay for 'Default' access modifier
				imageOverlays.add(new ImageOverlay("default_var_over", 3));
			}

			processDeprecatedIndicator(definition, imageOverlays);

			if (imageOverlays.size() > 0) {
				image = FlexImageDatabase.getOverlayImage(imageOverlays.toArray(new ImageOverlay[0]), image);
			}

			return image;
		}
	}

	/**
	 * Used by the code-model image helpers; it checks the Deprecated metadata tag by name, while
	 * metadata definitions use their own deprecation fields in getImageForMetatag.
	 */
	private static void processDeprecatedIndicator(IDefinition definition, List<ImageOverlay> imageOverlays) {
		// Add the 'Deprecated' overlay
		if (definition.hasMetaTagByName("Deprecated")) {
			imageOverlays.add(new ImageOverlay("deprecatedOverlay", 0));
		}
	}

	/**
	 * Event, effect and style definitions each map to their own icon. Only the first non-null of
	 * the since, replacement and message values is tested, so an empty since value means no
	 * deprecated overlay even if a message is set.
	 */
	private static Image getImageForMetatag(IMetadataDefinition tag) {
		Image image = null;
		if (tag instanceof IEventDefinition) {
			image = FlexImageDatabase.get("event");
		} else if (tag instanceof IEffectDefinition) {
			image = FlexImageDatabase.get("effect");
		} else if (tag instanceof IStyleDefinition) {
			image = FlexImageDatabase.get("cssProp");
		}

		if (image != null) {
			String deprecatedStr = tag.getDeprecatedSince();
			deprecatedStr = deprecatedStr == null ? tag.getDeprecatedReplacement() : deprecatedStr;
			deprecatedStr = deprecatedStr == null ? tag.getDeprecatedMessage() : deprecatedStr;

			if (deprecatedStr != null && deprecatedStr.length() > 0) {
				return getDeprecatedImage(image);
			}
		}

		return image;
	}

	/**
	 * Interface members get the public icon whatever their namespace. Override, constructor and
	 * implementation overlays are exclusive, checked in that order and skipped for static
	 * functions. Static, final and deprecated overlays are added even when onlyModifiers is true.
	 */
	public static Image getImageForFunction(IFunctionDefinition definition, boolean onlyModifiers) {
		// Code model access is synchronized on CMFactory's lock object.
		synchronized (CMFactory.getLockObject()) {
			Image image = null;
			if (definition.isPublic() || definition.getFunctionClassification() == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER) {
				image = FlexImageDatabase.get("public");
			} else if (definition.isPrivate()) {
				image = FlexImageDatabase.get("private");
			} else if (definition.isProtected()) {
				image = FlexImageDatabase.get("protected");
			} else if (definition.isInternal() || (CodeModelSupport.getNamespace(definition) == null)
					|| (CodeModelSupport.getNamespace(definition) != null && CodeModelSupport.getNamespace(definition).length() == 0)) {
				image = FlexImageDatabase.get("internal");
			} else {
				image = FlexImageDatabase.get("namespaced");
			}

			boolean isStatic = false;
			ArrayList<ImageOverlay> imageOverlays = new ArrayList<ImageOverlay>();
			if (definition.hasModifier(ASModifier.STATIC)) {
				isStatic = true;
				imageOverlays.add(new ImageOverlay("staticOL", 1));
			}
			if (!onlyModifiers) {
				if (!isStatic && definition.isOverride()) {
					imageOverlays.add(new ImageOverlay("funcOverOL", 3));
				} else if (!isStatic && definition.isConstructor()) {
					imageOverlays.add(new ImageOverlay("constuctor_over", 3));
				} else if (!isStatic && definition.isImplementation(CodeModelSupport.findCompilerProjectForDefinition(definition))) {
					imageOverlays.add(new ImageOverlay("funcImplsOL", 3));
				}

				// Getters and setters get their own overlay in addition to any override or
				// implementation overlay above.
				if ((definition instanceof IGetterDefinition) || (definition instanceof ISetterDefinition)) {
					imageOverlays.add(new ImageOverlay("gettersetter", 2));
				}
			}

			if (definition.hasModifier(ASModifier.FINAL)) {
				imageOverlays.add(new ImageOverlay("final_over_obj", 0));
			}

			processDeprecatedIndicator(definition, imageOverlays);

			if (imageOverlays.size() > 0) {
				image = FlexImageDatabase.getOverlayImage(imageOverlays.toArray(new ImageOverlay[0]), image);
			}

			return image;
		}
	}
}
