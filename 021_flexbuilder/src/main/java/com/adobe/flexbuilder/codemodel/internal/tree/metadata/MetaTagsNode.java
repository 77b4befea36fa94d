package com.adobe.flexbuilder.codemodel.internal.tree.metadata;

public class MetaTagsNode extends com.adobe.flexbuilder.codemodel.internal.tree.NodeBase implements com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags
{
}
