/*
 * Builds the string-literal completion setup for framework calls and exposes it as one lazily
 * built value, MiscCompletions.completion. Each CompletionPair ties a call-site condition to a
 * completion provider. The conditions are built from method and function names, argument
 * positions, facades, resolved classes and `new` attribute classes, nested with conditionAll and
 * conditionAny. The pairs are sorted into lists by where the string sits: a plain argument, an
 * array value, an array value under a given key, or a string or key in an array returned by a
 * matching method. artisanCallCondition is the only helper, and it is shared by the command-name
 * and command-parameter pairs.
 */
package com.selvotec.plugin.misc

import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.MethodCompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringCompletion
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.ParentClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.VariableNameCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodConditionAll
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.eloquent.conditions.EloquentCallCondition
import com.selvotec.plugin.misc.console.completions.ConsoleCommandParameterCompletion
import com.selvotec.plugin.misc.console.completions.ConsoleCommandSignatureCompletion
import com.selvotec.plugin.misc.console.completions.CurrentClassConsoleArgumentCompletion
import com.selvotec.plugin.misc.console.completions.CurrentClassConsoleOptionCompletion
import com.selvotec.plugin.packages.inertia.InertiaPagesCompletion
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Holds no mutable state. Its only public member is the completion value, and the private helper
 * is called only while that value is being built.
 */
object MiscCompletions {

