/*
 * Adjusts code-generation defaults to the project's directory layout and refreshes the ide.json
 * metadata in the background. Each check changes a setting only while it still holds its stock
 * value and the matching directory or file exists under the app directory, so other values are
 * left alone.
 */
package com.selvotec.plugin.extension.settings

import com.selvotec.plugin.common.threading.runInBackgroundSmart
import com.selvotec.plugin.request.dto.dtoFromRequest

fun LaravelIdeaSettings.checkCodeGenerationDefaults() {
    // Order matters: checkPoliciesDirectory reads the model namespace that this call may just have
    // set to Models.
    checkLaravelModelsDirectory()
    checkLaravelScopesDirectory()
    checkPoliciesDirectory()
    checkDtoDirectory()
    checkUserModelClass()
    checkFormRequestClass()
    updateCodeGenerations()
}

fun LaravelIdeaSettings.updateCustomConfig() {
    if (disabled()) return

    // The config update runs before the Blade component manager refresh, and both run in one
    // background task.
    runInBackgroundSmart(this, "Updating 'ide.json' meta information") {
        customConfig.update()
        packages.updateBladeComponentManager()
    }
}

private fun LaravelIdeaSettings.checkLaravelModelsDirectory() {
    val modelSettings = codeGenerations["createModel"] ?: return
    // Only an empty model namespace is filled in, and any other value is kept.
    if (modelSettings.rootPath.namespace.get(this) != "") {
        return
    }
    getProjectFile("${state.appDirectory}/Models")?.apply {
        modelSettings.rootPath.namespace.set(this@checkLaravelModelsDirectory, "Models")
    }
}

private fun LaravelIdeaSettings.checkLaravelScopesDirectory() {
    val eloquentScopeSettings = codeGenerations["createEloquentScope"] ?: return
    if (eloquentScopeSettings.rootPath.namespace.get(this) != "Scopes") {
        return
    }

    if (getProjectFile("${state.appDirectory}/Scopes") != null) {
        return
    }

    // Reached when the namespace is still Scopes and app/Scopes is missing, so a project with only
    // app/Models gets Models\Scopes.
    getProjectFile("${state.appDirectory}/Models")?.apply {
        eloquentScopeSettings.rootPath.namespace.set(this@checkLaravelScopesDirectory, "Models\\Scopes")
    }
}

private fun LaravelIdeaSettings.checkPoliciesDirectory() {
    val policiesSettings = codeGenerations["createPolicy"] ?: return
    if (policiesSettings.rootPath.namespace.get(this) != "Policies") {
        return
    }

    // A missing directory yields null, and null is not true, so the check goes on just as it does
    // for an empty directory.
    if (getProjectFile("${state.appDirectory}/Policies")?.children?.isNotEmpty() == true) {
        return
    }

    val modelSettings = codeGenerations["createModel"] ?: return
    if (modelSettings.rootPath.namespace.get(this) != "Models") {
        return
    }

    if (getProjectFile("${state.appDirectory}/Models/Policies") != null) {
        policiesSettings.rootPath.namespace.set(this, "Models\\Policies")
    }
}

private fun LaravelIdeaSettings.checkUserModelClass() {
    if (state.userClassName != "App\\User") {
        return
    }

    // When only app/Models/User.php is present, the user class moves under Models and the
    // namespace check below is skipped.
    if (getProjectFile("${state.appDirectory}/User.php") == null && getProjectFile("${state.appDirectory}/Models/User.php") != null) {
        state.userClassName = "${appNamespaceFqn}\\Models\\User"
        return
    }

    if (state.appNamespace != "App") {
        state.userClassName = "${appNamespaceFqn}\\User"
    }
}

private fun LaravelIdeaSettings.checkFormRequestClass() {
    val defaultRequestClass = "Illuminate\\Foundation\\Http\\FormRequest"
    val formRequestGenerationSettings = codeGenerations["createFormRequest"] ?: return

    if (formRequestGenerationSettings.baseClass.get(this) != defaultRequestClass) {
        return
    }


    // When both FormRequest.php and Request.php exist, FormRequest.php is used as the base class.
    if (getProjectFile("${state.appDirectory}/Http/Requests/FormRequest.php") != null) {
        formRequestGenerationSettings.baseClass.set(this, "${appNamespaceFqn.presentableFqn}\\Http\\Requests\\FormRequest")
        return
    }

    if (getProjectFile("${state.appDirectory}/Http/Requests/Request.php") != null) {
        formRequestGenerationSettings.baseClass.set(this, "${appNamespaceFqn.presentableFqn}\\Http\\Requests\\Request")
        return
    }
}

private fun LaravelIdeaSettings.checkDtoDirectory() {
    if (dtoFromRequest.rootPath.namespace.get(this) != "DTO") {
        return
    }

    val appDirectory = getProjectFile(state.appDirectory) ?: return
    if (appDirectory.children.any { it.name == "DTO" && it.isDirectory }) {
        return
    }

    if (appDirectory.children.any { it.name == "Dto" && it.isDirectory }) {
        dtoFromRequest.rootPath.namespace.set(this, "Dto")
    }

    // Checked after Dto with no return between them, so when both Dto and Data exist the namespace
    // ends up as Data.
    if (appDirectory.children.any { it.name == "Data" && it.isDirectory }) {
        dtoFromRequest.rootPath.namespace.set(this, "Data")
    }
}
