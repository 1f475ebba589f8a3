/*
 * A calculator screen whose display also serves as a password entry. Every change to the display
 * goes through setDisplayAndCheckPassword, so typing, deleting, clearing and results of calculate
 * are all compared with the saved calculator password. A match starts the folder list in a fresh
 * task. initViews wires the buttons, and the regex checks decide which keys may append. prefs and
 * bd are lateinit, so both must be assigned before initViews or any click handler runs.
 */
package app.calculator

import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.core.AppPrefs
import app.databinding.CalculatorBinding
import app.log.BackNavigable
import app.log.AppLog
import com.elrerex.app.privacygallery.FolderListActivity_
import me.grantland.widget.AutofitHelper

abstract class CalculatorActivity : AppCompatActivity(), BackNavigable {

    private val tagName = "Calculator"
    lateinit var prefs: AppPrefs
    lateinit var bd: CalculatorBinding

    /**
     * The list position is the digit that a button appends: button42 appends 0, button31 appends
     * 1, and so on.
     */
    lateinit var v_numbers: List<TextView>

    private val operators = listOf("-", "+", "×", "÷")
    private val decimalPoint = "."

    /**
     * This matches the whole text only when its last character is a digit. An empty display fails,
     * so no operator or "=" can start an expression.
     */
    private val endsWithDigitRegex = Regex(".*(\\d)")
    /**
     * This matches when the last number already has a point. "1.5" matches, but "1.5+3" does not,
     * because \d+ cannot cross the "+".
     */
    private val decimalRegex = Regex(".*\\.\\d+")
    /**
     * This matches text whose digits after a point end in 0, such as "2.50" or "3.0".
     */
    private val trailingZerosRegex = Regex("(.*)\\.(\\d*)0")

    private fun appendToDisplay(value: String) {
        setDisplayAndCheckPassword(bd.outputText.text.toString() + value)
    }

    private fun deleteLast() {
        bd.outputText.text.toString().also {
            // An empty display is left unchanged, so substring never gets a negative end.
            if (it.isNotBlank()) {
                setDisplayAndCheckPassword(it.substring(0, it.length - 1))
            }
        }
    }

    private fun calculate() {
        var result = 0.0

        // The lookbehind leaves the minus of an exponent like "1.0E-5" from an earlier result
        // inside its number. Every other minus becomes "+-", so "5-3" becomes the terms "5" and
        // "-3", which sum to 2.0.
        val expression = bd.outputText.text.toString().replace(Regex("(?<!E)-"), "+-")
        for (exp in expression.split("+")) {
            //parse exp which is all multiply
            if (exp.isNotBlank()) {
                var expResult = 1.0
                // Splitting each term on × before ÷ makes multiplication and division bind tighter
                // than + and -.
                val multiplies = exp.split(operators[2])
                for (mSet in multiplies) {
                    if (mSet.contains(operators[3])) {
                        val divides = mSet.split(operators[3])
                        // Divisions run left to right, so "8÷2÷2" gives 2.0. Any part that is not
                        // a number turns the whole term into NaN.
                        var divSetResult = divides[0].toDoubleOrNull() ?: Double.NaN
                        for (i in divides.indices) {
                            if (i > 0) {
                                divSetResult /= divides[i].toDoubleOrNull() ?: Double.NaN
                            }
                        }
                        expResult *= divSetResult
                    } else {
                        expResult *= mSet.toDoubleOrNull() ?: Double.NaN
                    }
                }
                result += expResult
            }
        }
        // Dividing by zero gives "Infinity", which does not end in a digit. After that, only
        // delete and clear can change the display.
        setDisplayAndCheckPassword(result.toString().stripTrailingZeros())
    }

