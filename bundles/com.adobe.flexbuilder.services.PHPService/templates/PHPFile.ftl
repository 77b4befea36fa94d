<?php
// A PHP file of the service's folder.
