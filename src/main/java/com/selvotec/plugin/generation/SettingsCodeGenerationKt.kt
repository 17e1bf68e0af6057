/*
 * Builds the catalogue of code-generation entries the plugin offers for Laravel projects, and
 * resolves the namespace segment of one entry by its id. Each entry pairs an id and display
 * strings with its input options and, where given, a factory that creates the generator run for
 * that entry. Option ids are built from the owning entry's id plus a dot and a name. A generator
 * that reads an option must be handed that same id string. Visibility of whole entries and of
 * single options is decided by lambdas over the settings, mostly the Laravel flag and
 * framework-version checks.
 */
package com.selvotec.plugin.generation

import com.selvotec.plugin.FrameworkClasses
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.generation.codeGenerators.DatabaseSeederCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.FacadeCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.FormRequestCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.JobCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.ListenerCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.MiddlewareCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.PolicyCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.ServiceCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.ServiceProviderCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.SimpleClassCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.UserClassAddingCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.tests.FeatureTestCodeGenerator
import com.selvotec.plugin.generation.codeGenerators.tests.UnitTestCodeGenerator
import com.selvotec.plugin.generation.models.notification.NotificationGenerationSettings
import com.selvotec.plugin.generation.models.options.CallComposerDumpAutoloadOption
import com.selvotec.plugin.generation.models.options.CheckboxOption
import com.selvotec.plugin.generation.models.options.ComboBoxOption
import com.selvotec.plugin.generation.models.options.ConditionalOption
import com.selvotec.plugin.generation.models.options.EloquentClassOption
import com.selvotec.plugin.generation.models.options.JobGuessConstructorOption
import com.selvotec.plugin.generation.models.options.ListenerEventClassOption
import com.selvotec.plugin.generation.models.options.PolicyClassOption
import com.selvotec.plugin.generation.models.options.ProjectClassOption
import com.selvotec.plugin.generation.models.options.ServiceFacadeOption
import com.selvotec.plugin.generation.models.options.TextOption
import com.selvotec.plugin.generation.models.options.UserClassOption
import com.selvotec.plugin.generation.models.settings.CodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ConsoleCommandGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.EloquentCastGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.JsonResourceGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.MailableGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ObserverGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.ResourceControllerGenerationSettings
import com.selvotec.plugin.generation.models.settings.classGeneration.StandardClassCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.databaseFactory.DatabaseClassFactoryCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.databaseFactory.DatabaseFactoryCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.fileGenerations.BladeComponentCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.fileGenerations.ConfigFileCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.fileGenerations.DatabaseMigrationCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.fileGenerations.NewModuleCodeGenerationSettings
import com.selvotec.plugin.generation.models.settings.fileGenerations.ViewCodeGenerationSettings
import com.selvotec.plugin.generation.newModel.ModelGenerationSettings
import com.selvotec.plugin.packages.pest.UsePestTemplateOption
import com.lorlalin.plugin_pack.strings.clearFileName

/**
 * The list is built anew on each call, and appNamespaceFqn and frameworkVersion() resolve against
 * the receiver. So the controller parent class and version-based defaults, like the Policy
 * "register" checkbox, reflect the settings at call time. Entries without classGeneratorFactory
 * use the constructor's default for that parameter. Two entries share the id "createRule": one is
 * available when newValidationRuleContract() is false and the other when it is true, so in any
 * project exactly one of them is offered. The Middleware name field sits in a ConditionalOption,
 * shown only for Laravel versions with an HTTP kernel class. The Enum combo box pairs fragments
 * such as ": int" with labels such as "Int".
 */
