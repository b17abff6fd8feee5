package app.util

/** The string helpers under the name the command client uses. */
typealias HelperString = StringUtils
