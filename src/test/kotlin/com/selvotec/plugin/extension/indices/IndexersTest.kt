/*
 * Runs two file indexers on one element built by hand. The psi helper makes a
 * java.lang.reflect.Proxy for a PSI interface that answers only the members the indexers read.
 * content wraps that element as the first child of a PHP file, in a project whose settings are
 * made for the call, and hands it to the indexer as FileContent. Each test compares the map the
 * indexer returns.
 */
package com.selvotec.plugin.extension.indices

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.util.indexing.FileContent
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference
import com.jetbrains.php.lang.psi.elements.Parameter
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.selvotec.plugin.EmptyLaravelProject
import com.selvotec.plugin.eloquent.factory.states.FactoryStatesIndex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.lang.reflect.Proxy

class IndexersTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `a listener's handle method is indexed by the event it takes`() {
        // The parameter's declared type is the event class the listener takes.
        val event = psi(Parameter::class.java) { if (it == "getDeclaredType") PhpType().add("\\App\\Events\\OrderShipped") else null }
        val handle = psi(Method::class.java) { if (it == "getName") "handle" else if (it == "getParameters") arrayOf(event) else null }

        // The key joins the method name and the event class with a bar, and the value is null.
        assertEquals(mapOf("handle|\\App\\Events\\OrderShipped" to null), MethodsMetaIndex().indexer.map(content("app/Listeners/SendShipmentNotification.php", handle)))
    }

    @Test
    fun `a legacy factory state is indexed by its model`() {
        // Three single-quoted arguments: the model class, the state name and an array literal.
        val arguments = listOf("App\\Models\\User", "admin", "[]").map { contents ->
            psi(StringLiteralExpression::class.java) { if (it == "getContents") contents else if (it == "isSingleQuote") true else null }
        }
        val state = psi(MethodReference::class.java) { if (it == "getName") "state" else if (it == "getParameters") arguments.toTypedArray() else null }

        // A leading backslash is added to the model class, and the state names form the value set.
        assertEquals(mapOf("\\App\\Models\\User" to setOf("admin")), FactoryStatesIndex().indexer.map(content("database/factories/UserFactory.php", state)))
    }

    /** The indexer's input: a file of the project that holds [child] only. */
    private fun content(path: String, child: PsiElement): FileContent {
        // The settings are fresh for each call, with manual version 8 and manualEnabled on,
        // followed by stopInstalling so the version takes effect.
        val settings = EmptyLaravelProject.settings(laravelVersion = 8, root = root)
        settings.state.manualEnabled = true
        settings.stopInstalling()
        // The file must exist on disk, otherwise EmptyLaravelProject.file finds no VirtualFile and
        // its !! throws.
        val file = File(root, path).also { it.parentFile.mkdirs(); it.writeText("<?php") }
        val phpFile = psi(PhpFile::class.java) { if (it == "getFirstChild") child else null }
        return object : FileContent {
            override fun getFile() = EmptyLaravelProject.file(file)
            override fun getFileName() = file.name
            override fun getProject() = settings.project
            override fun getPsiFile(): PsiFile = phpFile
        }
    }

    /** What the PHP parser would give for the element: only the members the indexers read; it visits itself and its first child. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> psi(type: Class<T>, answer: (String) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "accept" -> (args[0] as PsiElementVisitor).visitElement(proxy as PsiElement)
                "acceptChildren" -> (answer("getFirstChild") as PsiElement?)?.accept(args[0] as PsiElementVisitor)
                else -> answer(method.name) ?: if (method.returnType == java.lang.Boolean.TYPE) false else null
            }
        } as T
}
