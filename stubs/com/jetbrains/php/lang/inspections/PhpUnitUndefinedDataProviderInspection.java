// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.inspections;

public class PhpUnitUndefinedDataProviderInspection extends PhpInspection {
}
