/*
 * Classifies a "wire:" attribute by the first word after the prefix. When that word is not in the
 * fixed lists, ".class" and ".attr" modifiers anywhere in the name decide the result, with METHOD
 * as the default.
 */
package com.selvotec.plugin.blade.livewire

import com.selvotec.plugin.common.getFirstWord

enum class LivewireAttribute {
    MODEL,
    HTML_ATTRIBUTE,
    CSS_CLASS,
    METHOD,
    NO_MEANING;

    companion object {
        /**
         * Attributes outside the "wire:" namespace give null. substring(5) drops exactly the five
         * characters of "wire:".
         */
        fun create(attributeName: String) = when {
            !attributeName.startsWith("wire:") -> null
            else -> attributeName.substring(5).let { suffix ->
                when (suffix.getFirstWord()) {
                    "model", "target", "text", "stream", "show" -> MODEL
                    "current", "class" -> CSS_CLASS
                    "confirm", "key" -> NO_MEANING
                    else -> when {
                        // These checks test the whole attribute name, including "wire:". So
                        // "wire:loading.class" becomes CSS_CLASS when its first word is not one of
                        // the listed ones.
                        attributeName.endsWith(".class") || attributeName.contains(".class.") || attributeName.startsWith("current.") -> CSS_CLASS
                        attributeName.endsWith(".attr") || attributeName.contains(".attr.") -> HTML_ATTRIBUTE
                        else -> METHOD
                    }
                }
            }
        }
    }
}
