/*
 * Holds string constants that identify code-generation options: one base identifier per kind of
 * generated item, plus option identifiers derived from it. Most derived values are string
 * templates of the form "<base>.<suffix>". Because every part is a const, Kotlin folds them at
 * compile time, so each reference sees a plain literal. Changing a base value therefore changes
 * every identifier built from it. A few values below use literal prefixes or no separator and do
 * not follow that rule.
 */
package com.selvotec.plugin.extension.settings

object CodeGeneration {
	const val createClass: String = "createClass"
	/**
	 * With createClass equal to "createClass", this resolves to "createClass.addConstructor";
	 * every "$base.suffix" constant here resolves the same way.
	 */
	const val createClassAddConstructor: String = "$createClass.addConstructor"
	const val createClassInvokable: String = "$createClass.invokable"

	const val createController: String = "createController"
	const val createControllerSingleAction: String = "$createController.singleAction"

	const val createResourceController: String = "createResourceController"
	const val createResourceControllerApiOnly: String = "$createResourceController.apiOnly"
	/**
	 * Resolves to "createResourceController.class"; apiOnly above is built the same way from
	 * createResourceController.
	 */
	const val createResourceControllerClass: String = "$createResourceController.class"


	const val createFormRequest: String = "createFormRequest"
	const val createFormRequestGenerateAuthorize: String = "$createFormRequest.generateAuthorize"
	const val createFormRequestEloquentClass: String = "$createFormRequest.eloquentClass"

	const val createFormRequestDto: String = "createFormRequestDto"
	/**
	 * The suffix is ".formRequestClass", not ".requestClass", so the full value is
	 * "createFormRequestDto.formRequestClass"; the constant name and the stored text differ.
	 */
	const val createFormRequestDtoRequestClass: String = "$createFormRequestDto.formRequestClass"
	/**
	 * Likewise stored as "createFormRequestDto.formRequestMethodName", with a suffix that does not
	 * mirror the constant name.
	 */
	const val createFormRequestDtoRequestClassMethodName: String = "$createFormRequestDto.formRequestMethodName"
	const val createFormRequestDtoExcludeNullable: String = "$createFormRequestDto.excludeNullable"
	const val createFormRequestDtoReadonly: String = "$createFormRequestDto.readonly"
	/**
	 * Resolves to "createFormRequestDto.final"; the word Class in the constant name is not part of
	 * the value.
	 */
	const val createFormRequestDtoFinalClass: String = "$createFormRequestDto.final"
	const val createFormRequestDtoNamedProperties: String = "$createFormRequestDto.namedProperties"


	const val createMailable: String = "createMailable"
	const val createMailableShouldQueue: String = "$createMailable.shouldQueue"
	const val createMailableMarkdown: String = "$createMailable.markdown"
	const val createMailableViewName: String = "$createMailable.viewName"
	/**
	 * All four mailable options hang off createMailable, for example "createMailable.newSyntax".
	 */
	const val createMailableNewSyntax: String = "$createMailable.newSyntax"


	const val createView: String = "createView"


	const val createJsonResource: String = "createJsonResource"
	const val createJsonResourceFindRelations: String = "$createJsonResource.findRelations"
	const val createJsonResourceHideRelationFields: String = "$createJsonResource.hideRelationFields"
	const val createJsonResourceEloquentClass: String = "$createJsonResource.eloquentClass"


	const val createDatabaseFactory: String = "createDatabaseFactory"

	/**
	 * No explicit type is given here or in several later constants; the type is inferred as String
	 * from the template or literal, with the same compile-time folding.
	 */
	const val createDatabaseClassFactory = "createDatabaseClassFactory"
	/**
	 * The ".eloquentClass" suffix recurs under several bases; the values stay distinct only
	 * because each carries a different base prefix, for example
	 * "createDatabaseClassFactory.eloquentClass".
	 */
	const val createDatabaseClassFactoryEloquentClass = "$createDatabaseClassFactory.eloquentClass"
	const val createDatabaseClassFactoryIncludeNullables = "$createDatabaseClassFactory.includeNullables"
	const val createDatabaseClassFactoryPhpDoc = "$createDatabaseClassFactory.phpDoc"
	const val createDatabaseClassFactoryAddModelField = "$createDatabaseClassFactory.addModelField"


	const val createDatabaseMigration = "createDatabaseMigration"
	const val createDatabaseMigrationTable = "$createDatabaseMigration.table"
	const val createDatabaseMigrationCreate = "$createDatabaseMigration.create"
	const val createDatabaseMigrationAnonymous = "$createDatabaseMigration.anonymous"
	const val createDatabaseMigrationOmitDown = "$createDatabaseMigration.omitDown"

