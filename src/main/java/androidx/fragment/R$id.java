/*
 * Holds three view-tag resource ids as public static ints, set by a static initializer when the
 * class is first initialized.
 */
package androidx.fragment;

public final class R$id {
    /**
     * The fields are not final, so any code can reassign them after the initializer runs.
     */
    public static int fragment_container_view_tag;
    public static int special_effects_controller_view_tag;
    public static int visible_removing_fragment_view_tag;

    static {
        R$id.fragment_container_view_tag = 2131362086; //id.fragment_container_view_tag
        R$id.special_effects_controller_view_tag = 2131362417; //id.special_effects_controller_view_tag
        R$id.visible_removing_fragment_view_tag = 2131362702; //id.visible_removing_fragment_view_tag
    }
}
