package bean

/**
 * Posted on the EventBus to show a success message on the flicks screen.
 */
class ShowEvent(val message: String)
