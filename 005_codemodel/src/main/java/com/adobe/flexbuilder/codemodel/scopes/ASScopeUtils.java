package com.adobe.flexbuilder.codemodel.scopes;

public class ASScopeUtils
{
}
