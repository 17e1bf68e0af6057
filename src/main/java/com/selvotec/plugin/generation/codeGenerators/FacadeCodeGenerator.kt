/*
 * Generates a facade class. Its getFacadeAccessor method returns either the class chosen in the
 * createFacade.class option or a quoted placeholder. The method and an optional @see tag are added
 * to the GeneratedClassFile's class code before generateClassCode renders it, so every addition
 * must happen before that call. After the write, the facade list is refreshed in the background.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCode
import com.selvotec.plugin.helperCodeGeneration.methods.ClassCodePart
import com.selvotec.plugin.helperCodeGeneration.methods.MethodCode
import com.lorlalin.plugin_pack.nullize

internal class FacadeCodeGenerator(
    private val generationClassName: GenerationClassName,
    generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings
) : CodeGenerator {
    private val generatedFile = GeneratedClassFile(generationClassName, generationSettings, settings)

    override fun generateCode() {
        // nullize turns a blank option into null, which selects the placeholder branch. Otherwise
        // the result is the name written into PHP. For example, option App\Services\Cart with
        // facade App\Facades\Cart has the same short name, Cart, so the normalized full name is
        // used instead of addFqn's result.
        val facadeAccessor = (generationClassName.options["createFacade.class"] as String?)
            ?.nullize()
            ?.let {
                // A service with the facade's short name is referenced by its full name instead of being imported
                if (it.getClassNameFromFqn() != generationClassName.className.getClassNameFromFqn())
                    generatedFile.classCode.addFqn(it)
                else
                    it.getNormalizedNamespace()
            }

        // The @see tag is added only when a real class is named.
        if (facadeAccessor != null) {
            generatedFile.classCode.addFacadeAcceptorMethod("return $facadeAccessor::class;")
            generatedFile.classCode.phpDocCode.add("@see $facadeAccessor")
        } else {
            generatedFile.classCode.addFacadeAcceptorMethod("return ${settings.codeGeneration.quote("/*|*/")};")
        }

        generatedFile.generateClassCode()
    }

    /**
     * The refresh is placed here so it starts only after the write command and the scheduled
     * deferral.
     */
    override fun afterWriteAction() {
        settings.facades.updateInBackground()
    }

    /**
     * Constructs a protected static method returning string, with this ClassCode as the owner.
     * Callers ignore the returned value.
     */
    private fun ClassCode.addFacadeAcceptorMethod(bodyString: String) =
        MethodCode(
            this,
            settings,
            "getFacadeAccessor",
            listOf("string"),
            "protected static",
            body = listOf(bodyString),
            phpDocs = when (settings.codeGeneration.addPhpDocs) {
                true ->
                    ClassCodePart.getPhpDocTag(
                        "Get the registered name of the component.",
                        "@return string"
                    )
                false -> emptyList()
            }
        )
}
