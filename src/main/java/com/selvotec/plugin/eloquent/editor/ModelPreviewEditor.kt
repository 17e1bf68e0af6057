/*
 * Shows a side panel describing the Eloquent model class under the caret of a PHP editor, as a
 * read-only file editor. After construction, a caret listener is attached on a later UI turn, and
 * every caret move calls updateUI with the new offset. updateUI hands runSmartAndThenUi two
 * blocks: the first turns the caret's class into a ModelUIData snapshot, and the second clears
 * contentPanel and rebuilds it. With a snapshot it lays out fields, attributes, relations, scopes
 * and related classes, and without one it lists the file's classes. The uiGeneration counter,
 * bumped on every rebuild, lets slower nested lookups tell that their panel has been replaced.
 */
package com.selvotec.plugin.eloquent.editor

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.selvotec.plugin.common.classNames.Fqn
import com.selvotec.plugin.common.helpers.getClassByFQNFiltered
import com.selvotec.plugin.common.helpers.getFqnObject
import com.selvotec.plugin.common.helpers.isHelperClass
import com.selvotec.plugin.common.threading.runFindAndNavigate
import com.selvotec.plugin.common.threading.runSmartAndThenUi
import com.selvotec.plugin.eloquent.EloquentInfo
import com.selvotec.plugin.eloquent.eloquentInfo
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedElements
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedElementsFetch
import com.selvotec.plugin.eloquent.relatedClasses.EloquentModelRelatedType
import com.selvotec.plugin.extension.settings.LaravelIdeaSettings
import com.lorlalin.plugin_pack.nullize
import com.lorlalin.plugin_pack.ui.PopupHelper

import java.beans.PropertyChangeListener

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.GroupLayout
import javax.swing.JComponent
import javax.swing.JPanel

import java.awt.BorderLayout
import java.awt.Component

/**
 * Tracks the caret of the given editor over the given file and renders model details into one
 * scrollable panel, which is returned both as the component and as the focus target.
 */
