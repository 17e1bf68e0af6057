/*
 * Turns static calls made through a Laravel facade inside one PHP method into calls on an injected
 * dependency. `isAvailable` and `invoke` both start from the class reference at the caret. From
 * it, `possibleImplementations` ranks the interfaces, then the classes, that the facade type
 * implements or extends, and a list popup offers them. The popup's callback runs one of the two
 * `applyIntention` overloads inside an undo-transparent write action. One overload declares a new
 * constructor property or method parameter, and the other reuses a matching field or parameter.
 * Both rewrite the facade calls through `replaceFacadeCalls`.
 */
package com.selvotec.plugin.extension.intentions.convert_facades

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.runUndoTransparentWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.PhpReference
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.helpers.getPublicMethods
import com.selvotec.plugin.extension.intentions.CodeEditUtil
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.strings.decapitalize
import icons.LaravelIcons
import javax.swing.Icon

class ConvertFacadeToDependencyIntention : HighPriorityAction, IntentionAction, Iconable {
    override fun getIcon(flags: Int): Icon = LaravelIcons.laravel
    override fun startInWriteAction(): Boolean = true
    override fun getFamilyName(): String = "Convert Facade call to Dependency"
    override fun getText(): String = "Convert Facade call to Dependency"
    override fun getPriority(): PriorityAction.Priority = PriorityAction.Priority.TOP

    /**
     * No preview is produced, since the edit depends on choices made later in the popup.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null || file == null) return false
        val settings = LaravelIdeaSettings.getInstance(project)
        // The intention is offered only when the settings allow constructor property promotion,
        // even though the method-parameter placement does not use it.
        if (settings.disabled() || !settings.codeGeneration.useConstructorPropertyPromotion()) return false
        val element = getClassReference(editor, file) ?: return false
        // An enclosing method is required because name collection, candidate lookup and
        // replacement all work inside that method.
        if (PsiTreeUtil.getParentOfType(element, Method::class.java) == null) return false
        return !getFacadeFqn(element, settings).isNullOrEmpty()
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null || file == null) return
        val settings = LaravelIdeaSettings.getInstance(project)
        if (settings.disabled()) return
        val element = getClassReference(editor, file) ?: return
        // A null result means there is no enclosing method; an empty list still opens the popup.
        val contracts = possibleImplementations(element) ?: return
        JBPopupFactory.getInstance().createListPopup(FacadeContractReplacementSelectionListStep(
            project = project,
            contracts = contracts,
            existingCandidatesProvider = { findExistingDependencyCandidates(element, it) },
            onChosenCallback = { dependencyPlacementChoice, facadeDependency ->
                runUndoTransparentWriteAction {
                    when (dependencyPlacementChoice) {
                        is DependencyPlacementChoice.NewDependencyPlacement -> applyIntention(element, dependencyPlacementChoice.placement, facadeDependency)
                        is DependencyPlacementChoice.ExistingDependencyPlacement -> applyIntention(element, dependencyPlacementChoice.candidate, facadeDependency)
                    }
                }
            }
        )).showInBestPositionFor(editor)
    }

    /**
     * The name is settled first, then the calls are rewritten, then the declaration is added. The
     * declaration therefore uses the same name that the replacing references already carry.
     */
    fun applyIntention(element: ClassReference, placement: DependencyPlacement, contract: FacadeDependency) {
        val operatedMethod = PsiTreeUtil.getParentOfType(element, Method::class.java) ?: return
        val containedClass = operatedMethod.containingClass ?: return

        // True only for constructor placement, which matches the isProperty flag used for existing
        // property candidates.
        val inPromotion = placement == DependencyPlacement.CONSTRUCTOR
        // For example, "DB" gives "db" and "Cache" gives "cache". A reference with no name falls
        // back to "dependency".
        val possibleName = element.name?.suggestDependencyVariableName() ?: "dependency"
        val newName = if (placement == DependencyPlacement.CONSTRUCTOR) {
            CodeEditUtil.getUnusedFieldName(operatedMethod, possibleName)
        } else {
            CodeEditUtil.getUnusedParameterName(operatedMethod, possibleName)
        }

        val replaceOperation: PhpReference = CodeEditUtil.createVariable(element.project, newName, inPromotion)

        replaceFacadeCalls(element, operatedMethod, contract, replaceOperation)

        when (placement) {
            DependencyPlacement.CONSTRUCTOR -> {
                // The contract's fqn becomes the promoted property's type.
                CodeEditUtil.getOrCreateConstructor(containedClass)?.let { constructor ->
                    CodeEditUtil.addPromotedProperty(constructor, contract.fqn, newName)
                }
            }

            DependencyPlacement.METHOD -> {
                CodeEditUtil.addParameterToMethod(operatedMethod, contract.fqn, newName)
            }
        }
    }

    /**
     * Nothing new is declared: the existing field or parameter name replaces the facade, and the
     * candidate's isProperty flag decides the reference kind.
     */
    fun applyIntention(element: ClassReference, existing: ExistingDependencyCandidate, contract: FacadeDependency) {
        val operatedMethod = PsiTreeUtil.getParentOfType(element, Method::class.java) ?: return

        val insertedVariable = CodeEditUtil.createVariable(element.project, existing.name, existing.isProperty)

        replaceFacadeCalls(element, operatedMethod, contract, insertedVariable)
    }

