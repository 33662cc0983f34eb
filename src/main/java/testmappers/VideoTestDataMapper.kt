/*
 * Declares an empty mapper class with no members.
 */
package testmappers

class VideoTestDataMapper

