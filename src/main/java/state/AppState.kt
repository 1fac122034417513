package state

object AppState {
    /** Set once the home screen has been opened; a later return to the app is a hot start. */
    var homeOpened = false
}
