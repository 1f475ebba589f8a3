package app.log

/**
 * Gives the tag an object's log lines carry (AppLog takes the object itself as the tag holder).
 */
interface BackNavigable {
    val tag: String
}
