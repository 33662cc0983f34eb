package consent

/** Hands out the handlers the video players post to. */
class ConsentSetter
