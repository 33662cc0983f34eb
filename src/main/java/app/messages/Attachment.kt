package app.messages

/** A message's attachment. */
class Attachment
