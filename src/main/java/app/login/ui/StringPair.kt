package app.login.ui

/** A link and its title, as handed from a tapped item to the screen that opens it. */
typealias StringPair = Pair<String?, String?>
