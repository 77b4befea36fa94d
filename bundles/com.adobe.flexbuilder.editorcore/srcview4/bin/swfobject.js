/* Page script of the published source view: embeds the file tree's SWF in the page. */
var swfobject = { embedSWF: function (swf, id, width, height, version, expressInstall, flashvars, params, attributes) {
	var flashvarText = [];
	for (var k in flashvars) flashvarText.push(k + "=" + encodeURIComponent(flashvars[k]));
	document.getElementById(id).innerHTML = '<embed src="' + swf + '" width="' + width + '" height="' + height
		+ '" flashvars="' + flashvarText.join("&") + '" type="application/x-shockwave-flash">';
} };
