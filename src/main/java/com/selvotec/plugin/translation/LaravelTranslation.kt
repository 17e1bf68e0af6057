/*
 * Stores the Laravel translation options and resolves translation keys: where language files live,
 * which language is the default, and where a key is declared and used. afterProjectOpen picks the
 * language directory, then starts a background task that reads the default language from
 * config/app.php, then from APP_LOCALE, and otherwise uses "en". Key values and declarations come
 * from settings.translationsFetch. The usage search visits files whose literals contain the key,
 * then keeps only the string literals that a completion provider resolves to a translation
 * element. getNewTranslationKey offers an existing key whose value matches after parameter
 * normalization, before it opens the new key dialog.
 */
package com.selvotec.plugin.translation

import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchHelper
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.Processor
import com.intellij.util.xmlb.annotations.Transient
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.selvotec.plugin.blade.BladeSettings
import com.selvotec.plugin.blade.getAllPhpFiles
import com.selvotec.plugin.common.collectTranslationParameters
import com.selvotec.plugin.common.helpers.getFirstReturningArrayExpression
import com.selvotec.plugin.common.helpers.getStringValue
import com.selvotec.plugin.common.stringValues.functionStringValues.EnvFunction
import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.extension.FixedClass
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.selvotec.plugin.translation.models.NewTranslationDialogData
import com.selvotec.plugin.translation.models.NewTranslationKeyRequest
import com.selvotec.plugin.translation.models.PhpTranslationKey
import com.selvotec.plugin.translation.models.TranslationKeyDeclaration
import com.selvotec.plugin.translation.models.TranslationKeyValue
import com.selvotec.plugin.translation.ui.ChooseExistingTranslationKeyDialog
import com.selvotec.plugin.translation.ui.NewTranslationKeyDialog

import java.util.concurrent.atomic.AtomicReference

@FixedClass()
class LaravelTranslation {

    var generationParameterPrefix = ":"
    var generationParameterSuffix: String = ""
    var generationPhpPrefix: String = "__("
    var generationPhpSuffix: String = ")"
    var generationBladePrefix: String = "{{ __("
    var generationBladeSuffix: String = ") }}"
    var generationUnescapedBladePrefix: String = "{!! __("
    var generationUnescapedBladeSuffix: String = ") !!}"
    var previewTranslationValues: Boolean = true
    var previewTranslationValuesStyle: String = "smartCall"
    var defaultPath = "resources/lang"
    var defaultNamespace = ""
    var includeVendorTranslations = false

    @Transient
    var defaultLanguageFromConfig = "en"

    //-- Directory methods


    fun getTranslationBaseDirectoryName(directory: String, namespace: String): String {
        // For example, namespace "pkg" with directory "fr" gives "resources/lang/vendor/pkg/fr",
        // while an empty namespace or the default namespace gives "resources/lang/fr".
        return defaultPath + if (namespace.isNotEmpty() && namespace != defaultNamespace) {
            "/vendor/$namespace/$directory"
        } else {
            "/$directory"
        }
    }

    fun afterProjectOpen(settings: LaravelIdeaSettings) {

        // The path changes only while it still holds the built-in value and the project has "lang"
        // but no "resources/lang", so a path the user set is kept.
        if (defaultPath == "resources/lang" && settings.getProjectFile("resources/lang") == null && settings.getProjectFile("lang") != null) {
            defaultPath = "lang"
        }
        calculateDefaultLanguageFromConfig(settings)
    }

    fun calculateDefaultLanguageFromConfig(settings: LaravelIdeaSettings) {
        // The field is assigned inside a background task, so code that reads it before the task
        // finishes sees the old value.
        runInBackgroundSmart(settings, "Calculate default language") {
            var language = getDefaultLanguageFromConfig(settings)
            if (language == null) {
                language = getDefaultLanguageFromEnvFile(settings)
            }
            if (language == null) {
                language = "en"
            }
            this.defaultLanguageFromConfig = language
        }
    }

    private fun getDefaultLanguageFromConfig(settings: LaravelIdeaSettings): String? {
        // The file is found through the configured config directory, and a missing or non-PHP file
        // returns null so the caller tries the env file next.
        val file = settings.getProjectPsiFile(settings.state.configDirectory + "/app.php") as? PhpFile
            ?: return null

        // Takes the first array the file returns, finds the entry whose literal key is 'locale'
        // and resolves its value; if any step yields null, the result is null.
        return (
            file.getFirstReturningArrayExpression()
                ?.hashElements
                ?.firstOrNull { it.key is StringLiteralExpression && (it.key as StringLiteralExpression).contents == "locale" }
                ?.value
                ?.let { it.getStringValue(LocaleConfigValueResolver(settings)) }
                ?.value
            )
    }

    private fun getDefaultLanguageFromEnvFile(settings: LaravelIdeaSettings): String? {
        return (EnvFunction.INSTANCE.getEnvValue(settings, "APP_LOCALE")?.value)
    }
    fun getAllKeysWithMainTranslation(settings: LaravelIdeaSettings): List<TranslationKeyValue> {
        return settings.translationsFetch.getAllKeyValues()

    }
    fun getKeyMainTranslation(settings: LaravelIdeaSettings, key: String): String {
        // Uses settings.defaultLanguage, and a key with no declaration in that language gives an
        // empty string.
        val translation = settings.translationsFetch.getKeyInLanguageDeclaration(key, settings.defaultLanguage)
        return translation?.value ?: ""
    }

