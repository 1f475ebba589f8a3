package app.bean

/**
 * Posted on the EventBus to show an error message on the current screen.
 */
class ErrorMessageEvent(val message: String)