    /**
     * Three sources are checked: non-constant own fields, promoted constructor parameters (both as
     * properties), and non-promoted parameters of the current method (as plain variables). A type
     * counts only when exactly one declared type equals the contract fqn, so union types never
     * match. `distinct` drops candidates that are equal by `ExistingDependencyCandidate` equality.
     */
    fun findExistingDependencyCandidates(element: ClassReference, contract: FacadeDependency): List<ExistingDependencyCandidate> {
        val operatedMethod = PsiTreeUtil.getParentOfType(element, Method::class.java) ?: return emptyList()
        val containedClass = operatedMethod.containingClass ?: return emptyList()
        val contractFqn = contract.fqn.value
        val fields = containedClass.ownFields
            .filter { !it.isConstant && it.declaredType.types.singleOrNull() == contractFqn }
            .map { ExistingDependencyCandidate(it.name, isProperty = true) }
        val constructorParams = containedClass.ownConstructor?.parameters.orEmpty()
            .filter { it.isPromotedField && it.declaredType.types.singleOrNull() == contractFqn }
            .map { ExistingDependencyCandidate(it.name, isProperty = true) }
        val methodParams = operatedMethod.parameters
            .filter { !it.isPromotedField && it.declaredType.types.singleOrNull() == contractFqn }
            .map { ExistingDependencyCandidate(it.name, isProperty = false) }

        return (fields + constructorParams + methodParams).distinct()
    }

    /**
     * With the caret on "get" in "Cache::get()", the parent is a MethodReference and its
     * ClassReference child is returned. With the caret on "Cache", the parent itself is the
     * ClassReference. Any other parent gives null.
     */
    fun getClassReference(editor: Editor, file: PsiFile): ClassReference? {
        val elementAtCaret = file.findElementAt(editor.caretModel.offset)
        val elementParent = elementAtCaret?.parent as? PhpReference ?: return null

        if (elementParent is MethodReference) {
            return PsiTreeUtil.getChildOfType(elementParent, ClassReference::class.java)
        }
        if (elementParent is ClassReference) return elementParent
        return null
    }

    /**
     * An fqn containing a "\Facades\" segment is used directly after namespace normalisation. Any
     * other fqn is looked up in the configured alias map and gives null when absent.
     */
    private fun getFacadeFqn(element: ClassReference, settings: LaravelIdeaSettings): String? {
        val elementFqn = element.fqn ?: return null
        if (!elementFqn.looksLikeARealClassFqn()) return null

        if (elementFqn.contains("\\Facades\\")) return elementFqn.getNormalizedNamespace()

        return settings.facades.aliases[elementFqn]
    }

    /**
     * This matches every method reference in the method whose class reference resolves to the same
     * fqn. For example, two Cache::get calls and one Cache::put call give [get, put].
     */
    private fun collectUsedMethodNames(classReference: ClassReference, operatedMethod: Method): List<String> {
        return PsiTreeUtil.collectElementsOfType(operatedMethod, MethodReference::class.java)
            .filter { it.classReference.let { ref -> ref is ClassReference && ref.fqn == classReference.fqn } }
            .mapNotNull { it.name }
            .distinct()
    }

    private fun possibleImplementations(element: ClassReference): List<FacadeDependency>? {
        val operatedMethod = PsiTreeUtil.getParentOfType(element, Method::class.java) ?: return null

        val usedMethodNames = collectUsedMethodNames(element, operatedMethod)

        val facadeInterfaces = collectFitting(element, usedMethodNames, DependencyInjectionType.INTERFACE)
        val facadeClasses = collectFitting(element, usedMethodNames, DependencyInjectionType.CLASS)

        // Interfaces come before classes, so the popup lists them first.
        return facadeInterfaces + facadeClasses
    }

    private fun collectFitting(
        element: ClassReference,
        usedMethodNames: List<String>,
        dependencyInjectionType: DependencyInjectionType
    ): List<FacadeDependency> {
        val settings = LaravelIdeaSettings.getInstance(element.project)
        val baseFacadeFqn = getFacadeFqn(element, settings) ?: return emptyList()

        // Each implemented or extended type is scored by how many used method names appear among
        // its public methods. With used [get, put], a contract exposing get, put and forget scores
        // 2, one exposing only get scores 1, and a score of 0 is dropped.
        val all = settings.facades.collectImplementedOrExtended(baseFacadeFqn, dependencyInjectionType.collectionFilter())
            .map { contractFqn ->
                val extendedContractMethodNames = settings.phpIndex.getAnyByFQN(contractFqn.value).flatMap { phpClass ->
                    phpClass.getPublicMethods().map { it.name }
                }

                Pair(contractFqn, extendedContractMethodNames.intersect(usedMethodNames).size)
            }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .distinctBy { it.first.value }
            .map { FacadeDependency(it.first, dependencyInjectionType) }

        return all
    }

    /** Replace All Usages */
    private fun replaceFacadeCalls(element: ClassReference, operatedMethod: Method, contract: FacadeDependency, replaceOperation: PhpReference) {
        // Public method names are gathered from every indexed class with the contract's fqn.
        val contractMethods = LaravelIdeaSettings.getInstance(element.project).phpIndex.getAnyByFQN(contract.fqn.value).flatMap { phpClass ->
            phpClass.getPublicMethods().map { it.name }
        }

        // The lambda accepts a usage only when its name is a public method of the chosen contract.
        CodeEditUtil.replaceClassReferenceWithVariable(operatedMethod, element, replaceOperation) { usage ->
            contractMethods.contains(usage.name)
        }
    }

    /**
     * An all-uppercase name is lowercased whole, so "DB" becomes "db" and not "dB".
     */
    private fun String.suggestDependencyVariableName(): String {
        return if (all { it.isUpperCase() }) {
            lowercase()
        } else {
            this.decapitalize()
        }
    }
}
