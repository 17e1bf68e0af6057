/*
 * Resolves go-to-declaration targets for Wayfinder-generated TypeScript imports and identifiers,
 * pointing them at PHP controller classes, their methods or route entries.
 * getGotoDeclarationTargets dispatches on token type: string literals in an import's from clause
 * go to getPhpClass, and identifiers go to resolveRouteIdentifier. Identifier resolution first
 * reads the import path the identifier came from. Only if that yields null does it resolve the
 * reference and map the declaring file's path onto routes or actions.
 */
package com.selvotec.plugin.packages.wayfinder

import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.psi.ES6NamedImports
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable
import com.intellij.psi.PsiElement
import com.intellij.psi.util.childrenOfType
import com.intellij.psi.util.elementType
import com.jetbrains.php.PhpIndex
import com.selvotec.plugin.common.GotoHandler
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.extension.settings.laravelSettings
import com.selvotec.plugin.packages.getPackageIfEnabled
import com.lorlalin.plugin_pack.strings.changeAllDelimitersTo
import com.lorlalin.plugin_pack.strings.getAllAfter
import com.lorlalin.plugin_pack.strings.getAllBefore

class WayfinderCompletionProvider : GotoHandler {
    /**
     * Returns null when the package is disabled or navigateToRoutes is off, so no branch below
     * runs; string literals therefore also need navigateToRoutes.
     */
    override fun getGotoDeclarationTargets(sourceElement: PsiElement, offset: Int): Array<PsiElement>? {
        val wayfinderPackage = sourceElement.project.getPackageIfEnabled(WayfinderPackage::class.java) ?: return null
        if (!wayfinderPackage.navigateToRoutes) return null

        return when (sourceElement.elementType) {
            JSTokenTypes.STRING_LITERAL -> getPhpClass(sourceElement)
            JSTokenTypes.IDENTIFIER -> resolveRouteIdentifier(sourceElement)?.toTypedArray()
            else -> null
        }
    }

    /**
     * Only a string sitting directly in an ES6 from clause qualifies, and it also needs
     * navigateFromImports, so both flags must be on for this path.
     */
    private fun getPhpClass(sourceElement: PsiElement): Array<PsiElement>? {
        val wayfinderPackage = sourceElement.project.getPackageIfEnabled(WayfinderPackage::class.java) ?: return null
        if (!wayfinderPackage.navigateFromImports) return null
        if (sourceElement.parent !is ES6FromClause) return null
        val text = sourceElement.text
        // trim strips these characters from both ends repeatedly, e.g. '@/actions/App/Foo' becomes
        // actions/App/Foo, which passes the prefix check.
        val cleared = text.trim('"', '\'', '@', '/')
        if (cleared.startsWith("actions/")) {
            val php = PhpIndex.getInstance(sourceElement.project).getClassByFQNFiltered(
                getPhpClassFqn(cleared)
            )
            if (php != null) return arrayOf(php)
        }
        return null
    }

    /**
     * Uses the identifier's own text as the member name and the import path it came from as the
     * location; returns null for non-import identifiers or unknown prefixes, so the caller falls
     * back to resolveElement.
     */
    private fun getRouteSource(sourceElement: PsiElement): List<PsiElement>? {
        val text = sourceElement.text ?: return null
        val importPath = getImportReferenceText(sourceElement) ?: return null

        // Dots are trimmed too, so '../routes/user' reduces to routes/user and './routes' to
        // routes.
        val cleared = importPath.trim('"', '\'', '@', '/', '.')
        if (cleared.startsWith("actions/")) {
            val php = PhpIndex.getInstance(sourceElement.project).getClassByFQNFiltered(
                getPhpClassFqn(cleared)
            ) ?: return null
            val method = php.findMethodByName(text)
            // Falls back to the class itself when it has no method named after the identifier.
            return if (method != null) listOf(method) else listOf(php)
        } else if (cleared.startsWith("routes/")) {
            val routes = sourceElement.laravelSettings()?.routes ?: return null
            return WayfinderRoutes.findRoute(routes, cleared.removePrefix("routes/"), text)
        } else if (cleared == "routes") {
            val routes = sourceElement.laravelSettings()?.routes ?: return null
            return WayfinderRoutes.findRoute(routes, text)
        }
        return null
    }

