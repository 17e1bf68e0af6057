/*
 * Decides which PHP call sites carry a string argument that names a view, and attaches view file
 * references to those strings. Small matchers are combined with conditionAny (one branch is
 * enough) and conditionAll (every branch must hold). Each matcher usually pairs a method name at a
 * parameter position with a receiver check by facade, class name or class FQN. The lazy references
 * value pairs these conditions with ViewsFileNameReferences. getViewCompletionBase supplies the
 * shared set of view call sites, with positions counted from a given parameter.
 */
package com.selvotec.plugin.views

import com.selvotec.plugin.blade.BladeFacade
import com.selvotec.plugin.common.conditions.string.InCondition
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.FacadeNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterConditionWithNames
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassFqnCondition
import com.selvotec.plugin.common.psi.method.conditions.ResolvedClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.StaticClassNameCondition
import com.selvotec.plugin.common.psi.method.conditions.VariableNameCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.functionParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.routing.RoutesCompletion
import com.lorlalin.plugin_pack.linkedListOf

/**
 * Holds no mutable state, only the shared factory condition and the lazily built references value.
 */
object Views {
    /**
     * Receiver check shared by the factory-only entry in references and by the view factory branch
     * of getViewCompletionBase; it holds for the View facade, for a variable named __env, or for a
     * receiver resolving to one of the listed classes.
     */
    private val viewFactoryConditions: MethodCondition = conditionAny(
        FacadeNameCondition("View"),
        VariableNameCondition("__env"), // inside blade templates
        // ViewFactory, factory for views
        ResolvedClassFqnCondition(
            "\\Illuminate\\View\\Factory",
            "\\Illuminate\\Contracts\\View\\Factory",
            "\\Illuminate\\View\\Concerns\\ManagesEvents",
        ),
    )

    /**
     * Built on first access only, and later reads return the same instance. Every pair yields
     * ViewsFileNameReferences, so all matched strings are treated as view names and differ only in
     * which list holds the pair and in the alwaysRename flag.
     */
    val references: StringInParameterListCompletion<StringReferences> by lazy {
        // The first list covers the shared view call sites at parameter 1 plus
        // Inertia::setRootView, PDF::loadView and assertViewIs. The second holds only view factory
        // methods such as first and renderEach and uses alwaysRename = true, so those references
        // never take the Blade flag; the third list is empty. Array values are matched separately:
        // in Mail::send(['text' => 'emails.plain']) the value under key text, html or raw counts
        // as a view when the call is send or render at parameter 1 on the Mail facade or a Mailer.
        StringInParameterListCompletion(
            linkedListOf(
                CompletionPair(
                    getViewCompletionBase(1),
                    ViewsFileNameReferences(),
                ),
                CompletionPair(
                    conditionAny(
                        // Inertia::setRootView( $name )
                        conditionAll(
                            methodParameterCondition(1, "setRootView"),
                            conditionAny(
                                StaticClassNameCondition("Inertia"),
                                ResolvedClassFqnCondition("\\Inertia\\ResponseFactory"),
                            ),
                        ),
                        // PDF::loadView( $view, ... )
                        conditionAll(
                            methodParameterCondition(1, "loadView"),
                            StaticClassNameCondition("PDF", "Pdf"),
                        ),
                        // assertViewIs( $value )
                        methodParameterCondition(1, "assertViewIs"),
                    ),
                    ViewsFileNameReferences(),
                ),
            ),
            linkedListOf(
                CompletionPair(
                    conditionAll(
                        methodParameterCondition(1, "first", "startComponentFirst", "composer", "renderEach"),
                        viewFactoryConditions,
                    ),
                    ViewsFileNameReferences(alwaysRename = true),
                ),
            ),
            linkedListOf(),
            arrayValueWithKeyCompletions = linkedListOf(
                ArrayKeyValueCompletionPair(
                    InCondition("text", "html", "raw"), CompletionPair(
                        conditionAll(
                            methodParameterCondition(1, "send", "render"),
                            conditionAny(
                                FacadeNameCondition("Mail"),
                                ResolvedClassNameCondition("Mailer"),
                            ),
                        ),
                        ViewsFileNameReferences(),
                    )
                ),
            ),
        )
    }

