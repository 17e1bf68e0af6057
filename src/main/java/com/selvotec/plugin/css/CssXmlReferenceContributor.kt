/*
 * Registers CssClassReferenceProvider for XML attribute values under the plugin's base enabled
 * condition.
 */
package com.selvotec.plugin.css

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.xml.XmlAttributeValue
import com.selvotec.plugin.common.psi.LaravelIdeaEnabledCondition

class CssXmlReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // The provider itself narrows the matches further, to XmlAttributeValueImpl with
        // qualifying attribute and tag names.
        registrar.registerReferenceProvider(
            LaravelIdeaEnabledCondition.baseCondition(XmlAttributeValue::class.java),
            CssClassReferenceProvider()
        )
    }

}
