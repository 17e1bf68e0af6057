/*
 * Builds a file-based index that maps each policy class FQN to its own public methods that take
 * parameters, each stored as name|parameterCount. The input filter only admits PHP files named
 * *Policy.php under a /Policies/ path. The indexer also requires a project file and a class FQN
 * ending in Policy. The data is stored under AutoDiscoveryPolicies.INDEX_KEY.
 */
package com.selvotec.plugin.authorization.policies

import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.jetbrains.php.lang.PhpFileType
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.authorization.policies.discovery.AutoDiscoveryPolicies
import com.selvotec.plugin.common.helpers.getOwnPublicMethods
import com.selvotec.plugin.extension.indices.BaseStringSetFileBasedIndex
import com.selvotec.plugin.extension.indices.canIndexAsProjectFile

class PoliciesIndex : BaseStringSetFileBasedIndex() {
    override fun getName(): ID<String, Set<String>> {
        return AutoDiscoveryPolicies.INDEX_KEY
    }

    override fun getIndexer(): DataIndexer<String, Set<String>, FileContent> {
        return DataIndexer { fileContent ->
            if (!fileContent.canIndexAsProjectFile()) return@DataIndexer mapOf()

            // findChildOfType yields only the first class in the file, so any later classes in the
            // same file are not indexed.
            val phpClass = PsiTreeUtil.findChildOfType(fileContent.psiFile, PhpClass::class.java)
                ?: return@DataIndexer mapOf()
            if (!phpClass.fqn.endsWith("Policy")) return@DataIndexer mapOf()

            mapOf(
                phpClass.fqn to phpClass.getOwnPublicMethods().mapNotNull {
                    // For example, update(User $user, Post $post) is stored as update|2, while a
                    // method with no parameters is dropped.
                    val count = it.parameters.size
                    if (count == 0) return@mapNotNull null

                    // example: showAdminWithArg|2
                    "${it.name}|${count}"
                }.toSet()
            )
        }
    }

    override fun getInputFilter(): FileBasedIndex.InputFilter {
        return FileBasedIndex.InputFilter {
            it.name.endsWith("Policy.php") &&
                    it.path.contains("/Policies/") &&
                    it.fileType is PhpFileType
        }
    }

    /**
     * Raise this number whenever the stored format or the filter changes, so that the platform
     * rebuilds the stale index data.
     */
    override fun getVersion() = 2
}
