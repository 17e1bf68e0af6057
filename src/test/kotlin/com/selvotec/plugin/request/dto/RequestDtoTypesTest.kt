/*
 * Checks how the FormRequest DTO generator turns validation rule lists into PHP property types and
 * request getter names, and how it writes fields when property promotion is off. The private
 * members are reached by reflection. guessTypeFromRuleset adds imports to a shared ClassUsagesSet
 * as it types each rule list, and its result feeds typeToRequestMethod. The second test calls
 * applyFields before reading the generatedFile field.
 */
package com.selvotec.plugin.request.dto

import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.GeneratedClassFile
import com.selvotec.plugin.generation.helpers.ClassUsagesSet
import com.selvotec.plugin.generation.models.GenerationClassName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The rules of a FormRequest come from PHP code, so the generator's private typing steps are called with rule lists. */
class RequestDtoTypesTest {
    /**
     * The parameter types must match the private signature exactly: a rule list, the import set to
     * add to, and the settings.
     */
    private val guessType = RequestDtoCodeGenerator::class.java.getDeclaredMethod(
        "guessTypeFromRuleset", List::class.java, ClassUsagesSet::class.java, LaravelIdeaSettings::class.java
    ).apply { isAccessible = true }
    /**
     * Takes the type that guessType returned, which may be null; the required|exists case shows a
     * null type mapping to the input getter.
     */
    private val requestMethod = RequestDtoCodeGenerator::class.java.getDeclaredMethod("typeToRequestMethod", String::class.java)
        .apply { isAccessible = true }

    /**
     * Each option key gets the createFormRequestDto. prefix and the value "1", which switches on
     * all four options for UserDto.
     */
    private fun generator(settings: LaravelIdeaSettings) = dtoFromRequest.getCodeGenerator(
        GenerationClassName("UserDto", options = listOf("readonly", "final", "namedProperties", "excludeNullable").associate { "createFormRequestDto.$it" to "1" }),
        settings
    ) as RequestDtoCodeGenerator

    @Test
    fun `each rule kind gives the DTO type and the request getter`() {
        val settings = EmptyLaravelProject.settings()
        val generator = generator(settings)
        val usages = ClassUsagesSet(Fqn.createFromString("App\\DTO"))
        val typed = listOf(
            "required|string|max", "nullable|integer", "numeric", "int", "boolean", "accepted", "date", "date_format",
            "file", "image", "array", "json", "list", "email", "required|exists", "nullable|array|string",
        ).map { rules ->
            val type = guessType.invoke(generator, rules.split("|"), usages, settings) as String?
            "$rules: $type ${requestMethod.invoke(generator, type)}"
        }
        assertEquals(
            listOf(
                "required|string|max: string input", "nullable|integer: int integer", "numeric: float input", "int: int integer",
                "boolean: bool boolean", "accepted: bool boolean", "date: Carbon date", "date_format: Carbon date",
                "file: UploadedFile file", "image: UploadedFile file", "array: array input", "json: array input",
                "list: array input", "email: string input", "required|exists: null input", "nullable|array|string: array input",
            ),
            typed
        )
        // One usages set serves all sixteen rule lists, yet each import appears only once, so the
        // date rules share Carbon and file and image share UploadedFile.
        assertEquals(listOf("use Illuminate\\Http\\UploadedFile;", "use Illuminate\\Support\\Carbon;"), usages.getUsagesCode())
        // A field with a null type and the nullable flag set is written as ?string, and the key
        // user_name becomes userName.
        assertEquals(listOf("?string", "userName"), RequestDtoCodeGenerator.RequestField("user_name", null, true).let { listOf(it.typeText, it.formattedName) })

        // before Laravel 5.5 dates are plain Carbon
        val old = EmptyLaravelProject.settings(5_04)
        val oldUsages = ClassUsagesSet(Fqn.createFromString("App\\DTO"))
        // A fresh usages set keeps this import apart from the ones collected above.
        guessType.invoke(generator(old), listOf("date"), oldUsages, old)
        assertEquals(listOf("use Carbon\\Carbon;"), oldUsages.getUsagesCode())
    }

    @Test
    fun `without property promotion the DTO declares its properties and assigns them by their camelCase names`() {
        val settings = EmptyLaravelProject.settings()
        settings.codeGeneration.changePhpVersion(8_01)
        settings.codeGeneration.usePropertyPromotion = false
        val generator = generator(settings)
        RequestDtoCodeGenerator::class.java.getDeclaredMethod("applyFields", List::class.java).apply { isAccessible = true }
            .invoke(generator, listOf(RequestDtoCodeGenerator.RequestField("user_name", "string")))
        val generatedFile = RequestDtoCodeGenerator::class.java.getDeclaredField("generatedFile").apply { isAccessible = true }
            .get(generator) as GeneratedClassFile
        // The code is rendered with the same codeGeneration settings, so the promotion flag set
        // above controls whether properties are declared apart from the constructor.
        val code = generatedFile.classCode.getCode(settings.codeGeneration).joinToString("\n")
        assert("public readonly string \$userName;" in code) { code }
        assert("\$this->userName = \$userName;" in code) { code }
    }
}
