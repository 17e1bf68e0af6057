/*
 * Decides whether a PHP class, FQN string or list of candidates names an Eloquent model, and
 * builds its EloquentInfo. A class counts as a model when it extends one of the base classes or
 * when one of its mixins does. String lookups first rewrite the name in prepareEloquentFqn and
 * then pass it to internalEloquentInfo. That function reads the PHP index, prefers a real non-stub
 * class, and checks the class before its mixins. The collection overloads test entries in order
 * and stop at the first match.
 */
package com.selvotec.plugin.eloquent

import com.intellij.openapi.project.Project
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.getClassNameFromFqn
import com.selvotec.plugin.common.getNamespaceFromFqn
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.helpers.isExtends
import com.selvotec.plugin.common.helpers.isReal
import com.selvotec.plugin.common.helpers.isRealAndNotStub

/**
 * isExtends matches against both names, so a class extending either base counts as a model.
 */
private val eloquentBaseClasses = setOf("\\Eloquent", EloquentSpecificClasses.eloquentModelClass.value)

fun PhpClass.eloquentInfo(): EloquentInfo? =
    if (isEloquentModel())
        /**
         * Every indexed class with this FQN is handed to create, not only the receiver.
         */
        fqn.let { c -> EloquentInfo.create(Fqn(c), PhpIndex.getInstance(project).getClassesByFQN(c)) }
    else
        // a mixin extending the model makes this class itself the model
        mixins.firstOrNull {
            it.isEloquentModel()
        }?.let { fqn.let { c -> EloquentInfo.create(Fqn(c), PhpIndex.getInstance(project).getClassesByFQN(c)) } }

fun String.eloquentInfo(phpIndex: PhpIndex): EloquentInfo? = internalEloquentInfo(prepareEloquentFqn(), phpIndex)
fun Fqn.eloquentInfo(phpIndex: PhpIndex): EloquentInfo? = value.eloquentInfo(phpIndex)

fun String.eloquentInfo(project: Project): EloquentInfo? = eloquentInfo(PhpIndex.getInstance(project))
fun Fqn.eloquentInfo(project: Project): EloquentInfo? = value.eloquentInfo(PhpIndex.getInstance(project))

fun Collection<String>.eloquentInfo(project: Project): EloquentInfo? = eloquentInfo(PhpIndex.getInstance(project))

fun Collection<String>.eloquentInfo(phpIndex: PhpIndex): EloquentInfo? = this.asSequence().mapNotNull {
    it.eloquentInfo(
        phpIndex
    )
}.firstOrNull()

fun List<Fqn>.eloquentInfo(phpIndex: PhpIndex): EloquentInfo? = this.asSequence().mapNotNull {
    it.eloquentInfo(
        phpIndex
    )
}.firstOrNull()

/**
 * Helper names lose the helper namespace prefix, and the class name is unwrapped from `_IH_` plus
 * `_QB`, `_C` or `_CP`, so `_IH_User_QB` becomes `User`. Each removeSurrounding only acts when
 * both ends match. Other names only lose a trailing `[]`, so `\App\User[]` becomes `\App\User`.
 */
private fun String.prepareEloquentFqn(): String = if (this.startsWith("\\LaravelIdea\\Helper\\")) this.let { c ->
    c.getNamespaceFromFqn().removePrefix("\\LaravelIdea\\Helper") + "\\" + c.getClassNameFromFqn()
        .removeSurrounding("_IH_", "_QB")
        .removeSurrounding("_IH_", "_C")
        .removeSurrounding("_IH_", "_CP")
} else removeSuffix("[]")

private fun internalEloquentInfo(fqn: String, phpIndex: PhpIndex): EloquentInfo? {
    val classes = phpIndex.getAnyByFQN(fqn)

    // An FQN with no indexed classes yields null.
    val c = classes.getCandidateClass() ?: return null

    // The direct path requires isReal, but the mixin path below does not.
    if (c.isReal() && c.isEloquentModel()) {
        return EloquentInfo.create(
            Fqn(fqn.replace('/', '\\').getNormalizedNamespace()),
            classes
        )
    }

    // Grouping by FQN checks each mixin once, together with all of its declarations. The plain
    // `return` leaves internalEloquentInfo at the first model mixin, while `return@forEach` only
    // skips the current group.
    c.mixins.groupBy {
        it.fqn
    }.forEach { (mixinFqn, mixins) ->
        val c = mixins.getCandidateClass() ?: return@forEach

        if (c.isEloquentModel()) {
            return EloquentInfo.create(Fqn(mixinFqn.replace('/', '\\').getNormalizedNamespace()), mixins)
        }
    }

    return null
}

/**
 * Falls back to any declaration when none is real and non-stub. It returns null on an empty
 * collection.
 */
private fun Collection<PhpClass>.getCandidateClass(): PhpClass? = firstOrNull { it.isRealAndNotStub() } ?: firstOrNull()

/**
 * True if any declaration indexed under this FQN extends a base class.
 */
fun String.isEloquentModel(project: Project): Boolean =
    PhpIndex.getInstance(project).getClassesByFQN(this).any { it.isExtends(eloquentBaseClasses) }

fun PhpClass.isEloquentModel() = this.isExtends(eloquentBaseClasses)
