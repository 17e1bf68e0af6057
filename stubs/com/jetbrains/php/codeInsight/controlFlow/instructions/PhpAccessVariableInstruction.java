// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

public interface PhpAccessVariableInstruction extends PhpAccessInstruction {
}