    /**
     * Kotlin's default lazy is synchronized, so every condition object and provider instance is
     * created once, on first access, and then shared by all later lookups. Each pair gets its own
     * provider instance even when the same kind repeats, as CacheDriversCompletion,
     * StorageDisksCompletion, AuthGuardsCompletion and DatabaseConnectionsCompletion do. Changing
     * one of those pairs therefore does not affect its twin. The PennantFeatureCompletion lists
     * are joined with `+`, which returns a new list with their entries after the local ones.
     */
    val completion: StringInParameterListCompletion<StringCompletion> by lazy {
        // One instance is reused by three pairs: the header(...) argument pair and both
        // withHeaders(...) array pairs. Any class added here therefore widens all three at once.
        // The set names the ResponseTrait as well as the Response, RedirectResponse and
        // JsonResponse classes.
        val responseClassCondition = ResolvedClassFqnCondition(
            "\\Illuminate\\Http\\ResponseTrait",
            "\\Illuminate\\Http\\Response",
            "\\Illuminate\\Http\\RedirectResponse",
            "\\Illuminate\\Http\\JsonResponse",
        )

        // Argument positions follow the order of arguments in the named framework methods. For
        // example, storeAs(path, name, disk) is matched at 3 and store(path, disk) at 2, while
        // queue push(job, data, queue) uses 3 and later(delay, job, data, queue) uses 4.
        // arrayValueCompletions and the third, positional list both hold the response-header and
        // artisan pairs. The difference is that arrayValueCompletions builds
        // ConsoleCommandParameterCompletion with ArrayKeyLookupElementFactory.INSTANCE and the
        // third list builds it without one. The same split appears in returnArrayStrings and
        // returnArrayKeyStrings for promptForMissingArgumentsUsing in Command subclasses. The disk
        // entry in arrayValueWithKeyCompletions is tried only under an array key matched by
        // InCondition("disk").
        StringInParameterListCompletion(
            parameterCompletions = linkedListOf(
                CompletionPair(
                    conditionAll(
                        // response()->header('test')
                        methodParameterCondition(1, "header"),
                        responseClassCondition,
                    ),
                    ResponseHeadersCompletion()
                ),
                CompletionPair(
                    conditionAny(
                        conditionAll(
                            conditionAny(
                                methodParameterCondition(1, "channel", "stack", "driver"),
                                methodParameterCondition(2, "stack"),
                            ),
                            conditionAny(
                                FacadeNameCondition("Log"),
                                StaticClassFqnCondition(setOf("\\Illuminate\\Log\\LogManager"), true),
                            )
                        ),
                        NewClassFqnCondition.createWithParameter(
                            1,
                            "\\Illuminate\\Container\\Attributes\\Log",
                        ),
                        functionParameterCondition(1, "logs"),
                    ),
                    LogChannelsCompletion(),
                ),
                CompletionPair(
                    artisanCallCondition(1),
                    ConsoleCommandSignatureCompletion()
                ),
                CompletionPair(
                    InertiaPagesCompletion.parameterCondition,
                    InertiaPagesCompletion(),
                ),
                CompletionPair(
                    conditionAny(
                        conditionAll(
                            NewClassNameCondition("CarbonTimeZone", "DateTimeZone", "Schedule"),
                            ParameterCondition(1),
                        ),
                        conditionAll(
                            methodParameterCondition(3, "createFromFormat"),
                            StaticClassNameCondition("Carbon"),
                        ),
                        methodParameterCondition(
                            1,
                            "timezone",
                            "tz",
                            "scheduleTimezone",
                        ),
                    ),
                    TimezonesCompletion(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(
                            1,
                            "driver",
                            "store",
                            "forgetDriver",
                            "setDefaultDriver",
                        ),
                        conditionAny(
                            FacadeNameCondition("Cache"),
                            ResolvedClassNameCondition("CacheManager"),
                        ),
                    ),
                    CacheDriversCompletion(),
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Illuminate\\Container\\Attributes\\Cache",
                    ),
                    CacheDriversCompletion(),
                ),
                CompletionPair(
                    conditionAny(
                        conditionAll(
                            methodParameterCondition(
                                1,
                                "disk",
                                "drive",
                                "set",
                                "forgetDisk",
                            ),
                            conditionAny(
                                FacadeNameCondition("Storage"),
                                ResolvedClassNameCondition("FilesystemManager")
                            ),
                        ),
                        conditionAll(
                            conditionAny(
                                methodParameterCondition(
                                    2,
                                    "store",
                                    "storePublicly",
                                ),
                                methodParameterCondition(
                                    3,
                                    "storeAs",
                                    "storePubliclyAs",
                                ),
                            ),
                            ResolvedClassNameCondition("UploadedFile"),
                        )
                    ),
                    StorageDisksCompletion(),
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Illuminate\\Container\\Attributes\\Storage",
                    ),
                    StorageDisksCompletion(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(
                            1,
                            "driver",
                            "mailer",
                            "setDefaultDriver",
                        ),
                        conditionAny(
                            FacadeNameCondition("Mail"),
                            ResolvedClassNameCondition("MailManager"),
                        ),
                    ),
                    MailDriversCompletion(),
                ),
                CompletionPair(
                    conditionAny(
                        functionParameterCondition(1, "auth"),
                        conditionAll(
                            methodParameterCondition(
                                1,
                                "guard",
                                "shouldUse",
                                "setDefaultDriver",
                            ),
                            conditionAny(
                                FacadeNameCondition("Auth"),
                                ResolvedClassNameCondition("AuthManager"),
                            ),
                        ),
                        conditionAll(
                            methodParameterCondition(1, "user"),
                            conditionAny(
                                VariableNameCondition("request"),
                                ResolvedClassNameCondition("Request"),
                            ),
                        ),
                    ),
                    AuthGuardsCompletion(),
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Illuminate\\Container\\Attributes\\Auth",
                        "\\Illuminate\\Container\\Attributes\\Authenticated",
                        "\\Illuminate\\Container\\Attributes\\CurrentUser",
                    ),
                    AuthGuardsCompletion(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(
                            1,
                            "connection",
                            "purge",
                            "disconnect",
                            "reconnect",
                            "usingConnection",
                            "setDefaultConnection",
                        ),
                        conditionAny(
                            FacadeNameCondition("DB", "Schema", "Redis"),
                            ResolvedClassNameCondition("DatabaseManager"),
                        ),
                    ),
                    DatabaseConnectionsCompletion(),
                ),
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(
                            1,
                            "on",
                            "setConnection",
                            "resolveConnection",
                        ),
                        EloquentCallCondition(),
                    ),
                    DatabaseConnectionsCompletion(),
                ),
                CompletionPair(
                    NewClassFqnCondition.createWithParameter(
                        1,
                        "\\Illuminate\\Container\\Attributes\\DB",
                        "\\Illuminate\\Container\\Attributes\\Database",
                    ),
                    DatabaseConnectionsCompletion(),
                ),
                CompletionPair(
                    conditionAll(
                        conditionAny(
                            methodParameterCondition(
                                1,
                                "connection",
                                "connected",
                                "setDefaultDriver",
                                "assertPushedOn",
                                "size",
                                "pushOn",
                                "laterOn",
                                "pop",
                            ),
                            methodParameterCondition(2, "pushRaw"),
                            methodParameterCondition(3, "push"),
                            methodParameterCondition(4, "later"),
                        ),
                        conditionAny(
                            FacadeNameCondition("Queue"),
                            ResolvedClassNameCondition("QueueManager", "QueueFake"),
                        )
                    ),
                    QueueConnectionsCompletion(),
                ),
                CompletionPair(
                    methodParameterCondition(1, "argument", "hasArgument"),
                    CurrentClassConsoleArgumentCompletion()
                ),
                CompletionPair(
                    methodParameterCondition(1, "option", "hasOption"),
                    CurrentClassConsoleOptionCompletion()
                ),
                CompletionPair(
                    conditionAny(
                        conditionAll(
                            methodParameterCondition(1, "limiter"),
                            conditionAny(
                                FacadeNameCondition("RateLimiter"),
                                ResolvedClassFqnCondition("\\Illuminate\\Cache\\RateLimiter")
                            )
                        ),
                        NewClassFqnCondition.createWithParameter(
                            1,
                            "\\Illuminate\\Queue\\Middleware\\RateLimited",
                        ),
                    ),
                    RateLimiterNameCompletion(),
                ),
            ) + PennantFeatureCompletion.parametersCompletion,
            arrayValueCompletions = linkedListOf(
                CompletionPair(
                    condition = conditionAll(
                        methodParameterCondition(1, "stack"),
                        FacadeNameCondition("Log"),
                    ),
                    LogChannelsCompletion()
                ),
                CompletionPair(
                    conditionAny(
                        functionParameterCondition(3, "response"),
                        conditionAll(
                            methodParameterCondition(3, "make"),
                            FacadeNameCondition("Response"),
                        )
                    ),
                    ResponseHeadersCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        // response()->withHeaders('test')
                        methodParameterCondition(1, "withHeaders"),
                        responseClassCondition,
                    ),
                    ResponseHeadersCompletion()
                ),
                CompletionPair(
                    artisanCallCondition(2),
                    ConsoleCommandParameterCompletion(ArrayKeyLookupElementFactory.INSTANCE),
                ),
            ) + PennantFeatureCompletion.arrayValueCompletion,
            linkedListOf(
                CompletionPair(
                    conditionAny(
                        functionParameterCondition(3, "response"),
                        conditionAll(
                            methodParameterCondition(3, "make"),
                            FacadeNameCondition("Response"),
                        )
                    ),
                    ResponseHeadersCompletion()
                ),
                CompletionPair(
                    conditionAll(
                        // response()->withHeaders('test')
                        methodParameterCondition(1, "withHeaders"),
                        responseClassCondition,
                    ),
                    ResponseHeadersCompletion()
                ),
                CompletionPair(
                    artisanCallCondition(2),
                    ConsoleCommandParameterCompletion(),
                ),
            ),
            arrayValueWithKeyCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    InCondition("disk"),
                    CompletionPair(
                        conditionAll(
                            conditionAny(
                                methodParameterCondition(
                                    2,
                                    "store",
                                    "storePublicly",
                                ),
                                methodParameterCondition(
                                    3,
                                    "storeAs",
                                    "storePubliclyAs",
                                ),
                            ),
                            ResolvedClassNameCondition("UploadedFile"),
                        ),
                        StorageDisksCompletion(),
                    ),
                ),
            ),
            returnArrayStrings = linkedListOf(
                MethodCompletionPair(
                    condition = methodConditionAll(
                        MethodNameCondition("promptForMissingArgumentsUsing"),
                        ParentClassFqnCondition("\\Illuminate\\Console\\Command")
                    ),
                    CurrentClassConsoleArgumentCompletion(ArrayKeyLookupElementFactory.INSTANCE),
                )
            ),
            returnArrayKeyStrings = linkedListOf(
                MethodCompletionPair(
                    condition = methodConditionAll(
                        MethodNameCondition("promptForMissingArgumentsUsing"),
                        ParentClassFqnCondition("\\Illuminate\\Console\\Command")
                    ),
                    CurrentClassConsoleArgumentCompletion(),
                )
            )
        )
    }

    /**
     * Takes a single argument position so that one rule set serves both artisan pairs. Position 1
     * drives ConsoleCommandSignatureCompletion for the command string. Position 2 drives
     * ConsoleCommandParameterCompletion for the array passed after it. For example, in
     * Artisan::call('migrate', ['--force' => true]), 'migrate' is matched at 1 and the array at 2.
     */
    private fun artisanCallCondition(parameterPosition: Int): MethodCondition {
        // Five alternatives are grouped under conditionAny. Schedule accepts command, exec and
        // call, matched through the facade or the Schedule class. Artisan, CallsCommands, Command
        // and Kernel accept a wider list of method names that also includes call and command.
        // Methods named reloads count only on the class returned by
        // FrameworkClasses.serviceProvider. The last two alternatives have no class check and
        // match any method or function named artisan at the given position.
        return conditionAny(
            conditionAll(
                methodParameterCondition(parameterPosition, "command", "exec", "call"),
                conditionAny(
                    FacadeNameCondition("Schedule"),
                    ResolvedClassFqnCondition("\\Illuminate\\Console\\Scheduling\\Schedule"),
                )
            ),
            conditionAll(
                methodParameterCondition(
                    parameterPosition,
                    "call",
                    "callSilent",
                    "callSilently",
                    "queue",
                    "runCommand",
                    "command",
                ),
                conditionAny(
                    FacadeNameCondition("Artisan"),
                    ResolvedClassNameCondition("CallsCommands", "Command", "Kernel"),
                )
            ),
            conditionAll(
                methodParameterCondition(
                    parameterPosition,
                    "reloads"
                ),
                ResolvedClassFqnCondition(FrameworkClasses.serviceProvider.value)
            ),
            methodParameterCondition(parameterPosition, "artisan"),
            functionParameterCondition(parameterPosition, "artisan"),
        )
    }
}
