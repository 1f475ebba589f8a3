// Stand-in for com.github.mancj:MaterialSearchBar (0.8.5, published on JitPack only): a search bar with a text
// field, a search-confirm action and an overflow menu. Only the members the app calls.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;

public class MaterialSearchBar extends LinearLayout {

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }

    private final EditText searchEdit;
    private final ImageView menuIcon;
    private PopupMenu popupMenu;
    private OnSearchActionListener listener;
    private boolean searchEnabled = false;

    public MaterialSearchBar(Context context) {
        this(context, null);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setHint(android.R.string.search_go);
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !searchEnabled) {
                enableSearch();
            }
        });
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                if (listener != null) {
                    listener.onSearchConfirmed(searchEdit.getText());
                }
                return true;
            }
            return false;
        });
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        menuIcon = new ImageView(context);
        menuIcon.setImageResource(android.R.drawable.ic_menu_more);
        menuIcon.setVisibility(GONE);
        menuIcon.setOnClickListener(v -> {
            if (popupMenu != null) {
                popupMenu.show();
            }
        });
        addView(menuIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fills the overflow menu from a menu resource and shows its button. */
    public void inflateMenu(int menuResource) {
        popupMenu = new PopupMenu(getContext(), menuIcon);
        popupMenu.inflate(menuResource);
        menuIcon.setVisibility(VISIBLE);
    }

    public PopupMenu getMenu() {
        return popupMenu;
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    private void enableSearch() {
        searchEnabled = true;
        if (listener != null) {
            listener.onSearchStateChanged(true);
        }
    }

    /** Leaves search mode: clears the focus and hides the keyboard; the text stays. */
    public void disableSearch() {
        searchEnabled = false;
        searchEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        if (listener != null) {
            listener.onSearchStateChanged(false);
        }
    }
}
