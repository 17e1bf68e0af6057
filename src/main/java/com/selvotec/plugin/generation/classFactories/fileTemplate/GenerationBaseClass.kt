/*
 * Pairs a base class's parsed FQN with its resolved PhpClass.
 */
package com.selvotec.plugin.generation.classFactories.fileTemplate

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn

class GenerationBaseClass(val fqn: Fqn, val phpClass: PhpClass)
