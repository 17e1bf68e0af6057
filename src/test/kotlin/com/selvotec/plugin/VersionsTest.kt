/*
 * Checks how a chosen framework version and PHP version switch plugin features on and off.
 * Versions are numbers of the form major times 100 plus minor. getVersionNumber drops the patch,
 * takes the lowest alternative of a constraint such as ^10.0|^9.0 as 900, reads a bare 11 as 1100,
 * and gives Int.MAX_VALUE for dev-master. The second test keeps changing the PHP version of one
 * settings object, and its later assertions depend on the user options it clears, so the steps
 * must stay in order.
 */
package com.selvotec.plugin

import com.selvotec.plugin.common.composer.getVersionNumber
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class VersionsTest {
    @Test
    fun `the Laravel version chosen for a project decides its features`() {
        val laravel8 = EmptyLaravelProject.settings(8_99)
        assertEquals("8.*", laravel8.frameworkVersion().toString())
        assertEquals(listOf(true, true, false, false), laravel8.frameworkVersion().let {
            listOf(it.supportsClassFactories(), it.hasCommandsInTheKernel(), it.facadeAliasesHardcoded(), it.hasCastsMethod())
        })
        assertEquals("\\Illuminate\\Support\\Carbon", laravel8.frameworkClasses.defaultDateClassFqn)
        // Version 5.04 takes the plain Carbon class as its default date class, not the Illuminate
        // one.
        assertEquals("\\Carbon\\Carbon", EmptyLaravelProject.settings(5_04).frameworkClasses.defaultDateClassFqn)
        // Without a manual version the settings report latest.
        assertEquals("latest", EmptyLaravelProject.settings().frameworkVersion().toString())

        // composer constraints become version numbers; each flag switches on at its own release
        assertEquals(listOf(837, 1048, 900, 1100, Int.MAX_VALUE), listOf("^8.37", "v10.48.4", "^10.0|^9.0", "11", "dev-master").map(::getVersionNumber))
        // Four flags, each switching on or off at its own release, read from a LaravelVersion
        // built from a parsed number.
        val flags = { v: LaravelVersion -> listOf(v.supportsAnonymousMigrations(), v.eloquentSupportsUuid(), v.hasHttpKernelClass(), v.hasNewLaravel13Attributes()) }
        assertEquals(listOf(false, false, true, false), flags(LaravelVersion(getVersionNumber("8.36"))))
        // supportsAnonymousMigrations turns on between 8.36 and 8.37.
        assertEquals(listOf(true, false, true, false), flags(LaravelVersion(getVersionNumber("8.37"))))
        // At 11.0 the UUID support is on and the HTTP kernel class is gone.
        assertEquals(listOf(true, true, false, false), flags(LaravelVersion(getVersionNumber("11.0"))))
        assertEquals(listOf(true, true, false, true), flags(LaravelVersion(getVersionNumber("13.0"))))
        // 0 is printed as N/A rather than 0.0.
        assertEquals(listOf("10.48", "N/A"), listOf(LaravelVersion(1048).toString(), LaravelVersion(0).toString()))
        assertEquals(11, LaravelVersion(799).getEloquentEvents().size)
        // Subtracting one event list from another keeps the order of the newer list, so each
        // release's added events can be compared as a list.
        assertEquals(listOf("replicating"), LaravelVersion(899).getEloquentEvents() - LaravelVersion(799).getEloquentEvents())
        assertEquals(listOf("forceDeleting", "forceDeleted"), LaravelVersion(1000).getEloquentEvents() - LaravelVersion(899).getEloquentEvents())
    }

    @Test
    fun `the PHP version decides which types and syntax the generated code uses`() {
        val settings = EmptyLaravelProject.settings()
        val code = settings.codeGeneration
        // Each call sets the PHP version first and then reads twelve values, so every assertion
        // sees only the version passed to it.
        val features = { php: String ->
            settings.changePhpVersion(getVersionNumber(php))
            listOf(
                code.getReturnString("int"), code.voidReturnString, code.mixedReturnString, code.mixedParameterString,
                code.generatePrimitiveParameterTypes(), code.generateClassPropertyTypes(), code.shortLambdasAvailable(),
                code.useConstructorPropertyPromotion(), code.useUnionTypes(), code.useNamedParameters(),
                code.useReadOnlyProperties(), code.useReadonlyOnClass(),
            )
        }
        assertEquals(listOf("", "", "", "", false, false, false, false, false, false, false, false), features("5.6"))
        // PHP 7.0 adds scalar return types and primitive parameter types.
        assertEquals(listOf(": int", "", "", "", true, false, false, false, false, false, false, false), features("7.0"))
        assertEquals(listOf(": int", ": void", "", "", true, false, false, false, false, false, false, false), features("7.1"))
        // PHP 7.4 adds typed properties and short lambdas.
        assertEquals(listOf(": int", ": void", "", "", true, true, true, false, false, false, false, false), features("7.4"))
        // PHP 8.0 adds mixed, constructor promotion, union types and named parameters.
        assertEquals(listOf(": int", ": void", ": mixed", "mixed ", true, true, true, true, true, true, false, false), features("8.0"))
        assertEquals(listOf(": int", ": void", ": mixed", "mixed ", true, true, true, true, true, true, true, false), features("8.1"))
        // PHP 8.2 adds readonly on the class, so every feature is on.
        assertEquals(listOf(": int", ": void", ": mixed", "mixed ", true, true, true, true, true, true, true, true), features("8.2"))

        // the user's choices switch features off whatever the version
        code.addReturnTypes = false
        code.useMixedType = false
        code.usePropertyPromotion = false
        code.useUnionTypes = false
        // At PHP 8.2 with the four options off, return types, void, mixed, promotion and union
        // types are gone. Features without a cleared option stay on.
        assertEquals(listOf("", "", "", "", true, true, true, false, false, true, true, true), features("8.2"))
    }
}
