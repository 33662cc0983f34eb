package app.mapper

/** Maps a scheduler's input to what it hands on. */
interface TaskDataMapper<I, O> {
    fun map(input: I): O
}
