package fi.selbenix.booksappui.login

/**
 * Fixed code length used by the login controller.
 */
private const val CODE_LENGTH = 6
