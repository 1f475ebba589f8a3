/*
 * Shows a dialog for choosing the calculator password. Because autoDismiss is off and the dialog
 * cannot be cancelled, only the two buttons close it, and each one dismisses the dialog itself. On
 * OK, a digits-only entry is saved and a home-screen shortcut to Calculator_ is added. Any other
 * entry shows an error and leaves the dialog open so the user can try again.
 */
package app.calculator

import android.app.Activity
import toast.AlertUtil
import app.core.AppPrefs
import app.dialog.IconUtils
import app.log.BackNavigable
import app.log.AppLog
import app.ui.ShortcutHelper
import com.afollestad.materialdialogs.DialogAction
import com.elrerex.app.privacygallery.R
import com.elrerex.app.privacygallery.calculator.Calculator_
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.google.android.material.textfield.TextInputEditText
import com.mikepenz.iconics.typeface.library.materialdesigniconic.MaterialDesignIconic

object CalculatorPasswordHelper : BackNavigable {
    private const val TAG = "CalHelper"
    /**
     * The match is whole-string and needs at least one digit, so empty input, signs and decimal
     * points are all rejected.
     */
    private val digitsRegex = Regex("\\d+")

    private fun isNumeric(text: String): Boolean = text.matches(digitsRegex)

    private fun onPasswordConfirmed(etPassword: TextInputEditText, act: Activity, dialog: MaterialStyledDialog, which: DialogAction) {
        val calPassword = etPassword.text.toString()

        AppLog.e(this, "set calculator pwd")
        val prefs = AppPrefs(act)
        if (isNumeric(calPassword)) {
            prefs.calculatorPassword.put(calPassword)

            // The shortcut is created again on every successful save, with the calculator icon and
            // label.
            ShortcutHelper.createShortcut(act, R.mipmap.ic_calculator, act.getString(R.string.cal), Calculator_::class.java)

            dialog.dismiss()
        } else {
            // The dialog is not dismissed here, so the entry can be corrected in place.
            AlertUtil.buildError(act, act.getString(R.string.invalid_input) + ": " + act.getString(R.string.password)).show()
        }
    }

    private fun onPasswordCancelled(dialog: MaterialStyledDialog, which: DialogAction) {
        dialog.dismiss()
    }

    fun showPasswordDialog(act: Activity) {
        val view = act.layoutInflater.inflate(R.layout.dialog_cal_password, null, false)
        // This throws if the inflated layout has no v_pwd view.
        val etPassword = view.findViewById<TextInputEditText>(R.id.v_pwd)!!
        MaterialStyledDialog.Builder(act)
            .autoDismiss(false)
            .setCustomView(view, 16, 16, 16, 0)
            .setIcon(IconUtils.getDialogIcon(act, MaterialDesignIconic.Icon.gmi_account_box_mail))
            .withIconAnimation(false)
            .setPositiveText(android.R.string.ok)
            .setDialogRoundCorner(true)
            .onPositive { dialog, which ->
                onPasswordConfirmed(etPassword, act, dialog, which)
            }
            .setNegativeText(android.R.string.cancel)
            .onNegative { dialog, which ->
                onPasswordCancelled(dialog, which)
            }
            .setHighlightBtn(DialogAction.POSITIVE)
            .setCancelable(false)
            .withDivider(true)
            .show()
    }

    override val tag: String
        get() = TAG
}
