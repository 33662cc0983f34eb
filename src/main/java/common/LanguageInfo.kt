package common

import java.util.Locale

/** The device's language, from the locale it is given. */
class LanguageInfo(val locale: Locale)
