/*
 * Declares an empty package-private final class with no members.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

final class DefinitionInformation
{
}
