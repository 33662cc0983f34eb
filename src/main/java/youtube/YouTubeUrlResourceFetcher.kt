package youtube

/** Resolves YouTube resources for the new video job. */
class YouTubeUrlResourceFetcher
