package fi.selbenix.common.utils

/**
 * The commit the library was built from; this build records none.
 */
fun richieSdkGitCommitHash(): String? = null
