// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.inspections.codeStyle;

import com.jetbrains.php.lang.inspections.PhpInspection;

public class PhpLoopCanBeConvertedToArrayFillInspection extends PhpInspection {
}