	/**
	 * Although its value begins with the text createJsonResource, this is a separate base, not an
	 * option of it: derived identifiers here always put a dot after the base.
	 */
	const val createJsonResourceCollection = "createJsonResourceCollection"
	const val createJsonResourceCollectionEloquentClass = "$createJsonResourceCollection.eloquentClass"


	const val createConsoleCommand: String = "createConsoleCommand"
	const val createConsoleCommandRegister: String = "$createConsoleCommand.register"
	const val createConsoleCommandSignature: String = "$createConsoleCommand.signature"


	const val createNotification: String = "createNotification"
	const val createNotificationShouldQueue: String = "$createNotification.shouldQueue"
	const val createNotificationType = "$createNotification.type"
	/**
	 * createModel has no derived options among these constants.
	 */
	const val createModel: String = "createModel"

	const val createChannel = "createChannel"
	const val createChannelUserClass = "$createChannel.userClass"

	const val createPolicy = "createPolicy"
	const val createPolicyClass = "$createPolicy.class"
	/**
	 * createPolicy has three options; userClass also appears under createChannel, and the two are
	 * kept apart by their base prefixes.
	 */
	const val createPolicyRegister = "$createPolicy.register"
	const val createPolicyUserClass = "$createPolicy.userClass"
	const val createUnitTest = "createUnitTest"
	/**
	 * Uses a literal "createTest" prefix that has no constant here, giving
	 * "createTest.usePestTemplate"; it does not change with createUnitTest or createFeatureTest.
	 */
	const val createTestUsePestTemplate = "createTest.usePestTemplate"

	const val createFeatureTest = "createFeatureTest"
	const val createFeatureTestRefreshDatabase = "$createFeatureTest.refreshDatabase"

	const val createMiddleware = "createMiddleware"
	const val createMiddlewareName = "$createMiddleware.name"

	const val createEvent = "createEvent"
	const val createEventShouldBroadcast = "$createEvent.shouldBroadcast"
	const val createEventPrivate = "$createEvent.private"


	const val createListener = "createListener"
	const val createListenerEvent = "$createListener.event"
	const val createListenerRegister = "$createListener.register"

	const val createJob = "createJob"
	const val createJobGuessConstructor = "$createJob.guessConstructor"

	const val createRule = "createRule"
	const val createRuleImplicit = "$createRule.implicit"

	const val createException = "createException"
	/**
	 * A separate base rather than a derivation of createException, so its option below resolves to
	 * "createHttpException.code".
	 */
	const val createHttpException = "createHttpException"
	const val createHttpExceptionCode = "$createHttpException.code"


	const val createSeeder = "createSeeder"
	const val createObserver = "createObserver"
	const val createObserverClass = "$createObserver.class"
	/**
	 * Derived from createObserver even though the constant name lacks that prefix, yielding
	 * "createObserver.observedByAttribute".
	 */
	const val createObservedByAttribute = "$createObserver.observedByAttribute"


	const val createServiceProvider = "createServiceProvider"
	/**
	 * A standalone literal with no dot separator; it is not built from createServiceProvider, so
	 * changing that base leaves this value as it is.
	 */
	const val createServiceProviderRegister = "createServiceProviderRegister"

	const val createViewComposer = "createViewComposer"

	const val createEloquentCast = "createEloquentCast"
	const val createEloquentScope = "createEloquentScope"

	const val createModule = "createModule"


	const val createBladeComponent: String = "createBladeComponent"
	const val createBladeComponentType: String = "$createBladeComponent.type"


	const val createLivewireComponent: String = "createLivewireComponent"
	const val createLivewireComponentInline: String = "$createLivewireComponent.inline"
	const val createLivewireComponentView: String = "$createLivewireComponent.view"
	/**
	 * The single-file and multi-file identifiers are independent literals, not derived from
	 * createLivewireComponent.
	 */
	const val createLivewireSingleFileComponent: String = "createLivewireSingleFileComponent"
	const val createLivewireMultiFileComponent: String = "createLivewireMultiFileComponent"
	/**
	 * Built from a literal "createLivewireFileComponent" prefix that has no constant of its own;
	 * the value ends in ".viewDirectory" although the name says ViewRoot.
	 */
	const val createLivewireFileComponentViewRoot: String = "createLivewireFileComponent.viewDirectory"
	/**
	 * Shares that literal prefix and resolves to "createLivewireFileComponent.addEmoji".
	 */
	const val createLivewireFileComponentAddEmoji: String = "createLivewireFileComponent.addEmoji"
	const val createLivewireForm: String = "createLivewireForm"
	const val createLivewireFormEloquentClass: String = "$createLivewireForm.eloquentClass"

