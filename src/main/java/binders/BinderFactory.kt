package binders

import app.storage.DateTimeRepository
import resourcemappers.VideoResourceMapper
import testmappers.VideoTestDataMapper

/** Holds what the video-test binders are built from. */
class BinderFactory(
    val dateTimeRepository: DateTimeRepository,
    val videoTestDataMapper: VideoTestDataMapper,
    val videoResourceMapper: VideoResourceMapper
)
