package consent

/* The handler factory that VideoPlayerFactory takes is the locator's reflection mapper. */
typealias ConsentSetter = core.ResultConverter
