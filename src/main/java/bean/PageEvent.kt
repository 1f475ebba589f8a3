package bean

/**
 * Posted on the EventBus to show an error message on the flicks screen.
 */
class PageEvent(val message: String)
