/*
 * Declares the string keys under which session and user fields are kept in shared preferences.
 * JvmName gives Java callers the class UserSessionKt for reaching them.
 */
@file:JvmName("UserSessionKt")

package pro.rnds.core.api

const val base_uri_key = "base_uri_key"
const val session_expire_key = "session_expire_key"
const val date_end_key = "date_end_key"
const val blocked_key = "blocked_key"
const val reason_key = "reason_key"
const val login_key = "login_key"
const val surname_key = "surname_key"
const val name_key = "name_key"
const val patronymic_key = "patronymic_key"
const val address_key = "address_key"
const val email_key = "email_key"
const val phone_key = "phone_key"
