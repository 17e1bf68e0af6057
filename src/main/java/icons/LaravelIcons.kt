/*
 * Central set of icons: most Laravel feature icons share one bundled PNG, PHP element icons reuse
 * the PHP plugin's icons, and the tool window has its own SVG. Images load through IconLoader
 * relative to this object's class resources.
 */
package icons

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.jetbrains.php.PhpIcons
import javax.swing.Icon

object LaravelIcons {
    @JvmField val laravel: Icon = IconLoader.getIcon("/icons/laravel.png", LaravelIcons::class.java)
    @JvmField val request: Icon = laravel
    @JvmField val eloquent: Icon = laravel
    @JvmField val resource: Icon = laravel
    @JvmField val route: Icon = laravel
    @JvmField val middleware: Icon = laravel
    @JvmField val mix: Icon = laravel
    @JvmField val gate: Icon = laravel
    @JvmField val validation: Icon = laravel
    @JvmField val view: Icon = laravel
    @JvmField val namespace: Icon = laravel
    @JvmField val environment: Icon = laravel
    @JvmField val config: Icon = laravel
    @JvmField val translation: Icon = laravel
    @JvmField val action: Icon = laravel
    @JvmField val blade: Icon = laravel
    @JvmField val livewire: Icon = laravel

    @JvmField val phpVariable: Icon = PhpIcons.VARIABLE
    @JvmField val phpField: Icon = PhpIcons.FIELD
    @JvmField val phpMethod: Icon = PhpIcons.METHOD
    @JvmField val phpClass: Icon = PhpIcons.CLASS
    /**
     * Events reuse the PHP exception icon.
     */
    @JvmField val event: Icon = PhpIcons.EXCEPTION
    @JvmField val phpNamespace: Icon = PhpIcons.NAMESPACE

    @JvmField val toolWindow: Icon = IconLoader.getIcon("/icons/toolwindow.svg", LaravelIcons::class.java)

    /**
     * This is a getter rather than a field, so it reads the platform icon on each access.
     */
    val parentConfigFile: Icon get() = AllIcons.General.OverridingMethod
}