    /** Conditions where `View` parameter can start */
    fun getViewCompletionBase(parameter: Int): MethodCondition {
        // Any one branch is enough. Positions shift with parameter: with parameter 1, view('home')
        // matches at 1, Route::view('/home', 'home') matches at 2 because the URI comes first,
        // renderWhen($cond, 'card') matches at 2, and renderEach matches both at 1 and at 4 for
        // its $empty view. Mail send, render, plain, html and raw match on the Mail facade or a
        // Mailer receiver, while Mailable and MailMessage take view, markdown, text and template.
        // The Content constructor matches by argument position 1 or by the named arguments view,
        // markdown and text.
        return conditionAny(
            // view() helper function
            functionParameterCondition(parameter, "view"),
            // route view
            conditionAll(
                methodParameterCondition(parameter + 1, "view"),
                RoutesCompletion.routeFacadeCondition,
            ),
            // Response::view( $view, ... )
            conditionAll(
                methodParameterCondition(parameter, "view"),
                FacadeNameCondition("Response"),
            ),
            conditionAll(
                methodParameterCondition(parameter, "view"),
                ResolvedClassNameCondition(
                    "ResponseFactory", // \Illuminate\Contracts\Routing\ResponseFactory
                    "Component", // \Illuminate\View\Component
                ),
            ),
            conditionAll(
                methodParameterCondition(parameter, "view", "markdown", "text", "template"),
                ResolvedClassNameCondition(
                    "Mailable", // \Illuminate\Mail\Mailable
                    "MailMessage", // \Illuminate\Notifications\Messages\MailMessage
                ),
            ),
            conditionAll(
                methodParameterCondition(parameter, "send", "render", "plain", "html", "raw"),
                // send( \Closure|\Illuminate\Contracts\Mail\Mailable|string|array $view, array $data = [], \Closure|string $callback = null ): void
                // render( string $view, array $data = [], $callback = null ): string
                // plain( string $view, array $data, $callback ): void
                // html( string $html, $callback ): void
                // raw( string $text, $callback ): void
                conditionAny(
                    FacadeNameCondition("Mail"),
                    ResolvedClassNameCondition("Mailer"),
                ),
            ),
            // \Yajra\DataTables\DataTableAbstract
            // render(string $view, array $data = [], array $mergeData = []): View|Factory|Response|string
            conditionAll(
                methodParameterCondition(parameter, "render"),
                ResolvedClassNameCondition("DataTable"),
            ),
            conditionAll(
                methodParameterCondition(parameter, "render"),
                BladeFacade.staticBladeFacadeCondition,
            ),
            // \Illuminate\Contracts\View\Factory (covers aliases: \Illuminate\Support\Facades\View)
            conditionAll(
                conditionAny(
                    // make( string $view, array $data = [], array $mergeData = [] )
                    // renderEach( string $view, array $data, string $iterator, string $empty = 'raw|' )
                    // exists( string $view )
                    methodParameterCondition(parameter, "make", "renderEach", "exists", "creator", "composer", "startComponent"),
                    // renderWhen(bool $condition, string $view, array $data = [], array $mergeData = []): Illuminate\Contracts\View\View
                    methodParameterCondition(parameter + 1, "renderWhen", "renderUnless"),
                    // renderEach: the $empty view
                    methodParameterCondition(parameter + 3, "renderEach"),
                ),
                viewFactoryConditions,
            ),
            conditionAll(
                // __construct( public ?string $view = null, public ?string $html = null, public ?string $markdown = null, public ?string $text = null, public array $with = [] ) - \Illuminate\Mail\Mailables\Content
                NewClassFqnCondition("\\Illuminate\\Mail\\Mailables\\Content"),
                ParameterConditionWithNames(setOf(1), setOf("view", "markdown", "text")),
            ),
            // \Illuminate\Pagination\AbstractPaginator
            // defaultView(): string
            // defaultSimpleView(): string
            conditionAll(
                methodParameterCondition(1, "defaultView", "defaultSimpleView"),
                ResolvedClassFqnCondition("\\Illuminate\\Pagination\\AbstractPaginator"),
            ),
            // \Illuminate\Pagination\LengthAwarePaginator
            // $paginator->render( $view = null, $data = [] );
            // $paginator->links( $view = null, $data = [] );
            conditionAll(
                methodParameterCondition(1, "render", "links"),
                ResolvedClassFqnCondition("\\Illuminate\\Pagination\\LengthAwarePaginator"),
            ),
        )
    }
}
