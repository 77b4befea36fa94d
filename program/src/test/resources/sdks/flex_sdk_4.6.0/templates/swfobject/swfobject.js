/* Test SDK template script: embeds the application in the page. */
var swfobject = { embedSWF: function (swf, id, width, height, version) { } };
