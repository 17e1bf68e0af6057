/*
 * Adds Laravel Prompts to the wizard's package list: configure only adds the laravel/prompts
 * composer package, with no artisan command and no migration request.
 */
package com.selvotec.plugin.wizard.packages

import com.selvotec.plugin.wizard.LaravelProjectGeneratorSettings

class LaravelPromptsPackage : InstallablePackage() {
    override val name: String = "Laravel Prompts"
    override val description: String =
        "Laravel Prompts is a PHP package for adding beautiful and user-friendly forms to your command-line" +
        " applications, with browser-like features including placeholder text and validation."

    override fun configure(settings: LaravelProjectGeneratorSettings) {
        settings.addComposerPackage("laravel/prompts")
    }
}
