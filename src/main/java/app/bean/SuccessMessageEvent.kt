package app.bean

/**
 * Posted on the EventBus to show a success message on the current screen.
 */
class SuccessMessageEvent(val message: String)
