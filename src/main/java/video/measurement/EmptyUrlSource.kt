package video.measurement

/** What a failed resolution gives: a source without a URL, never valid. */
class EmptyUrlSource : UrlSource("")
