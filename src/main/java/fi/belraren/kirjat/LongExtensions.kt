package fi.belraren.kirjat

// Number of days converted to milliseconds
fun Long.days() = this * 86400000
