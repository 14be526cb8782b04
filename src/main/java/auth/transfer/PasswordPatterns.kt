package auth.transfer

/**
 * Characters allowed in a transfer account password.
 */
object PasswordPatterns {
    /**
     * Whole-string character class: the trailing star also accepts an empty password. Keep in step
     * with the pattern used in isValidPassword.
     */
    const val PASSWORD_PATTERN: String = "[a-zA-Z0-9!@#$%^&*()_+\\-=~]*"
}
