<?php
/*
 * Stand-in for the framework's XML-RPC value class, a file deep in the framework's archive: the
 * program's installer (ZendInstaller.isInstalled) takes its presence in the web root's copy as the
 * sign that the framework is installed there. The stand-in library speaks no XML-RPC.
 */
