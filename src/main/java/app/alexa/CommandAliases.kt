package app.alexa

/** The string helpers under the name CommandClient uses. */
typealias HelperString = app.util.StringUtils
