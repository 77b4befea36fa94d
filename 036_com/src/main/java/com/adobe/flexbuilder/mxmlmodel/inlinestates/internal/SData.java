package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.mxmlmodel.IData;

// Current protocol is that all data nodes derive from this one. Might be wrong,
// but it's cheap to change, later.
/* package */class SData<NodeType>
		extends SMXMLItem<NodeType> implements IData {
}
