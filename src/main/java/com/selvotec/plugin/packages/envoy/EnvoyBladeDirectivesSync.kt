/*
 * Lists the Envoy Blade directives, each paired with injection info that wraps the directive's
 * arguments in PHP code. For example, @task(...) becomes a startTask(...) call on a new
 * TaskContainer, which is the shape Envoy's startTask condition targets. Closing directives and
 * the code-block directives carry null.
 */
package com.selvotec.plugin.packages.envoy

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync
import kotlin.Pair

class EnvoyBladeDirectivesSync : BladeDirectivesSync() {
    override val directives: List<Pair<String, BladeInjectionInfo?>>
        get() = listOf(
            "@servers" to BladeInjectionInfo.createForDirective("<?php (new \\Laravel\\Envoy\\TaskContainer())->servers(", ");?>"),
            "@task" to BladeInjectionInfo.createForDirective("<?php (new \\Laravel\\Envoy\\TaskContainer())->startTask(", ");?>"),
            "@endtask" to null,
            "@story" to BladeInjectionInfo.createForDirective("<?php (new \\Laravel\\Envoy\\TaskContainer())->startMacro(", ");?>"),
            "@endstory" to null,
            "@import" to BladeInjectionInfo.createForDirective("<?php require_once(", ");?>"),
            "@slack" to BladeInjectionInfo.createForDirective("<?php Laravel\\Envoy\\Slack::make(", ");?>"),
            "@telegram" to BladeInjectionInfo.createForDirective("<?php Laravel\\Envoy\\Telegram::make(", ");?>"),
            "@discord" to BladeInjectionInfo.createForDirective("<?php Laravel\\Envoy\\Discord::make(", ");?>"),
            "@microsoftTeams" to BladeInjectionInfo.createForDirective("<?php Laravel\\Envoy\\MicrosoftTeams::make(", ");?>")
        ) + Envoy.phpCodeBlockNames.flatMap {
            // flatMap yields two entries per code block name, so the five names add ten
            // directives.
            listOf(
                "@$it" to null,
                "@end$it" to null
            )
        }
}
