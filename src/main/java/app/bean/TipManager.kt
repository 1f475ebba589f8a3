package app.bean

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.log.BackNavigable
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

abstract class TipManager: BackNavigable {
  companion object TipPreferences {
    /**
     * 显示带有回调的 TapTargetView。
     *
     * 这个函数展示了使用 TapTargetView 显示教程的逻辑，
     * 使用 TipPreferences 来处理教程的显示。
     *
     * @param tipName 教程的唯一标识符。
     * @param act 应用的上下文，用于访问 SharedPreferences。
     * @param tapTarget 包含目标视图、标题和描述的数据类。
     * @param onTipTargetDismissed 关闭教程后可选的回调。
     */
    fun showTipWithCallback(tipName: String, act: Activity, tapTarget: TapTarget, onTipTargetDismissed: ((TapTargetView) -> Unit)?) {
      // 显示 TapTargetView，带有监听器处理回调
      // 请检查是否该提示尚未显示过。若未显示过，则显示提示。

      // 检查由给定 ID 标识的教程是否应该显示
      if (shouldShowTip(act, tipName)) {
        // Any failure to show is swallowed; the tip is then not marked and may be offered again.
        try {
          // 如果教程尚未显示过，则显示目标
          TapTargetView.showFor(act, tapTarget, object : TapTargetView.Listener() {
            // Both a cancel and a click on the target record the tip as handled, so it is not
            // offered again.
            override fun onTargetCancel(view: TapTargetView) {
              super.onTargetCancel(view)
              // 将标志位设置为 false，以避免下次再显示
              saveTipDismissed(act, tipName)
            }
            override fun onTargetClick(view: TapTargetView) {
              super.onTargetClick(view)
              // 将标志位设置为 false，以避免下次再显示
              saveTipDismissed(act, tipName)
            }
            // Only forwards to the caller's callback; this path does not record the tip.
            override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
              super.onTargetDismissed(view, userInitiated)
              onTipTargetDismissed?.invoke(view)
            }
          })
        } catch (e: Throwable) {
          // 显示失败时忽略
        }
      }
    }


    // 保存教程显示状态
    private fun saveTipDismissed(context: Context, id: String) {
      // false in the "tips" file means the tip was handled; apply writes asynchronously.
      val sharedPref: SharedPreferences = context.getSharedPreferences("tips", Context.MODE_PRIVATE)
      val editor = sharedPref.edit()
      editor.putBoolean(id, false) // 保存该教程已被关闭
      editor.apply()
    }


    /**
     * 检查教程是否应该显示。
     *
     * 如果用户之前没有关闭过这个目标的教程，则返回 true。
     *
     * @param context 应用的上下文，用于访问 SharedPreferences。
     * @param id 目标教程的唯一标识符。
     * @return 如果应该显示教程，返回 true，否则返回 false。
     */
    private fun shouldShowTip(context: Context, id: String): Boolean {
      val sharedPref: SharedPreferences = context.getSharedPreferences("tips", Context.MODE_PRIVATE)
      return sharedPref.getBoolean(id, true) // 默认情况下，显示教程

    }

    /**
     * Same as showTipWithCallback without a dismissal callback.
     */
    fun showTip(tipName: String, act: Activity, tapTarget: TapTarget) {
      showTipWithCallback(tipName, act, tapTarget, null)
    }
  }
}
