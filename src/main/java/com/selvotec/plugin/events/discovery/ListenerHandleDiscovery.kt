/*
 * Turns MethodsMeta index entries whose keys start with "handle|" into LaravelEventHandler
 * objects. Both lookups first collect matching files from the file-based index, then
 * getFileEventHandlers re-reads each file's method metadata from PSI and builds one handler per
 * entry. A Method entry becomes a handler backed by that method's PSI. A subscribe array entry
 * becomes either a listener-FQN handler, resolved later through PhpIndex, or a PSI-backed handler
 * for a method of the enclosing class.
 */
package com.selvotec.plugin.events.discovery

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.findParentOfType
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression
import com.jetbrains.php.lang.psi.elements.ArrayHashElement
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.getNormalizedNamespace
import com.selvotec.plugin.common.looksLikeARealClassFqn
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.getStaticStringValue
import com.selvotec.plugin.common.helpers.getStringIndexKeyFiles
import com.selvotec.plugin.common.helpers.getValues
import com.selvotec.plugin.common.methodsMeta.MethodsMeta
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings

/**
 * Collects event handlers from listeners' handle() methods and subscriber arrays.
 */
class ListenerHandleDiscovery(val settings: LaravelIdeaSettings ) : EventsProvider {
    /**
     * The index only narrows the search to files holding the key "handle|<event>". One file can
     * carry handlers for other events too, so each file's handlers are filtered again by eventFqn.
     */
    override fun getHandlersByEvent(eventFqn: Fqn): List<LaravelEventHandler> {
        val files = settings.project.getStringIndexKeyFiles(MethodsMeta.INDEX_KEY, "handle|$eventFqn")
        return files.flatMap {file ->
            getFileEventHandlers(file).filter { it.eventFqn == eventFqn }
        }
    }

    /**
     * Only delegates to the EventsProvider default implementation.
     */
    override fun getEventsByListener(listenerFqn: Fqn): List<Fqn> {
        return super.getEventsByListener(listenerFqn)
    }

    override fun getAllEvents(): List<LaravelEventHandler> {
        val project = settings.project
        val fileBasedIndex = FileBasedIndex.getInstance()
        val matchingFiles = mutableListOf<VirtualFile>()

        // Visits every key of the index and keeps the files of each "handle|" key across the whole
        // project scope.
        fileBasedIndex.processAllKeys(MethodsMeta.INDEX_KEY, { key ->
            if (key.startsWith("handle|")) {
                val files = fileBasedIndex.getContainingFiles(
                    MethodsMeta.INDEX_KEY,
                    key,
                    GlobalSearchScope.allScope(project)
                )
                matchingFiles.addAll(files)
            }
            // Returning true keeps the key iteration going.
            true
        }, project)

        // A file with several "handle|" keys is added once per key, so distinct() keeps its
        // handlers from being built more than once.
        return matchingFiles.distinct().flatMap { getFileEventHandlers(it) }
    }

    private fun getFileEventHandlers(virtualFile: VirtualFile): List<LaravelEventHandler> {
        val psiFile = virtualFile.findPsiFile(settings.project)
        // Files that do not resolve to PHP PSI yield no handlers.
        if (psiFile !is PhpFile) return emptyList()
        // The "handle|" prefix is stripped, the rest is normalized, slashes become backslashes,
        // and it is normalized again. For example, "handle|App/Events/Foo" becomes an Fqn built
        // from App\Events\Foo.
        return MethodsMeta.getAllMethodsMeta(psiFile).mapNotNull { (key, value) ->
            val eventFqn = Fqn(key.removePrefix("handle|").getNormalizedNamespace().let { it.replace('/', '\\').getNormalizedNamespace() })
            when (value) {
                is Method -> {
                    // handle() method: handler is the method, listenerFqn is the containing class FQN
                    val containingClass = value.containingClass
                    // If containingClass is null, listenerFqn is null too, so isHandledBy returns
                    // false for this handler.
                    LaravelEventHandler.createPsiElementHandler(eventFqn, value, containingClass?.getFqnObject())
                }
                is ArrayHashElement -> {
                    // subscribe() array: value is either a [listener, method] array or a single string
                    val (listenerFqn,methodName) = getSubscribeArrayValueHandler(value.value) ?: return@mapNotNull null

                    // For example, ['App/Listeners/Foo', 'onEvent'] gives a handler for
                    // App\Listeners\Foo that navigates to onEvent, or to the class if that method
                    // is not found.
                    if (methodName != null) {
                        // Listener with method name
                        LaravelEventHandler.createListenerHandler(eventFqn, Fqn(listenerFqn.replace('/', '\\').getNormalizedNamespace()), methodName)
                    } else if (listenerFqn.looksLikeARealClassFqn()) {
                        // Listener with FQN only (e.g., ListenerWithBareFqn::class)
                        LaravelEventHandler.createListenerHandler(eventFqn, Fqn(listenerFqn.replace('/', '\\').getNormalizedNamespace()), null)
                    } else {
                        // Plain method name: look it up among the enclosing class's own methods
                        val parentClass = value.findParentOfType<PhpClass>() ?: return@mapNotNull null
                        // A bare string that does not look like a class FQN is treated as a method
                        // name. Only methods declared directly in the enclosing class are
                        // searched, and if none matches, the entry is dropped.
                        val methodReference = parentClass.ownMethods?.firstOrNull { it.name == listenerFqn } ?: return@mapNotNull null

                        LaravelEventHandler.createPsiElementHandler(eventFqn, methodReference, parentClass.getFqnObject())
                    }
                }
                else -> null
            }
        }
    }

    /**
     * Gets the handler name from a subscribe array value.
     * @return Pair<string ,string?> — (listener, methodName)
     *
     * Accepted formats:
     * - [listener, 'handleEvent'] — methodName optional
     * - any single value with a static string — no methodName
     */
    private fun getSubscribeArrayValueHandler(psiElement: PsiElement): Pair<String, String?>? {
        // Only the first two elements are read. A non-static first element yields null, while a
        // non-static second element just leaves methodName null.
        if (psiElement is ArrayCreationExpression) {
            val values = psiElement.getValues()
            val firstValue = values.getOrNull(0) ?: return null
            val listenerName = firstValue.getStaticStringValue() ?: return null
            val methodName = values.getOrNull(1)?.getStaticStringValue()
            return listenerName to methodName
        }

        // A plain static string, such as 'onEvent', becomes the pair ('onEvent', null).
        return psiElement.getStaticStringValue()?.let { it to null }
    }
}
