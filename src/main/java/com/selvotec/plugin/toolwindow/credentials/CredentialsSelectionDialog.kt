/*
 * Shows the credentials kept in storage as a list, lets the user add, edit or remove entries from
 * a toolbar, and on confirmation loads the secret token for the chosen entry. Construction fills
 * the list model from the storage listing and selects the row whose uuid matches `currentUuid`. It
 * then builds the UI, and opens the add flow at once if the list is empty. The caller-supplied
 * callbacks build, create and edit items, while the dialog itself deletes from storage and loads
 * tokens. `showAndGetItemAndToken` yields the selected item and token only after `doOKAction` has
 * loaded a token, and a token that fails to load drops its entry and keeps the dialog open.
 */
package com.selvotec.plugin.toolwindow.credentials

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBList
import com.selvotec.plugin.common.credentials.CredentialsStorageAccess
import com.selvotec.plugin.common.ui.PositionAndWidthBasedDialog

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.ListSelectionModel

/**
 * A null result from `addValue` or `editValue` is treated as cancel and leaves the list unchanged.
 */
class CredentialsSelectionDialog<T : CredentialsSelectionDialog.Item>(
  private val project: Project,
  private val currentUuid: String?,
  private val access: CredentialsStorageAccess,
  private val getValue: (uuid: String, description: String) -> T,
  private val addValue: () -> T?,
  private val editValue: (value: T) -> T?,
) : PositionAndWidthBasedDialog(project, "laravel-idea-credentials") {
  /**
   * The model holds the entries and the list only displays it, so every add, edit and remove goes
   * through the model.
   */
  private val listModel = DefaultListModel<T>()
  private val credentialsList = JBList(listModel)
  private var selectedUuid: String? = null
  /**
   * Set only in `doOKAction` from storage and read by `showAndGetItemAndToken`, so it stays null
   * unless OK succeeded.
   */
  private var selectedToken: String? = null

  init {
    title = "Credentials"
    // Each stored (uuid, description) pair becomes an item. If no uuid matches `currentUuid`,
    // `indexOfFirst` gives -1 and nothing is preselected.
    listModel.addAll(access.listStoredTokens().map { (uuid, description) ->
      getValue(uuid, description)
    })

    (0..<listModel.size).indexOfFirst { listModel.getElementAt(it).uuid == this.currentUuid }
      .takeIf { it >= 0 }
      ?.let { credentialsList.selectedIndex = it }

    // Builds the dialog, which calls `createCenterPanel`, so list listeners and the toolbar exist
    // only after this call.
    init()

    if (listModel.isEmpty) {
      addCredential()
    }
  }

  /**
   * Returns null on cancel, or when either the selection or the loaded token is missing. For
   * example, OK on item A with its token loaded gives (A, token).
   */
  fun showAndGetItemAndToken(): Pair<T, String>? =
    if (showAndGet()) credentialsList.selectedValue?.let { item ->
      selectedToken?.let { token -> item to token }
    } else null

  override fun createCenterPanel(): JComponent {
    credentialsList.selectionMode = ListSelectionModel.SINGLE_SELECTION
    credentialsList.emptyText.text = "No credentials stored"
    // The link in the empty-list text starts the same add flow as the toolbar's add button.
    credentialsList.emptyText.appendSecondaryText("Add credentials", SimpleTextAttributes.LINK_ATTRIBUTES) { addCredential() }

    credentialsList.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // A double click on a selected row confirms the dialog through `doOKAction`, so the token
        // is still loaded and checked.
        if (e.clickCount == 2 && credentialsList.selectedValue != null) {
          doOKAction()
        }
      }
    })

    val mainPanel = JPanel(BorderLayout())
    val preferredSize = Dimension(500, 300)
    mainPanel.preferredSize = preferredSize

    val toolbarDecorator = ToolbarDecorator.createDecorator(credentialsList)
    toolbarDecorator.setAddAction { addCredential() }
    toolbarDecorator.setEditAction { editSelectedCredential() }
    toolbarDecorator.setRemoveAction { deleteSelectedCredential() }
    // Edit and remove stay disabled until a row is selected.
    toolbarDecorator.setEditActionUpdater { credentialsList.selectedValue != null }
    toolbarDecorator.setRemoveActionUpdater { credentialsList.selectedValue != null }
    mainPanel.add(toolbarDecorator.createPanel(), BorderLayout.CENTER)

    return mainPanel
  }

  private fun addCredential() {
    // Deferred to a later UI event, so the add UI can open even when called during construction.
    invokeLater {
      val newValue = addValue() ?: return@invokeLater
      listModel.addElement(newValue)
      // The new item is appended and selected, so OK picks it up directly.
      credentialsList.selectedIndex = listModel.size() - 1
    }
  }

  private fun editSelectedCredential() {
    val selected = credentialsList.selectedValue ?: return
    // The edited value replaces whichever row is selected when the deferred callback runs.
    invokeLater {
      val editedValue = editValue(selected) ?: return@invokeLater
      listModel.set(credentialsList.selectedIndex, editedValue)
    }
  }

  private fun deleteSelectedCredential() {
    val selected = credentialsList.selectedValue ?: return
    val selectedIndex = credentialsList.selectedIndex
    // Storage is updated at once, so cancelling the dialog does not bring a removed entry back.
    access.deleteToken(selected.uuid)
    listModel.remove(selectedIndex)
    if (listModel.size() > 0) {
      // Selection moves to the previous row. Removing index 2 selects 1, and removing index 0
      // selects the new row 0.
      credentialsList.selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
    }
  }

  override fun doValidate(): ValidationInfo? {
    // Blocks OK while the list is empty or nothing is selected.
    if (listModel.size() == 0) return ValidationInfo("Add at least one credential", credentialsList)
    if (credentialsList.selectedValue == null) return ValidationInfo("Select a credential", credentialsList)
    return null
  }

  override fun doOKAction() {
    val selectedUuid = credentialsList.selectedValue?.uuid
    if (selectedUuid == null) {
      setErrorText("No credentials selected", null)
      return
    }
    selectedToken = access.loadToken(selectedUuid)
    // A null token is treated as corrupted: the entry is removed from storage and from the list.
    // Returning without `super.doOKAction` keeps the dialog open.
    if (selectedToken == null) {
      Messages.showErrorDialog(project, "Failed to load token. Looks like credentials are corrupted. It will be deleted.", "Error")
      access.deleteToken(selectedUuid)
      listModel.removeElement(credentialsList.selectedValue)
      return
    }
    this.selectedUuid = selectedUuid
    // Closes with the OK exit code, so `showAndGet` returns true.
    super.doOKAction()
  }

  /**
   * `uuid` keys every storage operation, and `description` is what the storage listing supplies.
   */
  interface Item {
    val uuid: String
    val description: String
  }
}
