package com.adobe.flexbuilder.codemodel.definitions;

public class RecursionGuard
{
}
