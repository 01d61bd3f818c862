package io.pelvolin.jetbrains.gateway

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent

class PelvolinChooseIdeDialog(private val choices: List<String>?) : DialogWrapper(true) {
  private var selected = ""

  // Because the only provided information for an IDE from pelvolin is the IDE name, this list maps the main executable name of that IDE to
  // 1) An IDE option that Toolbox App can provide, and that the Gateway plugin will know how to connect to through the SSH connection
  // 2) A label that will be presented in this dialog.
  data class IdeChoice(val choiceString: String, val product: IntelliJPlatformProduct, val previewName: String)
  private val ideChoices = listOf(
    IdeChoice("idea-IU", IntelliJPlatformProduct.IDEA, "IDEA Ultimate"),
    IdeChoice("idea-IC", IntelliJPlatformProduct.IDEA_IC, "IDEA Community"),
    IdeChoice("JetBrains Rider", IntelliJPlatformProduct.RIDER, "JetBrains Rider"),
    IdeChoice("pycharm-2", IntelliJPlatformProduct.PYCHARM, "PyCharm"),
    IdeChoice("pycharm-c", IntelliJPlatformProduct.PYCHARM, "PyCharm Community"),
    IdeChoice("WebStorm", IntelliJPlatformProduct.WEBSTORM, "WebStorm"),
    IdeChoice("RubyMine", IntelliJPlatformProduct.RUBYMINE, "RubyMine"),
    IdeChoice("PhpStorm", IntelliJPlatformProduct.PHPSTORM, "PhpStorm"),
    IdeChoice("GoLand", IntelliJPlatformProduct.GOIDE, "GoLand"),
    IdeChoice("CLion", IntelliJPlatformProduct.CLION, "CLion"),
    IdeChoice("RustRover", IntelliJPlatformProduct.RUSTROVER, "RustRover"),
    IdeChoice("dataspell", IntelliJPlatformProduct.DATASPELL, "DataSpell"),
  )
  init {
    /**
     * Must stay after ideChoices: init() builds the center panel, which reads that list.
     */
    this.init()
    title = "Choose an IDE"
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      // A null list gives an empty panel. Choices matching no IdeChoice get no button, and the
      // first substring match in ideChoices wins.
      choices?.sortedWith(String.CASE_INSENSITIVE_ORDER)?.forEach { choice ->
        ideChoices.find { choice.contains(it.choiceString, ignoreCase = true) }?.let {
          row {
            cell(
              JButton(
                "${it.previewName} (${choice.split("-").last()})",
                it.product.icon
              )
                .apply {
                  addActionListener { _ ->
                    selected = choice
                    close(OK_EXIT_CODE)
                  }
                }
            )
              .resizableColumn()
              .align(AlignX.FILL)
          }
        }
      }
    }
  }

  override fun createActions(): Array<Action> {
    // No OK or Cancel buttons, so a choice is made only through an IDE button.
    return arrayOf()
  }

  /**
   * Empty string if the dialog closed without a button being pressed.
   */
  fun getSelectedOption(): String {
    return selected
  }
}
