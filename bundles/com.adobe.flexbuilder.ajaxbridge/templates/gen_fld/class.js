/*
 * ${classShortName}.js: the JavaScript side of the bridge to ${classQualifiedName}, whose instance
 * lives in the application ${compiledMoviePath} (bridge "${bridgeName}").
 * Written by Create Ajax Bridge; creating the bridge again replaces this file.
 */
function ${classShortName}()
{
#if( $needHelper || $needShell )
	this.instance = FABridge.${bridgeName}.root().get$adapter.capitalize($signatureName)();
#else
	this.instance = FABridge.${bridgeName}.root();
#end
}

/** The members of ${classShortName} reached through the bridge. */
${classShortName}.members = [
#foreach( $variable in $variables )
	"$variable.getName()"$adapter.outputCommaSeparator()
#end
#foreach( $method in $methods )
	"$method.getName()"$adapter.outputCommaSeparator()
#end
];
#foreach( $variable in $variables )
#set( $property = $adapter.capitalize($variable.getName()) )

${classShortName}.prototype.get${property} = function ()
{
	return this.instance.get${property}();
};

${classShortName}.prototype.set${property} = function (value)
{
	this.instance.set${property}(value);
};
#end
#foreach( $method in $methods )
#set( $parameters = $adapter.obtainParameters($method) )

${classShortName}.prototype.$method.getName() = function (${parameters})
{
#if( $adapter.hasReturnValue($method) )
	return this.instance.$method.getName()(${parameters});
#else
	this.instance.$method.getName()(${parameters});
#end
};
#end