    private fun setupInsets() = bd.run {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                android.graphics.Color.TRANSPARENT,
                android.graphics.Color.TRANSPARENT,
                ::isPrimaryAllowed
            ),
            navigationBarStyle = SystemBarStyle.auto(
                android.graphics.Color.TRANSPARENT,
                android.graphics.Color.TRANSPARENT,
                ::isSecondaryAllowed
            )
        )
        ViewCompat.setOnApplyWindowInsetsListener(statusBarSpace, ::applyBottomInset)
    }
    /**
     * This is passed as the dark-mode detector to SystemBarStyle.auto. Because it always returns
     * true, the bar always gets its dark-mode style, whatever the theme.
     */
    private fun isPrimaryAllowed(resources: Resources): Boolean = true
    private fun isSecondaryAllowed(resources: Resources): Boolean = true

    /**
     * This sizes the spacer to the top system-bar inset. It returns the insets unconsumed, so
     * other views still receive them.
     */
    private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.layoutParams?.also { it.height = systemBarsInsets.top }
        return insets
    }

    fun initViews() {
        setupInsets()

        v_numbers = listOf(
            bd.button42,
            bd.button31,
            bd.button32,
            bd.button33,
            bd.button21,
            bd.button22,
            bd.button23,
            bd.button11,
            bd.button12,
            bd.button13
        )

        AutofitHelper.create(bd.outputText)

        v_numbers.forEachIndexed { index, textView ->
            textView.setOnClickListener {
                appendToDisplay(index.toString())
            }
        }

        bd.deleteButton.setOnClickListener {
            deleteLast()
        }
        // Returning true consumes the long press, so the normal delete click does not also fire.
        bd.deleteButton.setOnLongClickListener {
            setDisplayAndCheckPassword("")
            true
        }

        bd.minusButton.setOnClickListener {
            if (endsWithDigit()) {
                appendToDisplay(operators[0])
            }
        }

        bd.plusButton.setOnClickListener {
            if (endsWithDigit()) {
                appendToDisplay(operators[1])
            }
        }

        bd.multiplyButton.setOnClickListener {
            if (endsWithDigit()) {
                appendToDisplay(operators[2])
            }
        }

        bd.divideButton.setOnClickListener {
            if (endsWithDigit()) {
                appendToDisplay(operators[3])
            }
        }

        bd.button41.setOnClickListener {
            if (canAppendDecimal()) {
                appendToDisplay(decimalPoint)
            }
        }

        // Evaluating only when the display ends in a digit means calculate never sees a trailing
        // operator.
        bd.button43.setOnClickListener {
            if (endsWithDigit()) {
                calculate()
            }
        }
    }

    private fun canAppendDecimal(): Boolean {
        return endsWithDigit() && !bd.outputText.text.toString().matches(decimalRegex)
    }

    private fun endsWithDigit(): Boolean {
        return bd.outputText.text.toString().matches(endsWithDigitRegex)
    }

    /** Shows [displayText] and opens the folder list when it equals the saved calculator password. */
    private fun setDisplayAndCheckPassword(displayText: String) {
        bd.outputText.text = displayText

        prefs.calculatorPassword.get().also {
            // No password saved (empty) means no match, so clearing the display stays here.
            if (it.isNotEmpty() && it == displayText) {
                AppLog.e(this, "toConsole: matched")
                val intent = Intent(this, FolderListActivity_::class.java)
                // The matched text is passed to the folder list as the "calPassword" extra.
                intent.putExtra("calPassword", displayText)
                // Clearing the task removes the calculator from the back stack.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    /**
     * For "2.50", one 0 is dropped, giving "2.5", and the loop stops. For "100.0", the 0 goes
     * first and then the bare point, giving "100".
     */
    private fun String.stripTrailingZeros(): String {
        var trimmed = this
        while (trimmed.matches(trailingZerosRegex)) {
            trimmed = trimmed.substring(0, trimmed.length-1)
            trimmed = trimmed.stripTrailingZeros()
            if (trimmed.endsWith(".")) {
                trimmed = trimmed.substring(0, trimmed.length-1)
            }
        }
        return trimmed
    }

    override val tag: String
        get() = tagName

    companion object
}
