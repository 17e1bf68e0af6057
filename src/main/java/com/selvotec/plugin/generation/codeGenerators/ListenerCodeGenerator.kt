/*
 * Writes a listener class from its template. Then, if the options name a concrete event and ask
 * for registration, it adds the listener to the listen array of the event service provider. The
 * event and listener FQNs are turned into printable names through UseClassInserter.
 * ArrayValueInsertHelper then either creates a new event entry through the creation lambda or
 * appends to the event's existing listener array through additionalInsert.
 */
package com.selvotec.plugin.generation.codeGenerators

import com.intellij.psi.tree.TokenSet
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.findOneBaseClassFieldArrayCreation
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.classFactories.ClassFileTemplate
import com.selvotec.plugin.generation.classFactories.CodeGenerationFailed
import com.selvotec.plugin.generation.helpers.ArrayValueInsertHelper
import com.selvotec.plugin.generation.helpers.UseClassInserter
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings

class ListenerCodeGenerator(
    private val generationClassName: GenerationClassName,
    private val generationSettings: CodeGenerationSettings,
    private val settings: LaravelIdeaSettings,
) : CodeGenerator {

    private val fileTemplate = ClassFileTemplate(generationClassName, generationSettings, settings)
    private val errorTitle = "Register event listener error"

    override fun generateCode() {
        // The class file is written first, so every early return below skips only the registration
        // step.
        fileTemplate.generateClassCode()

        // A bare return inside this inline run exits generateCode itself, not just the block.
        run {
            val eventClassFqn = (generationClassName.options["createListener.event"] as String?)?.let {
                // Slashes in the option value are turned into namespace backslashes before
                // normalizing, so App/Events/Saved and App\Events\Saved name the same class.
                Fqn(it.replace('/', '\\').getNormalizedNamespace())
            } ?: return
            if (eventClassFqn.isEmpty) return
            val eventClassDeclarations = settings.phpIndex.getClassesByFQN(eventClassFqn.value)
            // Abstract classes, interfaces and traits are not registered. If the index finds no
            // declaration at all, registration still goes ahead.
            if (eventClassDeclarations.any { it.isAbstract || it.isInterface || it.isTrait })
                return

            val needToRegister =  generationClassName.getOptionValue("createListener.register")
            if (needToRegister.not()) return

            val listenerClassName = generationClassName.getFullClassFqn(settings, generationSettings)
            val insert = ArrayValueInsertHelper(errorTitle, settings.project)
            val arrayCreationExpression = findOneBaseClassFieldArrayCreation(
                settings,
                "Event Service Provider",
                settings.frameworkClasses.eventServiceProviderFqn,
                "listen",
                errorTitle
            )

            // For each FQN, the inserter returns the name to print in the provider's array.
            val useClassInserter = UseClassInserter(arrayCreationExpression)
            val eventClassName = useClassInserter.insertFqn(eventClassFqn)
            val listenerName = useClassInserter.insertFqn(listenerClassName)

            // The new entry text maps the event class to a one-element listener array. It is
            // parsed as a hash element and placed before the array's last child, its closing
            // bracket.
            val creation: (arrayCreation: ArrayCreationExpression) -> Unit = {
                val psi = PhpPsiElementFactory.createPhpPsiFromText(
                    settings.project,
                    TokenSet.create(PhpElementTypes.HASH_ARRAY_ELEMENT),
                    "[$eventClassName::class => [\n$listenerName::class,\n]\n]"
                ) ?: throw CodeGenerationFailed.somethingWentWrong(errorTitle)

                it.addBefore(psi, it.lastChild)
            }

            // Returns true when the event has no entry yet, so a new one gets created
            val additionalInsert = additionalInsert@{ arrayCreation: ArrayCreationExpression ->
                val listeners = (arrayCreation.hashElements.find { hashElement ->
                    hashElement.key?.getStringValue()?.value?.getNormalizedNamespace() == eventClassFqn.value
                } ?: return@additionalInsert true).value

                // When the existing entry's value is an array, the listener is appended before
                // that array's last child, and returning false tells the helper that no new entry
                // is needed. Any other value shape aborts with an error.
                if (listeners is ArrayCreationExpression) {
                    insert.insertValueToArrayCreation(listeners, settings.project) {
                        val newArrayValue = PhpPsiElementFactory.createPhpPsiFromText(
                            settings.project,
                            TokenSet.create(PhpElementTypes.ARRAY_VALUE),
                            "[$listenerName::class]"
                        ) ?: throw CodeGenerationFailed.somethingWentWrong(errorTitle)

                        it.addBefore(newArrayValue, it.lastChild)
                    }
                    false
                } else {
                    throw CodeGenerationFailed("Event listeners list has strange format")
                }

            }

            insert.insertArrayValue(
                arrayCreationExpression,
                creation,
                additionalInsert
            )
        }
    }
}
