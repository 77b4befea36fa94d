// Scripts the IDE runs in the animation authoring tool (fl.runScript(file, function, args...)).

function openTarget(flaURI)
{
	var doc = fl.findDocumentIndex(flaURI).length > 0 ? fl.documents[fl.findDocumentIndex(flaURI)[0]] : fl.openDocument(flaURI);
	return doc;
}

function publishMovie(flaURI)
{
	var doc = openTarget(flaURI);
	if (doc)
		doc.publish();
}

function testMovie(flaURI)
{
	var doc = openTarget(flaURI);
	if (doc)
		doc.testMovie();
}

function debugMovie(flaURI)
{
	var doc = openTarget(flaURI);
	if (doc)
		doc.debugMovie();
}

function getFLABuildPaths(flaURI)
{
	var doc = openTarget(flaURI);
	if (!doc)
		return "";
	var paths = doc.sourcePath ? doc.sourcePath : "";
	var libraries = doc.libraryPath ? doc.libraryPath : "";
	return paths + "\n" + libraries;
}
