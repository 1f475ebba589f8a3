/*
 * Pairs a created AlertDialog with the builder that made it, shows the dialog and then applies the
 * builder's button colors.
 */
package dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class StyledDialog {
    public View view;
    public AlertDialog dialog;
    public StyledDialogBuilder builder;

    public StyledDialog show() {
        AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.show();
        }
        // Colors are applied after show because AlertDialog creates its buttons when it is first
        // shown, and getButton returns null before that.
        StyledDialogBuilder styledDialogBuilder = this.builder;
        if (styledDialogBuilder != null) {
            StyledDialogBuilder.applyColors(styledDialogBuilder, this.dialog);
        }
        return this;
    }
}