	const val createDuskTest: String = "createDuskTest"
	const val createDuskTestMigrations: String = "$createDuskTest.migrations"
	const val createDuskPage: String = "createDuskPage"
	const val createDuskComponent: String = "createDuskComponent"


	const val createNovaResource: String = "createNovaResource"
	const val createNovaResourceEloquentClass: String = "$createNovaResource.eloquentClass"
	const val createNovaResourceAddValidationRules: String = "$createNovaResource.addValidationRules"
	const val createNovaResourceAddSortable: String = "$createNovaResource.addSortable"
	const val createNovaResourceTranslation: String = "$createNovaResource.translation"
	const val createNovaResourceAddFieldNames: String = "$createNovaResource.addFieldNames"


	const val createFilamentResource: String = "createFilamentResource"
	const val createFilamentResourceEloquentClass: String = "$createFilamentResource.eloquentClass"
	const val createFilamentResourceAddSoftDeleteStuff: String = "$createFilamentResource.addSoftDeleteStuff"
	/**
	 * All Filament resource options use the createFilamentResource base, for example
	 * "createFilamentResource.useV4Structure".
	 */
	const val createFilamentResourceUseV4Structure: String = "$createFilamentResource.useV4Structure"
	const val createFilamentResourceAddInfoList: String = "$createFilamentResource.addInfoList"
	const val createFilamentResourceSeparateClasses: String = "$createFilamentResource.separateClasses"
	const val createFilamentResourceAddLabels: String = "$createFilamentResource.addLabels"
	const val createFilamentResourceAddSpaceBetweenFields: String = "$createFilamentResource.addSpaceBetweenFields"

	const val createFilamentRelationManager: String = "createFilamentRelationManager"
	/**
	 * createFilamentRelationManager is its own base; its resourceClass option is
	 * "createFilamentRelationManager.resourceClass".
	 */
	const val createFilamentRelationManagerResourceClass: String = "$createFilamentRelationManager.resourceClass"


	const val createLaravelAction: String = "createLaravelAction"
	const val createLaravelActionAsController: String = "$createLaravelAction.asController"
	const val createLaravelActionAsListener: String = "$createLaravelAction.asListener"
	const val createLaravelActionAsCommand: String = "$createLaravelAction.asCommand"
	const val createLaravelActionAsAction: String = "$createLaravelAction.asAction"
	const val createLaravelActionEloquentClass: String = "$createLaravelAction.eloquentClass"


	const val createConfigFile: String = "createConfigFile"
	/**
	 * callDumpAutoloadAction is a standalone identifier with no derived options.
	 */
	const val callDumpAutoloadAction: String = "callDumpAutoloadAction"

	const val createFractalTransformer: String = "createFractalTransformer"
	const val createFractalTransformerClassToTransform: String = "$createFractalTransformer.classToTransform"
	const val createFractalTransformerRelations: String = "$createFractalTransformer.relations"


	const val createTenantMigration: String = "createTenantMigration"

	const val createLivewireVoltComponent: String = "createLivewireVoltComponent"
	/**
	 * Resolves to "createLivewireVoltComponent.root".
	 */
	const val createLivewireVoltComponentRoot: String = "$createLivewireVoltComponent.root"

	const val createFacade: String = "createFacade"
	const val createFacadeClass: String = "$createFacade.class"
	const val createService: String = "createService"
	/**
	 * Derived from createService, not createFacade, so it resolves to "createService.facade",
	 * distinct from createFacadeClass.
	 */
	const val createServiceFacade: String = "$createService.facade"

	const val createPivotTable: String = "createPivotTable"
	const val createPivotTableFirstField: String = "$createPivotTable.firstField"
	const val createPivotTableSecondField: String = "$createPivotTable.secondField"
	const val createPivotTableAddRelationMethods: String = "$createPivotTable.addRelationMethods"
	const val createPivotTableGenerateHelperCode: String = "$createPivotTable.generateHelperCode"

	const val createInertiaPage: String = "createInertiaPage"
	/**
	 * The name says Layout, but the stored value is "createInertiaPage.directory".
	 */
	const val createInertiaPageLayout: String = "$createInertiaPage.directory"

	const val createEnum: String = "createEnum"
	const val createEnumBacked: String = "$createEnum.backed"

	/**
	 * The last base identifier has no derived options; any added one would take the
	 * "$createTrait.suffix" form used throughout.
	 */
	const val createTrait: String = "createTrait"
}