    fun getKeyDeclarations(key: String, settings: LaravelIdeaSettings): List<TranslationKeyDeclaration> {
        // The declarations are sorted with TranslationDeclarationPriorityOrder, so callers can
        // take the first one as the preferred one.
        return settings.translationsFetch.getKeyDeclarations(key).sortedWith(TranslationDeclarationPriorityOrder())
    }

    //-- Search/find methods

    fun getTranslationKeyUsages(translationKey: String, settings: LaravelIdeaSettings): Collection<TranslationKeyUsage> {
        val result = mutableListOf<TranslationKeyUsage>()

        // The processor returns true to keep the search going, and files with no in-project path
        // are skipped.
        val processor = Processor<PsiFile> { psiFile ->

            val filePath = settings.getInProjectPath(psiFile) ?: return@Processor true

            // A PHP file is scanned directly; any other file is scanned only when a BladeSettings
            // instance exists, through its embedded PHP files, and each usage is reported with the
            // outer file's path.
            if (psiFile is PhpFile) {
                result.addAll(getTranslationCalls(psiFile as PhpFile, translationKey).map { TranslationKeyUsage(it, filePath) })
            } else if(BladeSettings.getInstance(psiFile.project) != null) {
                psiFile.getAllPhpFiles().forEach { phpFile ->
                    result.addAll(getTranslationCalls(phpFile, translationKey).map { TranslationKeyUsage(it, filePath) })
                }
            }

            true
        }

        // The word index narrows the visited files to those whose literals contain the key as a
        // word, and the processor fills result before this call returns.
        PsiSearchHelper.getInstance(settings.project).processAllFilesWithWordInLiterals(
            translationKey,
            GlobalSearchScope.allScope(settings.project),
            processor
        )


        return result
    }

    class TranslationKeyUsage(val element: NavigatablePsiElement, val filePath: String)

    fun getNewTranslationKey(settings: LaravelIdeaSettings, request: NewTranslationKeyRequest): NewTranslationDialogData? {
        // Check that there isn't already a key with exactly the same value
        val translationString = normalizeTranslationValue(request.getFullLocalizationString(settings))
        /**
         * A blank value skips the duplicate check and goes straight to the new key dialog.
         */
        if (translationString.trim().isNotEmpty()) {
            // Values are compared after normalization, so "Hello :name" and "Hello :user" both
            // become "Hello :0" and count as a match.
            val translations = getAllKeysWithMainTranslation(settings).filter { normalizeTranslationValue(it.value) == translationString }
            if (translations.isNotEmpty()) {
                val translation = ChooseExistingTranslationKeyDialog(settings, translations).showAndGetResult()
                if (translation != null) {
                    val translationKey = PhpTranslationKey.create(translation.key)
                    if (translationKey != null) {
                        // false marks an existing key being reused, and the request is cloned with
                        // the parameter names found in the chosen value.
                        return NewTranslationDialogData(false, translationKey, request.cloneWithNewParameterNames(translation.value.collectTranslationParameters()))
                    }
                }
            }
        }

        // Add new translation Key
        val (key, newRequest) = NewTranslationKeyDialog(settings, request).getResult() ?: return null
        /**
         * true marks a new key; if the dialog returns no result, the method returns null one line
         * above.
         */
        return NewTranslationDialogData(true, key, newRequest)
    }

    private fun getTranslationCalls(phpFile: PhpFile, key: String): List<NavigatablePsiElement> {
         // Only literals whose contents equal the whole key count, which drops files that only
         // contain the key as a word.
         return PsiTreeUtil.collectElementsOfType(phpFile, StringLiteralExpression::class.java)
             .filter { it.contents == key }
             .mapNotNull {
                 val element = AtomicReference<PsiElement?>()

                 // registered starts false, and the dynamic config completion runs only when the
                 // Laravel recorder has not set it to true.
                 val registered = AtomicReference<Boolean?>(false)

                 // Laravel
                 Translation.completion.processCompletions(it, BaseTranslationReferenceRecorder(registered, element))

                 // Dynamic
                 if (registered.get() != true) {
                     LaravelIdeaSettings.getInstance(it.project).dynamicConfig.completion.completion
                         .processCompletions(it, DynamicTranslationReferenceRecorder(element))
                 }

                 // A null element, or one that is not navigatable, is dropped by mapNotNull and
                 // filterIsInstance.
                 element.get()
             }
             .filterIsInstance<NavigatablePsiElement>()
     }

    // Replaces each parameter name with its index, so values that differ
    // only in their parameter names compare equal
    fun normalizeTranslationValue(value: String): String {
        val parameterNames = value.collectTranslationParameters()
        // For "Hi :name, you have :count" the parameters name and count become indexes 0 and 1,
        // which gives "Hi :0, you have :1".
        return parameterNames.foldIndexed(value) { i, acc, s -> acc.replace(":$s", ":$i") }
    }

}