fun LaravelIdeaSettings.initialClassGenerations(): List<CodeGenerationSettings> = listOf(
    StandardClassCodeGenerationSettings(
        "createClass",
        "Create Class",
        "",
        "",
        "",
        "Laravel Ideal Class",
        options = listOf(
            CheckboxOption(
                "createClass.addConstructor",
                "Add constructor",
            ),
            CheckboxOption(
                "createClass.invokable",
                "Invokable",
            ),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            SimpleClassCodeGenerator(generationClassName, generationSettings, settings)
        },
        overriddenLabel = "Class name (inside app root):",
    ),
    StandardClassCodeGenerationSettings(
        "createController",
        "Create Controller",
        "Http\\Controllers",
        "${appNamespaceFqn.presentableFqn}\\Http\\Controllers\\Controller",
        "Controller",
        "Laravel Ideal Controller",
        options = listOf(
            CheckboxOption(
                "createController.singleAction",
                "Single action controller",
                "SINGLE_ACTION",
                isChecked = false,
            ),
        ),
        filterAvailable = { it.isLaravel },
    ),
    ResourceControllerGenerationSettings(appNamespaceFqn),
    ModelGenerationSettings(),
    StandardClassCodeGenerationSettings(
        "createFormRequest",
        "Create Form Request",
        "Http\\Requests",
        "Illuminate\\Foundation\\Http\\FormRequest",
        "Request",
        "Laravel Ideal Form Request",
        options = listOf(
            EloquentClassOption("createFormRequest.eloquentClass", optional = true),
            CheckboxOption("createFormRequest.generateAuthorize", "Generate 'authorize' method", "GENERATE_AUTHORIZE", isChecked = true),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            FormRequestCodeGenerator(generationClassName, generationSettings, settings)
        },
        filterAvailable = { it.isLaravel },
    ),
    ViewCodeGenerationSettings(),
    JsonResourceGenerationSettings(),
    StandardClassCodeGenerationSettings(
        "createJsonResourceCollection",
        "Create Json Resource Collection",
        "Http\\Resources",
        FrameworkClasses.jsonResourceCollection.presentableFqn,
        "Collection",
        "Laravel Ideal Json Resource Collection",
        options = listOf(
            EloquentClassOption("createJsonResourceCollection.eloquentClass", "Eloquent class (optional)", optional = true),
        ),
    ),
    DatabaseFactoryCodeGenerationSettings(),
    DatabaseClassFactoryCodeGenerationSettings(),
    DatabaseMigrationCodeGenerationSettings(),
    ConsoleCommandGenerationSettings(),
    MailableGenerationSettings(),
    NotificationGenerationSettings(),
    StandardClassCodeGenerationSettings(
        "createChannel",
        "Create Broadcasting Channel",
        "Broadcasting",
        "",
        "Channel",
        "Laravel Ideal Channel",
        options = listOf(
            UserClassOption("createChannel.userClass"),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            UserClassAddingCodeGenerator("createChannel.userClass", generationClassName, generationSettings, settings)
        },
    ),
    StandardClassCodeGenerationSettings(
        "createPolicy",
        "Create Policy",
        "Policies",
        "",
        "Policy",
        "Laravel Ideal Policy",
        options = listOf(
            PolicyClassOption(),
            UserClassOption("createPolicy.userClass"),
            CheckboxOption(
                "createPolicy.register",
                "Register in Auth Service Provider",
                templateVariableName = "",
                isChecked = frameworkVersion().supportsClassFactories(),
            ),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            PolicyCodeGenerator(generationClassName, generationSettings, settings)
        },
        filterAvailable = { it.isLaravel },
    ),
    ObserverGenerationSettings(),
    StandardClassCodeGenerationSettings(
        "createUnitTest",
        "Create Unit Test",
        "Tests\\Unit",
        "PHPUnit\\Framework\\TestCase",
        "Test",
        "Laravel Ideal Unit Test",
        "",
        options = listOf(
            UsePestTemplateOption(),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            UnitTestCodeGenerator(generationClassName, generationSettings, settings)
        }
    ),
    StandardClassCodeGenerationSettings(
        "createFeatureTest",
        "Create Feature Test",
        "Tests\\Feature",
        "Tests\\TestCase",
        "Test",
        "Laravel Ideal Feature Test",
        "",
        options = listOf(
            CheckboxOption(
                "createFeatureTest.refreshDatabase",
                "Refresh database",
                "REFRESH_DATABASE",
                isChecked = false,
            ),
            UsePestTemplateOption(),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            FeatureTestCodeGenerator(generationClassName, generationSettings, settings)
        }
    ),
    StandardClassCodeGenerationSettings(
        "createMiddleware",
        "Create Middleware",
        "Http\\Middleware",
        "",
        "Middleware",
        "Laravel Ideal Middleware",
        options = listOf(
            ConditionalOption(
                showCondition = { it.isLaravel && it.frameworkVersion().hasHttpKernelClass() },
                wrapperOption = TextOption(
                    "createMiddleware.name",
                    "Name (optional)",
                    tooltip = "Fill this field to register middleware in Http Kernel",
                    isSimpleIdentifier = true,
                    optional = true,
                ),
            ),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            MiddlewareCodeGenerator(generationClassName, generationSettings, settings)
        }
    ),
    StandardClassCodeGenerationSettings(
        "createEvent",
        "Create Event",
        "Events",
        "",
        "Event",
        "Laravel Ideal Event",
        options = listOf(
            CheckboxOption(
                "createEvent.shouldBroadcast",
                "Should broadcast",
                "SHOULD_BROADCAST",
                isChecked = false,
            ),
            CheckboxOption(
                "createEvent.private",
                "Private channel",
                "PRIVATE",
                isChecked = true,
            ),
        )
    ),
    StandardClassCodeGenerationSettings(
        "createListener",
        "Create Event Listener",
        "Listeners",
        "",
        "Listener",
        "Laravel Ideal Event Listener",
        options = listOf(
            CheckboxOption(
                "createListener.register",
                "Register in Event Service Provider",
                templateVariableName = "",
                isChecked = true,
            ),
            ListenerEventClassOption(),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            ListenerCodeGenerator(generationClassName, generationSettings, settings)
        }
    ),
    StandardClassCodeGenerationSettings(
        "createJob",
        "Create Job",
        "Jobs",
        "",
        "Job",
        "Laravel Ideal Job",
        options = listOf(
            JobGuessConstructorOption(),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            JobCodeGenerator(generationClassName, generationSettings, settings)
        },
    ),
    StandardClassCodeGenerationSettings(
        "createRule",
        "Create Validation Rule",
        "Rules",
        "",
        "Rule",
        "Laravel Ideal Rule",
        filterAvailable = { !it.frameworkVersion().newValidationRuleContract() },
    ),
    StandardClassCodeGenerationSettings(
        "createRule",
        "Create Validation Rule",
        "Rules",
        "\\Illuminate\\Contracts\\Validation\\ValidationRule",
        "Rule",
        "Laravel Ideal Validation Rule",
        options = listOf(
            CheckboxOption(
                "createRule.implicit",
                "Implicit",
                "IMPLICIT",
                isChecked = false
            )
        ),
        filterAvailable = { it.frameworkVersion().newValidationRuleContract() },
    ),
    StandardClassCodeGenerationSettings(
        "createException",
        "Create Exception",
        "Exceptions",
        "Exception",
        "Exception",
        "Laravel Ideal Exception",
    ),
    StandardClassCodeGenerationSettings(
        "createHttpException",
        "Create HTTP Exception",
        "Exceptions",
        "Symfony\\Component\\HttpKernel\\Exception\\HttpException",
        "Exception",
        "Laravel Ideal Http Exception",
        options = listOf(
            TextOption(
                "createHttpException.code",
                "HTTP code (403, 426, etc.)",
                "HTTP_CODE",
                optional = false,
            ),
        ),
    ),
    StandardClassCodeGenerationSettings(
        "createSeeder",
        "Create Database Seeder",
        "",
        "Illuminate\\Database\\Seeder",
        "Seeder",
        "Laravel Ideal Database Seeder",
        "",
        options = listOf(
            CallComposerDumpAutoloadOption(),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            DatabaseSeederCodeGenerator(generationClassName, generationSettings, settings)
        },
    ),
    StandardClassCodeGenerationSettings(
        "createServiceProvider",
        "Create Service Provider",
        "Providers",
        FrameworkClasses.serviceProvider.presentableFqn,
        "ServiceProvider",
        "Laravel Ideal Service Provider",
        options = listOf(
            CheckboxOption(
                "createServiceProviderRegister",
                "Register Service Provider in config/app.php",
                templateVariableName = "",
                isChecked = true,
            ),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            ServiceProviderCodeGenerator(generationClassName, generationSettings, settings)
        },
    ),
    StandardClassCodeGenerationSettings(
        "createViewComposer",
        "Create View Composer",
        "Http\\ViewComposers",
        "",
        "ViewComposer",
        "Laravel Ideal View Composer",
    ),
    EloquentCastGenerationSettings(),
    StandardClassCodeGenerationSettings(
        "createEloquentScope",
        "Create Eloquent Scope",
        "Scopes",
        "Illuminate\\Database\\Eloquent\\Scope",
        "Scope",
        "Laravel Ideal Eloquent Scope",
    ),
    NewModuleCodeGenerationSettings(),
    BladeComponentCodeGenerationSettings(),
    ConfigFileCodeGenerationSettings(),
    StandardClassCodeGenerationSettings(
        "createFacade",
        "Create Facade",
        "Facades",
        "Illuminate\\Support\\Facades\\Facade",
        "",
        "Laravel Ideal Class",
        options = listOf(
            ProjectClassOption(
                "createFacade.class",
                "Under class",
                "FACADE_CLASS",
                optional = false,
            ),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            FacadeCodeGenerator(generationClassName, generationSettings, settings)
        },
    ),
    StandardClassCodeGenerationSettings(
        "createService",
        "Create Service",
        "Services",
        "",
        "Service",
        "Laravel Ideal Class",
        options = listOf(
            ServiceFacadeOption(),
        ),
        classGeneratorFactory = { generationClassName, generationSettings, settings ->
            ServiceCodeGenerator(generationClassName, generationSettings, settings)
        },
    ),
    StandardClassCodeGenerationSettings(
        "createEnum",
        "Create Enum",
        "Enums",
        "",
        "",
        "Laravel Ideal Enum",
        options = listOf(
            ComboBoxOption(
                "createEnum.backed",
                "Backed",
                "BACKED_STRING",
                "",
                listOf("" to "No", ": string" to "String", ": int" to "Int"),
            ),
        ),
    ),
    StandardClassCodeGenerationSettings(
        "createTrait",
        "Create Trait",
        "",
        "",
        "",
        "Laravel Ideal Trait",
    ),
)

/**
 * Returns the namespace segment configured for the generation entry with the given id, wrapped in
 * backslashes so callers can join it directly between other namespace parts. The id is the first
 * string of an entry in initialClassGenerations(), such as "createPolicy". The result depends on
 * the live settings, since the namespace is read through the settings object rather than taken
 * from a fixed value. It is not cached, so a user's change to that entry's namespace shows up on
 * the next call.
 */
fun getCodeGenerationNamespacePart(settings: LaravelIdeaSettings, id: String): String {
    // If no settings exist for this id, the function still returns a lone backslash instead of
    // null or an error. This keeps string concatenation in callers valid, and the segment then
    // adds only a separator.
    val codeGenerationSettings = settings.getCodeGenerationSettings(id) ?: return "\\"
    // The namespace is resolved against the current settings, cleaned with clearFileName, then
    // given a leading and trailing backslash. For example, a cleaned namespace of Policies becomes
    // \Policies\, ready to sit between a root namespace and a class name.
    return "\\" + codeGenerationSettings.rootPath.namespace.get(settings).clearFileName() + "\\"
}
