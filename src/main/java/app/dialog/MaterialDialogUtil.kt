/*
 * Builds the app's dialogs. Warning, alert and info dialogs are StyledDialogBuilder instances that
 * differ in color, icon and divider and are returned unshown. A picture dialog wraps an inflated
 * layout in a MaterialDialog.Builder and loads its banner image with Glide. The remaining helpers
 * scale a view in, and tint a dialog's action buttons through ButtonColorizer.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.ui.ColorUtil
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elrerex.app.privacygallery.GalleryActivity
import com.elrerex.app.privacygallery.R
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import dialog.StyledDialogBuilder

object MaterialDialogUtil {

    private const val TAG = "MaterialStyledDialogUti"

    /**
     * Returned unshown so callers can add buttons or callbacks before calling show().
     */
    @JvmStatic
    fun warningDialog(ctx: Context, msg: CharSequence): StyledDialogBuilder =
        StyledDialogBuilder(ctx)
            .setColorRes(R.color.msg_warn)
            .setMessage(msg)
            .setIcon(IconUtils.iconDrawable(ctx, CommunityMaterial.Icon.cmd_alert_circle_outline))
            .setPositiveTextRes(android.R.string.ok)

    @JvmStatic
    fun showWarning(ctx: Context, msg: CharSequence) {
        warningDialog(ctx, msg).show()
    }

    fun alertDialog(ctx: Context, msg: String): StyledDialogBuilder =
        StyledDialogBuilder(ctx)
            .setColorRes(R.color.msg_alert)
            .setMessage(msg)
            .setIcon(IconUtils.iconDrawable(ctx, CommunityMaterial.Icon.cmd_alert_outline))
            .setPositiveTextRes(android.R.string.ok)

    /**
     * No color is set here, unlike the warning and alert dialogs, and the divider is hidden.
     */
    fun infoDialog(ctx: Context, msg: CharSequence): StyledDialogBuilder =
        StyledDialogBuilder(ctx)
            .setMessage(msg)
            .setIconRes(R.drawable.ic_info_48dp)
            .setPositiveTextRes(android.R.string.ok)
            .setShowDivider(false)


    /**
     * Returns the builder together with the view holder so the caller can change the banner, title
     * or description after creation. The dialog can't be cancelled and doesn't auto-dismiss, so
     * the caller's button handlers must dismiss it.
     */
    fun pictureDialog(
        ctx: Activity,
        title: String,
        subTitle: String,
        imageUrl: String?
    ): Pair<MaterialDialog.Builder, PictureDialogHolder> {
        val v = ctx.layoutInflater.inflate(R.layout.dialog_picture_desc, null, false)
        val holder = PictureDialogHolder(
            banner = v.findViewById<ImageView>(R.id.v_dialog_img)!!,
            title = v.findViewById<TextView>(R.id.v_dialog_title)!!,
            desc = v.findViewById<TextView>(R.id.v_dialog_desc)!!
        )
        holder.title.text = title
        holder.desc.text = subTitle
        // With a null URL the banner keeps whatever the layout declares.
        if (imageUrl != null) {
            // A spinning progress ring, 50 px in radius with a 10 px stroke, stands in as
            // placeholder until Glide delivers the image.
            val spd = CircularProgressDrawable(ctx)
            spd.strokeWidth = 10f
            spd.centerRadius = 50f
            spd.start()
            // Loading through the application context ties the request to the app lifecycle rather
            // than to this activity.
            Glide.with(ctx.getApplication()).load(imageUrl).apply(RequestOptions.placeholderOf(spd))
                .into(holder.banner)
        }

        val builder = MaterialDialog.Builder(ctx).run {
            customView(v, true)
            cancelable(false)
            autoDismiss(false)
            this
        }
        return Pair(builder, holder)
    }


    /**
     * Grows the view from zero to full size over 1500 ms with an overshoot. The end listener pins
     * the scale at 1 afterwards; a null view is ignored.
     */
    fun animateScaleIn(view: View?) {
        view?.run {
            scaleX = 0f
            scaleY = 0f
            animate()
                .scaleX(1.0f).scaleY(1.0f)
                .setDuration(1500)
                .setInterpolator(OvershootInterpolator())
                .setListener(ScaleEndListener(this))
                .start()
        }
    }

    data class PictureDialogHolder(
        val banner: ImageView,
        val title: TextView,
        val desc: TextView
    )


    fun tintButtons(act: GalleryActivity, materialDialog: MaterialDialog?, da: DialogAction) {
        tintButtonsWith(act, materialDialog, da)
    }

    fun tintButtonsWith(
        act: GalleryActivity,
        materialDialog: MaterialDialog?,
        da: DialogAction,
        color: Int = ColorUtil.getPrimaryColor(act)
    ) {

        // The scope call brings the colorize extension into reach; a null dialog skips it.
        with(ButtonColorizer) {
            materialDialog?.colorize(act, da, color)
        }
    }


}
