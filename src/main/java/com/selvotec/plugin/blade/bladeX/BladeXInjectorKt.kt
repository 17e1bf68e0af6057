/*
 * Lists the element classes the injector receives, which is only XmlTag.
 */
package com.selvotec.plugin.blade.bladeX

import com.intellij.psi.xml.XmlTag

internal val ELEMENTS_TO_INJECT = mutableListOf(XmlTag::class.java)
