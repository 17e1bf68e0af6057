/*
 * Supplies the role package's Blade directives as name and injection pairs for the shared
 * directive sync base class. Each opening directive wraps its argument in a PHP if that first
 * checks a user is signed in and then calls a role method on that user. Each closing directive is
 * paired with null, so no PHP is injected for it.
 */
package com.selvotec.plugin.packages.permission

import com.jetbrains.php.blade.injection.BladeInjectionInfo
import com.selvotec.plugin.blade.directives.sync.BladeDirectivesSync

class LaravelPermissionBladeDirectivesSync : BladeDirectivesSync() {
    override val directives: List<Pair<String, BladeInjectionInfo?>> get() {
        return listOf(
            "@role" to BladeInjectionInfo.createForDirective("<?php if(auth()->check() && auth()->user()->hasRole(", ")); ?>"),
            "@endrole" to null,
            "@hasrole" to BladeInjectionInfo.createForDirective("<?php if(auth()->check() && auth()->user()->hasRole(", ")); ?>"),
            "@endhasrole" to null,
            "@hasanyrole" to BladeInjectionInfo.createForDirective("<?php if(auth()->check() && auth()->user()->hasAnyRole(", ")); ?>"),
            "@endhasanyrole" to null,
            "@hasallroles" to BladeInjectionInfo.createForDirective("<?php if(auth()->check() && auth()->user()->hasAllRoles(", ")); ?>"),
            "@endhasallroles" to null,
            "@unlessrole" to BladeInjectionInfo.createForDirective("<?php if(auth()->check() && !auth()->user()->hasRole(", ")); ?>"),
            "@endunlessrole" to null,
        )
    }
}
