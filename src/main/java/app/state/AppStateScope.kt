package app.state

/** The app states that something applies in. */
enum class AppStateScope { BACKGROUND, FOREGROUND, ALL }
