/* Page script of the published source view: writes the file tree's SWF into the page. */
function AC_FL_RunContent() {
	var a = {};
	for (var i = 0; i + 1 < arguments.length; i += 2) a[arguments[i]] = arguments[i + 1];
	document.write('<embed src="' + a.src + '.swf" width="' + a.width + '" height="' + a.height
		+ '" flashvars="' + a.FlashVars + '" type="application/x-shockwave-flash">');
}
