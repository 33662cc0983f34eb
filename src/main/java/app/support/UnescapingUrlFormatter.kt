package app.support

import video.youtube.StreamUrlFormatter

/** The default formatter: the URL as a page's script holds it, with its JSON escapes undone. */
class UnescapingUrlFormatter : StreamUrlFormatter {
    override fun format(value: String): String =
        value.replace("\\u0026", "&").replace("\\u003d", "=").replace("\\/", "/")
}
