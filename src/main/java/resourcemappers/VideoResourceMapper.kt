/*
 * Declares an empty mapper class with no members.
 */
package resourcemappers

class VideoResourceMapper

