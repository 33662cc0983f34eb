package video.youtube

/** Puts the found value into the configured result format ("%s" marks it); a blank format keeps it. */
class ResultFormatterYt(private val resultFormat: String) : StreamUrlFormatter {
    override fun format(value: String): String =
        if (resultFormat.contains("%s")) String.format(resultFormat, value) else value
}
