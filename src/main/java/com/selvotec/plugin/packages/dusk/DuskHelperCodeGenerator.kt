/*
 * Finds the project's Dusk page and component classes in the PHP index and writes a PHP helper
 * file that gives them virtual methods typed for the browser. generate() first checks the
 * project's DuskPackage service and its generateHelperCode flag, then scans the subclasses of the
 * page base class and of the component base class. write() takes that result, or null, and either
 * renders every class into one NamespacesMap and writes the file, or deletes the file. Each helper
 * class lives under a prefixed namespace with an underscore before its class name, and
 * getFqnFromHelperFqn maps a helper name back.
 */
package com.selvotec.plugin.packages.dusk

import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.classNames.toFqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getAllSubPhpClasses
import com.selvotec.plugin.common.helpers.getOwnPublicMethods
import com.selvotec.plugin.common.threading.ProgressTextReporter
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.helperCodeGeneration.HelperCodeWriter
import com.selvotec.plugin.helperCodeGeneration.hash.Hash
import com.selvotec.plugin.helperCodeGeneration.methods.MethodParameter
import com.selvotec.plugin.helperCodeGeneration.methods.NamespacesMap
import com.selvotec.plugin.helperCodeGeneration.methods.ParentClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.virtual.VirtualMethodWithParameters

class DuskHelperCodeGenerator(private val settings: LaravelIdeaSettings) {
    data class DuskClass(
        val classFqn: Fqn,
        val baseClass: Fqn?,
        val methods: List<DuskMethod>,
    )

    data class DuskMethod(
        val methodName: String,
        val parameters: List<MethodParameter>,
    )

    class GenerationResult(val pageClasses: List<DuskClass>, val componentClasses: List<DuskClass>)

    fun generate(reporter: ProgressTextReporter): GenerationResult? {
        /**
         * A null result here, or from the disabled flag below, makes write() delete the helper
         * file instead of writing one.
         */
        val duskPackage = settings.project.getService(DuskPackage::class.java) ?: return null

        if (!duskPackage.generateHelperCode) return null

        reporter.updateText("Fetching Dusk components")

        return GenerationResult(
            getDuskMethods(DuskPackage.pageFqn),
            getDuskMethods(DuskPackage.componentFqn),
        )
    }

    private fun getDuskMethods(baseClassFqn: String): List<DuskClass> {
        val phpIndex = settings.phpIndex

        // Every indexed subclass of the base class is visited, and only its own public methods are
        // considered.
        return phpIndex.getAllSubPhpClasses(Fqn(baseClassFqn)).mapNotNull { phpClass ->
            val methods = phpClass.getOwnPublicMethods().mapNotNull { method ->
                val parameter = method.getParameter(0)
                // A method with no parameters cannot take the browser, so it is skipped.
                if (parameter == null) return@mapNotNull null

                // Only methods receiving the browser as their first argument are exposed on the browser
                if (parameter.name != "browser" && !parameter.type.types.contains(DuskPackage.browserFqn)) {
                    return@mapNotNull null
                }

                // The browser parameter is dropped, so the helper signature holds only the
                // remaining parameters.
                DuskMethod(method.name, method.parameters.drop(1).map(MethodParameter.Companion::createFromPsiParameter))
            }

            // A concrete class with no matching methods is left out, but an abstract class is kept
            // even when empty, so it can still serve as the parent of its subclasses' helper
            // classes.
            if (methods.isEmpty() && !phpClass.isAbstract) null else DuskClass(
                phpClass.getFqnObject(),
                phpClass.superFQN.takeIf { it != baseClassFqn }?.toFqn(),
                methods,
            )
        }
    }

    /**
     * Passing null as the generation result deletes the helper file, and both paths use the same
     * file name built from FILES_PREFIX.
     */
    fun write(generationResult: GenerationResult?, hash: Hash? = Hash.createDefaultHash()) {
        val writer = HelperCodeWriter(settings, hash)

        if (generationResult != null) {
            val classes = NamespacesMap()

            addCode(classes, generationResult.pageClasses)
            addCode(classes, generationResult.componentClasses)

            // Pages and components share one NamespacesMap, so they end up in the same output
            // file.
            writer.write("${DuskHelperCodeGenerator.FILES_PREFIX}.php", classes.getCode(settings.codeGeneration))
        } else {
            writer.deleteIfExists("${DuskHelperCodeGenerator.FILES_PREFIX}.php")
        }
    }

    private fun addCode(namespaces: NamespacesMap, classes: List<DuskClass>) {
        for (duskClass in classes) {
            val classCode = namespaces.addClass(
                getHelperFqn(duskClass.classFqn),
                duskClass.baseClass?.let {
                    ParentClassCode.createClass(getHelperFqn(it))
                } ?: ParentClassCode.EMPTY
            )

            for (method in duskClass.methods) {
                // Each method is built against classCode with the types $this and the Dusk Browser
                // class, and the built object is not stored here.
                VirtualMethodWithParameters(
                    classCode,
                    method.methodName,
                    listOf("\$this", DuskPackage.browserFqn),
                    parameters = method.parameters,
                )
            }
        }
    }

    companion object {
        const val FILES_PREFIX = "_ide_helper_dusk"

        /**
         * For a namespace \Tests\Browser\Pages and class Login, this gives
         * \LaravelIdea\Helper\Tests\Browser\Pages\_Login.
         */
        fun getHelperFqn(fqn: Fqn) = Fqn("\\LaravelIdea\\Helper${fqn.namespace}\\_${fqn.className}")
        /**
         * This reverses getHelperFqn: it strips the namespace prefix and the leading underscore,
         * so the example above maps back to \Tests\Browser\Pages\Login.
         */
        fun getFqnFromHelperFqn(helperFqn: Fqn): String =
            helperFqn.namespace.removePrefix("\\LaravelIdea\\Helper") + "\\" + helperFqn.className.removePrefix("_")
    }
}