    /**
     * Covers named imports, where the specifier sits under the named-imports node and then the
     * declaration, and default imports, where the binding sits directly under the declaration.
     */
    private fun getImportReferenceText(sourceElement: PsiElement): String? = when (sourceElement.parent) {
        is ES6ImportSpecifier -> {
            ((sourceElement.parent as? ES6ImportSpecifier)?.parent as? ES6NamedImports)?.let {
                (it.parent as? ES6ImportDeclaration)?.fromClause?.referenceText
            }
        }

        is ES6ImportedBinding -> {
            ((sourceElement.parent as? ES6ImportedBinding))?.let {
                (it.parent as? ES6ImportDeclaration)?.fromClause?.referenceText
            }
        }

        else -> null
    }

    private fun getPhpClassFqn(cleared: String): String =
        cleared.removePrefix("actions/").getAllBefore('.').changeAllDelimitersTo('\\')

    private fun resolveRouteIdentifier(sourceElement: PsiElement): List<PsiElement>? {
        // Only a null from getRouteSource triggers the fallback; an empty list is returned as is.
        return getRouteSource(sourceElement) ?: resolveElement(sourceElement)
    }

    /**
     * Follows the identifier's reference to a TypeScript variable (directly, through an object
     * property's value, or through an imported binding), then picks the target from the declaring
     * file's path.
     */
    private fun resolveElement(sourceElement: PsiElement): List<PsiElement>? {
        val settings = sourceElement.laravelSettings() ?: return null
        val reference = (sourceElement.parent as? JSReferenceExpression)?.reference ?: return null
        val resolved = reference.resolve() ?: return null
        val tsVar = when (resolved) {
            is TypeScriptVariable -> resolved
            is JSProperty -> resolveVariableFromProperty(resolved)
            is ES6ImportedBinding -> resolveImportedBinding(resolved)
            else -> null
        } ?: return null

        val name = tsVar.name ?: return null
        val file = tsVar.containingFile?.virtualFile ?: return null
        val ext = file.extension ?: ""
        // Drops the extension and a trailing /index, e.g. /p/js/routes/index.ts becomes
        // /p/js/routes; with no extension only a trailing dot is removed.
        val canonicalPath = (file.canonicalPath ?: return null).removeSuffix(".$ext").removeSuffix("/index")

        // A path ending in /routes returns here even on no match, skipping the actions check; a
        // nested /routes/ path falls through to it when no route is found.
        if (canonicalPath.endsWith("/routes")) {
            return WayfinderRoutes.findRoute(settings.routes, name)?.takeIf { it.isNotEmpty() }
        } else if (canonicalPath.contains("/routes/")) {
            WayfinderRoutes.findRoute(settings.routes, canonicalPath.getAllAfter("/routes/"), name)
                ?.takeIf { it.isNotEmpty() }?.let { return it }
        }

        if (canonicalPath.contains("/actions/")) {
            val php = PhpIndex.getInstance(sourceElement.project)
                .getClassByFQNFiltered(canonicalPath.getAllAfter("/actions/").toFqn()) ?: return null
            val method = php.findMethodByName(name)
            return if (method != null) listOf(method) else listOf(php)
        }
        return null
    }

    private fun resolveImportedBinding(resolvingElement: ES6ImportedBinding): TypeScriptVariable? {
        return resolvingElement.multiResolve(false).firstOrNull {
            it.element is TypeScriptVariable
        }?.element as? TypeScriptVariable
    }

    private fun resolveVariableFromProperty(property: JSProperty): TypeScriptVariable? {
        // Only the first reference child is resolved, so a property whose value is not a plain
        // reference to a variable yields null.
        val reference = property.childrenOfType<JSReferenceExpression>().firstOrNull() ?: return null
        return reference.resolve() as? TypeScriptVariable
    }
}