class ModelPreviewEditor(
    private val editor: Editor,
    private val project: Project,
    private val file: VirtualFile
) : UserDataHolderBase(), FileEditor {
    private val settings = LaravelIdeaSettings.getInstance(project)
    private val mainPanel = JBPanel<JBPanel<*>>(BorderLayout())
    private val contentPanel = JBPanel<JBPanel<*>>()
    /**
     * Null until setupCaretListener runs, so dispose only removes a listener that was actually
     * added.
     */
    private var caretListener: CaretListener? = null
    /**
     * Counts panel rebuilds so showClassList can drop results meant for an older panel.
     */
    private var uiGeneration = 0
    /**
     * Built at construction, so the panel exists before the first caret update fills it.
     */
    private val component: JComponent = createComponent()

    /**
     * Deferred with invokeLater, so the listener is attached and the first render starts only
     * after construction has finished.
     */
    init {
        invokeLater {
            setupCaretListener()
        }
    }

    /**
     * Public entry for a refresh from the current caret position rather than a caret event.
     */
    fun updateUI() {
        updateUI(editor.caretModel.offset)
    }

    /**
     * contentPanel sits inside a scroll pane in the center of mainPanel, so long models scroll
     * instead of being clipped.
     */
    private fun createComponent(): JComponent {
        contentPanel.border = JBUI.Borders.empty(10)

        val scrollPane = JBScrollPane(contentPanel)
        mainPanel.add(scrollPane, BorderLayout.CENTER)

        return mainPanel
    }

    /**
     * Keeps the listener in a field so dispose can remove the same instance, then renders once so
     * the panel is filled before the first caret move.
     */
    private fun setupCaretListener() {
        caretListener = object : CaretListener {
            override fun caretPositionChanged(event: CaretEvent) {
                updateUI(event.caret.offset)
            }
        }
        editor.caretModel.addCaretListener(caretListener!!)

        updateUI(editor.caretModel.offset)
    }

    /**
     * The first block computes data from the PSI and yields null when the caret is not in a model
     * class, and the second block receives that value as it.
     */
    private fun updateUI(offset: Int) {
        runSmartAndThenUi(project, {
            getUiData(offset)
        }) {
            contentPanel.removeAll()
            // Bumped before building, so any class-list lookup started for the previous panel sees
            // a different generation and discards its result.
            uiGeneration++

            if (it != null) {
                buildModelUI(it)
            } else {
                showClassList()
            }

            contentPanel.revalidate()
            contentPanel.repaint()
        }
    }

    /**
     * Returns null when the file is not a PhpFile or when no Eloquent info exists at the offset,
     * which makes updateUI show the class list.
     */
    private fun getUiData(offset: Int): ModelUIData? {
        val phpFile = PsiManager.getInstance(project).findFile(file) as? PhpFile ?: return null
        return getEloquentInfoAtOffset(phpFile, offset)?.let { extractUIData(it) }
    }

    /**
     * Adds the title right away and fills in the links later from a second lookup, so it records
     * the current generation before starting that lookup.
     */
    private fun showClassList() {
        contentPanel.layout = BoxLayout(contentPanel, BoxLayout.Y_AXIS)
        contentPanel.add(createSectionTitle("Models"))
        val generation = uiGeneration

        runSmartAndThenUi(project, {
            // Yields an empty list when the file is no longer a PhpFile, leaving only the title.
            val phpFile = PsiManager.getInstance(project).findFile(file) as? PhpFile ?: return@runSmartAndThenUi emptyList()

            // Collects the FQN of every PhpClass in the file, including nested ones, in tree
            // order.
            PsiTreeUtil.findChildrenOfType(phpFile, PhpClass::class.java).map { it.getFqnObject() }
        }) { classFqn ->
            if (generation != uiGeneration) return@runSmartAndThenUi

            classFqn.forEach { fqn ->
                contentPanel.add(Box.createVerticalStrut(10))

                // Each link searches the file again when clicked and navigates to the first class
                // whose FQN equals the stored one, so no PSI element is kept in the UI.
                contentPanel.add(ActionLink(fqn.className) {
                    val phpFile = PsiManager.getInstance(project).findFile(file) as? PhpFile ?: return@ActionLink

                    PsiTreeUtil.findChildrenOfType(phpFile, PhpClass::class.java).firstOrNull { it.getFqnObject() == fqn }?.navigate(true)
                })
            }

            contentPanel.revalidate()
            contentPanel.repaint()
        }
    }

    /**
     * Copies everything the UI needs out of EloquentInfo into plain data classes, so the UI block
     * does not walk the PSI again.
     */
    private fun extractUIData(info: EloquentInfo): ModelUIData {
        val settings = LaravelIdeaSettings.getInstance(project)

        return ModelUIData(
            info.modelClass.value,
            info.guessTableName(settings).value,
            info.primaryKey,
            info.attributes.map { AttributeData(it.name, it.types.joinToString(), it.relatedMethods.map { method -> method.name }) },
            info.orderedFields().map { FieldData(it.name, it.type.toString()) },
            info.orderedRelations().map { RelationData(it.name, it.isMulti(), it.modelClassFqn()) },
            info.scopes.map { ScopeData(it.name, it.method.name) },
            info.let { EloquentModelRelatedElementsFetch.findForEloquent(settings, it) }.map { it.type to it.elements.map { element -> element.toStorable() } },
            info.serviceFieldNames
        )
    }

    /**
     * Two columns in a GroupLayout: the left one holds the model title, table and primary key, and
     * fields, while the right one holds the other sections, each added only when its list is
     * non-empty.
     */
    private fun buildModelUI(data: ModelUIData) {
        val layout = GroupLayout(contentPanel)
        contentPanel.layout = layout
        layout.autoCreateGaps = true
        layout.autoCreateContainerGaps = true

        val leftComponents = mutableListOf<JComponent>()
        leftComponents.add(createModelTitle(data.modelClassFqn))
        // Shows the guessed table name with the primary key in parentheses, such as "users (id)".
        leftComponents.add(createLabel("${data.tableName} (${data.primaryKey})"))

        if (data.fields.isNotEmpty()) {
            // Section titles carry the item count, so three fields give "Fields (3)".
            leftComponents.add(createSectionTitle("Fields (${data.fields.size})"))
            leftComponents.add(ModelPreviewFields(settings, this, data).createFieldsPanel())
        }

        val rightComponents = mutableListOf<JComponent>()

        if (data.attributes.isNotEmpty()) {
            rightComponents.add(createSectionTitle("Attributes (${data.attributes.size})"))
            rightComponents.add(createAttributesPanel(data.modelClassFqn, data.attributes))
        }

        if (data.relations.isNotEmpty()) {
            rightComponents.add(createSectionTitle("Relations (${data.relations.size})"))
            rightComponents.add(createRelationsPanel(data.relations))
        }

        if (data.scopes.isNotEmpty()) {
            rightComponents.add(createSectionTitle("Scopes (${data.scopes.size})"))
            rightComponents.add(createScopesPanel(data.modelClassFqn, data.scopes))
        }

        if (data.relatedClasses.isNotEmpty()) {
            rightComponents.add(createSectionTitle("Related classes"))
            rightComponents.add(createRelatedElementsPanel(data.relatedClasses))
        }

        // Horizontally the two columns sit side by side, and each column's components share its
        // leading edge.
        val hGroup = layout.createSequentialGroup()
        hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
            leftComponents.forEach { addComponent(it) }
        })
        hGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).apply {
            rightComponents.forEach { addComponent(it) }
        })
        layout.setHorizontalGroup(hGroup)

        // Vertically each column stacks its components independently, and the trailing gap, which
        // can stretch up to Short.MAX_VALUE, takes the spare height so the content stays at the
        // top.
        val vGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        vGroup.addGroup(layout.createSequentialGroup().apply {
            leftComponents.forEach { addComponent(it) }
            addGap(0, 0, Short.MAX_VALUE.toInt())
        })
        vGroup.addGroup(layout.createSequentialGroup().apply {
            rightComponents.forEach { addComponent(it) }
            addGap(0, 0, Short.MAX_VALUE.toInt())
        })
        layout.setVerticalGroup(vGroup)
    }

    /**
     * Clicking the title looks up the class by FQN through the filtered index lookup and navigates
     * to the file that contains it, not to the class element.
     */
    private fun createModelTitle(modelFqn: String): ActionLink {
        return ActionLink(modelFqn) {
            runFindAndNavigate(settings, "$modelFqn model") {
                PhpIndex.getInstance(project).getClassByFQNFiltered(modelFqn)?.containingFile
            }
        }.apply { border = JBUI.Borders.empty(10, 0, 5, 0) }
    }

    private fun createSectionTitle(title: String): JBLabel {
        return JBLabel("<html><b>$title</b></html>").apply { border = JBUI.Borders.empty(10, 0, 5, 0) }
    }

    private fun createLabel(text: String): JBLabel {
        return JBLabel(text).apply { border = JBUI.Borders.emptyLeft(15) }
    }

    /**
     * Each row reads as the relation name, a colon, the related class link, and "[]" when the
     * relation is multi-valued.
     */
    private fun createRelationsPanel(relations: List<RelationData>): JPanel {
        val panel = createListPanel()

        relations.forEach { relation ->
            val rowPanel = createRowPanel()

            val nameLabel = JBLabel(relation.name + " : ")
            rowPanel.add(nameLabel)

            val related = relation.relatedModelClass
            if (related != null) {
                val link = ActionLink(related.className) {
                    runFindAndNavigate(settings, related.className) {
                        // Of all classes indexed under that FQN, one for which isHelperClass is
                        // true is chosen first, otherwise the first one found.
                        PhpIndex.getInstance(project).getClassesByFQN(related.value).let { classes ->
                            classes.firstOrNull { it.isHelperClass() } ?: classes.firstOrNull()
                        }
                    }
                }

                rowPanel.add(link)
            } else {
                val unknownLabel = JBLabel(relation.relatedModelClass?.value ?: "Unknown")
                rowPanel.add(unknownLabel)
            }

            if (relation.isMulti) {
                val multiLabel = JBLabel("[]")
                rowPanel.add(multiLabel)
            }

            // Trailing glue takes the leftover width so the row's items stay packed to the left.
            rowPanel.add(Box.createHorizontalGlue())
            panel.add(rowPanel)
        }

        return panel
    }

    /**
     * Each scope link navigates to the model method recorded for that scope, which can differ from
     * the displayed scope name.
     */
    private fun createScopesPanel(modelClassFqn: String, scopes: List<ScopeData>): JPanel {
        val panel = createListPanel()

        scopes.forEach { scope ->
            val rowPanel = createRowPanel()

            val link = ActionLink(scope.name) {
                navigateToModelMethod(modelClassFqn, scope.methodName)
            }

            rowPanel.add(link)

            rowPanel.add(Box.createHorizontalGlue())
            panel.add(rowPanel)
        }

        return panel
    }

    private fun createAttributesPanel(modelClassFqn: String, attributes: List<AttributeData>): JPanel {
        val panel = createListPanel()

        attributes.forEach { attribute ->
            if (attribute.methodNames.isEmpty()) return@forEach

            val rowPanel = createRowPanel()

            val link = ActionLink(attribute.name)

            link.addActionListener { event ->
                if (attribute.methodNames.size == 1) {
                    navigateToModelMethod(modelClassFqn, attribute.methodNames.first())
                } else {
                    PopupHelper.showChooser(
                        attribute.name,
                        attribute.methodNames,
                        PopupHelper.findRelativePointFromEvent(event, link)
                    ) {
                        navigateToModelMethod(modelClassFqn, it)
                    }
                }
            }

            rowPanel.add(link)

            val typeLabel = JBLabel(": " + attribute.typeString)
            rowPanel.add(typeLabel)

            rowPanel.add(Box.createHorizontalGlue())
            panel.add(rowPanel)
        }

        return panel
    }

    private fun createRelatedElementsPanel(relatedElements: List<Pair<EloquentModelRelatedType, List<EloquentModelRelatedElements.StorableNavigatableElement>>>): JPanel {
        val panel = createListPanel()

        relatedElements.forEach { relatedElement ->
            val rowPanel = createRowPanel()

            val nameLabel = JBLabel(relatedElement.first.name + " : ")
            rowPanel.add(nameLabel)

            val elements = relatedElement.second

            // A single element gets a direct link labelled with its name, or "Navigate" when
            // nullize yields null for that name.
            if (elements.size == 1) {
                val element = elements.first()

                val link = ActionLink(element.name.nullize() ?: "Navigate") {
                    runFindAndNavigate(settings, element.name) {
                        element.getNavigatable(settings)
                    }
                }

                rowPanel.add(link)
            } else {
                // Several elements share one link whose label carries the count, like "Navigate
                // (4)", and a chooser picks the element to open.
                val link = ActionLink("Navigate (${elements.size})")

                link.addActionListener { event ->
                    PopupHelper.showChooser(
                        relatedElement.first.name,
                        elements,
                        PopupHelper.findRelativePointFromEvent(event, link)
                    ) {
                        runFindAndNavigate(settings, it.name) {
                            it.getNavigatable(settings)
                        }
                    }
                }

                rowPanel.add(link)
            }

            rowPanel.add(Box.createHorizontalGlue())
            panel.add(rowPanel)
        }

        return panel
    }

    // Uses the enclosing class, or the class a surrounding doc comment belongs to.
    private fun getEloquentInfoAtOffset(psiFile: PsiFile, offset: Int): EloquentInfo? {
        val element = psiFile.findElementAt(offset) ?: return null
        // Returns null when no element lies at the offset or when neither an enclosing class nor a
        // doc comment owned by a class is found.
        val phpClass = PsiTreeUtil.getParentOfType(element, PhpClass::class.java)
            ?: (PsiTreeUtil.getParentOfType(element, PhpDocComment::class.java)?.owner as? PhpClass)

        return phpClass?.eloquentInfo()
    }

    /**
     * Resolves the model by FQN again at click time and searches realModelClass for the method by
     * name, so only strings are captured by the links.
     */
    private fun navigateToModelMethod(modelClassFqn: String, methodName: String) {
        runFindAndNavigate(settings, "$methodName scope method") {
            modelClassFqn.eloquentInfo(project)?.realModelClass?.findMethodByName(methodName)
        }
    }

    override fun getComponent(): JComponent = component

    override fun getPreferredFocusedComponent(): JComponent = component

    override fun getName(): String = "Model Class Info"

    /**
     * No editor state is saved or restored.
     */
    override fun setState(state: FileEditorState) {
    }

    /**
     * The panel never edits the file, so it never reports changes.
     */
    override fun isModified(): Boolean = false

    override fun isValid(): Boolean = file.isValid

    /**
     * Property changes are never fired, so listeners are neither stored nor removed.
     */
    override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

    override fun getCurrentLocation(): FileEditorLocation? = null

    /**
     * Detaches the caret listener so the editor stops triggering rebuilds of a disposed panel.
     */
    override fun dispose() {
        caretListener?.let { editor.caretModel.removeCaretListener(it) }
    }

    override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? = null

    override fun getFile(): VirtualFile = file

    /**
     * Attribute name, its joined type list and the names of the model methods behind it, where an
     * empty list means the row is hidden.
     */
    data class AttributeData(
        val name: String,
        val typeString: String,
        val methodNames: List<String>
    )

    /**
     * Immutable snapshot of one model that is built by extractUIData and consumed by buildModelUI
     * and ModelPreviewFields.
     */
    data class ModelUIData(
        val modelClassFqn: String,
        val tableName: String,
        val primaryKey: String,
        val attributes: List<AttributeData>,
        val fields: List<FieldData>,
        val relations: List<RelationData>,
        val scopes: List<ScopeData>,
        val relatedClasses: List<Pair<EloquentModelRelatedType, List<EloquentModelRelatedElements.StorableNavigatableElement>>>,
        val dontRenameFields: List<String>,
    )

    data class FieldData(
        val name: String,
        val typeString: String
    )

    /**
     * relatedModelClass is null when no related model was resolved, and the row then shows a plain
     * label instead of a link.
     */
    data class RelationData(
        val name: String,
        val isMulti: Boolean,
        val relatedModelClass: Fqn?
    )

    data class ScopeData(
        val name: String,
        val methodName: String
    )

    companion object {
        /**
         * Vertical list with a 10-pixel left indent and a 5-pixel bottom margin, used as the
         * container for one section's rows.
         */
        fun createListPanel(): JBPanel<JBPanel<*>> {
            val panel = JBPanel<JBPanel<*>>()
            panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
            panel.border = JBUI.Borders.empty(0, 10, 5, 0)

            return panel
        }

        /**
         * Horizontal row that is left-aligned, so rows in a vertical BoxLayout line up on their
         * left edges.
         */
        fun createRowPanel(): JBPanel<JBPanel<*>> {
            val rowPanel = JBPanel<JBPanel<*>>()
            rowPanel.layout = BoxLayout(rowPanel, BoxLayout.X_AXIS)
            rowPanel.alignmentX = Component.LEFT_ALIGNMENT
            rowPanel.border = JBUI.Borders.empty(2, 5, 2, 0)

            return rowPanel
        }
    }
}
