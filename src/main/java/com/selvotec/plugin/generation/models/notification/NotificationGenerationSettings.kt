/*
 * Registers notification generation under the id "createNotification". It sets defaults for
 * namespace, base class and class suffix, and defines the two options whose ids
 * NotificationCodeGenerator reads back: the shouldQueue checkbox (off by default) and the channel
 * type list.
 */
package com.selvotec.plugin.generation.models.notification

import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.models.GenerationClassName
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.settings.classGeneration.ClassCodeGenerationSettings

class NotificationGenerationSettings: ClassCodeGenerationSettings(
    id = "createNotification",
    title = "Create Notification",
    defaultNamespace = "Notifications",
    defaultBaseClass = "Illuminate\\Notifications\\Notification",
    classSuffix = "Notification",
    templateName = "Laravel Ideal Class",
    options = listOf(
        CheckboxOption("createNotification.shouldQueue", "Should queue", "SHOULD_QUEUE", false),
        NotificationTypeOption("createNotification.type"),
    ),
) {
    override fun getCodeGenerator(
        generationClassName: GenerationClassName,
        settings: LaravelIdeaSettings
    ): NotificationCodeGenerator {
        // Passes itself as the generation settings, so the generator's GeneratedClassFile uses the
        // defaults declared above.
        return NotificationCodeGenerator(generationClassName, this, settings)
    }
}
