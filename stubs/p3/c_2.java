/* Stand-in for the ExoPlayer library (minified names as the app calls them); see README "Stand-ins". */
package p3;

/** Cue. */
public class c_2 {
}
